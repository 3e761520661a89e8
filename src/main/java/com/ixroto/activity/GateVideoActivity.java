/*
 * Runs one video call with a gate or door unit over the AnyChat SDK. It enters the room named by
 * the launching intent, shows the target user's video on a surface, and exchanges plain strings
 * and small JSON messages through TransBuffer to open the door, switch cameras and end the call.
 * Timers and SDK callbacks post codes to the weak-referenced MyHandler, so UI changes run on the
 * main thread. MyHandler polls for remote video, counts call seconds, hides the landscape title
 * bar and times out door requests. The end button, link loss, a remote finish notification and a
 * restart all end the call through forceClose.
 */
package com.ixroto.activity;

import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.support.v4.os.CancellationSignal;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bairuitech.anychat.AnyChatBaseEvent;
import com.bairuitech.anychat.AnyChatCoreSDK;
import com.bairuitech.anychat.AnyChatRecordEvent;
import com.bairuitech.anychat.AnyChatTransDataEvent;
import com.bairuitech.anychat.AnyChatUserInfoEvent;
import com.bairuitech.anychat.AnyChatVideoCallEvent;
import com.ixroto.appllication.MainApplication;
import com.ixroto.util.BaseMethod;
import com.ixroto.util.ConfigEntity;
import com.ixroto.util.ConfigHelper;
import com.ixroto.util.DialogFactory;
import com.ixroto.util.DownLoadConfig;
import com.ixroto.util.FingerAuthCallback;
import com.ixroto.util.MResource;
import com.ixroto.util.MediaScanner;
import com.ixroto.util.MyLog;
import com.ixroto.util.TimeShowHelper;
import com.ixroto.util.Utils;
import com.smarthome.view.ConvertViewListener;
import com.smarthome.view.CustomDialogFragment;
import com.smarthome.view.CustomDialogViewHolder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the SDK event interfaces so that initSdk can register this activity as the receiver
 * of base, video call, user info, record/snapshot and transfer callbacks.
 */
public class GateVideoActivity extends AppCompatActivity implements
		AnyChatBaseEvent, View.OnClickListener,View.OnTouchListener,AnyChatVideoCallEvent,
		AnyChatUserInfoEvent,AnyChatRecordEvent,AnyChatTransDataEvent {

	private static final String TAG = "GateVideoActivity";



	/**
	 * Posted every second by mTImerShowVidoTime; MyHandler passes it on to
	 * TimeShowHelper.handleShowTime.
	 */
	public static final int MSG_TIMEUPDATE = 2;

	/**
	 * Handled by calling forceClose(true). It is posted by onRestart and startForceTimer, and
	 * onActivityResult withdraws it again.
	 */
	public static final int MSG_FORCE_FINISH = 4;

	/**
	 * Posted when the gate replies "failure", when a password unlock reports a non-success state,
	 * or by the 15 second timeout in recordRunTime.
	 */
	private static final int MSG_OPEN_DOOR_FAIL = 5;
	private static final int MSG_OPEN_DOOR_SUC = 6;

	/**
	 * Posted after each snapshot event; its handler clears isSnapping and restores the camera
	 * icon.
	 */
	private static final int MSG_SNAP_SHOT_PIC_SUC = 7;

	/**
	 * Static so that the static MyHandler can read it without an activity reference. It falls back
	 * to -1 when the intent lacks "gateAnychatId".
	 */
	static int dwTargetUserId;
	private int roomId;


	private AnyChatCoreSDK anychat;


	private LinearLayout ll_title,ll_title_l;
	private MyHandler mHandler;

	private TextView mTxtTarget;
	/**
	 * bOtherVideoOpened stops CheckVideoStatus from rebinding the surface once remote video is
	 * shown. The online-user and user-at-room callbacks reset it to false so that the next poll
	 * binds again.
	 */
	boolean bSelfVideoOpened = false;
	boolean bOtherVideoOpened = false;
	private SurfaceView mSurfaceRemote;

	/**
	 * Lets the global-layout listener in initView measure the video area only on the first layout
	 * pass.
	 */
	boolean isFirstLoad = true;
    public static final int MSG_VISIBLE = 3;
	/**
	 * Pinch state for onTouch: mIsFirst marks the first two-finger move sample, mOriginalLength is
	 * the finger distance at that sample, and mCurrentRate is the current distance divided by it
	 * (1.0 means no pinch).
	 */
	boolean mIsFirst = true;
	float mOriginalLength = 0;
	float mCurrentLength = 0;
	float mCurrentRate = 1.0f;
	/**
	 * Size of the video_session view measured on first layout. onTouch uses it to put the surface
	 * back at its normal size.
	 */
	int videoAreaWidth = 0;
	int videoAreaHeight = 0;
	private View view;
	private Timer mTImerShowVidoTime; 
	private TimerTask mTimerTask;
	/**
	 * Posted every 100 ms after a 1 second delay, so CheckVideoStatus polls until the remote video
	 * can be bound.
	 */
	public static final int MSG_CHECKAV = 1;

	private ConfigEntity configEntity;

	private Timer mTimerCheckAv;

	/**
	 * Video slot returned by mVideoHelper.bindVideo. It is only set when SDK option 83 reads 5,
	 * and CheckVideoStatus reuses it in that same mode.
	 */
	int videoIndex = 0;  

	/**
	 * Stays true while the activity lives; onDestroy sets it false so that MSG_UPDATE_TIME stops
	 * rescheduling itself.
	 */
	boolean isOver = true;

	private ImageView recordLogo = null;

	private TextView micButton = null;
	private TextView speakerButton = null;
	private ImageButton fullScreenButton = null;
	private TextView openDoorbButton = null;
	private TextView endVideoImageButton = null;
	private TextView shortcutImageButton = null;
    private TextView snapShotPic = null;
	/**
	 * Exit confirmation built by DialogFactory (type 5) from the back key or the landscape end
	 * button. onDestroy dismisses it if it is showing.
	 */
	private Dialog dialog = null;
	/**
	 * Read from the intent in initView. A listed set of values sends the open-door button to the
	 * password dialog.
	 */
	private String deviceType;
	private TextView txt_time;
	/**
	 * Timer and task behind the landscape title auto-hide; showTitle creates them, and MyHandler
	 * cancels and nulls both after five ticks.
	 */
	private TimerTask task;
	private Timer timer;

	/**
	 * Static, so the mic and speaker choices carry over to the next call in the same process. A
	 * call starts with the mic muted and the speaker on unless changed earlier.
	 */
	private static boolean isMicMute = true;
	private static boolean isSpeakerMute = false;
	/**
	 * True in landscape. showTitle only shows the landscape bar and schedules its hiding when this
	 * is set.
	 */
	private boolean isHideTimeUse;

	/**
	 * Counts MSG_VISIBLE ticks; at 5 it is reset to 0 and the landscape bar is hidden.
	 */
	private int time = 0;
	private Timer force_timer = null;

	private static final int MSG_UPDATE_TIME = 8;
	/**
	 * Blocks a new SnapShot request until MSG_SNAP_SHOT_PIC_SUC clears it.
	 */
	private boolean isSnapping = false;
	/**
	 * Elapsed call seconds that MSG_UPDATE_TIME formats into txt_time.
	 */
	private int timeCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Lets the call window appear above the lock screen, for example when a gate rings a
		// locked phone.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		
		// Registers with the application's activity list; onDestroy removes it again.
		MainApplication.getInstance().addActivity(this);



		AudioManager mAudioManager = (AudioManager) GateVideoActivity.this
				.getSystemService(Context.AUDIO_SERVICE);

		int currentVolume = mAudioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC);
		int maxVolume = mAudioManager
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// Lowers the music stream by two steps only when it sits at maximum. For example, 15 of 15
		// becomes 13; flags 0 shows no volume UI.
		if (currentVolume == maxVolume) {
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
					currentVolume - 2, 0);
		}


		// The handler must exist before initView, which posts the first MSG_UPDATE_TIME, and
		// before the timers start.
		mHandler = new MyHandler(this);

		// Event handlers are registered before EnterRoom so that the room-entry callback reaches
		// this activity.
		initSdk();


		Intent intent = getIntent();
		dwTargetUserId = intent.getIntExtra("gateAnychatId", -1);
		roomId = intent.getIntExtra("roomId", -1);
		anychat.EnterRoom(roomId, "");


		// Asks the gate how many cameras it has. A "CameraNumber" reply with number "2" makes the
		// switch-camera image visible in OnAnyChatTransBuffer.
		String str="{\"command\":{\"type\":\"requestCameraNumber\"}}";
		byte[] buf = str.getBytes();
		anychat.TransBuffer(dwTargetUserId, buf, buf.length);
        // initView looks up the controls that initClick then attaches this listener to, so the
        // order matters.
        initView();
        initClick();

		TimeShowHelper.initTimer();
		initTimerCheckAv();
		initTimerShowTime();

		// Listens for screen-off broadcasts while the call is open; onDestroy unregisters the
		// receiver.
		screenBroadcastReceiver = new ScreenBroadcastReceiver();
		IntentFilter mScreenOnFilter = new IntentFilter(
				 Intent.ACTION_SCREEN_OFF);
		registerReceiver(screenBroadcastReceiver, mScreenOnFilter);

		MyLog.i(TAG,"onCreate");


	}
	private ScreenBroadcastReceiver screenBroadcastReceiver = null;

	protected void onStop() {
		MyLog.i(TAG,"onStop");
		super.onStop();
		
		MyLog.i(TAG,"onStop");
	}
	public static void forceFinishVideoCall(){
		MyLog.i(TAG,"forceFinishVideoCall....");
	}
	private class ScreenBroadcastReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			forceFinishVideoCall();
		}

	}
	/**
	 * Tears down in order: stops the call clock, cancels the AV poll, leaves the room and drops
	 * the SDK callbacks, turns the local mic and camera off, cancels the remaining timers and
	 * dismisses any open dialog so that its window is not leaked.
	 */
	protected void onDestroy() {
		super.onDestroy();
		// With isOver false, the next MSG_UPDATE_TIME neither updates txt_time nor posts itself
		// again.
		isOver = false;
		MyLog.i(TAG,"onDestroy");

		mTimerCheckAv.cancel();
		
		anychat.LeaveRoom(-1);
		// Removing the event binding keeps SDK callbacks from reaching this finishing activity.
		anychat.removeEvent(this);
		
		speakCameraControl(-1,0);

		mTImerShowVidoTime.cancel();

		if(force_timer != null ) {
			force_timer.cancel();
			force_timer = null;
		}

		if (timer != null) {
			timer.cancel();
			timer = null;
		}

		if (timeOpenDoor != null) {
			timeOpenDoor.cancel();
			timeOpenDoor = null;
		}

		if(dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		MainApplication.getInstance().removeActivity(this);
		if(screenBroadcastReceiver != null)
			unregisterReceiver(screenBroadcastReceiver);
	}
	@Override
    public void onConfigurationChanged(Configuration newConfig) {
		MyLog.i(TAG,"onConfigurationChanged");
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
			isHideTimeUse = false;
            endVideoImageButton = (TextView) findViewById(MResource.getIdByName("R.id.btn_endvideo"));
            micButton = (TextView) findViewById(MResource.getIdByName("R.id.btn_mic"));
            speakerButton = (TextView) findViewById(MResource.getIdByName("R.id.btn_speaker"));
            openDoorbButton = (TextView) findViewById(MResource.getIdByName("R.id.btn_opendoor"));
            shortcutImageButton = (TextView) findViewById(MResource.getIdByName("R.id.btn_shortcut"));
            snapShotPic = (TextView) findViewById(MResource.getIdByName("R.id.btn_snap_shot_pic"));
            initClick();
            ll_title.setVisibility(View.VISIBLE);
            ll_title_l.setVisibility(View.GONE);
            mTxtTarget.setVisibility(View.VISIBLE);
            rl_video.setBackgroundResource(MResource.getIdByName("R.drawable.video_call_bg"));
		}
		else{
            isHideTimeUse = true;
            endVideoImageButton = (TextView) findViewById(MResource.getIdByName("R.id.btn_endvideo_l"));
            micButton = (TextView) findViewById(MResource.getIdByName("R.id.btn_mic_l"));
            speakerButton = (TextView) findViewById(MResource.getIdByName("R.id.btn_speaker_l"));
            openDoorbButton = (TextView) findViewById(MResource.getIdByName("R.id.btn_opendoor_l"));
            shortcutImageButton = (TextView) findViewById(MResource.getIdByName("R.id.btn_shortcut_l"));
            snapShotPic = (TextView) findViewById(MResource.getIdByName("R.id.btn_snap_shot_pic_l"));
			initClick();
			ll_title.setVisibility(View.GONE);
            ll_title_l.setVisibility(View.VISIBLE);
            mTxtTarget.setVisibility(View.GONE);
            rl_video.setBackgroundColor(Color.BLACK);
		}
		// Uses the full display size. For a 1920x1080 landscape display, 3*1920=5760 >
		// 4*1080=4320, so the surface becomes 1440x1080 with a 240 px left margin.
		adjuestVideoNormalSize(getWindowManager().getDefaultDisplay().getWidth(),getWindowManager().getDefaultDisplay().getHeight());
	    super.onConfigurationChanged(newConfig);
	}

	/**
	 * Needs every control field looked up first. fullScreenButton is only looked up once in
	 * initView, so both orientations share it.
	 */
	private void initClick() {
        shortcutImageButton.setOnClickListener(this);
        micButton.setOnClickListener(this);
        speakerButton.setOnClickListener(this);
        fullScreenButton.setOnClickListener(this);

        openDoorbButton.setOnClickListener(this);
        endVideoImageButton.setOnClickListener(this);
        snapShotPic.setOnClickListener(this);
    }

	/**
	 * Reuses the existing SDK instance if there is one and points each event type at this
	 * activity. It also initialises the SDK's sensor helper with this context.
	 */
	private void initSdk() {
		if (anychat == null) {
			anychat = AnyChatCoreSDK.getInstance(this);
		}
		anychat.SetBaseEvent(this);
		anychat.SetVideoCallEvent(this);
		anychat.SetUserInfoEvent(this);
		anychat.SetRecordSnapShotEvent(this);
		anychat.mSensorHelper.InitSensor(this);
		anychat.SetTransDataEvent(this);
	}
	/**
	 * The first tick comes after 100 ms, then one every second.
	 */
	private void initTimerShowTime() {
		if (mTImerShowVidoTime == null)
			mTImerShowVidoTime = new Timer();
		mTimerTask = new TimerTask() {
			@Override
			public void run() {
				mHandler.sendEmptyMessage(MSG_TIMEUPDATE);
			}
		};
		mTImerShowVidoTime.schedule(mTimerTask, 100, 1000);
	}
	
	/**
	 * The poll runs every 100 ms after a 1 second start delay. It shares the mTimerTask field with
	 * initTimerShowTime, which only keeps the last task created.
	 */
	private void initTimerCheckAv() {
		if (mTimerCheckAv == null)
			mTimerCheckAv = new Timer();
			mTimerTask = new TimerTask() {
				@Override
				public void run() {
					mHandler.sendEmptyMessage(MSG_CHECKAV);
				}
			};
			mTimerCheckAv.schedule(mTimerTask, 1000, 100);
	}
	private RelativeLayout rl_video;
	private void initView() {
		// The window feature must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.video_activity);
		rl_video = (RelativeLayout) findViewById(MResource.getIdByName("R.id.video_activity"));
		Intent intent = getIntent();
		String deviceversion = intent.getStringExtra("DeviceVer");
		deviceType = intent.getStringExtra("deviceType");
		Log.i(TAG,"deviceType="+deviceType);
		mSurfaceRemote = (SurfaceView) findViewById(MResource.getIdByName("R.id.surface_remote"));
		mTxtTarget = (TextView) findViewById(MResource.getIdByName("R.id.txt_target"));

		mTxtTarget.setVisibility(View.VISIBLE);

		endVideoImageButton = (TextView) findViewById(MResource
				.getIdByName("R.id.btn_endvideo"));
		ll_title = (LinearLayout) findViewById(MResource
				.getIdByName("R.id.ll_title"));
		ll_title_l = (LinearLayout) findViewById(MResource
				.getIdByName("R.id.ll_title_l"));

		recordLogo = (ImageView) findViewById(MResource
				.getIdByName("R.id.textview_recordimage"));

		micButton = (TextView) findViewById(MResource
				.getIdByName("R.id.btn_mic"));
		speakerButton = (TextView) findViewById(MResource
				.getIdByName("R.id.btn_speaker"));
		fullScreenButton = (ImageButton) findViewById(MResource
				.getIdByName("R.id.btn_fullscreen"));

		openDoorbButton = (TextView) findViewById(MResource
				.getIdByName("R.id.btn_opendoor"));

		txt_time = (TextView)findViewById(MResource.getIdByName("R.id.txt_time"));
		// Starts the self-rescheduling call clock; each tick adds one second to timeCount.
		mHandler.sendEmptyMessageDelayed(MSG_UPDATE_TIME,1000);
		switchVideoImg = (ImageView) findViewById(R.id.switch_video);
		switchVideoImg.setOnClickListener(this);
		micButton.setVisibility(View.VISIBLE);

		// The icons follow the static mute flags, so a second call shows the state the user left.
		if (isMicMute){
			micButton.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(MResource.getIdByName("R.drawable.mic_off")),null, null);
		} else {
			micButton.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(MResource.getIdByName("R.drawable.mic_on_1")),null, null);
		}

		if (isSpeakerMute){
			speakerButton.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(MResource.getIdByName("R.drawable.speaker_on_1")),null, null);
		} else {
			speakerButton.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(MResource.getIdByName("R.drawable.speaker_on")),null, null);
		}


		mSurfaceRemote.setTag(dwTargetUserId);


		configEntity = ConfigHelper.getConfigHelper().LoadConfig(this);

		// When SDK option 83 reads 5, the surface is bound now through mVideoHelper. Otherwise
		// CheckVideoStatus attaches it later through SetVideoPos.
		if (AnyChatCoreSDK.GetSDKOptionInt(83) == 5)
		{
			videoIndex = anychat.mVideoHelper.bindVideo(mSurfaceRemote.getHolder());
			anychat.mVideoHelper.SetVideoUser(videoIndex, dwTargetUserId);
		}

		view = findViewById(MResource.getIdByName("R.id.video_session"));
		// The first global layout gives the real size of the video area; later layout passes are
		// skipped through isFirstLoad.
		if (view != null) {
			view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@SuppressWarnings("deprecation")
				public void onGlobalLayout() {
					if (isFirstLoad) {
						isFirstLoad = false;
						videoAreaWidth = view.getWidth();
						videoAreaHeight = view.getHeight();
						adjuestVideoNormalSize(videoAreaWidth, videoAreaHeight);
					}
				}
			});	
		}
		
		// When SDK option 95 reads 3, the capture device is chosen by index 0 if there is more
		// than one camera. Otherwise the first enumerated device whose name contains "Front" is
		// selected.
		if(AnyChatCoreSDK.GetSDKOptionInt(95) == 3)
		{
			if(AnyChatCoreSDK.mCameraHelper.GetCameraNumber() > 1)
			{
				AnyChatCoreSDK.mCameraHelper.SelectVideoCapture(0);
			}
		}
		else
		{
			String[] videolist = anychat.EnumVideoCapture();   
			if(null != videolist && videolist.length > 1)
			{   
				for (int i = 0; i < videolist.length; i++) 
				{
					String devicename = videolist[i];
					if(devicename.indexOf("Front") >= 0)  
					{
						anychat.SelectVideoCapture(devicename);
						break;
					}
				}
			}
		}

        // These two controls must be set before initClick runs in onCreate.
        snapShotPic = (TextView) findViewById(MResource.getIdByName("R.id.btn_snap_shot_pic"));
        shortcutImageButton = (TextView) findViewById(MResource.getIdByName("R.id.btn_shortcut"));

		// The activity starts in portrait, so showTitle does nothing here until the orientation
		// changes.
		isHideTimeUse = false;
		showTitle();
	}
	
	/**
	 * Fits a 4:3 surface into the given area. Portrait 1080x1920: 3*1080=3240 is not greater than
	 * 4*1920=7680, so it becomes 1080x810 with margin 0. Only the left margin is set, so a
	 * letterboxed picture sits at the top.
	 */
	public void adjuestVideoNormalSize(int screenWidth, int screenHeight) {

		RelativeLayout.LayoutParams vp = (RelativeLayout.LayoutParams) mSurfaceRemote.getLayoutParams();
		// keep a 4:3 picture inside the given area
		if (3.0 * screenWidth > screenHeight * 4) {
			vp.width = (int) (screenHeight * (4.0 / 3));
			vp.height = screenHeight;
			vp.leftMargin = (screenWidth - vp.width) / 2;
		} else {
			vp.width = screenWidth;
			vp.height = (int) (screenWidth * 0.75);
			vp.leftMargin = 0;
		}

		mSurfaceRemote.setLayoutParams(vp);
	}
	/**
	 * Only in landscape: shows the bar and, if no timer runs, schedules MSG_VISIBLE every second
	 * from 1 ms. A touch while the timer runs does not restart it, so the bar hides five ticks
	 * after the timer started.
	 */
	private void showTitle() {
		boolean isHide = isHideTimeUse;
		if (isHide) {
			ll_title_l.setVisibility(View.VISIBLE);
			if (task == null) {
				task = new TimerTask() {
					@Override
					public void run() {

						Message msg = new Message();
						msg.what = MSG_VISIBLE;
						mHandler.sendMessage(msg);
					}
				};
			}
			if (timer == null) {
				timer = new Timer();
				timer.schedule(task, 1, 1000);
			}
		}

	}
	@Override
    protected void onRestart(){
		MyLog.i(TAG,"onRestart");
		// Any return after the activity was stopped ends the call and notifies the other end,
		// except from the gesture screen, whose result withdraws the message in onActivityResult.
		mHandler.sendEmptyMessage(MSG_FORCE_FINISH);
		super.onRestart();

    }
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			dialog = DialogFactory.getDialog(5, dwTargetUserId, this);
			dialog.show();
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		{
			MyLog.i(TAG,"点击屏幕");
			break;
		}
		case MotionEvent.ACTION_UP:
		{
			MyLog.i(TAG,"离开屏幕");	
			// Each finger lift brings the landscape title back and restarts its auto-hide if it
			// had finished.
			showTitle();
			break;
		}
		}

		return super.onTouchEvent(event);
	}


	/**
	 * Called by each MSG_CHECKAV poll. It binds the surface only once the remote camera state is 2
	 * and the SDK reports a nonzero video width. If SDK option 83 is not 5, the holder is first
	 * set to RGB_565 at the remote video size, and then SetVideoPos draws to the whole surface.
	 */
	private void CheckVideoStatus() {

		if (!bOtherVideoOpened) {
			int state = anychat.GetCameraState(dwTargetUserId);
			int SelfState = anychat.GetCameraState(-1);
			int remoteWidth = anychat.GetUserVideoWidth(dwTargetUserId);
			// State 0 is logged as "camera not found" and the next poll tries again.
			if (state == 0) {
				MyLog.d(TAG,"没有找到摄像头");
			} else if (state == 2) {
				if (remoteWidth != 0) {
					SurfaceHolder holder = mSurfaceRemote.getHolder();
					if (AnyChatCoreSDK.GetSDKOptionInt(83) != 5) {
						holder.setFormat(PixelFormat.RGB_565);
						holder.setFixedSize(anychat.GetUserVideoWidth(dwTargetUserId),
								anychat.GetUserVideoHeight(dwTargetUserId));
					}
					Surface surface = holder.getSurface();

					if (AnyChatCoreSDK.GetSDKOptionInt(83) == 5) {			
						anychat.mVideoHelper.SetVideoUser(videoIndex , dwTargetUserId);
					}else{
						anychat.SetVideoPos(dwTargetUserId, surface, 0, 0, 0,
								0);
					}

					// After this, polls only log until a room callback clears the flag.
					bOtherVideoOpened = true;
				}
			}
			
		} else {
            MyLog.i(TAG,"bOtherVideoOpened:"+bOtherVideoOpened);
		}
	}


	private ImageView switchVideoImg;



	private void updateVolume() {
	}




	@Override
	public void OnAnyChatConnectMessage(boolean bSuccess) {
		// Dismisses the current dialog only when DialogFactory reports dialog id 3.
		if (dialog != null && dialog.isShowing()) {
			if (DialogFactory.getCurrentDialogId() == 3) {
				dialog.dismiss();
			}
		}
	}

	@Override
	public void OnAnyChatLoginMessage(int dwUserId, int dwErrorCode) {
		
	}


	private boolean isOrientationPortrait() {
		return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
	}

	@Override
	public void OnAnyChatEnterRoomMessage(int dwRoomId, int dwErrorCode) {
		if (dwErrorCode == 0) {
			if (isMicMute) {
				speakCameraControl(-1, 0);
				MyLog.i(TAG,"MIC 静音");
			} else {
				speakCameraControl(-1, 1);
				MyLog.i(TAG,"MIC 打开");
			}
			bSelfVideoOpened = false;
		}
	}

	@Override
	public void OnAnyChatOnlineUserMessage(int dwUserNum, int dwRoomId) {
		if (isSpeakerMute) {
			anychat.UserSpeakControl(dwTargetUserId, 0);
			anychat.UserCameraControl(dwTargetUserId, 1);
		}else {
			speakCameraControl(dwTargetUserId,1);
		}
		bOtherVideoOpened = false;
	}

	@Override
	public void OnAnyChatUserAtRoomMessage(int dwUserId, boolean bEnter) {

		if (isSpeakerMute) {
			anychat.UserSpeakControl(dwTargetUserId, 0);
			anychat.UserCameraControl(dwTargetUserId, 1);
		}else {
			speakCameraControl(dwTargetUserId,1);
		}
		bOtherVideoOpened = false;
    }

	@Override
	public void OnAnyChatLinkCloseMessage(int nErrorCode) {
		// Only error code 0 ends the call, and the gate is told through FinishVideoCall.
		if (nErrorCode == 0) {
			forceClose(true);
		}
	}

	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		MyLog.i(TAG,"VIDEO-TOUCH");
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		{
			float mLastX = event.getX();
			break;
		}
		case MotionEvent.ACTION_MOVE:
		{
			if (event.getPointerCount() == 2) {
				if (mIsFirst) {
					// The first two-finger sample fixes the reference distance; later samples give
					// the ratio, for example 150/300 = 0.5 for a shrink.
					mOriginalLength = (float) Math.sqrt(Math.pow(event.getX(0) - event.getX(1), 2)
							+ Math.pow(event.getY(0) - event.getY(1), 2));
					mIsFirst = false;
				} else {
					mCurrentLength = (float) Math.sqrt(Math.pow(event.getX(0) - event.getX(1), 2)
							+ Math.pow(event.getY(0) - event.getY(1), 2));
					mCurrentRate = mCurrentLength / mOriginalLength;
				}
				MyLog.i(TAG,"getPointerCount");
			}
			MyLog.i(TAG,"ACTION_MOVE");
			break;
		}
		case MotionEvent.ACTION_UP:
		{
			if (mCurrentRate > 1) {
				MyLog.i(TAG,"SCALE");
			} else {
				if (mCurrentRate < 1) {
					adjuestVideoNormalSize(videoAreaWidth, videoAreaHeight);
					MyLog.i(TAG,"SOUXIAO");
				} else {
					float mMoveX = event.getX();
					float dis = mMoveX - 0;
					if (dis > 10) {
						MyLog.i(TAG,"dis-->"+dis);
					} else {
						if (dis < -10) {
							adjuestVideoNormalSize(videoAreaWidth, videoAreaHeight);
						}
					}
					MyLog.i(TAG,"DIS"+dis);
				}
			}
			// Resets the pinch state so that the next gesture starts fresh.
			mCurrentRate = 1.0f;
			MyLog.i(TAG,"ACTION_UP");
			mIsFirst = true;
			break;
		}
		}
		return true;
	}

	@Override
	public void OnAnyChatFriendStatus(int dwUserId, int dwStatus) {
		MyLog.i(TAG, "OnAnyChatFriendStatus");
	}

	@Override
	public void OnAnyChatTransFile(int dwUserId, String FileName,
			String TempFilePath, int dwFileLength, int wParam, int lParam,
			int dwTaskId) {
		MyLog.i(TAG, "OnAnyChatTransFile--FileName="+FileName);
		if(lParam == 10 || lParam == 3)//照片
		{
			String path[] = {"RollupPic",Utils.getUerNameByAnychatId(dwUserId)};
			Utils.createDirIfNotExist(path);

			String dirpath = Utils.getSDCardPath()+path[0]+File.separator+path[1];
			String destpath = dirpath+File.separator+FileName;
			// A FileName such as "../x.jpg" resolves outside dirpath, so the temp file is deleted
			// and nothing is copied.
			if (!isInsideDir(dirpath, destpath)) {
				new File(TempFilePath).delete();
				return;
			}
			Utils.copyFile(TempFilePath, destpath);
			MediaScanner.getInstanc(getApplicationContext()).scanFile(destpath,null);
			File tempfile = new File(TempFilePath);
			tempfile.delete();
			// Only type 10 clears a photo download task; type 3 photos are saved without touching
			// DownLoadConfig.
			if(lParam == 10)
			{
				DownLoadConfig.getInstance().removePhotoDownLoadTast(FileName,destpath);
			}
		}
		else if (lParam == 11) {//录像文件
			String path[] = {"RollupRec",Utils.getUerNameByAnychatId(dwUserId)};
			Utils.createDirIfNotExist(path);

			String dirpath = Utils.getSDCardPath()+path[0]+File.separator+path[1];
			String destpath = dirpath+File.separator+FileName;
			if (!isInsideDir(dirpath, destpath)) {
				new File(TempFilePath).delete();
				return;
			}
			Utils.copyFile(TempFilePath, destpath);
			MediaScanner.getInstanc(getApplicationContext()).scanFile(destpath,null);
			File tempfile = new File(TempFilePath);
			tempfile.delete();
			DownLoadConfig.getInstance().removeVideoDownLoadTast(FileName,destpath,true);
		}else if (lParam == 12) {//录像片段
			String path[] = {"RollupRec",Utils.getUerNameByAnychatId(dwUserId)};
			Utils.createDirIfNotExist(path);

			String dirpath = Utils.getSDCardPath()+path[0]+File.separator+path[1];
			String destpath = dirpath+File.separator+FileName;
			if (!isInsideDir(dirpath, destpath)) {
				new File(TempFilePath).delete();
				return;
			}
			Utils.copyFile(TempFilePath, destpath);
			MediaScanner.getInstanc(getApplicationContext()).scanFile(destpath,null);
			File tempfile = new File(TempFilePath);
			tempfile.delete();
			DownLoadConfig.getInstance().removeVideoThumbDownLoadTast(FileName,destpath);
		}
	}

	/**
	 * Compares canonical paths, which resolves ".." and symbolic links. Requiring the base plus a
	 * separator rejects the directory itself and siblings that share its prefix: "/sd/Pic/u2/a"
	 * does not match base "/sd/Pic/u". Any IOException counts as outside.
	 */
	private static boolean isInsideDir(String dir, String path) {
		try {
			String base = new File(dir).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			return target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	@Override
	public void OnAnyChatTransBuffer(int dwUserId, byte[] buf, int len) {
		MyLog.i(TAG,"OnAnyChatTransBuffer");
		if (dwUserId == dwTargetUserId) {
			String str = new String(buf);
			MyLog.i(TAG,"OnAnyChatTransBuffer buf="+str);
			if (str.contentEquals("success")) {
				mHandler.sendEmptyMessage(MSG_OPEN_DOOR_SUC);
			} else if (str.contentEquals("failure")) {
				mHandler.sendEmptyMessage(MSG_OPEN_DOOR_FAIL);
			} else if (str.contains("command")) {
				try {
					JSONObject jsonobject = new JSONObject(str);
					JSONObject json = jsonobject.getJSONObject("command");
					String type = json.getString("type");
					if (type.equals("CameraNumber")) {
						String result = json.getString("status");
						if (result.equals("success")) {
							String number = json.getString("number");
							if (number.equals("2")) {
								switchVideoImg.setVisibility(View.VISIBLE);
							}
						}
					} else if (type.equals("PwOpenLock")) {
						MyLog.i(TAG,"密码开锁结果返回");
						String pwOpenLock = json.getString("state");
						if (pwOpenLock.equals("success")) {
							mHandler.sendEmptyMessage(MSG_OPEN_DOOR_SUC);
						} else {
							mHandler.sendEmptyMessage(MSG_OPEN_DOOR_FAIL);
						}
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			} else if (str.contains("notification")) {
				try {
					JSONObject jsonobject = new JSONObject(str);
					JSONObject json = jsonobject.getJSONObject("notification");
					String type = json.getString("type");
					if (type.equals("FinishVideoCall")) {
						// Passing false closes without sending FinishVideoCall back, so the two
						// ends do not echo the notification to each other.
						forceClose(false);
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
		}
	}

	@Override
	public void OnAnyChatVideoCallEvent(int dwEventType, int dwUserId,
			int dwErrorCode, int dwFlags, int dwParam, String userStr) {

	}

	@Override
	public void OnAnyChatSDKFilterData(byte[] buf, int len) {



	}

	@Override
	public void OnAnyChatTransBufferEx(int dwUserId, byte[] buf, int len, int wParam, int lParam, int taskId) {

	}

	@Override
	public void OnAnyChatRecordEvent(int dwUserId, int dwErrorCode,
			String RecordFileName, int dwElapse, int dwFlags, int dwParam, String UserStr) {
		MyLog.i(TAG,"RecordFileName:"+RecordFileName);
		Uri uri = Uri.parse("file://" + RecordFileName);
		sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
	}

	@Override
	public void OnAnyChatUserInfoUpdate(int dwUserId, int dwType) {

	}

	private void openDoorDialog() {
		// Confirms with the user, and only the ok path sends the OpenDoor request.
		BaseMethod.createDialog(this,
				MResource.getIdByName("R.string.string_open_door_check"),
				new BaseMethod.DialogPerform() {

					@Override
					public void ok() {
						openDoorAction(dwTargetUserId);

					}

					@Override
					public void cancel() {

					}
				});
	}


	public void openDoorByPwDialog() {
		// The entered text goes unchanged to openDoorPwAction.
		BaseMethod.createEidtDialog(this,getString(R.string.str_lock_pw_iniput_tip),
				getString(R.string.str_lock_pw_tiele),
				new BaseMethod.DialogEditPerform() {

					@Override
					public void ok(String content) {
						openDoorPwAction(dwTargetUserId,content);

					}

					@Override
					public void cancel() {

					}
				});
	}
	@Override
	public void OnAnyChatSnapShotEvent(int dwUserId, int dwErrorCode,
			String SnapShotFileName, int dwWidth, int dwHeight, String UserStr) {
		MyLog.i(TAG,"SnapShotFileName:"+SnapShotFileName);
		String[] arrayFileName = SnapShotFileName.split("/");

		String[] destpath = {"recordPic"};
		Utils.createDirIfNotExist(destpath);
		String destPathTemp = Utils.getSDCardPath() + destpath[0]+File.separator+arrayFileName[arrayFileName.length-1];
		createText2Bitmap(SnapShotFileName,destPathTemp);
		mHandler.sendEmptyMessage(MSG_SNAP_SHOT_PIC_SUC);
		MediaScanner.getInstanc(getApplicationContext()).scanFile(destPathTemp,null);
	}

	/**
	 * Decodes the snapshot and copies it into a new bitmap of the same size and config. The
	 * current time is drawn there in 18 px yellow text, ending 15 px from the right at 95% of the
	 * height. For 640x480 the baseline is at y=456. A missing source file is only logged, and
	 * nothing is written.
	 */
	private void createText2Bitmap(String SnapShotFileName,String pathtemp) {
		Bitmap b = null;
		Bitmap newb = null;
		FileInputStream fis;
		try {
			fis = new FileInputStream(new File(SnapShotFileName));
			b = BitmapFactory.decodeStream(fis);
			try {
				fis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

			newb = Bitmap.createBitmap(b.getWidth(),b.getHeight(), b.getConfig());
			Canvas cv = new Canvas(newb);

			Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setColor(Color.YELLOW);
			paint.setTextSize(18);
			String textstr = createTime();
			float text_width = paint.measureText(textstr);

			cv.drawBitmap(b, 0,0, null);

			float y = b.getHeight()* 0.95f;
			cv.drawText(textstr, b.getWidth() - text_width -15, y, paint);

			// bitmap2File returns null when writing failed, so the record directory is only
			// removed after a successful write.
			String written = bitmap2File(newb,pathtemp);
			// After every written snapshot the whole "record" directory under the SD path is
			// removed, including everything inside it.
			if (written != null) {
				File fileDir = new File(Utils.getSDCardPath()+"record");
				deleteFileAndDir(fileDir);
			}
			// Recycles both bitmaps straight away to free pixel memory.
			b.recycle();
			b = null;
			newb.recycle();
			newb = null;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Deletes depth first, because a directory can only be removed once it is empty. listFiles
	 * returns null for unreadable entries, which then get just a single delete attempt.
	 */
	private void deleteFileAndDir(File dir) {
		if (dir.isFile()){
			dir.delete();
		}else{
			File[] files = dir.listFiles();
			if (files != null) {
				for (int i=0;i<files.length;i++){
					deleteFileAndDir(files[i]);
				}
			}
			dir.delete();
		}
	}

	private void openDoorAction(int id){
		// The id argument is only logged; the plain "OpenDoor" string always goes to
		// dwTargetUserId. recordRunTime then arms the 15 second failure timeout.
		MyLog.i(TAG, "id："+id);

		String str = "OpenDoor";
		byte[] buf = str.getBytes();
		int nResult = anychat.TransBuffer(dwTargetUserId, buf, buf.length);
		MyLog.i(TAG, "flag:"+nResult);
		recordRunTime();

	}

	private void openDoorPwAction(int id, String keyContent) {
		// JSONObject.quote escapes quotes and backslashes, so an input like a"b becomes "a\"b" and
		// stays one JSON string.
		String str = "{\"command\":{\"type\":\"requestPwOpenLock\",\"pw\":" + JSONObject.quote(keyContent) + "}}";
		MyLog.i(TAG, "id："+id);

		byte[] buf = str.getBytes();
		int nResult = anychat.TransBuffer(dwTargetUserId, buf, buf.length);
		MyLog.i(TAG, "flag:"+nResult);
		recordRunTime();

	}
	/**
	 * Calendar months start at 0, hence the +1. Fields are not zero-padded, so 9 h 5 min 3 s
	 * prints as "9:5:3".
	 */
	private String createTime() {
		Calendar calender = Calendar.getInstance();
		int year = calender.get(Calendar.YEAR);
		int month = calender.get(Calendar.MONTH) + 1;
		int day = calender.get(Calendar.DAY_OF_MONTH);
		int hour = calender.get(Calendar.HOUR_OF_DAY);
		int minute = calender.get(Calendar.MINUTE);
		int second = calender.get(Calendar.SECOND);

		String strTime = year+"/"+month+"/"+day+" "+hour+":"+minute+":"+second;

		return  strTime;
	}


	/**
	 * Writes the bitmap as JPEG at quality 100 and returns the absolute path. It returns null if
	 * opening or writing the stream throws. A createNewFile failure is only logged, and the stream
	 * is still attempted. The compress result is logged but not checked.
	 */
	public String bitmap2File(Bitmap bm, String path) {
		File file = new File(path);
		try {
			if (!file.exists()) {
				file.createNewFile();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		FileOutputStream fileOutputStream = null;
		try {
			fileOutputStream = new FileOutputStream(file);

			MyLog.d("llll", bm.compress(Bitmap.CompressFormat.JPEG, 100,fileOutputStream)+"    "+path);
			fileOutputStream.flush();
			fileOutputStream.close();
		} catch (IOException e) {
			return null;
		}
		return file.getAbsolutePath();
	}


	/**
	 * The 15 second door-reply timeout armed by recordRunTime and cancelled by either reply.
	 */
	private Timer timeOpenDoor = null;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Request 101 comes from DoorLockActivity. The MSG_FORCE_FINISH posted in onRestart is
		// still queued here, because the handler only runs after these lifecycle calls return.
		// Result code 102 sends OpenDoor.
		if (requestCode == 101) {
			mHandler.removeMessages(MSG_FORCE_FINISH);
			if (resultCode == 102) {
				openDoorAction(dwTargetUserId);
			} else if(resultCode == DoorLockActivity.RESULTCODE) {
				BaseMethod.createForgetGesDialog(this);
			}
		}
	}

	@Override
	protected void onPause() {
		MyLog.i(TAG,"onPause");
		super.onPause();
	}
	/**
	 * Cancels any earlier timeout, so only the latest door request can time out. After 15 s it
	 * posts MSG_OPEN_DOOR_FAIL unless a reply cancels the timer first.
	 */
	private void recordRunTime(){
		if (timeOpenDoor != null) {
			timeOpenDoor.cancel();
		}
		timeOpenDoor = new Timer();
		TimerTask timerTask= new TimerTask() {
			@Override
			public void run() {
				mHandler.sendEmptyMessage(MSG_OPEN_DOOR_FAIL);
			}
		};
		timeOpenDoor.schedule(timerTask,15000);
	}
	@Override
	protected void onResume() {
		MyLog.i(TAG,"onResume");
		super.onResume();
	}

    @Override
	public void onClick(View view) {

		int id = view.getId();
		if (id == MResource.getIdByName("R.id.btn_endvideo") || id == MResource.getIdByName("R.id.btn_endvideo_l")) {

			MyLog.i(TAG,"退出视频");
				// In portrait the end button closes at once and notifies the gate; in landscape it
				// asks first through the type 5 dialog.
				if (isOrientationPortrait()) {
					startForceTimer();
				} else {
					dialog = DialogFactory.getDialog(5, dwTargetUserId, this);


					dialog.show();
				}			
		} else if (id == MResource.getIdByName("R.id.btn_shortcut") || id == MResource.getIdByName("R.id.btn_shortcut_l")) {
			// Toggles recording of the target's stream. Start sets SDK options 140 and 12 (the
			// DCIM folder under the SD path, if there is one), starts StreamRecordCtrlEx and
			// blinks recordLogo. The animation fades between alpha 0.1 and 1 in 500 ms steps,
			// reversing forever. It is created once and reused.
			if (isRecord == true) {
				anychat.StreamRecordCtrlEx(dwTargetUserId, 0, 0, 0, "");
				isRecord = false;
				alphaAnimation1.cancel();
				recordLogo.clearAnimation();
				recordLogo.setVisibility(View.GONE);
				shortcutImageButton.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(MResource.getIdByName("R.drawable.record_img_btn")),null, null);
			} else {
				AnyChatCoreSDK.SetSDKOptionInt(140, 0);
				if(Utils.getSDCardPath()!=null){
					AnyChatCoreSDK.SetSDKOptionString(12, Utils.getSDCardPath() + Environment.DIRECTORY_DCIM);
				}
				anychat.StreamRecordCtrlEx(dwTargetUserId, 1, 3, 0, "");
				isRecord = true;
				recordLogo.setVisibility(View.VISIBLE);

				shortcutImageButton.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(MResource.getIdByName("R.drawable.record_img_btn_press")),null, null);
				if (alphaAnimation1 == null) {
					alphaAnimation1 = new AlphaAnimation((float) 0.1, (float) 1);
					alphaAnimation1.setDuration(500);
					alphaAnimation1.setRepeatCount(Animation.INFINITE);
					alphaAnimation1.setRepeatMode(Animation.REVERSE);
				}
				recordLogo.setAnimation(alphaAnimation1);
				alphaAnimation1.start();
			}

            } else if (id == MResource.getIdByName("R.id.btn_mic") || id == MResource.getIdByName("R.id.btn_mic_l")) {

                // Toggles the local mic (-1) between speaking and muted, and stores the choice in
                // the static flag.
                if (anychat != null && isMicMute) {
                    isMicMute = false;
                    micButton.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(MResource.getIdByName("R.drawable.mic_on_1")), null, null);
                    anychat.UserSpeakControl(-1, 1);

                } else {
                    isMicMute = true;
                    micButton.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(MResource.getIdByName("R.drawable.mic_off")), null, null);
                    anychat.UserSpeakControl(-1, 0);
                }

        } else if (id == MResource.getIdByName("R.id.btn_speaker") || id == MResource.getIdByName("R.id.btn_speaker_l")) {
            // Muting the speaker stops the target's audio through UserSpeakControl instead of
            // changing device volume.
            if (isSpeakerMute) {
                isSpeakerMute = false;
                speakerButton.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(MResource.getIdByName("R.drawable.speaker_on")),null, null);
                anychat.UserSpeakControl(dwTargetUserId, 1);
            } else {
                isSpeakerMute = true;
                speakerButton.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(MResource.getIdByName("R.drawable.speaker_on_1")),null, null);
                anychat.UserSpeakControl(dwTargetUserId, 0);
            }

        } else if (id == MResource.getIdByName("R.id.btn_fullscreen")) {
            // Flips only between explicit landscape and portrait requests. If the requested
            // orientation is anything else, such as unspecified, nothing changes.
            // onConfigurationChanged then swaps the controls.
            if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }

        } else if (id ==MResource.getIdByName("R.id.btn_opendoor") || id == MResource.getIdByName("R.id.btn_opendoor_l")) {
            // Chooses how to open the door. Listed device types use the password dialog.
            // Otherwise, with the gesture lock enabled, fingerprint is used if it is enabled,
            // hardware is present, a finger is enrolled and the keyguard is secure, and the
            // gesture screen is used if not. With no gesture lock, a plain confirm dialog is
            // shown.
            SharedPreferences preferences = getSharedPreferences("USERINFO", MODE_PRIVATE);
            boolean bDoorLockEnable = preferences.getBoolean("GESTURE_LOCK_STATE", false);
			boolean bFingerEnable = preferences.getBoolean("FINGERPRINT_LOCK_STATE",false);
			if(deviceType != null && ("17032".equals(deviceType) || "18072".equals(deviceType) || "17059".equals(deviceType) || "15067".equals(deviceType) || "15066".equals(deviceType))) {
               openDoorByPwDialog();
            } else if (bDoorLockEnable) {
                FingerprintManagerCompat fingerprintManager = FingerprintManagerCompat.from(this);
			    KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);

                boolean bStatus = fingerprintManager.isHardwareDetected() && fingerprintManager.hasEnrolledFingerprints() && keyguardManager.isKeyguardSecure();
				MyLog.d(TAG,"bFingerEnable = "+bFingerEnable+"   "+bStatus);
                if (bFingerEnable && bStatus){
					// One CancellationSignal serves a scan. The dialog's onDismiss cancels it and
					// clears it, so the next press builds a fresh one.
					if(cancellationSignal == null) {
						cancellationSignal = new CancellationSignal();
					}
					// FingerAuthCallback gets mHandler, so scan results arrive as handler messages
					// on the main thread.
					fingerprintManager.authenticate(null, 0, cancellationSignal,new FingerAuthCallback(mHandler), null);
					CustomDialogFragment.init().setLayoutId(R.layout.dialog_fingerprint_lock).setConvertViewListener(new ConvertViewListener() {
						@Override
						public void convertView(CustomDialogViewHolder holder, final DialogFragment dialog) {
							holder.getConvertView().findViewById(R.id.btn_gesture_lock).setVisibility(View.GONE);
							holder.getConvertView().findViewById(R.id.view_line).setVisibility(View.GONE);
							holder.setOnclickLisenter(R.id.btn_cancel, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialog.dismiss();
                                }
                            });
                            // The holder and dialog are kept so that handler cases can update the
                            // prompt text and dismiss the dialog.
                            viewHolder = holder;
                            dialogFragment = dialog;
						}

						@Override
						public void onDismiss(DialogInterface dialog) {
							super.onDismiss(dialog);
							if (cancellationSignal != null) {
								cancellationSignal.cancel();
								cancellationSignal = null;
							}
						}
					}).setMargin(60).setOutCancel(false).show(getSupportFragmentManager());
				} else {
					Intent doorLockIntent = new Intent(this, DoorLockActivity.class);
					doorLockIntent.putExtra(DoorLockActivity.TYPE, DoorLockActivity.OPEN_LOCK);
					startActivityForResult(doorLockIntent, 101);
				}
			}
			else {
				openDoorDialog();
			}

		} else if (id == R.id.switch_video){
			// Asks the gate to switch its camera; the button is only visible after a two-camera
			// reply.
			String str="{\"command\":{\"type\":\"requestSwitchCamera\"}}";
			byte[] buf = str.getBytes();
			anychat.TransBuffer(dwTargetUserId, buf, buf.length);
		} else if (id == MResource.getIdByName("R.id.btn_snap_shot_pic") || id == MResource.getIdByName("R.id.btn_snap_shot_pic_l")) {


			// Ignores presses while a snapshot is pending. The press icon stays until
			// MSG_SNAP_SHOT_PIC_SUC restores it.
			if (!isSnapping) {

				isSnapping = true;
                snapShotPic.setCompoundDrawablesWithIntrinsicBounds(0, MResource.getIdByName("R.drawable.cameral_press"),0, 0);
				anychat.SnapShot(dwTargetUserId,0,0);
			}
		}
	}


	/**
	 * Codes for the fingerprint flow, handled in MyHandler through the handler given to
	 * FingerAuthCallback.
	 */
	private static final int MSG_OPEN_DOOR_SUCCESS =21;
	private static final int MSG_OPEN_DOOR_FAILED1 =22;
	private static final int MSG_FINGERPRINT_SUCCEED=23;
	private static final int MSG_OPEN_DOOR_FAILED4=24;

	/**
	 * Static and holding only a WeakReference, so queued messages and timers do not keep a
	 * destroyed activity alive. Any message that arrives after the activity is collected is
	 * dropped.
	 */
	private static class MyHandler extends Handler {
		WeakReference<GateVideoActivity> weakReference = null;
		public MyHandler(GateVideoActivity activity) {
			weakReference = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			GateVideoActivity activity = weakReference.get();
			if(activity == null) return;
			switch (msg.what) {
				case MSG_CHECKAV:
	
					activity.CheckVideoStatus();
					activity.updateVolume();
					break;
				case MSG_OPEN_DOOR_SUCCESS:
					activity.dialogFragment.dismiss();
					// When arg1 is 5, it falls back to the gesture lock screen under request 101.
					if (msg.arg1 == 5) {
						Intent doorLockIntent = new Intent(activity, DoorLockActivity.class);
						doorLockIntent.putExtra("id", dwTargetUserId);
						doorLockIntent.putExtra(DoorLockActivity.TYPE, DoorLockActivity.OPEN_LOCK);
						activity.startActivityForResult(doorLockIntent, 101);
					}
					break;
				case MSG_TIMEUPDATE:
					TimeShowHelper.handleShowTime();
	
					break;

				case MSG_VISIBLE:
					// One tick per second from showTitle's timer.
					activity.time ++;
					MyLog.i(TAG,"time:"+activity.time);
					if (activity.time == 5) {
						activity.time = 0;
						if (activity.isHideTimeUse) {
							activity.ll_title_l.setVisibility(View.GONE);
						}
						//时间到后，关闭定时器和TimerTask
						if (activity.timer != null) {
							activity.timer.cancel();
							activity.timer = null;
						}
						if (activity.task != null) {
							activity.task.cancel();
							activity.task = null;
						}
					}
					break;

				case MSG_FORCE_FINISH:
					activity.forceClose(true);
					MyLog.e(TAG,"强制退出视频！");
					break;
				case MSG_OPEN_DOOR_FAIL:
					// The timeout is cleared so that a late timer cannot show a second failure
					// toast.
					if(activity.timeOpenDoor != null) {
						activity.timeOpenDoor.cancel();
						activity.timeOpenDoor = null;
					}
					BaseMethod.showToast(activity.getString(MResource.getIdByName("R.string.string_opendoor_fail")),
							activity);
					break;
				case MSG_OPEN_DOOR_SUC:
					if(activity != null) {
						if(activity.timeOpenDoor  != null) {
							activity.timeOpenDoor.cancel();
						}
						activity.task = null;
	
						BaseMethod.showToast(activity.getString(MResource.getIdByName("R.string.string_opendoor_suc")),
								activity);
						}
					break;
				case MSG_SNAP_SHOT_PIC_SUC:
					activity.isSnapping = false;
                    activity.snapShotPic.setCompoundDrawablesWithIntrinsicBounds(0, MResource.getIdByName("R.drawable.camera_nomal"), 0, 0);

					BaseMethod.showToast(activity.getString(MResource.getIdByName("R.string.success")),activity);
					break;
	
				case MSG_OPEN_DOOR_FAILED1:
					// Counts a failed scan (the third one closes the dialog) and asks the user to
					// try again.
					activity.caculate();
					activity.viewHolder.setText(R.id.tx_fingerprint, activity.getString(R.string.new_fingerprint_enter_fail_again));
					break;
				case MSG_FINGERPRINT_SUCCEED:
					// A good fingerprint resets the failure count, closes the dialog and sends
					// OpenDoor with its timeout.
					activity.fingerTouchCount = 0;
					activity.dialogFragment.dismiss();
					activity.openDoorAction(dwTargetUserId);
					break;
				case MSG_OPEN_DOOR_FAILED4:
					activity.caculate();
					activity.viewHolder.setText(R.id.tx_fingerprint, activity.getString(R.string.new_fingerprint_enter_fail_again));
					break;
	

				case MSG_UPDATE_TIME:
					// Formats timeCount as mm:ss with no hour field: 7 gives "00:07", 45 gives
					// "00:45", 125 gives "02:05" and 3725 gives "62:05". It posts itself again one
					// second later for as long as isOver stays true.
					if(activity != null && activity.isOver) {
						activity.timeCount ++;
						if (activity.timeCount < 10) {
							activity.txt_time.setText("00:0"+activity.timeCount);
						}else if(activity.timeCount >= 10 && activity.timeCount < 60){
							activity.txt_time.setText("00:"+activity.timeCount);
	
	
						}else{
							if(activity.timeCount % 60 < 10){
								activity.txt_time.setText((activity.timeCount / 60 < 10 ? "0" : "")+activity.timeCount / 60+":0"+activity.timeCount % 60);
							}else{
								activity.txt_time.setText((activity.timeCount / 60 < 10 ? "0" : "")+activity.timeCount / 60+":"+activity.timeCount % 60);
							}
	
						}
	
						sendEmptyMessageDelayed(MSG_UPDATE_TIME,1000);
						}
					break;
				default:
					break;
			}
	
		}
	}

	/**
	 * For the local user (-1), audio follows dwParam and the camera is always turned off. For any
	 * other user, both audio and camera follow dwParam.
	 */
	private void speakCameraControl(int dwUserId, int dwParam) {
		if (-1 == dwUserId) {
			anychat.UserSpeakControl(dwUserId, dwParam);
			anychat.UserCameraControl(dwUserId, 0);
		} else {
			anychat.UserSpeakControl(dwUserId, dwParam);
			anychat.UserCameraControl(dwUserId, dwParam);
		}
	}
	/**
	 * Recording state toggled by the shortcut button.
	 */
	private boolean isRecord = false;
	private AlphaAnimation alphaAnimation1 = null;

	/**
	 * Set by the fingerprint dialog's convertView; the handler cases that touch them run after
	 * that dialog has been shown.
	 */
	private CustomDialogViewHolder viewHolder;
	private DialogFragment dialogFragment;
	private CancellationSignal cancellationSignal = null;
	private int fingerTouchCount;
	/**
	 * Counts failed scans: after the first and second the dialog stays open, and on the third it
	 * is dismissed and the count resets to 0.
	 */
	private void caculate() {
		fingerTouchCount += 1;
		if (fingerTouchCount == 3) {
			dialogFragment.dismiss();
			fingerTouchCount = 0;
		}
	}
	/**
	 * With notify set, FinishVideoCall is sent through TransBuffer with user id -1 first. It then
	 * stops audio and video both ways, leaves the room and finishes; onDestroy later repeats the
	 * room and mic cleanup.
	 */
	private void forceClose(boolean notify) {
		if(notify){
			String str1 = "结束视频：res=";
			String str="{\"notification\":{\"type\":\"FinishVideoCall\"}}";
			byte[] buf1 = str.getBytes();
			int res = anychat.TransBuffer(-1, buf1, buf1.length);
			MyLog.i(TAG,str1 + res);
		}
		speakCameraControl(-1, 0);
		speakCameraControl(dwTargetUserId,0);

		anychat.LeaveRoom(-1);
		finish();
	}
	/**
	 * Posts MSG_FORCE_FINISH instead of closing directly, so forceClose runs after the current
	 * click handling has returned.
	 */
	public void startForceTimer() {
		mHandler.sendEmptyMessage(MSG_FORCE_FINISH);
	}
}
