/*
 * Shows a remote-control screen for one stored IR device of type DVD, STB or TV and sends the code
 * of each pressed button. onCreate reads the type from the launching intent and picks the matching
 * layout. It then takes the device from the shared ETGlobal.mCurrentDevice and wires the title and
 * every button to this activity. A press in onClick stores a numeric key code in mKey and calls
 * work, which looks the code up on the device and passes its stored bytes to
 * Constant.mSerial.Transmit with the target from MainApplication.zigData. A long press on the
 * title opens a dialog that renames the device and updates the title.
 */
package com.eltezo.app.activity.ir;

import android.app.Activity;
import android.app.Dialog;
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

/**
 * Both listener roles are registered against this one instance, so every button press is
 * dispatched in onClick and the title's long press in onLongClick.
 */
public class DeviceKnowDvdActivity extends Activity implements View.OnClickListener, View.OnLongClickListener {
    /**
     * Code of the button most recently pressed. onClick writes it right before each work() call
     * and work reads it, so the two must stay paired; it holds 0 until the first press.
     */
    private int mKey;
    /**
     * Device type from the intent ("DVD", "STB" or "TV"). It picks the layout, the buttons wired
     * in initKeys and the branch taken in onClick, so all three places must use the same exact
     * spelling.
     */
    private String type;
    /**
     * Kept as a field so the rename dialog can update the shown title after the device name
     * changes.
     */
    private TextView textTitle;
    /**
     * Refers to the object held in ETGlobal.mCurrentDevice when the activity was created, so key
     * lookups and renames act on that shared object.
     */
    private ETDevice mDevice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before any setContentView call, which is why it
        // comes ahead of the layout choice.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Both the extras bundle and its "devicetype" entry must be present, otherwise this line
        // or the equals calls below throw.
        type = getIntent().getExtras().getString("devicetype");
        // The type must be exactly "DVD", "STB" or "TV" (case-sensitive), since every view looked
        // up later belongs to the layout set here.
        if (type.equals("DVD")) {
            setContentView(R.layout.activity_device_dvd_smarthome);
        } else if (type.equals("STB")) {
            setContentView(R.layout.activity_device_stb_smarthome);
        } else if (type.equals("TV")) {
            setContentView(R.layout.activity_device_tv_smarthome);
        }
        // initDatas has to run before initViews because initViews reads the device name from
        // mDevice; initKeys depends only on the layout and on type.
        initDatas();
        initViews();
        initKeys();
    }

    /**
     * The back button is wired here for every type, and the long-press listener on the title is
     * the only way into the rename dialog.
     */
    private void initViews() {
        findViewById(R.id.btn_smart_back).setOnClickListener(this);
        textTitle = (TextView) findViewById(R.id.smart_title);
        textTitle.setText(mDevice.GetDeviceName());
        textTitle.setOnLongClickListener(this);
    }

    /**
     * The device comes from global state rather than the intent, so ETGlobal.mCurrentDevice must
     * be set by whatever starts this activity.
     */
    private void initDatas() {
        mDevice = ETGlobal.mCurrentDevice;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Registers this activity as click listener for each remote button of the current type's
     * layout. The ids wired here and the cases in onClick must match one for one: a wired button
     * without a case does nothing, and a case without wiring is never reached.
     */
    private void initKeys() {
        // DVD layout: 19 buttons, each handled by one case of the DVD branch in onClick.
        if (type.equals("DVD")) {
            TextView text_fragment_step_know_dvd_power = (TextView) findViewById(R.id.text_fragment_step_know_dvd_power);
            text_fragment_step_know_dvd_power.setOnClickListener(this);

            TextView text_fragment_step_know_dvd_oc = (TextView) findViewById(R.id.text_fragment_step_know_dvd_oc);
            text_fragment_step_know_dvd_oc.setOnClickListener(this);

            TextView text_fragment_step_know_dvd_pause = (TextView) findViewById(R.id.text_fragment_step_know_dvd_pause);
            text_fragment_step_know_dvd_pause.setOnClickListener(this);

            TextView text_fragment_step_know_dvd_play = (TextView) findViewById(R.id.text_fragment_step_know_dvd_play);
            text_fragment_step_know_dvd_play.setOnClickListener(this);

            TextView text_fragment_step_know_dvd_stop = (TextView) findViewById(R.id.text_fragment_step_know_dvd_stop);
            text_fragment_step_know_dvd_stop.setOnClickListener(this);

            TextView text_fragment_step_know_dvd_mute = (TextView) findViewById(R.id.text_fragment_step_know_dvd_mute);
            text_fragment_step_know_dvd_mute.setOnClickListener(this);

            TextView text_fragment_step_know_dvd_up_song = (TextView) findViewById(R.id.text_fragment_step_know_dvd_up_song);
            text_fragment_step_know_dvd_up_song.setOnClickListener(this);

            TextView text_fragment_step_know_dvd_down_song = (TextView) findViewById(R.id.text_fragment_step_know_dvd_down_song);
            text_fragment_step_know_dvd_down_song.setOnClickListener(this);

            TextView text_fragment_step_know_dvd_fast_forward = (TextView) findViewById(R.id.text_fragment_step_know_dvd_fast_forward);
            text_fragment_step_know_dvd_fast_forward.setOnClickListener(this);

            TextView text_fragment_step_know_dvd_fast_back = (TextView) findViewById(R.id.text_fragment_step_know_dvd_fast_back);
            text_fragment_step_know_dvd_fast_back.setOnClickListener(this);

            TextView text_fragment_step_know_dvd_title = (TextView) findViewById(R.id.text_fragment_step_know_dvd_title);
            text_fragment_step_know_dvd_title.setOnClickListener(this);

            TextView text_fragment_step_know_dvd_standard = (TextView) findViewById(R.id.text_fragment_step_know_dvd_standard);
            text_fragment_step_know_dvd_standard.setOnClickListener(this);

            TextView text_fragment_step_know_dvd_menu = (TextView) findViewById(R.id.text_fragment_step_know_dvd_menu);
            text_fragment_step_know_dvd_menu.setOnClickListener(this);

            TextView text_fragment_step_know_dvd_ok = (TextView) findViewById(R.id.text_fragment_step_know_dvd_ok);
            text_fragment_step_know_dvd_ok.setOnClickListener(this);

            TextView text_fragment_step_know_dvd_back = (TextView) findViewById(R.id.text_fragment_step_know_dvd_back);
            text_fragment_step_know_dvd_back.setOnClickListener(this);

            TextView text_fragment_step_know_dvd_up = (TextView) findViewById(R.id.text_fragment_step_know_dvd_up);
            text_fragment_step_know_dvd_up.setOnClickListener(this);

            TextView text_fragment_step_know_dvd_down = (TextView) findViewById(R.id.text_fragment_step_know_dvd_down);
            text_fragment_step_know_dvd_down.setOnClickListener(this);

            TextView text_fragment_step_know_dvd_left = (TextView) findViewById(R.id.text_fragment_step_know_dvd_left);
            text_fragment_step_know_dvd_left.setOnClickListener(this);

            TextView text_fragment_step_know_dvd_right = (TextView) findViewById(R.id.text_fragment_step_know_dvd_right);
            text_fragment_step_know_dvd_right.setOnClickListener(this);

        } else if (type.equals("STB")) {

            // STB layout: 23 buttons, matching the 23 cases of the STB branch in onClick.
            TextView text_fragment_step_know_stb_back = (TextView) findViewById(R.id.text_fragment_step_know_stb_back);
            text_fragment_step_know_stb_back.setOnClickListener(this);

            TextView text_fragment_step_know_stb_guide = (TextView) findViewById(R.id.text_fragment_step_know_stb_guide);
            text_fragment_step_know_stb_guide.setOnClickListener(this);

            TextView text_fragment_step_know_stb1 = (TextView) findViewById(R.id.text_fragment_step_know_stb1);
            text_fragment_step_know_stb1.setOnClickListener(this);

            TextView text_fragment_step_know_stb2 = (TextView) findViewById(R.id.text_fragment_step_know_stb2);
            text_fragment_step_know_stb2.setOnClickListener(this);

            TextView text_fragment_step_know_stb3 = (TextView) findViewById(R.id.text_fragment_step_know_stb3);
            text_fragment_step_know_stb3.setOnClickListener(this);

            TextView text_fragment_step_know_stb4 = (TextView) findViewById(R.id.text_fragment_step_know_stb4);
            text_fragment_step_know_stb4.setOnClickListener(this);

            TextView text_fragment_step_know_stb5 = (TextView) findViewById(R.id.text_fragment_step_know_stb5);
            text_fragment_step_know_stb5.setOnClickListener(this);

            TextView text_fragment_step_know_stb6 = (TextView) findViewById(R.id.text_fragment_step_know_stb6);
            text_fragment_step_know_stb6.setOnClickListener(this);

            TextView text_fragment_step_know_stb7 = (TextView) findViewById(R.id.text_fragment_step_know_stb7);
            text_fragment_step_know_stb7.setOnClickListener(this);

            TextView text_fragment_step_know_stb8 = (TextView) findViewById(R.id.text_fragment_step_know_stb8);
            text_fragment_step_know_stb8.setOnClickListener(this);


            TextView text_fragment_step_know_stb_await = (TextView) findViewById(R.id.text_fragment_step_know_stb_await);
            text_fragment_step_know_stb_await.setOnClickListener(this);

            TextView text_fragment_step_know_stb9 = (TextView) findViewById(R.id.text_fragment_step_know_stb9);
            text_fragment_step_know_stb9.setOnClickListener(this);

            TextView text_fragment_step_know_stb0 = (TextView) findViewById(R.id.text_fragment_step_know_stb0);
            text_fragment_step_know_stb0.setOnClickListener(this);

            TextView text_fragment_step_know_stb_menu = (TextView) findViewById(R.id.text_fragment_step_know_stb_menu);
            text_fragment_step_know_stb_menu.setOnClickListener(this);

            TextView text_fragment_step_know_stb_volume_out = (TextView) findViewById(R.id.text_fragment_step_know_stb_volume_out);
            text_fragment_step_know_stb_volume_out.setOnClickListener(this);

            TextView text_fragment_step_know_stb_volume_in = (TextView) findViewById(R.id.text_fragment_step_know_stb_volume_in);
            text_fragment_step_know_stb_volume_in.setOnClickListener(this);

            TextView text_fragment_step_know_stb_chanel_in = (TextView) findViewById(R.id.text_fragment_step_know_stb_chanel_in);
            text_fragment_step_know_stb_chanel_in.setOnClickListener(this);

            TextView text_fragment_step_know_stb_chanel_out = (TextView) findViewById(R.id.text_fragment_step_know_stb_chanel_out);
            text_fragment_step_know_stb_chanel_out.setOnClickListener(this);

            TextView text_fragment_step_know_stb_ok = (TextView) findViewById(R.id.text_fragment_step_know_stb_ok);
            text_fragment_step_know_stb_ok.setOnClickListener(this);

            TextView text_fragment_step_know_stb_up = (TextView) findViewById(R.id.text_fragment_step_know_stb_up);
            text_fragment_step_know_stb_up.setOnClickListener(this);

            TextView text_fragment_step_know_stb_down = (TextView) findViewById(R.id.text_fragment_step_know_stb_down);
            text_fragment_step_know_stb_down.setOnClickListener(this);

            TextView text_fragment_step_know_stb_left = (TextView) findViewById(R.id.text_fragment_step_know_stb_left);
            text_fragment_step_know_stb_left.setOnClickListener(this);

            TextView text_fragment_step_know_stb_right = (TextView) findViewById(R.id.text_fragment_step_know_stb_right);
            text_fragment_step_know_stb_right.setOnClickListener(this);

        } else if (type.equals("TV")) {

            // TV layout: 25 buttons, matching the 25 cases of the TV branch in onClick.
            TextView text_fragment_step_know_tv_power = (TextView) findViewById(R.id.text_fragment_step_know_tv_power);
            text_fragment_step_know_tv_power.setOnClickListener(this);

            TextView text_fragment_step_know_tv_mute = (TextView) findViewById(R.id.text_fragment_step_know_tv_mute);
            text_fragment_step_know_tv_mute.setOnClickListener(this);

            TextView text_fragment_step_know_tv1 = (TextView) findViewById(R.id.text_fragment_step_know_tv1);
            text_fragment_step_know_tv1.setOnClickListener(this);

            TextView text_fragment_step_know_tv2 = (TextView) findViewById(R.id.text_fragment_step_know_tv2);
            text_fragment_step_know_tv2.setOnClickListener(this);

            TextView text_fragment_step_know_tv3 = (TextView) findViewById(R.id.text_fragment_step_know_tv3);
            text_fragment_step_know_tv3.setOnClickListener(this);

            TextView text_fragment_step_know_tv4 = (TextView) findViewById(R.id.text_fragment_step_know_tv4);
            text_fragment_step_know_tv4.setOnClickListener(this);

            TextView text_fragment_step_know_tv5 = (TextView) findViewById(R.id.text_fragment_step_know_tv5);
            text_fragment_step_know_tv5.setOnClickListener(this);

            TextView text_fragment_step_know_tv6 = (TextView) findViewById(R.id.text_fragment_step_know_tv6);
            text_fragment_step_know_tv6.setOnClickListener(this);

            TextView text_fragment_step_know_tv7 = (TextView) findViewById(R.id.text_fragment_step_know_tv7);
            text_fragment_step_know_tv7.setOnClickListener(this);

            TextView text_fragment_step_know_tv8 = (TextView) findViewById(R.id.text_fragment_step_know_tv8);
            text_fragment_step_know_tv8.setOnClickListener(this);


            TextView text_fragment_step_know_tv_avtv = (TextView) findViewById(R.id.text_fragment_step_know_tv_avtv);
            text_fragment_step_know_tv_avtv.setOnClickListener(this);

            TextView text_fragment_step_know_tv9 = (TextView) findViewById(R.id.text_fragment_step_know_tv9);
            text_fragment_step_know_tv9.setOnClickListener(this);

            TextView text_fragment_step_know_tv0 = (TextView) findViewById(R.id.text_fragment_step_know_tv0);
            text_fragment_step_know_tv0.setOnClickListener(this);

            TextView text_fragment_step_know_tv_menu = (TextView) findViewById(R.id.text_fragment_step_know_tv_menu);
            text_fragment_step_know_tv_menu.setOnClickListener(this);

            TextView text_fragment_step_know_tv_volume_out = (TextView) findViewById(R.id.text_fragment_step_know_tv_volume_out);
            text_fragment_step_know_tv_volume_out.setOnClickListener(this);

            TextView text_fragment_step_know_tv_volume_in = (TextView) findViewById(R.id.text_fragment_step_know_tv_volume_in);
            text_fragment_step_know_tv_volume_in.setOnClickListener(this);

            TextView text_fragment_step_know_tv_chanel_in = (TextView) findViewById(R.id.text_fragment_step_know_tv_chanel_in);
            text_fragment_step_know_tv_chanel_in.setOnClickListener(this);

            TextView text_fragment_step_know_tv_chanel_out = (TextView) findViewById(R.id.text_fragment_step_know_tv_chanel_out);
            text_fragment_step_know_tv_chanel_out.setOnClickListener(this);

            TextView text_fragment_step_know_tv_select = (TextView) findViewById(R.id.text_fragment_step_know_tv_select);
            text_fragment_step_know_tv_select.setOnClickListener(this);

            TextView text_fragment_step_know_tv_back = (TextView) findViewById(R.id.text_fragment_step_know_tv_back);
            text_fragment_step_know_tv_back.setOnClickListener(this);

            TextView text_fragment_step_know_tv_ok = (TextView) findViewById(R.id.text_fragment_step_know_tv_ok);
            text_fragment_step_know_tv_ok.setOnClickListener(this);

            TextView text_fragment_step_know_tv_up = (TextView) findViewById(R.id.text_fragment_step_know_tv_up);
            text_fragment_step_know_tv_up.setOnClickListener(this);

            TextView text_fragment_step_know_tv_down = (TextView) findViewById(R.id.text_fragment_step_know_tv_down);
            text_fragment_step_know_tv_down.setOnClickListener(this);

            TextView text_fragment_step_know_tv_left = (TextView) findViewById(R.id.text_fragment_step_know_tv_left);
            text_fragment_step_know_tv_left.setOnClickListener(this);

            TextView text_fragment_step_know_tv_right = (TextView) findViewById(R.id.text_fragment_step_know_tv_right);
            text_fragment_step_know_tv_right.setOnClickListener(this);

        }
    }

    @Override
    public void onClick(View v) {
        // Dispatch is nested: the outer test uses type, the inner switch the view id. The
        // back-button case repeats in each branch because initViews wires that id whatever the
        // type is; ids with no case fall through and do nothing.
        if (type.equals("DVD")) {
            // Every DVD code is odd and lies in the 0x60xx block. The 19 buttons use each odd
            // value from 0x6001 to 0x6025 exactly once; for example, left 0x6001, up 0x6003, ok
            // 0x6005, down 0x6007 and right 0x6009 form a run.
            switch (v.getId()) {
                case R.id.btn_smart_back:
                    finish();
                    break;
                case R.id.text_fragment_step_know_dvd_power:
                    // Example: pressing power sets mKey to 0x600B (24587), and work() then calls
                    // mDevice.Found(0x600B).
                    mKey = 0x600B; // 电源
                    work();
                    break;
                case R.id.text_fragment_step_know_dvd_oc:
                    mKey = 0x6021; // 开关
                    work();
                    break;
                case R.id.text_fragment_step_know_dvd_pause:
                    mKey = 0x601D; // 暂停
                    work();
                    break;
                case R.id.text_fragment_step_know_dvd_play:
                    mKey = 0x6011; // 播放
                    work();
                    break;
                case R.id.text_fragment_step_know_dvd_stop:
                    mKey = 0x6017; // 停止
                    work();
                    break;
                case R.id.text_fragment_step_know_dvd_mute:
                    mKey = 0x600D; // 静音
                    work();
                    break;
                case R.id.text_fragment_step_know_dvd_up_song:
                    // up_song 0x6015 and down_song 0x6019 sit either side of stop at 0x6017.
                    mKey = 0x6015; // 上一曲
                    work();
                    break;
                case R.id.text_fragment_step_know_dvd_down_song:
                    mKey = 0x6019; // 下一曲
                    work();
                    break;
                case R.id.text_fragment_step_know_dvd_fast_forward:
                    // fast_forward 0x6013 and fast_back 0x600F sit two steps either side of play
                    // at 0x6011.
                    mKey = 0x6013; // 快进
                    work();
                    break;
                case R.id.text_fragment_step_know_dvd_fast_back:
                    mKey = 0x600F; // 快退
                    work();
                    break;
                case R.id.text_fragment_step_know_dvd_title:
                    mKey = 0x601F; // 标题
                    work();
                    break;
                case R.id.text_fragment_step_know_dvd_standard:
                    mKey = 0x601B; // 制式
                    work();
                    break;
                case R.id.text_fragment_step_know_dvd_menu:
                    mKey = 0x6023; // 菜单
                    work();
                    break;
                case R.id.text_fragment_step_know_dvd_ok:
                    mKey = 0x6005; // 确定
                    work();
                    break;
                case R.id.text_fragment_step_know_dvd_up:
                    mKey = 0x6003; // 上
                    work();
                    break;
                case R.id.text_fragment_step_know_dvd_down:
                    mKey = 0x6007; // 下
                    work();
                    break;
                case R.id.text_fragment_step_know_dvd_left:
                    mKey = 0x6001; // 左
                    work();
                    break;
                case R.id.text_fragment_step_know_dvd_right:
                    mKey = 0x6009; // 右
                    work();
                    break;
                case R.id.text_fragment_step_know_dvd_back:
                    mKey = 0x6025; // 返回
                    work();
                    break;
            }
        } else if (type.equals("STB")) {
            // The 23 STB codes fill every odd value from 0x4001 to 0x402D exactly once; the await
            // button takes the lowest, 0x4001, and the menu button the highest, 0x402D.
            switch (v.getId()) {
                case R.id.btn_smart_back:
                    finish();
                    break;
                case R.id.text_fragment_step_know_stb_back:
                    // STB codes all lie in the 0x40xx block. The digits rise by 2 from 0x4003 for
                    // 1 to 0x4011 for 8, and then 9 is 0x4013, guide 0x4015 and 0 is 0x4017.
                    mKey = 0x4019;// 返回
                    work();
                    break;
                case R.id.text_fragment_step_know_stb_guide:
                    mKey = 0x4015;// 指南菜单
                    work();
                    break;
                case R.id.text_fragment_step_know_stb1:
                    mKey = 0x4003;// 1
                    work();
                    break;
                case R.id.text_fragment_step_know_stb2:
                    mKey = 0x4005;// 2
                    work();
                    break;
                case R.id.text_fragment_step_know_stb3:
                    mKey = 0x4007;// 3
                    work();
                    break;
                case R.id.text_fragment_step_know_stb4:
                    mKey = 0x4009;// 4
                    work();
                    break;
                case R.id.text_fragment_step_know_stb5:
                    mKey = 0x400B;// 5
                    work();
                    break;
                case R.id.text_fragment_step_know_stb6:
                    mKey = 0x400D;// 6
                    work();
                    break;
                case R.id.text_fragment_step_know_stb7:
                    mKey = 0x400F;// 7
                    work();
                    break;
                case R.id.text_fragment_step_know_stb8:
                    mKey = 0x4011;// 8
                    work();
                    break;
                case R.id.text_fragment_step_know_stb_await:
                    mKey = 0x4001; // 待机
                    work();
                    break;
                case R.id.text_fragment_step_know_stb9:
                    mKey = 0x4013; // 9
                    work();
                    break;
                case R.id.text_fragment_step_know_stb0:
                    mKey = 0x4017; // 0
                    work();
                    break;
                case R.id.text_fragment_step_know_stb_menu:
                    mKey = 0x402D; // 菜单
                    work();
                    break;
                case R.id.text_fragment_step_know_stb_volume_out:
                    // volume_out and volume_in carry the same trailing note but send different
                    // codes, 0x4027 and 0x4025; the same holds for chanel_in 0x4029 and chanel_out
                    // 0x402B, so only the id tells each pair apart.
                    mKey = 0x4027; //  音量
                    work();
                    break;
                case R.id.text_fragment_step_know_stb_volume_in:
                    mKey = 0x4025; //  音量
                    work();
                    break;
                case R.id.text_fragment_step_know_stb_chanel_in:
                    mKey = 0x4029; //  频道
                    work();
                    break;
                case R.id.text_fragment_step_know_stb_chanel_out:
                    mKey = 0x402B; //  频道
                    work();
                    break;
                case R.id.text_fragment_step_know_stb_ok:
                    mKey = 0x401F; // 确定
                    work();
                    break;
                case R.id.text_fragment_step_know_stb_up:
                    mKey = 0x401B; // 上
                    work();
                    break;
                case R.id.text_fragment_step_know_stb_down:
                    mKey = 0x4023; // 下
                    work();
                    break;
                case R.id.text_fragment_step_know_stb_left:
                    mKey = 0x401D; // 左
                    work();
                    break;
                case R.id.text_fragment_step_know_stb_right:
                    mKey = 0x4021; // 右
                    work();
                    break;
            }
        } else if (type.equals("TV")) {
            // The 25 TV codes fill every odd value from 0x2001 to 0x2031 exactly once. Digits 1 to
            // 8 climb by 2 from 0x200F to 0x201D and 9 follows at 0x201F, but 0 is 0x2023 because
            // 0x2021 is taken by the select button.
            switch (v.getId()) {
                case R.id.btn_smart_back:
                    finish();
                    break;
                case R.id.text_fragment_step_know_tv_power:
                    mKey = 0x200B; // 电源
                    work();
                    break;
                case R.id.text_fragment_step_know_tv_mute:
                    mKey = 0x200D; // 静音
                    work();
                    break;
                case R.id.text_fragment_step_know_tv1:
                    mKey = 0x200F; // 1
                    work();
                    break;
                case R.id.text_fragment_step_know_tv2:
                    mKey = 0x2011; // 2
                    work();
                    break;
                case R.id.text_fragment_step_know_tv3:
                    mKey = 0x2013; // 3
                    work();
                    break;
                case R.id.text_fragment_step_know_tv4:
                    mKey = 0x2015; // 4
                    work();
                    break;
                case R.id.text_fragment_step_know_tv5:
                    mKey = 0x2017; // 5
                    work();
                    break;
                case R.id.text_fragment_step_know_tv6:
                    mKey = 0x2019; // 6
                    work();
                    break;
                case R.id.text_fragment_step_know_tv7:
                    mKey = 0x201B; // 7
                    work();
                    break;
                case R.id.text_fragment_step_know_tv8:
                    mKey = 0x201D; // 8
                    work();
                    break;
                case R.id.text_fragment_step_know_tv_avtv:
                    mKey = 0x2025; // AV/TV
                    work();
                    break;
                case R.id.text_fragment_step_know_tv9:
                    mKey = 0x201F; // 9
                    work();
                    break;
                case R.id.text_fragment_step_know_tv0:
                    mKey = 0x2023; // 0
                    work();
                    break;
                case R.id.text_fragment_step_know_tv_menu:
                    mKey = 0x2005; // 菜单
                    work();
                    break;
                case R.id.text_fragment_step_know_tv_volume_out:
                    // The volume pair (0x2001, 0x2009) and channel pair (0x2003, 0x2007)
                    // interleave around the menu code 0x2005.
                    mKey = 0x2001; //  音量
                    work();
                    break;
                case R.id.text_fragment_step_know_tv_volume_in:
                    mKey = 0x2009; //  音量
                    work();
                    break;
                case R.id.text_fragment_step_know_tv_chanel_in:
                    mKey = 0x2003; //  频道
                    work();
                    break;
                case R.id.text_fragment_step_know_tv_chanel_out:
                    mKey = 0x2007; //  频道
                    work();
                    break;
                case R.id.text_fragment_step_know_tv_select:
                    mKey = 0x2021; // 选择
                    work();
                    break;
                case R.id.text_fragment_step_know_tv_back:
                    mKey = 0x2027; // 返回
                    work();
                    break;
                case R.id.text_fragment_step_know_tv_ok:
                    mKey = 0x2029; // 确定
                    work();
                    break;
                case R.id.text_fragment_step_know_tv_up:
                    mKey = 0x202B; // 上
                    work();
                    break;
                case R.id.text_fragment_step_know_tv_down:
                    // down is 0x2031, the top of the TV block, while left and right take 0x202D
                    // and 0x202F just below it.
                    mKey = 0x2031; // 下
                    work();
                    break;
                case R.id.text_fragment_step_know_tv_left:
                    mKey = 0x202D; // 左
                    work();
                    break;
                case R.id.text_fragment_step_know_tv_right:
                    mKey = 0x202F; // 右
                    work();
                    break;
            }
        }
    }

    /**
     * Sends the code for the button stored in mKey; it relies on onClick having set mKey first.
     * Either lookup can fail quietly: if the device has no key for mKey, or that key holds no
     * value, the press is dropped with no message to the user.
     */
    public void work() {
        ETKey key = mDevice.Found(mKey);
        if (key == null) {
            return;
        }
        byte[] code = key.GetKeyValue();
        if (code == null) {
            return;
        }
        // The target is read from MainApplication.zigData on every press, so a change to
        // mCurrentDeviceInfo elsewhere applies to the next send.
        Constant.mSerial.Transmit(MainApplication.zigData.mCurrentDeviceInfo,
                code);
    }

    /**
     * Only the title has this listener. Returning true marks the long press as handled, so Android
     * does not also deliver a click when the finger lifts.
     */
    @Override
    public boolean onLongClick(View v) {
        editDeviceName();
        return true;
    }

    /**
     * Opens a rename dialog that shows the current name and an input field. Confirm trims the
     * input and applies it only if something is left, and Cancel just closes the dialog.
     */
    private void editDeviceName() {
        final Dialog dialog = new Dialog(this, R.style.CommonDialog);
        // Touching outside the dialog does not close it, but the dialog stays cancelable, so the
        // system back key still can.
        dialog.setCanceledOnTouchOutside(false);

        View root = getLayoutInflater().inflate(R.layout.dialog_zig_edit_dname, null);

        TextView viewName = (TextView) root.findViewById(R.id.tv_zig_edit_old_name);
        viewName.setText(mDevice.GetDeviceName());

        EditText etName = (EditText) root.findViewById(R.id.tv_zig_edit_new_name);
        root.findViewById(R.id.btn_zig_resume).setOnClickListener(v -> {
            // Example: "  Living Room  " becomes "Living Room" and is applied, while "   " trims
            // to "" and TextUtils.isEmpty makes the tap do nothing, leaving the dialog open.
            String name = etName.getText().toString().trim();
            if (!TextUtils.isEmpty(name)) {
                // The name is set on the same object held by ETGlobal.mCurrentDevice (unless that
                // field was reassigned after onCreate), so other readers of that field see the new
                // name.
                mDevice.SetDeviceName(name);
                textTitle.setText(name);
                dialog.dismiss();
            }
        });
        // mDevice and the title keep the old name when the dialog is closed this way.
        root.findViewById(R.id.btn_zig_cancel).setOnClickListener(v -> dialog.dismiss());

        dialog.setContentView(root);
        dialog.show();

        // Posted 100 ms later on this thread's looper so that the dialog window from show() exists
        // first. toggleSoftInput switches the keyboard's visibility rather than forcing it; here
        // it gets 0 as show flags and HIDE_NOT_ALWAYS as hide flags.
        new Handler().postDelayed(() -> {
            // 显示软键盘
            InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            manager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }, 100);
    }
}
