/*
 * Binds each TaskInfo row to a task-name label and registers child clicks on its detail button and
 * delete icon; those clicks go through the adapter's item-child click listener and are not handled
 * here.
 */
package com.eltezo.app.adapter;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.eltezo.zllctl.TaskInfo;
import com.ixroto.activity.R;

import java.util.List;

public class TimerTaskAdapter extends BaseQuickAdapter<TaskInfo, BaseViewHolder> {
    private Context mContext;


    public TimerTaskAdapter(@LayoutRes int layoutResId, @Nullable List<TaskInfo> data, Context context) {
        super(layoutResId, data);
        mContext = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, TaskInfo item) {
        // The task name is appended directly after the prefix string, with no separator.
        helper.setText(R.id.tv_zig_timer_task_name, mContext.getResources().getString(R.string.zig_task_name) + item.getTaskName())
                .addOnClickListener(R.id.btn_zig_timer_task_detail)
                .addOnClickListener(R.id.img_zig_timer_task_del);
    }
}
