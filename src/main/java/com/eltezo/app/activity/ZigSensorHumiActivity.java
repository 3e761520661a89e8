/*
 * Shows one temperature/humidity sensor, found by the "deviceUid" extra in the shared device list,
 * with its name and decoded readings, and opens the task screen for it. onCreate finds the
 * DeviceInfo first. initData then splits the packed sensor value into humid and temperature.
 * initView writes those fields into the labels, so it has to run after initData.
 */
package com.eltezo.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.eltezo.zllctl.DeviceInfo;
import com.eltezo.zllctl.TaskDeviceAction;
import com.ixroto.activity.R;
import com.ixroto.appllication.MainApplication;

public class ZigSensorHumiActivity extends AppCompatActivity {

    private DeviceInfo deviceInfo;
    private int deviceUid;
    int humid = 0;
    int temperature = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zig_sensor_humi);

        deviceUid = getIntent().getIntExtra("deviceUid", 0);
        // The whole list is scanned with no break, so if two entries share the UID the last one
        // wins. With no match deviceInfo stays null, and the code below assumes a match.
        for (DeviceInfo info : MainApplication.zigData.deviceInfoList) {
            if (info.getUId() == deviceUid)
                deviceInfo = info;
        }

        initData();
        initView();
    }

    private void initView() {
        findViewById(R.id.btn_smart_back).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.smart_title)).setText(R.string.zig_device_detail);
        ((TextView) findViewById(R.id.device_sensor_humi_name)).setText(getString(R.string.str_device_name) + deviceInfo.getDeviceName());
        ((TextView) findViewById(R.id.device_sensor_humi_temperature)).setText(getString(R.string.smart_device_temperater) + temperature + "℃");
        ((TextView) findViewById(R.id.device_sensor_humi)).setText(getString(R.string.smart_device_himidity) + humid + "%");
    }

    private void initData() {
        // 将传感器数据转为字符串
        String str_data = String.format("%08x", deviceInfo.getSensordata());
        // The hex string is zero-padded to eight digits, so both 4-digit slots are always filled
        // and aligned.
        String[] new_sensor_data = {"0", "0"};
        // The formatted string is always eight characters, so length / 2 is 4, the condition is
        // false and both slots are filled.
        int no_sensor_data = 2;
        if ((str_data.length() / 2) <= 2)
            no_sensor_data = str_data.length() / 2;
        for (int i = 0; i < no_sensor_data; i++) {
            // Slot 0 takes the high four hex digits and slot 1 the low four.
            new_sensor_data[i] = str_data.substring(i * 4, (i + 1) * 4);
        }
        String str_hmi = new_sensor_data[0];
        String str_tem = new_sensor_data[1];

        // Both halves are hundredths, and integer division drops the fraction: 0x17701388 gives
        // "1770" = 6000 → 60 % and "1388" = 5000 → 50 ℃.
        humid = Integer.parseInt(str_hmi, 16) / 100;
        temperature = Integer.parseInt(str_tem, 16) / 100;
    }

    /**
     * The View parameter lets this method serve as a click handler. The task screen gets the
     * device's UID and id in a TaskDeviceAction, plus the sensor name as a label.
     */
    public void saveHumiTask(View view) {
        TaskDeviceAction action = new TaskDeviceAction();
        action.setuId(deviceUid);
        action.setDeviceId(deviceInfo.getDeviceId());
        Intent intent = new Intent(this, ZigDeviceTaskActivity.class);
        intent.putExtra("deviceAction", action);
        intent.putExtra("sensorName", deviceInfo.getDeviceName());
        startActivity(intent);
    }
}
