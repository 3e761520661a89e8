/*
 * Shows a remote-control screen for the currently selected IR device and sends a stored key's
 * bytes when its button is tapped. The devicetype extra in the launching intent picks one of five
 * layouts. The same type string later picks which table of view ids and key codes initKeys and
 * onClick use. At start-up each button's key is looked up in the device by code, the button is
 * shaded by whether that key is marked used, and it is wired to onClick. A tap stores the code in
 * mKey, and work() fetches the key's value and hands it to the serial transmitter with the current
 * device info. A long press on the title opens a dialog that renames the device in place.
 */
package com.eltezo.app.activity.ir;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.eltezo.app.bean.ir.ETDevice;
import com.eltezo.app.bean.ir.ETGlobal;
import com.eltezo.app.bean.ir.ETKey;
import com.eltezo.app.utils.Constant;
import com.ixroto.activity.R;
import com.ixroto.appllication.MainApplication;
import com.ixroto.util.MyLog;

/**
 * Serves as the click listener for every remote button and the back button, and as the long-click
 * listener for the title; the views register this activity directly rather than separate listener
 * objects.
 */
public class DeviceStudyDvdActivity extends Activity implements View.OnClickListener, View.OnLongClickListener {
    private static final String TAG = "DeviceStudyDvdActivity";

    /**
     * Refers to the same object as ETGlobal.mCurrentDevice, so key lookups and renames here act on
     * the shared global device. It is set in initDatas and must be non-null before initKeys runs.
     */
    private ETDevice mDevice;

    private TextView titleName;

    /**
     * Holds the devicetype extra. Only DVD, STB, TV, PJT and FAN are matched, case-sensitively
     * with equals, and both the layout choice and the onClick dispatch branch on it.
     */
    private String type;

    /**
     * Carries the key code chosen in onClick to work(). It is overwritten on each tap and read
     * straight after, so it only ever holds the latest code.
     */
    private int mKey;

    /**
     * Setup runs in a fixed order: window feature, then layout chosen by type, then views, device
     * and keys.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must be called before setContentView, which is why it precedes the
        // layout choice; the platform throws if content has already been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // getExtras returns null when the intent carries no extras, and getString returns null for
        // a missing key. In either case the equals calls below cannot run, so callers must always
        // send devicetype.
        Bundle bundle = getIntent().getExtras();
        type = bundle.getString("devicetype");

        // The type must be one of these five, because nothing else sets a content view and
        // initViews expects the back button and title to exist in the chosen layout.
        if (type.equals("DVD")) {
            setContentView(R.layout.activity_device_dvd_smarthome);
        } else if (type.equals("STB")) {
            setContentView(R.layout.activity_device_stb_smarthome);
        } else if (type.equals("TV")) {
            setContentView(R.layout.activity_device_tv_smarthome);
        } else if (type.equals("PJT")) {
            setContentView(R.layout.activity_device_pjt_smarthome);
        } else if (type.equals("FAN")) {
            setContentView(R.layout.activity_device_fan_smarthome);
        }
        // initDatas fills mDevice, which initKeys dereferences on every Found call, so it must run
        // before initKeys. initViews reads ETGlobal directly and does not depend on it.
        initViews();
        initDatas();
        initKeys();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Wires the back button to onClick, where each type branch answers btn_smart_back with
     * finish(). It also shows the current device name as the title, which a long press lets the
     * user edit.
     */
    private void initViews() {
        // The back button and title are found by the same ids whatever layout was chosen, so every
        // one of the five layouts must contain btn_smart_back and smart_title.
        findViewById(R.id.btn_smart_back).setOnClickListener(this);
        titleName = (TextView) findViewById(R.id.smart_title);
        // Reads ETGlobal.mCurrentDevice directly because mDevice is not yet assigned at this
        // point; the global must already be set before this screen starts.
        titleName.setText(ETGlobal.mCurrentDevice.GetDeviceName());
        titleName.setOnLongClickListener(this);
    }

    /**
     * Caches a reference to the globally selected device, not a copy, so SetDeviceName in
     * editDeviceName changes the object other code reaches through ETGlobal.
     */
    private void initDatas() {
        mDevice = ETGlobal.mCurrentDevice;
    }

    // The numbers are the key indices of the current IR device
    private void initKeys() {
        // Each branch pairs the views of one layout with their codes, and the same view id and
        // code pair is repeated in the matching onClick branch. Adding or changing a button means
        // editing both places, or the shading and the key sent will disagree.
        if (type.equals("DVD")) {
            TextView power = (TextView) findViewById(R.id.text_fragment_step_know_dvd_power);
            // For example, the power button is shaded from the key found for 24587, and tapping it
            // makes onClick set mKey to 24587 as well, so work() sends that same key.
            setKeyIsUse(mDevice.Found(24587), power);
            TextView noc = (TextView) findViewById(R.id.text_fragment_step_know_dvd_oc);
            setKeyIsUse(mDevice.Found(24609), noc);
            TextView pause = (TextView) findViewById(R.id.text_fragment_step_know_dvd_pause);
            setKeyIsUse(mDevice.Found(24605), pause);
            TextView play = (TextView) findViewById(R.id.text_fragment_step_know_dvd_play);
            setKeyIsUse(mDevice.Found(24593), play);
            TextView mutemusic = (TextView) findViewById(R.id.text_fragment_step_know_dvd_mute);
            setKeyIsUse(mDevice.Found(24589), mutemusic);
            TextView upsong = (TextView) findViewById(R.id.text_fragment_step_know_dvd_up_song);
            setKeyIsUse(mDevice.Found(24597), upsong);
            TextView downsong = (TextView) findViewById(R.id.text_fragment_step_know_dvd_down_song);
            setKeyIsUse(mDevice.Found(24601), downsong);
            TextView forward = (TextView) findViewById(R.id.text_fragment_step_know_dvd_fast_forward);
            setKeyIsUse(mDevice.Found(24595), forward);

            TextView fastback = (TextView) findViewById(R.id.text_fragment_step_know_dvd_fast_back);
            setKeyIsUse(mDevice.Found(24591), fastback);
            TextView title = (TextView) findViewById(R.id.text_fragment_step_know_dvd_title);
            setKeyIsUse(mDevice.Found(24607), title);
            TextView standard = (TextView) findViewById(R.id.text_fragment_step_know_dvd_standard);
            setKeyIsUse(mDevice.Found(24603), standard);
            TextView menu = (TextView) findViewById(R.id.text_fragment_step_know_dvd_menu);
            setKeyIsUse(mDevice.Found(24611), menu);
            TextView ok = (TextView) findViewById(R.id.text_fragment_step_know_dvd_ok);
            // ok 24581 sits among the direction codes left 24577, up 24579, down 24583 and right
            // 24585. All five are separate lookups, so a device may have learned some arrows and
            // not others, and each is shaded on its own.
            setKeyIsUse(mDevice.Found(24581), ok);
            TextView back = (TextView) findViewById(R.id.text_fragment_step_know_dvd_back);
            setKeyIsUse(mDevice.Found(24613), back);
            TextView up = (TextView) findViewById(R.id.text_fragment_step_know_dvd_up);
            setKeyIsUse(mDevice.Found(24579), up);
            TextView down = (TextView) findViewById(R.id.text_fragment_step_know_dvd_down);
            setKeyIsUse(mDevice.Found(24583), down);
            TextView stop = (TextView) findViewById(R.id.text_fragment_step_know_dvd_stop);
            setKeyIsUse(mDevice.Found(24599), stop);
            TextView left = (TextView) findViewById(R.id.text_fragment_step_know_dvd_left);
            setKeyIsUse(mDevice.Found(24577), left);
            TextView right = (TextView) findViewById(R.id.text_fragment_step_know_dvd_right);
            setKeyIsUse(mDevice.Found(24585), right);

        } else if (type.equals("STB")) {
            // Each type has its own non-overlapping block of odd codes: here 16385 to 16429, with
            // every odd value in the block used once by the 23 set-top box buttons.
            TextView STB_return = (TextView) findViewById(R.id.text_fragment_step_know_stb_back);
            setKeyIsUse(mDevice.Found(16409), STB_return);
            TextView STB_guide = (TextView) findViewById(R.id.text_fragment_step_know_stb_guide);
            setKeyIsUse(mDevice.Found(16405), STB_guide);
            TextView STB_1 = (TextView) findViewById(R.id.text_fragment_step_know_stb1);
            setKeyIsUse(mDevice.Found(16387), STB_1);
            TextView STB_2 = (TextView) findViewById(R.id.text_fragment_step_know_stb2);
            setKeyIsUse(mDevice.Found(16389), STB_2);
            TextView STB_3 = (TextView) findViewById(R.id.text_fragment_step_know_stb3);
            setKeyIsUse(mDevice.Found(16391), STB_3);
            TextView STB_4 = (TextView) findViewById(R.id.text_fragment_step_know_stb4);
            setKeyIsUse(mDevice.Found(16393), STB_4);
            TextView STB_5 = (TextView) findViewById(R.id.text_fragment_step_know_stb5);
            setKeyIsUse(mDevice.Found(16395), STB_5);
            TextView STB_6 = (TextView) findViewById(R.id.text_fragment_step_know_stb6);
            setKeyIsUse(mDevice.Found(16397), STB_6);
            TextView STB_7 = (TextView) findViewById(R.id.text_fragment_step_know_stb7);
            setKeyIsUse(mDevice.Found(16399), STB_7);
            TextView STB_8 = (TextView) findViewById(R.id.text_fragment_step_know_stb8);
            setKeyIsUse(mDevice.Found(16401), STB_8);
            TextView STB_await = (TextView) findViewById(R.id.text_fragment_step_know_stb_await);
            // The await view takes the lowest code in the block, 16385, even though it is listed
            // among the number keys.
            setKeyIsUse(mDevice.Found(16385), STB_await);
            TextView STB_9 = (TextView) findViewById(R.id.text_fragment_step_know_stb9);
            setKeyIsUse(mDevice.Found(16403), STB_9);
            TextView STB_0 = (TextView) findViewById(R.id.text_fragment_step_know_stb0);
            setKeyIsUse(mDevice.Found(16407), STB_0);
            TextView STB_menu = (TextView) findViewById(R.id.text_fragment_step_know_stb_menu);
            setKeyIsUse(mDevice.Found(16429), STB_menu);
            TextView volumeout = (TextView) findViewById(R.id.text_fragment_step_know_stb_volume_out);
            setKeyIsUse(mDevice.Found(16423), volumeout);
            TextView volumein = (TextView) findViewById(R.id.text_fragment_step_know_stb_volume_in);
            setKeyIsUse(mDevice.Found(16421), volumein);
            TextView chanelin = (TextView) findViewById(R.id.text_fragment_step_know_stb_chanel_in);
            setKeyIsUse(mDevice.Found(16425), chanelin);
            TextView chanelout = (TextView) findViewById(R.id.text_fragment_step_know_stb_chanel_out);
            setKeyIsUse(mDevice.Found(16427), chanelout);
            TextView ok = (TextView) findViewById(R.id.text_fragment_step_know_stb_ok);
            setKeyIsUse(mDevice.Found(16415), ok);
            TextView up = (TextView) findViewById(R.id.text_fragment_step_know_stb_up);
            setKeyIsUse(mDevice.Found(16411), up);
            TextView down = (TextView) findViewById(R.id.text_fragment_step_know_stb_down);
            setKeyIsUse(mDevice.Found(16419), down);
            TextView left = (TextView) findViewById(R.id.text_fragment_step_know_stb_left);
            setKeyIsUse(mDevice.Found(16413), left);
            TextView right = (TextView) findViewById(R.id.text_fragment_step_know_stb_right);
            setKeyIsUse(mDevice.Found(16417), right);
        } else if (type.equals("TV")) {
            // TV codes run from 8193 to 8241. The views are not listed in code order: menu uses
            // 8197 while the number keys start at 8207. Match each view by its id, not by its
            // position in this list.
            TextView power = (TextView) findViewById(R.id.text_fragment_step_know_tv_power);
            setKeyIsUse(mDevice.Found(8203), power);
            TextView tv_mute = (TextView) findViewById(R.id.text_fragment_step_know_tv_mute);
            setKeyIsUse(mDevice.Found(8205), tv_mute);
            TextView tv_1 = (TextView) findViewById(R.id.text_fragment_step_know_tv1);
            setKeyIsUse(mDevice.Found(8207), tv_1);
            TextView tv_2 = (TextView) findViewById(R.id.text_fragment_step_know_tv2);
            setKeyIsUse(mDevice.Found(8209), tv_2);
            TextView tv_3 = (TextView) findViewById(R.id.text_fragment_step_know_tv3);
            setKeyIsUse(mDevice.Found(8211), tv_3);
            TextView tv_4 = (TextView) findViewById(R.id.text_fragment_step_know_tv4);
            setKeyIsUse(mDevice.Found(8213), tv_4);
            TextView tv_5 = (TextView) findViewById(R.id.text_fragment_step_know_tv5);
            setKeyIsUse(mDevice.Found(8215), tv_5);
            TextView tv_6 = (TextView) findViewById(R.id.text_fragment_step_know_tv6);
            setKeyIsUse(mDevice.Found(8217), tv_6);
            TextView tv_7 = (TextView) findViewById(R.id.text_fragment_step_know_tv7);
            setKeyIsUse(mDevice.Found(8219), tv_7);
            TextView tv_8 = (TextView) findViewById(R.id.text_fragment_step_know_tv8);
            setKeyIsUse(mDevice.Found(8221), tv_8);
            TextView tv_pc = (TextView) findViewById(R.id.text_fragment_step_know_tv_avtv);
            // The tv_avtv view is held in a variable named tv_pc; only the view id and the code
            // 8229 matter for the lookup.
            setKeyIsUse(mDevice.Found(8229), tv_pc);
            TextView tv_9 = (TextView) findViewById(R.id.text_fragment_step_know_tv9);
            setKeyIsUse(mDevice.Found(8223), tv_9);
            TextView tv_0 = (TextView) findViewById(R.id.text_fragment_step_know_tv0);
            setKeyIsUse(mDevice.Found(8227), tv_0);
            TextView tv_menu = (TextView) findViewById(R.id.text_fragment_step_know_tv_menu);
            setKeyIsUse(mDevice.Found(8197), tv_menu);
            TextView tv_volumeout = (TextView) findViewById(R.id.text_fragment_step_know_tv_volume_out);
            setKeyIsUse(mDevice.Found(8193), tv_volumeout);
            TextView tv_volumein = (TextView) findViewById(R.id.text_fragment_step_know_tv_volume_in);
            setKeyIsUse(mDevice.Found(8201), tv_volumein);
            TextView tv_chanelin = (TextView) findViewById(R.id.text_fragment_step_know_tv_chanel_in);
            setKeyIsUse(mDevice.Found(8195), tv_chanelin);
            TextView tv_chanelout = (TextView) findViewById(R.id.text_fragment_step_know_tv_chanel_out);
            setKeyIsUse(mDevice.Found(8199), tv_chanelout);
            TextView tv_select = (TextView) findViewById(R.id.text_fragment_step_know_tv_select);
            setKeyIsUse(mDevice.Found(8225), tv_select);
            TextView tv_back = (TextView) findViewById(R.id.text_fragment_step_know_tv_back);
            setKeyIsUse(mDevice.Found(8231), tv_back);
            TextView tv_ok = (TextView) findViewById(R.id.text_fragment_step_know_tv_ok);
            setKeyIsUse(mDevice.Found(8233), tv_ok);
            TextView tv_up = (TextView) findViewById(R.id.text_fragment_step_know_tv_up);
            setKeyIsUse(mDevice.Found(8235), tv_up);
            TextView tv_down = (TextView) findViewById(R.id.text_fragment_step_know_tv_down);
            setKeyIsUse(mDevice.Found(8241), tv_down);
            TextView tv_left = (TextView) findViewById(R.id.text_fragment_step_know_tv_left);
            setKeyIsUse(mDevice.Found(8237), tv_left);
            TextView tv_right = (TextView) findViewById(R.id.text_fragment_step_know_tv_right);
            setKeyIsUse(mDevice.Found(8239), tv_right);
        } else if (type.equals("PJT")) {

            // Projector views use ids with the text_fragment_step_study_pjt_ prefix rather than
            // the know prefix of the DVD, STB and TV layouts. Its 22 views are listed
            // alphabetically by id, so the codes from 40961 to 41003 appear out of order.
            TextView auto = (TextView) findViewById(R.id.text_fragment_step_study_pjt_auto);
            setKeyIsUse(mDevice.Found(40999), auto);
            TextView bright = (TextView) findViewById(R.id.text_fragment_step_study_pjt_bright);
            setKeyIsUse(mDevice.Found(41003), bright);
            TextView computer = (TextView) findViewById(R.id.text_fragment_step_study_pjt_computer);
            setKeyIsUse(mDevice.Found(40965), computer);
            TextView down = (TextView) findViewById(R.id.text_fragment_step_study_pjt_down);
            setKeyIsUse(mDevice.Found(40989), down);
            TextView exit = (TextView) findViewById(R.id.text_fragment_step_study_pjt_exit);
            setKeyIsUse(mDevice.Found(40991), exit);
            TextView left = (TextView) findViewById(R.id.text_fragment_step_study_pjt_left);
            setKeyIsUse(mDevice.Found(40985), left);
            TextView meau = (TextView) findViewById(R.id.text_fragment_step_study_pjt_meau);
            setKeyIsUse(mDevice.Found(40979), meau);
            TextView mute = (TextView) findViewById(R.id.text_fragment_step_study_pjt_mute);
            setKeyIsUse(mDevice.Found(40997), mute);
            TextView ok = (TextView) findViewById(R.id.text_fragment_step_study_pjt_ok);
            setKeyIsUse(mDevice.Found(40981), ok);
            TextView pause = (TextView) findViewById(R.id.text_fragment_step_study_pjt_pause);
            setKeyIsUse(mDevice.Found(41001), pause);
            TextView picin = (TextView) findViewById(R.id.text_fragment_step_study_pjt_pic_in);
            setKeyIsUse(mDevice.Found(40975), picin);
            TextView picout = (TextView) findViewById(R.id.text_fragment_step_study_pjt_pic_out);
            setKeyIsUse(mDevice.Found(40977), picout);
            TextView poweroff = (TextView) findViewById(R.id.text_fragment_step_study_pjt_power_off);
            setKeyIsUse(mDevice.Found(40963), poweroff);
            TextView poweron = (TextView) findViewById(R.id.text_fragment_step_study_pjt_power_on);
            // Power on 40961 and power off 40963 are two separate keys, each looked up and shaded
            // independently.
            setKeyIsUse(mDevice.Found(40961), poweron);
            TextView right = (TextView) findViewById(R.id.text_fragment_step_study_pjt_right);
            setKeyIsUse(mDevice.Found(40987), right);
            TextView signal = (TextView) findViewById(R.id.text_fragment_step_study_pjt_signal);
            setKeyIsUse(mDevice.Found(40969), signal);
            TextView up = (TextView) findViewById(R.id.text_fragment_step_study_pjt_up);
            setKeyIsUse(mDevice.Found(40983), up);
            TextView video = (TextView) findViewById(R.id.text_fragment_step_study_pjt_video);
            setKeyIsUse(mDevice.Found(40967), video);
            TextView volumein = (TextView) findViewById(R.id.text_fragment_step_study_pjt_volume_in);
            setKeyIsUse(mDevice.Found(40993), volumein);
            TextView volumeout = (TextView) findViewById(R.id.text_fragment_step_study_pjt_volume_out);
            setKeyIsUse(mDevice.Found(40995), volumeout);
            TextView zoomin = (TextView) findViewById(R.id.text_fragment_step_study_pjt_zoom_in);
            setKeyIsUse(mDevice.Found(40971), zoomin);
            TextView zoonout = (TextView) findViewById(R.id.text_fragment_step_study_pjt_zoom_out);
            setKeyIsUse(mDevice.Found(40973), zoonout);
        } else if (type.equals("FAN")) {
            // Fan codes span 32769 to 32811. fan1 through fan9 map to 32783 through 32799 in steps
            // of two, and power holds the lowest code, 32769.
            TextView fan_1 = (TextView) findViewById(R.id.text_fragment_step_study_fan1);
            setKeyIsUse(mDevice.Found(32783), fan_1);
            TextView fan_2 = (TextView) findViewById(R.id.text_fragment_step_study_fan2);
            setKeyIsUse(mDevice.Found(32785), fan_2);
            TextView fan_3 = (TextView) findViewById(R.id.text_fragment_step_study_fan3);
            setKeyIsUse(mDevice.Found(32787), fan_3);
            TextView fan_4 = (TextView) findViewById(R.id.text_fragment_step_study_fan4);
            setKeyIsUse(mDevice.Found(32789), fan_4);
            TextView fan_5 = (TextView) findViewById(R.id.text_fragment_step_study_fan5);
            setKeyIsUse(mDevice.Found(32791), fan_5);
            TextView fan_6 = (TextView) findViewById(R.id.text_fragment_step_study_fan6);
            setKeyIsUse(mDevice.Found(32793), fan_6);
            TextView fan_7 = (TextView) findViewById(R.id.text_fragment_step_study_fan7);
            setKeyIsUse(mDevice.Found(32795), fan_7);
            TextView fan_8 = (TextView) findViewById(R.id.text_fragment_step_study_fan8);
            setKeyIsUse(mDevice.Found(32797), fan_8);
            TextView fan_9 = (TextView) findViewById(R.id.text_fragment_step_study_fan9);
            setKeyIsUse(mDevice.Found(32799), fan_9);
            TextView fan_anion = (TextView) findViewById(R.id.text_fragment_step_study_fan_anion);
            setKeyIsUse(mDevice.Found(32781), fan_anion);
            TextView fan_cool = (TextView) findViewById(R.id.text_fragment_step_study_fan_cool);
            setKeyIsUse(mDevice.Found(32803), fan_cool);
            TextView fan_light = (TextView) findViewById(R.id.text_fragment_step_study_fan_light);
            setKeyIsUse(mDevice.Found(32779), fan_light);
            TextView fan_mode = (TextView) findViewById(R.id.text_fragment_step_study_fan_mode);
            setKeyIsUse(mDevice.Found(32775), fan_mode);
            TextView fan_power = (TextView) findViewById(R.id.text_fragment_step_study_fan_power);
            setKeyIsUse(mDevice.Found(32769), fan_power);
            TextView fan_rate = (TextView) findViewById(R.id.text_fragment_step_study_fan_rate);
            setKeyIsUse(mDevice.Found(32805), fan_rate);

            TextView fan_rate_high = (TextView) findViewById(R.id.text_fragment_step_study_fan_rate_high);
            // The rate views are listed high first, but their codes run low 32807, middle 32809,
            // high 32811. They are distinct from the general rate key 32805.
            setKeyIsUse(mDevice.Found(32811), fan_rate_high);
            TextView fan_rate_low = (TextView) findViewById(R.id.text_fragment_step_study_fan_rate_low);
            setKeyIsUse(mDevice.Found(32807), fan_rate_low);
            TextView fan_rate_middle = (TextView) findViewById(R.id.text_fragment_step_study_fan_rate_middle);
            setKeyIsUse(mDevice.Found(32809), fan_rate_middle);
            TextView fan_shake_head = (TextView) findViewById(R.id.text_fragment_step_study_fan_shake_head);
            setKeyIsUse(mDevice.Found(32773), fan_shake_head);
            TextView fan_sleep = (TextView) findViewById(R.id.text_fragment_step_study_fan_sleep);
            setKeyIsUse(mDevice.Found(32801), fan_sleep);
            TextView fan_timer = (TextView) findViewById(R.id.text_fragment_step_study_fan_timer);
            setKeyIsUse(mDevice.Found(32777), fan_timer);
            TextView fan_wind_speed = (TextView) findViewById(R.id.text_fragment_step_study_fan_wind_speed);
            setKeyIsUse(mDevice.Found(32771), fan_wind_speed);

        }
    }

    /**
     * Shades a button from the learned state of its key. A used key gets the normal selector
     * drawable, and an unused one gets a flat grey background. A null key, meaning the code is not
     * present in the device, leaves the layout's own background. The click listener is attached in
     * every case, so grey and unshaded buttons still reach onClick; work() is what filters out
     * codes with no key or no value.
     */
    private void setKeyIsUse(ETKey key, TextView text) {
        if (key != null) {
            // Logs the used flag on each call, so one entry appears per non-null key when initKeys
            // runs.
            MyLog.d("DeviceStudyDvdActivity", "DeviceStudyDvdActivity.setKeyIsUse()" + key.isUsed());
            if (key.isUsed()) {
                text.setBackgroundResource(R.drawable.yaokong_bt_selector);
            } else {
                // Color.parseColor turns #999999 into a fully opaque grey. setBackgroundColor
                // replaces the background with a plain color, so these buttons lose the
                // state-dependent look the selector provides.
                text.setBackgroundColor(Color.parseColor("#999999"));
            }
        }
        // This line sits outside the null check, so text must never be null: every view id passed
        // in has to exist in the current layout.
        text.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The back button is matched inside each type branch, so a new type needs its own
        // btn_smart_back case or back will stop closing the screen.
        if (type.equals("DVD")) {
            switch (v.getId()) {
                case R.id.text_fragment_step_know_dvd_power:
                    // mKey must be set before work(), since work() takes its code only from this
                    // field. Tapping power leaves mKey at 24587, and work() then looks up
                    // Found(24587).
                    mKey = 24587;
                    work();
                    break;
                case R.id.text_fragment_step_know_dvd_oc:
                    mKey = 24609;
                    work();
                    break;
                case R.id.text_fragment_step_know_dvd_pause:
                    mKey = 24605;
                    work();
                    break;
                case R.id.text_fragment_step_know_dvd_play:
                    mKey = 24593;
                    work();
                    break;
                case R.id.text_fragment_step_know_dvd_mute:
                    mKey = 24589;
                    work();
                    break;
                case R.id.text_fragment_step_know_dvd_up_song:
                    mKey = 24597;
                    work();
                    break;
                case R.id.text_fragment_step_know_dvd_down_song:
                    mKey = 24601;
                    work();
                    break;
                case R.id.text_fragment_step_know_dvd_fast_forward:
                    mKey = 24595;
                    work();
                    break;
                case R.id.text_fragment_step_know_dvd_fast_back:
                    mKey = 24591;
                    work();
                    break;
                case R.id.text_fragment_step_know_dvd_title:
                    mKey = 24607;
                    work();
                    break;
                case R.id.text_fragment_step_know_dvd_standard:
                    mKey = 24603;
                    work();
                    break;
                case R.id.text_fragment_step_know_dvd_stop:
                    mKey = 24599;
                    work();
                    break;
                case R.id.text_fragment_step_know_dvd_menu:
                    mKey = 24611;
                    work();
                    break;
                case R.id.text_fragment_step_know_dvd_ok:
                    mKey = 24581;
                    work();
                    break;
                case R.id.text_fragment_step_know_dvd_back:
                    mKey = 24613;
                    work();
                    break;
                case R.id.text_fragment_step_know_dvd_up:
                    mKey = 24579;
                    work();
                    break;
                case R.id.text_fragment_step_know_dvd_down:
                    mKey = 24583;
                    work();
                    break;
                case R.id.text_fragment_step_know_dvd_left:
                    mKey = 24577;
                    work();
                    break;
                case R.id.text_fragment_step_know_dvd_right:
                    mKey = 24585;
                    work();
                    break;
                // Ends the activity without sending any key.
                case R.id.btn_smart_back:
                    finish();
                    break;
                default:
                    break;
            }

        } else if (type.equals("STB")) {
            // Set-top box dispatch. The code stored for each id must equal the one initKeys used
            // to shade that same view.
            switch (v.getId()) {
                case R.id.text_fragment_step_know_stb_back:
                    mKey = 16409;
                    work();
                    break;
                case R.id.text_fragment_step_know_stb_guide:
                    mKey = 16405;
                    work();
                    break;
                case R.id.text_fragment_step_know_stb1:
                    mKey = 16387;
                    work();
                    break;
                case R.id.text_fragment_step_know_stb2:
                    mKey = 16389;
                    work();
                    break;
                case R.id.text_fragment_step_know_stb3:
                    mKey = 16391;
                    work();
                    break;
                case R.id.text_fragment_step_know_stb4:
                    mKey = 16393;
                    work();
                    break;
                case R.id.text_fragment_step_know_stb5:
                    mKey = 16395;
                    work();
                    break;
                case R.id.text_fragment_step_know_stb6:
                    mKey = 16397;
                    work();
                    break;
                case R.id.text_fragment_step_know_stb7:
                    mKey = 16399;
                    work();
                    break;
                case R.id.text_fragment_step_know_stb8:
                    mKey = 16401;
                    work();
                    break;
                case R.id.text_fragment_step_know_stb_await:
                    mKey = 16385;
                    work();
                    break;
                case R.id.text_fragment_step_know_stb9:
                    mKey = 16403;
                    work();
                    break;
                case R.id.text_fragment_step_know_stb0:
                    mKey = 16407;
                    work();
                    break;
                case R.id.text_fragment_step_know_stb_menu:
                    mKey = 16429;
                    work();
                    break;
                case R.id.text_fragment_step_know_stb_volume_out:
                    mKey = 16423;
                    work();
                    break;
                case R.id.text_fragment_step_know_stb_volume_in:
                    mKey = 16421;
                    work();
                    break;
                case R.id.text_fragment_step_know_stb_chanel_in:
                    mKey = 16425;
                    work();
                    break;
                case R.id.text_fragment_step_know_stb_chanel_out:
                    mKey = 16427;
                    work();
                    break;
                case R.id.text_fragment_step_know_stb_ok:
                    mKey = 16415;
                    work();
                    break;
                case R.id.text_fragment_step_know_stb_up:
                    mKey = 16411;
                    work();
                    break;
                case R.id.text_fragment_step_know_stb_down:
                    mKey = 16419;
                    work();
                    break;
                case R.id.text_fragment_step_know_stb_left:
                    mKey = 16413;
                    work();
                    break;
                case R.id.text_fragment_step_know_stb_right:
                    mKey = 16417;
                    work();
                    break;
                case R.id.btn_smart_back:
                    finish();
                    break;
                default:
                    break;
            }
        } else if (type.equals("TV")) {
            // TV dispatch. Numbers 1 to 9 use 8207 to 8223 in steps of two, then select 8225 sits
            // between 9 and 0 8227, followed by tv_avtv 8229.
            switch (v.getId()) {
                case R.id.text_fragment_step_know_tv_power:
                    mKey = 8203;
                    work();
                    break;
                case R.id.text_fragment_step_know_tv_mute:
                    mKey = 8205;
                    work();
                    break;
                case R.id.text_fragment_step_know_tv1:
                    mKey = 8207;
                    work();
                    break;
                case R.id.text_fragment_step_know_tv2:
                    mKey = 8209;
                    work();
                    break;
                case R.id.text_fragment_step_know_tv3:
                    mKey = 8211;
                    work();
                    break;
                case R.id.text_fragment_step_know_tv4:
                    mKey = 8213;
                    work();
                    break;
                case R.id.text_fragment_step_know_tv5:
                    mKey = 8215;
                    work();
                    break;
                case R.id.text_fragment_step_know_tv6:
                    mKey = 8217;
                    work();
                    break;
                case R.id.text_fragment_step_know_tv7:
                    mKey = 8219;
                    work();
                    break;
                case R.id.text_fragment_step_know_tv8:
                    mKey = 8221;
                    work();
                    break;
                case R.id.text_fragment_step_know_tv_avtv:
                    mKey = 8229;
                    work();
                    break;
                case R.id.text_fragment_step_know_tv9:
                    mKey = 8223;
                    work();
                    break;
                case R.id.text_fragment_step_know_tv0:
                    mKey = 8227;
                    work();
                    break;
                case R.id.text_fragment_step_know_tv_menu:
                    mKey = 8197;
                    work();
                    break;
                case R.id.text_fragment_step_know_tv_volume_out:
                    mKey = 8193;
                    work();
                    break;
                case R.id.text_fragment_step_know_tv_volume_in:
                    mKey = 8201;
                    work();
                    break;
                case R.id.text_fragment_step_know_tv_chanel_in:
                    mKey = 8195;
                    work();
                    break;
                case R.id.text_fragment_step_know_tv_chanel_out:
                    mKey = 8199;
                    work();
                    break;
                case R.id.text_fragment_step_know_tv_select:
                    mKey = 8225;
                    work();
                    break;
                case R.id.text_fragment_step_know_tv_back:
                    mKey = 8231;
                    work();
                    break;
                case R.id.text_fragment_step_know_tv_ok:
                    mKey = 8233;
                    work();
                    break;
                case R.id.text_fragment_step_know_tv_up:
                    mKey = 8235;
                    work();
                    break;
                case R.id.text_fragment_step_know_tv_down:
                    mKey = 8241;
                    work();
                    break;
                case R.id.text_fragment_step_know_tv_left:
                    mKey = 8237;
                    work();
                    break;
                case R.id.text_fragment_step_know_tv_right:
                    mKey = 8239;
                    work();
                    break;
                case R.id.btn_smart_back:
                    finish();
                    break;
                default:
                    break;
            }
        } else if (type.equals("PJT")) {
            // Projector dispatch, matched against the study-prefixed ids that initKeys registered.
            switch (v.getId()) {
                case R.id.text_fragment_step_study_pjt_auto:
                    mKey = 40999;
                    work();
                    break;
                case R.id.text_fragment_step_study_pjt_bright:
                    mKey = 41003;
                    work();
                    break;
                case R.id.text_fragment_step_study_pjt_computer:
                    mKey = 40965;
                    work();
                    break;
                case R.id.text_fragment_step_study_pjt_down:
                    mKey = 40989;
                    work();
                    break;
                case R.id.text_fragment_step_study_pjt_exit:
                    mKey = 40991;
                    work();
                    break;
                case R.id.text_fragment_step_study_pjt_left:
                    mKey = 40985;
                    work();
                    break;
                case R.id.text_fragment_step_study_pjt_meau:
                    mKey = 40979;
                    work();
                    break;
                case R.id.text_fragment_step_study_pjt_mute:
                    mKey = 40997;
                    work();
                    break;
                case R.id.text_fragment_step_study_pjt_ok:
                    mKey = 40981;
                    work();
                    break;
                case R.id.text_fragment_step_study_pjt_pause:
                    mKey = 41001;
                    work();
                    break;
                case R.id.text_fragment_step_study_pjt_pic_in:
                    mKey = 40975;
                    work();
                    break;
                case R.id.text_fragment_step_study_pjt_pic_out:
                    mKey = 40977;
                    work();
                    break;
                case R.id.text_fragment_step_study_pjt_power_off:
                    mKey = 40963;
                    work();
                    break;
                case R.id.text_fragment_step_study_pjt_power_on:
                    mKey = 40961;
                    work();
                    break;
                case R.id.text_fragment_step_study_pjt_right:
                    mKey = 40987;
                    work();
                    break;
                case R.id.text_fragment_step_study_pjt_signal:
                    mKey = 40969;
                    work();
                    break;
                case R.id.text_fragment_step_study_pjt_up:
                    mKey = 40983;
                    work();
                    break;
                case R.id.text_fragment_step_study_pjt_video:
                    mKey = 40967;
                    work();
                    break;
                case R.id.text_fragment_step_study_pjt_volume_in:
                    mKey = 40993;
                    work();
                    break;
                case R.id.text_fragment_step_study_pjt_volume_out:
                    mKey = 40995;
                    work();
                    break;
                case R.id.text_fragment_step_study_pjt_zoom_in:
                    mKey = 40971;
                    work();
                    break;
                case R.id.text_fragment_step_study_pjt_zoom_out:
                    mKey = 40973;
                    work();
                    break;
                case R.id.btn_smart_back:
                    finish();
                    break;
                default:
                    break;
            }
        } else if (type.equals("FAN")) {
            // Fan dispatch. Each fan id maps to exactly one code, as in initKeys; for example fan5
            // gives 32791.
            switch (v.getId()) {
                case R.id.text_fragment_step_study_fan1:
                    mKey = 32783;
                    work();
                    break;
                case R.id.text_fragment_step_study_fan2:
                    mKey = 32785;
                    work();
                    break;
                case R.id.text_fragment_step_study_fan3:
                    mKey = 32787;
                    work();
                    break;
                case R.id.text_fragment_step_study_fan4:
                    mKey = 32789;
                    work();
                    break;
                case R.id.text_fragment_step_study_fan5:
                    mKey = 32791;
                    work();
                    break;
                case R.id.text_fragment_step_study_fan6:
                    mKey = 32793;
                    work();
                    break;
                case R.id.text_fragment_step_study_fan7:
                    mKey = 32795;
                    work();
                    break;
                case R.id.text_fragment_step_study_fan8:
                    mKey = 32797;
                    work();
                    break;
                case R.id.text_fragment_step_study_fan9:
                    mKey = 32799;
                    work();
                    break;
                case R.id.text_fragment_step_study_fan_anion:
                    mKey = 32781;
                    work();
                    break;
                case R.id.text_fragment_step_study_fan_cool:
                    mKey = 32803;
                    work();
                    break;
                case R.id.text_fragment_step_study_fan_light:
                    mKey = 32779;
                    work();
                    break;
                case R.id.text_fragment_step_study_fan_mode:
                    mKey = 32775;
                    work();
                    break;
                case R.id.text_fragment_step_study_fan_power:
                    mKey = 32769;
                    work();
                    break;
                case R.id.text_fragment_step_study_fan_rate:
                    mKey = 32805;
                    work();
                    break;
                case R.id.text_fragment_step_study_fan_rate_high:
                    mKey = 32811;
                    work();
                    break;
                case R.id.text_fragment_step_study_fan_rate_low:
                    mKey = 32807;
                    work();
                    break;
                case R.id.text_fragment_step_study_fan_rate_middle:
                    mKey = 32809;
                    work();
                    break;
                case R.id.text_fragment_step_study_fan_shake_head:
                    mKey = 32773;
                    work();
                    break;
                case R.id.text_fragment_step_study_fan_sleep:
                    mKey = 32801;
                    work();
                    break;
                case R.id.text_fragment_step_study_fan_timer:
                    mKey = 32777;
                    work();
                    break;
                case R.id.text_fragment_step_study_fan_wind_speed:
                    mKey = 32771;
                    work();
                    break;
                case R.id.btn_smart_back:
                    finish();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Sends the learned value of the key whose code is in mKey. The key is fetched from mDevice on
     * every tap rather than cached at start-up, so the device's state at the time of the tap
     * decides what is sent. A missing key or a key without stored bytes ends the call silently,
     * with no message to the user.
     */
    private void work() {
        ETKey key = mDevice.Found(mKey);
        // Found gives null when the device holds no key for this code, as with a button that
        // setKeyIsUse left with its layout background; nothing is sent.
        if (key == null) {
            return;
        }
        byte[] b = key.GetKeyValue();
        // A key can exist without a value, and returning here keeps Transmit from being called
        // with null.
        if (b == null) {
            return;
        }
        // The bytes go out together with zigData's current device info, so that info must be set
        // before any tap. Both it and Constant.mSerial are shared globals, not owned by this
        // activity.
        Constant.mSerial.Transmit(MainApplication.zigData.mCurrentDeviceInfo, b);
    }

    @Override
    public boolean onLongClick(View v) {
        editDeviceName();
        return true;
    }

    /**
     * Builds a rename dialog that shows the current name and an input field. Touching outside does
     * not close it, so it ends through confirm, cancel or the back key. A new Dialog with its own
     * listeners is built on every long press.
     */
    private void editDeviceName() {
        final Dialog mBottomDialog = new Dialog(this, R.style.CommonDialog);
        mBottomDialog.setCanceledOnTouchOutside(false);
        // Because the parent is null, layout_ attributes on the layout's root are not applied
        // during inflation.
        View view = getLayoutInflater().inflate(R.layout.dialog_zig_edit_dname, null);
        TextView old_name = (TextView) view.findViewById(R.id.tv_zig_edit_old_name);
        // The old name is read from mDevice once, when the dialog is built, and is not refreshed
        // while the dialog is open.
        old_name.setText(mDevice.GetDeviceName());
        final EditText new_name = (EditText) view.findViewById(R.id.tv_zig_edit_new_name);
        // Confirm trims the input and ignores it if nothing remains. "  Kitchen  " renames to
        // "Kitchen", while "   " trims to empty, so the click does nothing and the dialog stays
        // open. A valid name is written to mDevice and the title together, keeping the screen in
        // step with the device object.
        view.findViewById(R.id.btn_zig_resume).setOnClickListener(v -> {
            String str = new_name.getText().toString().trim();
            if (!TextUtils.isEmpty(str)) {
                // mDevice is the shared global device, so the new name is seen wherever
                // ETGlobal.mCurrentDevice is read.
                mDevice.SetDeviceName(str);
                titleName.setText(str);
                // Dismissal happens only on this valid-name path, which is what keeps the dialog
                // open after blank input.
                mBottomDialog.dismiss();
            }
        });
        // Cancel closes the dialog and leaves the name unchanged.
        view.findViewById(R.id.btn_zig_cancel).setOnClickListener(v -> mBottomDialog.dismiss());
        mBottomDialog.setContentView(view);
        // show() comes before the keyboard request below, so the dialog's window and input field
        // exist when the input method is asked to appear.
        mBottomDialog.show();

        // Bring up the soft keyboard shortly after the dialog is shown
        new Handler().postDelayed(() -> {
            // The no-argument Handler binds to the calling thread's looper, here the main thread,
            // so this runs on the UI thread about 100 ms later. toggleSoftInput switches the
            // keyboard's visibility rather than setting it, so it shows the keyboard only if it is
            // hidden at that moment.
            InputMethodManager imm = (InputMethodManager) DeviceStudyDvdActivity.this.getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }, 100);
    }
}
