/*
 * Runs a video call with a remote AnyChat peer and lets the local user mute, record, snapshot,
 * rotate, switch the peer's camera, toggle its yuntai and send open-door requests. onCreate
 * registers this activity for the SDK's callbacks, enters the session room and asks the peer for
 * its camera count and yuntai state. The peer's text replies arrive in OnAnyChatTransBuffer and
 * become MyHandler messages. Background Timers do not touch views; they post MSG_* codes that
 * MyHandler handles on the main thread through a weak reference. The call ends through the end
 * control, the peer's end event, a null session in onResume, a return through onRestart, or the
 * three-second fallback timer, and onDestroy cancels the timers and leaves the room.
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
import android.graphics.drawable.Drawable;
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
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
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
import com.ixroto.controlcenter.ControlCenter;
import com.ixroto.controlcenter.UserItem;
import com.ixroto.util.BaseMethod;
import com.ixroto.util.ConfigEntity;
import com.ixroto.util.ConfigHelper;
import com.ixroto.util.DialogFactory;
import com.ixroto.util.DownLoadConfig;
import com.ixroto.util.FingerAuthCallback;
import com.ixroto.util.MResource;
import com.ixroto.util.MediaScanner;
import com.ixroto.util.MyLog;
import com.ixroto.util.SPUtils;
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
 * Implements the SDK event interfaces itself, so initSdk hands this one instance to each setter
 * and onDestroy detaches it with removeEvent.
 */
public class VideoActivity extends AppCompatActivity implements AnyChatBaseEvent, View.OnClickListener, View.OnTouchListener, AnyChatVideoCallEvent, AnyChatUserInfoEvent, AnyChatRecordEvent, AnyChatTransDataEvent {
    private static final String TAG = "VideoActivity";

    /**
     * Message codes for MyHandler, each with its own case in handleMessage; timers and lifecycle
     * code post them so view work runs on the main thread.
     */
    public static final int MSG_CHECKAV = 1;
    public static final int MSG_TIMEUPDATE = 2;
    public static final int MSG_VISIBLE = 3;
    public static final int MSG_FORCE_FINISH = 4;

    private static final int MSG_OPEN_DOOR_FAIL = 5;
    private static final int MSG_OPEN_DOOR_SUC = 6;
    private static final int MSG_SNAP_SHOT_PIC_SUC = 7;
    private static final int MSG_UPDATE_TIME = 8;
    /**
     * Produced from the peer's GetYuntaiEnable and SetYuntaiEnable replies; both set
     * is_yuntai_opened and show yuntaiBtn with the matching label.
     */
    private static final int MSG_YUNTAI_OPENED = 9;
    private static final int MSG_YUNTAI_CLOSED = 10;

    private TextView mTxtTarget;
    /**
     * True while in landscape: showTitle starts its auto-hide ticker only then, and MSG_VISIBLE
     * hides ll_title_l only when it is set.
     */
    private boolean isHideTimeUse;
    private AnyChatCoreSDK anychat;
    boolean bSelfVideoOpened = false;
    /**
     * Set once CheckVideoStatus binds the peer's video to the surface; the room callbacks clear it
     * so that the 100 ms poll binds again after the peer reappears.
     */
    boolean bOtherVideoOpened = false;
    private SurfaceView mSurfaceRemote;
    private LinearLayout ll_title;

    /**
     * Lets the global layout listener measure the video area on the first layout pass only.
     */
    boolean isFirstLoad = true;
    private LinearLayout ll_title_l;
    private Timer mTImerShowVidoTime;
    private TimerTask mTimerTask;
    private Timer mTimerCheckAv;
    private ConfigEntity configEntity;

    private MyHandler mHandler;
    /**
     * Static, so mute choices carry over to later calls in the same process; initView draws the
     * icons from them and the room callbacks apply them. The mic starts muted.
     */
    private static boolean isMicMute = true;
    private static boolean isSpeakerMute = false;
    private ImageView recordLogo = null;
    private TextView micButton = null;
    private TextView speakerButton = null;
    private ImageButton fullScreenButton = null;
    private TextView openDoorbButton = null;
    private TextView endVideoImageButton = null;
    private TextView shortcutImageButton = null;
    private TextView snapShotPic = null;
    private Button yuntaiBtn = null;


    /**
     * Pinch state for onTouch: mOriginalLength is the finger distance on the first two-finger move
     * after mIsFirst is set, and mCurrentRate is the latest distance divided by it, reset to 1 on
     * release.
     */
    boolean mIsFirst = true;
    float mOriginalLength = 0;
    float mCurrentLength = 0;
    float mCurrentRate = 1.0f;
    /**
     * Video area measured on first layout; a pinch-in release restores the surface to a 4:3 fit
     * inside this area.
     */
    int videoAreaWidth = 0;
    int videoAreaHeight = 0;
    /**
     * Auto-hide ticker for the landscape title bar; time counts its one-second ticks in
     * MSG_VISIBLE.
     */
    private Timer timer;
    private TimerTask task;
    private int time = 0;
    /**
     * Three-second fallback armed after the end request is sent; OnAnyChatVideoCallEvent cancels
     * it if the peer's end event comes first.
     */
    private Timer force_timer = null;
    private View view;
    int videoIndex = 0;

    private String deviceType;
    /**
     * Blocks repeated snapshot taps until MSG_SNAP_SHOT_PIC_SUC clears it.
     */
    private boolean isSnapping = false;
    /**
     * Timeout for an open-door request; recordRunTime replaces it on each request and the result
     * messages cancel it.
     */
    private Timer timeOpenDoor = null;


    /**
     * Sends the same VideoCallContrl request as the end button and clears the shared session. It
     * is static so the screen-off receiver can call it, and the next onResume then finds
     * sessionItem null and posts MSG_FORCE_FINISH.
     */
    public static void forceFinishVideoCall() {
        MyLog.i(TAG, "forceFinishVideoCall....");
        ControlCenter.VideoCallContrl(4, dwTargetUserId, 0, 0, ControlCenter.selfUserId, "");
        ControlCenter.sessionItem = null;
    }

    /**
     * Cleared in onDestroy so that the self-reposting MSG_UPDATE_TIME chain stops at its next
     * tick.
     */
    boolean isOver = true;

    private ScreenBroadcastReceiver screenBroadcastReceiver = null;
    /**
     * Seconds shown in txt_time, advanced once per MSG_UPDATE_TIME.
     */
    private int timeCount = 0;

    /**
     * Static so that the static forceFinishVideoCall and MyHandler can reach the peer id; it keeps
     * the previous call's value when onCreate finds no session.
     */
    static int dwTargetUserId;


    private Dialog dialog;
    private CustomDialogViewHolder viewHolder;
    /**
     * Failed fingerprint attempts; reset by caculate at three and by message 23 before the
     * open-door request.
     */
    private int fingerTouchCount;
    private DialogFragment dialogFragment;
    /**
     * Cancels the pending fingerprint scan; it is created on demand before authenticate, then
     * cancelled and cleared when the fingerprint dialog is dismissed.
     */
    private CancellationSignal cancellationSignal = null;
    private AlphaAnimation alphaAnimation1 = null;
    /**
     * Tracks whether the shortcut button started stream recording, so the next tap stops it.
     */
    private boolean isRecord = false;


    /**
     * 指纹识别失败计数，满三次关闭指纹对话框
     */
    private void caculate() {
        fingerTouchCount++;
        // Only an exact match with 3 is tested, and the count resets at that point, so it cycles
        // 1, 2, 3, 0.
        if (fingerTouchCount == 3) {
            dialogFragment.dismiss();
            fingerTouchCount = 0;

        }
    }

    private boolean is_yuntai_opened = false;

    /**
     * Runs from MSG_FORCE_FINISH: it closes local and peer media before leaving the room and
     * finishing.
     */
    private void forceClose() {
        speakCameraControl(-1, 0);
        speakCameraControl(dwTargetUserId, 0);
        anychat.LeaveRoom(-1);
        finishVideoActivity();
    }

    private Timer extiTimer = null;

    private void finishVideoActivity() {
        this.finish();
    }

    /**
     * For the local user (-1) the camera is switched off whatever enabled says, so only the mic
     * follows it; for the peer both mic and camera follow enabled. Example: speakCameraControl(-1,
     * 1) opens the local mic but keeps the local camera closed.
     */
    private void speakCameraControl(int userid, int enabled) {
        if (userid == -1) {
            anychat.UserSpeakControl(userid, enabled);
            anychat.UserCameraControl(userid, 0);
        } else {
            anychat.UserSpeakControl(userid, enabled);
            anychat.UserCameraControl(userid, enabled);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /* 锁屏时也显示 */
        getWindow().addFlags(524288);
        // Registers with the application's activity list; onDestroy removes it again.
        MainApplication.getInstance().addActivity(this);
        /* 音量为最大时调低两格 */
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        // Example: with a maximum of 15 and the volume at 15 the stream drops to 13; any lower
        // volume is left unchanged.
        if (currentVolume == audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume - 2, 0);
        }


        // The handler must exist before initView, which posts MSG_UPDATE_TIME, and before the
        // timers that post to it start.
        mHandler = new MyHandler(this);
        // initSdk comes before EnterRoom so the room callbacks already reach this activity.
        initSdk();
        // With no session, no room is entered and dwTargetUserId keeps its old static value;
        // onResume then posts MSG_FORCE_FINISH.
        if (ControlCenter.sessionItem != null) {
            dwTargetUserId = ControlCenter.sessionItem.getPeerUserItem(ControlCenter.selfUserId);
            anychat.EnterRoom(ControlCenter.sessionItem.roomId, "");
        }
        // Asks the peer for its camera count; a CameraNumber reply reporting 2 reveals
        // switchVideoImg.
        byte buf[] = "{\"command\":{\"type\":\"requestCameraNumber\"}}".getBytes();
        anychat.TransBuffer(dwTargetUserId, buf, buf.length);
        // Asks for the yuntai state; the GetYuntaiEnable reply makes yuntaiBtn visible with the
        // matching label.
        byte buf2[] = "{\"command\":{\"type\":\"requestGetYuntaiEnable\"}}".getBytes();
        anychat.TransBuffer(dwTargetUserId, buf2, buf2.length);

        // initView must run before initClick, because initClick attaches listeners to the views
        // that initView finds.
        initView();
        initClick();
        TimeShowHelper.initTimer();
        initTimerCheckAv();
        initTimerShowTime();
        //开启黑屏监听
        screenBroadcastReceiver = new ScreenBroadcastReceiver();
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        // Any screen-off ends the call through forceFinishVideoCall; onDestroy unregisters this
        // receiver.
        registerReceiver(screenBroadcastReceiver, filter);


        // 1808类型设备自动接听时，按设定的通话时长定时挂断，并横屏显示
        boolean needRecordTime = false;
        // Compares each device's device_anychat_id with the peer id as text and stops at the first
        // match, whether or not that device is type 1808.
        for (int i = 0; i < Utils.deviceList.size(); i++) {
            if (Utils.deviceList.get(i).get("device_anychat_id").equals(dwTargetUserId + "")) {
                if ((Utils.deviceList.get(i).get("device_type_id").equals("1808"))) {
                    if (ControlCenter.isVideoCall && SPUtils.getAutoAnserState(VideoActivity.this)) {
                        needRecordTime = true;
                        int talkTime = SPUtils.getTalkTimeState(VideoActivity.this);
                        // 0xFF skips the hang-up timer but still forces landscape; any other value
                        // counts seconds, so 30 schedules the end request after 30000 ms.
                        if (talkTime != 0xFF) {
                            extiTimer = new Timer();
                            extiTimer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    // Runs on the timer thread: it sends the end request, then
                                    // arms the three-second fallback in case the peer's end event
                                    // never arrives.
                                    ControlCenter.VideoCallContrl(4, dwTargetUserId, 0, 0, ControlCenter.selfUserId, "");
                                    // 开启定时器进行强制退出
                                    startForceTimer();

                                    extiTimer = null;
                                }
                            }, talkTime * 1000);
                        }
                    }
                }
                break;
            }
        }
        if (needRecordTime) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }


        MyLog.i(TAG, "onCreate");
    }


    /**
     * Reuses force_timer if it exists and schedules MSG_FORCE_FINISH three seconds later, so
     * forceClose runs even without the peer's end event.
     */
    public void startForceTimer() {
        if (force_timer == null) {
            force_timer = new Timer();
        }
        force_timer.schedule(new TimerTask() {
            @Override
            public void run() {
                mHandler.sendEmptyMessage(MSG_FORCE_FINISH);
            }
        }, 3000);
    }

    /**
     * The layout holds a portrait set of buttons and a landscape (_l) set. This points the fields
     * at the set for the new orientation and calls initClick again, because listeners are attached
     * only to the views the fields refer to.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        MyLog.i(TAG, "onConfigurationChanged");
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            isHideTimeUse = false;
            endVideoImageButton = (TextView) findViewById(MResource.getIdByName("R.id.btn_endvideo"));
            micButton = (TextView) findViewById(MResource.getIdByName("R.id.btn_mic"));
            speakerButton = (TextView) findViewById(MResource.getIdByName("R.id.btn_speaker"));
            openDoorbButton = (TextView) findViewById(MResource.getIdByName("R.id.btn_opendoor"));

            if ("phoneRollup".equals("phoneJinDianYuanZi")) {
                openDoorbButton.setVisibility(View.GONE);
            }
            shortcutImageButton = (TextView) findViewById(MResource.getIdByName("R.id.btn_shortcut"));
            snapShotPic = (TextView) findViewById(MResource.getIdByName("R.id.btn_snap_shot_pic"));
            initClick();
            ll_title.setVisibility(View.VISIBLE);
            ll_title_l.setVisibility(View.GONE);
            mTxtTarget.setVisibility(View.VISIBLE);
            // Portrait shows the call background drawable; landscape uses plain black behind the
            // video.
            rl_video.setBackgroundResource(MResource.getIdByName("R.drawable.video_call_bg"));
        } else {
            isHideTimeUse = true;
            endVideoImageButton = (TextView) findViewById(MResource.getIdByName("R.id.btn_endvideo_l"));
            micButton = (TextView) findViewById(MResource.getIdByName("R.id.btn_mic_l"));
            speakerButton = (TextView) findViewById(MResource.getIdByName("R.id.btn_speaker_l"));
            openDoorbButton = (TextView) findViewById(MResource.getIdByName("R.id.btn_opendoor_l"));

            if ("phoneRollup".equals("phoneJinDianYuanZi")) {
                openDoorbButton.setVisibility(View.GONE);
            }
            shortcutImageButton = (TextView) findViewById(MResource.getIdByName("R.id.btn_shortcut_l"));
            snapShotPic = (TextView) findViewById(MResource.getIdByName("R.id.btn_snap_shot_pic_l"));
            initClick();
            ll_title.setVisibility(View.GONE);
            ll_title_l.setVisibility(View.VISIBLE);
            mTxtTarget.setVisibility(View.GONE);
            rl_video.setBackgroundColor(Color.BLACK);
        }

        // Sizes the surface to a 4:3 fit for the full display, not the area measured on first
        // layout.
        adjuestVideoNormalSize(getWindowManager().getDefaultDisplay().getWidth(), getWindowManager().getDefaultDisplay().getHeight());
        super.onConfigurationChanged(newConfig);
    }

    protected void onStop() {
        MyLog.i(TAG, "onStop");
        super.onStop();

        MyLog.i(TAG, "onStop");

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the MSG_UPDATE_TIME chain; messages already queued still reach the handler, which
        // drops them once the activity is collected.
        isOver = false;
        ControlCenter.isVideoCall = false;
        MyLog.i(TAG, "onDestroy");
        // Cancelling both repeating timers stops further MSG_CHECKAV and MSG_TIMEUPDATE posts.
        mTimerCheckAv.cancel();
        // Leaves the room and detaches this activity from SDK events before closing local media.
        anychat.LeaveRoom(-1);
        anychat.removeEvent(this);
        // 关闭本地音视频
        speakCameraControl(-1, 0);
        mTImerShowVidoTime.cancel();
        if (force_timer != null) {
            force_timer.cancel();
            force_timer = null;
        }
        if (extiTimer != null) {
            extiTimer.cancel();
            extiTimer = null;
        }
        if (timeOpenDoor != null) {
            timeOpenDoor.cancel();
            timeOpenDoor = null;
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        MainApplication.getInstance().removeActivity(this);
        if (screenBroadcastReceiver != null) {
            unregisterReceiver(screenBroadcastReceiver);
        }
    }

    /**
     * Needs every listed field to be non-null; it runs from onCreate and after each orientation
     * swap. switchVideoImg gets its listener in initView instead.
     */
    private void initClick() {
        shortcutImageButton.setOnClickListener(this);
        micButton.setOnClickListener(this);
        speakerButton.setOnClickListener(this);
        fullScreenButton.setOnClickListener(this);
        openDoorbButton.setOnClickListener(this);
        endVideoImageButton.setOnClickListener(this);
        snapShotPic.setOnClickListener(this);
        yuntaiBtn.setOnClickListener(this);

    }

    /**
     * Reuses the SDK singleton, routes every event group this class implements to it, and starts
     * the SDK's sensor helper with this activity.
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
        // 透传数据回调接口
        anychat.SetTransDataEvent(this);
    }

    /**
     * Calls TimeShowHelper.handleShowTime once a second on the main thread, starting 100 ms after
     * onCreate.
     */
    private void initTimerShowTime() {
        if (mTImerShowVidoTime == null) {
            mTImerShowVidoTime = new Timer();
        }
        mTimerTask = new TimerTask() {

            @Override
            public void run() {
                mHandler.sendEmptyMessage(MSG_TIMEUPDATE);
            }
        };
        mTImerShowVidoTime.schedule(mTimerTask, 100, 1000);
    }

    /**
     * Polls CheckVideoStatus every 100 ms after a one-second delay until onDestroy; once the peer
     * video is bound, each poll only logs.
     */
    private void initTimerCheckAv() {
        if (mTimerCheckAv == null) {
            mTimerCheckAv = new Timer();
        }
        mTimerTask = new TimerTask() {

            @Override
            public void run() {
                mHandler.sendEmptyMessage(MSG_CHECKAV);
            }
        };
        mTimerCheckAv.schedule(mTimerTask, 1000, 100);
    }

    private TextView txt_time;

    private RelativeLayout rl_video;

    private void initView() {
        // Window features have to be requested before setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.video_activity);
        rl_video = (RelativeLayout) findViewById(MResource.getIdByName("R.id.video_activity"));
        getIntent().getStringExtra("DeviceVer");
        // deviceType selects the password-only open-door path in onClick.
        deviceType = getIntent().getStringExtra("deviceType");
        Log.i(TAG, "deviceType=" + deviceType);

        mSurfaceRemote = (SurfaceView) this.findViewById(MResource.getIdByName("R.id.surface_remote"));
        mTxtTarget = (TextView) this.findViewById(MResource.getIdByName("R.id.txt_target"));
        mTxtTarget.setVisibility(View.VISIBLE);
        endVideoImageButton = (TextView) this.findViewById(MResource.getIdByName("R.id.btn_endvideo"));
        ll_title = (LinearLayout) findViewById(MResource.getIdByName("R.id.ll_title"));
        ll_title_l = (LinearLayout) findViewById(MResource.getIdByName("R.id.ll_title_l"));
        recordLogo = (ImageView) findViewById(MResource.getIdByName("R.id.textview_recordimage"));
        micButton = (TextView) this.findViewById(MResource.getIdByName("R.id.btn_mic"));
        speakerButton = (TextView) this.findViewById(MResource.getIdByName("R.id.btn_speaker"));
        fullScreenButton = (ImageButton) this.findViewById(MResource.getIdByName("R.id.btn_fullscreen"));
        openDoorbButton = (TextView) this.findViewById(MResource.getIdByName("R.id.btn_opendoor"));

        if ("phoneRollup".equals("phoneJinDianYuanZi")) {
            openDoorbButton.setVisibility(View.GONE);
        }
        txt_time = (TextView) findViewById(MResource.getIdByName("R.id.txt_time"));

        // Starts the one-second call-duration chain; each MSG_UPDATE_TIME posts the next one while
        // isOver is true.
        mHandler.sendEmptyMessageDelayed(MSG_UPDATE_TIME, 1000);
        yuntaiBtn = (Button) findViewById(R.id.btn_yuntai);
        switchVideoImg = (ImageView) findViewById(R.id.switch_video);
        switchVideoImg.setOnClickListener(this);
        micButton.setVisibility(View.VISIBLE);
        // The icons reflect the static mute flags, either the defaults or the values left by the
        // previous call.
        if (isMicMute) {
            Drawable img = getResources().getDrawable(MResource.getIdByName("R.drawable.mic_off"));
            micButton.setCompoundDrawablesWithIntrinsicBounds(null, img, null, null);

        } else {
            Drawable img = getResources().getDrawable(MResource.getIdByName("R.drawable.mic_on_1"));
            micButton.setCompoundDrawablesWithIntrinsicBounds(null, img, null, null);
        }

        if (isSpeakerMute) {
            Drawable img = getResources().getDrawable(MResource.getIdByName("R.drawable.speaker_on_1"));
            speakerButton.setCompoundDrawablesWithIntrinsicBounds(null, img, null, null);
        } else {
            Drawable img = getResources().getDrawable(MResource.getIdByName("R.drawable.speaker_on"));
            speakerButton.setCompoundDrawablesWithIntrinsicBounds(null, img, null, null);
        }

        // Shows the peer's display name only if ControlCenter knows the user.
        UserItem testUserItem = ControlCenter.getControlCenter().getUserItemByUserId(dwTargetUserId);
        if (testUserItem != null)
            mTxtTarget.setText(testUserItem.getUserNameOther());
        mSurfaceRemote.setTag(dwTargetUserId);
        // 读取配置
        configEntity = ConfigHelper.getConfigHelper().LoadConfig(this);
        // 由mVideoHelper绑定SurfaceView显示对方视频
        if (AnyChatCoreSDK.GetSDKOptionInt(83) == 5) {
            // videoIndex is kept so that CheckVideoStatus can point the same bound slot at the
            // peer.
            videoIndex = anychat.mVideoHelper.bindVideo(mSurfaceRemote.getHolder());
            anychat.mVideoHelper.SetVideoUser(videoIndex, dwTargetUserId);
        }

        view = findViewById(MResource.getIdByName("R.id.video_session"));
        if (view != null) {
            // Sizes read during onCreate are still zero, so the video area is measured here once
            // layout has run, and the surface is then fitted to it.
            view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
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


        // 按采集驱动选择本地摄像头
        if (AnyChatCoreSDK.GetSDKOptionInt(95) == 3) {
            if (AnyChatCoreSDK.mCameraHelper.GetCameraNumber() > 1) {
                AnyChatCoreSDK.mCameraHelper.SelectVideoCapture(0);
            }
        } else {
            // 枚举摄像头，优先选择前置摄像头
            String[] videolist = anychat.EnumVideoCapture();
            // Only when several cameras are listed: the first name containing "Front" is selected,
            // otherwise the default capture device stays.
            if (videolist != null && videolist.length > 1) {
                for (int i = 0; i < videolist.length; i++) {
                    String temp = videolist[i];
                    if (temp.indexOf("Front") >= 0) {
                        anychat.SelectVideoCapture(temp);
                        break;
                    }
                }
            }
        }

        // These two fields are found only here, which is another reason initClick has to run after
        // initView.
        snapShotPic = (TextView) findViewById(MResource.getIdByName("R.id.btn_snap_shot_pic"));
        shortcutImageButton = (TextView) findViewById(MResource.getIdByName("R.id.btn_shortcut"));
        // With isHideTimeUse false, showTitle does nothing, so the portrait title stays as laid
        // out.
        isHideTimeUse = false;
        showTitle();

    }

    /**
     * Fits the largest 4:3 rectangle into the given area. Example: 1920x1080 gives 5760 > 4320, so
     * height 1080, width 1440 and leftMargin 240; 1080x1920 gives width 1080, height 810 and
     * margin 0.
     */
    public void adjuestVideoNormalSize(int viewWidth, int viewHeight) {
        // 调整Surface宽高比例为4:3
        android.widget.RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) mSurfaceRemote.getLayoutParams();
        int width = 0;
        int height = 0;
        if (3 * viewWidth > 4 * viewHeight) {
            height = viewHeight;
            width = (int) (4.0 / 3 * viewHeight);
            // 左右居中显示
            params.leftMargin = (viewWidth - width) / 2;
        } else {
            width = viewWidth;
            height = (int) (3 * viewWidth * 1.0 / 4);
            params.leftMargin = 0;
        }
        params.width = width;
        params.height = height;

        mSurfaceRemote.setLayoutParams(params);

    }

    /**
     * In landscape, shows the small title bar and starts a one-second ticker whose fifth
     * MSG_VISIBLE hides it again. If the ticker is already running, a new call does not restart
     * it, so the bar still hides five ticks after the first call.
     */
    private void showTitle() {
        if (isHideTimeUse) {
            ll_title_l.setVisibility(View.VISIBLE);
            if (task == null) {
                task = new TimerTask() {
                    @Override
                    public void run() {
                        Message message = new Message();
                        message.what = MSG_VISIBLE;
                        mHandler.sendMessage(message);
                    }
                };
            }

            if (timer == null) {
                timer = new Timer();
                timer.schedule(task, 1, 1000);

            }
        }
    }

    protected void onRestart() {
        MyLog.i(TAG, "onRestart");
        // Coming back from the stopped state ends the call, unless it was from the gesture screen,
        // whose result withdraws the message in onActivityResult.
        mHandler.sendEmptyMessage(MSG_FORCE_FINISH);
        super.onRestart();
    }

    /**
     * Back opens the same end-call dialog as the landscape end button instead of leaving the call.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dialog = DialogFactory.getDialog(5, dwTargetUserId, this);
            dialog.show();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Each release of a touch on the activity shows the landscape title bar again through
     * showTitle.
     */
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                MyLog.i(TAG, "点击屏幕");
                break;
            case MotionEvent.ACTION_MOVE:

                break;
            case MotionEvent.ACTION_UP:
                MyLog.i(TAG, "离开屏幕");
                showTitle();
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Runs every 100 ms until the peer video is shown. It binds the surface only when the peer
     * camera state is 2 and a nonzero video width is reported; state 0 is logged, and any other
     * state waits for the next poll.
     */
    private void CheckVideoStatus() {
        // 检测对方的视频状态
        if (!bOtherVideoOpened) {
            int iStatus = 0;
            iStatus = anychat.GetCameraState(dwTargetUserId);
            anychat.GetCameraState(-1);

            int nWidth = anychat.GetUserVideoWidth(dwTargetUserId);
            if (iStatus == 0) {
                MyLog.d(TAG, "没有找到摄像头");
            } else if (iStatus == 2 && nWidth != 0) {
                SurfaceHolder holder = mSurfaceRemote.getHolder();
                // 未使用mVideoHelper绑定显示时，需设置Surface格式与固定大小
                if (AnyChatCoreSDK.GetSDKOptionInt(83) != 5) {
                    holder.setFormat(PixelFormat.RGB_565);
                    holder.setFixedSize(anychat.GetUserVideoWidth(dwTargetUserId), anychat.GetUserVideoHeight(dwTargetUserId));
                }
                Surface mSurfaceV = holder.getSurface();
                // In helper mode the SDK draws into the bound slot; otherwise the surface goes to
                // the SDK through SetVideoPos.
                if (AnyChatCoreSDK.GetSDKOptionInt(83) == 5) {
                    anychat.mVideoHelper.SetVideoUser(videoIndex, dwTargetUserId);
                } else {
                    anychat.SetVideoPos(dwTargetUserId, mSurfaceV, 0, 0, 0, 0);
                }
                bOtherVideoOpened = true;
            }
        } else {
            MyLog.i(TAG, "bOtherVideoOpened:" + bOtherVideoOpened);
        }
    }

    private void updateVolume() {
    }

    /**
     * Static with a weak reference, so queued timer messages do not keep a finished activity
     * alive; messages for a collected activity are dropped.
     */
    private static class MyHandler extends Handler {
        WeakReference<VideoActivity> weakReference = null;

        public MyHandler(VideoActivity activity) {
            weakReference = new WeakReference<VideoActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            VideoActivity activity = weakReference.get();
            if (activity == null)
                return;
            switch (msg.what) {
                case MSG_CHECKAV:
                    activity.CheckVideoStatus();
                    activity.updateVolume();
                    break;
                case MSG_TIMEUPDATE:
                    TimeShowHelper.handleShowTime();
                    break;
                case MSG_VISIBLE:
                    activity.time++;
                    MyLog.i(TAG, "time:" + activity.time);
                    // After five one-second ticks the landscape title hides, and the timer and
                    // task are discarded so the next showTitle builds new ones.
                    if (activity.time == 5) {
                        if (activity.isHideTimeUse) {
                            activity.ll_title_l.setVisibility(View.GONE);
                        }
                        if (activity.timer != null) {
                            activity.timer.cancel();
                            activity.timer = null;
                        }
                        if (activity.task != null) {
                            activity.task.cancel();
                            activity.task = null;
                        }
                        activity.time = 0;
                    }
                    break;
                case MSG_FORCE_FINISH:
                    activity.forceClose();
                    MyLog.e(TAG, "强制退出视频！");
                    break;
                case MSG_OPEN_DOOR_FAIL:
                    // Serves both a failure reply and the 15 s timeout, and cancels the timeout so
                    // no second failure toast follows.
                    if (activity.timeOpenDoor != null) {
                        activity.timeOpenDoor.cancel();
                        activity.timeOpenDoor = null;
                    }
                    BaseMethod.showToast(activity.getString(MResource.getIdByName("R.string.string_opendoor_fail")), activity);
                    break;
                case MSG_OPEN_DOOR_SUC:
                    if (activity != null) {
                        // The timeout is cancelled but not cleared; recordRunTime cancels and
                        // replaces it on the next request.
                        if (activity.timeOpenDoor != null) {
                            activity.timeOpenDoor.cancel();
                        }
                        activity.task = null;
                        BaseMethod.showToast(activity.getString(MResource.getIdByName("R.string.string_opendoor_suc")), activity);
                    }
                    break;
                case MSG_SNAP_SHOT_PIC_SUC:
                    activity.isSnapping = false;
                    activity.snapShotPic.setCompoundDrawablesWithIntrinsicBounds(0, MResource.getIdByName("R.drawable.camera_nomal"), 0, 0);
                    BaseMethod.showToast(activity.getString(MResource.getIdByName("R.string.success")), activity);
                    break;
                case MSG_UPDATE_TIME:
                    // Formats timeCount as minutes:seconds with two-digit seconds; minutes are
                    // padded only below 10 and never roll into hours. Example: 9 gives "00:09", 65
                    // gives "01:05", 75 gives "01:15" and 3600 gives "60:00".
                    if (activity != null && activity.isOver == true) {
                        activity.timeCount++;
                        if (activity.timeCount < 10) {
                            activity.txt_time.setText("00:0" + activity.timeCount);
                        } else if (activity.timeCount >= 10 && activity.timeCount < 60) {
                            activity.txt_time.setText("00:" + activity.timeCount);
                        } else {
                            if (activity.timeCount % 60 < 10) {
                                activity.txt_time.setText((activity.timeCount / 60 < 10 ? "0" : "") + activity.timeCount / 60 + ":0" + activity.timeCount % 60);
                            } else {
                                activity.txt_time.setText((activity.timeCount / 60 < 10 ? "0" : "") + activity.timeCount / 60 + ":" + activity.timeCount % 60);
                            }
                        }
                        this.sendEmptyMessageDelayed(MSG_UPDATE_TIME, 1000);
                    }
                    break;
                case MSG_YUNTAI_OPENED:
                    activity.is_yuntai_opened = true;
                    activity.yuntaiBtn.setVisibility(View.VISIBLE);
                    activity.yuntaiBtn.setText(activity.getString(R.string.yuntai_opened));
                    break;
                case MSG_YUNTAI_CLOSED:
                    activity.is_yuntai_opened = false;
                    activity.yuntaiBtn.setVisibility(View.VISIBLE);
                    activity.yuntaiBtn.setText(activity.getString(R.string.yuntai_closed));
                    break;
                // Case 21 closes the fingerprint dialog and, when arg1 is 5, falls back to
                // DoorLockActivity with request 101, whose result onActivityResult handles.
                case 21:
                    activity.dialogFragment.dismiss();
                    if (msg.arg1 == 5) {
                        Intent intent = new Intent(activity, DoorLockActivity.class);
                        intent.putExtra("id", dwTargetUserId);
                        intent.putExtra(DoorLockActivity.TYPE, DoorLockActivity.OPEN_LOCK);
                        activity.startActivityForResult(intent, 101);
                    }
                    break;
                // Cases 22 and 24 count a failed attempt through caculate and show the retry
                // prompt in the dialog's text view.
                case 22:
                    activity.caculate();
                    activity.viewHolder.setText(R.id.tx_fingerprint, activity.getString(R.string.new_fingerprint_enter_fail_again));
                    break;
                // Case 23 resets the attempt count, closes the dialog and sends the open-door
                // request.
                case 23:
                    activity.fingerTouchCount = 0;
                    activity.dialogFragment.dismiss();
                    activity.openDoorAction(dwTargetUserId);
                    break;
                case 24:
                    activity.caculate();
                    activity.viewHolder.setText(R.id.tx_fingerprint, activity.getString(R.string.new_fingerprint_enter_fail_again));
                    break;

            }
        }
    }

    // ******************** AnyChatBaseEvent回调接口 ********************
    @Override
    public void OnAnyChatConnectMessage(boolean arg0) {
        // Dismisses the shown dialog only when DialogFactory reports id 3 as the current one.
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
    public void OnAnyChatEnterRoomMessage(int arg0, int arg1) {
        // When arg1 is 0, applies the stored mic choice to the local user; the local camera stays
        // off either way through speakCameraControl.
        if (arg1 == 0) {
            if (isMicMute) {
                speakCameraControl(-1, 0);
                MyLog.i(TAG, "MIC 静音");
            } else {
                speakCameraControl(-1, 1);
                MyLog.i(TAG, "MIC 打开");
            }
            bSelfVideoOpened = false;


        }

    }

    @Override
    public void OnAnyChatOnlineUserMessage(int arg0, int arg1) {
        // Opens the peer's stream: video only while the speaker is muted, otherwise audio and
        // video. Clearing bOtherVideoOpened makes the next poll bind the surface again.
        if (isSpeakerMute) {
            anychat.UserSpeakControl(dwTargetUserId, 0);
            anychat.UserCameraControl(dwTargetUserId, 1);

        } else {
            speakCameraControl(dwTargetUserId, 1);
        }
        bOtherVideoOpened = false;
    }

    @Override
    public void OnAnyChatUserAtRoomMessage(int arg0, boolean arg1) {
        // Repeats the peer stream setup of OnAnyChatOnlineUserMessage on every room change
        // reported for a user.
        if (isSpeakerMute) {
            anychat.UserSpeakControl(dwTargetUserId, 0);
            anychat.UserCameraControl(dwTargetUserId, 1);

        } else {
            speakCameraControl(dwTargetUserId, 1);
        }
        bOtherVideoOpened = false;
    }

    @Override
    public void OnAnyChatLinkCloseMessage(int arg0) {
        // Only a zero code finishes the activity; onDestroy then leaves the room and cleans up.
        if (arg0 == 0) {
            finishVideoActivity();
        }
    }

    @Override
    public void OnAnyChatSDKFilterData(byte[] arg0, int arg1) {

    }

    @Override
    public void OnAnyChatUserInfoUpdate(int arg0, int arg1) {

    }

    /**
     * Pinch handling: a two-finger move records the starting distance and later moves update
     * mCurrentRate. On release, a pinch-in (rate below 1) restores the 4:3 fit and a pinch-out
     * only logs; with no pinch, an up x below -10 restores the fit. Example: fingers starting 200
     * px apart and ending 100 px apart give rate 0.5.
     */
    public boolean onTouch(View v, MotionEvent event) {
        MyLog.i(TAG, "VIDEO-TOUCH");
        boolean ret = true;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                event.getX();
                break;
            case MotionEvent.ACTION_UP:
                if (mCurrentRate > 1.0f) {
                    MyLog.i(TAG, "SCALE");
                } else if (mCurrentRate < 1.0f) {
                    adjuestVideoNormalSize(videoAreaWidth, videoAreaHeight);
                    MyLog.i(TAG, "SOUXIAO");
                } else {
                    float xDis = event.getX() - 0;
                    if (xDis > 10) {
                        MyLog.i(TAG, "dis-->" + xDis);
                    } else if (xDis < -10) {
                        adjuestVideoNormalSize(videoAreaWidth, videoAreaHeight);
                    }
                    MyLog.i(TAG, "DIS" + xDis);
                }
                mCurrentRate = 1.0f;
                MyLog.i(TAG, "ACTION_UP");
                // mIsFirst is set again so that the next pinch measures a fresh starting distance.
                mIsFirst = true;
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() == 2) {
                    if (mIsFirst) {
                        mOriginalLength = (float) Math.sqrt(Math.pow(event.getX(0) - event.getX(1), 2) + Math.pow(event.getY(0) - event.getY(1), 2));
                        mIsFirst = false;
                    } else {
                        mCurrentLength = (float) Math.sqrt(Math.pow(event.getX(0) - event.getX(1), 2) + Math.pow(event.getY(0) - event.getY(1), 2));
                        mCurrentRate = mCurrentLength / mOriginalLength;
                    }
                    MyLog.i(TAG, "getPointerCount");
                }
                MyLog.i(TAG, "ACTION_MOVE");
                break;
        }


        // Always returns true, consuming every touch so that the later moves of a pinch keep
        // arriving.
        return ret;
    }

    private class ScreenBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            forceFinishVideoCall();
        }
    }

    // ******************** AnyChatVideoCallEvent回调接口 ********************
    @Override
    public void OnAnyChatVideoCallEvent(int dwEventType, int dwUserId, int dwErrorCode, int dwFlags, int dwParam,
                                        String userStr) {
        // Only event type 4 is handled: it cancels the fallback timer, closes local and peer
        // media, leaves the room and finishes; other types are ignored.
        switch (dwEventType) {
            case 4:
                // 用户结束视频通话事件
                if (force_timer != null) {
                    force_timer.cancel();
                    force_timer = null;
                }
                // 关闭本地和对方的音视频
                speakCameraControl(-1, 0);
                speakCameraControl(dwTargetUserId, 0);
                anychat.LeaveRoom(-1);
                finishVideoActivity();
                break;
        }
    }


    @Override
    public void OnAnyChatFriendStatus(int dwUserId, int dwStatus) {
        MyLog.i(TAG, "OnAnyChatFriendStatus");
    }

    // 接收文件传输完成
    @Override
    public void OnAnyChatTransFile(int dwUserid, String FileName, String tempfilepath, int filesize, int wParam, int lParam,
                                   int dwTaskId) {
        MyLog.i(TAG, "OnAnyChatTransFile--FileName=" + FileName);
        // Received files are copied into RollupPic or RollupRec, under a folder named after the
        // sender; the media scanner is told, the temporary file is deleted and the matching
        // download task is closed. lParam 3 is stored like 10 but closes no photo task.
        if (lParam == 10 || lParam == 3) {
            // 图片
            String[] pathArray = new String[2];
            pathArray[0] = "RollupPic";
            pathArray[1] = Utils.getUerNameByAnychatId(dwUserid);
            Utils.createDirIfNotExist(pathArray);
            String destDir = Utils.getSDCardPath() + pathArray[0] + File.separator + pathArray[1];
            String destPath = destDir + File.separator + FileName;
            // A FileName that would resolve outside destDir is refused, and the temporary file is
            // deleted without copying.
            if (!isInsideDir(destDir, destPath)) {
                new File(tempfilepath).delete();
                return;
            }
            Utils.copyFile(tempfilepath, destPath);
            MediaScanner.getInstanc(getApplicationContext()).scanFile(destPath, null);
            File file = new File(tempfilepath);
            file.delete();
            if (lParam == 10) {
                DownLoadConfig.getInstance().removePhotoDownLoadTast(FileName, destPath);
            }

        } else if (lParam == 11) {
            // 录像
            String[] pathArray = new String[2];
            pathArray[0] = "RollupRec";
            pathArray[1] = Utils.getUerNameByAnychatId(dwUserid);
            Utils.createDirIfNotExist(pathArray);
            String destDir = Utils.getSDCardPath() + pathArray[0] + File.separator + pathArray[1];
            String destPath = destDir + File.separator + FileName;
            if (!isInsideDir(destDir, destPath)) {
                new File(tempfilepath).delete();
                return;
            }
            Utils.copyFile(tempfilepath, destPath);
            MediaScanner.getInstanc(getApplicationContext()).scanFile(destPath, null);
            File file = new File(tempfilepath);
            file.delete();
            DownLoadConfig.getInstance().removeVideoDownLoadTast(FileName, destPath, true);

        } else if (lParam == 12) {
            // 录像缩略图
            String[] pathArray = new String[2];
            pathArray[0] = "RollupRec";
            pathArray[1] = Utils.getUerNameByAnychatId(dwUserid);
            Utils.createDirIfNotExist(pathArray);
            String destDir = Utils.getSDCardPath() + pathArray[0] + File.separator + pathArray[1];
            String destPath = destDir + File.separator + FileName;
            if (!isInsideDir(destDir, destPath)) {
                new File(tempfilepath).delete();
                return;
            }
            Utils.copyFile(tempfilepath, destPath);
            MediaScanner.getInstanc(getApplicationContext()).scanFile(destPath, null);
            File file = new File(tempfilepath);
            file.delete();
            DownLoadConfig.getInstance().removeVideoThumbDownLoadTast(FileName, destPath);
        }
    }


    /**
     * Compares canonical paths, so ".." and links are resolved first, and adds a separator so that
     * a sibling like /x/ab is not taken as inside /x/a. Example: dir /s/RollupPic/u with name
     * ../../evil resolves to /s/evil and fails; the directory itself and any IOException also
     * count as outside.
     */
    private static boolean isInsideDir(String dirPath, String filePath) {
        try {
            String dir = new File(dirPath).getCanonicalPath();
            String target = new File(filePath).getCanonicalPath();
            return target.startsWith(dir + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Handles only messages from the current peer. Bare "success" and "failure" are open-door
     * results; text containing "command" is parsed as JSON and dispatched on command.type. A
     * missing key or bad JSON throws JSONException, which is only printed.
     */
    @Override
    public void OnAnyChatTransBuffer(int dwUserid, byte[] buf, int len) {
        MyLog.i(TAG, "OnAnyChatTransBuffer");
        if (dwUserid == dwTargetUserId) {
            String message = new String(buf);
            MyLog.i(TAG, "OnAnyChatTransBuffer buf=" + message);
            if (message.contentEquals("success")) {
                mHandler.sendEmptyMessage(MSG_OPEN_DOOR_SUC);
            } else if (message.contentEquals("failure")) {
                mHandler.sendEmptyMessage(MSG_OPEN_DOOR_FAIL);
            } else if (message.contains("command")) {
                JSONObject jsonObj = null;
                try {
                    jsonObj = new JSONObject(message);
                    JSONObject jsonCommand = jsonObj.getJSONObject("command");
                    String type = jsonCommand.getString("type");
                    if (type.equals("CameraNumber")) {
                        //摄像头数量回调
                        if (jsonCommand.getString("status").equals("success")) {
                            // A status other than success, or a number other than "2", leaves the
                            // switch icon hidden.
                            if (jsonCommand.getString("number").equals("2")) {
                                switchVideoImg.setVisibility(View.VISIBLE);
                            }
                        }
                    } else if (type.equals("PwOpenLock")) {
                        MyLog.i(TAG, "密码开锁结果返回");
                        if (jsonCommand.getString("state").equals("success")) {
                            mHandler.sendEmptyMessage(MSG_OPEN_DOOR_SUC);
                        } else {
                            mHandler.sendEmptyMessage(MSG_OPEN_DOOR_FAIL);
                        }
                    } else if (type.equals("GetYuntaiEnable")) {
                        // A reply without isOpened changes nothing.
                        if (jsonCommand.has("isOpened")) {
                            if (jsonCommand.getBoolean("isOpened")) {
                                mHandler.sendEmptyMessage(MSG_YUNTAI_OPENED);
                            } else {
                                mHandler.sendEmptyMessage(MSG_YUNTAI_CLOSED);
                            }
                        }
                    } else if (type.contentEquals("SetYuntaiEnable")) {
                        // The reply carries no new value, so a successful set flips the shown
                        // state based on the current flag; a failed set always reports closed.
                        if (jsonCommand.getString("status").contentEquals("success")) {
                            if (is_yuntai_opened) {
                                mHandler.sendEmptyMessage(MSG_YUNTAI_CLOSED);
                            } else {
                                mHandler.sendEmptyMessage(MSG_YUNTAI_OPENED);
                            }
                        } else {
                            mHandler.sendEmptyMessage(MSG_YUNTAI_CLOSED);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    @Override
    public void OnAnyChatTransBufferEx(int dwUserid, byte[] buf, int len, int wParam, int lParam, int taskid) {

    }

    private ImageView switchVideoImg;

    /**
     * Asks the media scanner to index the finished recording at path s.
     */
    @Override
    public void OnAnyChatRecordEvent(int i, int i1, String s, int i2, int i3, int i4, String s1) {
        MyLog.i(TAG, "RecordFileName:" + s);
        Uri localUri = Uri.parse("file://" + s);
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, localUri));
    }


    /**
     * Confirmation before the plain OpenDoor request; cancelling does nothing.
     */
    private void openDoorDialog() {


        BaseMethod.createDialog(this, MResource.getIdByName("R.string.string_open_door_check"), new BaseMethod.DialogPerform() {
            @Override
            public void ok() {

                openDoorAction(dwTargetUserId);
            }

            @Override
            public void cancel() {

            }
        });

    }

    /**
     * 密码开锁
     */
    public void openDoorByPwDialog() {
        // The entered password goes to openDoorPwAction, and the device answers with a PwOpenLock
        // command.
        BaseMethod.createEidtDialog(this, getString(R.string.str_lock_pw_iniput_tip), getString(R.string.str_lock_pw_tiele), new BaseMethod.DialogEditPerform() {
            @Override
            public void ok(String pw) {
                openDoorPwAction(dwTargetUserId, pw);
            }

            @Override
            public void cancel() {
            }
        });
    }

    @Override
    public void OnAnyChatSnapShotEvent(int i, int i1, String s, int i2, int i3, String s1) {
        // Takes the last '/' segment of the SDK's path as the file name, writes a time-stamped
        // copy into recordPic, then resets the snapshot button and scans the new file. The button
        // reset is posted even when the copy failed.
        MyLog.i(TAG, "SnapShotFileName:" + s);
        String[] nameArr = s.split("/");
        String pathArray[] = {"recordPic"};

        Utils.createDirIfNotExist(pathArray);
        String destPath = Utils.getSDCardPath() + pathArray[0] + File.separator + nameArr[nameArr.length - 1];
        createText2Bitmap(s, destPath);

        mHandler.sendEmptyMessage(MSG_SNAP_SHOT_PIC_SUC);
        MediaScanner.getInstanc(getApplicationContext()).scanFile(destPath, null);

    }


    /**
     * Decodes the snapshot, draws it onto a new bitmap of the same size and config, and stamps the
     * current time in 18 px yellow text, 15 px from the right edge at 95% of the height. Example:
     * a 640x480 image with text 150 px wide gets the text at x 475, y 456.
     */
    private void createText2Bitmap(String storeSrcPath, String storeDestPath) {
        try {
            FileInputStream fis = new FileInputStream(new File(storeSrcPath));
            Bitmap catureImage;
            try {
                catureImage = BitmapFactory.decodeStream(fis);
            } finally {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            Bitmap bm = Bitmap.createBitmap(catureImage.getWidth(), catureImage.getHeight(), catureImage.getConfig());
            Canvas cs = new Canvas(bm);
            Paint p = new Paint();
            p.setAntiAlias(true);
            p.setColor(Color.YELLOW);
            p.setTextSize(18);
            String textContent = createTime();
            Float margin = p.measureText(textContent);
            cs.drawBitmap(catureImage, 0, 0, null);
            float Y = catureImage.getHeight() * 0.95f;
            cs.drawText(textContent, (catureImage.getWidth() - margin) - 15, Y, p);
            String written = bitmap2File(bm, storeDestPath);

            // Only after a successful write is the whole record folder under the SD path deleted.
            if (written != null) {
                File reFile = new File(Utils.getSDCardPath() + "record");
                deleteFileAndDir(reFile);
            }

            // Both bitmaps are recycled once the file is written, so neither may be used
            // afterwards.
            catureImage.recycle();
            bm.recycle();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }


    }

    /**
     * 递归删除文件或目录
     */
    private void deleteFileAndDir(File reFile) {
        // Depth-first: children go before their directory, because a non-empty directory cannot be
        // deleted. listFiles gives null for a missing path, so the loop is skipped and delete is
        // tried directly.
        if (reFile.isFile()) {
            reFile.delete();
        } else {
            File list[] = reFile.listFiles();
            if (list != null) {
                for (int i = 0; i < list.length; i++) {
                    deleteFileAndDir(list[i]);
                }
            }
            reFile.delete();
        }
    }

    /**
     * 开锁
     */
    private void openDoorAction(int userId) {
        // Sends the plain OpenDoor text to dwTargetUserId, while userId is only logged. The reply
        // comes back as "success" or "failure" in OnAnyChatTransBuffer, and recordRunTime posts a
        // failure if no reply cancels it.
        MyLog.i(TAG, "id：" + userId);
        String message = "OpenDoor";
        byte[] buf = message.getBytes();
        int flag = anychat.TransBuffer(dwTargetUserId, buf, buf.length);
        MyLog.i(TAG, "flag:" + flag);

        recordRunTime();

    }

    /**
     * JSONObject.quote escapes the password, so quotes or backslashes cannot break the JSON: a"b
     * becomes "a\"b". The PwOpenLock reply and the 15 s timeout both end in the open-door result
     * messages.
     */
    private void openDoorPwAction(int userId, String pw) {
        String pwOpen = "{\"command\":{\"type\":\"requestPwOpenLock\",\"pw\":" + JSONObject.quote(pw) + "}}";
        MyLog.i(TAG, "id：" + userId);
        byte[] buf = pwOpen.getBytes();
        int flag = anychat.TransBuffer(dwTargetUserId, buf, buf.length);
        MyLog.i(TAG, "flag:" + flag);

        recordRunTime();

    }

    /**
     * Builds the stamp text from the local clock. The month is shifted from Calendar's zero-based
     * value and no field is zero-padded, so hour 9, minute 7, second 4 print as 9:7:4.
     */
    private String createTime() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);
        return "" + year + "/" + month + "/" + day
                + " " + hour + ":" + minute + ":" + second;
    }

    /**
     * Creates the file if it is missing, writes the bitmap as JPEG at quality 100 and returns its
     * absolute path. It returns null when opening or writing the stream fails; a failed
     * createNewFile is only printed, and the stream open then decides the result.
     */
    public String bitmap2File(final Bitmap bm, String spath) {
        File myPath = new File(spath);
        try {
            if (!myPath.exists()) {
                File file = new File(spath);
                file.createNewFile();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(myPath);
            boolean flag = bm.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            MyLog.d("llll", flag + "    " + spath);
            fos.flush();
            fos.close();
        } catch (IOException e) {
            return null;
        }
        File file = new File(spath);
        return file.getAbsolutePath();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 101 is DoorLockActivity. Result 102 sends the open-door request, and
        // DoorLockActivity.RESULTCODE offers the forgotten-gesture dialog.
        if (requestCode == 101) {
            mHandler.removeMessages(MSG_FORCE_FINISH);
            if (resultCode == 102) {
                openDoorAction(dwTargetUserId);
            } else if (resultCode == DoorLockActivity.RESULTCODE) {
                BaseMethod.createForgetGesDialog(this);

            }
        }
    }


    @Override
    protected void onPause() {
        MyLog.i(TAG, "onPause");

        // Whenever the activity pauses with the yuntai on, the device is asked to turn it off; the
        // local flag changes only when a reply arrives.
        if (is_yuntai_opened) {
            String yuntai_command = "{\"command\":{\"type\":\"requestSetYuntaiEnable\", \"isOpened\":\"false\"}}";
            anychat.TransBuffer(dwTargetUserId, yuntai_command.getBytes(), yuntai_command.getBytes().length);
        }

        super.onPause();
    }

    /**
     * 开锁超时处理：15秒内无结果则提示开锁失败
     */
    private void recordRunTime() {
        // Calling again cancels the previous timeout, so only the newest request can time out.
        if (timeOpenDoor != null) {
            timeOpenDoor.cancel();
        }
        timeOpenDoor = new Timer();
        TimerTask timeOpenDoorTask = new TimerTask() {
            @Override
            public void run() {
                mHandler.sendEmptyMessage(MSG_OPEN_DOOR_FAIL);
            }
        };
        timeOpenDoor.schedule(timeOpenDoorTask, 15 * 1000);
    }

    @Override
    protected void onResume() {
        MyLog.i(TAG, "onResume");
        super.onResume();
        // ControlCenter.mContext is set to this activity on each resume.
        ControlCenter.mContext = this;
        // Catches a session that was cleared while away, as forceFinishVideoCall does on
        // screen-off, and closes the call.
        if (ControlCenter.sessionItem == null) {
            mHandler.sendEmptyMessage(MSG_FORCE_FINISH);
        }
    }

    @Override
    public void onClick(View v) {
        // End button: in portrait the end request goes out at once and the three-second fallback
        // is armed; in landscape the confirmation dialog that Back opens comes first.
        if (v.getId() == MResource.getIdByName("R.id.btn_endvideo")
                || v.getId() == MResource.getIdByName("R.id.btn_endvideo_l")) {

            MyLog.i(TAG, "退出视频");
            if (isOrientationPortrait()) {
                ControlCenter.VideoCallContrl(4, dwTargetUserId, 0, 0, ControlCenter.selfUserId, "");
                startForceTimer();
            } else {
                dialog = DialogFactory.getDialog(5, dwTargetUserId, this);
                dialog.show();

            }
        } else {
            int id = v.getId();
            if (id == MResource.getIdByName("R.id.btn_shortcut") || id == MResource.getIdByName("R.id.btn_shortcut_l")) {
                if (!isRecord) {
                    // Before recording starts, SDK option 140 is set to 0 and, when an SD path
                    // exists, option 12 gets its DCIM folder. StreamRecordCtrlEx then records the
                    // peer's stream and the record logo blinks.
                    AnyChatCoreSDK.SetSDKOptionInt(140, 0);
                    if (Utils.getSDCardPath() != null) {
                        AnyChatCoreSDK.SetSDKOptionString(12, Utils.getSDCardPath() + Environment.DIRECTORY_DCIM);
                    }
                    anychat.StreamRecordCtrlEx(dwTargetUserId, 1, 3, 0, "");
                    isRecord = true;
                    recordLogo.setVisibility(View.VISIBLE);
                    Drawable leftD = getResources().getDrawable(MResource.getIdByName("R.drawable.record_img_btn_press"));
                    shortcutImageButton.setCompoundDrawablesWithIntrinsicBounds(null, leftD,
                            null, null);
                    // The blink animation is built once and reused: alpha goes from 0.1 to 1 over
                    // 500 ms and reverses repeatedly until the stop branch cancels it.
                    if (alphaAnimation1 == null) {
                        alphaAnimation1 = new AlphaAnimation(0.1f, 1.0f);
                        alphaAnimation1.setDuration(500);
                        alphaAnimation1.setRepeatCount(Animation.INFINITE);
                        alphaAnimation1.setRepeatMode(Animation.REVERSE);
                    }
                    recordLogo.setAnimation(alphaAnimation1);
                    alphaAnimation1.start();

                } else {
                    anychat.StreamRecordCtrlEx(dwTargetUserId, 0, 0, 0, "");
                    isRecord = false;
                    alphaAnimation1.cancel();
                    recordLogo.clearAnimation();
                    recordLogo.setVisibility(View.GONE);
                    Drawable leftD = getResources().getDrawable(MResource.getIdByName("R.drawable.record_img_btn"));
                    shortcutImageButton.setCompoundDrawablesWithIntrinsicBounds(null, leftD,
                            null, null);
                }
            } else if (id == MResource.getIdByName("R.id.btn_mic") || id == MResource.getIdByName("R.id.btn_mic_l")) {
                // The mic flag is static, so the new choice also applies to later calls; only the
                // local user's speak state changes.
                if (anychat != null && isMicMute) {
                    isMicMute = false;
                    Drawable img = getResources().getDrawable(MResource.getIdByName("R.drawable.mic_on_1"));
                    micButton.setCompoundDrawablesWithIntrinsicBounds(null, img, null, null);
                    anychat.UserSpeakControl(-1, 1);

                } else {
                    isMicMute = true;
                    Drawable img = getResources().getDrawable(MResource.getIdByName("R.drawable.mic_off"));
                    micButton.setCompoundDrawablesWithIntrinsicBounds(null, img, null, null);
                    anychat.UserSpeakControl(-1, 0);


                }
            } else if (id == MResource.getIdByName("R.id.btn_speaker") || id == MResource.getIdByName("R.id.btn_speaker_l")) {
                // Speaker mute stops only the peer's audio; the peer's video stays open.
                if (isSpeakerMute) {
                    isSpeakerMute = false;
                    Drawable img = getResources().getDrawable(MResource.getIdByName("R.drawable.speaker_on"));
                    speakerButton.setCompoundDrawablesWithIntrinsicBounds(null, img, null, null);
                    anychat.UserSpeakControl(dwTargetUserId, 1);
                } else {
                    isSpeakerMute = true;
                    Drawable img = getResources().getDrawable(MResource.getIdByName("R.drawable.speaker_on_1"));
                    speakerButton.setCompoundDrawablesWithIntrinsicBounds(null, img, null, null);
                    anychat.UserSpeakControl(dwTargetUserId, 0);
                }

            } else if (id == MResource.getIdByName("R.id.btn_fullscreen")) {
                // Toggles only between explicitly requested orientations; if neither has been
                // requested, the tap changes nothing.
                if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
            } else if (id == MResource.getIdByName("R.id.btn_opendoor") || id == MResource.getIdByName("R.id.btn_opendoor_l")) {//开锁
                // 支持指纹识别开锁

                SharedPreferences sp = getSharedPreferences("USERINFO", 0);
                // Listed device types always use the password dialog. Otherwise, with the gesture
                // lock on, fingerprint is used when it is enabled in settings and the device has
                // the hardware, enrolled prints and a secure keyguard, else DoorLockActivity opens
                // with request 101. With the gesture lock off, a confirmation dialog is shown.
                boolean bFingerEnable = sp.getBoolean("FINGERPRINT_LOCK_STATE", false);

                if (deviceType != null && (("17032").equals(deviceType) || ("17059").equals(deviceType) || deviceType.equals("18072") || deviceType.equals("15067") || deviceType.equals("15066"))) {
                    //这些设备直接用密码开锁，开锁结果由设备反馈
                    openDoorByPwDialog();
                } else if (sp.getBoolean("GESTURE_LOCK_STATE", false)) {
                    boolean bSurpportFinger = true;
                    FingerprintManagerCompat managerCompat = FingerprintManagerCompat.from(this);
                    KeyguardManager keyguardManager = (KeyguardManager) this.getSystemService(Context.KEYGUARD_SERVICE);
                    if (!managerCompat.isHardwareDetected() || !managerCompat.hasEnrolledFingerprints() || !keyguardManager.isKeyguardSecure()) {
                        bSurpportFinger = false;
                    }
                    MyLog.d(TAG, "bFingerEnable = " + bFingerEnable + "   " + bSurpportFinger);
                    if (bFingerEnable && bSurpportFinger) {


                        if (cancellationSignal == null) {
                            cancellationSignal = new CancellationSignal();
                        }
                        // FingerAuthCallback is given mHandler, whose cases 21 to 24 use the
                        // viewHolder and dialogFragment that the dialog below stores.
                        managerCompat.authenticate(null, 0, cancellationSignal, new FingerAuthCallback(mHandler), null);

                        // Dismissing the dialog, by its cancel button or through caculate, cancels
                        // the pending scan and clears the signal, so the next attempt creates a
                        // new one.
                        CustomDialogFragment.init()
                                .setLayoutId(R.layout.dialog_fingerprint_lock)
                                .setConvertViewListener(new ConvertViewListener() {
                                    @Override
                                    public void convertView(CustomDialogViewHolder holder, DialogFragment dialog1) {

                                        holder.getConvertView().findViewById(R.id.btn_gesture_lock).setVisibility(View.GONE);
                                        holder.getConvertView().findViewById(R.id.view_line).setVisibility(View.GONE);
                                        holder.setOnclickLisenter(R.id.btn_cancel, new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        dialog1.dismiss();
                                                    }
                                                }

                                        );
                                        viewHolder = holder;
                                        dialogFragment = dialog1;
                                    }

                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        super.onDismiss(dialog);
                                        if (cancellationSignal != null) {
                                            cancellationSignal.cancel();
                                            cancellationSignal = null;
                                        }

                                    }
                                })
                                .setMargin(60)
                                .setOutCancel(false)
                                .show(getSupportFragmentManager());
                    } else {

                        Intent intent = new Intent(this, DoorLockActivity.class);
                        intent.putExtra(DoorLockActivity.TYPE, DoorLockActivity.OPEN_LOCK);
                        startActivityForResult(intent, 101);
                    }
                } else {
                    // 打开开锁确认对话框
                    openDoorDialog();
                }
            } else if (id == MResource.getIdByName("R.id.btn_snap_shot_pic") || id == MResource.getIdByName("R.id.btn_snap_shot_pic_l")) {
                // While a snapshot is in flight, further taps are ignored; the pressed icon stays
                // until OnAnyChatSnapShotEvent posts MSG_SNAP_SHOT_PIC_SUC.
                if (isSnapping) {
                    return;
                }
                isSnapping = true;
                snapShotPic.setCompoundDrawablesWithIntrinsicBounds(0, MResource.getIdByName("R.drawable.cameral_press"), 0, 0);
                anychat.SnapShot(dwTargetUserId, 0, 0);
            } else if (id == R.id.switch_video) {
                //切换摄像头
                String switchCamera = "{\"command\":{\"type\":\"requestSwitchCamera\"}}";
                // The peer switches cameras on its own; no reply to this request is handled here.
                byte[] buf = switchCamera.getBytes();
                anychat.TransBuffer(dwTargetUserId, buf, buf.length);
            } else if (id == R.id.btn_yuntai) {
                //设置云台
                String setYuntai = is_yuntai_opened ? "{\"command\":{\"type\":\"requestSetYuntaiEnable\",\"isOpened\":\"false\"}}" :
                        "{\"command\":{\"type\":\"requestSetYuntaiEnable\",\"isOpened\":\"true\"}}";
                // Asks for the opposite of the current yuntai state; is_yuntai_opened changes only
                // when the SetYuntaiEnable reply arrives.
                anychat.TransBuffer(dwTargetUserId, setYuntai.getBytes(), setYuntai.getBytes().length);
            }
        }
    }

}
