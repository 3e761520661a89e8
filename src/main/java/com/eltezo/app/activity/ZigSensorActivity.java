/*
 * Shows the live state of one sensor, chosen by the "deviceUid" extra, by decoding its status
 * integer into state, tamper and battery texts. The status is read from DeviceInfo at creation and
 * on each resume, and arrives as SensorData events while the activity is started. sendData picks
 * one of two bit layouts by zone type. Constant.SENSOR_UID holds this sensor's uid from onCreate
 * until onDestroy resets it to 0. Zone 21 sensors also get a button for the all-doors screen, and
 * the alarm-task button opens ZigDeviceTaskActivity with a TaskDeviceAction carrying the uid and
 * device id.
 */
package com.eltezo.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.eltezo.app.busbean.SensorData;
import com.eltezo.app.utils.Constant;
import com.eltezo.zllctl.DeviceInfo;
import com.eltezo.zllctl.TaskDeviceAction;
import com.ixroto.activity.R;
import com.ixroto.appllication.MainApplication;
import com.ixroto.util.BaseMethod;
import com.ixroto.util.MyLog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ZigSensorActivity extends AppCompatActivity {
    private static final String TAG = "ZigSensorActivity";
    private int sensorUid;
    private DeviceInfo mDeviceInfo;
    private short zoneType;
    private TextView tvSmokeState, tvSmokeTamper, tvSmokeElectricity;
    private Button btnAllDoorState;
    private String name;
    private Runnable delay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zig_sensor);
        sensorUid = getIntent().getExtras().getInt("deviceUid");
        // Published in a shared static field for the activity's lifetime and cleared in onDestroy.
        Constant.SENSOR_UID = sensorUid;
        // There is no break, so the last device with a matching uid is used.
        for (DeviceInfo info : MainApplication.zigData.deviceInfoList) {
            if (info.getUId() == sensorUid) {
                mDeviceInfo = info;
            }
        }
        name = mDeviceInfo.getDeviceName();
        zoneType = mDeviceInfo.getZoneType();
        initView();
        sendData(mDeviceInfo.getSensordata());
        // A status of 0 shows an offline toast, but the cached sensor data is still displayed.
        if (mDeviceInfo.getDeviceStatus() == 0) {
            BaseMethod.showToast(name + getString(R.string.zig_dev_off_line), getApplicationContext());
        }

        if (mDeviceInfo.getZoneType() == 21) {
            btnAllDoorState.setVisibility(View.VISIBLE);
            btnAllDoorState.setOnClickListener(v ->
                    startActivity(new Intent(ZigSensorActivity.this, ZigSensorDoorActivity.class)));
        }
    }

    public void sendData(int data) {
        // Zones 43 and 44 use the layout with state in bit 1 and tamper in bit 2. Every other zone
        // uses bit 0 for state, bit 1 for tamper and bit 2 for battery.
        if (zoneType == 43 || zoneType == 44) {
            setMessage1(data);
        } else {
            setMessage(data);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Events are only received between onStart and onStop. onResume re-reads the cached data
        // to cover changes made while stopped.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        sendData(mDeviceInfo.getSensordata());
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    private void initView() {
        findViewById(R.id.btn_smart_back).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.smart_title)).setText(R.string.zig_device_detail);
        ((TextView) findViewById(R.id.device_sensor_name)).setText(getString(R.string.str_device_name).concat(name));
        tvSmokeState = (TextView) findViewById(R.id.device_sensor_state);
        tvSmokeTamper = (TextView) findViewById(R.id.device_sensor_tamper);
        tvSmokeElectricity = (TextView) findViewById(R.id.deivce_sensor_electricity);
        btnAllDoorState = (Button) findViewById(R.id.device_sensor_all_door_state);
        findViewById(R.id.device_sensor_alarm_task).setOnClickListener(v -> {
            TaskDeviceAction item = new TaskDeviceAction();
            item.setuId(sensorUid);
            item.setDeviceId(mDeviceInfo.getDeviceId());
            Intent in = new Intent(ZigSensorActivity.this, ZigDeviceTaskActivity.class);
            in.putExtra("deviceAction", item);
            in.putExtra("sensorName", name);
            startActivity(in);
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Constant.SENSOR_UID = 0;
    }

    private void setMessage(int msg) {
        MyLog.d(TAG, "handleMessage: " + msg + "..." + sensorUid);
        // Keeps the low five bits as characters, most significant first, left-padding with '0'.
        // For example, 6 gives "110" and then "00110". 37 gives "100101", whose last five
        // characters are "00101".
        String data1 = Integer.toBinaryString(msg);
        char[] array1 = new char[5];
        array1[0] = '0';
        array1[1] = '0';
        array1[2] = '0';
        array1[3] = '0';
        array1[4] = '0';
        char[] c = data1.toCharArray();
        if (c.length < 5) {
            for (int i = 0; i < c.length; i++) {
                array1[5 - c.length + i] = c[i];
            }
        } else {
            data1.getChars(c.length - 5, c.length, array1, 0);
        }
        MyLog.d(TAG, "handleMessage: array" + array1[0]+array1[1]+array1[2]+array1[3]+array1[4]);
        // array1[4] is bit 0. It picks between the two state strings for zones 13, 21, 40 and 42;
        // any other zone leaves the state text unchanged. With 37, bit 0 is 1, so the first branch
        // is taken.
        if (Integer.parseInt("" + array1[4]) == 1) {
            // 探测仪异常
            if (zoneType == 13) {
                tvSmokeState.setText(getResources().getString(R.string.zig_sensor_have_person));
            } else if (zoneType == 21) {
                tvSmokeState.setText(getResources().getString(R.string.zig_sensor_door_open));
            } else if (zoneType == 40) {
                tvSmokeState.setText(getResources().getString(R.string.zig_sensor_smoke_have));
            } else if (zoneType == 42) {
                tvSmokeState.setText(getResources().getString(R.string.zig_sensor_water_have));
            }
        } else {
            if (zoneType == 13) {
                tvSmokeState.setText(getResources().getString(R.string.zig_sensor_no_person));
            } else if (zoneType == 21) {
                tvSmokeState.setText(getResources().getString(R.string.zig_sensor_door_close));
            } else if (zoneType == 40) {
                tvSmokeState.setText(getResources().getString(R.string.zig_sensor_smoke_no));
            } else if (zoneType == 42) {
                tvSmokeState.setText(getResources().getString(R.string.zig_sensor_water_no));
            }
        }

        // array1[3] is bit 1, the tamper flag. With 6 it is 1, so the text reads abnormal.
        if (Integer.parseInt("" + array1[3]) == 1) {
            tvSmokeTamper.setText(getResources().getString(R.string.zig_sensor_abnormal));
        } else {
            tvSmokeTamper.setText(getResources().getString(R.string.zig_sensor_normal));
        }

        // array1[2] is bit 2, the battery flag. With 37 it is 1, so the text reads low.
        if (Integer.parseInt("" + array1[2]) == 1) {
            tvSmokeElectricity.setText(getResources().getString(R.string.zig_sensor_electric_lower));
        } else {
            tvSmokeElectricity.setText(getResources().getString(R.string.zig_sensor_electric_normal));
        }
    }

    private void setMessage1(int msg) {
        MyLog.d(TAG, "handleMessage1: " + msg);
        String data = Integer.toBinaryString(msg);
        char[] array;
        // Produces the same five-character low-bit string as setMessage, handling zero, long and
        // short inputs separately.
        if (msg == 0) {
            array = new char[5];
            array[0] = '0';
            array[1] = '0';
            array[2] = '0';
            array[3] = '0';
            array[4] = '0';
        } else if (data.length() >= 5) {
            array = data.substring(data.length() - 5).toCharArray();
        } else {
            // 不足五位时在左侧补零
            array = new char[]{'0', '0', '0', '0', '0'};
            data.getChars(0, data.length(), array, 5 - data.length());
        }
        // Here array[3] is bit 1 and drives the state text. For example, msg 2 gives "00010", so
        // the state is active and tamper is normal. Battery text is never set in this layout.
        if (Integer.parseInt("" + array[3]) == 1) {
            if (zoneType == 43) {
                tvSmokeState.setText(getResources().getString(R.string.zig_sensor_burn_air_have));
            } else if (zoneType == 44) {
                tvSmokeState.setText("有紧急情况");
            }
        } else {
            if (zoneType == 43) {
                tvSmokeState.setText(getResources().getString(R.string.zig_sensor_burn_air_no));
            } else if (zoneType == 44) {
                tvSmokeState.setText(getResources().getString(R.string.zig_sensor_normal));
            }
        }

        // array[2] is bit 2, the tamper flag for zones 43 and 44.
        if (Integer.parseInt("" + array[2]) == 1) {
            tvSmokeTamper.setText(getResources().getString(R.string.zig_sensor_abnormal));
        } else {
            tvSmokeTamper.setText(getResources().getString(R.string.zig_sensor_normal));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void sensorDataCallBack(SensorData bean) {
        // Event data goes through the same zone-based decoding as the cached value.
        sendData(bean.getData());
    }
}
