/*
 * Binds scene switch binding rows with the item's name, an action label and a bound or unbound
 * state text. The action label depends on the static SceneSwitchDeviceActivity.showBindDevice,
 * which is read at bind time.
 */
package com.eltezo.app.adapter;

import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.eltezo.app.activity.SceneSwitchDeviceActivity;
import com.eltezo.app.bean.SceneSwitchBindItem;
import com.ixroto.activity.R;

import java.util.List;

public class SceneSwitchAdapter  extends  BaseQuickAdapter<SceneSwitchBindItem, BaseViewHolder>{
    public SceneSwitchAdapter(@LayoutRes int layoutResId, @Nullable List<SceneSwitchBindItem> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, SceneSwitchBindItem item) {
        // With showBindDevice true, a bound item offers zig_unbind and an unbound one offers
        // zig_binding. With it false, a bound item shows zig_bind_has and an unbound one offers
        // zig_binding.
        int state_s = SceneSwitchDeviceActivity.showBindDevice? (item.isBind()?R.string.zig_unbind:R.string.zig_binding):(item.isBind()?R.string.zig_bind_has:R.string.zig_binding);
        helper.setText(R.id.zig_bind_ds_name,item.getName())
                .setText(R.id.zig_bind_or_not,state_s)
                .setText(R.id.zig_bind_state,item.isBind()?R.string.zig_bind_has:R.string.zig_bind_null)
                .addOnClickListener(R.id.zig_bind_or_not);
    }
}
