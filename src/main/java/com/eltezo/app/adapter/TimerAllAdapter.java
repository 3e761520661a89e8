/*
 * Binds each TimerInfo row of a draggable list. convert finds the label for the timer's work mode,
 * formats its hour and minute, and picks an open or close label from data1. It shows the timer
 * name only after setTimerType(true) has been called. The constructor loads the week label array
 * once, and convert indexes it in step with MODE.
 */
package com.eltezo.app.adapter;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.eltezo.zllctl.TimerInfo;
import com.ixroto.activity.R;

import java.util.List;

public class TimerAllAdapter extends BaseItemDraggableAdapter<TimerInfo, BaseViewHolder> {
    private static final String TAG = "TimerAdapter";
    private Context mContext;
    /**
     * Matched by exact equality, not as bits: a workMode of 0x04 hits index 2 and shows week[2],
     * while a value such as 0x03 matches no entry and leaves the label empty.
     */
    private byte[] MODE = {0x01, 0x02, 0x04, 0x08, 0x10, 0x20, 0x40};
    private boolean isAllTimer = false;
    private String[] week;

    public TimerAllAdapter(@LayoutRes int layoutResId, @Nullable List<TimerInfo> data, Context context) {
        super(layoutResId, data);
        mContext = context;
        // Must hold at least seven entries, since convert indexes it up to MODE.length - 1.
        week = mContext.getResources().getStringArray(R.array.zig_timer_week);
    }

    @Override
    protected void convert(BaseViewHolder helper, TimerInfo item) {

        String str = "";
        for (int i = 0; i < MODE.length; i++) {
            if (MODE[i] == item.getWorkMode()) {
                str = week[i];
            }
        }
        // The (int) casts print the numbers unpadded, so 8 and 5 render as 8:5; data1 equal to 1
        // selects the open label and any other value the close label.
        helper.setText(R.id.tv_zig_timer_time, mContext.getResources().getString(R.string.zig_timer_time) + "："
                + str  +"  "+ (int) item.getH() + ":" + (int) item.getM())
                .setText(R.id.tv_zig_timer_state, mContext.getResources().getString(R.string.zig_timer_state) + "："
                        + (item.getData1() == 1 ? mContext.getResources().getString(R.string.zig_timer_state_open):mContext.getResources().getString(R.string.zig_timer_state_close)))

                .setGone(R.id.tv_zig_timer_name, isAllTimer)
                .setText(R.id.tv_zig_timer_name,item.getName())

                .setGone(R.id.img_zig_timer_del, false);

    }

    public void setTimerType(boolean isAllTimer) {
        this.isAllTimer = isAllTimer;
    }
}
