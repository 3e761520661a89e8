/*
 * Builds a form for creating a temporary lock password and sends it to the device identified by
 * deviceId. The user types a password or generates one, then sets a name, a duration, a use count
 * or a start/stop time window; deviceType decides which of these rows are shown. The produce
 * button first validates the form and then verifies the user in one of three ways: by fingerprint
 * when gesture lock and fingerprint lock are both on and the hardware is ready, by the
 * DoorLockActivity gesture screen when only gesture lock is on, or by a plain confirm dialog when
 * gesture lock is off. Each successful path ends in requestSetInterimPw, which shows a loading
 * popup, starts a 10-second timer and sends the encoded request. Results come back as messages to
 * mHandler. setDeviceId and setDeviceType must be called before the view is created, because view
 * binding reads deviceType.
 */
package com.peldarel;

import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.support.v4.os.CancellationSignal;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.alvovo.other.RequestIotDevice;
import com.ixroto.activity.DoorLockActivity;
import com.ixroto.activity.R;
import com.ixroto.util.BaseMethod;
import com.ixroto.util.DBUtils;
import com.ixroto.util.FingerAuthCallback;
import com.ixroto.util.MResource;
import com.ixroto.util.MyLog;
import com.ixroto.util.TimeUtils;
import com.ixroto.util.anychatUtil;
import com.smarthome.view.ConvertViewListener;
import com.smarthome.view.CustomDialogFragment;
import com.smarthome.view.CustomDialogViewHolder;

import java.security.SecureRandom;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 生成临时密码fragment
 */
public class SetingInterimPwFragment extends Fragment implements View.OnClickListener{
    public static final String TAG = "SetingInterimPwFragment";

    /**
     * Request code for the gesture-lock screen; onActivityResult reacts only to results that carry
     * this code.
     */
    public static final int REQUESTCODE = 500;
    /**
     * Message codes that mHandler handles for the device request. For the failure code, obj
     * carries the toast text; the 10-second timer also posts the failure code.
     */
    private static final int REQUEST_RESULT_FAILE = 50;
    private static final int REQUEST_RESULT_SUCCEES = 51;
    private static final int REQUEST_RESULT_OUTTIME = 52;

    /**
     * What values that mHandler switches on to tell fingerprint outcomes apart: error, help,
     * success and a non-matching finger.
     */
    private static final int FINGERPRINT_ERR = 21;
    private static final int FINGERPRINT_HELP = 22;
    private static final int FINGERPRINT_SUCCESS = 23;
    private static final int FINGERPRINT_FAIL = 24;

    /**
     * Admin password typed for device type 18072. It is copied into every history record built by
     * requestSetInterimPw. Because it is static, it keeps the last value entered across instances
     * and stays empty until that dialog is confirmed.
     */
    private static String adminPw = "";

    private RelativeLayout layout_interim_name;
    private RelativeLayout layout_interim_timelong;
    private RelativeLayout layout_interim_count;
    private TextView tv_random_make;
    private TextView btn_interim_produce;
    private EditText et_interim_pw_input;
    private EditText et_interim_name;
    private EditText et_interim_timelong;
    private EditText et_interim_count;
    private LinearLayout layout_interim_setting;
    private ImageView image_et_clear;
    private RelativeLayout layout_interim_starttime;
    private RelativeLayout layout_interim_stoptime;

    private TextView interim_pw_starttime;
    private TextView interim_pw_stoptime;

    /**
     * Window bounds as strings in TimeUtils.DATE_FORMAT_DATE2. They are filled by
     * initDefaultValue, replaced by the time pickers, and always copied into the record, even for
     * device types whose window rows are hidden.
     */
    private String startTime;
    private String endTime;

    private View view;
    private Context mContext;
    /**
     * Rebuilt for every request and shown by mHandler only when the device reports success.
     */
    private InterimPwResultDialog pwResultDialog;

    /**
     * Captured once in onCreateView, so both time pickers open at the time the view was created,
     * not at the current time.
     */
    private Calendar calendar;
    private ProgressDialog pd;
    /**
     * Fallback timer that posts a failure message 10 seconds after a request is sent. It is
     * cancelled on success, before each new request and in onDestroy.
     */
    private Timer createPwTimer;

    /**
     * Both fields are assigned only inside the fingerprint dialog's convertView. mHandler uses
     * them for the fingerprint messages, so those messages depend on that dialog having been
     * built.
     */
    private CustomDialogViewHolder holder;
    private DialogFragment dialog;
    /**
     * Counts failed fingerprint attempts. caculate resets it when it reaches 3, and it is also
     * reset on success.
     */
    private int fingerTouchCount;
    private int deviceId;
    private String deviceType;
    private PopupWindow refrshPopupWindow;

    /**
     * Single shared instance, so deviceId, deviceType and form state carry over between uses of
     * getInstance.
     */
    private static SetingInterimPwFragment settingPwFragment;

    /**
     * Creates the fragment lazily on first call and then always returns that same object.
     */
    public static SetingInterimPwFragment getInstance() {
        if (settingPwFragment == null) {
            settingPwFragment = new SetingInterimPwFragment();
        }
        return settingPwFragment;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept for toasts and for looking up the fingerprint and keyguard services later in
        // makeInterimPw.
        mContext = getActivity();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops a pending timeout so it cannot post to mHandler after the fragment is gone.
        if (createPwTimer != null) {
            createPwTimer.cancel();
            createPwTimer = null;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // findViewById must run before initDefaultValue, because the defaults are written into the
        // views it binds.
        view = inflater.inflate(R.layout.fragment_setting_interim_pw, container, false);
        findViewById();
        initDefaultValue();
        //获取时间
        calendar = Calendar.getInstance();
        return view;
    }

    /**
     * Sets default text for the time window, the use count and the duration.
     */
    private void initDefaultValue() {
        Long currentTimeInLong = TimeUtils.getCurrentTimeInLong();
        // The window starts one minute ahead so that compareCurTime, which needs a time strictly
        // later than now, accepts the default start when the form is submitted right away. For
        // example, if now is 14:30, the start is 14:31 and the end is 14:41, a 10-minute span that
        // matches the default duration of 10.
        startTime = TimeUtils.getTime(currentTimeInLong+1000*60,TimeUtils.DATE_FORMAT_DATE2);
        endTime = TimeUtils.getTime(currentTimeInLong+1000*60*11,TimeUtils.DATE_FORMAT_DATE2);
        interim_pw_starttime.setText(startTime);
        interim_pw_stoptime.setText(endTime);
        et_interim_count.setText("1");
        et_interim_timelong.setText("10");
    }

    /**
     * Binds the views and click listeners, then shows or hides the duration, count and time-window
     * rows according to deviceType. Each setSelection call puts the cursor at the end of any text
     * already in the field.
     */
    private void findViewById() {
        if (view == null) {
            return;
        }
        image_et_clear = (ImageView) view.findViewById(R.id.image_et_clear);
        initPwInputEditText();
        tv_random_make = (TextView) view.findViewById(R.id.tv_random_make);
        tv_random_make.setOnClickListener(this);
        layout_interim_name = (RelativeLayout) view.findViewById(R.id.layout_interim_name);
        layout_interim_name.setOnClickListener(this);
        layout_interim_timelong = (RelativeLayout) view.findViewById(R.id.layout_interim_timelong);
        layout_interim_timelong.setOnClickListener(this);
        layout_interim_count = (RelativeLayout) view.findViewById(R.id.layout_interim_count);
        layout_interim_count.setOnClickListener(this);
        btn_interim_produce = (TextView) view.findViewById(R.id.btn_interim_produce);
        btn_interim_produce.setOnClickListener(this);
        et_interim_name = (EditText) view.findViewById(R.id.et_interim_name);
        et_interim_name.setSelection(et_interim_name.getText().length());
        et_interim_timelong = (EditText) view.findViewById(R.id.et_interim_timelong);
        et_interim_timelong.setSelection(et_interim_timelong.getText().length());
        et_interim_count = (EditText) view.findViewById(R.id.et_interim_count);
        et_interim_count.setSelection(et_interim_count.getText().length());
        layout_interim_setting = (LinearLayout) view.findViewById(R.id.layout_interim_setting);

        layout_interim_starttime = (RelativeLayout) view.findViewById(R.id.layout_interim_starttime);
        layout_interim_starttime.setOnClickListener(this);
        layout_interim_stoptime = (RelativeLayout) view.findViewById(R.id.layout_interim_stoptime);
        layout_interim_stoptime.setOnClickListener(this);
        interim_pw_starttime = (TextView) view.findViewById(R.id.interim_pw_starttime);
        interim_pw_stoptime = (TextView) view.findViewById(R.id.interim_pw_stoptime);

        // These types edit the duration and count and do not use a time window.
        if("1703".equals(deviceType) || "17031".equals(deviceType) || "1710".equals(deviceType) ||"1901".equals(deviceType) || "15066".equals(deviceType) || "2005".equals(deviceType)){
            layout_interim_timelong.setVisibility(View.VISIBLE);
            layout_interim_count.setVisibility(View.VISIBLE);
            layout_interim_starttime.setVisibility(View.GONE);
            layout_interim_stoptime.setVisibility(View.GONE);
        }else if("17032".equals(deviceType) || "17059".equals(deviceType)){
            layout_interim_timelong.setVisibility(View.GONE);
            layout_interim_count.setVisibility(View.GONE);
            et_interim_count.setText("1");
            et_interim_timelong.setText("3");
            layout_interim_starttime.setVisibility(View.GONE);
            layout_interim_stoptime.setVisibility(View.GONE);
        }else if("17058".equals(deviceType) || "1807".equals(deviceType) || "18072".equals(deviceType)){
            layout_interim_count.setVisibility(View.GONE);
            et_interim_count.setText("99");
            layout_interim_starttime.setVisibility(View.GONE);
            layout_interim_stoptime.setVisibility(View.GONE);
        }else if("17033".equals(deviceType)){
            layout_interim_count.setVisibility(View.GONE);
            et_interim_count.setText("1");
            layout_interim_starttime.setVisibility(View.GONE);
            layout_interim_stoptime.setVisibility(View.GONE);
        }else if("15067".equals(deviceType)){
            layout_interim_count.setVisibility(View.GONE);
            et_interim_count.setText("100");
            layout_interim_count.setVisibility(View.GONE);
            layout_interim_timelong.setVisibility(View.GONE);
            layout_interim_starttime.setVisibility(View.VISIBLE);
            layout_interim_stoptime.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Binds the password field and wires up the clear icon. For 1901, input is capped at 6
     * characters.
     */
    private void initPwInputEditText() {
        et_interim_pw_input = (EditText) view.findViewById(R.id.et_interim_pw_input);
        if ("1901".equals(deviceType)) {
            InputFilter[] filters = {new InputFilter.LengthFilter(6)};
            et_interim_pw_input.setFilters(filters);
        }
        et_interim_pw_input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon is visible only while the field has text.
                if (et_interim_pw_input.getText().length() != 0) {
                    image_et_clear.setVisibility(View.VISIBLE);
                } else {
                    image_et_clear.setVisibility(View.GONE);
                }
                String toString = s.toString();
                // When the text reaches exactly 6 characters, a '#' is appended for every type
                // except 1901; for example, typing 123456 becomes 123456#. The setText call fires
                // this watcher again with 7 characters, so it does not loop. The contains check
                // stops a second '#' from being added.
                if (toString.length() == 6) {
                    String etString = et_interim_pw_input.getText().toString();
                    MyLog.i(TAG, "etString length=" + etString.length());
                    if (!"1901".equals(deviceType)) {
                        if (!(et_interim_pw_input.getText().toString()).contains("#")) {
                            et_interim_pw_input.setText(etString + "#");
                        }
                    }
                }
            }
        });
        et_interim_pw_input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Shows the clear icon only while the field has focus and text; losing focus
                // always hides it.
                if (et_interim_pw_input.getText().length() != 0) {
                    image_et_clear.setVisibility(View.VISIBLE);
                } else {
                    image_et_clear.setVisibility(View.GONE);
                }
                if (!hasFocus) {
                    image_et_clear.setVisibility(View.GONE);
                }
            }
        });
        image_et_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the field fires the watcher, which then hides the icon.
                et_interim_pw_input.setText("");
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Tapping a row focuses its field and toggles the soft keyboard. The other targets open
        // the time pickers, generate a password or start creation.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        switch (v.getId()) {
            case R.id.tv_random_make:
                randomMakePw();
                break;
            case R.id.layout_interim_name:
                et_interim_name.setFocusable(true);
                et_interim_name.setFocusableInTouchMode(true);
                et_interim_name.requestFocus();
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                break;
            case R.id.layout_interim_count:
                et_interim_count.setFocusable(true);
                et_interim_count.setFocusableInTouchMode(true);
                et_interim_count.requestFocus();
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                break;
            case R.id.layout_interim_timelong:
                et_interim_timelong.setFocusable(true);
                et_interim_timelong.setFocusableInTouchMode(true);
                et_interim_timelong.requestFocus();
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                break;
            case R.id.layout_interim_starttime:
                seleteStartTime();
                break;
            case R.id.layout_interim_stoptime:
                seleteStopTime();
                break;
            case R.id.btn_interim_produce:
                makeInterimPw();
                break;
        }
    }

    /**
     * Shows a 24-hour picker. The chosen time is stored even when it is not after now; the toast
     * only warns, and judgeInputContent rejects it later.
     */
    private void seleteStartTime() {
        new TimePickerDialog(getActivity(), AlertDialog.THEME_HOLO_LIGHT, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                SetingInterimPwFragment.this.startTime = takeTimeString(hourOfDay,minute);
                MyLog.i(TAG,"startTime="+ startTime);
                interim_pw_starttime.setText(startTime);
                if(!compareCurTime(startTime)){
                    BaseMethod.showToast(R.string.str_interim_starttime_tip,mContext);
                }
            }
        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show();
    }

    //根据时间组装成yyyy-MM-dd HH:mm类型的时间
    private String takeTimeString(int hourOfDay ,int minute){
        // Builds today's date followed by the picked hour and minute. The first 11 characters of
        // the current time string are kept, and the zero-padded time is added at index 11, which
        // is the end of that prefix. For example, hour 9 and minute 5 give the prefix plus 09:05.
        // Because the date is always today, a picked time earlier than now falls in the past and
        // fails compareCurTime.
        String currentTimeInString = TimeUtils.getCurrentTimeInString(TimeUtils.DATE_FORMAT_DATE2);

        StringBuffer hourStr = new StringBuffer();
        if (hourOfDay < 10)
            hourStr.append("0");
        hourStr.append(hourOfDay);
        hourStr.append(":");
        if (minute < 10)
            hourStr.append("0");
        hourStr.append(minute);
        String substring = currentTimeInString.substring(0,11);
        StringBuffer insert = new StringBuffer(substring).insert(11, hourStr.toString());
        return insert.toString();
    }

    /**
     * The picked end time is checked against startTime first and against the current time second,
     * so only one warning is shown.
     */
    private void seleteStopTime() {
        new TimePickerDialog(getActivity(), AlertDialog.THEME_HOLO_LIGHT, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                SetingInterimPwFragment.this.endTime = takeTimeString(hourOfDay,minute);
                MyLog.i(TAG,"stopTime="+ endTime);
                interim_pw_stoptime.setText(endTime);
                if(!compareStartandEndTime(startTime, endTime)){
                    BaseMethod.showToast(R.string.str_interim_time_tip,mContext);
                }else if(!compareCurTime(endTime)){
                    BaseMethod.showToast(R.string.str_interim_endtime_tip,mContext);
                }
            }
        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show();
    }

    /**
     * Entry point of the produce button. Invalid input stops here with a toast from
     * judgeInputContent. Otherwise the SharedPreferences flags choose between fingerprint, gesture
     * screen or confirm dialog.
     */
    private void makeInterimPw() {
        if (!judgeInputContent()) {
            return;
        }

        //在开启手势锁的基础上，判断是否设置了指纹锁，如果开启了指纹锁，则使用指纹验证
        SharedPreferences userInfo = getActivity().getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
        boolean boolean1 = userInfo.getBoolean("GESTURE_LOCK_STATE", false);
        if (boolean1) {
            FingerprintManagerCompat fpManager = FingerprintManagerCompat.from(mContext);
            KeyguardManager keyguardManager = (KeyguardManager) mContext.getSystemService(Context.KEYGUARD_SERVICE);
            // Fingerprint is used only if a sensor exists, a fingerprint is enrolled and the
            // keyguard is secure. If any of these is missing, the gesture screen is used instead.
            boolean fpSuccess = fpManager.isHardwareDetected() && fpManager.hasEnrolledFingerprints() && keyguardManager.isKeyguardSecure();
            if (fpSuccess) {
                boolean b = userInfo.getBoolean("FINGERPRINT_LOCK_STATE", false);
                if (b) {
                    //使用指纹锁
                    final CancellationSignal cancellationSignal = new CancellationSignal();
                    // Starts listening without a crypto object. The outcome reaches mHandler
                    // through FingerAuthCallback, and the signal lets the dialog stop the scan.
                    fpManager.authenticate(null, 0, cancellationSignal, new FingerAuthCallback(mHandler), null);
                    CustomDialogFragment.init()
                            .setLayoutId(R.layout.dialog_fingerprint_lock)
                            .setConvertViewListener(new ConvertViewListener() {
                                @Override
                                public void convertView(CustomDialogViewHolder holder, final DialogFragment dialog) {
                                    // Cancel simply closes the dialog. The gesture button switches
                                    // to the gesture screen before closing.
                                    holder.setOnclickLisenter(R.id.btn_cancel, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialog.dismiss();
                                        }
                                    });
                                    holder.setOnclickLisenter(R.id.btn_gesture_lock, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            startDoorlockActivity();
                                            dialog.dismiss();
                                        }
                                    });
                                    // Saves the holder and dialog so that mHandler can update the
                                    // prompt text and dismiss the dialog.
                                    SetingInterimPwFragment.this.holder = holder;
                                    SetingInterimPwFragment.this.dialog = dialog;
                                }

                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    super.onDismiss(dialog);
                                    // Every way of dismissing the dialog, including dismissals
                                    // made from mHandler, cancels the scan so the sensor stops
                                    // listening.
                                    if (cancellationSignal != null) {
                                        cancellationSignal.cancel();
                                    }
                                }
                            })
                            .setMargin(60)
                            .setOutCancel(false)
                            .show(getActivity().getSupportFragmentManager());
                } else {
                    startDoorlockActivity();
                }
            } else {
                startDoorlockActivity();
            }
        } else {
            //没有开启手势锁
            openDoorDialog();
        }
    }

    //检查输入内容是否合法
    private boolean judgeInputContent() {
        if("15067".equals(deviceType)){
            if (et_interim_count.getText().toString() != null && !"".equals(et_interim_count.getText().toString()) &&
                    et_interim_timelong.getText().toString() != null && !"".equals(et_interim_timelong.getText().toString()) &&
                    et_interim_pw_input.getText().toString() != null && !"".equals(et_interim_pw_input.getText().toString()) &&
                    et_interim_pw_input.getText().toString().length() > 6 && compareCurTime(startTime) && compareCurTime(endTime) && compareStartandEndTime(startTime,endTime)) {
                return true;
            } else {
                // The all-empty case is checked first, so a completely blank form gets one
                // combined hint instead of the password hint.
                if ("".equals(et_interim_timelong.getText().toString()) && "".equals(et_interim_count.getText().toString()) && "".equals(et_interim_pw_input.getText().toString())) {
                    BaseMethod.showToast(R.string.str_interim_no_all_hint, mContext);
                } else if (et_interim_pw_input.getText().toString() != null && !"".equals(et_interim_pw_input.getText().toString())) {
                    if (et_interim_timelong.getText().toString() != null && !"".equals(et_interim_timelong.getText().toString())) {
                        if (et_interim_count.getText().toString() != null && !"".equals(et_interim_count.getText().toString())) {
                            if(et_interim_pw_input.getText().toString().length() <= 6) {
                                BaseMethod.showToast(R.string.str_interim_no_length_interim_pw_hint, mContext);
                            }else if (!compareCurTime(startTime)){
                                BaseMethod.showToast(R.string.str_interim_starttime_tip, mContext);
                            }else if (!compareCurTime(endTime)){
                                BaseMethod.showToast(R.string.str_interim_endtime_tip, mContext);
                            }else if (!compareStartandEndTime(startTime, endTime)){
                                BaseMethod.showToast(R.string.str_interim_time_tip, mContext);
                            }
                        } else {
                            BaseMethod.showToast(R.string.str_interim_no_count_hint, mContext);
                        }
                    } else {
                        BaseMethod.showToast(R.string.str_interim_no_timelong_hint, mContext);
                    }
                } else {
                    BaseMethod.showToast(R.string.str_interim_no_interim_pw_hint, mContext);
                }
                return false;
            }
        }else {
            if (et_interim_count.getText().toString() != null && !"".equals(et_interim_count.getText().toString()) &&
                    et_interim_timelong.getText().toString() != null && !"".equals(et_interim_timelong.getText().toString()) &&
                    et_interim_pw_input.getText().toString() != null && !"".equals(et_interim_pw_input.getText().toString()) &&
                    et_interim_pw_input.getText().toString().length() >= 6) {
                return true;
            } else {
                // Same priority order as above, without the time checks, because the other types
                // do not use a window.
                if ("".equals(et_interim_timelong.getText().toString()) && "".equals(et_interim_count.getText().toString()) && "".equals(et_interim_pw_input.getText().toString())) {
                    BaseMethod.showToast(R.string.str_interim_no_all_hint, mContext);
                } else if (et_interim_pw_input.getText().toString() != null && !"".equals(et_interim_pw_input.getText().toString())) {
                    if (et_interim_timelong.getText().toString() != null && !"".equals(et_interim_timelong.getText().toString())) {
                        if (et_interim_count.getText().toString() != null && !"".equals(et_interim_count.getText().toString())) {
                            if(et_interim_pw_input.getText().toString().length() < 6) {
                                BaseMethod.showToast(R.string.str_interim_no_length_interim_pw_hint, mContext);
                            }
                        } else {
                            BaseMethod.showToast(R.string.str_interim_no_count_hint, mContext);
                        }
                    } else {
                        BaseMethod.showToast(R.string.str_interim_no_timelong_hint, mContext);
                    }
                } else {
                    BaseMethod.showToast(R.string.str_interim_no_interim_pw_hint, mContext);
                }
                return false;
            }
        }
    }

    /**
     * Parses a DATE_FORMAT_DATE2 string to milliseconds and returns true only if it is strictly
     * later than the current time. The strings carry no seconds, so a start equal to the current
     * minute is already in the past; for example, 14:31 fails at 14:31:20.
     */
    private boolean compareCurTime(String time) {
        long longGmtTime2 = TimeUtils.getStringTimeToLong(TimeUtils.DATE_FORMAT_DATE2, time);

        long currentTimeInLong = TimeUtils.getCurrentTimeInLong();
        if (longGmtTime2 > currentTimeInLong) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * True only when the first time is strictly earlier than the second; equal times fail.
     */
    private boolean compareStartandEndTime(String time1, String time2) {
        long longGmtTime1 = TimeUtils.getStringTimeToLong(TimeUtils.DATE_FORMAT_DATE2, time1);
        long longGmtTime2 = TimeUtils.getStringTimeToLong(TimeUtils.DATE_FORMAT_DATE2, time2);
        if (longGmtTime1 < longGmtTime2) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Created on the thread that builds the fragment, so timer and request callbacks post here
     * instead of touching views directly.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                //指纹验证失败
                case FINGERPRINT_ERR:
                    // An error whose arg1 is 5 leaves the fingerprint dialog open. Any other error
                    // closes it and falls back to the gesture screen.
                    if (msg.arg1 == 5) {

                    } else {
                        dialog.dismiss();
                        startDoorlockActivity();
                    }
                    break;
                //指纹验证错误
                case FINGERPRINT_HELP:
                    // Each help or failure message counts one attempt and asks the user to try
                    // again; the third attempt falls back to the gesture screen.
                    caculate();
                    holder.setText(R.id.tx_fingerprint, getString(R.string.new_fingerprint_enter_fail_again));
                    break;
                case FINGERPRINT_FAIL:
                    caculate();
                    holder.setText(R.id.tx_fingerprint, getString(R.string.new_fingerprint_enter_fail_again));
                    break;
                //指纹密码正确
                case FINGERPRINT_SUCCESS:
                    fingerTouchCount = 0;
                    dialog.dismiss();
                    MyLog.i(TAG,"指纹验证成功，请求设备设置临时密码");
                    // Device type 18072 must first collect the admin password, which
                    // requestSetInterimPw copies into the record. Cancelling that dialog drops the
                    // request.
                    if("18072".equals(deviceType)) {
                        BaseMethod.createEidtDialog(getActivity(), getActivity().getString(R.string.str_lock_adminpw_iniput_tip),
                                getActivity().getString(R.string.str_lock_adminpw_tiele), new BaseMethod.DialogEditPerform() {
                                    @Override
                                    public void ok(String adminpw) {
                                        adminPw = adminpw;
                                        requestSetInterimPw();
                                    }

                                    @Override
                                    public void cancel() {

                                    }
                                });
                    }else {
                        requestSetInterimPw();
                    }
                    break;
                case REQUEST_RESULT_FAILE:
                    // Also reached when the 10-second timer fires first. Its message carries the
                    // timeout text as obj, and the popup is closed so the screen is usable again.
                    if(refrshPopupWindow != null && refrshPopupWindow.isShowing()){
                        refrshPopupWindow.dismiss();
                    }
                    BaseMethod.showToast((String) msg.obj, getActivity());
                    break;
                case REQUEST_RESULT_SUCCEES:
                    // Cancelling here stops the fallback timer from posting a failure after the
                    // device has already confirmed.
                    if (createPwTimer != null) {
                        createPwTimer.cancel();
                        createPwTimer = null;
                    }
                    MyLog.i(TAG,"请求设置临时密码成功");
                    if (refrshPopupWindow != null && refrshPopupWindow.isShowing()) {
                        refrshPopupWindow.dismiss();
                    }
                    // pwResultDialog is reassigned in the callback before this message is sent, so
                    // the dialog shows the record that was just created.
                    if (pwResultDialog != null) {
                        pwResultDialog.show(getActivity().getSupportFragmentManager(), "pwResultDialog");
                    }
                    break;
                case REQUEST_RESULT_OUTTIME:
                    if(refrshPopupWindow != null && refrshPopupWindow.isShowing()){
                        refrshPopupWindow.dismiss();
                    }
                    BaseMethod.showToast(getString(R.string.str_request_interim_outtime), getActivity());
                    break;
            }
        }
    };

    /**
     * Shows the loading popup, builds the history record from the form and sends it to the device.
     * Duration and count are parsed with Integer.valueOf, so these fields must contain digits. The
     * record's time is the moment of the request.
     */
    private void requestSetInterimPw() {
        showRefrshPopupWindow(view);
        String interim_pw = et_interim_pw_input.getText().toString().trim();
        int duration = Integer.valueOf(et_interim_timelong.getText().toString().trim());
        int count = Integer.valueOf(et_interim_count.getText().toString().trim());
        String name = et_interim_name.getText().toString().trim();
        String time = TimeUtils.getCurrentTimeInString(TimeUtils.DATE_FORMAT_DATE2);
        final InterimPwHistory pwHistory = new InterimPwHistory();
        pwHistory.setTime(time);
        pwHistory.setValidCount(count);
        pwHistory.setInterimPw(interim_pw);
        pwHistory.setDuration(duration);
        pwHistory.setAdminPw(adminPw);
        pwHistory.setStartTime(startTime);
        pwHistory.setEndTiem(endTime);
        // An empty name is replaced with a default label string.
        if ("".equals(name)) {
            pwHistory.setName(getString(R.string.str_lock_interim_noname));
        } else {
            pwHistory.setName(name);
        }
        pwResultDialog = InterimPwResultDialog.getInstance(pwHistory,deviceType);
        // Any earlier timer is cancelled first, so only one timeout is ever pending.
        if (createPwTimer != null) {
            createPwTimer.cancel();
            createPwTimer = null;
        }

        final String outTimeTip = getString(R.string.str_request_data_outime);
        createPwTimer = new Timer();
        // Posts the failure code with the timeout text after 10,000 ms unless a success cancels it
        // first.
        createPwTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Message message1 = mHandler.obtainMessage();
                message1.obj = outTimeTip;
                message1.what = REQUEST_RESULT_FAILE;
                mHandler.sendMessage(message1);
            }
        }, 1000 * 10);

        // Types in this list, 15067 included, are encoded with requestSetInterimPw. A type that
        // matches neither list sends nothing, and the timer then reports failure after 10 seconds.
        if ("1703".equals(deviceType) || "17031".equals(deviceType) || "17058".equals(deviceType) || "1807".equals(deviceType) || "17033".equals(deviceType) || "18072".equals(deviceType) || "1710".equals(deviceType) || "15067".equals(deviceType) || "1901".equals(deviceType) || "15066".equals(deviceType) || "2005".equals(deviceType)) {
            byte[] bytes = RequestIotDevice.requestSetInterimPw(pwHistory);
            anychatUtil.getInstance().sendRequest(deviceId, bytes, new anychatUtil.AnychatIotCallback() {
                @Override
                public void onSuccess(String netString, String cmd) {
                    // Only a reply with the matching cmd counts. On success the record is put at
                    // index 0 of the history list, so the newest appears first, and it is also
                    // stored through DBUtils.
                    if ("LockInterimPw".equals(cmd)) {
                        MyLog.i(TAG,"请求设置临时密码成功");
                        pwResultDialog = InterimPwResultDialog.getInstance(pwHistory,deviceType);
                        mHandler.sendEmptyMessage(REQUEST_RESULT_SUCCEES);
                        HistoryInterimPwFragment.mData.add(0, pwHistory);
                        DBUtils.addInterimPwHistory(pwHistory);
                    }
                }

                @Override
                public void OnFail(String php, String cmd) {
                    // A failure with the matching cmd posts the failure code with the
                    // request-failed text.
                    if ("LockInterimPw".equals(cmd)) {
                        MyLog.i(TAG,"请求设置临时失败");
                        Message message1 = mHandler.obtainMessage();
                        message1.what = REQUEST_RESULT_FAILE;
                        message1.obj = getString(R.string.str_interim_request_faile);
                        mHandler.sendMessage(message1);
                    } else if ("timeout".equals(cmd)) {
                        MyLog.i(TAG,"请求超时");
                        Message message1 = mHandler.obtainMessage();
                        message1.obj = outTimeTip;
                    }
                }
            });
        }  else if ("17032".equals(deviceType) || "17059".equals(deviceType) || "15067".equals(deviceType)) {
            // This branch sends a dynamic-password request and expects LockDynamicPw in the reply
            // instead.
            byte[] bytes = RequestIotDevice.requestSetDynamicPw(pwHistory);
            anychatUtil.getInstance().sendRequest(deviceId, bytes, new anychatUtil.AnychatIotCallback() {
                @Override
                public void onSuccess(String netString, String cmd) {
                    if ("LockDynamicPw".equals(cmd)) {
                        MyLog.i(TAG,"请求设置临时密码成功");
                        pwResultDialog = InterimPwResultDialog.getInstance(pwHistory, deviceType);
                        mHandler.sendEmptyMessage(REQUEST_RESULT_SUCCEES);
                        HistoryInterimPwFragment.mData.add(0, pwHistory);
                        DBUtils.addInterimPwHistory(pwHistory);
                    }
                }

                @Override
                public void OnFail(String php, String cmd) {
                    // Same handling as the first branch, keyed on LockDynamicPw.
                    if ("LockDynamicPw".equals(cmd)) {
                        MyLog.i(TAG,"请求设置临时失败");
                        Message message1 = mHandler.obtainMessage();
                        message1.what = REQUEST_RESULT_FAILE;
                        message1.obj = getString(R.string.str_interim_request_faile);
                        mHandler.sendMessage(message1);
                    } else if ("timeout".equals(cmd)) {
                        MyLog.i(TAG,"请求超时");
                        Message message1 = mHandler.obtainMessage();
                        message1.obj = outTimeTip;
                    }
                }
            });
        }
    }

    //生成随机数
    private void randomMakePw() {
        // Produces a 6-digit number. nextDouble is in [0,1), multiplying by 9 and adding 1 gives
        // [1,10), and multiplying by 100000 gives [100000,1000000), which intValue truncates to
        // 100000–999999. For example, 0.5 gives 5.5, then 550000.
        Double math1 = new SecureRandom().nextDouble();
        Double math2 = math1 * 9 + 1;
        Double math3 = math2 * 100000;
        int i = math3.intValue();
        String string = i + "";
        // Every type except 1901 gets a trailing '#'. The resulting 7 characters do not trigger
        // the watcher's append, and 1901 stays within its 6-character filter.
        if (!"1901".equals(deviceType)) {
            string += "#";
        }
        // Setting the text fires the watcher, which shows the clear icon.
        et_interim_pw_input.setText(string);
    }

    private void startDoorlockActivity() {
        // Opens the gesture screen in OPEN_LOCK mode; its result arrives in onActivityResult under
        // REQUESTCODE.
        Intent intent = new Intent(mContext, DoorLockActivity.class);
        intent.putExtra(DoorLockActivity.TYPE, DoorLockActivity.OPEN_LOCK);
        startActivityForResult(intent, REQUESTCODE);
        getActivity().overridePendingTransition(MResource.getIdByName("R.anim.lock_activity_in"), MResource.getIdByName("R.anim.lock_activity_in"));
    }

    /**
     * Path used when gesture lock is off. 18072 asks for the admin password; other types ask for a
     * simple confirmation. Either way, OK leads to requestSetInterimPw and cancel does nothing.
     */
    private void openDoorDialog() {
        if("18072".equals(deviceType)) {
            BaseMethod.createEidtDialog(getActivity(), getString(R.string.str_lock_adminpw_iniput_tip),
                    getString(R.string.str_lock_adminpw_tiele), new BaseMethod.DialogEditPerform() {

                        @Override
                        public void ok(String adminpw) {
                            adminPw = adminpw;
                            requestSetInterimPw();
                        }

                        @Override
                        public void cancel() {

                        }
                    });
        }else {
            BaseMethod.createDialog(getContext(), getString(R.string.str_interim_create_dialog_tip), new BaseMethod.DialogPerform() {
                @Override
                public void ok() {
                    requestSetInterimPw();
                }

                @Override
                public void cancel() {

                }

            });
        }
    }

    /**
     * On the third failed fingerprint attempt, closes the dialog, resets the counter and falls
     * back to the gesture screen.
     */
    private void caculate() {
        fingerTouchCount++;
        if (fingerTouchCount == 3) {
            dialog.dismiss();
            fingerTouchCount = 0;
            startDoorlockActivity();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        MyLog.d(TAG, "this is SetingInterimPwFragment onActivityResult" + " " + requestCode + "   " + resultCode);
        // Results with other request codes are ignored.
        if (requestCode == REQUESTCODE && resultCode == DoorLockActivity.RESULTCODE) {//忘记密码
            BaseMethod.createForgetGesDialog(getActivity());
        } else if (requestCode == REQUESTCODE && resultCode == 102) {//手势锁密码正确
            MyLog.i(TAG,"手势锁验证成功，请求设备设置临时密码");
            if("18072".equals(deviceType)) {
                BaseMethod.createEidtDialog(getActivity(), getString(R.string.str_lock_adminpw_iniput_tip),
                        getString(R.string.str_lock_adminpw_tiele), new BaseMethod.DialogEditPerform() {
                            @Override
                            public void ok(String adminpw) {
                                adminPw = adminpw;
                                requestSetInterimPw();
                            }

                            @Override
                            public void cancel() {

                            }
                        });
            }else {
                requestSetInterimPw();
            }
        }
    }

    /**
     * Shows a full-screen loading overlay with an animated frame drawable. It is created anew on
     * each call, and the field always refers to the newest one.
     */
    private void showRefrshPopupWindow(View parent) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View view = inflater.inflate(R.layout.activity_iot_refresh, null);
        ImageView imageView1 = (ImageView) view.findViewById(MResource.getIdByName("R.id.progress_refresh"));
        AnimationDrawable drawable = (AnimationDrawable) imageView1.getBackground();
        drawable.start();

        // -1 is MATCH_PARENT for both width and height, so the overlay covers the whole screen.
        refrshPopupWindow = new PopupWindow(view, -1, -1);
        refrshPopupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        refrshPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Making the popup focusable lets it take input away from the form while the request is
        // pending. The BitmapDrawable background lets outside touches and the back key close it.
        refrshPopupWindow.setFocusable(true);
        refrshPopupWindow.setOutsideTouchable(true);
        refrshPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        int[] location = new int[2];
        parent.getLocationOnScreen(location);

        if (!refrshPopupWindow.isShowing()) {
            refrshPopupWindow.showAtLocation(parent, Gravity.CENTER_VERTICAL, 0, 0);
        }
    }

}
