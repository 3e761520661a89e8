/*
 * Drives the sign-in screen: it builds the account form, keeps checkbox choices in the "USERINFO"
 * preferences, and posts the typed credentials to "/app/login" on a worker thread. Each worker
 * reports back only through mHandler, which runs on the main thread. mHandler opens
 * MainFragmentActivity on success or shows an error, and always dismisses the progress dialog. A
 * QQ sign-in chains the Tencent login callback, a profile fetch and a worker thread that signs in
 * with an account name built from the QQ open id, registering that account first when the server
 * does not know it. A WeChat button sends an authorization request through IWXAPI, and a one-time
 * privacy dialog blocks the screen until it is accepted.
 */
package com.ixroto.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.TagAliasCallback;

import com.ixroto.R;
import com.ixroto.appllication.MainApplication;
import com.ixroto.controlcenter.ControlCenter;
import com.ixroto.util.BaseMethod;
import com.ixroto.util.ConfigEntity;
import com.ixroto.util.ConfigHelper;
import com.ixroto.util.DialogFactory;
import com.ixroto.util.ExampleUtil;
import com.ixroto.util.MResource;
import com.ixroto.util.MyLog;
import com.ixroto.util.SPUtils;
import com.ixroto.util.Utils;
import com.tencent.connect.UserInfo;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own click listener, as the Tencent login listener handed to Tencent.login and
 * Tencent.handleResultData, and as the push tag/alias callback.
 */
public class LoginActivity extends BaseAppCompatActivity implements
        IUiListener, View.OnClickListener, TagAliasCallback {
    /**
     * Dialog id passed to DialogFactory when the settings button is tapped.
     */
    private static final int DIALOGID_CONFIG = 7;
    private static final String TAG = "LoginActivity";
    /**
     * A blank (after trim) value here hides the WeChat button and skips creating the IWXAPI; the
     * QQ id below works the same way with mTencent.
     */
    private static final String WEIXIN_APP_ID = "WEIXIN_APP_ID_PLACEHOLDER";
    private static final String QQ_APP_ID = "QQ_APP_ID_PLACEHOLDER";

    private Button loginBtn;
    private Button configBtn;
    private Button back_btn;
    private TextView forgetPswd_btn;
    private ImageView logoImageView =null;
    private RelativeLayout relativeLayout = null;
    private RelativeLayout thirdLoginDividerLine = null;
    private boolean bReased = false;

    /**
     * Filled only by setDisPlayMetrics, in pixels.
     */
    private int HEIGHT;
    private int WIDTH;
    private ProgressDialog mProgressLogin;

    private UserInfo mInfo;
    private Tencent mTencent;
    private IWXAPI api;

    private Dialog dialog;
    private ConfigEntity configEntity;
    private SharedPreferences preferences;


    /**
     * Credentials of the sign-in in progress, shared between the UI thread and the worker threads:
     * Login and the QQ flow write them, and the worker reads them when it builds the request and
     * saves the account.
     */
    private String strSelfName = "";
    private String strSelfPass = "";

    private TextView regist_btn;
    private AutoCompleteTextView mEditAccount;
    private EditText mPassword;
    private CheckBox mCheckRemember;
    private CheckBox mCheckAutoLogin;
    private CheckBox mCheckPos;
    private CheckBox mCheckGestureClear;

    /**
     * The "USERINFO" preferences holding NAME, PASSWORD, REMEMBER, AUTOLOGIN, POS_CHINA_LOGIN,
     * GESTURE_PASSWORD and GESTURE_LOGIN_STATE.
     */
    private SharedPreferences mPreferences;

    private ImageButton weixinImageButton;
    private ImageButton qqImageButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered with the application here and removed again in onDestroy.
        MainApplication.getInstance().addActivity(this);
        intParams();
        initView();
        initLoginProgress();

        // api stays null when the WeChat id is blank; the WeChat button is then hidden in
        // initView, so its click handler is not reached.
        if (WEIXIN_APP_ID.trim().length() > 0) {
            MyLog.i(TAG, "WEIXIN_APP_ID=" + WEIXIN_APP_ID);
            api = WXAPIFactory.createWXAPI(this, WEIXIN_APP_ID, false);
            api.registerApp(WEIXIN_APP_ID);
        }

        if (QQ_APP_ID.trim().length() > 0) {
            mTencent = Tencent.createInstance(QQ_APP_ID, getApplicationContext());
        }
        if("phoneRollup".equals("phoneRollup")){
            // The dialog shows on every start until the user accepts it once, because acceptance
            // is stored through SPUtils.
            if(!SPUtils.getPrivacyAgree(this)){
                showPrivacyDialog();
            }
        }
        MyLog.i(TAG, "onCreate");
    }

    /**
     * Builds a modal dialog that cannot be cancelled with back or an outside touch, so the only
     * ways out are accepting or leaving the screen.
     */
    private void showPrivacyDialog(){
        LayoutInflater inflater = (LayoutInflater) getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.dialog_privacy_policy, null);
        final Dialog mDialog = new Dialog(this, R.style.CommonDialog);
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setContentView(layout);
        Button btnOK = (Button) layout.findViewById(R.id.btn_ok);
        Button btnCancle = (Button) layout.findViewById(R.id.btn_cancle);
        TextView tv_privacy = (TextView) layout.findViewById(R.id.tv_privacy);
        tv_privacy.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent= new Intent(LoginActivity.this,PrivacyPolicyActivity.class);
                startActivity(intent);
            }
        });
        btnOK.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores acceptance before closing, so onCreate skips the dialog on later starts.
                SPUtils.setPrivacyAgree(LoginActivity.this,true);
                mDialog.dismiss();
            }

        });
        btnCancle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declining closes the login screen instead of only the dialog.
                LoginActivity.this.finish();
            }

        });
        mDialog.show();
    }
    /**
     * Loads the saved configuration that Login and the QQ flow later update with the current name
     * and password.
     */
    protected void intParams() {
        configEntity = ConfigHelper.getConfigHelper().LoadConfig(this);
        ControlCenter.getControlCenter();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        MyLog.i(TAG, "onRestart");
    }

    @Override
    protected void onStop() {
        super.onStop();
        MyLog.i(TAG, "onStop");
    }

    @Override
    public void onBackPressed() {
        // Releases the ControlCenter data before the default back handling closes the screen.
        ControlCenter.getControlCenter().realseData();
        super.onBackPressed();
    }

    private void initView() {
        // A window feature has to be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Both layouts are read through the same resource names below, so each must define every
        // id looked up by name.
        if(Utils.isRightToLeftMode()){
            setContentView(MResource.getIdByName("R.layout.fragment_login_rightmode"));
        }
        else {
            setContentView(R.layout.fragment_login);
        }

        mEditAccount = (AutoCompleteTextView) findViewById(MResource.getIdByName("R.id.phone_login"));
        mPassword = (EditText) findViewById(MResource.getIdByName("R.id.password_login"));
        loginBtn = (Button) findViewById(MResource.getIdByName("R.id.login_btn"));
        loginBtn.setOnClickListener(this);
        configBtn=(Button) findViewById(MResource.getIdByName("R.id.btn_setting"));
        configBtn.setOnClickListener(this);
        back_btn = (Button) findViewById(MResource.getIdByName("R.id.back_btn"));
        back_btn.setOnClickListener(this);
        forgetPswd_btn = (TextView) findViewById(MResource.getIdByName("R.id.button_forget_pswd"));
        forgetPswd_btn.setOnClickListener(this);

        logoImageView = (ImageView) findViewById(MResource.getIdByName("R.id.imageview_logo"));
        logoImageView.setOnClickListener(this);

        relativeLayout = (RelativeLayout) findViewById(MResource.getIdByName("R.id.relativelayout"));
        if(relativeLayout != null)
        {
            relativeLayout.setOnClickListener(this);
        }

        // Each checkbox listener below writes its state straight to these preferences, so a change
        // persists even if no login follows.
        mPreferences = getSharedPreferences("USERINFO",
                MODE_PRIVATE);

        mCheckRemember = (CheckBox) findViewById(MResource.getIdByName("R.id.check_issavepass_cb"));
        mCheckRemember
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        mPreferences.edit().putBoolean("REMEMBER", isChecked)
                                .apply();
                    }
                });
        regist_btn = (TextView)findViewById(MResource.getIdByName("R.id.button_registor"));
        mCheckAutoLogin = (CheckBox) findViewById(MResource.getIdByName("R.id.check_autologin"));
        mCheckAutoLogin
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        mPreferences.edit().putBoolean("AUTOLOGIN", isChecked)
                                .apply();
                    }
                });

        regist_btn.setOnClickListener(this);

        mCheckPos = (CheckBox) findViewById(MResource.getIdByName("R.id.check_position"));
        mCheckPos
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        // The preference stores the opposite of the box: a checked box saves
                        // POS_CHINA_LOGIN as false.
                        mPreferences.edit().putBoolean("POS_CHINA_LOGIN", !isChecked)
                                .apply();
                    }
                });

        Locale.getDefault().getDisplayLanguage();
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        String country = locale.getCountry();
        // The position box is offered only for the zh_CN locale; since POS_CHINA_LOGIN defaults to
        // true, the box starts unchecked until the user checks it once.
        if(language.contentEquals("zh")&& country.contentEquals("CN"))
        {
            mCheckPos.setVisibility(View.VISIBLE);
            mCheckPos.setChecked( !mPreferences.getBoolean("POS_CHINA_LOGIN", true));
        }
        else
            mCheckPos.setVisibility(View.GONE);

        mCheckGestureClear = (CheckBox) findViewById(MResource.getIdByName("R.id.gesture_clear"));
        // The option to clear the gesture password appears only when auto login is on and a
        // gesture password is stored; mHandler reads its state after a successful login.
        if(mPreferences.getBoolean("AUTOLOGIN", false) &&
                mPreferences.getString("GESTURE_PASSWORD", null) != null) {
            mCheckGestureClear.setVisibility(View.VISIBLE);
        }

        // These two buttons are looked up through R directly, not by name through MResource.
        weixinImageButton = (ImageButton) findViewById(R.id.imagebutton_weixin);
        weixinImageButton.setOnClickListener(this);
        if(WEIXIN_APP_ID.trim().length() == 0)
            weixinImageButton.setVisibility(View.GONE);

        qqImageButton = (ImageButton) findViewById(R.id.imagebutton_qq);
        qqImageButton.setOnClickListener(this);
        if(QQ_APP_ID.trim().length() == 0)
            qqImageButton.setVisibility(View.GONE);

        // The divider under the third-party buttons is hidden only when both app ids are blank.
        thirdLoginDividerLine = (RelativeLayout) findViewById(R.id.relativelayout_line);
        if(QQ_APP_ID.trim().length() == 0
                && WEIXIN_APP_ID.trim().length() == 0)
            thirdLoginDividerLine.setVisibility(View.GONE);
    }

    /**
     * Dismissing this dialog, which mHandler does after every message, makes the login button
     * clickable again.
     */
    private void initLoginProgress() {
        mProgressLogin = new ProgressDialog(this);
        mProgressLogin
                .setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        loginBtn.setClickable(true);
                    }
                });
        mProgressLogin.setCanceledOnTouchOutside(false);
        mProgressLogin.setMessage(getString(MResource
                .getIdByName("R.string.login_progress")));
    }

    /**
     * Reads the form, saves the name and password into the configuration before validating, then
     * starts LoginThread; the name is trimmed and lower-cased, so "  User@Mail " is sent as
     * "user@mail".
     */
    private void Login() {
        strSelfName = mEditAccount.getEditableText().toString().trim()
                .toLowerCase();
        strSelfPass = mPassword.getEditableText().toString().trim();

        configEntity.name = strSelfName;
        configEntity.password = strSelfPass;
        ConfigHelper.getConfigHelper().SaveConfig(this, configEntity);
        // The checks use the untrimmed field lengths, while the values sent are the trimmed ones.
        if (mEditAccount.getText().length() == 0) {
            BaseMethod.showToast(getString(MResource
                    .getIdByName("R.string.str_account_input_hint")),
                    LoginActivity.this);
            return;
        }
        if (mPassword.getText().length() == 0) {
            BaseMethod.showToast(getString(MResource
                    .getIdByName("R.string.enter_pass")), LoginActivity.this);
            return;
        }

        // The dialog is shown on the UI thread before the worker starts, so the handler's dismiss
        // always finds it showing.
        mProgressLogin.show();
        new LoginThread().start();
    }

    /**
     * Keeps a launch counter in the "ALIAS" preferences: only when the counter is 0 is each
     * comma-separated part of the name checked, and an invalid part shows a toast and returns
     * before the counter is increased.
     */
    public void isFirstLogin() {
        preferences = getSharedPreferences("ALIAS", MODE_PRIVATE);
        int status = preferences.getInt("count", 0);
        if (status == 0) {
            String[] names = strSelfName.split(",");
            Set<String> registName = new LinkedHashSet<String>();
            for (String n : names) {
                if (!ExampleUtil.isValidTagAndAlias(n)) {
                    Toast.makeText(this, "格式不对", Toast.LENGTH_SHORT).show();
                    return;
                }
                registName.add(n);
            }
        }
        SharedPreferences.Editor edit = preferences.edit();
        edit.putInt("count", ++status);
        edit.commit();
    }

    /**
     * Caches the default display's size in pixels into WIDTH and HEIGHT.
     */
    public void setDisPlayMetrics() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        WIDTH = displayMetrics.widthPixels;
        HEIGHT = displayMetrics.heightPixels;
        MyLog.i("", "width:" + WIDTH);
        MyLog.i("", "height:" + HEIGHT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Forwards the result to the Tencent SDK, and on RESULT_OK passes the data to
        // handleResultData with this activity as listener, which can lead to onComplete.
        if (mTencent != null) {
            mTencent.onActivityResult(requestCode, resultCode, data);
            if (resultCode == Activity.RESULT_OK) {
                Tencent.handleResultData(data, this);
            }
        }
    }

    @Override
    protected void onDestroy() {
        MyLog.i("loginactivity", "onDestroy");
        MainApplication.getInstance().removeActivity(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // Runs on every return to the screen, so the form always reflects the stored NAME,
        // PASSWORD and flags; REMEMBER defaults to true when never set.
        mPreferences = getSharedPreferences("USERINFO",
                MODE_PRIVATE);
        strSelfName = mPreferences.getString("NAME", "");
        strSelfPass = mPreferences.getString("PASSWORD", "");
        boolean mRemember = mPreferences.getBoolean("REMEMBER", true);
        mCheckRemember.setChecked(mRemember);

        // third-party accounts are not shown in the account field
        if(!strSelfName.startsWith("weixin_")
                && !strSelfName.startsWith("qq_"))
        {
            // The cursor is placed after the restored name, so "abc" puts it at index 3.
            mEditAccount.setText(strSelfName);
            mEditAccount.setSelection(strSelfName.length());
        }

        boolean mAutologin = mPreferences.getBoolean("AUTOLOGIN", false);
        mCheckAutoLogin.setChecked(mAutologin);

        // The saved password is filled in only with auto login on and gesture login not active.
        if (mAutologin && !mPreferences.getBoolean("GESTURE_LOGIN_STATE",false))
        {
            mPassword.setText(strSelfPass);
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        MyLog.i("logincativity-onpuase", "onpuase");
        super.onPause();
    }

    /**
     * Runs the blocking POST off the UI thread and reports exactly one message to mHandler,
     * whatever happens.
     */
    class LoginThread extends Thread {
        @Override
        public void run() {
            // msg.what stays 0 unless a branch sets it; a reply that parses to neither "success"
            // nor "failure" sends that 0, and mHandler then only dismisses the progress dialog.
            Message msg = Message.obtain();
            try {
                Map<String, String> tmpParms = new HashMap<String, String>();
                tmpParms.put("mobile", strSelfName);
                tmpParms.put("password", strSelfPass);
                tmpParms.put("platform", android.os.Build.BRAND);
                tmpParms.put("push", "3");
                tmpParms.put("version", android.os.Build.VERSION.SDK_INT + "");
                tmpParms.put("platform_id", "1");
                // "push" and "platform_id" are sent as fixed values, "platform" is the device
                // brand and "version" the SDK level as text.
                String str = Utils.sendPostResquest(LoginActivity.this, "/app/login", tmpParms,"UTF-8");
                MyLog.i(TAG, "str-->" + str);
                String msgStr = Utils.praseJson(str);
                if (msgStr.equals("success")) {
                    // On success the account is saved through Utils, the NAME and PASSWORD
                    // preferences are written only if "remember" is checked, and the local
                    // database is cleared before the reply is stored in it.
                    Utils.saveUserInfo(LoginActivity.this, strSelfName, strSelfPass, null);
                    Utils.saveUserData(LoginActivity.this, str);
                    if (mCheckRemember.isChecked()) {
                        SharedPreferences.Editor editor = mPreferences.edit();
                        editor.putString("NAME", strSelfName);
                        editor.putString("PASSWORD", strSelfPass);
                        editor.commit();
                    }
                    Utils.delDB(LoginActivity.this);
                    Utils.saveJsonToDB(LoginActivity.this, str);
                    msg.what = MSG_LOGIN_SUCCESS;
                } else if (msgStr.equals("failure")) {
                    // Server error codes map to messages: "001" to MSG_LOGIN_ERROR_PSW (3), "002"
                    // to MSG_LOGIN_ERROR_NOREGIST (4), any other code or a missing "code" key to
                    // MSG_LOGIN_ERROR_OTHER (2).
                    JSONObject json = new JSONObject(str);
                    try{
                        String errorStr = json.getString("code");
                        if(errorStr != null)
                        {
                            if(errorStr.contentEquals("001"))
                            {
                                //wrong password
                                msg.what = MSG_LOGIN_ERROR_PSW;
                            }
                            else if(errorStr.contentEquals("002"))
                            {
                                //no user account
                                msg.what = MSG_LOGIN_ERROR_NOREGIST;
                            }
                            else
                            {
                                //other unknow error
                                msg.what = MSG_LOGIN_ERROR_OTHER;
                            }
                        }
                        else
                            msg.what = MSG_LOGIN_ERROR_OTHER;
                    }
                    catch(Exception e)
                    {
                        msg.what = MSG_LOGIN_ERROR_OTHER;
                    }
                }
            } catch (Exception e) {
                // Any exception, including a reply that is not JSON, ends as the generic failure
                // message.
                msg.what = MSG_LOGIN_ERROR_OTHER;
                e.printStackTrace();
            }
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Message codes shared by the worker threads, the push callback and mHandler; each value must
     * stay distinct, since mHandler tells them apart only by what.
     */
    static final private int MSG_LOGIN_ERROR_PSW = 3;
    static final private int MSG_LOGIN_ERROR_NOREGIST = 4;
    static final private int MSG_LOGIN_ERROR_OTHER = 2;
    static final private int MSG_LOGIN_SUCCESS = 1;

    static final private int MSG_FIND_PASSWORD_SUCCESS = 5;
    static final private int MSG_FIND_PASSWORD_FAIL = 6;
    static final private int MSG_FIND_PASSWORD_NO_ACCOUNT = 7;
    static final private int MSG_NO_EMAIL = 8;
    static final private int MSG_NO_ACCOUNT = 9;
    static final private int MSG_JPUSH_RETRY = 10;

    /**
     * Built while the activity is constructed on the main thread, so it handles messages on the
     * main looper and may touch views.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_LOGIN_SUCCESS) {
                // Gesture data is cleared only when one is stored and the clear box is checked;
                // both values are then removed or reset before the main screen opens.
                if(mPreferences == null)
                    mPreferences = getSharedPreferences("USERINFO", MODE_PRIVATE);
                if( mPreferences.getString("GESTURE_PASSWORD", null) != null)
                {
                    if(mCheckGestureClear.isChecked()) {
                        mPreferences.edit().remove("GESTURE_PASSWORD").apply();
                        mPreferences.edit().putBoolean("GESTURE_LOGIN_STATE", false).apply();
                    }
                }
                // Stores the tag, marks the app as logged in, opens MainFragmentActivity and
                // closes this screen.
                setJpushTag();
                Utils.isLogin = true;
                Intent intent = new Intent();
                intent.setClass(LoginActivity.this, MainFragmentActivity.class);
                startActivity(intent);
                finish();
            } else if (msg.what == MSG_LOGIN_ERROR_OTHER) {
                Toast.makeText(
                        LoginActivity.this,
                        MResource.getIdByName("R.string.login_failure"),
                        Toast.LENGTH_SHORT).show();
            }
            else if(msg.what == MSG_LOGIN_ERROR_PSW)
            {
                Toast.makeText(
                        LoginActivity.this,
                        MResource.getIdByName("R.string.login_psd_error"),
                        Toast.LENGTH_SHORT).show();
            }
            else if(msg.what == MSG_LOGIN_ERROR_NOREGIST)
            {
                Toast.makeText(
                        LoginActivity.this,
                        MResource.getIdByName("R.string.login_regist_error"),
                        Toast.LENGTH_SHORT).show();
            }
            else if(msg.what == MSG_FIND_PASSWORD_SUCCESS)
            {
                popDialog(getString(MResource
                        .getIdByName("R.string.string_find_pswd_suc")));
            }
            else if(msg.what == MSG_FIND_PASSWORD_FAIL)
            {
                popDialog(getString(MResource
                        .getIdByName("R.string.string_find_pswd_fail")));
            }
            else if(msg.what == MSG_FIND_PASSWORD_NO_ACCOUNT)
            {
                popDialog(getString(MResource
                        .getIdByName("R.string.enter_phone")));
            }
            else if(msg.what == MSG_NO_EMAIL)
            {
                popDialog(getString(MResource
                        .getIdByName("R.string.string_find_pswd_fail"))
                        +"\n"+
                        getString(MResource
                                .getIdByName("R.string.string_no_email")));
            }
            else if(msg.what == MSG_NO_ACCOUNT)
            {
                popDialog(getString(MResource
                        .getIdByName("R.string.string_find_pswd_fail"))
                        +"\n"+
                        getString(MResource
                                .getIdByName("R.string.string_no_account")));
            }
            else if (msg.what == MSG_JPUSH_RETRY){
                setJpushTag();
            }
            // Reached for every message, including MSG_JPUSH_RETRY, so any message closes the
            // progress dialog.
            if (mProgressLogin != null) {
                mProgressLogin.dismiss();
            }
        }
    };

    @Override
    public void onClick(View v) {
        // Ids are compared through MResource lookups here, except the two third-party buttons,
        // which use R.
        if (v.getId() == MResource.getIdByName("R.id.login_btn")) {
            mProgressLogin.setMessage(getString(MResource
                    .getIdByName("R.string.login_progress")));
            Login();
        }
        else if(v.getId() == MResource.getIdByName("R.id.btn_setting"))
        {
            // Uses the configuration loaded in intParams, so the dialog edits the same object that
            // Login saves.
            dialog = DialogFactory.getDialog(DIALOGID_CONFIG, configEntity, this);
            dialog.show();
        }
        else if(v.getId() == MResource.getIdByName("R.id.back_btn"))
        {
            finish();
        }
        else if (v.getId() == MResource.getIdByName("R.id.button_registor"))
        {
            Intent intent = new Intent();
            intent.setClass(LoginActivity.this, RegisterActivity.class);
            startActivity(intent);
        }
        else if (v.getId() == MResource.getIdByName("R.id.button_forget_pswd"))
        {
            Intent intent = new Intent(LoginActivity.this, ModifyDataActivity.class);
            // enterType 3 is the value ModifyDataActivity receives for this path.
            intent.putExtra("enterType", 3);
            startActivity(intent);
        }
        else if(v.getId() == MResource.getIdByName("R.id.imageview_logo")
        || v.getId() == MResource.getIdByName("R.id.relativelayout"))
        {
            // A tap on the logo or the background closes the soft keyboard.
            InputMethodManager imm = (InputMethodManager)getApplication()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(relativeLayout.getWindowToken(),
                    0);
        }
        else if(v.getId() == R.id.imagebutton_weixin)
        {
            // The screen closes right after the request only when WeChat is installed; otherwise
            // loginWeixin's toast stays visible on this screen.
            loginWeixin(api);
            if (api.isWXAppInstalled())
                finish();
        }
        else if(v.getId() == R.id.imagebutton_qq)
        {
            // Requests the "all" scope; the result arrives in onActivityResult and onComplete.
            loginQQ("all");
        }
    }

    /**
     * Checks each comma-separated part of the name with ExampleUtil and saves the whole name under
     * "tag" in the "LastTag" preferences; an empty name or an invalid part only logs and returns
     * without writing.
     */
    private void setJpushTag() {
        if (TextUtils.isEmpty(strSelfName)) {
            MyLog.i(TAG, "推送TAG是 空");
            return;
        } else {
            String[] names = strSelfName.split(",");
            Set<String> registName = new LinkedHashSet<String>();
            for (String n : names) {
                if (!ExampleUtil.isValidTagAndAlias(n)) {
                    MyLog.i(TAG, "推送TAG格式不对");
                    return;
                }
                registName.add(n);
            }


            SharedPreferences tashPreferences = getSharedPreferences("LastTag", MODE_PRIVATE);
            SharedPreferences.Editor edit = tashPreferences.edit();
            edit.putString("tag", strSelfName);
            edit.commit();
        }

    }

    /**
     * Shows a simple reminder dialog whose single button only dismisses it.
     */
    private void popDialog(String str)
    {
        new AlertDialog.Builder(this).setTitle(getString(MResource.getIdByName("R.string.remind"))).setMessage(str)
                .setNegativeButton(getString(MResource.getIdByName("R.string.ok")),
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
    }

    /**
     * Without WeChat installed it shows a toast and sends nothing; otherwise it sends an
     * authorization request with scope "snsapi_userinfo" and state "app_wechat".
     */
    public void loginWeixin(IWXAPI api) {

        if (!api.isWXAppInstalled()) {
            Toast.makeText(LoginActivity.this ,
                    this.getResources().getString(R.string.no_weichat),Toast.LENGTH_LONG).show();
            return;
        }
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "app_wechat";

        api.sendReq(req);
    }

    /**
     * Does nothing when mTencent is null, which happens when the QQ id is blank; otherwise it
     * creates a new instance and starts the login with this activity as listener.
     */
    private void loginQQ(String scope) {

        if(mTencent!=null)
        {
            mTencent = Tencent.createInstance(QQ_APP_ID, getApplicationContext());

            mTencent.login(LoginActivity.this, scope , this);
        }
    }

    //qq register to rollup begin
    private void registUserToRollup(String strName,String  strPass,String strNick,String strCity) {
        // Runs on the QQ worker thread. It signs up the account with the device id, falling back
        // to ANDROID_ID when no IMEI is returned, and on success logs in again through
        // useQqLoginToRollupService with auto-registration off, so a second "002" ends as an error
        // and does not loop.
        try {
            String deviceId = Utils.getIMEI(this);
            if (deviceId == null) {
                deviceId = Settings.Secure.getString(getContentResolver(),
                        Settings.Secure.ANDROID_ID);
            }
            Map<String, String> tmpParms = new HashMap<String, String>();
            tmpParms.put("mobile", strName);
            tmpParms.put("password", strPass);
            tmpParms.put("name", strNick);
            tmpParms.put("city", strCity);
            tmpParms.put("device", deviceId);
            tmpParms.put("email", "signup@mail.example");
            String response = Utils.sendPostResquest(LoginActivity.this, "/app/signup", tmpParms,"UTF-8");
            String msgStr = Utils.praseJson(response);
            if (msgStr.equals("success")) {
                this.useQqLoginToRollupService(strName,strPass,strNick,strCity,false);
            }
            else
            {
                mHandler.sendEmptyMessage(MSG_LOGIN_ERROR_OTHER);
            }
        } catch (Exception e) {
            e.printStackTrace();
            mHandler.sendEmptyMessage(MSG_LOGIN_ERROR_OTHER);
        }
    }

    /**
     * Posts the same login fields as LoginThread except "push", and reports through mHandler. When
     * bQQRegst is true, a "002" reply (unknown account) triggers registUserToRollup instead of an
     * error.
     */
    private void useQqLoginToRollupService(String strName,String strPass,String strNick,String strCity,boolean bQQRegst)
    {

        Map<String, String> tmpParms = new HashMap<String, String>();
        tmpParms.put("mobile", strName);
        tmpParms.put("password", strPass);
        tmpParms.put("platform", android.os.Build.BRAND);
        tmpParms.put("version", android.os.Build.VERSION.SDK_INT + "");
        tmpParms.put("platform_id", "1");
        String response = Utils.sendPostResquest(LoginActivity.this, "/app/login",tmpParms,"UTF-8");
        MyLog.i(TAG, "str-->" + response);
        String msgStr = Utils.praseJson(response);
        if (msgStr.equals("success")) {
            // Saves strSelfName and strSelfPass, which the QQ worker set to the same values it
            // passes in, together with the QQ nickname.
            Utils.saveUserInfo(LoginActivity.this, strSelfName, strSelfPass, strNick);
            Utils.saveUserData(LoginActivity.this, response);
            if (mCheckRemember.isChecked()) {
                SharedPreferences.Editor editor = mPreferences.edit();
                editor.putString("NAME", strSelfName);
                editor.putString("PASSWORD", strSelfPass);
                editor.commit();
            }
            Utils.delDB(LoginActivity.this);
            Utils.saveJsonToDB(LoginActivity.this, response);
            mHandler.sendEmptyMessage(MSG_LOGIN_SUCCESS);
        }
        else if(msgStr.equals("failure"))
        {
            JSONObject json;
            String errorStr;
            try {
                json = new JSONObject(response);
                errorStr = json.getString("code");
                if (errorStr != null) {
                    if (errorStr.contentEquals("001"))
                        mHandler.sendEmptyMessage(MSG_LOGIN_ERROR_PSW);
                    else if (errorStr.contentEquals("002")) {
                        if (bQQRegst)//auto regist
                        {
                            registUserToRollup(strName, strPass, strNick, strCity);
                        } else
                            mHandler.sendEmptyMessage(MSG_LOGIN_ERROR_NOREGIST);
                    }
                    else
                        mHandler.sendEmptyMessage(MSG_LOGIN_ERROR_OTHER);
                }
                else
                    mHandler.sendEmptyMessage(MSG_LOGIN_ERROR_OTHER);
            } catch (Exception e) {
                mHandler.sendEmptyMessage(MSG_LOGIN_ERROR_OTHER);
            }
        }
        else
            mHandler.sendEmptyMessage(MSG_LOGIN_ERROR_OTHER);
    }

    /**
     * Second QQ step: fetches the profile with the token from onComplete. Errors and cancels send
     * the generic failure, and a profile moves the network work onto a new thread.
     */
    private void updateUserInfo() {
        if (mTencent != null) {
            IUiListener listener = new IUiListener() {
                @Override
                public void onError(UiError e) {
                    mHandler.sendEmptyMessage(MSG_LOGIN_ERROR_OTHER);
                }

                @Override
                public void onComplete(final Object response) {
                    new Thread() {
                        public void run() {
                            try {
                                String nickname = ((JSONObject) response).getString("nickname");
                                // The account name is "qq_" plus the open id and the password is
                                // the MD5 of the open id, so the same QQ user always maps to the
                                // same credentials; onResume keeps such "qq_" names out of the
                                // account field.
                                String myMD5=Utils.Md5(mTencent.getOpenId());

                                strSelfName = "qq_" + mTencent.getOpenId();
                                strSelfPass = myMD5;

                                configEntity.name = strSelfName;
                                configEntity.password = strSelfPass;
                                // The derived credentials are saved to the configuration before
                                // the server is contacted.
                                ConfigHelper.getConfigHelper().SaveConfig(LoginActivity.this, configEntity);


                                Map<String, String> tmpParms = new HashMap<String, String>();
                                tmpParms.put("mobile", strSelfName);
                                tmpParms.put("password", strSelfPass);


                                //Login to Rollup system
                                useQqLoginToRollupService(strSelfName,strSelfPass,nickname,"Unknown",true);

                            } catch (JSONException e) {
                                e.printStackTrace();
                                mHandler.sendEmptyMessage(MSG_LOGIN_ERROR_OTHER);
                            }
                        }

                    }.start();
                }

                @Override
                public void onCancel() {
                    mHandler.sendEmptyMessage(MSG_LOGIN_ERROR_OTHER);
                }
            };
            // Needs the open id and access token set in onComplete before the fetch.
            mInfo = new UserInfo(this, mTencent.getQQToken());
            mInfo.getUserInfo(listener);
        }
    }
    //qq register to rollup end

    @Override
    public void gotResult(int code, String arg1, Set<String> arg2) {
        // Code 0 means the tags were set; any other code schedules MSG_JPUSH_RETRY after 3000 ms,
        // which calls setJpushTag again.
        if (code == 0) {
            MyLog.i(TAG, "Set tag and alias success, alias = " +arg1 + "; tags = " + arg2);
        } else {
            MyLog.e(TAG, "Failed with errorCode = " + code + " alias = " +arg1 + "; tags = " + arg2);
            mHandler.sendEmptyMessageDelayed(MSG_JPUSH_RETRY, 3000);
        }
    }

    @Override
    public void onError(UiError arg0) {

    }

    @Override
    public void onAttachedToWindow() {

    }

    @Override
    public void onCancel() {

    }

    /**
     * First QQ step: reads openid, access_token and expires_in from the login response into
     * mTencent. A missing key is only logged, but the progress dialog is still shown and
     * updateUserInfo still runs.
     */
    @Override
    public void onComplete(Object response) {
        try {
            Log.v("----TAG--", "-------------"+response.toString());
            String openID = ((JSONObject) response).getString("openid");
            mTencent.setOpenId(openID);
            String accessToken = ((JSONObject) response).getString("access_token");
            String expires = ((JSONObject) response).getString("expires_in");
            mTencent.setAccessToken(accessToken, expires);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mProgressLogin.show();
        updateUserInfo();
    }

}
