/*
 * Runs a one-to-one video session in which the phone calls a paired device and shows that device's
 * video full screen. onCreate prepares the AnyChat SDK and the layout, then LoginThread posts the
 * saved credentials to the server, looks up the device's AnyChat id by its name and reports back
 * through mHandler. The handler connects and logs in to the SDK, or reuses a running BackService
 * session, and then places the call. The SDK callbacks carry the call through reply, room entry
 * and teardown. mHandler also acts as a liveness flag: every sender checks it for null, and the
 * handler and dialog paths that call finish() clear it first, so later senders post nothing.
 */
package com.ixroto.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bairuitech.anychat.AnyChatBaseEvent;
import com.bairuitech.anychat.AnyChatCoreSDK;
import com.bairuitech.anychat.AnyChatUserInfoEvent;
import com.bairuitech.anychat.AnyChatVideoCallEvent;
import com.ixroto.appllication.MainApplication;
import com.ixroto.controlcenter.ControlCenter;
import com.ixroto.service.BackService;
import com.ixroto.util.BaseMethod;
import com.ixroto.util.ConfigEntity;
import com.ixroto.util.ConfigHelper;
import com.ixroto.util.MResource;
import com.ixroto.util.MyLog;
import com.ixroto.util.Utils;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExtVideoActivity extends Activity implements AnyChatBaseEvent, View.OnClickListener,
		View.OnTouchListener, AnyChatVideoCallEvent, AnyChatUserInfoEvent {
	private final String TAG = "ExtVideoActivity";

	/**
	 * Shared SDK instance taken from AnyChatCoreSDK.getInstance; it is released in
	 * MSG_DESTROY_ACTIVITY only when BackService is not running, so a background session keeps
	 * using it.
	 */
	private AnyChatCoreSDK anychat = null;
	private boolean isFirstLoad = true;
	private SurfaceView mSurfaceRemote;
	private TextView btn_endvideo;
	private ProgressDialog progressDialog = null;
	private LinearLayout ll_title;
	private TextView shortcutBtn = null;
	private View view;
	private int videoAreaWidth = 0;
	private int videoAreaHeight = 0;
	/**
	 * Slot returned by bindVideo for the remote surface; MSG_LOGIN_SUCCESS later pairs this slot
	 * with the device id under the same option check.
	 */
	private int videoIndex = 0;
	private ConfigEntity configEntity;
	private final int MSG_LOGIN_ERROR_PSW = 3;
	private final int MSG_LOGIN_ERROR_NOREGIST = 4;
	private final int MSG_LOGIN_ERROR_OTHER = 2;
	private final int MSG_LOGIN_SUCCESS = 1;
	private final int MSG_NOT_FOUND = 5;

	private final int MSG_VISIBLE = 6;

	private final int MSG_START_VIDEO = 7;

	private final int MSG_DESTROY_ACTIVITY = 8;

	private String strSelfName = null;
	private String strSelfPass = null;

	/**
	 * Both flags must be true, together with a found device id, before MSG_START_VIDEO places the
	 * call.
	 */
	private boolean islogin = false;
	private boolean isConnected = false;

	/**
	 * Counts one-second MSG_VISIBLE ticks while the title bar is shown; it is reset to 0 whenever
	 * the timer is torn down.
	 */
	private int time = 0;
	private Timer timer = null;
	private TimerTask task;
	private String deviceName = null;

	/**
	 * Stays -1 until LoginThread finds a device whose name matches deviceName; -1 makes the thread
	 * report MSG_NOT_FOUND.
	 */
	private int deviceAnychatId = -1;
	/**
	 * True from the session-start event until the session-end event; while it is true, back, pause
	 * and the end button send an end-call request instead of closing directly.
	 */
	private boolean isvideo = false;

	private ScreenBroadcastReceiver screenBroadcastReceiver = null;

	/**
	 * Runs on the main thread and turns results from LoginThread, the timer and the SDK callbacks
	 * into UI changes and SDK calls.
	 */
	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MSG_LOGIN_SUCCESS:
				progressDialog.setTitle(getString(MResource.getIdByName("R.string.catching")));
				loginAnychat();
				// Same option check as in initView, so SetVideoUser runs only when bindVideo has
				// produced videoIndex.
				if(AnyChatCoreSDK.GetSDKOptionInt(83) == 5){
					anychat.mVideoHelper.SetVideoUser(videoIndex, deviceAnychatId);
				}
				break;

			// Each login failure shows a toast, clears mHandler so no further message is posted,
			// and closes the screen.
			case MSG_LOGIN_ERROR_OTHER:
				MyLog.i(TAG, "MSG_LOGIN_ERROR_OTHER finish");
				Toast.makeText(ExtVideoActivity.this,
						MResource.getIdByName("R.string.login_failure"), Toast.LENGTH_SHORT)
						.show();
				mHandler = null;
				finish();
				break;

			case MSG_LOGIN_ERROR_PSW:
				MyLog.i(TAG, "MSG_LOGIN_ERROR_PSW finish");
				Toast.makeText(ExtVideoActivity.this,
						MResource.getIdByName("R.string.login_psd_error"), Toast.LENGTH_SHORT).show();
				mHandler = null;
				finish();
				break;

			case MSG_LOGIN_ERROR_NOREGIST:
				MyLog.i(TAG, "MSG_LOGIN_ERROR_NOREGIST finish");
				Toast.makeText(ExtVideoActivity.this,
						MResource.getIdByName("R.string.login_regist_error"), Toast.LENGTH_SHORT)
						.show();
				mHandler = null;
				finish();
				break;

			case MSG_NOT_FOUND:
				mHandler = null;
				finish();
				break;

			// The timer fires at about 1 ms, 1001 ms and 2001 ms, so on the third tick (time == 3)
			// the title bar hides about two seconds after it appeared. It then stops the timer so
			// showTitle can start a fresh one.
			case MSG_VISIBLE:
				time++;
				MyLog.i(TAG, "time:" + time);
				if (time == 3) {
					ll_title.setVisibility(View.GONE);

					if (timer != null) {
						timer.cancel();
						timer = null;
					}
					if (task != null) {
						task.cancel();
						task = null;
					}

					time = 0;
				}
				break;

			// Reached either from the SDK login callback or directly from loginAnychat when
			// BackService already holds a session; a missing connection or device id ends the
			// activity instead of calling.
			case MSG_START_VIDEO:
				islogin = true;
				if (isConnected && islogin && deviceAnychatId != -1) {
					anychat.VideoCallControl(1, deviceAnychatId, 0, 0, 0,
							"");
				} else {
					if (mHandler != null)
						mHandler.sendEmptyMessage(MSG_DESTROY_ACTIVITY);
				}
				break;

			case MSG_DESTROY_ACTIVITY:
				MyLog.i(TAG, "MSG_DESTROY_ACTIVITY");
				// A running BackService owns the SDK session, so logout and release are skipped in
				// that case to leave its connection alive.
				if (anychat != null && !BackService.isBackRunning) {
					anychat.Logout();
					anychat.Release();
					anychat = null;
				}
				mHandler = null;
				finish();
				break;
			default:
				break;
			}
		}

	};

	/**
	 * 初始化SDK
	 */
	private void initSdk() {
		// Must run before initView, which uses anychat.mVideoHelper, and before any SDK callback
		// can arrive, since the event setters route callbacks to this activity.
		if (anychat == null) {
			anychat = AnyChatCoreSDK.getInstance(null);
		}
		anychat.SetBaseEvent(this);
		anychat.SetVideoCallEvent(this);
		anychat.SetUserInfoEvent(this);
		anychat.mSensorHelper.InitSensor(this);

		anychat.InitSDK(android.os.Build.VERSION.SDK_INT, 0);
		ConfigHelper.getConfigHelper().LoadConfig(this);
		ConfigHelper.getConfigHelper().ApplyVideoConfig(this);
	}

	/**
	 * 登录信令服务器
	 */
	private void loginAnychat() {
		// With BackService running, the session is treated as already connected and logged in.
		// Otherwise Connect and Login start an asynchronous login whose result arrives in
		// OnAnyChatLoginMessage.
		if (BackService.isBackRunning) {
			isConnected = true;
			islogin = true;
			if (mHandler != null) {
				mHandler.sendEmptyMessage(MSG_START_VIDEO);
			}
		} else {
			// configEntity is loaded in initView, and strSelfName and strSelfPass are set by
			// LoginThread before it posts MSG_LOGIN_SUCCESS, so both are ready when this runs.
			anychat.Connect(configEntity.ip, configEntity.port);
			anychat.Login(strSelfName, strSelfPass);
		}
	}

	/**
	 * 初始化布局视图
	 */
	private void initView() {
		// requestWindowFeature has to be called before setContentView, otherwise Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(MResource.getIdByName("R.layout.video_activity"));

		mSurfaceRemote = (SurfaceView) findViewById(MResource.getIdByName("R.id.surface_remote"));
		btn_endvideo = (TextView) findViewById(MResource.getIdByName("R.id.btn_endvideo"));
		btn_endvideo.setOnClickListener(this);

		ll_title = (LinearLayout) findViewById(MResource.getIdByName("R.id.ll_title"));

		configEntity = ConfigHelper.getConfigHelper().LoadConfig(this);
		if(AnyChatCoreSDK.GetSDKOptionInt(83) == 5){
			videoIndex = anychat.mVideoHelper.bindVideo(mSurfaceRemote.getHolder());
		}

		view = this.findViewById(MResource.getIdByName("R.id.video_session"));
		ViewTreeObserver vto = view.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			public void onGlobalLayout() {
				// The listener stays registered, but isFirstLoad limits the size capture and
				// resize to the first layout pass.
				if (isFirstLoad) {
					isFirstLoad = false;
					videoAreaWidth = view.getWidth();
					videoAreaHeight = view.getHeight();
					// 将视频区域大小调整为软件默认视频区域大小
					adjuestVideoNormalSize(videoAreaWidth, videoAreaHeight);

				}
			}
		});
		shortcutBtn = (TextView) findViewById(MResource.getIdByName("R.id.btn_shortcut"));
		shortcutBtn.setOnClickListener(this);

		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle(getString(MResource.getIdByName("R.string.loginning")));
		// Cancelling the login dialog clears mHandler first, so a LoginThread still running posts
		// nothing after the activity closes.
		progressDialog.setButton(getString(MResource.getIdByName("R.string.cancel")),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mHandler = null;
						finish();
					}
				});
		progressDialog.show();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		MyLog.i(TAG, "onConfigurationChanged");
		int width = 0;
		int height = 0;

		// In portrait the area width is the display height and its height is three fifths of that;
		// for a display height of 1920 this gives 1920 by 1152.
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			width = getWindowManager().getDefaultDisplay().getHeight();
			height = width * 3 / 5;

			adjuestVideoNormalSize(width, height);
		} else {
			adjuestVideoNormalSize(getWindowManager().getDefaultDisplay().getWidth(),
					getWindowManager().getDefaultDisplay().getHeight());
		}

		super.onConfigurationChanged(newConfig);
	}

	/**
	 * 控制指定用户的音频及视频，-1为本地用户
	 */
	private void speakCameraControl(int userID, int isOpen) {
		// For the local user (-1), audio follows isOpen and the camera is always switched off; a
		// remote user gets both audio and video set to isOpen.
		if (userID == -1) {
			// 本地音频按参数控制
			anychat.UserSpeakControl(userID, isOpen);
			// 本地视频始终关闭
			anychat.UserCameraControl(userID, 0);
		} else {
			// 按参数控制该用户的音频和视频
			anychat.UserSpeakControl(userID, isOpen);
			anychat.UserCameraControl(userID, isOpen);
		}
	}

	/**
	 * 调整视频布局，按4:3比例的来调整
	 */
	public void adjuestVideoNormalSize(int videoAreaWidth, int videoAreaHeight) {
		int remoteVideoWidth = videoAreaWidth;
		int remoteVideoHeight = videoAreaHeight;
		// Fits the surface to 4:3 inside the area. For 1280 by 720, 3840 > 2880, so the height
		// stays 720 and the width becomes 960. For 720 by 1280 the width stays 720 and the height
		// becomes 540.
		if (3.0 * videoAreaWidth > videoAreaHeight * 4) {

			remoteVideoHeight = videoAreaHeight;
			remoteVideoWidth = (int) (remoteVideoHeight * (4 / 3.0));
		} else {
			remoteVideoWidth = videoAreaWidth;
			remoteVideoHeight = (int) (remoteVideoWidth * (3 / 4.0));
		}

		// The container takes the full area, and the surface is pinned to its top-left corner at
		// the fitted size.
		RelativeLayout.LayoutParams param1 = (RelativeLayout.LayoutParams) view.getLayoutParams();
		param1.width = videoAreaWidth;
		param1.height = videoAreaHeight;
		view.setLayoutParams(param1);

		RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) mSurfaceRemote
				.getLayoutParams();
		param.width = remoteVideoWidth;
		param.height = remoteVideoHeight;
		param.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		param.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		mSurfaceRemote.setLayoutParams(param);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MainApplication.getInstance().addActivity(this);

		// 媒体音量为最大时降低两级，其他音量保持不变
		AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		int current = am.getStreamVolume(AudioManager.STREAM_MUSIC);
		int max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// Only a volume at its maximum is lowered; with a maximum of 15 the music stream is set to
		// 13 without showing UI.
		if (current == max) {
			am.setStreamVolume(AudioManager.STREAM_MUSIC, max-2, 0);
		}

		deviceName = getIntent().getStringExtra("deviceName");
		// deviceName must be read before LoginThread starts, because the thread matches device
		// names against it.
		initSdk();
		initView();

		// 创建屏幕监听广播接收器  
		screenBroadcastReceiver = new ScreenBroadcastReceiver();  

		// 实例化过滤器并设置要过滤的广播  
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);  

		// 注册广播
		registerReceiver(screenBroadcastReceiver, intentFilter);

		// The network login runs off the main thread; its only link back to the UI is the message
		// it sends to mHandler.
		new LoginThread().start();
	}

	@Override
	protected void onPause() {
		MyLog.i(TAG, "onPause");
		ll_title.setVisibility(View.GONE);
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (task != null) {
			task.cancel();
			task = null;
		}

		time = 0;
		// Leaving the screen during a session sends the end-call request, so the call does not
		// continue in the background.
		if (isvideo) {
			ControlCenter.VideoCallContrl(4, deviceAnychatId, 0, 0,
					ControlCenter.selfUserId, "");
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		MyLog.i(TAG, "onDestroy");
		// Clearing mHandler here stops the timer task, LoginThread and SDK callbacks from posting
		// to a destroyed activity.
		mHandler = null;
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		if (anychat != null) {
			anychat.removeEvent(this);
		}
		unregisterReceiver(screenBroadcastReceiver);	// 取消广播接收器
		MainApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			MyLog.i(TAG, "点击屏幕");
			break;
		case MotionEvent.ACTION_UP:
			MyLog.i(TAG, "离开屏幕");
			// Each tap release shows the title bar; while a timer already runs, the tick count is
			// not reset.
			showTitle();
			break;
		default:
			break;
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void onBackPressed() {
		MyLog.i(TAG, "onBackPressed");
		// During a session, back only requests the call end; closing is left to the session-end
		// event handled in OnAnyChatVideoCallEvent.
		if (isvideo) {
			ControlCenter.VideoCallContrl(4, deviceAnychatId, 0, 0,
					ControlCenter.selfUserId, "");
		} else {
			super.onBackPressed();
		}
	}

	private void showTitle() {
		ll_title.setVisibility(View.VISIBLE);

		// The task and the timer are created only when absent, so repeated taps reuse the running
		// countdown instead of stacking timers.
		if (task == null) {
			task = new TimerTask() {

				@Override
				public void run() {
					Message message = new Message();
					message.what = MSG_VISIBLE;
					if (mHandler != null)
						mHandler.sendMessage(message);
				}
			};
		}

		if (timer == null) {
			timer = new Timer();
			timer.schedule(task, 1, 1000);
		}

	}

	@Override
	public void OnAnyChatVideoCallEvent(int dwEventType, int dwUserId, int dwErrorCode, int dwFlags,
			int dwParam, String userStr) {
		switch (dwEventType) {
		/*
		 * 收到呼叫回复请求事件
		 */
		case 2: {
			MyLog.i(TAG, "呼叫请求回复");
			// A zero error code is answered through ControlCenter with the device's user id. The
			// busy code shows a toast before closing, and every other code closes silently.
			if (dwErrorCode == 0) {
				ControlCenter.VideoCallContrl(2, dwUserId, 0, 0, 0, "");
			} else if (dwErrorCode == 100103) {
				MyLog.i(TAG, "子机正忙，请稍后再试");
				BaseMethod.showToast(
						getString(
						MResource.getIdByName("R.string.device_busy")
						), this);
				if (mHandler != null)
					mHandler.sendEmptyMessage(MSG_DESTROY_ACTIVITY);
			} else {
				if (mHandler != null)
					mHandler.sendEmptyMessage(MSG_DESTROY_ACTIVITY);
			}
			break;
		}

			/*
			 * 视频呼叫会话开始事件
			 */
		case 3: {
			MyLog.i(TAG, "视频呼叫会话开始事件");
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();// 关闭对话框
			}
			ConfigHelper.getConfigHelper().LoadConfig(this);
			// 进入视频房间
			anychat.EnterRoom(dwParam, "");
			isvideo = true;
			break;
		}

		case 4: {
			isvideo = false;
			// Closes remote and local audio and video before leaving the room, then shuts the
			// activity down through the handler.
			speakCameraControl(deviceAnychatId, 0);
			speakCameraControl(-1, 0);
			anychat.LeaveRoom(-1);
			if (mHandler != null)
				mHandler.sendEmptyMessage(MSG_DESTROY_ACTIVITY);
			break;
		}

		default:
			break;
		}
	}

	@Override
	public void OnAnyChatUserInfoUpdate(int dwUserId, int dwType) {

	}

	@Override
	public void onClick(View v) {
		// Only the end button acts here; its request ends the session through the same end event
		// as back and pause.
		if (v.getId() == MResource.getIdByName("R.id.btn_endvideo")) {
			MyLog.i(TAG, "退出视频");
			ControlCenter.VideoCallContrl(4, deviceAnychatId, 0, 0,
					ControlCenter.selfUserId, "");
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	@Override
	public void OnAnyChatConnectMessage(boolean bSuccess) {
		if (bSuccess) {
			isConnected = true;
		} else {
			isConnected = false;
		}
	}

	@Override
	public void OnAnyChatLoginMessage(int dwUserId, int dwErrorCode) {
		if (dwErrorCode == 0) {
			// Stores the logged-in identity in ControlCenter; the end-call requests later pass
			// ControlCenter.selfUserId.
			ControlCenter.selfUserId = dwUserId;
			ControlCenter.selfUserName = anychat.GetUserName(dwUserId);
			if (mHandler != null)
				mHandler.sendEmptyMessage(MSG_START_VIDEO);
		} else {
			if (mHandler != null)
				mHandler.sendEmptyMessage(MSG_DESTROY_ACTIVITY);
		}
	}

	@Override
	public void OnAnyChatEnterRoomMessage(int dwRoomId, int dwErrorCode) {
		if (dwErrorCode == 0) {
			// After entering the room, local audio opens and the local camera stays off.
			speakCameraControl(-1, 1);
		} else {
			Toast.makeText(this, getString(MResource.getIdByName("R.string.str_enterroom_failed")),
					Toast.LENGTH_SHORT).show();
			if (mHandler != null)
				mHandler.sendEmptyMessage(MSG_DESTROY_ACTIVITY);
		}
	}

	@Override
	public void OnAnyChatOnlineUserMessage(int dwUserNum, int dwRoomId) {
		// Any online-user update reopens the device's audio and video.
		speakCameraControl(deviceAnychatId, 1);
	}

	@Override
	public void OnAnyChatUserAtRoomMessage(int dwUserId, boolean bEnter) {
		// The device's streams are reopened when it enters or leaves the room; other users are
		// ignored.
		if (dwUserId == deviceAnychatId) {
			speakCameraControl(deviceAnychatId, 1);
		}
	}

	@Override
	public void OnAnyChatFriendStatus(int dwUserId, int dwStatus) {

	}

	@Override
	public void OnAnyChatLinkCloseMessage(int dwErrorCode) {

	}

	// 获取子机anychatId线程
	private class LoginThread extends Thread {
		public void run() {
			Message message = Message.obtain();

			try {
				Map<String, String> params = new HashMap<String, String>();
				String str = null;

				// The credentials are kept in fields because loginAnychat reuses them for the SDK
				// login on the main thread.
				SharedPreferences sharedPreferences = getSharedPreferences("MOBILEPASSWORD", 0);
				strSelfName = sharedPreferences.getString("MOBILE", "");
				strSelfPass = sharedPreferences.getString("PASSWORD", "");

				params.put("mobile", strSelfName);
				params.put("password", strSelfPass);
				params.put("platform", android.os.Build.BRAND);
				params.put("push", "3");
				params.put("version", android.os.Build.VERSION.SDK_INT + "");
				params.put("platform_id", "1");
				// The string returned by praseJson selects the branch. Any other value leaves
				// message.what at 0, which no handler case takes, so the dialog stays open.
				str = Utils.sendPostResquest(ExtVideoActivity.this, "/app/login", params, "UTF-8");
				MyLog.i(TAG, "str-->" + str);
				String url = Utils.praseJson(str);
				if (url.equals("success")) {
					JSONObject jsonObj = new JSONObject(str);
					JSONObject userObject = jsonObj.getJSONObject("user");
					JSONArray deviceArray = userObject.getJSONArray("user_devices");
					if (deviceArray != null) {
						// Takes the first device whose name equals deviceName. A null deviceName
						// makes contentEquals throw, which the outer catch turns into
						// MSG_LOGIN_ERROR_OTHER.
						for (int i = 0; i < deviceArray.length(); i++) {
							String name = deviceArray.getJSONObject(i).getString("device_name");
							if (name != null) {
								if (name.contentEquals(deviceName)) {
									deviceAnychatId = deviceArray.getJSONObject(i).getInt(
											"device_anychat_id");
									break;
								}
							}
						}
					}

					if (deviceAnychatId != -1) {
						message.what = MSG_LOGIN_SUCCESS;
					} else {
						message.what = MSG_NOT_FOUND;
					}
				} else if (url.equals("failure")) {
					// Code "001" maps to the password error and "002" to the not-registered error.
					// A missing or unreadable code falls back to the generic failure.
					JSONObject object = new JSONObject(str);
					try {
						String code = object.getString("code");
						if (code != null) {
							if (code.contentEquals("001")) {
								message.what = MSG_LOGIN_ERROR_PSW;
							} else if (code.contentEquals("002")) {
								message.what = MSG_LOGIN_ERROR_NOREGIST;
							} else {
								message.what = MSG_LOGIN_ERROR_OTHER;
							}
						} else {
							message.what = MSG_LOGIN_ERROR_OTHER;
						}
					} catch (Exception e) {
						message.what = MSG_LOGIN_ERROR_OTHER;
					}
				}
			} catch (Exception e) {
				// Any exception during the request or the JSON parsing is reported as the generic
				// login failure.
				message.what = MSG_LOGIN_ERROR_OTHER;
				e.printStackTrace();
			}
			// Skipped when the dialog was cancelled or the activity was destroyed during the
			// request.
			if (mHandler != null)
				mHandler.sendMessage(message);
		}
	}

	// 定义广播接收器ScreenBroadcastReceiver  
	private class ScreenBroadcastReceiver extends BroadcastReceiver {  
		/**
		 * Registered for screen-off in onCreate and unregistered in onDestroy; receiving the
		 * broadcast takes no action.
		 */
		@Override  
		public void onReceive(Context context, Intent intent) {
		}
	}
}
