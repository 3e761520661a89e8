/*
 * Shows one device's detail screen: its name (editable through a dialog), an on/off switch, a
 * timer button and, when type is 2, hue, saturation and level bars each spanning 0..255. For type
 * 2, onStart registers on EventBus and asks Constant.mSerial for the three current values, which
 * come back as DeviceHueSat events that setSeekBarNumber applies on the main thread. A user move
 * queues the bar id and value in pendingMoves and posts an Integer. setDeviceHueSatLevel then
 * takes that entry on a pool thread and sends the matching serial command. Hue and saturation go
 * out as a pair, so the last known value of each is kept in fields that both paths share.
 */
package com.eltezo.app.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.eltezo.app.busbean.DeviceHueSat;
import com.eltezo.app.utils.Constant;
import com.eltezo.zllctl.DeviceInfo;
import com.ixroto.activity.R;
import com.ixroto.appllication.MainApplication;
import com.ixroto.util.MyLog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class LightActivity extends AppCompatActivity implements View.OnClickListener{
    private static final String TAG = "LightActivity";
    private DeviceInfo deviceInfo;
    /**
     * Only 2 gets the three bars, their listener and the bus registration; any other value hides
     * those rows in initView.
     */
    private int type;//设备灯的类型

    private TextView et_dName;
    private SeekBar sb_light,sb_color,sb_sat;

    private ImageView img_switch;
    /**
     * Until a reply or a move sets them, a hue move is paired with saturation 200 and a saturation
     * move with hue 0.
     */
    private int deviceHue,deviceLevel,deviceSat = 0xc8;//200
    // Bar id and value of each user move, queued on the main thread in posting order.
    private final Queue<int[]> pendingMoves = new ConcurrentLinkedQueue<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_light);
        // The uid and type come from the launching Intent and both default to 0 when absent; 0 is
        // not type 2, so the bars then stay hidden.
        int id = getIntent().getIntExtra("deviceUid",0);
        type = getIntent().getIntExtra("type",0);
        deviceInfo = MainApplication.zigData.getDeviceInfo(id);
        initView();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering before the requests lets any DeviceHueSat event posted after them reach
        // setSeekBarNumber.
        if (type == 2){
            EventBus.getDefault().register(this);
            Constant.mSerial.getDeviceHue(deviceInfo);
            Constant.mSerial.getDeviceSat(deviceInfo);
            Constant.mSerial.getDeviceLevel(deviceInfo);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Uses the same type check as onStart, so unregister runs only when register did.
        if (type == 2){
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setSeekBarNumber(DeviceHueSat deviceHueSat){
        // Events for any other device uid are ignored, so only this screen's device moves the
        // bars.
        if (deviceHueSat.getUid() != deviceInfo.getUId()){
            return;
        }
        // The tag picks which field and bar receive the value; an unknown tag changes nothing.
        switch (deviceHueSat.getTag()){
            case "hue":
                deviceHue = deviceHueSat.getParamters();
                // setProgress fires the seek bar listener, which sends only the user's moves.
                sb_color.setProgress(deviceHue);
                break;
            case "sat":
                deviceSat = deviceHueSat.getParamters();
                sb_sat.setProgress(deviceSat);
                break;
            case "level":
                deviceLevel = deviceHueSat.getParamters();
                sb_light.setProgress(deviceLevel);
                break;
        }
    }

    //在后台线程发送控制命令
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public synchronized void setDeviceHueSatLevel(Integer progress){
        MyLog.d(TAG,"progress = " + progress);
        // The listener queues the bar id and value on the main thread just before the post. They
        // are taken in order under the lock, so pool threads send one command at a time.
        int[] pending = pendingMoves.poll();
        if (pending == null){
            return;
        }
        progress = pending[1];
        // The queued bar id, not the posted Integer, decides which command goes out.
        switch (pending[0]){
            case R.id.sb_zig_color:
                // (byte)(int) unboxes the Integer and then narrows it. Values 0..255 keep their
                // bits, e.g. 200 is sent as byte -56 (0xC8). Hue is paired with the last known
                // saturation, and kept for the saturation bar.
                deviceHue = progress;
                Constant.mSerial.setDeviceHueSat(deviceInfo, (byte) (int) progress, (byte) deviceSat);
                break;
            case R.id.sb_zig_sat:
                // Saturation is paired with the last known hue.
                deviceSat = progress;
                Constant.mSerial.setDeviceHueSat(deviceInfo, (byte) deviceHue, (byte) (int) progress);
                break;
            case R.id.sb_zig_light:
                // Level is a single value, so it is sent alone with no pairing.
                Constant.mSerial.setDeviceLevel(deviceInfo,(byte) (int) progress);
                break;
        }
    }

    /**
     * 初始化界面
     */
    private void initView() {
        findViewById(R.id.btn_smart_back).setOnClickListener(this);
        TextView tv_title = findViewById(R.id.smart_title);
        tv_title.setText(R.string.zig_device_detail);
        et_dName = findViewById(R.id.tv_zig_head_name);
        et_dName.setText(deviceInfo.getDeviceName());
        //编辑设备名称
        findViewById(R.id.img_zig_dname_head_edit).setOnClickListener(this);
        // setMax(255) keeps every bar value within the 0..255 range that the byte casts in
        // setDeviceHueSatLevel carry without loss.
        if (type == 2){
            sb_color = findViewById(R.id.sb_zig_color);
            sb_light = findViewById(R.id.sb_zig_light);
            sb_sat = findViewById(R.id.sb_zig_sat);
            sb_color.setMax(255);
            sb_sat.setMax(255);
            sb_light.setMax(255);
            sb_color.setOnSeekBarChangeListener(seekBarChangeListener);
            sb_light.setOnSeekBarChangeListener(seekBarChangeListener);
            sb_sat.setOnSeekBarChangeListener(seekBarChangeListener);
        }else {
            findViewById(R.id.ll_zig1).setVisibility(View.GONE);
            findViewById(R.id.ll_zig2).setVisibility(View.GONE);
            findViewById(R.id.zig_line).setVisibility(View.GONE);
        }
        //调时设定
        findViewById(R.id.btn_zig_light_timer).setOnClickListener(this);
        findViewById(R.id.btn_zig_light_mode).setOnClickListener(this);
        img_switch = findViewById(R.id.img_zig_light_switch);
        img_switch.setOnClickListener(this);
        // State 1 shows the on image; any other value shows the off image.
        img_switch.setBackgroundResource(deviceInfo.getDeviceState() == 1 ? R.drawable.zig_device_light_on : R.drawable.zig_device_light_off);
    }

    /**
     * 修改设备名称
     * @param dInfo
     */
    private void editDeviceName(DeviceInfo dInfo){
        final Dialog dialog = new Dialog(this,R.style.CommonDialog);
        // A touch outside does not close the dialog; its two buttons do.
        dialog.setCanceledOnTouchOutside(false);
        View view = getLayoutInflater().inflate(R.layout.dialog_zig_edit_dname,null);
        TextView oldName = view.findViewById(R.id.tv_zig_edit_old_name);
        oldName.setText(dInfo.getDeviceName());
        final EditText newName = view.findViewById(R.id.tv_zig_edit_new_name);
        view.findViewById(R.id.btn_zig_resume).setOnClickListener(v -> {
            String name = newName.getText().toString().trim();
            // The trimmed name goes out as bytes in the platform default charset. Only a result
            // above 0 updates the stored name and the header, and the dialog closes either way.
            int result = Constant.mSerial.ChangeDeviceName(dInfo,name.getBytes());
            if (result > 0){
                dInfo.setDeviceName(name);
                et_dName.setText(name);
            }
            dialog.dismiss();
        });
        view.findViewById(R.id.btn_zig_cancel).setOnClickListener(v -> dialog.dismiss());
        dialog.setContentView(view);
        dialog.show();
        // After 100 ms on this thread's looper the soft keyboard is toggled, so it opens for the
        // new name field.
        new Handler().postDelayed(() -> {
            //自动弹出键盘
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // 得到InputMethodManager的实例
            inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }, 100);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_smart_back:
                finish();
                break;
            case R.id.btn_zig_light_timer: //定时器
                // The timer screen gets the "device" type and this DeviceInfo as extras.
                Intent intent = new Intent(this,ZigTimerActivity.class);
                intent.putExtra("type","device");
                intent.putExtra("device",deviceInfo);
                startActivity(intent);
                break;
            case R.id.img_zig_dname_head_edit://编辑设备名称
                editDeviceName(deviceInfo);
                break;
            case R.id.img_zig_light_switch:
                // 1 - state flips 1 to 0 and 0 to 1. The command goes out first, and then the
                // image and the stored state follow the new value.
                int state = 1 - deviceInfo.getDeviceState();
                Constant.mSerial.setDeviceState(deviceInfo,state);
                img_switch.setBackgroundResource(state == 1 ? R.drawable.zig_device_light_on : R.drawable.zig_device_light_off);
                deviceInfo.setDeviceState((byte) state);
                break;
        }
    }


    private SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // A value the light reported is not sent back.
            if (!fromUser) {
                return;
            }
            // Adding before posting means the pool thread that the post wakes finds this entry. In
            // the reverse order its poll could return null and the move would be dropped.
            pendingMoves.add(new int[]{seekBar.getId(), progress});
            // The value is posted on the bus rather than sent directly, so the serial call runs in
            // the ASYNC subscriber off the main thread.
            EventBus.getDefault().post(progress);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };


}
