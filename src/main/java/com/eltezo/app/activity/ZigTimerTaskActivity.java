/*
 * Lets the user create, list, inspect and delete timer tasks for the scene passed in the intent
 * under "scene". Three pickers choose a weekday index, hour and minute, and saveTimerTask packs
 * them into a TaskTimerAction sent through Constant.mSerial, first asking for confirmation in a
 * dialog when the name matches a listed task. The task list fills asynchronously: onStart clears
 * it and calls getTasks, and EventBus delivers TaskInfo and TaskTimerAction replies on the main
 * thread while the activity is started. Item clicks and saves both read timerTaskInfoList, the
 * same list handed to the adapter.
 */
package com.eltezo.app.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.carbswang.android.numberpickerview.library.NumberPickerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.eltezo.app.adapter.TimerTaskAdapter;
import com.eltezo.app.utils.Constant;
import com.eltezo.zllctl.SenceInfo;
import com.eltezo.zllctl.TaskInfo;
import com.eltezo.zllctl.TaskTimerAction;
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
 * 定时场景
 */
public class ZigTimerTaskActivity extends AppCompatActivity implements NumberPickerView.OnValueChangeListener {
    private BaseQuickAdapter adapter;
    private NumberPickerView npv_week;
    private NumberPickerView npv_hour;
    private NumberPickerView npv_minute;
    private EditText et_task_name;
    private SenceInfo senceInfo;
    private List<TaskInfo> timerTaskInfoList;
    private TextView tv_detail_s;
    private TextView tv_detail_t;
    /**
     * Labels from R.array.zig_timer_week, indexed like MODE, so getTimerTime turns a one-bit work
     * mode back into a day name.
     */
    private String[] week;
    private LinearLayout ll_ttask_detail;
    // 每个星期对应的工作模式位
    private byte[] MODE = {0x01, 0x02, 0x04, 0x08, 0x10, 0x20, 0x40};
    // 工作模式
    private byte workMode;
    //日期
    private int weekPositin;
    // 选中的小时和分钟
    private String hour;
    /**
     * Displayed picker strings, later parsed with Byte.parseByte, so they must be numeric text in
     * byte range.
     */
    private String minute;
    // 防止重复保存
    private boolean adding = false;
    private static final String TAG = "ZigTimerTaskActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zig_timer_task);
        // The scene must be present, because initView reads its name for the title and saving uses
        // its id.
        senceInfo = (SenceInfo) getIntent().getSerializableExtra("scene");
        timerTaskInfoList = new ArrayList<>();
        week = getResources().getStringArray(R.array.zig_timer_week);


        // Order matters: dealItemClick registers its listener on the adapter that initAdapter
        // creates.
        initView();
        initAdapter();//初始化适配器
        dealItemClick();

    }

    /**
     * 查看或删除定时任务
     */
    private void dealItemClick() {
        adapter.setOnItemChildClickListener((adapter, view, position) -> {
            if (view.getId() == R.id.btn_zig_timer_task_detail) {
                // Only sends the request; the detail comes back later as a TaskTimerAction event
                // handled by timerTaskDetail.
                Constant.mSerial.getTaskInfo(timerTaskInfoList.get(position).getTaskName());  // 获取定时设置的详情

            } else {
                // Any other child view deletes; the row is removed locally without waiting for a
                // reply from the device.
                Constant.mSerial.deleteTask(timerTaskInfoList.get(position).getTaskName());
                timerTaskInfoList.remove(position);
                adapter.notifyDataSetChanged();
            }
        });
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Registering before getTasks lets replies reach this activity; clearing first prevents
        // duplicates, since every start refetches and each reply appends one row.
        EventBus.getDefault().register(this);
        timerTaskInfoList.clear();
        adapter.notifyDataSetChanged();
        Constant.mSerial.getTasks();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Replies that arrive while stopped are dropped; the next onStart fetches the whole list
        // again.
        EventBus.getDefault().unregister(this);
    }

    /**
     * 初始化控件
     */
    private void initView() {
        findViewById(R.id.btn_smart_back).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.smart_title)).setText(senceInfo.getSenceName());
        et_task_name = findViewById(R.id.tv_zig_timer_task_name);
        ll_ttask_detail = findViewById(R.id.ll_timer_task);
        tv_detail_s = findViewById(R.id.tv_zig_timer_task_detail_s);
        tv_detail_t = findViewById(R.id.tv_zig_timer_task_detail_t);
        npv_week = findViewById(R.id.picker_week);
        npv_hour = findViewById(R.id.picker_hour);
        npv_minute = findViewById(R.id.picker_minute);
        //设置回调
        npv_week.setOnValueChangedListener(this);
        npv_hour.setOnValueChangedListener(this);
        npv_minute.setOnValueChangedListener(this);


        // All three pickers share one listener, so the tag tells onValueChange which field to
        // update.
        npv_week.setTag("week");
        npv_hour.setTag("hour");
        npv_minute.setTag("minute");

        //设置数据
        setData(npv_week, 0, 6, 0);
        // The week picker's 0 to 6 maps onto MODE indices; the hour picker starts at 12, the
        // minute picker at index 5.
        setData(npv_hour, 0, 23, 12);
        setData(npv_minute, 0, 11, 5);

        // onValueChange fires only on change, so the fields are seeded to match the picker
        // defaults; an untouched hour picker yields its displayed value at index 12.
        weekPositin = 0;
        hour = npv_hour.getDisplayedValues()[12];
        minute = npv_minute.getDisplayedValues()[5];
    }

    /**
     * 初始化定时任务列表
     */
    private void initAdapter() {
        RecyclerView rv_timer = findViewById(R.id.rv_zig_timer_task);
        rv_timer.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        rv_timer.addItemDecoration(new SpaceItemDecoration(this, 0));
        adapter = new TimerTaskAdapter(R.layout.activity_zig_timer_task_item, timerTaskInfoList, this);
        rv_timer.setAdapter(adapter);
    }

    /**
     * 设置选择控件的数据
     */
    private void setData(NumberPickerView numberPickerView, int minValue, int maxValue, int value) {
        numberPickerView.setMinValue(minValue);
        numberPickerView.setMaxValue(maxValue);
        numberPickerView.setValue(value);
    }

    /**
     * 数据选择回调方法
     */
    @Override
    public void onValueChange(NumberPickerView picker, int oldVal, int newVal) {
        switch ((String) picker.getTag()) {
            case "week":
                this.weekPositin = newVal;
                break;
            case "hour":
                // Because every picker's minimum is 0, the new value is also the index into the
                // displayed values.
                hour = picker.getDisplayedValues()[newVal];
                break;
            case "minute":
                minute = picker.getDisplayedValues()[newVal];
                break;
        }
    }

    /**
     * 保存定时设置
     */
    public void saveTimerTask(View view) {
        // The flag is set for the whole save and reset on both exit paths.
        if (!adding) {
            adding = true;
            // Sets the chosen day's bit, e.g. position 3 gives 0x00 | 0x08 = 0x08; the bit is
            // cleared again on both exit paths, so while workMode starts at zero each save carries
            // just one day.
            workMode = (byte) (workMode | MODE[weekPositin]);
            String taskName = et_task_name.getText().toString().trim();
            if (TextUtils.isEmpty(taskName)) {
                BaseMethod.showToast(R.string.zig_scene_task_timer_name, getApplicationContext());
                // Undo the bit so the next attempt does not inherit it.
                workMode = (byte) (workMode & (~MODE[weekPositin]));
                adding = false;
                return;
            }
            TaskTimerAction taskTimerAction = new TaskTimerAction();
            taskTimerAction.setWorkMode(workMode);
            // Byte.parseByte throws NumberFormatException for non-numeric text or values above
            // 127.
            taskTimerAction.setH(Byte.parseByte(hour));
            taskTimerAction.setM(Byte.parseByte(minute));
            // Compared only against tasks received since the last onStart, by exact,
            // case-sensitive name after trimming.
            if (isHaveSameName(taskName)) {
                // The dialog answers later, but the action already holds a copy of workMode, so
                // the clearing below does not change what is sent.
                addSameTaskName(taskTimerAction, taskName);
            } else {
                Constant.mSerial.addTimerTask(taskName, taskTimerAction, senceInfo.getSenceId());
            }
            workMode = (byte) (workMode & (~MODE[weekPositin]));//清除按钮上次点击的值
            adding = false;
        }

    }


    /**
     * 判断上次设置的定时里面是否有相同的名字
     */
    private boolean isHaveSameName(String taskName) {
        // Linear scan returning on the first match; each listed task needs a non-null name.
        for (TaskInfo taskInfo : timerTaskInfoList) {
            if (taskInfo.getTaskName().equals(taskName)) {
                return true;
            }
        }
        return false;
    }


    /**
     * 保存相同的名字
     */
    protected void addSameTaskName(final TaskTimerAction taskTimerAction, final String name) {
        final Dialog dialog = new Dialog(this, R.style.CommonDialog);
        // Disabled so the user has to pick resume or cancel explicitly.
        dialog.setCanceledOnTouchOutside(false);
        View contentView = getLayoutInflater().inflate(R.layout.dialog_zig_delete, null);
        ((TextView) contentView.findViewById(R.id.dialog_title)).setText(R.string.remind);
        ((TextView) contentView.findViewById(R.id.tv_zig_dialog_delete)).setText(name + getString(R.string.zig_dialog_notice_modify_time));
        contentView.findViewById(R.id.btn_zig_resume).setOnClickListener(v -> {
            // Resume sends the same request as the non-duplicate path; cancel sends nothing.
            Constant.mSerial.addTimerTask(name, taskTimerAction, senceInfo.getSenceId());
            dialog.dismiss();
        });
        contentView.findViewById(R.id.btn_zig_cancel).setOnClickListener(v -> dialog.dismiss());
        dialog.setContentView(contentView);
        dialog.show();
    }

    /**
     * 获取定时任务列表
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void timerTaskInfoCallback(TaskInfo taskInfo) {
        // Only type 1 tasks are listed; each event appends one row with no duplicate check.
        if (taskInfo.getTaskType() == 1) {
            timerTaskInfoList.add(taskInfo);
            adapter.notifyDataSetChanged();
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void timerTaskDetail(TaskTimerAction taskTimerAction) {
        // Once shown, the detail panel stays visible for later lookups.
        ll_ttask_detail.setVisibility(View.VISIBLE);
        // The scene id is looked up in the global scene list; an unknown id shows an empty name.
        tv_detail_s.setText(getString(R.string.zig_timer_scene) + "：" + getSceneName(taskTimerAction.getSceneId()));
        tv_detail_t.setText(getTimerTime(taskTimerAction));
    }

    /**
     * 根据场景id 返回场景名字
     *
     * @param sceneId 场景id
     * @return 场景名字
     */
    private String getSceneName(short sceneId) {
        // The loop variable shadows the senceInfo field; the first scene with a matching id wins.
        for (SenceInfo senceInfo : MainApplication.zigData.sceneInfoList) {
            if (senceInfo.getSenceId() == sceneId) {
                return senceInfo.getSenceName();
            }
        }
        return "";
    }

    /**
     * 获取定时的时间信息
     *
     * @param taskTimerAction 定时任务的时间信息
     * @return 时间描述
     */
    private String getTimerTime(TaskTimerAction taskTimerAction) {
        String weekString = "";
        // Exact equality, so a mode with several bits or none gives an empty day label; 0x08 gives
        // week[3].
        for (int i = 0; i < MODE.length; i++) {
            if (MODE[i] == taskTimerAction.getWorkMode()) {
                weekString = week[i];
            }
        }
        // Casting to int prints the numbers, e.g. H 7 and M 30 become "7" and "30" between the
        // hour and minute labels.
        return getString(R.string.zig_timer_time) + "：" + weekString + "  " + (int) taskTimerAction.getH() + getString(R.string.zig_timer_hour) + (int) taskTimerAction.getM() + getString(R.string.zig_timer_minute);
    }

}
