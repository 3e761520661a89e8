/*
 * Binds timer rows with the weekday label, time, open or closed state and name. Each row's delete
 * icon forwards its click. setTimerType chooses whether the name is shown.
 */
package com.eltezo.app.adapter;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.eltezo.zllctl.TimerInfo;
import com.ixroto.activity.R;

import java.util.List;

public class TimerAdapter extends  BaseQuickAdapter<TimerInfo, BaseViewHolder>{
    private Context mContext;
    public TimerAdapter(@LayoutRes int layoutResId, @Nullable List<TimerInfo> data, Context context) {
        super(layoutResId, data);
        this.mContext=context;
        // The week strings are read once here and indexed in step with MODE.
        week=mContext.getResources().getStringArray(R.array.zig_timer_week);
    }

    private boolean isAllTimer=false;

    @Override
    protected void convert(BaseViewHolder helper, TimerInfo item) {
        String everyWeek="";
        // The work mode is matched against single-bit values. For example, work mode 4 selects
        // week[2], while a value that matches none, such as 3, leaves the label empty.
        for(int i=0;i<MODE.length;i++){
            if(MODE[i]==item.getWorkMode()){
                everyWeek=week[i];
            }
        }

        // Hour and minute are printed without padding, so 7 and 5 show as "7:5". Data1 equal to 1
        // shows the open state, and anything else shows closed. The name view is visible only when
        // isAllTimer is true.
        helper.setText(R.id.tv_zig_timer_time,mContext.getResources().getString(R.string.zig_timer_time)+"："+everyWeek+"  "+(int) item.getH()+":"+(int) item.getM())
                .setText(R.id.tv_zig_timer_state,mContext.getResources().getString(R.string.zig_timer_state)+"："+(item.getData1()==1? mContext.getResources().getString(R.string.zig_timer_state_open):mContext.getResources().getString(R.string.zig_timer_state_close)))
                .setGone(R.id.tv_zig_timer_name,isAllTimer)
                .setText(R.id.tv_zig_timer_name,item.getName())
                .addOnClickListener(R.id.img_zig_timer_del);
    }

    /**
     * This takes effect only for rows that are bound again after the call.
     */
    public void setTimerType(boolean isAll){
        this.isAllTimer=isAll;
    }

    private String[] week;
    private byte[] MODE =new byte[]{1, 2, 4, 8, 16, 32, 64};
    private static final String TAG = "TimerAdapter";
}
