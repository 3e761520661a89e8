/*
 * Runs in the background to own the AnyChat SDK session: on creation it registers broadcast
 * receivers, sets this service as the SDK callback target, connects and logs in with stored
 * config, and on Android O and later goes foreground with a notification. onStartCommand starts
 * one polling thread that watches whether the app process is in the foreground. When the app goes
 * to the background, the thread re-registers SDK listeners through a main-thread handler and shows
 * a notification; when the app returns, it removes it, and it mirrors the state in
 * ControlCenter.bBack. Broadcasts show or cancel per-user notifications, refresh listeners or exit
 * the app. SDK callbacks track failed connects, record the logged-in user and react to being
 * kicked.
 */
package com.ixroto.service;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.bairuitech.anychat.AnyChatBaseEvent;
import com.bairuitech.anychat.AnyChatCoreSDK;
import com.bairuitech.anychat.AnyChatUserInfoEvent;
import com.bairuitech.anychat.AnyChatVideoCallEvent;
import com.ixroto.activity.MainFragmentActivity;
import com.ixroto.activity.R;
import com.ixroto.activity.VideoActivity;
import com.ixroto.appllication.MainApplication;
import com.ixroto.controlcenter.ControlCenter;
import com.ixroto.util.ConfigEntity;
import com.ixroto.util.ConfigHelper;
import com.ixroto.util.MResource;
import com.ixroto.util.MyLog;
import com.ixroto.util.Utils;
import com.ixroto.util.anychatUtil;

import java.lang.ref.WeakReference;
import java.util.List;

public class BackService extends Service implements AnyChatBaseEvent, AnyChatVideoCallEvent, AnyChatUserInfoEvent {
	/**
	 * Id of the general background-running notification; per-user session notifications instead
	 * use BACK_NOTIFICATIONID_BASE plus the user id.
	 */
	public static final int BACK_NOTIFICATION_APP = 4552851;
	public static final int BACK_NOTIFICATIONID_BASE = 0x888;

	private final String TAG = "BackService";

	private final String CHANNEL_ONE_ID = "CHANNEL_1";
	private final String CHANNEL_ONE_NAME = "CHANNEL_IXROTO";

	/**
	 * Set only in onDestroy to end the polling thread's loop.
	 */
	private boolean bStop = false;
	/**
	 * True while no background notification has been shown for the current background period; the
	 * thread flips it on each transition so the transition work runs once.
	 */
	private boolean bFirstShow = true;

	public RequestSdkBroadCast mBroadCastRecevier;
	/**
	 * Static so repeated onStartCommand calls on a live service start only one polling thread;
	 * cleared in onDestroy.
	 */
	public static boolean isBackRunning = false;
	private ActivityManager activityManager;// 定义一个ActivityManager 对象
	List<ActivityManager.RunningAppProcessInfo> appProcesses;
	private String packageName;
	private AnyChatCoreSDK anychat = null;
	/**
	 * Static count of consecutive failed connect callbacks, reset by a successful login or a
	 * rebuild after a reachable ping.
	 */
	private static int reconnect_count;

	private MyHandler myHandler = null;

	private static final int MSG_SET_ANYCHAT_LISTENER = 1;

	/**
	 * Created in onCreate, so it runs on the main looper; the polling thread sends
	 * MSG_SET_ANYCHAT_LISTENER here so setAnychatListen runs off the worker thread, and the
	 * service is held only weakly.
	 */
	private static class MyHandler extends Handler {
		private WeakReference<BackService> weakReference = null;

		public MyHandler(BackService activity) {
			weakReference = new WeakReference<BackService>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_SET_ANYCHAT_LISTENER) {
				// Drops any duplicate queued copies so one burst of requests re-registers only
				// once.
				removeMessages(MSG_SET_ANYCHAT_LISTENER);
				weakReference.get().setAnychatListen();
			}
		}
	}

	/**
	 * Used by the INIT_ANYCHAT_SDK broadcast to take back base and video-call callbacks; the
	 * user-info callback is left as is.
	 */
	private void updateSdkListen() {
		anychat.SetBaseEvent(this);
		anychat.SetVideoCallEvent(this);
	}

	/**
	 * Full setup happens only when Utils.isLogin is false; listeners are set before InitSDK and
	 * Connect so connect and login callbacks reach this service. After a reconnect rebuild anychat
	 * is null, so a fresh instance is fetched here.
	 */
	private void initSdk() {
		if (anychat == null) {
			anychat = AnyChatCoreSDK.getInstance(getApplicationContext());
		}
		if (!Utils.isLogin) {
			MyLog.i(TAG, "setAnychatListen");
			anychat.SetBaseEvent(this);
			anychat.SetVideoCallEvent(this);
			anychat.SetUserInfoEvent(this);
			anychat.InitSDK(android.os.Build.VERSION.SDK_INT, 0);
			ConfigEntity configEntity = ConfigHelper.getConfigHelper().LoadConfig(this);
			ControlCenter.getControlCenter();
			anychat.Connect(configEntity.ip, configEntity.port);
			anychat.Login(configEntity.name, configEntity.password);
			ConfigHelper.getConfigHelper().ApplyVideoConfig(this);
			ControlCenter.getControlCenter().initFriendDatas(1);
		}
	}

	/**
	 * Unlike initSdk, this only re-registers callbacks and re-inits, with no connect or login.
	 */
	private void setAnychatListen() {
		if (anychat == null) {
			anychat = AnyChatCoreSDK.getInstance(null);
		}
		if (anychat != null) {
			MyLog.i(TAG, "setAnychatListen");
			anychat.SetBaseEvent(this);
			anychat.SetVideoCallEvent(this);
			anychat.InitSDK(android.os.Build.VERSION.SDK_INT, 0);
			// 通话界面关闭时取消了透传数据回调，转入后台时重新注册
			anychatUtil.getInstance().initSdk();
		}
	}

	public BackService() {

	}

	@Override
	public void onCreate() {
		MyLog.i(TAG, "onCreate");

		registerBroad();

		initSdk();

		anychatUtil.getInstance().setContent(getApplicationContext());
		// 接收设备透传数据（门铃呼叫等）
		anychatUtil.getInstance().initSdk();

		myHandler = new MyHandler(this);
		super.onCreate();
		// Promotes the service to foreground right away on O and later; showNotification does this
		// only when ControlCenter.mContext is set.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
			showNotification(getString(R.string.back_runing), BACK_NOTIFICATION_APP);
		}
	}

	/**
	 * One receiver gets five filters; the single unregisterReceiver in onDestroy removes all of
	 * them. LOCALE_CHANGED is a system broadcast, so it uses plain registerReceiver.
	 */
	private void registerBroad() {
		mBroadCastRecevier = new RequestSdkBroadCast();
		IntentFilter filter1 = new IntentFilter("com.ixroto.activity.backrequestsession");
		registerAppReceiver(mBroadCastRecevier, filter1);
		IntentFilter filter2 = new IntentFilter("com.ixroto.activity.backcancelsession");
		registerAppReceiver(mBroadCastRecevier, filter2);
		IntentFilter filter3 = new IntentFilter("com.ixroto.activity.backcancelnotifytion");
		registerAppReceiver(mBroadCastRecevier, filter3);
		IntentFilter filter4 = new IntentFilter("android.intent.action.LOCALE_CHANGED");
		registerReceiver(mBroadCastRecevier, filter4);
		IntentFilter filter5 = new IntentFilter("com.ixroto.backservice.INIT_ANYCHAT_SDK");
		registerAppReceiver(mBroadCastRecevier, filter5);
	}

	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		// On Android 13 and later the app-only actions are registered not exported, so only this
		// app can send them.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}

	@Override
	protected void finalize() throws Throwable {

		super.finalize();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		MyLog.i(TAG, "onStartCommand");
		// Polling cycle: foreground waits one second per pass, background two. If a session item
		// exists while in the background, the video call is forced to finish on every pass.
		if (!isBackRunning) {
			isBackRunning = true;
			activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
			packageName = this.getPackageName();
			new Thread() {
				public void run() {
					try {
						while (bStop == false) {
							if (isAppOnForeground()) {
								if (bFirstShow == false) {
									cancelNotification(BACK_NOTIFICATION_APP);
									bFirstShow = true;
									ControlCenter.bBack = false;
								}
							} else {// 已经转入后台
								if (bFirstShow == true) {
									myHandler.sendEmptyMessage(MSG_SET_ANYCHAT_LISTENER);
									showNotification(getString(R.string.back_runing), BACK_NOTIFICATION_APP);
									bFirstShow = false;
									ControlCenter.bBack = true;
								}
								if (ControlCenter.sessionItem != null) {
									VideoActivity.forceFinishVideoCall();
								}
								Thread.sleep(1000);
							}
							Thread.sleep(1000);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.start();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Matches only the process named exactly like the package at IMPORTANCE_FOREGROUND; a null
	 * process list counts as background.
	 */
	public boolean isAppOnForeground() {
		appProcesses = activityManager.getRunningAppProcesses();
		if (appProcesses == null) {
			return false;
		}
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			// 前台程序
			if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onDestroy() {
		MyLog.i(TAG, "onDestory");
		// Clears isLogin after releasing so a later initSdk does a full connect and login again.
		ControlCenter.getControlCenter().realseData();
		if (anychat != null) {
			anychat.Logout();
			anychat.Release();
			Utils.isLogin = false;
			anychat = null;
		}
		isBackRunning = false;
		unregisterReceiver(mBroadCastRecevier);
		// The polling thread sees this flag after its current sleep, up to two seconds later.
		bStop = true;
		cancelNotification();
		super.onDestroy();
	}

	/**
	 * Every call goes through startForeground, so a per-user notification replaces the current
	 * foreground one under its own id. Example: USERID 5 gives id 0x888 + 5 = 2189. Tapping
	 * relaunches ControlCenter.mContext's class with extra action = 2.
	 */
	public void showNotification(String content, int notification_id) {
		MyLog.i(TAG, "showNotification=" + content + " notification_id = " + notification_id + "..." + (ControlCenter.mContext != null));
		if (ControlCenter.mContext != null) {
			Notification.Builder builder = new Notification.Builder(this);
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
				NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ONE_ID, CHANNEL_ONE_NAME, NotificationManager.IMPORTANCE_MIN);
				notificationChannel.enableLights(false);
				notificationChannel.setShowBadge(false);
				notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
				NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
				manager.createNotificationChannel(notificationChannel);
				builder.setChannelId(CHANNEL_ONE_ID);
			}
			Intent oIntent = new Intent(ControlCenter.mContext, ControlCenter.mContext.getClass());
			oIntent.putExtra("action", 2);
			oIntent.setAction("android.intent.action.MAIN");
			oIntent.addCategory("android.intent.category.LAUNCHER");
			// FLAG_IMMUTABLE is needed for PendingIntents on Android 12 and later.
			android.app.PendingIntent oPendingIntent = android.app.PendingIntent.getActivity(ControlCenter.mContext, 0, oIntent,
					android.app.PendingIntent.FLAG_UPDATE_CURRENT | android.app.PendingIntent.FLAG_IMMUTABLE);
			Notification notification = builder.setSmallIcon(MResource.getIdByName("R.mipmap.ic_launcher")).setContentTitle(content)
					.setContentText(content).setOngoing(true).setContentIntent(oPendingIntent).build();
			startForeground(notification_id, notification);
		} else {
			MyLog.e(TAG, "showNotification ERROR");
		}
	}

	/**
	 * Besides cancelling the given id, this also leaves foreground mode and removes the foreground
	 * notification; any exception is ignored.
	 */
	public void cancelNotification(int notification_id) {
		if (ControlCenter.mContext != null) {
			try {
				((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(notification_id);
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
					stopForeground(STOP_FOREGROUND_REMOVE);
				} else {
					stopForeground(true);
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Cancels all of this app's notifications but does not call stopForeground.
	 */
	public void cancelNotification() {
		if (ControlCenter.mContext != null) {
			try {
				((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancelAll();
			} catch (Exception e) {
			}
		}
	}

	class RequestSdkBroadCast extends BroadcastReceiver {

		@Override
		public void onReceive(android.content.Context context, android.content.Intent intent) {
			if (intent.getAction().equals("com.ixroto.activity.backcancelsession")) {
				Bundle bData = intent.getExtras();
				if (bData != null) {
					// A missing USERID reads as 0, so the id is just BACK_NOTIFICATIONID_BASE.
					int oData = bData.getInt("USERID");
					cancelNotification(oData + BACK_NOTIFICATIONID_BASE);
				}
			}
			if (intent.getAction().equals("com.ixroto.activity.backrequestsession")) {
				Bundle bData = intent.getExtras();
				if (bData != null) {
					int oData = bData.getInt("USERID");
					showNotification(bData.getString("USERNAME"), oData + BACK_NOTIFICATIONID_BASE);
				}
			}
			if (intent.getAction().equals("com.ixroto.activity.backcancelnotifytion")) {
				cancelNotification();
			}
			if (intent.getAction().contentEquals("android.intent.action.LOCALE_CHANGED")) {
				// A system language change exits the whole app instead of refreshing it.
				MainApplication.getInstance().AppExit();
			}
			if (intent.getAction().contentEquals("com.ixroto.backservice.INIT_ANYCHAT_SDK")) {
				updateSdkListen();
			}
		}

	}

	@Override
	public void OnAnyChatConnectMessage(boolean bSuccess) {
		if (bSuccess == false) {
			reconnect_count += 1;
			MyLog.i(TAG, "reconnect_count=" + reconnect_count);
			// Fires only when the count equals 10. If the ping fails, the count keeps climbing
			// past 10 and no rebuild happens again until a successful login resets it.
			if (reconnect_count == 10) {
				new Thread(new Runnable() {

					@Override
					public void run() {
						// Runs on a new thread because the config load and ping are done here, not
						// on the callback's thread.
						ConfigEntity configEntity = ConfigHelper.getConfigHelper().LoadConfig(getApplicationContext());
						if (Utils.pingNetwork(configEntity.ip) == true) {
							reconnect_count = 0;
							ControlCenter.getControlCenter().realseData();
							if (anychat != null) {
								anychat.Logout();
								anychat.Release();
								Utils.isLogin = false;
								anychat = null;
							}
							initSdk();
						}
					}
				}).start();
			}
		}
	}

	@Override
	public void OnAnyChatLoginMessage(int dwUserId, int dwErrorCode) {
		// Error code 0 marks a successful login; the reconnect counter resets and the own id and
		// name are stored for other screens.
		if (dwErrorCode == 0) {
			reconnect_count = 0;
			ControlCenter.selfUserId = dwUserId;
			ControlCenter.selfUserName = anychat.GetUserName(dwUserId);
		}
	}

	@Override
	public void OnAnyChatLinkCloseMessage(int dwErrorCode) {
		if (dwErrorCode == 209) {// 被踢的消息
			MainFragmentActivity.loginOther = true;
			Intent in = new Intent(BackService.this, MainFragmentActivity.class);
			// Starting an activity from a service context requires FLAG_ACTIVITY_NEW_TASK.
			in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(in);
		}
	}

	/**
	 * The remaining callbacks are required by the implemented interfaces and do nothing here.
	 */
	@Override
	public void OnAnyChatEnterRoomMessage(int dwRoomId, int dwErrorCode) {

	}

	@Override
	public void OnAnyChatOnlineUserMessage(int dwUserNum, int dwRoomId) {

	}

	@Override
	public void OnAnyChatUserAtRoomMessage(int dwUserId, boolean bEnterRoom) {

	}

	@Override
	public void OnAnyChatFriendStatus(int dwUserId, int dwStatus) {

	}

	@Override
	public void OnAnyChatUserInfoUpdate(int dwUserId, int dwType) {

	}

	@Override
	public void OnAnyChatVideoCallEvent(int dwEventType, int dwUserId, int dwErrorCode, int dwFlags, int dwParam, String userStr) {

	}
}
