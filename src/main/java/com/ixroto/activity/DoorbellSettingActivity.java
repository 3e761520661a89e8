/*
 * Shows and edits a device's alert options in two groups, doorbell and sensor, plus a monitor
 * switch. onCreate reads the device id and type from the intent. initView binds the views and
 * registers this activity as the listener for the back and save controls and for each checkbox it
 * looks up. processThread then fetches the current settings on a worker thread into the int option
 * fields. Results reach the screen only through mHandler, which dismisses the progress dialog and
 * calls initViewStatus to copy those fields into checkbox states and label colors. User toggles go
 * through onCheckedChanged, which rewrites the same fields and keeps paired options exclusive; the
 * save button posts three encoded requests from a worker thread and reports back through mHandler.
 */
package com.ixroto.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixroto.R;
import com.ixroto.appllication.MainApplication;
import com.ixroto.util.BaseMethod;
import com.ixroto.util.MResource;
import com.ixroto.util.MyLog;
import com.ixroto.util.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own checked-change and click listener, so onCheckedChanged and onClick tell the
 * sources apart by view id.
 */
public class DoorbellSettingActivity extends BaseAppCompatActivity implements CompoundButton.OnCheckedChangeListener,
        View.OnClickListener {

    private static String TAG = "DoorbellSettingActivity";

    /**
     * Device identifier from the "device" extra, sent as the imei parameter in the fetch request
     * and in each of the three save requests.
     */
    private String userName = null;
    private String deviceVer = "";
    /**
     * Compared in initView against three fixed codes to decide whether the monitor section is
     * shown.
     */
    private String deviceType = "";
    private TextView netPush, smsView, callView, messgeView, videoCallView, videoRecord;
    private CheckBox pushBox, messageBox, sMSBox, callBox, videoCallBox, videoRecordBox;
    /**
     * Label colors: selectorColor (black) marks an option that is on and defaultColor (grey) one
     * that is off, in both initViewStatus and onCheckedChanged.
     */
    private int defaultColor, selectorColor;
    /**
     * Working doorbell options, each 1 for on and 0 for off. They start from these defaults, are
     * overwritten by the fetched settings, are edited by onCheckedChanged and are encoded by the
     * save thread. message and incoming are kept exclusive, as are sms and call.
     */
    private int doorbell_push = 1, doorbell_message = 0, doorbell_sms = 0,
            doorbell_mms = 0, doorbell_call = 0, doorbell_incoming = 1;
    /**
     * Working sensor options with the same 1/0 meaning and life cycle as the doorbell fields.
     * sensor_ring is filled from the sensor_alarm key, and only sms and call form an exclusive
     * pair here.
     */
    private int sensor_push = 1, sensor_ring = 1, sensor_sms = 0,
            sensor_call = 0, sensor_mms = 0, sensor_incoming = 1;
    private TextView netPush2, ringAlarm2, smsView2, callView2, videoSensorRecord, videoCall2;
    private CheckBox pushBox2, messageBox2, sMSBox2, callBox2, videoCallBox2, videoSensorRecordBox;
    private TextView save;
    private TextView text3;
    private CheckBox monitorBox;
    private TextView text_monitor;
    /**
     * Monitor switch as 0 or 1; the save thread sends it as the text "false" or "true".
     */
    private int monitor = 0;
    /**
     * Filled from the fetched mute key and set to 1 when the device-voice checkbox is checked, 0
     * when it is unchecked.
     */
    private int mute = 0;
    private View deviceVoiceLine;
    private CheckBox deviceVoiceBox;
    private RelativeLayout deviceVoiceItem;
    private LinearLayout layout_doorbell_setting, layout_monitor_set, layout_sensor_setting;
    private ScrollView scroll;
    /**
     * Waiting dialog shown by processThread and by the save click; mHandler dismisses it whenever
     * any message arrives.
     */
    public ProgressDialog pd = null;
    /**
     * Result codes handled by mHandler: the fetch thread posts 205 or 206 and the save thread
     * posts 202 or 200.
     */
    public final int MSG_SETTING_FAIL = 200, MSG_SETTING_SUC = 202, MSG_GETCONFIT_SUC = 205, MSG_GETCONFIT_FAIL = 206;
    /**
     * Copies of the fetched values, taken only after every required key has parsed; the save
     * thread logs whether doorbell_push differs from its copy.
     */
    private int doorbell_push_l, doorbell_message_l, doorbell_sms_l,
            doorbell_mms_l, doorbell_call_l, doorbell_incoming_l;
    private int sensor_push_l, sensor_ring_l, sensor_sms_l,
            sensor_call_l, sensor_mms_l, sensor_incoming_l;
    private int monitor_l;
    private int mute_l;
    /**
     * Set by the save thread when any of its three requests does not report success; the same
     * thread clears it after choosing the failure code so the next save starts without a stale
     * failure.
     */
    private boolean isFail = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        MainApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_setting_doorbell);
        selectorColor = Color.parseColor("#000000");
        defaultColor = Color.parseColor("#ABABAB");
        // The launching intent must carry extras, and deviceType must be non-null because initView
        // calls equals on it.
        Bundle extras = getIntent().getExtras();
        userName = extras.getString("device");
        deviceVer = extras.getString("deviceVer");
        deviceType = extras.getString("deviceType");
        // initView has to run before processThread: the handler's initViewStatus touches these
        // views, and the listeners must already be attached so that its setChecked calls also
        // update the option fields.
        initView();
        processThread();
    }

    /**
     * Looks up every view and hides the monitor section for device types 1710, 1901 and 2005 while
     * showing it for any other type. It attaches this activity to the back and save controls and
     * to each checkbox.
     */
    private void initView() {
        layout_doorbell_setting = (LinearLayout) findViewById(R.id.layout_doorbell_setting);
        layout_monitor_set = (LinearLayout) findViewById(R.id.layout_monitor_set);
        layout_sensor_setting = (LinearLayout) findViewById(R.id.layout_sensor_setting);
        if (deviceType.equals("1710") || deviceType.equals("1901") || deviceType.equals("2005")) {
            layout_monitor_set.setVisibility(View.GONE);
        } else {
            layout_monitor_set.setVisibility(View.VISIBLE);
        }
        Button button = (Button) findViewById(R.id.back_bttn);
        button.setOnClickListener(this);
        save = (TextView) findViewById(R.id.set_save);
        save.setOnClickListener(this);

        scroll = (ScrollView) findViewById(R.id.scroll_item);

        netPush = (TextView) findViewById(R.id.textview_title1);
        smsView = (TextView) findViewById(R.id.textview_title3);
        callView = (TextView) findViewById(R.id.textview_title4);
        messgeView = (TextView) findViewById(R.id.textview_title2);
        videoCallView = (TextView) findViewById(R.id.textview_videocall);
        videoRecord = (TextView) findViewById(R.id.video_record);
        pushBox = (CheckBox) findViewById(R.id.checkbox_title1);
        pushBox.setOnCheckedChangeListener(this);
        messageBox = (CheckBox) findViewById(R.id.checkbox_title2);
        messageBox.setOnCheckedChangeListener(this);
        sMSBox = (CheckBox) findViewById(R.id.checkbox_title3);
        sMSBox.setOnCheckedChangeListener(this);
        callBox = (CheckBox) findViewById(R.id.checkbox_title4);
        callBox.setOnCheckedChangeListener(this);
        videoCallBox = (CheckBox) findViewById(R.id.checkbox_videocall);
        videoCallBox.setOnCheckedChangeListener(this);
        videoRecordBox = (CheckBox) findViewById(R.id.checkbox_video_record);
        videoRecordBox.setOnCheckedChangeListener(this);

        text_monitor = (TextView) findViewById(R.id.text_monitor);
        monitorBox = (CheckBox) findViewById(R.id.checkbox_monitor);
        monitorBox.setOnCheckedChangeListener(this);

        deviceVoiceBox = (CheckBox) findViewById(R.id.checkbox_device_voice);
        deviceVoiceBox.setOnCheckedChangeListener(this);

        text3 = (TextView) findViewById(R.id.textview3);
        deviceVoiceLine = (View) findViewById(R.id.view_line);
        deviceVoiceItem = (RelativeLayout) findViewById(R.id.old_bell);

        netPush2 = (TextView) findViewById(R.id.textview_sensor1);
        ringAlarm2 = (TextView) findViewById(R.id.textview_sensor2);
        videoCall2 = (TextView) findViewById(R.id.textview_sensor_videocall);
        smsView2 = (TextView) findViewById(R.id.textview_sensor_title3);
        callView2 = (TextView) findViewById(R.id.textview_sensor_title4);
        videoSensorRecord = (TextView) findViewById(R.id.video_sensor_record);
        pushBox2 = (CheckBox) findViewById(R.id.checkbox_sensor1);
        pushBox2.setOnCheckedChangeListener(this);
        messageBox2 = (CheckBox) findViewById(R.id.checkbox_sensor2);
        messageBox2.setOnCheckedChangeListener(this);
        videoCallBox2 = (CheckBox) findViewById(R.id.checkbox_sensor_videocall);
        videoCallBox2.setOnCheckedChangeListener(this);
        sMSBox2 = (CheckBox) findViewById(R.id.checkbox_sensor_title3);
        sMSBox2.setOnCheckedChangeListener(this);
        callBox2 = (CheckBox) findViewById(R.id.checkbox_sensor_title4);
        callBox2.setOnCheckedChangeListener(this);
        videoSensorRecordBox = (CheckBox) findViewById(R.id.checkbox_sensor_video_record);
        videoSensorRecordBox.setOnCheckedChangeListener(this);

    }

    /**
     * Renders the option fields onto the checkboxes, coloring each label black when on and grey
     * when off. The listeners are already attached, so each setChecked that changes a box's state
     * also runs onCheckedChanged, which writes the matching field back and may uncheck a partner
     * box.
     */
    private void initViewStatus() {
        MyLog.d(TAG, "doorbell_push:" + doorbell_push);
        if (doorbell_push == 1) {
            netPush.setTextColor(selectorColor);
            pushBox.setChecked(true);
        } else {
            netPush.setTextColor(defaultColor);
            pushBox.setChecked(false);
        }
        // Message takes priority over video call. When both fields are 1, message is checked and
        // doorbell_incoming is forced to 0, so the two are not both saved as on.
        if (doorbell_message == 1) {
            messgeView.setTextColor(selectorColor);
            messageBox.setChecked(true);
            videoCallView.setTextColor(defaultColor);
            videoCallBox.setChecked(false);
            doorbell_incoming = 0;
        } else if (doorbell_incoming == 1) {
            videoCallView.setTextColor(selectorColor);
            videoCallBox.setChecked(true);
            messgeView.setTextColor(defaultColor);
            messageBox.setChecked(false);
        } else {
            videoCallView.setTextColor(defaultColor);
            videoCallBox.setChecked(false);
            messgeView.setTextColor(defaultColor);
            messageBox.setChecked(false);
        }
        // SMS takes priority over call in the same way. When both are 1, call is unchecked and
        // doorbell_call is reset to 0.
        if (doorbell_sms == 1) {
            smsView.setTextColor(selectorColor);
            sMSBox.setChecked(true);
            callView.setTextColor(defaultColor);
            callBox.setChecked(false);
            doorbell_call = 0;
        } else if (doorbell_call == 1) {
            smsView.setTextColor(defaultColor);
            sMSBox.setChecked(false);
            callView.setTextColor(selectorColor);
            callBox.setChecked(true);
        } else {
            smsView.setTextColor(defaultColor);
            sMSBox.setChecked(false);
            callView.setTextColor(defaultColor);
            callBox.setChecked(false);
        }
        if (doorbell_mms == 1) {
            videoRecord.setTextColor(selectorColor);
            videoRecordBox.setChecked(true);
        } else {
            videoRecord.setTextColor(defaultColor);
            videoRecordBox.setChecked(false);
        }

        // Any nonzero monitor value counts as on.
        if (monitor == 0) {
            text_monitor.setTextColor(defaultColor);
            monitorBox.setChecked(false);
        } else {
            text_monitor.setTextColor(selectorColor);
            monitorBox.setChecked(true);
        }


        if (sensor_push == 1) {
            netPush2.setTextColor(selectorColor);
            pushBox2.setChecked(true);
        } else {
            netPush2.setTextColor(defaultColor);
            pushBox2.setChecked(false);
        }

        // The ring option is shown on messageBox2 with the ringAlarm2 label.
        if (sensor_ring == 1) {
            ringAlarm2.setTextColor(selectorColor);
            messageBox2.setChecked(true);
        } else {
            ringAlarm2.setTextColor(defaultColor);
            messageBox2.setChecked(false);
        }

        // Sensor video call is rendered on its own; unlike the doorbell group it is not paired
        // with the ring option.
        if (sensor_incoming == 1) {
            videoCall2.setTextColor(selectorColor);
            videoCallBox2.setChecked(true);
        } else {
            videoCall2.setTextColor(defaultColor);
            videoCallBox2.setChecked(false);
        }

        // Sensor SMS takes priority over sensor call, mirroring the doorbell pair: when both are
        // 1, sensor_call is forced to 0.
        if (sensor_sms == 1) {
            smsView2.setTextColor(selectorColor);
            sMSBox2.setChecked(true);
            callView2.setTextColor(defaultColor);
            callBox2.setChecked(false);
            sensor_call = 0;
        } else if (sensor_call == 1) {
            smsView2.setTextColor(defaultColor);
            sMSBox2.setChecked(false);
            callView2.setTextColor(selectorColor);
            callBox2.setChecked(true);
        } else {
            smsView2.setTextColor(defaultColor);
            sMSBox2.setChecked(false);
            callView2.setTextColor(defaultColor);
            callBox2.setChecked(false);
        }

        if (sensor_mms == 1) {
            videoSensorRecord.setTextColor(selectorColor);
            videoSensorRecordBox.setChecked(true);
        } else {
            videoSensorRecord.setTextColor(defaultColor);
            videoSensorRecordBox.setChecked(false);
        }

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        MainApplication.getInstance().removeActivity(this);
    }


    /**
     * Created on the UI thread while the activity is constructed, so handleMessage runs there.
     * Worker threads only post result codes, and every view change after a fetch or save happens
     * in this handler.
     */
    @SuppressLint("HandlerLeak")
    public Handler mHandler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            MyLog.i(TAG, "msg.what:" + msg.what);
            // Dismisses the dialog for every code, whether processThread or the save click showed
            // it.
            if (pd != null) {
                pd.dismiss();
            }
            switch (msg.what) {
                // A fully successful save shows a toast and closes the screen.
                case MSG_SETTING_SUC:
                    BaseMethod.showToast(getString(R.string.result_success), DoorbellSettingActivity.this);
                    finish();
                    break;
                // A failed save keeps the screen open and re-renders from the current fields,
                // which hold the user's edits, not the server's values.
                case MSG_SETTING_FAIL:
                    BaseMethod.showToast(getString(R.string.result_failure), DoorbellSettingActivity.this);
                    initViewStatus();
                    break;
                case MSG_GETCONFIT_SUC:
                    // pd is assigned in processThread before the fetch thread starts, so on that
                    // path this check passes and the settings become visible.
                    if (pd != null) {
                        scroll.setVisibility(View.VISIBLE);
                        initViewStatus();
                    }
                    break;
                // The screen is still shown after a failed fetch. It displays the field defaults,
                // or any values that were parsed before the error.
                case MSG_GETCONFIT_FAIL:
                    scroll.setVisibility(View.VISIBLE);
                    initViewStatus();
                    break;
            }
        }
    };
    /**
     * Stops a second save thread from starting while one runs. It is set on the UI thread and
     * cleared by the worker at its end, after the result message has been posted.
     */
    private boolean isClicking = false;

    /**
     * Shows the waiting dialog and then, on a worker thread, GETs /app/device_setting for this
     * device and copies the JSON values into the option fields. The outcome is posted as
     * MSG_GETCONFIT_SUC or MSG_GETCONFIT_FAIL.
     */
    public void processThread() {
        pd = ProgressDialog.show(this, null, getString(R.string.waiting));
        new Thread() {
            public void run() {
                String res = null;
                int user_id;
                SharedPreferences sp = getSharedPreferences("MOBILEPASSWORD", Activity.MODE_PRIVATE);
                // -1 is the default when no user id is stored; in that case the request is sent
                // with the imei parameter only.
                user_id = sp.getInt("user_id", -1);
                MyLog.i(TAG, "user_id=" + user_id);
                if (user_id != -1) {
                    res =
                            Utils.sendGetResquest(DoorbellSettingActivity.this,
                                    "/app/device_setting" + "?imei=" + userName + "&user_id=" + user_id);
                } else {
                    res =
                            Utils.sendGetResquest(DoorbellSettingActivity.this,
                                    "/app/device_setting" + "?imei=" + userName);
                }

                MyLog.i(TAG, "获取设备设置参数返回json----" + res);
                // A null response is handled the same way as a parse error: the failure code is
                // posted and the fields are left as they are.
                if (res != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(res);
                        // getInt throws JSONException for a missing or non-numeric key, so any
                        // absent required key sends the fetch to the failure branch. Fields
                        // assigned before that key keep their new values.
                        doorbell_push = jsonObject.getInt("mode_push");
                        doorbell_message = jsonObject.getInt("mode_message");
                        doorbell_sms = jsonObject.getInt("mode_sms");
                        doorbell_mms = jsonObject.getInt("mode_mms");
                        doorbell_call = jsonObject.getInt("mode_call");
                        // mode_incoming is optional. When the raw text does not contain that name,
                        // doorbell_incoming keeps its default of 1, and sensor_incoming below is
                        // handled the same way.
                        if (res.contains("mode_incoming")) {
                            doorbell_incoming = jsonObject.getInt("mode_incoming");
                        }
                        sensor_push = jsonObject.getInt("sensor_push");
                        // The server's sensor_alarm key fills sensor_ring, which drives the ring
                        // checkbox.
                        sensor_ring = jsonObject.getInt("sensor_alarm");
                        sensor_sms = jsonObject.getInt("sensor_sms");
                        sensor_call = jsonObject.getInt("sensor_call");
                        sensor_mms = jsonObject.getInt("sensor_mms");
                        if (res.contains("sensor_incoming")) {
                            sensor_incoming = jsonObject.getInt("sensor_incoming");
                        }
                        monitor = jsonObject.getInt("monitor");
                        mute = jsonObject.getInt("mute");
                        // These copies are reached only once every required key has parsed, just
                        // before the success code is posted.
                        doorbell_push_l = doorbell_push;
                        doorbell_message_l = doorbell_message;
                        doorbell_sms_l = doorbell_sms;
                        doorbell_mms_l = doorbell_mms;
                        doorbell_call_l = doorbell_call;
                        doorbell_incoming_l = doorbell_incoming;
                        sensor_push_l = sensor_push;
                        sensor_ring_l = sensor_ring;
                        sensor_sms_l = sensor_sms;
                        sensor_call_l = sensor_call;
                        sensor_mms_l = sensor_mms;
                        sensor_incoming_l = sensor_incoming;
                        monitor_l = monitor;
                        mute_l = mute;
                        mHandler.sendEmptyMessage(MSG_GETCONFIT_SUC);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        MyLog.e(TAG, "获取设备参数失败，设置参数返回json" + res);
                        mHandler.sendEmptyMessage(MSG_GETCONFIT_FAIL);
                    }
                } else {
                    mHandler.sendEmptyMessage(MSG_GETCONFIT_FAIL);
                }
            };
        }.start();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.getId() == MResource.getIdByName(" R.id.checkbox_title1")) {
            MyLog.d(TAG, "onCheckedChanged doorbell_push:" + doorbell_push);
            if (isChecked) {
                netPush.setTextColor(selectorColor);
                doorbell_push = 1;
            } else {
                netPush.setTextColor(defaultColor);
                doorbell_push = 0;
            }

        } else if (buttonView.getId() == MResource.getIdByName(" R.id.checkbox_video_record")) {
            if (isChecked) {
                videoRecord.setTextColor(selectorColor);
                doorbell_mms = 1;
            } else {
                videoRecord.setTextColor(defaultColor);
                doorbell_mms = 0;
            }

        } else if (buttonView.getId() == MResource.getIdByName(" R.id.checkbox_title2")) {
            MyLog.d("state", "doorbell_message = " + doorbell_message + "  doorbell_incoming = " + doorbell_incoming);
            // Example: video call is on and the user checks message. doorbell_message becomes 1,
            // then videoCallBox.setChecked(false) re-enters this method in the video-call branch.
            // That branch sets doorbell_incoming to 0, greys the video label and, seeing
            // doorbell_message 1, colors the message label black.
            if (isChecked) {
                doorbell_message = 1;
                if (videoCallBox.isChecked()) {
                    videoCallBox.setChecked(false);
                } else {
                    messgeView.setTextColor(selectorColor);
                }

            } else {
                doorbell_message = 0;
                messgeView.setTextColor(defaultColor);
                if (doorbell_incoming == 0) { // video close
                    videoCallView.setTextColor(defaultColor);
                } else { // video open
                    videoCallView.setTextColor(selectorColor);
                }

            }
        } else if (buttonView.getId() == MResource.getIdByName(" R.id.checkbox_videocall")) {
            MyLog.d("state", "doorbell_message = " + doorbell_message + "  doorbell_incoming = " + doorbell_incoming);
            // Mirror of the message branch: checking video call unchecks message, and the nested
            // message-off call sets doorbell_message to 0 and recolors both labels from the
            // fields.
            if (isChecked) {
                doorbell_incoming = 1;
                if (messageBox.isChecked()) {
                    messageBox.setChecked(false);
                } else {
                    videoCallView.setTextColor(selectorColor);
                }

            } else {
                doorbell_incoming = 0;
                videoCallView.setTextColor(defaultColor);
                if (doorbell_message == 0) {
                    messgeView.setTextColor(defaultColor);
                } else {
                    messgeView.setTextColor(selectorColor);
                }

            }
        } else if (buttonView.getId() == MResource.getIdByName(" R.id.checkbox_title3")) {
            // Unlike the message pair, this branch colors both labels itself and then unchecks
            // call. The nested call-off branch sees doorbell_sms 1 and applies the same colors, so
            // the result is the same either way.
            if (isChecked) {
                doorbell_sms = 1;
                callView.setTextColor(defaultColor);
                smsView.setTextColor(selectorColor);
                callBox.setChecked(false);
            } else {
                doorbell_sms = 0;
                if (doorbell_call == 0) {
                    smsView.setTextColor(defaultColor);
                    callView.setTextColor(defaultColor);
                } else {
                    smsView.setTextColor(defaultColor);
                    callView.setTextColor(selectorColor);
                }

            }

        } else if (buttonView.getId() == MResource.getIdByName(" R.id.checkbox_title4")) {
            // Same scheme as the SMS branch with the roles swapped: checking call unchecks SMS,
            // and the nested SMS-off branch leaves call black and SMS grey.
            if (isChecked) {
                doorbell_call = 1;
                callView.setTextColor(selectorColor);
                smsView.setTextColor(defaultColor);
                sMSBox.setChecked(false);
            } else {
                doorbell_call = 0;
                if (doorbell_sms == 0) {
                    smsView.setTextColor(defaultColor);
                    callView.setTextColor(defaultColor);
                } else {
                    callView.setTextColor(defaultColor);
                    smsView.setTextColor(selectorColor);
                }

            }
        }else if(buttonView.getId() == MResource.getIdByName(" R.id.checkbox_monitor")) {
            // Monitor has no partner box. It only changes its own label color and sets monitor to
            // 1 when checked, 0 when not.
            if (isChecked) {
                text_monitor.setTextColor(selectorColor);
                monitorBox.setChecked(true);

            } else {
                text_monitor.setTextColor(defaultColor);
                monitorBox.setChecked(false);
            }
            if(isChecked==false)
                monitor = 0;
            else
                monitor = 1;

        } else if (buttonView.getId() == MResource.getIdByName(" R.id.checkbox_device_voice")) {
            // The device-voice box changes no label; it only sets mute to 1 when checked and 0
            // when unchecked.
            if(isChecked == false)
                mute = 0;
            else
                mute = 1;

        } else if (buttonView.getId() == MResource.getIdByName(" R.id.checkbox_sensor_video_record")) {
            if (isChecked) {
                videoSensorRecord.setTextColor(selectorColor);
                sensor_mms = 1;
            } else {
                videoSensorRecord.setTextColor(defaultColor);
                sensor_mms = 0;
            }

        } else if (buttonView.getId() == MResource.getIdByName(" R.id.checkbox_sensor1")) {
            if (isChecked) {
                netPush2.setTextColor(selectorColor);
                sensor_push = 1;
            } else {
                netPush2.setTextColor(defaultColor);
                sensor_push = 0;
            }

        } else if (buttonView.getId() == MResource.getIdByName(" R.id.checkbox_sensor2")) {
            if (isChecked) {
                ringAlarm2.setTextColor(selectorColor);
                sensor_ring = 1;
            } else {
                ringAlarm2.setTextColor(defaultColor);
                sensor_ring = 0;
            }

        } else if (buttonView.getId() == MResource.getIdByName(" R.id.checkbox_sensor_videocall")) {
            // Sensor video call, record, push and ring each toggle only their own field and label.
            if (isChecked) {
                videoCall2.setTextColor(selectorColor);
                sensor_incoming = 1;
            } else {
                videoCall2.setTextColor(defaultColor);
                sensor_incoming = 0;
            }

        } else if (buttonView.getId() == MResource.getIdByName(" R.id.checkbox_sensor_title3")) {
            // Follows the doorbell message pattern. If call is checked, unchecking it re-enters
            // this method, and the call-off branch colors this SMS label black because sensor_sms
            // is already 1.
            if (isChecked) {
                sensor_sms = 1;
                if (callBox2.isChecked()) {
                    callBox2.setChecked(false);
                } else {
                    smsView2.setTextColor(selectorColor);
                }
            } else {
                sensor_sms = 0;
                smsView2.setTextColor(defaultColor);
                if (sensor_call == 0) {
                    callView2.setTextColor(defaultColor);
                } else {
                    callView2.setTextColor(selectorColor);
                }
            }

        } else if (buttonView.getId() == MResource.getIdByName(" R.id.checkbox_sensor_title4")) {
            // Mirror of the sensor SMS branch: checking call unchecks SMS, and the nested SMS-off
            // call leaves the call label black.
            if (isChecked) {
                sensor_call = 1;
                if (sMSBox2.isChecked()) {
                    sMSBox2.setChecked(false);
                } else {
                    callView2.setTextColor(selectorColor);
                }
            } else {
                sensor_call = 0;
                callView2.setTextColor(defaultColor);
                if (sensor_sms == 0) {
                    smsView2.setTextColor(defaultColor);
                } else {
                    smsView2.setTextColor(selectorColor);
                }
            }

        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == MResource.getIdByName("R.id.back_bttn")) {
            finish();
        } else if (v.getId() == MResource.getIdByName("R.id.set_save")) {
            if (!isClicking) {
                isClicking = true;
                pd = ProgressDialog.show(this, null, getString(R.string.waiting));
                new Thread(new Runnable() {

                    @Override
                    public void run() {

                        // One message carries the combined outcome. Its what starts at 0 and each
                        // successful request sets it to MSG_SETTING_SUC, while any failure sets
                        // isFail, which overrides it at the end.
                        Message message1 = Message.obtain();
                        String value = "";
                        String status = null;
                        MyLog.d(TAG, "怎么没执行true or false:" + (doorbell_push_l != doorbell_push));
                        MyLog.d(TAG, "怎么没执行");

                        // Mode request: the doorbell options are encoded as digits in a fixed
                        // order, push 1, sms 2, call 3, mms 4, message 5, incoming 6. The single
                        // digit 0 is sent when all are off. Example: push, call and incoming on
                        // gives "136".
                        Map<String, String> map1 = new HashMap<String, String>();
                        map1.put("type", "mode");
                        map1.put("imei", userName);
                        if (doorbell_call == 0 && doorbell_mms == 0 && doorbell_push == 0 && doorbell_message == 0 &&
                                doorbell_sms == 0 && doorbell_incoming == 0) {
                            map1.put("value", "0");
                            MyLog.i(TAG, "value:0");
                        } else {

                            if (doorbell_push == 1) {
                                value += "1";
                            }
                            if (doorbell_sms == 1) {
                                value += "2";
                            }
                            if (doorbell_call == 1) {
                                value += "3";
                            }
                            if (doorbell_mms == 1) {
                                value += "4";
                            }
                            if (doorbell_message == 1) {
                                value += "5";
                            }
                            if (doorbell_incoming == 1) {
                                value += "6";
                            }
                            map1.put("value", value);
                            MyLog.i(TAG, "res:" + value);
                        }
                        // Utils.praseJson reads the status from the response, and only the exact
                        // text "success" counts. A failure here does not stop the later requests,
                        // so all three are always sent.
                        String response1 = Utils.sendPostResquest(DoorbellSettingActivity.this, "/app/setting", map1, "UTF-8");
                        MyLog.i(TAG, "result = " + response1);
                        status = Utils.praseJson(response1);
                        MyLog.i(TAG, "doorbell status:" + status);
                        if (status != null && status.equals("success")) {
                            message1.what = MSG_SETTING_SUC;
                        } else {
                            isFail = true;
                        }

                        // Monitor request: the 0/1 field is sent as the text "false" or "true".
                        Map<String, String> map4 = new HashMap<String, String>();
                        map4.put("type", "monitor");
                        map4.put("imei", userName);
                        if (monitor == 0) {
                            map4.put("value", "false");
                        } else {
                            map4.put("value", "true");
                        }
                        response1 = Utils.sendPostResquest(DoorbellSettingActivity.this, "/app/setting", map4, "UTF-8");
                        MyLog.i(TAG, response1);
                        status = Utils.praseJson(response1);
                        MyLog.i(TAG, "monitor status:" + status);
                        if (status != null && status.equals("success")) {
                            message1.what = MSG_SETTING_SUC;
                        } else {
                            isFail = true;
                        }

                        // Sensor request with the same digit order, except that ring takes digit
                        // 5. value is reset first because it still holds the mode string. Example:
                        // the defaults push, ring and incoming give "156".
                        Map<String, String> map2 = new HashMap<String, String>();
                        map2.put("type", "sensor");
                        map2.put("imei", userName);
                        value = "";
                        if (sensor_call == 0 && sensor_mms == 0 && sensor_push == 0 && sensor_ring == 0 && sensor_sms == 0 && sensor_incoming == 0) {
                            map2.put("value", "0");
                            MyLog.i(TAG, "value:0");
                        } else {
                            if (sensor_push == 1) {
                                value += "1";
                            }
                            if (sensor_sms == 1) {
                                value += "2";
                            }
                            if (sensor_call == 1) {
                                value += "3";
                            }
                            if (sensor_mms == 1) {
                                value += "4";
                            }
                            if (sensor_ring == 1) {
                                value += "5";
                            }
                            if (sensor_incoming == 1) {
                                value += "6";
                            }

                            map2.put("value", value);
                            MyLog.i(TAG, "res:" + value);
                        }

                        response1 = Utils.sendPostResquest(DoorbellSettingActivity.this, "/app/setting", map2, "UTF-8");
                        MyLog.i(TAG, response1);
                        status = Utils.praseJson(response1);
                        MyLog.i(TAG, "sensor status:" + status);
                        if (status != null && status.equals("success")) {
                            message1.what = MSG_SETTING_SUC;
                        } else {
                            isFail = true;
                        }
                        // Example: the mode request fails while monitor and sensor succeed. what
                        // ends as MSG_SETTING_SUC after the sensor step, but isFail replaces it
                        // with MSG_SETTING_FAIL, so the screen stays open with the user's edits.
                        // isFail is then cleared for the next save.
                        if (isFail == true) {
                            message1.what = MSG_SETTING_FAIL;
                            isFail = false;
                        }
                        mHandler.sendMessage(message1);
                        // Cleared only after the result is posted, so another save can start once
                        // this worker has finished its three requests.
                        isClicking = false;
                    }
                }).start();

            }


        }
    }
}
