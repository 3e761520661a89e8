/*
 * Lists every timer the controller reports, whatever it belongs to, labels each with its device or
 * group name, and deletes a timer when its row is swiped. onCreate sends one getTimers request.
 * The replies arrive as TimerInfo events on the main thread while the activity is registered, from
 * onStart to onStop. Each timer id not yet listed is named from MainApplication.zigData and
 * appended. Drag and swipe share one ItemDragAndSwipeCallback; the drag listener's methods are all
 * empty.
 */
package com.eltezo.app.activity;

import android.graphics.Canvas;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.widget.TextView;

import com.chad.library.adapter.base.callback.ItemDragAndSwipeCallback;
import com.chad.library.adapter.base.listener.OnItemDragListener;
import com.chad.library.adapter.base.listener.OnItemSwipeListener;
import com.eltezo.app.adapter.TimerAllAdapter;
import com.eltezo.app.utils.Constant;
import com.eltezo.zllctl.DeviceInfo;
import com.eltezo.zllctl.GroupInfo;
import com.eltezo.zllctl.TimerInfo;
import com.ixroto.activity.R;
import com.ixroto.appllication.MainApplication;
import com.smarthome.view.SpaceItemDecoration;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ZigTimerAllActivity extends AppCompatActivity {
    private static final String TAG = "ZigTimerAllActivity";

    private TimerAllAdapter adapter;
    /**
     * Shared with the adapter, so adding to it and calling notifyDataSetChanged updates the rows.
     */
    List<TimerInfo> timerInfoList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zig_timer_all);

        timerInfoList = new ArrayList<>();
        initView();
        Constant.mSerial.getTimers();
    }

    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    private void initView() {
        findViewById(R.id.btn_smart_back).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.smart_title)).setText(R.string.zig_timer_record);

        RecyclerView rv_timer_all = findViewById(R.id.rv_zig_timer_all);
        rv_timer_all.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        rv_timer_all.addItemDecoration(new SpaceItemDecoration(this, 0));

        adapter = new TimerAllAdapter(R.layout.activity_zig_timer_item, timerInfoList, this);
        adapter.setTimerType(true);

        // The same callback drives both drag and swipe; the helper must exist before
        // enableDragItem, which takes it.
        ItemDragAndSwipeCallback dragCallback = new ItemDragAndSwipeCallback(adapter);
        ItemTouchHelper dragTouchHelper = new ItemTouchHelper(dragCallback);
        dragTouchHelper.attachToRecyclerView(rv_timer_all);

        adapter.enableDragItem(dragTouchHelper);
        adapter.setOnItemDragListener(dragListener);
        adapter.enableSwipeItem();
        adapter.setOnItemSwipeListener(swipeListener);

        rv_timer_all.setAdapter(adapter);
    }

    private OnItemDragListener dragListener = new OnItemDragListener() {
        @Override
        public void onItemDragStart(RecyclerView.ViewHolder viewHolder, int pos) {

        }

        @Override
        public void onItemDragMoving(RecyclerView.ViewHolder source, int from, RecyclerView.ViewHolder target, int to) {

        }

        @Override
        public void onItemDragEnd(RecyclerView.ViewHolder viewHolder, int pos) {

        }
    };

    private OnItemSwipeListener swipeListener = new OnItemSwipeListener() {
        @Override
        public void onItemSwipeStart(RecyclerView.ViewHolder viewHolder, int pos) {

        }

        @Override
        public void clearView(RecyclerView.ViewHolder viewHolder, int pos) {

        }

        @Override
        public void onItemSwiped(RecyclerView.ViewHolder viewHolder, int pos) {
            // 删除定时器
            Constant.mSerial.deleteTimer(timerInfoList.get(pos));
            Constant.mSerial.getTimers();
        }

        @Override
        public void onItemSwipeMoving(Canvas canvas, RecyclerView.ViewHolder viewHolder, float dX, float dY, boolean isCurrentlyActive) {

        }
    };

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void timerDetailCallback(TimerInfo timerInfo) {
        // Entries are matched only by timer id, so a known timer is never re-added, and its
        // changed details are not picked up here.
        if (!isContainTimerInfo(timerInfo)) {
            int id = timerInfo.getDevice();
            setName(timerInfo, id);
            timerInfoList.add(timerInfo);
            adapter.notifyDataSetChanged();
        }
    }

    private void setName(TimerInfo timerInfo, int ID) {
        // Values above 0xFF0000 are group timers: 0xFF0007 looks up group 7. If no group or device
        // matches, the name is left unset.
        if (ID > 0xFF0000) {
            int gID = ID - 0xFF0000;
            for (GroupInfo info : MainApplication.zigData.groupInfoList) {
                if (gID == info.getGroupId()) {
                    timerInfo.setName(info.getGroupName());
                    break;
                }
            }
        } else {
            for (DeviceInfo info : MainApplication.zigData.deviceInfoList) {
                if (ID == info.getUId()) {
                    timerInfo.setName(info.getDeviceName());
                    break;
                }
            }
        }

    }

    public boolean isContainTimerInfo(TimerInfo timerInfo) {
        byte timer_info_id = timerInfo.getTimerId();
        for (TimerInfo timerInfo1 : timerInfoList) {
            if (timer_info_id == timerInfo1.getTimerId())
                return true;
        }
        return false;
    }
}
