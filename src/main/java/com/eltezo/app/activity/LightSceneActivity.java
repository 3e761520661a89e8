/*
 * Edits one device's level, hue and saturation inside a scene and saves them to the scene.
 * onCreate finds the device by uid and the scene by sceneId in the shared zigData. initView then
 * reads the device's stored values from the scene's parallel arrays into the fields and bars.
 * Every bar change queues its bar id and value and posts an Integer. setDeviceHueSatLevel then
 * sends that value to the device on a pool thread and updates the fields, so the light shows the
 * setting. DeviceHueSat events from the bus also update the fields and bars. The save button hands
 * the fields and the device's current state to addDeviceToSence and closes the screen.
 */
package com.eltezo.app.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.eltezo.app.bean.SceneDetails;
import com.eltezo.app.busbean.DeviceHueSat;
import com.eltezo.app.utils.Constant;
import com.eltezo.zllctl.DeviceInfo;
import com.ixroto.activity.R;
import com.ixroto.appllication.MainApplication;
import com.ixroto.util.MyLog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class LightSceneActivity extends AppCompatActivity {
    private static final String TAG = "LightSceneActivity";
    private DeviceInfo deviceInfo;
    private short sceneId;
    private String sceneName;
    private int deviceUid;
    private SceneDetails sceneDetails;
    private SeekBar sb_light,sb_color,sb_sat;
    /**
     * Held as 0..255 ints; these are the values the save button writes into the scene.
     */
    private int deviceSat,deviceHue,deviceLevel;
    // Bar id and value of each move, queued on the main thread in posting order.
    private final Queue<int[]> pendingMoves = new ConcurrentLinkedQueue<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_light_scene);
        sceneId = getIntent().getShortExtra("sceneId",(short) 0);
        sceneName = getIntent().getStringExtra("sceneName");
        deviceUid = getIntent().getIntExtra("deviceUid",0);
        List<DeviceInfo> deviceInfoList = MainApplication.zigData.deviceInfoList;
        // The whole list is scanned, so the last entry with a matching uid wins.
        for (DeviceInfo info:deviceInfoList){
            if (info.getUId() == deviceUid){
                deviceInfo = info;
            }
        }
        sceneDetails = MainApplication.zigData.sceneDetailsMap.get(sceneId);
        initView();
    }

    private void initView(){
        findViewById(R.id.btn_smart_back).setOnClickListener(v -> finish());
        TextView tv_sTitle = findViewById(R.id.smart_title);
        tv_sTitle.setText(sceneName);
        TextView tv_dName = findViewById(R.id.tv_zig_head_name);
        tv_dName.setText(deviceInfo.getDeviceName());
        findViewById(R.id.img_zig_dname_head_edit).setVisibility(View.GONE);
        Button btn_save = findViewById(R.id.btn_smart);
        btn_save.setVisibility(View.VISIBLE);
        btn_save.setBackgroundResource(R.drawable.zig_save);
        btn_save.setOnClickListener(v -> {
            MyLog.d("serial","deviceLevel = " + deviceLevel + "  deviceHue = " + deviceHue
                    + "   deviceSat = " + deviceSat);
            // Each field is 0..255, so the byte cast keeps its bits; e.g. hue 200 is sent as -56.
            // The state sent is the device's current one, which the switch below may have changed.
            // The screen closes without waiting for a result.
            Constant.mSerial.addDeviceToSence(sceneName,deviceUid, deviceInfo.getDeviceId(), deviceInfo.getDeviceState(), (byte) deviceLevel,
                    (byte) deviceHue, (byte) deviceSat, 0, (byte) 0);
            finish();
        });
        sb_color = findViewById(R.id.sb_zig_scene_color);
        sb_light = findViewById(R.id.sb_zig_scene_light);
        sb_sat = findViewById(R.id.sb_zig_scene_sat);
        sb_color.setMax(255);
        sb_sat.setMax(255);
        sb_light.setMax(255);
        sb_color.setOnSeekBarChangeListener(seekBarChangeListener);
        sb_light.setOnSeekBarChangeListener(seekBarChangeListener);
        sb_sat.setOnSeekBarChangeListener(seekBarChangeListener);
        // getuId, getData2, getData3 and getData4 are parallel arrays indexed by the device's slot
        // in the scene. The & 0xff turns each stored signed byte back into 0..255; e.g. -56
        // becomes 200. If the uid is absent, the fields and bars stay at 0.
        for (int i = 0; i < sceneDetails.getuId().length; i++){
            if (sceneDetails.getuId()[i] == deviceUid){
                deviceLevel = ((int) (sceneDetails.getData2()[i])) & 0xff;
                deviceHue =  ((int) (sceneDetails.getData3()[i])) & 0xff;
                deviceSat =  ((int) (sceneDetails.getData4()[i])) & 0xff;
                sb_light.setProgress(deviceLevel);
                sb_color.setProgress(deviceHue);
                sb_sat.setProgress(deviceSat);
                break;
            }
        }
        ImageView img_switch = findViewById(R.id.img_zig_scene_light_switch);
        img_switch.setBackgroundResource(deviceInfo.getDeviceState() == 1 ? R.drawable.zig_device_light_on : R.drawable.zig_device_light_off);
        img_switch.setOnClickListener(v -> {
            int deviceState = 1 - deviceInfo.getDeviceState();
            // The switch acts on the live device at once; it reaches the scene only through the
            // state read on save.
            Constant.mSerial.setDeviceState(deviceInfo, deviceState);
            img_switch.setBackgroundResource(deviceState == 1 ? R.drawable.zig_device_light_on : R.drawable.zig_device_light_off);
            deviceInfo.setDeviceState((byte) deviceState);
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered for the whole visible span regardless of device type, unlike LightActivity,
        // and no current values are requested here.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setSeekBarNumber(DeviceHueSat deviceHueSat){
        if (deviceHueSat.getUid() != deviceInfo.getUId()){
            return;
        }
        switch (deviceHueSat.getTag()){
            case "hue":
                deviceHue = deviceHueSat.getParamters();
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
        // Taken in order under the lock, so pool threads send one command at a time.
        int[] pending = pendingMoves.poll();
        if (pending == null){
            return;
        }
        progress = pending[1];
        switch (pending[0]){
            case R.id.sb_zig_scene_color: //颜色
                // The field is updated so a later save and the paired saturation command both use
                // this hue.
                deviceHue = progress;
                Constant.mSerial.setDeviceHueSat(deviceInfo, (byte) (int) progress, (byte) deviceSat);
                break;
            case R.id.sb_zig_scene_sat: //饱和度
                deviceSat = progress;
                Constant.mSerial.setDeviceHueSat(deviceInfo, (byte) deviceHue, (byte) (int) progress);
                break;
            case R.id.sb_zig_scene_light: //亮度
                // Level is kept too, so the save writes the last value sent.
                deviceLevel = progress;
                Constant.mSerial.setDeviceLevel(deviceInfo,(byte) (int) progress);
                break;

        }
    }

    private SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Every progress change queues here, whether it comes from the user or from
            // setProgress in initView or setSeekBarNumber. Each post later takes one entry, in
            // order.
            pendingMoves.add(new int[]{seekBar.getId(), progress});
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
