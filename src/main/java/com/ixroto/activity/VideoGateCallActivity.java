/*
 * Shows an incoming call screen for a gate device. On creation it wakes and unlocks the display,
 * reads the caller ids and timestamp from the launching intent, registers for AnyChat SDK
 * callbacks and loops a ringtone. It also starts a 30-second auto-close timer and a one-second
 * elapsed-time display, both driven by MyHandler. Answering sends a "GateCall" JSON command and
 * shows a waiting dialog; the peer's "requestEnterRoomAndVideo" buffer is then acknowledged and
 * opens GateVideoActivity. A "notification" buffer, the hang-up button or the timer closes the
 * screen, and onDestroy frees the player, pending messages, window flags and wake lock.
 */
package com.ixroto.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bairuitech.anychat.AnyChatBaseEvent;
import com.bairuitech.anychat.AnyChatCoreSDK;
import com.bairuitech.anychat.AnyChatTransDataEvent;
import com.bairuitech.anychat.AnyChatUserInfoEvent;
import com.bairuitech.anychat.AnyChatVideoCallEvent;
import com.ixroto.appllication.MainApplication;
import com.ixroto.controlcenter.ControlCenter;
import com.ixroto.util.MResource;
import com.ixroto.util.MyLog;

import java.io.IOException;
import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoGateCallActivity extends Activity implements View.OnClickListener, AnyChatBaseEvent, AnyChatVideoCallEvent, AnyChatTransDataEvent,
        AnyChatUserInfoEvent {
	private static final String TAG = "VideoGateCallActivity";
	private TextView titleTextView = null;
	private ImageView photoImageView = null;
	private Button hangUpButton = null;
	private Button answerButton = null;
	private TextView timeTextView = null;
	private TextView textview2;
	
	private AnyChatCoreSDK anychat = null;
	//对方用户的ID
	private int deviceAnychatId = -1;
	/**
	 * Passed on to GateVideoActivity once the call is accepted; stays -1 if the intent lacks the
	 * extra.
	 */
	private int gateAnychatId = -1;
	/**
	 * Timestamp from the launching intent, echoed back in the GateCall answer.
	 */
	private String timeStamp = null;
	
	private MyHandler myHandler = null;
	/**
	 * MSG_EXIT closes an unanswered screen, and MSG_UPDATE_TIME advances the elapsed-time label
	 * once a second.
	 */
	private static final int MSG_EXIT = 2;
	private static final int MSG_UPDATE_TIME = 3;
	//唤醒锁,用于来电时唤醒屏幕
	private PowerManager.WakeLock wakeLock = null;   	
	/**
	 * Seconds since the screen opened, incremented only by MSG_UPDATE_TIME.
	 */
	private int timeCount = 0;
	private MediaPlayer mMediaPlayer = null;
	private String deviceType = null;
	private ProgressDialog progressDialog = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The wake lock acquired here is released only in onDestroy, so the screen stays bright
		// for the whole life of the call screen.
		wakeUpAndUnlock(this);
		// requestWindowFeature must run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	    // These flags let the call screen show over the lock screen and turn the display on.
	    this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | 
	    		WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		MainApplication.getInstance().addActivity(this);
		
		setContentView(MResource.getIdByName("R.layout.activity_videocall"));
		
		// Both ids default to -1 when the intent carries no such extra.
		gateAnychatId = getIntent().getIntExtra("gateDevAnychatId", -1);
		deviceAnychatId = getIntent().getIntExtra("dwUserid", -1);
		timeStamp = getIntent().getStringExtra("timeStamp");
		
		//初始化控件
		initView();
		// initData creates myHandler, which the delayed messages at the end of onCreate need, so
		// it must run before them.
		initData();
		setOnCickListen();
		initSdk();
		playMusic();
		
		// If nobody answers within 30000 ms the screen finishes itself; the time message then
		// re-posts itself every second from MyHandler.
		myHandler.sendEmptyMessageDelayed(MSG_EXIT, 30000);
		myHandler.sendEmptyMessageDelayed(MSG_UPDATE_TIME, 1000);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {	
		// Stops the looping ringtone so it does not outlive the screen.
		if (mMediaPlayer != null) {
			mMediaPlayer.stop();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		
		// Drops queued messages so neither the exit nor the timer tick runs after destruction.
		if (myHandler != null) {
			myHandler.removeMessages(MSG_EXIT);
			myHandler.removeMessages(MSG_UPDATE_TIME);
		}
		this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Clears the same flags that onCreate added.
		this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | 
	    		WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		releaseWakeUp();
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		MainApplication.getInstance().removeActivity(this);
		super.onDestroy();
		// Detaches this activity from the SDK callbacks registered in initSdk.
		anychat.removeEvent(this);
	}
	
	private void wakeUpAndUnlock(Context context) {
		//获取电源管理器对象
		PowerManager pm=(PowerManager) context.getSystemService(Context.POWER_SERVICE);
		//同时传入两个标志,最后的参数是唤醒锁的标签
		wakeLock = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP |
				PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "VideoGateCallActivity");
		//点亮屏幕
		wakeLock.acquire();
	}
	
	private void releaseWakeUp() {
		if (wakeLock != null) {
			wakeLock.release();
		}
	}
	
	private void initView() {
		titleTextView = (TextView)findViewById(MResource.getIdByName("R.id.textview_title"));
		photoImageView = (ImageView)findViewById(MResource.getIdByName("R.id.imageview_photo"));
		hangUpButton = (Button)findViewById(MResource.getIdByName("R.id.button_hangup"));
		answerButton = (Button)findViewById(MResource.getIdByName("R.id.button_answer"));
		timeTextView = (TextView)findViewById(MResource.getIdByName("R.id.textview_time"));
		textview2 = (TextView)findViewById(MResource.getIdByName("R.id.textview2"));
		// The dialog cannot be cancelled, so the user waits for the peer's reply; it is shown on
		// answer and dismissed in onDestroy.
		progressDialog = new ProgressDialog(this);
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setMessage(getString(R.string.waiting));
	}
	
	private void initData() {
		timeTextView.setText("00:00");
		myHandler = new MyHandler(this);
	}

	private void setOnCickListen () {
		hangUpButton.setOnClickListener(this);
		answerButton.setOnClickListener(this);
	}
	
	/**
	 * 来电时播放系统默认铃声，不可用时播放内置门铃声
	 */
	private void playMusic() {
	    // The default ringtone is tried first; if there is none or MediaPlayer.create cannot open
	    // it, the bundled doorbell sound is used.
	    if (getSystemDefultRingtoneUri() != null) {
	    	mMediaPlayer = MediaPlayer.create(this, getSystemDefultRingtoneUri());
	    }
	    if (mMediaPlayer == null) {
	    	mMediaPlayer = MediaPlayer.create(this, MResource.getIdByName("R.raw.doorbell01"));
	    }
	    if (mMediaPlayer != null) {
	    	// A player from MediaPlayer.create is already prepared; stop then prepare returns it
	    	// to the prepared state before start. Failures are only logged, so the screen still
	    	// opens without sound.
	    	mMediaPlayer.stop();
	        try {
	        	mMediaPlayer.setLooping(true);
	        	mMediaPlayer.prepare();
	        	mMediaPlayer.start();
	        } catch (IllegalStateException e) {
	            e.printStackTrace();
	        } catch (IOException e) {
	            e.printStackTrace();
	        }
	    }
	}
	
	/**
	 * 获取系统默认铃声地址
	 */
	private Uri getSystemDefultRingtoneUri() {
		return RingtoneManager.getActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE);
	}
	
	
	/**
	 * 初始化SDK
	 */
	private void initSdk() {
		if (anychat == null) {
			anychat = AnyChatCoreSDK.getInstance(this);
		}
		// Listeners are registered before InitSDK; of these callbacks only OnAnyChatTransBuffer
		// has a body.
		anychat.SetBaseEvent(this);
		anychat.SetVideoCallEvent(this);
		anychat.SetUserInfoEvent(this);
		anychat.SetTransDataEvent(this);
		anychat.InitSDK(Build.VERSION.SDK_INT, 0);
		
		MyLog.i(TAG, "initSdk");
	}
	
	//接收透传数据回调函数
	@Override
	public void OnAnyChatTransBuffer(int dwUserId, byte[] lpBuf, int dwLen) {
		// Bytes are decoded with the platform default charset, and a plain substring test decides
		// the branch. For example, a buffer with command type requestEnterRoomAndVideo, roomId 5
		// and deviceAnychatId 7 gets an EnterRoomAndVideo reply with error_code 0 and the same
		// roomId, deviceAnychatId and timeStamp. GateVideoActivity then opens with roomId 5.
		String ret = new String(lpBuf);
		JSONObject jObject1;
		try {
			if (ret.contains("command")) {
				
				jObject1 = new JSONObject(ret);
				JSONObject subJSONObject1 = jObject1.getJSONObject("command");
				
				String type = subJSONObject1.getString("type");//获取 type的值
				int anychatRoomID = 0;
				// This local shadows the field, so the reply echoes the incoming timestamp, not
				// the intent's.
				String timeStamp =null;
				
				MyLog.i(TAG, "type =" + type);
				if (type.equals("requestEnterRoomAndVideo")) {//接收到进入房间的请求消息时
					anychatRoomID = subJSONObject1.getInt("roomId");
					int deviceAnychatID = subJSONObject1.getInt("deviceAnychatId");
					timeStamp = subJSONObject1.getString("timeStamp");
					JSONObject jsonObj = new JSONObject();
					jsonObj.put("type", "EnterRoomAndVideo");
					jsonObj.put("error_code", 0);
					jsonObj.put("timeStamp", timeStamp);
					jsonObj.put("roomId", anychatRoomID);//聊天的房间ID号
					jsonObj.put("deviceAnychatId", deviceAnychatID);//设备号
					JSONObject jObject = new JSONObject();
					jObject.put("command", jsonObj);
					String message = jObject.toString();
					MyLog.i(TAG, "requestEnterRoomAndVideo响应数据为：" + message);
					anychat.TransBuffer(dwUserId, message.getBytes(), message.getBytes().length);//发送到呼叫方
					//跳转到相应的界面
					Intent intent = new Intent(this, GateVideoActivity.class);
					intent.putExtra("roomId", anychatRoomID);
					intent.putExtra("gateAnychatId", gateAnychatId);
					startActivity(intent);
					// Finishing here removes the call screen, and onDestroy then stops the
					// ringtone.
					finish();
				} 
			} else if (ret.contains("notification")) {
				finish();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == MResource.getIdByName("R.id.button_answer")) {
			try {
				JSONObject jsonObj = new JSONObject();
				jsonObj.put("type", "GateCall");
				jsonObj.put("error_code", 0);
				jsonObj.put("timeStamp", timeStamp);
				// rspAnychatId tells the device which local user answered.
				jsonObj.put("rspAnychatId", ControlCenter.selfUserId);//回复的用户ID号		
				JSONObject jObject = new JSONObject();
				jObject.put("command", jsonObj);
				String message = jObject.toString();
				MyLog.i(TAG, "门口机呼叫响应命令：" + message);
				// Sent to the intent's dwUserid; the screen then waits with the dialog until
				// requestEnterRoomAndVideo arrives or the 30-second timer fires.
				anychat.TransBuffer(deviceAnychatId, message.getBytes(), message.getBytes().length);
				//加载提示
				progressDialog.show();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (id == MResource.getIdByName("R.id.button_hangup")) {
			finish();
		}
	}
	
	@Override
	public void OnAnyChatConnectMessage(boolean bSuccess) {
		
	}

	@Override
	public void OnAnyChatEnterRoomMessage(int dwRoomId, int dwErrorCode) {
		
	}

	@Override
	public void OnAnyChatFriendStatus(int dwUserId, int dwStatus) {
		
	}

	@Override
	public void OnAnyChatLinkCloseMessage(int dwErrorCode) {
		
	}

	@Override
	public void OnAnyChatLoginMessage(int dwUserId, int dwErrorCode) {
		
	}
	
	@Override
	public void OnAnyChatVideoCallEvent(int dwEventType, int dwUserId, int dwErrorCode, int dwFlags, int dwParam, String userStr) {
		
	}

	@Override
	public void OnAnyChatOnlineUserMessage(int dwUserNum, int dwRoomId) {
		
	}

	@Override
	public void OnAnyChatUserAtRoomMessage(int dwUserId, boolean bEnter) {
		
	}

	@Override
	public void OnAnyChatTransFile(int dwUserid, String FileName,
			String TempFilePath, int dwFileLength, int wParam, int lParam,
			int dwTaskId) {
		
	}

	@Override
	public void OnAnyChatTransBufferEx(int dwUserid, byte[] lpBuf, int dwLen,
			int wParam, int lParam, int dwTaskId) {
		
	}

	@Override
	public void OnAnyChatSDKFilterData(byte[] lpBuf, int dwLen) {
		
	}

	@Override
	public void OnAnyChatUserInfoUpdate(int dwUserId, int dwType) {
		
	}
	
	/**
	 * Static and holding only a weak reference, so queued delayed messages do not keep the
	 * activity alive.
	 */
	private static class MyHandler extends Handler{		
		WeakReference<VideoGateCallActivity> weakReference = null;
		public MyHandler(VideoGateCallActivity activity) {
			weakReference = new WeakReference<VideoGateCallActivity>(activity);
		}
		
		@Override
		public void handleMessage(Message msg) {
			VideoGateCallActivity activity = weakReference.get();
			switch (msg.what) {
			case MSG_EXIT:
				activity.finish();
				break;

			case MSG_UPDATE_TIME:
				//更新计时显示
				activity.timeCount++;
				// Formats seconds as mm:ss: 7 gives "00:07", 42 gives "00:42", and 125 gives
				// 125/60 = 2 and 125%60 = 5, so "02:05".
				if (activity.timeCount < 10) {
					activity.timeTextView.setText("00:0" + activity.timeCount);
				} else if (activity.timeCount >= 10 && activity.timeCount < 60) {
					activity.timeTextView.setText("00:" + activity.timeCount);
				} else {
					if (activity.timeCount % 60 < 10) {
						activity.timeTextView.setText("0" + activity.timeCount / 60 + ":0" + activity.timeCount % 60);
					} else {
						activity.timeTextView.setText("0" + activity.timeCount / 60 + ":" + activity.timeCount % 60);
					}
				}
				// Re-posts itself so the label advances each second until onDestroy removes the
				// message.
				sendEmptyMessageDelayed(MSG_UPDATE_TIME, 1000);
				break;
			default:
				break;
			}
		}		
	}
}
