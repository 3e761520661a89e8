/*
 * Shows an on-screen remote for one infrared device and sends each button press to it through
 * anychatUtil. onCreate reads the device id, index, display name and type code from the launching
 * Intent and picks a layout by type. It then runs initTitle, initData and initView in that order:
 * the first opens a loading dialog, the second asks for the device's data and closes that dialog
 * on success, and the third makes this activity the click listener of every control. onClick turns
 * the pressed view into a key number that depends on the type and passes it to requestAlterKey,
 * which sends it with the same device id. Only for type "0" is the reply read back: it updates
 * POWER, MODE and TEMPERATURE and redraws the panel through work.
 */
package com.ixroto.activity;

import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.ixroto.R;
import com.ixroto.util.BaseMethod;
import com.ixroto.util.MResource;
import com.ixroto.util.MyLog;
import com.ixroto.util.RequestSmart;
import com.ixroto.util.anychatUtil;

/**
 * Serves as the click listener for every control it wires, including the back button, so onClick
 * has to branch first on type and then on the view id.
 */
public class SmartIrControlActivity extends BaseAppCompatActivity implements View.OnClickListener {
    /**
     * Log tag used when printing air-conditioner replies; requestAlterKey logs under the same text
     * written as a literal.
     */
    private static final String TAG = "SmartIrControlActivity";
    private Button smart_back;
    private TextView smart_title;
    /**
     * Device id taken from the Intent and passed as the first argument of every
     * anychatUtil.sendRequest call. Inside onClick's branches a local int with the same name holds
     * the clicked view's id instead.
     */
    private int id;
    /**
     * index is sent only by initData; requestAlterKey's int parameter of the same name hides it,
     * so key requests carry the key number instead. type is compared as a string from "0" to "6"
     * by onCreate, initView, onClick and the reply handler.
     */
    private String index, name, type;
    /**
     * Created in initTitle and cancelled only in initData's success callback.
     */
    private ProgressDialog dialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any setContentView call below, because a window feature can no longer be
        // requested once content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The extras are read without defaults: a missing "id" reads as 0 and a missing string
        // reads as null.
        id = getIntent().getExtras().getInt("id");
        index = getIntent().getExtras().getString("index");
        name = getIntent().getExtras().getString("name");
        type = getIntent().getExtras().getString("type");

        // Type "5", or any value outside "0" to "6", has no layout, so the screen closes. Every
        // later step looks views up in the layout set here.
        if (type.equals("0"))//空调
        {
            setContentView(R.layout.activity_device_air_smarthome);
        } else if (type.equals("1"))//DVD
        {
            setContentView(R.layout.activity_device_dvd_smarthome);
        } else if (type.equals("2"))//风扇
        {
            setContentView(R.layout.activity_device_fan_smarthome);
        } else if (type.equals("3"))//机顶盒
        {
            setContentView(R.layout.activity_device_stb_smarthome);
        } else if (type.equals("4"))//投影机
        {
            setContentView(R.layout.activity_device_pjt_smarthome);
        } else if (type.equals("5"))//未定义
        {
            finish();
            // finish() does not end this method; the return keeps the init steps from running
            // against a screen that has no layout.
            return;
        } else if (type.equals("6"))//电视
        {
            setContentView(R.layout.activity_device_tv_smarthome);
        } else {
            finish();
            return;
        }
        // initTitle must come before initData, because initData's success callback cancels the
        // dialog that initTitle creates; in the other order the reply could find dialog still
        // null.
        initTitle();
        initData();
        // For type "0" this also fills the TextView fields that work() redraws. Air-conditioner
        // replies only arrive after clicks on controls that initView wires, so those fields are
        // set before any reply is drawn.
        initView();
    }

    private void initTitle() {
        // The last two arguments make the dialog indeterminate and cancelable, so the user can
        // dismiss it with back even if no reply ever arrives; it has no title.
        dialog = ProgressDialog.show(SmartIrControlActivity.this, null, "Loading. Please wait...", true, true);
        smart_back = (Button) findViewById(R.id.btn_smart_back);
        smart_title = (TextView) findViewById(R.id.smart_title);
        // The back button shares onClick with the device keys; each type branch there checks
        // btn_smart_back first and finishes the activity.
        smart_back.setOnClickListener(this);
        // Shows the name extra as it was passed; a missing name leaves the title empty.
        smart_title.setText(name);
    }

    /**
     * Asks the device for its current data once per screen opening. The reply body is not parsed,
     * so it serves only to close the loading dialog.
     */
    private void initData() {
        // The request for the whole device is built from the index extra, a string, while the key
        // requests in requestAlterKey are built from a key number.
        byte[] data = RequestSmart.requestIrDevice(index);
        anychatUtil.getInstance().sendRequest(id, data, new anychatUtil.AnychatCallback() {
            @Override
            public void onSuccess(String response) {
                // Only a success closes the loading dialog.
                dialog.cancel();
            }

            @Override
            public void OnFail(String error) {
                // On failure the dialog stays open until the user cancels it, and a toast shows
                // the smart_ir_no_data string, looked up by name through MResource, using the
                // application context.
                BaseMethod.showToast(MResource.getIdByName("R.string.smart_ir_no_data"), getApplicationContext());
            }
        });
    }

    /**
     * Registers this activity as listener on each control of the chosen layout. The branches
     * mirror those in onClick; a control wired here but not matched there does nothing when
     * pressed.
     */
    private void initView() {
        // The type "5" branch below is empty, and onCreate never reaches this method for that
        // type.
        if (type.equals("0"))//空调
        {
            // The power control is also the view whose background work() switches between the open
            // and closed switch images.
            textViewAirPower = (TextView) findViewById(R.id.text_fragment_step_know_air_power);
            textViewAirPower.setOnClickListener(SmartIrControlActivity.this);
            // The mode, speed and direction fields are the image_ views that show state icons. The
            // matching text_ controls wired further down are the buttons, which are looked up
            // separately and not kept in fields.
            mTextViewMode = (TextView) findViewById(R.id.image_fragment_step_know_air_mode);
            mTextViewSpeed = (TextView) findViewById(R.id.image_fragment_step_know_air_speed);
            mTextViewDir = (TextView) findViewById(R.id.image_fragment_step_know_air_dir);
            // Temperature readout. It gets the Clockopia.ttf font from assets, which must be
            // present there, or createFromAsset throws.
            mTextViewTemp = (TextView) findViewById(R.id.text_fragment_step_know_air_temp);
            //获取字体
            Typeface typeFace = Typeface.createFromAsset(getAssets(), "Clockopia.ttf");
            //设置字体
            mTextViewTemp.setTypeface(typeFace);
            // The readout starts blank and shows a value only after a reply makes work() write
            // one.
            mTextViewTemp.setText("");

            ((TextView) findViewById(R.id.text_fragment_step_know_air_mode)).setOnClickListener(SmartIrControlActivity.this);
            ((TextView) findViewById(R.id.text_fragment_step_know_air_speed)).setOnClickListener(SmartIrControlActivity.this);
            ((TextView) findViewById(R.id.text_fragment_step_know_air_hand)).setOnClickListener(SmartIrControlActivity.this);
            ((TextView) findViewById(R.id.text_fragment_step_know_air_auto)).setOnClickListener(SmartIrControlActivity.this);
            ((TextView) findViewById(R.id.text_fragment_step_know_air_tempadd)).setOnClickListener(SmartIrControlActivity.this);
            ((TextView) findViewById(R.id.text_fragment_step_know_air_tempsub)).setOnClickListener(SmartIrControlActivity.this);

        } else if (type.equals("1"))//DVD
        {
            ((TextView) findViewById(R.id.text_fragment_step_know_dvd_power)).setOnClickListener(SmartIrControlActivity.this);
            ((TextView) findViewById(R.id.text_fragment_step_know_dvd_oc)).setOnClickListener(SmartIrControlActivity.this);
            ((TextView) findViewById(R.id.text_fragment_step_know_dvd_pause)).setOnClickListener(SmartIrControlActivity.this);
            ((TextView) findViewById(R.id.text_fragment_step_know_dvd_play)).setOnClickListener(SmartIrControlActivity.this);
            ((TextView) findViewById(R.id.text_fragment_step_know_dvd_stop)).setOnClickListener(SmartIrControlActivity.this);
            ((TextView) findViewById(R.id.text_fragment_step_know_dvd_mute)).setOnClickListener(SmartIrControlActivity.this);
            ((TextView) findViewById(R.id.text_fragment_step_know_dvd_up_song)).setOnClickListener(SmartIrControlActivity.this);
            ((TextView) findViewById(R.id.text_fragment_step_know_dvd_down_song)).setOnClickListener(SmartIrControlActivity.this);
            ((TextView) findViewById(R.id.text_fragment_step_know_dvd_fast_forward)).setOnClickListener(SmartIrControlActivity.this);
            ((TextView) findViewById(R.id.text_fragment_step_know_dvd_fast_back)).setOnClickListener(SmartIrControlActivity.this);
            ((TextView) findViewById(R.id.text_fragment_step_know_dvd_title)).setOnClickListener(SmartIrControlActivity.this);
            ((TextView) findViewById(R.id.text_fragment_step_know_dvd_standard)).setOnClickListener(SmartIrControlActivity.this);
            ((TextView) findViewById(R.id.text_fragment_step_know_dvd_menu)).setOnClickListener(SmartIrControlActivity.this);
            ((TextView) findViewById(R.id.text_fragment_step_know_dvd_ok)).setOnClickListener(SmartIrControlActivity.this);

            ((TextView) findViewById(R.id.text_fragment_step_know_dvd_back)).setOnClickListener(SmartIrControlActivity.this);
            ((TextView) findViewById(R.id.text_fragment_step_know_dvd_up)).setOnClickListener(SmartIrControlActivity.this);
            ((TextView) findViewById(R.id.text_fragment_step_know_dvd_down)).setOnClickListener(SmartIrControlActivity.this);
            ((TextView) findViewById(R.id.text_fragment_step_know_dvd_left)).setOnClickListener(SmartIrControlActivity.this);
            ((TextView) findViewById(R.id.text_fragment_step_know_dvd_right)).setOnClickListener(SmartIrControlActivity.this);

        } else if (type.equals("2"))//风扇
        {
            ((TextView) findViewById(R.id.text_fragment_step_study_fan1)).setOnClickListener(SmartIrControlActivity.this);
            ((TextView) findViewById(R.id.text_fragment_step_study_fan2)).setOnClickListener(SmartIrControlActivity.this);
            ((TextView) findViewById(R.id.text_fragment_step_study_fan3)).setOnClickListener(SmartIrControlActivity.this);
            ((TextView) findViewById(R.id.text_fragment_step_study_fan4)).setOnClickListener(SmartIrControlActivity.this);
            ((TextView) findViewById(R.id.text_fragment_step_study_fan5)).setOnClickListener(SmartIrControlActivity.this);
            ((TextView) findViewById(R.id.text_fragment_step_study_fan6)).setOnClickListener(SmartIrControlActivity.this);
            ((TextView) findViewById(R.id.text_fragment_step_study_fan7)).setOnClickListener(SmartIrControlActivity.this);
            ((TextView) findViewById(R.id.text_fragment_step_study_fan8)).setOnClickListener(SmartIrControlActivity.this);
            ((TextView) findViewById(R.id.text_fragment_step_study_fan9)).setOnClickListener(SmartIrControlActivity.this);
            ((TextView) findViewById(R.id.text_fragment_step_study_fan_anion)).setOnClickListener(SmartIrControlActivity.this);
            ((TextView) findViewById(R.id.text_fragment_step_study_fan_cool)).setOnClickListener(SmartIrControlActivity.this);
            ((TextView) findViewById(R.id.text_fragment_step_study_fan_light)).setOnClickListener(SmartIrControlActivity.this);
            ((TextView) findViewById(R.id.text_fragment_step_study_fan_mode)).setOnClickListener(SmartIrControlActivity.this);
            ((TextView) findViewById(R.id.text_fragment_step_study_fan_power)).setOnClickListener(SmartIrControlActivity.this);
            ((TextView) findViewById(R.id.text_fragment_step_study_fan_rate)).setOnClickListener(SmartIrControlActivity.this);
            ((TextView) findViewById(R.id.text_fragment_step_study_fan_rate_high)).setOnClickListener(SmartIrControlActivity.this);
            ((TextView) findViewById(R.id.text_fragment_step_study_fan_rate_low)).setOnClickListener(SmartIrControlActivity.this);
            ((TextView) findViewById(R.id.text_fragment_step_study_fan_rate_middle)).setOnClickListener(SmartIrControlActivity.this);
            ((TextView) findViewById(R.id.text_fragment_step_study_fan_shake_head)).setOnClickListener(SmartIrControlActivity.this);
            ((TextView) findViewById(R.id.text_fragment_step_study_fan_sleep)).setOnClickListener(SmartIrControlActivity.this);
            ((TextView) findViewById(R.id.text_fragment_step_study_fan_timer)).setOnClickListener(SmartIrControlActivity.this);
            ((TextView) findViewById(R.id.text_fragment_step_study_fan_wind_speed)).setOnClickListener(SmartIrControlActivity.this);

        } else if (type.equals("3"))//机顶盒
        {
            ((TextView) findViewById(R.id.text_fragment_step_know_stb_back)).setOnClickListener(SmartIrControlActivity.this);
            ((TextView) findViewById(R.id.text_fragment_step_know_stb_guide)).setOnClickListener(SmartIrControlActivity.this);
            ((TextView) findViewById(R.id.text_fragment_step_know_stb1)).setOnClickListener(SmartIrControlActivity.this);
            ((TextView) findViewById(R.id.text_fragment_step_know_stb2)).setOnClickListener(SmartIrControlActivity.this);
            ((TextView) findViewById(R.id.text_fragment_step_know_stb3)).setOnClickListener(SmartIrControlActivity.this);
            ((TextView) findViewById(R.id.text_fragment_step_know_stb4)).setOnClickListener(SmartIrControlActivity.this);
            ((TextView) findViewById(R.id.text_fragment_step_know_stb5)).setOnClickListener(SmartIrControlActivity.this);
            ((TextView) findViewById(R.id.text_fragment_step_know_stb6)).setOnClickListener(SmartIrControlActivity.this);
            ((TextView) findViewById(R.id.text_fragment_step_know_stb7)).setOnClickListener(SmartIrControlActivity.this);
            ((TextView) findViewById(R.id.text_fragment_step_know_stb8)).setOnClickListener(SmartIrControlActivity.this);
            ((TextView) findViewById(R.id.text_fragment_step_know_stb_await)).setOnClickListener(SmartIrControlActivity.this);
            ((TextView) findViewById(R.id.text_fragment_step_know_stb9)).setOnClickListener(SmartIrControlActivity.this);
            ((TextView) findViewById(R.id.text_fragment_step_know_stb0)).setOnClickListener(SmartIrControlActivity.this);
            ((TextView) findViewById(R.id.text_fragment_step_know_stb_menu)).setOnClickListener(SmartIrControlActivity.this);

            ((TextView) findViewById(R.id.text_fragment_step_know_stb_volume_out)).setOnClickListener(SmartIrControlActivity.this);
            ((TextView) findViewById(R.id.text_fragment_step_know_stb_volume_in)).setOnClickListener(SmartIrControlActivity.this);
            ((TextView) findViewById(R.id.text_fragment_step_know_stb_chanel_in)).setOnClickListener(SmartIrControlActivity.this);
            ((TextView) findViewById(R.id.text_fragment_step_know_stb_chanel_out)).setOnClickListener(SmartIrControlActivity.this);
            ((TextView) findViewById(R.id.text_fragment_step_know_stb_ok)).setOnClickListener(SmartIrControlActivity.this);
            ((TextView) findViewById(R.id.text_fragment_step_know_stb_up)).setOnClickListener(SmartIrControlActivity.this);
            ((TextView) findViewById(R.id.text_fragment_step_know_stb_down)).setOnClickListener(SmartIrControlActivity.this);
            ((TextView) findViewById(R.id.text_fragment_step_know_stb_left)).setOnClickListener(SmartIrControlActivity.this);
            ((TextView) findViewById(R.id.text_fragment_step_know_stb_right)).setOnClickListener(SmartIrControlActivity.this);

        } else if (type.equals("4"))//投影机
        {
            ((TextView) findViewById(R.id.text_fragment_step_study_pjt_auto)).setOnClickListener(SmartIrControlActivity.this);
            ((TextView) findViewById(R.id.text_fragment_step_study_pjt_bright)).setOnClickListener(SmartIrControlActivity.this);
            ((TextView) findViewById(R.id.text_fragment_step_study_pjt_computer)).setOnClickListener(SmartIrControlActivity.this);
            ((TextView) findViewById(R.id.text_fragment_step_study_pjt_down)).setOnClickListener(SmartIrControlActivity.this);
            ((TextView) findViewById(R.id.text_fragment_step_study_pjt_exit)).setOnClickListener(SmartIrControlActivity.this);
            ((TextView) findViewById(R.id.text_fragment_step_study_pjt_left)).setOnClickListener(SmartIrControlActivity.this);
            ((TextView) findViewById(R.id.text_fragment_step_study_pjt_meau)).setOnClickListener(SmartIrControlActivity.this);
            ((TextView) findViewById(R.id.text_fragment_step_study_pjt_mute)).setOnClickListener(SmartIrControlActivity.this);
            ((TextView) findViewById(R.id.text_fragment_step_study_pjt_ok)).setOnClickListener(SmartIrControlActivity.this);
            ((TextView) findViewById(R.id.text_fragment_step_study_pjt_pause)).setOnClickListener(SmartIrControlActivity.this);
            ((TextView) findViewById(R.id.text_fragment_step_study_pjt_pic_in)).setOnClickListener(SmartIrControlActivity.this);
            ((TextView) findViewById(R.id.text_fragment_step_study_pjt_pic_out)).setOnClickListener(SmartIrControlActivity.this);
            ((TextView) findViewById(R.id.text_fragment_step_study_pjt_power_off)).setOnClickListener(SmartIrControlActivity.this);
            ((TextView) findViewById(R.id.text_fragment_step_study_pjt_power_on)).setOnClickListener(SmartIrControlActivity.this);
            ((TextView) findViewById(R.id.text_fragment_step_study_pjt_right)).setOnClickListener(SmartIrControlActivity.this);
            ((TextView) findViewById(R.id.text_fragment_step_study_pjt_signal)).setOnClickListener(SmartIrControlActivity.this);
            ((TextView) findViewById(R.id.text_fragment_step_study_pjt_up)).setOnClickListener(SmartIrControlActivity.this);
            ((TextView) findViewById(R.id.text_fragment_step_study_pjt_video)).setOnClickListener(SmartIrControlActivity.this);
            ((TextView) findViewById(R.id.text_fragment_step_study_pjt_volume_in)).setOnClickListener(SmartIrControlActivity.this);
            ((TextView) findViewById(R.id.text_fragment_step_study_pjt_volume_out)).setOnClickListener(SmartIrControlActivity.this);
            ((TextView) findViewById(R.id.text_fragment_step_study_pjt_zoom_in)).setOnClickListener(SmartIrControlActivity.this);
            ((TextView) findViewById(R.id.text_fragment_step_study_pjt_zoom_out)).setOnClickListener(SmartIrControlActivity.this);


        } else if (type.equals("5"))//未定义
        {

        } else if (type.equals("6"))//电视
        {
            ((TextView) findViewById(R.id.text_fragment_step_know_tv_power)).setOnClickListener(SmartIrControlActivity.this);
            ((TextView) findViewById(R.id.text_fragment_step_know_tv_mute)).setOnClickListener(SmartIrControlActivity.this);
            ((TextView) findViewById(R.id.text_fragment_step_know_tv1)).setOnClickListener(SmartIrControlActivity.this);
            ((TextView) findViewById(R.id.text_fragment_step_know_tv2)).setOnClickListener(SmartIrControlActivity.this);
            ((TextView) findViewById(R.id.text_fragment_step_know_tv3)).setOnClickListener(SmartIrControlActivity.this);
            ((TextView) findViewById(R.id.text_fragment_step_know_tv4)).setOnClickListener(SmartIrControlActivity.this);
            ((TextView) findViewById(R.id.text_fragment_step_know_tv5)).setOnClickListener(SmartIrControlActivity.this);
            ((TextView) findViewById(R.id.text_fragment_step_know_tv6)).setOnClickListener(SmartIrControlActivity.this);
            ((TextView) findViewById(R.id.text_fragment_step_know_tv7)).setOnClickListener(SmartIrControlActivity.this);
            ((TextView) findViewById(R.id.text_fragment_step_know_tv8)).setOnClickListener(SmartIrControlActivity.this);
            ((TextView) findViewById(R.id.text_fragment_step_know_tv_avtv)).setOnClickListener(SmartIrControlActivity.this);
            ((TextView) findViewById(R.id.text_fragment_step_know_tv9)).setOnClickListener(SmartIrControlActivity.this);
            ((TextView) findViewById(R.id.text_fragment_step_know_tv0)).setOnClickListener(SmartIrControlActivity.this);
            ((TextView) findViewById(R.id.text_fragment_step_know_tv_menu)).setOnClickListener(SmartIrControlActivity.this);

            ((TextView) findViewById(R.id.text_fragment_step_know_tv_volume_out)).setOnClickListener(SmartIrControlActivity.this);
            ((TextView) findViewById(R.id.text_fragment_step_know_tv_volume_in)).setOnClickListener(SmartIrControlActivity.this);
            ((TextView) findViewById(R.id.text_fragment_step_know_tv_chanel_in)).setOnClickListener(SmartIrControlActivity.this);
            ((TextView) findViewById(R.id.text_fragment_step_know_tv_chanel_out)).setOnClickListener(SmartIrControlActivity.this);
            ((TextView) findViewById(R.id.text_fragment_step_know_tv_select)).setOnClickListener(SmartIrControlActivity.this);
            ((TextView) findViewById(R.id.text_fragment_step_know_tv_back)).setOnClickListener(SmartIrControlActivity.this);
            ((TextView) findViewById(R.id.text_fragment_step_know_tv_ok)).setOnClickListener(SmartIrControlActivity.this);
            ((TextView) findViewById(R.id.text_fragment_step_know_tv_up)).setOnClickListener(SmartIrControlActivity.this);
            ((TextView) findViewById(R.id.text_fragment_step_know_tv_down)).setOnClickListener(SmartIrControlActivity.this);
            ((TextView) findViewById(R.id.text_fragment_step_know_tv_left)).setOnClickListener(SmartIrControlActivity.this);
            ((TextView) findViewById(R.id.text_fragment_step_know_tv_right)).setOnClickListener(SmartIrControlActivity.this);

        }
    }

    /**
     * Dispatches on type first, then on the view id, which is compared with ids looked up by
     * resource name through MResource. Each match ends in finish() for the back button or in one
     * requestAlterKey call. Key numbers belong to each type, not to each function: power is 0 for
     * the air conditioner, DVD, fan and TV, while the projector uses 12 and 13 for power off and
     * power on.
     */
    @Override
    public void onClick(View v) {
        // Type "5" does nothing here, and any other unknown type falls through every branch, so
        // clicks are then ignored.
        if (type.equals("0"))//空调
        {
            // This local id shadows the device id field within this branch and holds only the
            // clicked view's id.
            int id = v.getId();
            // The back button check is repeated in every type branch because the outer branch is
            // chosen before the view id is read.
            if (id == MResource.getIdByName("R.id.btn_smart_back")) {
                finish();
            } else if (id == MResource.getIdByName("R.id.text_fragment_step_know_air_power")) {
                // Power is the only air key sent whatever POWER holds, since only its reply can
                // change POWER.
                requestAlterKey(0);
            } else if (id == MResource.getIdByName("R.id.text_fragment_step_know_air_mode")) {
                // The other air keys are dropped while POWER is not 1. POWER starts at 0, so after
                // opening the screen the user has to press power and get a "0_1" reply before
                // these keys send anything.
                if (POWER == 1)
                    requestAlterKey(1);
            } else if (id == MResource.getIdByName("R.id.text_fragment_step_know_air_hand")) {
                if (POWER == 1)
                    requestAlterKey(2);
            } else if (id == MResource.getIdByName("R.id.text_fragment_step_know_air_auto")) {
                if (POWER == 1)
                    requestAlterKey(3);
            } else if (id == MResource.getIdByName("R.id.text_fragment_step_know_air_speed")) {
                if (POWER == 1)
                    requestAlterKey(4);
            } else if (id == MResource.getIdByName("R.id.text_fragment_step_know_air_tempadd")) {
                // Keys 5 and 6 raise and lower the set point; work() takes the value the device
                // reports as the new temperature rather than counting it locally.
                if (POWER == 1)
                    requestAlterKey(5);
            } else if (id == MResource.getIdByName("R.id.text_fragment_step_know_air_tempsub")) {
                if (POWER == 1)
                    requestAlterKey(6);
            }

        } else if (type.equals("1"))//DVD
        {
            // DVD numbering follows the order of the checks in this branch, not initView's order:
            // ok is 18, after the four arrows.
            int id = v.getId();
            if (id == MResource.getIdByName("R.id.btn_smart_back")) {
                finish();
            } else if (id == MResource.getIdByName("R.id.text_fragment_step_know_dvd_power")) {
                requestAlterKey(0);
            } else if (id == MResource.getIdByName("R.id.text_fragment_step_know_dvd_oc")) {
                requestAlterKey(1);
            } else if (id == MResource.getIdByName("R.id.text_fragment_step_know_dvd_pause")) {
                requestAlterKey(2);
            } else if (id == MResource.getIdByName("R.id.text_fragment_step_know_dvd_play")) {
                requestAlterKey(3);
            } else if (id == MResource.getIdByName("R.id.text_fragment_step_know_dvd_stop")) {
                requestAlterKey(4);
            } else if (id == MResource.getIdByName("R.id.text_fragment_step_know_dvd_mute")) {
                requestAlterKey(5);
            } else if (id == MResource.getIdByName("R.id.text_fragment_step_know_dvd_up_song")) {
                requestAlterKey(6);
            } else if (id == MResource.getIdByName("R.id.text_fragment_step_know_dvd_down_song")) {
                requestAlterKey(7);
            } else if (id == MResource.getIdByName("R.id.text_fragment_step_know_dvd_fast_forward")) {
                requestAlterKey(8);
            } else if (id == MResource.getIdByName("R.id.text_fragment_step_know_dvd_fast_back")) {
                requestAlterKey(9);
            } else if (id == MResource.getIdByName("R.id.text_fragment_step_know_dvd_title")) {
                requestAlterKey(10);
            } else if (id == MResource.getIdByName("R.id.text_fragment_step_know_dvd_standard")) {
                requestAlterKey(11);
            } else if (id == MResource.getIdByName("R.id.text_fragment_step_know_dvd_menu")) {
                requestAlterKey(12);
            } else if (id == MResource.getIdByName("R.id.text_fragment_step_know_dvd_back")) {
                requestAlterKey(13);
            } else if (id == MResource.getIdByName("R.id.text_fragment_step_know_dvd_up")) {
                requestAlterKey(14);
            } else if (id == MResource.getIdByName("R.id.text_fragment_step_know_dvd_down")) {
                requestAlterKey(15);
            } else if (id == MResource.getIdByName("R.id.text_fragment_step_know_dvd_left")) {
                requestAlterKey(16);
            } else if (id == MResource.getIdByName("R.id.text_fragment_step_know_dvd_right")) {
                requestAlterKey(17);
            } else if (id == MResource.getIdByName("R.id.text_fragment_step_know_dvd_ok")) {
                requestAlterKey(18);
            }
        } else if (type.equals("2"))//风扇
        {
            // Fan digits 1 to 9 send their own value, so power takes 0 and the named keys run from
            // 10 (anion) to 21 (wind_speed).
            int id = v.getId();
            if (id == MResource.getIdByName("R.id.btn_smart_back")) {
                finish();
            } else if (id == MResource.getIdByName("R.id.text_fragment_step_study_fan1")) {
                requestAlterKey(1);
            } else if (id == MResource.getIdByName("R.id.text_fragment_step_study_fan2")) {
                requestAlterKey(2);
            } else if (id == MResource.getIdByName("R.id.text_fragment_step_study_fan3")) {
                requestAlterKey(3);
            } else if (id == MResource.getIdByName("R.id.text_fragment_step_study_fan4")) {
                requestAlterKey(4);
            } else if (id == MResource.getIdByName("R.id.text_fragment_step_study_fan5")) {
                requestAlterKey(5);
            } else if (id == MResource.getIdByName("R.id.text_fragment_step_study_fan6")) {
                requestAlterKey(6);
            } else if (id == MResource.getIdByName("R.id.text_fragment_step_study_fan7")) {
                requestAlterKey(7);
            } else if (id == MResource.getIdByName("R.id.text_fragment_step_study_fan8")) {
                requestAlterKey(8);
            } else if (id == MResource.getIdByName("R.id.text_fragment_step_study_fan9")) {
                requestAlterKey(9);
            } else if (id == MResource.getIdByName("R.id.text_fragment_step_study_fan_anion")) {
                requestAlterKey(10);
            } else if (id == MResource.getIdByName("R.id.text_fragment_step_study_fan_cool")) {
                requestAlterKey(11);
            } else if (id == MResource.getIdByName("R.id.text_fragment_step_study_fan_light")) {
                requestAlterKey(12);
            } else if (id == MResource.getIdByName("R.id.text_fragment_step_study_fan_mode")) {
                requestAlterKey(13);
            } else if (id == MResource.getIdByName("R.id.text_fragment_step_study_fan_power")) {
                requestAlterKey(0);
            } else if (id == MResource.getIdByName("R.id.text_fragment_step_study_fan_rate")) {
                requestAlterKey(14);
            } else if (id == MResource.getIdByName("R.id.text_fragment_step_study_fan_rate_high")) {
                requestAlterKey(15);
            } else if (id == MResource.getIdByName("R.id.text_fragment_step_study_fan_rate_low")) {
                requestAlterKey(16);
            } else if (id == MResource.getIdByName("R.id.text_fragment_step_study_fan_rate_middle")) {
                requestAlterKey(17);
            } else if (id == MResource.getIdByName("R.id.text_fragment_step_study_fan_shake_head")) {
                requestAlterKey(18);
            } else if (id == MResource.getIdByName("R.id.text_fragment_step_study_fan_sleep")) {
                requestAlterKey(19);
            } else if (id == MResource.getIdByName("R.id.text_fragment_step_study_fan_timer")) {
                requestAlterKey(20);
            } else if (id == MResource.getIdByName("R.id.text_fragment_step_study_fan_wind_speed")) {
                requestAlterKey(21);
            }
        } else if (type.equals("3"))//机顶盒
        {
            // Set-top box digits 0 to 9 map to their own values; await is 10, and the named keys
            // follow up to ok at 22.
            int id = v.getId();
            if (id == MResource.getIdByName("R.id.btn_smart_back")) {
                finish();
            } else if (id == MResource.getIdByName("R.id.text_fragment_step_know_stb0")) {
                requestAlterKey(0);
            } else if (id == MResource.getIdByName("R.id.text_fragment_step_know_stb1")) {
                requestAlterKey(1);
            } else if (id == MResource.getIdByName("R.id.text_fragment_step_know_stb2")) {
                requestAlterKey(2);
            } else if (id == MResource.getIdByName("R.id.text_fragment_step_know_stb3")) {
                requestAlterKey(3);
            } else if (id == MResource.getIdByName("R.id.text_fragment_step_know_stb4")) {
                requestAlterKey(4);
            } else if (id == MResource.getIdByName("R.id.text_fragment_step_know_stb5")) {
                requestAlterKey(5);
            } else if (id == MResource.getIdByName("R.id.text_fragment_step_know_stb6")) {
                requestAlterKey(6);
            } else if (id == MResource.getIdByName("R.id.text_fragment_step_know_stb7")) {
                requestAlterKey(7);
            } else if (id == MResource.getIdByName("R.id.text_fragment_step_know_stb8")) {
                requestAlterKey(8);
            } else if (id == MResource.getIdByName("R.id.text_fragment_step_know_stb9")) {
                requestAlterKey(9);
            } else if (id == MResource.getIdByName("R.id.text_fragment_step_know_stb_await")) {
                requestAlterKey(10);
            } else if (id == MResource.getIdByName("R.id.text_fragment_step_know_stb_back")) {
                requestAlterKey(11);
            } else if (id == MResource.getIdByName("R.id.text_fragment_step_know_stb_guide")) {
                requestAlterKey(12);
            } else if (id == MResource.getIdByName("R.id.text_fragment_step_know_stb_menu")) {
                requestAlterKey(13);
            } else if (id == MResource.getIdByName("R.id.text_fragment_step_know_stb_volume_in")) {
                requestAlterKey(14);
            } else if (id == MResource.getIdByName("R.id.text_fragment_step_know_stb_volume_out")) {
                requestAlterKey(15);
            } else if (id == MResource.getIdByName("R.id.text_fragment_step_know_stb_chanel_in")) {
                requestAlterKey(16);
            } else if (id == MResource.getIdByName("R.id.text_fragment_step_know_stb_chanel_out")) {
                requestAlterKey(17);
            } else if (id == MResource.getIdByName("R.id.text_fragment_step_know_stb_up")) {
                requestAlterKey(18);
            } else if (id == MResource.getIdByName("R.id.text_fragment_step_know_stb_down")) {
                requestAlterKey(19);
            } else if (id == MResource.getIdByName("R.id.text_fragment_step_know_stb_left")) {
                requestAlterKey(20);
            } else if (id == MResource.getIdByName("R.id.text_fragment_step_know_stb_right")) {
                requestAlterKey(21);
            } else if (id == MResource.getIdByName("R.id.text_fragment_step_know_stb_ok")) {
                requestAlterKey(22);
            }
        } else if (type.equals("4"))//投影机
        {
            // Projector keys are numbered in the alphabetical order of their id names, from auto
            // at 0 to zoom_out at 21, with separate power_off (12) and power_on (13) keys.
            int id = v.getId();
            if (id == MResource.getIdByName("R.id.btn_smart_back")) {
                finish();
            } else if (id == MResource.getIdByName("R.id.text_fragment_step_study_pjt_auto")) {
                requestAlterKey(0);
            } else if (id == MResource.getIdByName("R.id.text_fragment_step_study_pjt_bright")) {
                requestAlterKey(1);
            } else if (id == MResource.getIdByName("R.id.text_fragment_step_study_pjt_computer")) {
                requestAlterKey(2);
            } else if (id == MResource.getIdByName("R.id.text_fragment_step_study_pjt_down")) {
                requestAlterKey(3);
            } else if (id == MResource.getIdByName("R.id.text_fragment_step_study_pjt_exit")) {
                requestAlterKey(4);
            } else if (id == MResource.getIdByName("R.id.text_fragment_step_study_pjt_left")) {
                requestAlterKey(5);
            } else if (id == MResource.getIdByName("R.id.text_fragment_step_study_pjt_meau")) {
                requestAlterKey(6);
            } else if (id == MResource.getIdByName("R.id.text_fragment_step_study_pjt_mute")) {
                requestAlterKey(7);
            } else if (id == MResource.getIdByName("R.id.text_fragment_step_study_pjt_ok")) {
                requestAlterKey(8);
            } else if (id == MResource.getIdByName("R.id.text_fragment_step_study_pjt_pause")) {
                requestAlterKey(9);
            } else if (id == MResource.getIdByName("R.id.text_fragment_step_study_pjt_pic_in")) {
                requestAlterKey(10);
            } else if (id == MResource.getIdByName("R.id.text_fragment_step_study_pjt_pic_out")) {
                requestAlterKey(11);
            } else if (id == MResource.getIdByName("R.id.text_fragment_step_study_pjt_power_off")) {
                requestAlterKey(12);
            } else if (id == MResource.getIdByName("R.id.text_fragment_step_study_pjt_power_on")) {
                requestAlterKey(13);
            } else if (id == MResource.getIdByName("R.id.text_fragment_step_study_pjt_right")) {
                requestAlterKey(14);
            } else if (id == MResource.getIdByName("R.id.text_fragment_step_study_pjt_signal")) {
                requestAlterKey(15);
            } else if (id == MResource.getIdByName("R.id.text_fragment_step_study_pjt_up")) {
                requestAlterKey(16);
            } else if (id == MResource.getIdByName("R.id.text_fragment_step_study_pjt_video")) {
                requestAlterKey(17);
            } else if (id == MResource.getIdByName("R.id.text_fragment_step_study_pjt_volume_in")) {
                requestAlterKey(18);
            } else if (id == MResource.getIdByName("R.id.text_fragment_step_study_pjt_volume_out")) {
                requestAlterKey(19);
            } else if (id == MResource.getIdByName("R.id.text_fragment_step_study_pjt_zoom_in")) {
                requestAlterKey(20);
            } else if (id == MResource.getIdByName("R.id.text_fragment_step_study_pjt_zoom_out")) {
                requestAlterKey(21);
            }
        } else if (type.equals("5"))//未定义
        {

        } else if (type.equals("6"))//电视
        {
            // TV digits are offset because power and mute hold 0 and 1: the digits 1 to 8 send 2
            // to 9, then 9 sends 10 and 0 sends 11. For example, pressing tv5 sends key 6.
            int id = v.getId();
            if (id == MResource.getIdByName("R.id.btn_smart_back")) {
                finish();
            } else if (id == MResource.getIdByName("R.id.text_fragment_step_know_tv_power")) {
                requestAlterKey(0);
            } else if (id == MResource.getIdByName("R.id.text_fragment_step_know_tv_mute")) {
                requestAlterKey(1);
            } else if (id == MResource.getIdByName("R.id.text_fragment_step_know_tv1")) {
                requestAlterKey(2);
            } else if (id == MResource.getIdByName("R.id.text_fragment_step_know_tv2")) {
                requestAlterKey(3);
            } else if (id == MResource.getIdByName("R.id.text_fragment_step_know_tv3")) {
                requestAlterKey(4);
            } else if (id == MResource.getIdByName("R.id.text_fragment_step_know_tv4")) {
                requestAlterKey(5);
            } else if (id == MResource.getIdByName("R.id.text_fragment_step_know_tv5")) {
                requestAlterKey(6);
            } else if (id == MResource.getIdByName("R.id.text_fragment_step_know_tv6")) {
                requestAlterKey(7);
            } else if (id == MResource.getIdByName("R.id.text_fragment_step_know_tv7")) {
                requestAlterKey(8);
            } else if (id == MResource.getIdByName("R.id.text_fragment_step_know_tv8")) {
                requestAlterKey(9);
            } else if (id == MResource.getIdByName("R.id.text_fragment_step_know_tv9")) {
                requestAlterKey(10);
            } else if (id == MResource.getIdByName("R.id.text_fragment_step_know_tv0")) {
                requestAlterKey(11);
            } else if (id == MResource.getIdByName("R.id.text_fragment_step_know_tv_avtv")) {
                requestAlterKey(12);
            } else if (id == MResource.getIdByName("R.id.text_fragment_step_know_tv_menu")) {
                requestAlterKey(13);
            } else if (id == MResource.getIdByName("R.id.text_fragment_step_know_tv_volume_in")) {
                requestAlterKey(14);
            } else if (id == MResource.getIdByName("R.id.text_fragment_step_know_tv_volume_out")) {
                requestAlterKey(15);
            } else if (id == MResource.getIdByName("R.id.text_fragment_step_know_tv_chanel_in")) {
                requestAlterKey(16);
            } else if (id == MResource.getIdByName("R.id.text_fragment_step_know_tv_chanel_out")) {
                requestAlterKey(17);
            } else if (id == MResource.getIdByName("R.id.text_fragment_step_know_tv_select")) {
                requestAlterKey(18);
            } else if (id == MResource.getIdByName("R.id.text_fragment_step_know_tv_back")) {
                requestAlterKey(19);
            } else if (id == MResource.getIdByName("R.id.text_fragment_step_know_tv_up")) {
                requestAlterKey(20);
            } else if (id == MResource.getIdByName("R.id.text_fragment_step_know_tv_down")) {
                requestAlterKey(21);
            } else if (id == MResource.getIdByName("R.id.text_fragment_step_know_tv_left")) {
                requestAlterKey(22);
            } else if (id == MResource.getIdByName("R.id.text_fragment_step_know_tv_right")) {
                requestAlterKey(23);
            } else if (id == MResource.getIdByName("R.id.text_fragment_step_know_tv_ok")) {
                requestAlterKey(24);
            }
        }
    }

    /**
     * Sends one key press to this device and, for air conditioners only, applies the reply. The
     * parameter index hides the index field, so the request carries the key number as a decimal
     * string (14 becomes "14"), while the device id field is still the target.
     */
    private void requestAlterKey(int index) {
        MyLog.d("SmartIrControlActivity", "requestAlterKey index = " + index);
        byte[] data = RequestSmart.requestIrDeviceKey("" + index);
        // No loading dialog is shown for key presses. For types other than "0", neither reply path
        // tells the user anything.
        anychatUtil.getInstance().sendRequest(id, data, new anychatUtil.AnychatCallback() {
            @Override
            public void onSuccess(String response) {
                // Replies for the other types are ignored, so their screens keep no device state.
                if (type.equals("0"))//空调
                {
                    // The reply format is "key_value". For example, "4_3" gives key 4 (speed) and
                    // value 3, which work() draws as the mid-speed icon. A reply with fewer than
                    // two parts, or with non-numeric text, makes the parsing below throw.
                    String[] temp = response.split("_");
                    // The raw reply is logged before parsing, so a malformed one still shows up in
                    // the log.
                    MyLog.d(TAG, response);
                    // This index is the key the device reports, parsed from the reply, and it
                    // hides the method parameter inside this callback.
                    int index = Integer.parseInt(temp[0]);
                    int temperature = Integer.parseInt(temp[1]);
                    // Only the power key changes POWER. The value is stored as given, and anything
                    // other than 1 counts as off, both in onClick and in work().
                    if (index == 0)//电源按键
                    {
                        POWER = temperature;
                    }
                    // work() runs for every air reply, including the power one, so turning power
                    // on or off redraws the whole panel.
                    work(index, temperature);
                }
            }

            // Failures are dropped: no toast and no log, and POWER keeps its last value.
            @Override
            public void OnFail(String error) {

            }
        });
    }



    /************************************************************
     * 红外控制空调代码实现
     *************************************************************/
    private TextView textViewAirPower;
    /**
     * Looked up only for type "0". work() writes to these views and is called only from the type
     * "0" reply branch.
     */
    private TextView mTextViewMode, mTextViewSpeed, mTextViewDir, mTextViewTemp;
    /**
     * 1 means on. It is set only from the power key's reply and read by onClick to gate the other
     * air keys.
     */
    private int POWER = 0; //开关

    /**
     * Last set point reported by key 5 or 6, kept as text. "25" is what the readout shows in
     * cooling or heating mode before any such reply arrives.
     */
    private String TEMPERATURE = "25"; //温度
    /**
     * Last mode value reported by key 1. It stays 0 until the first mode reply, and only the
     * values 2 and 5 make the temperature visible.
     */
    private int MODE = 0; //模式


    /**
     * Redraws the air panel from one reply. index is the key that was pressed and temperature is
     * that key's reported value, whatever the key is. When POWER is not 1 the panel is blanked;
     * otherwise only the view tied to that key changes, and the temperature readout is recomputed
     * every time.
     */
    private void work(int index, int temperature) {
        if (POWER == 1) {
            // Set on every reply while the unit is on, so the switch image shows open after the
            // power reply and stays that way.
            textViewAirPower.setBackgroundResource(R.drawable.air_kongtiao_switch_open);
            if (index == 1)//mode模式
            {
                // MODE is stored before the switch, so an unknown value such as 7 is kept in MODE
                // yet leaves the icon unchanged and hides the temperature.
                MODE = temperature;
                switch (temperature) {
                    case 1://自动
                        mTextViewMode.setCompoundDrawablesWithIntrinsicBounds(null, null, getDrawable(R.drawable.ic_air_mode_auto), null);
                        break;
                    case 2://制冷
                        mTextViewMode.setCompoundDrawablesWithIntrinsicBounds(null, null, getDrawable(R.drawable.ic_air_mode_cold), null);
                        break;
                    case 3://除湿
                        mTextViewMode.setCompoundDrawablesWithIntrinsicBounds(null, null, getDrawable(R.drawable.ic_air_mode_drying), null);
                        break;
                    case 4://送风
                        mTextViewMode.setCompoundDrawablesWithIntrinsicBounds(null, null, getDrawable(R.drawable.ic_air_mode_wind), null);
                        break;
                    case 5://制热
                        mTextViewMode.setCompoundDrawablesWithIntrinsicBounds(null, null, getDrawable(R.drawable.ic_air_mode_warm), null);
                        break;
                }

            } else if (index == 2)//hands手动
            {
                // Manual direction: values outside 1 to 3 leave the direction icon as it was.
                switch (temperature) {
                    case 1://向上
                        mTextViewDir.setCompoundDrawablesWithIntrinsicBounds(null, null, getDrawable(R.drawable.ic_air_dir_up), null);
                        break;
                    case 2://中间
                        mTextViewDir.setCompoundDrawablesWithIntrinsicBounds(null, null, getDrawable(R.drawable.ic_air_dir_mid), null);
                        break;
                    case 3://向下
                        mTextViewDir.setCompoundDrawablesWithIntrinsicBounds(null, null, getDrawable(R.drawable.ic_air_dir_down), null);
                        break;
                }
            } else if (index == 3)//auto
            {
                // Auto swing ignores the value and reuses the auto mode icon on the direction
                // view.
                mTextViewDir.setCompoundDrawablesWithIntrinsicBounds(null, null, getDrawable(R.drawable.ic_air_mode_auto), null);
            } else if (index == 4)//speed
            {
                // Fan speed: 1 reuses the auto mode icon, and 2 to 4 pick low, mid and high.
                switch (temperature) {
                    case 1://自动
                        mTextViewSpeed.setCompoundDrawablesWithIntrinsicBounds(null, null, getDrawable(R.drawable.ic_air_mode_auto), null);
                        break;
                    case 2://低速
                        mTextViewSpeed.setCompoundDrawablesWithIntrinsicBounds(null, null, getDrawable(R.drawable.ic_air_mode_speed_low), null);
                        break;
                    case 3://中速
                        mTextViewSpeed.setCompoundDrawablesWithIntrinsicBounds(null, null, getDrawable(R.drawable.ic_air_mode_speed_mid), null);
                        break;
                    case 4://高速
                        mTextViewSpeed.setCompoundDrawablesWithIntrinsicBounds(null, null, getDrawable(R.drawable.ic_air_mode_speed_high), null);
                        break;
                }
            }
            // Only keys 5 and 6 update the stored set point, and they show it in any mode. For
            // example, "5_27" with MODE 4 still displays 27 until the next reply for another key
            // hides it.
            if (index == 5 || index == 6) {
                TEMPERATURE = temperature + "";
                mTextViewTemp.setText(temperature + "");
            } else {
                // Every other reply shows the stored set point only in cooling (2) or heating (5)
                // mode. For example, after "1_3" (drying) the readout goes blank, and after "1_2"
                // it shows TEMPERATURE again.
                if (MODE == 2 || MODE == 5)//制冷、制热显示温度
                {
                    mTextViewTemp.setText(TEMPERATURE);
                } else {
                    mTextViewTemp.setText("");
                }

            }
        } else {
            // Off: the switch image closes, and all three icons and the readout are cleared. MODE
            // and TEMPERATURE are kept, so a "0_1" reply with MODE 2 shows the old set point again
            // at once, while the mode, speed and direction icons stay empty until their keys
            // report again.
            textViewAirPower.setBackgroundResource(R.drawable.air_kongtiao_switch);
            mTextViewMode.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            mTextViewSpeed.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            mTextViewDir.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            mTextViewTemp.setText("");
        }

    }


}
