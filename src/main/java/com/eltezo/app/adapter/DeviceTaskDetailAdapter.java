/*
 * Binds task detail rows in a list whose items can be dragged. Each row shows the task name, scene
 * name and device name.
 */
package com.eltezo.app.adapter;

import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.eltezo.app.bean.DeviceTaskDetail;
import com.ixroto.activity.R;

import java.util.List;

public class DeviceTaskDetailAdapter extends  BaseItemDraggableAdapter<DeviceTaskDetail, BaseViewHolder> {

    public DeviceTaskDetailAdapter(@LayoutRes int layoutResId, @Nullable List<DeviceTaskDetail> data) {
        super(layoutResId, data);
    }
    /**
     * Only the text before the first "_sr_" is shown. For example, "Morning_sr_3" shows as
     * "Morning", and a name without the separator shows in full.
     */
    private String SPLIT="_sr_";
    @Override
    protected void convert(BaseViewHolder helper, DeviceTaskDetail item) {
        helper.setText(R.id.tv_zig_device_task_detail_name_t,item.getTaskName().split(SPLIT)[0])
            .setText(R.id.tv_zig_devcie_task_detail_name_s,item.getSceneName())
            .setText(R.id.tv_zig_device_task_detail_name_d,item.getDeviceName());


    }
}
