/*
 * Builds weekly on/off timers for one device or one group, chosen by the "type" extra, and lists
 * the timers that belong to it. Pickers set the weekday, hour and minute, and the switch icon sets
 * openState. saveTimer makes a one-day workMode bitmask, refuses a slot that is already listed,
 * and sends the add through Constant.mSerial. Timers come back one at a time as TimerInfo events
 * on the main thread while the activity is registered, from onStart to onStop. Each add or delete
 * is followed by a fresh getTimers request so that the list refills.
 */
package com.eltezo.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.carbswang.android.numberpickerview.library.NumberPickerView;

import com.eltezo.app.adapter.TimerAdapter;
import com.eltezo.app.utils.Constant;
import com.eltezo.zllctl.DeviceInfo;
import com.eltezo.zllctl.GroupInfo;
import com.eltezo.zllctl.TimerInfo;
import com.ixroto.activity.R;
import com.ixroto.util.BaseMethod;
import com.ixroto.util.MyLog;
import com.smarthome.view.SpaceItemDecoration;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ZigTimerActivity extends AppCompatActivity implements NumberPickerView.OnValueChangeListener {
    private static final String TAG = "ZigTimerActivity";

    private DeviceInfo deviceInfo;
    private GroupInfo groupInfo;

    private int id;
    private NumberPickerView npv_week, npv_hour, npv_minute;
    private String name;
    private String hour, minute;
    /**
     * One bit per weekday index 0–6, matching the week picker's range, so a picker position
     * selects a single day bit.
     */
    private byte[] MODE = {0x01, 0x02, 0x04, 0x08, 0x10, 0x20, 0x40};
    private int weekPositin;
    /**
     * Holds a day bit only during saveTimer; it is cleared again afterwards, so it is 0 between
     * saves.
     */
    private byte workMode;
    private ImageView tv_timer_state;
    private String type;

    private TimerAdapter adapter;
    private List<TimerInfo> timerInfoList;
    /**
     * Keeps a second saveTimer call from running while one is in progress.
     */
    private boolean adding = false;
    /**
     * 1 or 0, toggled by the switch icon and sent as the timer's action value.
     */
    private byte openState = 1; // 操作

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zig_timer);

        type = getIntent().getStringExtra("type");
        timerInfoList = new ArrayList<>();
        // type must be "device" or "area"; any other value leaves name null and id 0.
        if (type.equals("device")) {
            deviceInfo = (DeviceInfo) getIntent().getSerializableExtra("device");
            name = deviceInfo.getDeviceName();
            id = deviceInfo.getUId();
        } else if (type.equals("area")) {
            groupInfo = (GroupInfo) getIntent().getSerializableExtra("area");
            name = groupInfo.getGroupName();
            // Groups are keyed by group id, and timerDetailCallback tells group timers apart by
            // their offset device value.
            id = groupInfo.getGroupId();
        }

        initView();
        initAdapter();
        dealItemClick();
    }

    private void dealItemClick() {
        adapter.setOnItemChildClickListener(((adapter, view, position) -> {
            // 删除定时器
            Constant.mSerial.deleteTimer(timerInfoList.get(position));
            timerInfoList.remove(position);
            adapter.notifyDataSetChanged();
            // 重新获取定时器
            Constant.mSerial.getTimers();
        }));
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onRestart runs before onStart, so the list is emptied here and then refilled by the
        // getTimers request in onStart.
        timerInfoList.clear();
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering before requesting timers means the replies have a subscriber to reach.
        EventBus.getDefault().register(this);
        Constant.mSerial.getTimers();
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    private void initView() {
        findViewById(R.id.btn_smart_back).setOnClickListener(v->finish());
        ((TextView) findViewById(R.id.smart_title)).setText(name);

        tv_timer_state = findViewById(R.id.zig_timer_switch_state);
        tv_timer_state.setOnClickListener(view -> {
            // The icon shows the state being switched to: with openState 1 it shows smart_guan_03
            // and openState becomes 0.
            tv_timer_state.setImageResource(openState == 1 ? R.drawable.smart_guan_03 : R.drawable.smart_kai_03);
            openState = (byte) (openState == 1 ? 0 : 1);
        });

        // 定时历史
        Button btn_all_timer = (Button) findViewById(R.id.btn_smart);
        btn_all_timer.setVisibility(View.VISIBLE);
        btn_all_timer.setOnClickListener(view -> startActivity(new Intent(this, ZigTimerAllActivity.class)));

        npv_week = findViewById(R.id.picker_week);
        npv_hour = findViewById(R.id.picker_hour);
        npv_minute = findViewById(R.id.picker_minute);

        npv_week.setOnValueChangedListener(this);
        npv_hour.setOnValueChangedListener(this);
        npv_minute.setOnValueChangedListener(this);

        npv_week.setTag("week");
        npv_hour.setTag("hour");
        npv_minute.setTag("minute");

        // Minute positions run 0–11, so minute strings come from the picker's displayed values,
        // not its index; they must parse as bytes in saveTimer.
        setData(npv_week, 0, 6, 0);
        setData(npv_hour, 0, 23, 12);
        setData(npv_minute, 0, 11, 5);

        // These match the pickers' starting positions, so saving without touching a picker still
        // uses valid values.
        weekPositin = 0;
        hour = npv_hour.getDisplayedValues()[12];
        minute = npv_minute.getDisplayedValues()[5];
    }

    private void initAdapter() {
        RecyclerView rv_timers = findViewById(R.id.rv_zig_timer);
        rv_timers.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        rv_timers.addItemDecoration(new SpaceItemDecoration(this, 0));

        adapter = new TimerAdapter(R.layout.activity_zig_timer_item, timerInfoList, this);
        rv_timers.setAdapter(adapter);
    }

    private void setData(NumberPickerView picker, int min, int max, int value) {
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setValue(value);
    }

    @Override
    public void onValueChange(NumberPickerView picker, int oldVal, int newVal) {
        // The tag set in initView picks the field to update; week keeps the index, hour and minute
        // keep the displayed text.
        String str = (String) picker.getTag();
        switch (str) {
            case "week":
                weekPositin = newVal;
                break;
            case "hour":
                hour = picker.getDisplayedValues()[newVal];
                break;
            case "minute":
                minute = picker.getDisplayedValues()[newVal];
                break;
        }
        MyLog.d(TAG, "week = " + weekPositin + "  workMode = " + workMode + "  hour = " + hour + "  minute = " + minute + "  tag = " + str);
    }

    public void saveTimer(View view) {
        if (!adding) {
            adding = true;
            // For example weekPositin 2 sets bit MODE[2] = 0x04, so workMode becomes 0x04.
            workMode |= MODE[weekPositin];

            // This object is only used for the duplicate check; addTimer sends the same fields
            // separately.
            TimerInfo timerInfo = new TimerInfo(0, (byte) 0, (byte) 0, workMode, Byte.parseByte(hour), Byte.parseByte(minute), (byte) 0, (byte) 1, openState, (byte) 0);
            MyLog.d(TAG, "week = " + weekPositin + "  workMode = " + workMode + "  hour = " + hour + "  minute = " + minute);

            if (isTheSameTime(timerInfo)) {
                BaseMethod.showToast(R.string.zig_timer_had_timer, this);
            } else {
                addTimer();
                Constant.mSerial.getTimers();
            }

            // Clearing the bit returns workMode to 0 whether or not the add was sent.
            workMode &= (~MODE[weekPositin]);
            adding = false;
        }
    }

    private void addTimer() {
        if (type.equals("device")) {
            Constant.mSerial.addDeviceTimer(id, workMode, Byte.parseByte(hour), Byte.parseByte(minute), (byte) 0, (byte) 1, openState, (byte) 0);
        } else if (type.equals("area")) {
            // Group ids are sent as a short, device UIDs as an int.
            Constant.mSerial.addGroupTimer((short) id, workMode, Byte.parseByte(hour), Byte.parseByte(minute), (byte) 0, (byte) 1, openState, (byte) 0);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void timerDetailCallback(TimerInfo info) {
        int seriaID = info.getDevice();
        // Group timers report 0x00FF0000 plus the group id: 0x00FF0005 gives group 5 with
        // isGroupTimer true. Exactly 0x00FF0000 counts as a device.
        boolean isGroupTimer = seriaID > 0x00FF0000;
        if (isGroupTimer)
            seriaID -= 0x00FF0000;
        // A timer is kept only if both its owner id and its kind (group or device) match this
        // screen's target.
        if (this.id == seriaID && isGroupTimer == type.equals("area") && !isContainTimerInfo(info)) {
            timerInfoList.add(info);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns true only if the same timer id exists with the same workMode, hour, minute and
     * data1. If the id matches but those details differ, the old entry is removed and false is
     * returned, so the caller appends the updated copy.
     */
    public boolean isContainTimerInfo(TimerInfo timerInfo) {
        byte timerId = timerInfo.getTimerId();
        for (Iterator iterator = timerInfoList.iterator(); iterator.hasNext(); ) {
            TimerInfo timer = (TimerInfo) iterator.next();
            if (timerId == timer.getTimerId()) {
                // 判断定时器详情是否更改了
                if (timerInfo.getWorkMode() == timer.getWorkMode() && timerInfo.getH() == timer.getH()
                        && timerInfo.getM() == timer.getM() && timerInfo.getData1() == timer.getData1())
                    return true;
                else {
                    iterator.remove();
                    return false;
                }

            }
        }
        return false;
    }

    /**
     * 判断星期几和开始时间是否已经设置过定时器了，如果是则提醒移除上个定时器，再设置
     */
    private boolean isTheSameTime(TimerInfo timerInfo) {
        // workMode is compared as a whole, so a Monday-only timer and a Monday-plus-Tuesday timer
        // at the same time do not clash.
        for (TimerInfo timer : timerInfoList) {
            if (timer.getWorkMode() == timerInfo.getWorkMode() && timer.getH() == timerInfo.getH() && timer.getM() == timerInfo.getM()) {
                return true;
            }
        }
        return false;
    }
}
