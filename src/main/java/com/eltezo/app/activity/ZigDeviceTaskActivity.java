/*
 * Lets the user link the device action passed as "deviceAction" to scenes through named tasks,
 * with one row per scene except ids -1 and -2. Adding builds the task name as name_sr_scene_sr_uid
 * and sends addDeviceTask, and the other row button deletes the task by its stored name. Each
 * onStart registers with EventBus and asks for all tasks. A TaskInfo of type 3 whose third name
 * segment equals this device's uid triggers a detail request, and the matching TaskDeviceDetails
 * marks the row whose scene id equals the task id as added. On a return to the screen, onRestart
 * first clears every added flag so that the refetch started in onStart rebuilds them.
 */
package com.eltezo.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.eltezo.app.adapter.DeviceTaskAdapter;
import com.eltezo.app.bean.DeviceTask;
import com.eltezo.app.utils.Constant;
import com.eltezo.zllctl.SenceInfo;
import com.eltezo.zllctl.TaskDeviceAction;
import com.eltezo.zllctl.TaskDeviceDetails;
import com.eltezo.zllctl.TaskInfo;
import com.ixroto.activity.R;
import com.ixroto.appllication.MainApplication;
import com.ixroto.util.BaseMethod;
import com.smarthome.view.SpaceItemDecoration;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 普通设备关联的 任务
 */
public class ZigDeviceTaskActivity extends AppCompatActivity {

    private static final String TAG = "ZigDeviceTaskActivity";
    private RecyclerView rvDeviceTaskName;
    private List<DeviceTask> deviceSceneTaskList;
    private DeviceTaskAdapter adapter;
    private TaskDeviceAction action;
    private EditText et_taskName;
    private String sensorName;
    // 任务名格式: 名称_sr_场景名_sr_uid
    private String SPLIT = "_sr_";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zig_device_task);
        // Required: every add, the callback filters and the task name all read this action's uid.
        action = (TaskDeviceAction) getIntent().getSerializableExtra("deviceAction");
        sensorName = getIntent().getStringExtra("sensorName");
        initData();
        initView();
        dealItemClick();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        for (DeviceTask deviceTask : deviceSceneTaskList) {
            deviceTask.setAdd(false);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
        Constant.mSerial.getTasks();
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    private void dealItemClick() {
        adapter.setOnItemChildClickListener((adapter, view, i) -> {
            DeviceTask deviceTask = deviceSceneTaskList.get(i);
            if (view.getId() == R.id.btn_zig_devcie_task_add) {
                String taskName = et_taskName.getText().toString().trim();
                if (TextUtils.isEmpty(taskName)) {
                    BaseMethod.showToast(R.string.zig_scene_task_timer_name, getApplicationContext());
                    return;
                }
                // Example: name "Night", scene "Hall" and uid 12 give "Night_sr_Hall_sr_12".
                taskName = taskName + SPLIT + deviceTask.getSceneName() + SPLIT + action.getuId();
                // These values are written into the shared action object itself before sending, so
                // it carries them from then on.
                action.setCondition1((byte) 2);
                action.setData1(1);
                Constant.mSerial.addDeviceTask(taskName, action, deviceTask.getSceneId(), (byte) 1);
                deviceTask.setTaskName(taskName);
                // The row is marked added locally without waiting for a reply.
                deviceTask.setAdd(true);
                adapter.notifyDataSetChanged();
            } else {
                // Deletion uses the name stored on the row, set either by an add here or by
                // deviceTaskDetailCallBack.
                Constant.mSerial.deleteTask(deviceTask.getTaskName());
                deviceTask.setAdd(false);
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void initData() {
        deviceSceneTaskList = new ArrayList<>();
        for (SenceInfo senceInfo : MainApplication.zigData.sceneInfoList) {
            short senceId = senceInfo.getSenceId();
            // Scenes with these two ids get no row.
            if (senceId != (short) -1 && senceId != (short) -2) {
                deviceSceneTaskList.add(new DeviceTask(senceInfo.getSenceName(), senceId));
            }
        }
    }

    private void initView() {
        findViewById(R.id.btn_smart_back).setOnClickListener(v -> finish());
        TextView tv_title = (TextView) findViewById(R.id.smart_title);
        tv_title.setText(sensorName);
        et_taskName = (EditText) findViewById(R.id.tv_zig_device_task_name);
        Button btn = (Button) findViewById(R.id.btn_smart);
        btn.setVisibility(View.VISIBLE);
        // The title bar button opens ZigDeviceTaskAllDetailActivity.
        btn.setOnClickListener(v ->
                startActivity(new Intent(this, ZigDeviceTaskAllDetailActivity.class)));
        rvDeviceTaskName = (RecyclerView) findViewById(R.id.rv_zig_device_task);
        rvDeviceTaskName.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        rvDeviceTaskName.addItemDecoration(new SpaceItemDecoration(this, 0));
        adapter = new DeviceTaskAdapter(R.layout.activity_zig_device_task_item, deviceSceneTaskList, this);
        rvDeviceTaskName.setAdapter(adapter);
    }


    /***
     * 回调
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void deviceTaskCallBack(TaskInfo taskInfo) {
        if (taskInfo.getTaskType() == (byte) 3) {
            String taskName = taskInfo.getTaskName();
            String[] split = taskName.split(SPLIT);
            // 第三段为设备 uid
            if (split[2].equals("" + action.getuId())) {
                // The reply arrives as a TaskDeviceDetails event, handled below.
                Constant.mSerial.getTaskInfo(taskInfo.getTaskName());
            }
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void deviceTaskDetailCallBack(TaskDeviceDetails taskDeviceDetails) {
        // Details for other devices' tasks are ignored.
        if (taskDeviceDetails.getTaskDeviceAction().getuId() != action.getuId()) {
            return;
        }

        int position = -1;
        for (int i = 0; i < deviceSceneTaskList.size(); i++) {
            // The row is matched by comparing its scene id with the task's id; with no match,
            // nothing changes.
            if (deviceSceneTaskList.get(i).getSceneId() == taskDeviceDetails.getTaskInfo().getTaskId()) {
                position = i;
                break;
            }
        }

        if (position != -1) {
            // 更新状态
            DeviceTask deviceTask = deviceSceneTaskList.get(position);
            deviceTask.setTaskName(taskDeviceDetails.getTaskInfo().getTaskName());
            deviceTask.setAdd(true);
            adapter.notifyDataSetChanged();
        }
    }
}
