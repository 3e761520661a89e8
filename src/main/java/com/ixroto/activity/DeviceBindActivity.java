/*
 * Binds a device to the signed-in account, either from a typed or scanned device number or, when
 * the type extra is 1808 or 17011, by adding a named user to a device whose number arrives in the
 * intent. In the number flow, a background thread first asks the server for the device version.
 * Version 1.3.0 or newer sends a JSON requestBindDevice command over AnyChat; older devices are
 * sent the bare number. Either send starts a 40-second timeout timer. The device's reply reaches
 * startBind, which cancels the timer and either posts a result to mHandler or, for the older flow,
 * runs MyThread to register the device with the server. mHandler, the timer, number,
 * mProgressDialog and dwTargetUserId are shared across these threads and callbacks.
 */
package com.ixroto.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.bairuitech.anychat.AnyChatCoreSDK;
import com.ixroto.appllication.MainApplication;
import com.ixroto.controlcenter.ControlCenter;
import com.ixroto.util.BaseMethod;
import com.ixroto.util.MResource;
import com.ixroto.util.MyLog;
import com.ixroto.util.RequestSmart;
import com.ixroto.util.Utils;
import com.ixroto.util.anychatUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class DeviceBindActivity extends BaseAppCompatActivity implements OnClickListener, TextWatcher, anychatUtil.bindDoorCallback {
    private String TAG = "DeviceBindActivity";
    /**
     * Request code passed to the scanner activity; onActivityResult copies the scan into the ID
     * field only for this code.
     */
    private final int REQUEST_CODE_SCAN = 1;
    private final int MSG_BIND_FAIL = 0;
    private final int MSG_BIND_SUC = 1;
    private final int MSG_BIND_TIMEOUT = 2;
    private final int MSG_NEW_BIND_SUC = 3;

    private final int MSG_BIND_NEW_USER_SUCCESS = 7;
    private final int MSG_BIND_NEW_USER_FAIL = 8;
    private final int MSG_BIND_NEW_USER_TIMEOUT = 9;
    private final int MSG_BIND_REFUSE = 10;
    private final int MSG_BIND_REMOTE_FAIL = 11;     //远程设备绑定异常
    private Button backBtn = null;
    private Button scanBtn = null;
    private Button delBtn = null;
    private Button okBtn = null;
    private EditText nameEditText = null;
    private EditText idEditText = null;
    private EditText userNameEditText = null;
    private String number;
    private String deviceName;
    private String userName;
    /**
     * Replaced in onCreate by the "type" extra. Each branch in this class tests it against "1808"
     * and "17011".
     */
    private String addType = "0";
    /**
     * AnyChat user ID of the device that answered the bind. It is set in startBind. 0 means none,
     * and MSG_BIND_SUC then only logs instead of sending addfriend.
     */
    int dwTargetUserId = 0;
    /**
     * Server path that MyThread posts to; dealBindDoor sets it before the device can answer.
     */
    private String path;

    private ProgressDialog mProgressDialog;
    private SharedPreferences sp;
    private Timer time;
    private TimerTask task;

    /**
     * Target passed to anychatUtil.sendRequest in the add-user flow; it is read from the intent
     * only for types 1808 and 17011.
     */
    private int id;


    /**
     * Runs on the thread that created the activity, the UI thread, so the toasts and navigation
     * below can run directly. Messages come from worker threads, the timeout timer and AnyChat
     * callbacks.
     */
    @SuppressLint("HandlerLeak")
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // Any result ends the wait, so the timeout is cancelled first. Otherwise a later
            // MSG_BIND_TIMEOUT could follow a success or failure.
            if (time != null) {
                time.cancel();
            }
            if (mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            switch (msg.what) {
                case MSG_BIND_FAIL:
                    BaseMethod.showToast(
                            getString(MResource.getIdByName("R.string.failure")),
                            DeviceBindActivity.this);
                    break;
                case MSG_BIND_SUC:
                    // addfriend:<id> is sent to AnyChat user 0 before the app returns to the main
                    // screen.
                    if (dwTargetUserId != 0) {
                        String cmd = "addfriend:" + dwTargetUserId;
                        byte[] buf = cmd.getBytes();
                        MyLog.i(TAG, cmd);
                        AnyChatCoreSDK.getInstance(DeviceBindActivity.this)
                                .TransBuffer(0, buf, 1024);
                        BaseMethod.showToast(
                                getString(MResource.getIdByName("R.string.success")),
                                DeviceBindActivity.this);
                        Intent intent = new Intent(DeviceBindActivity.this,
                                MainFragmentActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        MyLog.e(TAG,
                                "通知anychat服务器绑定的好友id失败，dwTargetUserId="
                                        + dwTargetUserId);
                    }
                    break;
                case MSG_BIND_TIMEOUT:
                    BaseMethod.showToast(
                            getString(MResource.getIdByName("R.string.bind_timeout")),
                            DeviceBindActivity.this);
                    break;
                // New-flow success: friend data is reloaded through ControlCenter so the main
                // screen shows the new device.
                case MSG_NEW_BIND_SUC: {
                    ControlCenter.getControlCenter().initFriendDatas(1);
                    ControlCenter.getControlCenter().getOnlineFriendDatas();
                    BaseMethod.showToast(
                            getString(MResource.getIdByName("R.string.success")),
                            DeviceBindActivity.this);
                    Intent intent = new Intent(DeviceBindActivity.this,
                            MainFragmentActivity.class);
                    startActivity(intent);
                    finish();
                }
                break;
                // The three add-user messages below come only from the sendRequest callback in
                // onClick, not from the timer.
                case MSG_BIND_NEW_USER_SUCCESS://绑定新用户成功
                    BaseMethod.showToast(
                            MResource.getIdByName("R.string.setting_tv_doorbind"),
                            DeviceBindActivity.this);
                    finish();
                    break;
                case MSG_BIND_NEW_USER_FAIL://绑定新用户失败
                    BaseMethod.showToast(
                            MResource.getIdByName("R.string.bind_fail"),
                            DeviceBindActivity.this);
                    break;
                case MSG_BIND_NEW_USER_TIMEOUT://绑定新用户超时
                    BaseMethod.showToast(
                            MResource.getIdByName("R.string.str_returncode_timeout"),
                            DeviceBindActivity.this);
                    break;
                case MSG_BIND_REFUSE: {
                    BaseMethod.showToast(
                            MResource.getIdByName("R.string.reject_bind"),
                            DeviceBindActivity.this);
                }
                break;
                case MSG_BIND_REMOTE_FAIL: {
                    BaseMethod.showToast(
                            MResource.getIdByName("R.string.remote_device_bind_error"),
                            DeviceBindActivity.this);
                }
                break;
                default:
                    break;
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        MainApplication.getInstance().addActivity(this);
        // Read before setContentView and initView because initView hides or shows fields based on
        // the type.
        addType = getIntent().getStringExtra("type");
        if (addType.equals("1808") || addType.equals("17011")) {
            number = getIntent().getStringExtra("number");
            id = getIntent().getIntExtra("id", 0);
        }
        setContentView(R.layout.activity_bind_device);
        sp = getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
        initView();
        setListener();
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setTitle(MResource.getIdByName("R.string.is_binding"));
        mProgressDialog.setMessage(getString(MResource
                .getIdByName("R.string.waiting")));

        //添加绑定门铃接口回调
        anychatUtil.getInstance().setBindDoorCallback(this);
        // Enters the AnyChat room so TransBuffer replies can reach startBind. onDestroy leaves it.
        AnyChatCoreSDK.getInstance(this).EnterRoom(1, "");

    }

    private void initView() {
        backBtn = (Button) findViewById(R.id.btn_history_title_back);
        scanBtn = (Button) findViewById(R.id.btn_history_title_scan);
        delBtn = (Button) findViewById(R.id.button_del);
        okBtn = (Button) findViewById(R.id.button_bind);
        nameEditText = (EditText) findViewById(R.id.edittext_device_name);
        idEditText = (EditText) findViewById(R.id.edittext_device_id);
        userNameEditText = (EditText) findViewById(R.id.edittext_user_name);
        // Add-user mode: the device number is fixed and shown read-only in the name field. Only
        // the user name is edited, and the scan button and ID row are hidden.
        if (addType.equals("1808") || addType.equals("17011")) {

            findViewById(R.id.textview_user_name).setVisibility(View.VISIBLE);
            userNameEditText.setVisibility(View.VISIBLE);
            userNameEditText.requestFocus();
            nameEditText.setText(number);
            nameEditText.setEnabled(false);
            findViewById(R.id.relativelayout_1).setVisibility(View.GONE);
            findViewById(R.id.textview_device_id).setVisibility(View.GONE);
            scanBtn.setVisibility(View.GONE);
        }
        // The delete button starts hidden; afterTextChanged shows it once the ID field has
        // non-blank text.
        delBtn.setVisibility(View.GONE);
    }

    private void setListener() {
        if (backBtn != null) {
            backBtn.setOnClickListener(this);
        }
        if (scanBtn != null) {
            scanBtn.setOnClickListener(this);
        }
        if (delBtn != null) {
            delBtn.setOnClickListener(this);
        }
        if (okBtn != null) {
            okBtn.setOnClickListener(this);
        }
        if (idEditText != null) {
            idEditText.addTextChangedListener(this);
        }
    }

    /**
     * 二维码接收回调方法
     * requestCode：返回的标识码
     * resultCode：返回的标志位，RESULT_OK表示成功,成功后获取数据
     * data：  附加数据信息
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // data can be null when the scanner is cancelled, so it is logged only when present.
        MyLog.i(TAG, "onActivityResult requestCode=" + requestCode
                + ", resultCode=" + resultCode);
        if(data != null) {
            MyLog.i(TAG, "data="+ data.getStringExtra("result"));
        }
        if (requestCode == REQUEST_CODE_SCAN && resultCode == RESULT_OK) {
            String scanResult = data.getStringExtra("result");
            // Setting the text triggers afterTextChanged, which shows the delete button.
            idEditText.setText(scanResult);

        }
    }

    @Override
    public void onClick(View v) {
        // View IDs are compared through MResource lookups by resource name.
        if (v.getId() == MResource.getIdByName("R.id.btn_history_title_back")) {
            finish();
        }//调用摄像头做二维码扫描
        else if (v.getId() == MResource
                .getIdByName("R.id.btn_history_title_scan")) {
            Intent intent = new Intent(this, MipcaActivityCapture.class);
            startActivityForResult(intent, REQUEST_CODE_SCAN);
        } else if (v.getId() == MResource.getIdByName("R.id.button_del")) {
            idEditText.setText("");

        } else if (v.getId() == MResource.getIdByName("R.id.button_bind")) {
            // In add-user mode number was fixed in onCreate. Otherwise it is taken from the ID
            // field on each press.
            if (!addType.equals("1808") && !addType.equals("17011")) {
                number = idEditText.getText().toString().trim();
            }
            deviceName = nameEditText.getText().toString().trim();
            userName = userNameEditText.getText().toString().trim();
            // Names containing ASCII or full-width parentheses are rejected before any
            // type-specific check.
            if (deviceName.contains("(") || deviceName.contains(")") || deviceName.contains("（") || deviceName.contains("）")) {
                BaseMethod.showToast(getString(MResource.getIdByName("R.string.input_name_error")), this);
                return;
            }
            if (!addType.equals("1808") && !addType.equals("17011")) {
                // Local lookup of a bound device whose device_name equals the entered number. A
                // null or empty result means it is not yet bound.
                String serialNumber = Utils.isBindDevice(DeviceBindActivity.this, "device_name=?", new String[]{number});
                // Checks run in order: empty ID, then fewer than 14 characters, then not yet
                // bound. Only the third starts the server check. For example, a 13-character
                // number shows enter_imei.
                if (idEditText.getText().toString().trim().isEmpty()) {
                    BaseMethod.showToast(
                            getString(MResource.getIdByName("R.string.input_error")),
                            this);
                } else if (number.length() < 14) {
                    BaseMethod.showToast(
                            getString(MResource.getIdByName("R.string.enter_imei")),
                            this);
                } else if (serialNumber == null || serialNumber.equals("")) {
                    // Network work runs off the UI thread. The dialog is shown, and every branch
                    // dismisses it, through runOnUiThread.
                    new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mProgressDialog.show();
                                }
                            });
                            String jsonData = Utils.sendGetResquest(DeviceBindActivity.this, "/app/device_version?imei=" + number);
                            // A null reply, or one of 14 characters or fewer, is reported as
                            // network unavailable rather than parsed.
                            if (jsonData != null && jsonData.length() > 14) {
                                try {
                                    JSONObject jsonObject = new JSONObject(jsonData);
                                    if ("success".contentEquals(jsonObject.getString("status"))) {
                                        String deviceVersion = jsonObject.getString("version");
                                        // Versions are compared as strings, character by
                                        // character, ignoring case. "1.4.0" gives a positive
                                        // result and takes the new flow; "1.2.9" is negative and
                                        // takes the old one.
                                        if (deviceVersion.compareToIgnoreCase("1.3.0") >= 0) {
                                            MyLog.i(TAG, "新绑定流程,设备版本号：" + deviceVersion);
                                            // Called on this worker thread, unlike dealBindDoor,
                                            // which is posted to the UI thread.
                                            newDealBindDoor();
                                        } else {
                                            MyLog.i(TAG, "旧绑定流程，设备版本号：" + deviceVersion);
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    dealBindDoor();
                                                }
                                            });
                                        }
                                    } else {
                                        // On a non-success status the server's code is appended to
                                        // the bind_fail message.
                                        final String code = jsonObject.getString("code");
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (mProgressDialog.isShowing()) {
                                                    mProgressDialog.dismiss();
                                                }
                                                BaseMethod.showToast(
                                                        getString(R.string.bind_fail) + " Error:" + code,
                                                        DeviceBindActivity.this);
                                            }
                                        });
                                    }
                                } catch (Exception e) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (mProgressDialog.isShowing()) {
                                                mProgressDialog.dismiss();
                                            }
                                            BaseMethod.showToast(
                                                    getString(R.string.bind_fail) + " Error:Server",
                                                    DeviceBindActivity.this);
                                        }
                                    });
                                }
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mProgressDialog.isShowing()) {
                                            mProgressDialog.dismiss();
                                        }
                                        BaseMethod.showToast(
                                                getString(R.string.net_unavailable),
                                                DeviceBindActivity.this);
                                    }
                                });
                            }
                        }
                    }.start();
                } else {
                    BaseMethod.showToast(
                            getString(MResource.getIdByName("R.string.had_binded")),
                            this);
                }
            } else {
                // Add-user mode requires a user name. The bytes built from user name, number and
                // device name go to the device with ID id.
                if (TextUtils.isEmpty(userName)) {
                    BaseMethod.showToast(
                            getString(MResource.getIdByName("R.string.enter_name")),
                            DeviceBindActivity.this);
                    return;
                }
                byte[] dataByte = RequestSmart.requestAddUser(userName, number, deviceName);

                if (!mProgressDialog.isShowing()) mProgressDialog.show();
                anychatUtil.getInstance().sendRequest(id, dataByte, new anychatUtil.AnychatCallback() {
                    @Override
                    public void onSuccess(String message) {
                        if (mHandler != null) {
                            mHandler.sendEmptyMessage(MSG_BIND_NEW_USER_SUCCESS);
                        }
                    }

                    @Override
                    public void OnFail(String message) {
                        // Only the exact message "timeout" maps to the timeout toast. Any other
                        // failure, including null or empty, is a plain failure.
                        if (!TextUtils.isEmpty(message) && message.equals("timeout")) {
                            if (mHandler != null) {
                                mHandler.sendEmptyMessage(MSG_BIND_NEW_USER_TIMEOUT);
                            }
                        } else {
                            if (mHandler != null) {
                                mHandler.sendEmptyMessage(MSG_BIND_NEW_USER_FAIL);
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * New flow. anychatUtil.number holds the pending device number until onDestroy clears it. The
     * JSON command carries the number and the NAME saved in USERINFO, and it is built by
     * concatenation, so neither value is escaped. It is sent with TransBuffer to user -1, and the
     * 40-second timeout starts.
     */
    private void newDealBindDoor() {
        anychatUtil.number = number;
        SharedPreferences sharedPreferences = getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
        String userName = sharedPreferences.getString("NAME", "");
        String jsonStr = "{\"command\":{\"type\":\"requestBindDevice\", \"deviceId\":\"" + number + "\", \"userName\":\"" + userName + "\"}}";

        byte[] dataByte = jsonStr.getBytes();
        AnyChatCoreSDK.getInstance(this).TransBuffer(-1, dataByte, 1024);
        recordRunTime();
    }

    /**
     * Old flow. It sends the bare number to user -1 and expects the same number back in startBind.
     * The number is also saved as last_IMEI, and path is set for MyThread, which runs after that
     * reply.
     */
    private void dealBindDoor() {

        anychatUtil.number = number;
        path = "/app/devices";
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("last_IMEI", number);
        editor.commit();
        // The length is checked again here; a shorter number fails at once without sending or
        // starting the timer.
        if (number.length() >= 14) {
            String sendString = number;
            MyLog.i(TAG, "设备号是：" + number);
            byte[] dataByte = sendString.getBytes();
            // flag is the TransBuffer return value and is only logged.
            int flag = AnyChatCoreSDK.getInstance(this).TransBuffer(-1, dataByte, 1024);
            MyLog.i(TAG, "flag:" + flag);
            recordRunTime();
        } else {
            mHandler.sendEmptyMessage(MSG_BIND_FAIL);
        }

    }

    /**
     * Starts a new Timer that posts MSG_BIND_TIMEOUT after 40000 ms, which is 40 seconds. mHandler
     * and startBind cancel it through the time field. Each call replaces the previous reference.
     */
    private void recordRunTime() {
        time = new Timer();
        task = new TimerTask() {
            @Override
            public void run() {
                mHandler.sendEmptyMessage(MSG_BIND_TIMEOUT);
            }
        };
        time.schedule(task, 40000);
    }

    /**
     * Registers the device with the server by posting device=number and alias=deviceName to path.
     * On a parsed "success" it refreshes the local data through getLoginData before posting
     * MSG_BIND_SUC. An empty reply, a non-success status or any exception posts MSG_BIND_FAIL. A
     * null reply throws inside the try and is reported the same way.
     */
    class MyThread extends Thread {
        public void run() {
            super.run();
            Message msg = Message.obtain();
            try {
                String result = null;
                Map<String, String> params = new HashMap<String, String>();
                params.put("device", number);
                params.put("alias", deviceName);
                result = Utils.sendPostResquest(
                        DeviceBindActivity.this, path, params, "UTF-8");
                MyLog.i(TAG, "status:" + result);
                if (!result.equals("")) {
                    String resultString = Utils.praseJson(result);
                    if (resultString.equals("success")) {
                        // 抓取最新的数据并存到数据库中
                        getLoginData();
                        msg.what = MSG_BIND_SUC;
                    } else {
                        msg.what = MSG_BIND_FAIL;
                    }
                } else {
                    msg.what = MSG_BIND_FAIL;
                }
            } catch (Exception e) {
                msg.what = MSG_BIND_FAIL;
                e.printStackTrace();
            }
            // Exactly one message is sent per run, so the dialog is always dismissed by the
            // handler.
            mHandler.sendMessage(msg);
        }
    }

    /**
     * 获取最新的用户数据，并存在数据库中
     */
    private void getLoginData() {

        SharedPreferences sharedPreferences = getSharedPreferences(
                "MOBILEPASSWORD", Context.MODE_PRIVATE);
        // 使用getString方法获得value
        String mobile = sharedPreferences.getString("MOBILE", "");
        String password = sharedPreferences.getString("PASSWORD", "");
        Map<String, String> params = new HashMap<String, String>();
        params.put("mobile", mobile);
        params.put("password", password);
        params.put("platform", android.os.Build.BRAND);
        params.put("push", "3");
        params.put("version", Build.VERSION.SDK_INT + "");
        params.put("platform_id", "1");
        String result = Utils.sendPostResquest(this, "/app/login",
                params, "UTF-8");
        // 获取json数据，并进行解析
        String jsonData = Utils.praseJson(result);
        if (jsonData != null) {
            if (jsonData.contentEquals("success")) {
                Utils.delDB(this);
                Utils.saveJsonToDB(this, result);
            } else if (jsonData.equals("failure")) {
                MyLog.i(TAG, "手机号和密码是错误的！！！");
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Whitespace-only text counts as empty, so the delete button stays hidden.
        if (s.toString().trim().isEmpty()) {
            delBtn.setVisibility(View.GONE);
        } else {
            delBtn.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the shared pending number so a later bind does not see this one.
        anychatUtil.number = null;
        AnyChatCoreSDK.getInstance(this).LeaveRoom(-1);
        super.onDestroy();
        MainApplication.getInstance().removeActivity(this);
    }

    /**
     * 绑定门铃结果回调
     */
    @Override
    public void startBind(final int userId, byte[] message) {
        if (time != null) {
            time.cancel();
            String result = new String(message);
            MyLog.i(TAG, "string-->" + result);
            if (result.contains("command")) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String resultCode = jsonObject.getJSONObject("command").getString("result");
                    if (number.equals(resultCode)) {
                        // getLoginData does network work, so it runs on a new thread before
                        // MSG_NEW_BIND_SUC is posted. userId travels in arg1, but the handler does
                        // not read it.
                        new Thread() {
                            @Override
                            public void run() {
                                getLoginData();
                                Message msg = new Message();
                                msg.what = MSG_NEW_BIND_SUC;
                                msg.arg1 = userId;
                                mHandler.sendMessage(msg);
                            }
                        }.start();
                    } else if ("13".contentEquals(resultCode)) {
                        mHandler.sendEmptyMessage(MSG_BIND_REFUSE);
                    } else if ("15".contentEquals(resultCode)) {
                        mHandler.sendEmptyMessage(MSG_BIND_REMOTE_FAIL);
                    } else {
                        mHandler.sendEmptyMessage(MSG_BIND_FAIL);
                    }

                } catch (Exception e) {
                    mHandler.sendEmptyMessage(MSG_BIND_FAIL);
                }
            } else if (number.equals(result)) {// 门铃绑定成功
                dwTargetUserId = userId;
                MyThread myThread = new MyThread();
                myThread.start();
            } else if (result.equals("13")) {// 门铃拒绝绑定
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }
                BaseMethod.showToast(
                        getString(MResource.getIdByName("R.string.reject_bind")),
                        this);
            } else if (result.equals("14")) {
                dwTargetUserId = userId;
                MyThread myThread = new MyThread();
                myThread.start();
            }
        }

    }


}
