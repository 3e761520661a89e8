/*
 * Binds DeviceInfo rows for an add list, showing each device's icon and name with a checkbox that
 * is always visible. Clicks on the checkbox reach the adapter's child-click listener.
 */
package com.eltezo.app.adapter;

import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.eltezo.zllctl.DeviceInfo;
import com.ixroto.activity.R;

import java.util.List;

public class AddAcAdapter extends BaseQuickAdapter<DeviceInfo, BaseViewHolder>{
    public AddAcAdapter(@LayoutRes int layoutResId, @Nullable List<DeviceInfo> data) {
        super(layoutResId, data);

    }


    private int[] uidArray=null;

    @Override
    protected void convert(BaseViewHolder helper, DeviceInfo item) {

        // This method never sets the checkbox state, so a recycled row keeps whatever state its
        // checkbox last had.
        helper.setBackgroundRes(R.id.img_zig_icon_area_device, item.getIconType())
                .setText(R.id.tv_zig_area_title_device, item.getDeviceName())
               .setVisible(R.id.cb_zig_area_select,true)
                .addOnClickListener(R.id.cb_zig_area_select);
    }


    public void setUidArray(int[] uidArray){
        this.uidArray=uidArray;
    }

}
