/*
 * Acts as the launch screen: it fades the splash image, asks for runtime permissions, loads and
 * re-saves the stored config, then either goes straight to LoginActivity, logs in automatically
 * with saved credentials, or first asks for a gesture pattern and optionally a fingerprint.
 * Automatic login runs on a LoginThread that posts to /app/login, stores the response and rebuilds
 * the local database on success, then reports one outcome code to mHandler. mHandler, on the main
 * thread, stops the animation and progress dialog, then opens MainFragmentActivity on success or
 * LoginActivity on any failure. It also drives the fingerprint dialog from callback messages.
 * intParams must run before initData and startLogin, since both use configEntity, and
 * initLoginProgress must run before startLogin shows its dialog.
 */
package com.ixroto.activity;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.app.KeyguardManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.support.v4.os.CancellationSignal;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.TagAliasCallback;

import com.ixroto.R;
import com.ixroto.appllication.MainApplication;
import com.ixroto.controlcenter.ControlCenter;
import com.ixroto.permission.PermissionUtils;
import com.ixroto.permission.request.IRequestPermissions;
import com.ixroto.permission.request.RequestPermissions;
import com.ixroto.permission.requestresult.IRequestPermissionsResult;
import com.ixroto.permission.requestresult.RequestPermissionsResultSetApp;
import com.ixroto.util.ConfigEntity;
import com.ixroto.util.ConfigHelper;
import com.ixroto.util.ExampleUtil;
import com.ixroto.util.FingerAuthCallback;
import com.ixroto.util.MResource;
import com.ixroto.util.MyLog;
import com.ixroto.util.SPUtils;
import com.ixroto.util.Utils;
import com.smarthome.view.ConvertViewListener;
import com.smarthome.view.CustomDialogFragment;
import com.smarthome.view.CustomDialogViewHolder;
import com.smarthome.view.GestureUnlockView;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class WelcomeActivity extends BaseAppCompatActivity implements TagAliasCallback{
	/**
	 * Message codes LoginThread puts in msg.what; mHandler sends all three failure codes to the
	 * same LoginActivity redirect.
	 */
	private final int MSG_LOGIN_ERROR_PSW = 3;			// 密码错误
	private final int MSG_LOGIN_ERROR_NOREGIST = 4;		// 用户名不存在
	private final int MSG_LOGIN_ERROR_OTHER = 2;
	private final int MSG_LOGIN_SUCCESS = 1;
	private final String TAG = "WelcomeActivity";
	private  ConfigEntity configEntity;
	private  ProgressDialog mProgressLogin;
	IRequestPermissions requestPermissions = RequestPermissions.getInstance();
	IRequestPermissionsResult requestPermissionsResult = RequestPermissionsResultSetApp.getInstance();
	private GestureUnlockView lockView;
	private ImageView image_welcome;
	private TextView tx_forget_pswd;
	private String strSelfName;
	private String strSelfPass;
	private String gesturePassword;
	private FingerprintManagerCompat fingerprintManager;
	private CancellationSignal cancellationSignal;
	private CustomDialogViewHolder viewHolder;
	private DialogFragment dialog;
	/**
	 * Counts fingerprint failure messages; caculate dismisses the dialog on the third one and
	 * resets the count to zero.
	 */
	private int fingerTouchCount;
	private ObjectAnimator animator;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MainApplication.getInstance().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_welcome);
		Log.i(TAG, "onCreate: MiPushClient.getRegId = " + MiPushClient.getRegId(getApplicationContext()));
		initView();
		// initView runs first so the splash animation plays while the permission prompt is open;
		// if the request is still pending, setup resumes in onRequestPermissionsResult instead.
		if(!requestPermissions()) return;
		intParams();
		initData();
	}

	/**
	 * 请求权限
	 */
	private boolean requestPermissions(){
		String [] permissions = new String[]{Manifest.permission.GET_TASKS,Manifest.permission.RECORD_AUDIO,Manifest.permission.CAMERA,Manifest.permission.READ_PHONE_STATE,Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.RESTART_PACKAGES};
		// The helper's boolean is passed straight back; per its comment, true means the
		// permissions are obtained, and false leaves the rest of setup to the ResultCode1
		// callback.
		if(requestPermissions.requestPermissions(WelcomeActivity.this, permissions, PermissionUtils.ResultCode1)){//权限获取完毕
			return true;
		}else{
			return false;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Continues the setup that onCreate skipped; if the result helper reports failure, the
		// activity closes rather than running without permissions.
		if(requestPermissionsResult.doRequestPermissionsResult(WelcomeActivity.this,permissions, grantResults)){//权限获取成功
			intParams();
			initData();
		}else {
			finish();
		}
	}

	protected void intParams() {
		// configEntity is loaded here and written back later by initData, and by startLogin after
		// it fills in name and password.
		configEntity = ConfigHelper.getConfigHelper().LoadConfig(this);
		// The return value is discarded; the call only makes sure the ControlCenter singleton
		// exists before any login starts.
		ControlCenter.getControlCenter();
	}

	private void initData() {
		initLoginProgress();
		final Intent goIntent = new Intent();

		ConfigHelper.getConfigHelper().SaveConfig(this, configEntity);

		MyLog.d(TAG,"?????"+ SPUtils.getIsMenuExit(WelcomeActivity.this));

		// The splash flow runs only when this activity is the root of its task; when it was
		// launched on top of an existing task it just finishes, leaving the screens already open.
		if (isTaskRoot()) {
			// 自动登入
			if (SPUtils.getIsAutoLogin(WelcomeActivity.this)) {
				Login();
			} else {
				goIntent.setClass(WelcomeActivity.this, LoginActivity.class);
				// The one-second delay keeps the splash visible; the isFinishing check skips
				// navigation if the activity was closed during the wait.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						if (isFinishing()) return;
						startActivity(goIntent);
						finish();

					}
				}, 1000);
			}
		} else {
			finish();
		}

	}

	private void initView() {
		image_welcome = (ImageView) findViewById(R.id.image_welcome);
		tx_forget_pswd = (TextView) findViewById(R.id.tx_forget_pswd);
		tx_forget_pswd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(WelcomeActivity.this, LoginActivity.class);
				startActivity(intent);
				finish();
			}
		});
		lockView = (GestureUnlockView) findViewById(R.id.lock_view);
		// Fades the splash image from full to half opacity over 2000 ms; mHandler cancels it if it
		// is still running when any message arrives.
		animator = ObjectAnimator.ofFloat(image_welcome,"alpha",1f,0.5f);
		animator.setDuration(2000);
		animator.start();
	}

	private void Login() {
		SharedPreferences preferences = this.getSharedPreferences("USERINFO", MODE_PRIVATE);
		strSelfName = preferences.getString("NAME", "");
		strSelfPass = preferences.getString("PASSWORD", "");
		// The default here is null, not an empty string, because null is how the rest of Login
		// tells that no gesture lock is set.
		gesturePassword = preferences.getString("GESTURE_PASSWORD", null);
		boolean fingerprintLockState = preferences.getBoolean("FINGERPRINT_LOCK_STATE",false);
		// When the stored credentials are judged absent, no login is tried and the flow falls back
		// to LoginActivity after the same one-second delay.
		if("".equals(strSelfName)||"".endsWith(strSelfPass)){
			final Intent goIntent = new Intent();
			goIntent.setClass(WelcomeActivity.this, LoginActivity.class);
			new Handler().postDelayed(new Runnable() {
				public void run() {
					if (isFinishing()) return;
					if (goIntent != null) {
						startActivity(goIntent);
						finish();
					}

				}
			}, 1000);
		}else {
			if (gesturePassword == null) {
					// With no gesture lock, a stored menu-exit flag sends the user to
					// LoginActivity; otherwise login starts at once.
					if (SPUtils.getIsMenuExit(WelcomeActivity.this)) {
						final Intent goIntent = new Intent();
						goIntent.setClass(WelcomeActivity.this, LoginActivity.class);
						new Handler().postDelayed(new Runnable() {
							public void run() {
								if (isFinishing()) return;
								startActivity(goIntent);
								finish();
							}
						}, 1000);
					} else {
						startLogin();
					}

				} else {
					// With a gesture lock, the pattern view replaces the splash;
					// isSupportFingerPrint must run before the check below because it sets
					// fingerprintEnable and fingerprintManager.
					enterGestureLock();
					isSupportFingerPrint();
					// A fingerprint prompt is added only when the device supports it and the
					// stored FINGERPRINT_LOCK_STATE flag is on; the gesture view stays set up
					// behind the dialog.
					if(fingerprintEnable&&fingerprintLockState){
						if (cancellationSignal == null) {
							cancellationSignal = new CancellationSignal();
						}
						// Results reach mHandler through FingerAuthCallback as message codes 21 to
						// 24; the same cancellationSignal is cancelled when the dialog is
						// dismissed or the activity is destroyed.
						fingerprintManager.authenticate(null, 0, cancellationSignal, new FingerAuthCallback(mHandler), null);
						CustomDialogFragment.init().setLayoutId(R.layout.dialog_fingerprint_lock)
								.setConvertViewListener(new ConvertViewListener() {
									@Override
									public void convertView(CustomDialogViewHolder holder, final DialogFragment dialogFragment) {
										// The gesture-lock button and its divider are hidden,
										// since the gesture view is already on screen behind this
										// dialog.
										holder.getConvertView().findViewById(R.id.btn_gesture_lock).setVisibility(View.GONE);
										holder.getConvertView().findViewById(R.id.view_line).setVisibility(View.GONE);
										holder.setOnclickLisenter(R.id.btn_cancel, new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												dialogFragment.dismiss();
											}
										});
										// Keeps the holder and dialog so mHandler can change the
										// prompt text and dismiss the dialog when fingerprint
										// messages arrive.
										viewHolder = holder;
										dialog = dialogFragment;
									}

									@Override
									public void onDismiss(DialogInterface dialog) {
										super.onDismiss(dialog);
										// Any dismissal, whether by Cancel, by success or after
										// three failures, stops the fingerprint scan and clears
										// the signal, so a later attempt creates a fresh one.
										if(cancellationSignal!=null){
											cancellationSignal.cancel();
											cancellationSignal = null;
										}
									}
								})
								.setMargin(60)
								.setOutCancel(false)
								.show(getSupportFragmentManager());
					}
				}
		}



	}

	public void enterGestureLock() {
		image_welcome.setVisibility(View.INVISIBLE);
		lockView.setVisibility(View.VISIBLE);
		tx_forget_pswd.setVisibility(View.VISIBLE);
		lockView.setOnUnlockListener(new GestureUnlockView.OnUnlockListener() {
			@Override
			public boolean onUnlockFinished(ArrayList<Integer> lockedPointIndex) {
				// Builds the pattern by joining point indices in order, for example points 0, 4
				// and 8 give "048", then compares it with the stored gesture password; the view is
				// reset first so it is ready for another try.
				String pettern = "";
				for (int index : lockedPointIndex) {
					pettern += index;
				}
				lockView.reset();
				if (gesturePassword.equals(pettern)) {
					return true;
				} else {
					return false;
				}
			}

			@Override
			public void onSuccess() {
				// A matching pattern leads straight to login with the stored credentials.
				startLogin();
			}

			@Override
			public void onFail() {

			}
		});
	}
	private boolean fingerprintEnable = false;
	public void isSupportFingerPrint(){
		 fingerprintManager = FingerprintManagerCompat.from(this);
		KeyguardManager keyguardManager = (KeyguardManager)getSystemService(Context.KEYGUARD_SERVICE);
		// Fingerprint stays disabled unless hardware is present, at least one print is enrolled
		// and the lock screen is secure; the first failing check decides.
		if(!fingerprintManager.isHardwareDetected()){
			fingerprintEnable = false;
		}else if(!fingerprintManager.hasEnrolledFingerprints()){
			fingerprintEnable = false;
		}else if(!keyguardManager.isKeyguardSecure()){
			fingerprintEnable = false;
		}else {
			fingerprintEnable = true;
		}
	}

	public void startLogin() {
		// The progress dialog stays up until mHandler dismisses it when LoginThread reports back.
		mProgressLogin.show();
		configEntity.name = strSelfName;
		configEntity.password = strSelfPass;
		MyLog.i(TAG, "strSelfName=" + strSelfName);
		// The stored credentials are copied into the config and saved before the network request
		// starts.
		ConfigHelper.getConfigHelper().SaveConfig(this, configEntity);
		// The network call runs off the main thread; its outcome comes back only through mHandler.
		new LoginThread().start();

	}

	/**
	 * 登录中显示的进度条
	 */

	private void initLoginProgress() {
		mProgressLogin = new ProgressDialog(this);
		mProgressLogin.setCanceledOnTouchOutside(false);
		mProgressLogin.setMessage(getString(MResource.getIdByName("R.string.login_progress")));
	}

	class LoginThread extends Thread {
		public void run() {
				// One message is obtained up front and sent after the try block, so every
				// exception path caught here still reports an outcome.
				Message msg = Message.obtain();
				try {
					Map<String,String> map=new HashMap<>();
					map.put("mobile",strSelfName);
					map.put("password",strSelfPass);
					map.put("platform",Build.BRAND);
					map.put("push","3");
					map.put("version",Build.VERSION.SDK_INT+"");
					map.put("platform_id","1");
					String str =Utils.sendPostResquest(WelcomeActivity.this,"/app/login",map,"UTF-8");
					// The parsed result picks the branch: "success", "failure", or any other
					// value, which counts as a general error.
					String result=Utils.praseJson(str);
					MyLog.i(TAG, "str-->" + str);
					if (result.equals("success")) {	// 用户名/密码正确
						// On success, user info and the raw response are saved, then the local
						// database is emptied before being refilled from the same JSON, so old
						// rows are not mixed with new ones.
						Utils.saveUserInfo(WelcomeActivity.this, strSelfName, strSelfPass,null);
						Utils.saveUserData(WelcomeActivity.this, str);
//						删除数据库的所有表数据
						Utils.delDB(WelcomeActivity.this);
//						解析json
						Utils.saveJsonToDB(WelcomeActivity.this, str);

						msg.what = MSG_LOGIN_SUCCESS;
					} else if (result.equals("failure")) {		// 用户名/密码错误
						// On failure the code field picks the message: "001" gives the
						// wrong-password code, "002" the unregistered-user code, and any other
						// code, or a missing or unreadable field, gives the general error.
						JSONObject jsonObject = new JSONObject(str);
						try {//获取异常代码
							String errorCode=jsonObject.getString("code");
							if (errorCode!=null){
								if(errorCode.contentEquals("001")){
									msg.what = MSG_LOGIN_ERROR_PSW;
								}else if(errorCode.contentEquals("002")){
									msg.what = MSG_LOGIN_ERROR_NOREGIST;
								}else {
									msg.what = MSG_LOGIN_ERROR_OTHER;
								}
							}else msg.what = MSG_LOGIN_ERROR_OTHER;
						}catch (Exception e){
							msg.what = MSG_LOGIN_ERROR_OTHER;
						}
					} else {
						msg.what = MSG_LOGIN_ERROR_OTHER;
					}
				} catch (Exception e) {
					msg.what = MSG_LOGIN_ERROR_OTHER;
					e.printStackTrace();
				}
			// Sent from the worker thread; handleMessage then runs on the thread that owns
			// mHandler.
			mHandler.sendMessage(msg);
		}

	}

	/**
	 * Created as a field during activity construction on the main thread, so it is bound to the
	 * main looper and can touch views and start activities.
	 */
	public Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// The splash animation and progress dialog are stopped first for every message,
			// including the fingerprint ones.
			if (animator.isRunning()) {
				animator.cancel();
			}
			if (mProgressLogin.isShowing()) {
				mProgressLogin.dismiss();
			}
			switch (msg.what) {
				case MSG_LOGIN_SUCCESS:
					Utils.isLogin = true;
					Intent intent = new Intent();
					intent.setClass(WelcomeActivity.this, MainFragmentActivity.class);
					startActivity(intent);
					finish();
					break;
				case MSG_LOGIN_ERROR_OTHER:
					Intent intentError = new Intent();
					intentError.setClass(WelcomeActivity.this, LoginActivity.class);
					startActivity(intentError);
					finish();
					break;
				case MSG_LOGIN_ERROR_PSW:
					Intent intentErroPsw = new Intent();
					intentErroPsw.setClass(WelcomeActivity.this, LoginActivity.class);
					startActivity(intentErroPsw);
					finish();
					break;
				case MSG_LOGIN_ERROR_NOREGIST:
					Intent intentNoRegist = new Intent();
					intentNoRegist.setClass(WelcomeActivity.this, LoginActivity.class);
					startActivity(intentNoRegist);
					finish();
					break;
				// FingerAuthCallback 发来的指纹验证消息
				case 23:
					dialog.dismiss();
					startLogin();
					break;
				case 22:
					caculate();
					viewHolder.setText(R.id.tx_fingerprint,getString(R.string.new_fingerprint_enter_fail_again));
					break;
				case 21:
					dialog.dismiss();
					break;
				case 24:
					caculate();
					viewHolder.setText(R.id.tx_fingerprint,getString(R.string.new_fingerprint_enter_fail_again));
					break;

			}

		}

		;
	};

	/**
	 * Starting from zero, the first and second failures only update the prompt text; the third
	 * dismisses the dialog, which also cancels the scan through onDismiss, and resets the count.
	 */
	private void caculate(){
		fingerTouchCount++;
		if(fingerTouchCount==3){
			dialog.dismiss();
			fingerTouchCount=0;
		}
	}

	/*************
	 * 记录上次tag *********
	 **/
	private void setJpushTag(){
		// Splits the stored user name on commas into tags; if every part passes validation, the
		// whole name is saved under "tag" in the LastTag preferences, and one invalid part stops
		// it before anything is written.
		if (TextUtils.isEmpty(strSelfName)) {
			MyLog.i(TAG, "推送TAG是 空");
		} else {
			//标签处理 根据 逗号分隔
			String[] arr = strSelfName.split(",");
			Set<String> set = new LinkedHashSet<String>();
			for (String e : arr) {
				if (!ExampleUtil.isValidTagAndAlias(e)) {
					MyLog.i(TAG, "推送TAG格式不对");
					return;
				}
				set.add(e);
			}
			//记录上次标签
			SharedPreferences.Editor edit = getSharedPreferences("LastTag", MODE_PRIVATE).edit();
			edit.putString("tag", strSelfName);
			edit.commit();
		}
	}

	@Override
	public void gotResult(int code, String alias, Set<String> tags) {
		// Push library callback for setting alias and tags; code 0 is logged as success and any
		// other code as an error, with no further action.
		if (code != 0) {
			MyLog.e(TAG, "Failed with errorCode = " + code + " alias = " + alias + "; tags = " + tags);
		} else {
			MyLog.i(TAG, "Set tag and alias success" + ", alias = " + alias + "; tags = " + tags);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling here keeps a pending fingerprint scan from posting to mHandler after the
		// activity is gone.
		if(cancellationSignal!=null){
			cancellationSignal.cancel();
			cancellationSignal = null;
		}
	}
}
