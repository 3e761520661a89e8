/*
 * Lists device tasks by scene name. Each row has an add button and a delete icon, and both forward
 * clicks to the child-click listener. The row's added flag drives the button label, whether the
 * button is enabled and whether the delete icon shows.
 */
package com.eltezo.app.adapter;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.eltezo.app.bean.DeviceTask;
import com.ixroto.activity.R;

import java.util.List;

public class DeviceTaskAdapter extends  BaseQuickAdapter<DeviceTask, BaseViewHolder> {
    /**
     * Used only to look up the added and add label strings.
     */
    private Context mContext;
    public DeviceTaskAdapter(@LayoutRes int layoutResId, @Nullable List<DeviceTask> data, Context context) {
        super(layoutResId, data);
        this.mContext=context;
    }

    @Override
    protected void convert(BaseViewHolder helper, DeviceTask item) {

        helper.setText(R.id.tv_zig_device_task_name,item.getSceneName())
                .setText(R.id.btn_zig_devcie_task_add,item.isAdd()?mContext.getString(R.string.zig_task_device_added):mContext.getString(R.string.zig_task_device_add))
                .setVisible(R.id.img_zig_device_task_del,item.isAdd())
                .addOnClickListener(R.id.btn_zig_devcie_task_add)
                .addOnClickListener(R.id.img_zig_device_task_del);

        // An added task's button is disabled so it cannot be added again; only the delete icon
        // stays active.
        helper.getView(R.id.btn_zig_devcie_task_add).setEnabled(!item.isAdd());
    }

}
