/*
 * Lists the device timer tasks reported by the serial controller, one row per task, and lets rows
 * be swiped away to delete that task. onCreate registers with EventBus and then requests all tasks
 * from Constant.mSerial. Each TaskInfo reply of type 3 triggers a request for that task's details.
 * Each TaskDeviceDetails reply becomes one row, with scene and device names looked up in
 * MainApplication.zigData. The rows live in taskDetailList, which the adapter shares, so additions
 * appear after notifyDataSetChanged.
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
import com.eltezo.app.adapter.DeviceTaskDetailAdapter;
import com.eltezo.app.bean.DeviceTaskDetail;
import com.eltezo.app.utils.Constant;
import com.eltezo.zllctl.DeviceInfo;
import com.eltezo.zllctl.SenceInfo;
import com.eltezo.zllctl.TaskDeviceDetails;
import com.eltezo.zllctl.TaskInfo;
import com.ixroto.activity.R;
import com.ixroto.appllication.MainApplication;
import com.smarthome.view.SpaceItemDecoration;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ZigDeviceTaskAllDetailActivity extends AppCompatActivity {
    /**
     * 报警设备定时详情
     */
    private List<DeviceTaskDetail> taskDetailList;
    /**
     * Bound to taskDetailList itself, so rows added to that list later show up once the adapter is
     * notified.
     */
    private DeviceTaskDetailAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zig_device_task_all_detail);
        // Registration happens before the task request below, so the subscriber already exists
        // when the replies are posted.
        EventBus.getDefault().register(this);
        // Must be created before initView, because the adapter is built around this exact list
        // instance.
        taskDetailList = new ArrayList<>();
        initView();
        Constant.mSerial.getTasks();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops task callbacks from reaching the activity after it is destroyed.
        EventBus.getDefault().unregister(this);
    }

    private void initView() {
        findViewById(R.id.btn_smart_back).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.smart_title)).setText(R.string.zig_task_device_record);
        RecyclerView rv = findViewById(R.id.rv_zig_device_task_detail);
        rv.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        rv.addItemDecoration(new SpaceItemDecoration(this, 0));
        adapter = new DeviceTaskDetailAdapter(R.layout.activity_zig_device_task_all_item, taskDetailList);
        // The ItemTouchHelper must be attached to the RecyclerView for the adapter's drag and
        // swipe enabling below to respond to gestures.
        ItemDragAndSwipeCallback itemDragAndSwipeCallback = new ItemDragAndSwipeCallback(adapter);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(itemDragAndSwipeCallback);
        itemTouchHelper.attachToRecyclerView(rv);
        // 开启拖拽
        adapter.enableDragItem(itemTouchHelper);
        adapter.setOnItemDragListener(dragListener);
        // 开启滑动删除
        adapter.enableSwipeItem();
        adapter.setOnItemSwipeListener(swipeListener);
        rv.setAdapter(adapter);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void taskCallBack(TaskInfo bean) {
        String taskName = bean.getTaskName();
        int type = bean.getTaskType();
        // 设备定时
        if (type == 3) {
            Constant.mSerial.getTaskInfo(taskName);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void taskDetailCallBack(TaskDeviceDetails bean) {
        String senceName = "";
        String deviceName = "";
        // Skips a reply whose task name is already listed, so repeated detail replies for one task
        // do not create duplicate rows.
        for (DeviceTaskDetail item : taskDetailList) {
            if (bean.getTaskInfo().getTaskName().equals(item.getTaskName())) {
                return;
            }
        }
        // The task id is compared against scene ids below, so the row's scene name is that of the
        // scene whose id equals the task id.
        short id = bean.getTaskInfo().getTaskId();
        int uId = bean.getTaskDeviceAction().getuId();
        // Both lookups stop at the first match. When nothing matches, the name stays an empty
        // string and the row is still added.
        for (DeviceInfo deviceInfo : MainApplication.zigData.deviceInfoList) {
            if (deviceInfo.getUId() == uId) {
                deviceName = deviceInfo.getDeviceName();
                break;
            }
        }
        for (SenceInfo senceInfo : MainApplication.zigData.sceneInfoList) {
            if (senceInfo.getSenceId() == id) {
                senceName = senceInfo.getSenceName();
                break;
            }
        }
        taskDetailList.add(new DeviceTaskDetail(bean.getTaskInfo().getTaskName(), senceName, deviceName));
        adapter.notifyDataSetChanged();
    }

    /**
     * Every drag callback is empty, so no serial command follows a drag.
     */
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
            // Sends a delete request to the controller, using the task name found at the swiped
            // position in taskDetailList.
            Constant.mSerial.deleteTask(taskDetailList.get(pos).getTaskName());
        }

        @Override
        public void onItemSwipeMoving(Canvas canvas, RecyclerView.ViewHolder viewHolder, float dX, float dY, boolean isCurrentlyActive) {

        }
    };
}
