/*
 * Logs in to a LAN gateway through a Serial object it creates and publishes as Constant.mSerial,
 * then loads the gateway's data and opens MainZigActivity. The connect button posts
 * "connectLanByIp" with the ip from the Intent. The ASYNC subscriber runs the blocking
 * connectLANZllByIp and hands the code to connectLanByIpResult on the main thread. That method
 * either shows an error toast or starts loading and opens the next screen after 3 s. A
 * "connectLan" message runs discovery instead, and the gateway picked in a dialog feeds the same
 * by-ip path. onDestroy releases the Serial and clears the shared zigData, ending the session.
 */
package com.eltezo.app.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;

import com.eltezo.app.receiver.ZigReceiver;
import com.eltezo.app.utils.Constant;
import com.eltezo.zllctl.Serial;
import com.ixroto.activity.R;
import com.ixroto.appllication.MainApplication;
import com.ixroto.util.BaseMethod;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LoginZigActivity extends BaseActivity{
    private static final String TAG = "LoginZigActivity";
    /**
     * The two states are written by ASYNC subscribers and read by the main-thread handlers;
     * selectWhich is the dialog's current pick.
     */
    private int connectState,connectIpState,selectWhich;
    private String ip,snid;
    private Serial mSerial = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_zig);
        ip = getIntent().getStringExtra("ip");
        // LightActivity and LightSceneActivity read devices and scenes from this shared object
        // until exit clears it.
        MainApplication.zigData = Constant.ZigData.getInstance();
        findViewById(R.id.btn_connect_zig).setOnClickListener(v -> {
            //通过ip登陆
            snid = "ffffffff";
            EventBus.getDefault().post("connectLanByIp");
        });
        initSerial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    private void initSerial(){
        // An existing Serial is reused. The light screens send all their commands through
        // Constant.mSerial.
        if (mSerial == null){
            mSerial = new Serial();
        }
        mSerial.setmContext(getApplicationContext());
        Constant.mSerial = mSerial;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        exit();
    }

    public void exit() {
        if (mSerial != null){
            mSerial.releaseSource();
        }
        if (MainApplication.zigData != null) {
            MainApplication.zigData.clearData();
            MainApplication.zigData = null;
        }
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void connectLan(String msg){
        // Each String subscriber here receives every String post, so each one acts only on its own
        // message text.
        if (msg.equals("connectLan")){
            connectState = mSerial.connectLANZll();
            // The result is posted as another string, so the MAIN subscriber below shows it.
            EventBus.getDefault().post("connectLanResult");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void connectLanResult(String msg){
        if (!msg.equals("connectLanResult")){
            return;
        }
        hideDialog();
        // A code below 1 is an error: -3 is a timeout, 0 means no gateway nearby, and any other
        // value is a failure. A code of 1 or more is the gateway count, which sizes both lists
        // below.
        if (connectState < 1) {
            if (connectState == -3){
                BaseMethod.showToast("连接超时",this);
            }else if (connectState == 0){
                BaseMethod.showToast("附近没有网关",this);
            }else {
                BaseMethod.showToast("连接失败", this);
            }
        }else {
            BaseMethod.showToast("附近有"+connectState+"网关",this);
            String[] ips_content = mSerial.getGatewayIps(connectState);
            String[] snids = mSerial.getBoxSnids(connectState);
            selectWhich = 0;
            // Item 0 is preselected, matching selectWhich as reset above, so pressing OK without
            // tapping picks the first gateway. The ips and snids arrays share the same index.
            new AlertDialog.Builder(this).setTitle("选择网关").setIcon(R.mipmap.ic_launcher).setSingleChoiceItems(ips_content, 0,
                    (dialog, which) ->
                            selectWhich = which)
                    .setPositiveButton(R.string.ok, (dialog, which) -> {
                        ip = ips_content[selectWhich];
                        LoginZigActivity.this.snid = snids[selectWhich];
                        EventBus.getDefault().post("connectLanByIp");
                    }).setNegativeButton(R.string.cancel, null).show();
        }
    }

    /**
     * ASYNC runs the blocking connect off the main thread; the result and its toasts go back to
     * the main thread.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void connectLanByIp(String msg){
        if (msg.equals("connectLanByIp")){
            connectIpState = mSerial.connectLANZllByIp(ip,snid);
            runOnUiThread(this::connectLanByIpResult);
        }
    }

    public void connectLanByIpResult(){
        // A code of 0 or below is an error: -3 is a timeout, -2 a wrong account or password, and
        // any other value a failure. Only a positive code starts loading data.
        if (connectIpState <= 0) {
            if (connectIpState == -3){
                BaseMethod.showToast("连接超时",this);
            }else if (connectIpState == -2){
                BaseMethod.showToast("账号或密码错误",this);
            }else {
                BaseMethod.showToast("连接失败", this);
            }
        }else {
            showProgress("正在连接...");
            // ZigReceiver is registered for the callback action before the four requests go out.
            registerReceiver(new ZigReceiver(), new IntentFilter("com.feibi.callback"));
            mSerial.getGateWayInfo();
            mSerial.getDevices();
            mSerial.getSences();
            mSerial.getGroups();
            // MainZigActivity opens after a fixed 3 s, whether or not all replies have arrived,
            // unless the user has left this screen, whose onDestroy ends the session.
            new Handler().postDelayed(()-> runOnUiThread(() -> {
                if (!isFinishing()) start(LoginZigActivity.this);
            }), 3000);
        }
    }

    public void start(Context context) {
        // Closes the progress dialog shown when loading began.
        hideDialog();
        context.startActivity(new Intent(context, MainZigActivity.class).putExtra("ip", ip));
    }
}
