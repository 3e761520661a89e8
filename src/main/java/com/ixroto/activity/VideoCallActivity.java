/*
 * Shows the waiting screen for a call from the device whose id arrives in the "anychatid" extra:
 * it wakes and unlocks the screen, fills the title from Utils.deviceList and registers itself for
 * AnyChat SDK events. With the "auto" extra it starts the call at once through startVideoActivity;
 * otherwise it loops a ringtone, sends the image request buffer to the device, and schedules a 30
 * second exit and a one second timer on MyHandler. Files arriving through OnAnyChatTransFile are
 * copied into per-user folders, and the photo for this call reaches MyHandler as MSG_PIC_OK to be
 * decoded and shown. Call events go to ControlCenter, and onDestroy undoes the ringtone, pending
 * messages, window flags and wake lock.
 */
package com.ixroto.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bairuitech.anychat.AnyChatBaseEvent;
import com.bairuitech.anychat.AnyChatCoreSDK;
import com.bairuitech.anychat.AnyChatOutParam;
import com.bairuitech.anychat.AnyChatTransDataEvent;
import com.bairuitech.anychat.AnyChatUserInfoEvent;
import com.bairuitech.anychat.AnyChatVideoCallEvent;
import com.ixroto.appllication.MainApplication;
import com.ixroto.controlcenter.ControlCenter;
import com.ixroto.util.BaseMethod;
import com.ixroto.util.DialogFactory;
import com.ixroto.util.DownLoadConfig;
import com.ixroto.util.MResource;
import com.ixroto.util.MediaScanner;
import com.ixroto.util.MyLog;
import com.ixroto.util.Utils;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * @ClassName: VideoCallActivity
 * @description 视频呼叫等待弹出Activity
 */
public class VideoCallActivity extends Activity implements View.OnClickListener, AnyChatBaseEvent, AnyChatVideoCallEvent, AnyChatTransDataEvent, AnyChatUserInfoEvent {
	/**
	 * Message codes handled by MyHandler; each is posted to and removed from the same handler, so
	 * the values only need to be distinct from one another.
	 */
	private static final int MSG_EXIT                 = 0x02;
	private static final int MSG_UPDATE_TIME          = 0x03;				// 更新计时
	private static final int MSG_QUERY_TRANS_TASK     = 0x01;				// 查询当前传输任务
	private static final int MSG_PIC_OK               = 0x04;				// 读到图片
	
	/**
	 * Sent as raw bytes to the device in onCreate when the call is not auto-answered.
	 */
	private final String REQEST_TRANS_FILES           = "action:imageRequest";
	private static final String TAG                   = "VideoCallActivity"; 
	
	private TextView titleTextView                    = null;
	private ImageView photoImageView                  = null;
	private Button hangUpButton                       = null;
	private Button answerButton                       = null;
	private ProgressBar progressBar                   = null;
	private TextView timeTextView                     = null;
	private TextView textview2;
	
	private Dialog dialog;

	private AnyChatCoreSDK anychat                    = null;
	private int deviceAnychatId                       = -1;
	/**
	 * Set only by OnAnyChatTransFile for a photo transfer; -1 means no photo task has been
	 * recorded, which onDestroy checks before cancelling.
	 */
	private int tastId                                = -1;
	private boolean isPhotoTransFinished              = false;
	private String photoFilePath                      = null;
	private MyHandler myHandler                       = null;
	private WakeLock wl                               = null;
	private int timeCount                             = 0;
	/**
	 * Static, so a decode in any instance replaces it; shownBm keeps the bitmap this instance put
	 * in its own ImageView.
	 */
	private static Bitmap bm;
	private Bitmap shownBm                            = null;
	private MediaPlayer mMediaPlayer                  = null;
	private String deviceType                         = null;
	private String type;//门铃类型，sos键时候是：sos
	
	private boolean auto= false;
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		// Acquiring the wake lock and adding these window flags before setContentView lets the
		// screen turn on and show over the lock screen for an incoming call.
		wakeUpAndUnlock(this);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		
		MainApplication.getInstance().addActivity(this);
		setContentView(MResource.getIdByName("R.layout.activity_videocall"));
		// The extras must be read before initView and initData, because initView checks type for
		// the sos text and initData looks the device up by deviceAnychatId.
		deviceAnychatId = getIntent().getIntExtra("anychatid", -1);
		type=getIntent().getStringExtra("type");
		auto=getIntent().getBooleanExtra("auto", false);
		
		initView();
		initData();
		setOnCickListen();
		initSdk();
		
		// Auto mode skips the ringtone, the image request and both timers, so neither the 30
		// second exit nor the counter runs in that case.
		if(auto){
			startVideoActivity();
		}else{
			playMusic();

			// The request is sent only when initSdk produced an SDK instance; the reply comes back
			// as a file through OnAnyChatTransFile.
			byte[] data = REQEST_TRANS_FILES.getBytes();
			if(anychat != null){
				MyLog.i(TAG, "deviceAnychatId="+deviceAnychatId+", buf="+new String(data));
				anychat.TransBuffer(deviceAnychatId, data, data.length);
			}
				
			//半分钟无人接听则退出
			myHandler.sendEmptyMessageDelayed(MSG_EXIT, 30 * 1000);
			//更新计时
			myHandler.sendEmptyMessageDelayed(MSG_UPDATE_TIME, 1000);
		}
		
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		
	}
	
	@Override
	protected void onDestroy() {
		if(mMediaPlayer != null){
			mMediaPlayer.stop();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		
		//删除本次呼叫等待过程中接收的图片文件
		if(!isPhotoTransFinished){
			if(tastId != -1){
				anychat.CancelTransTask(deviceAnychatId, tastId);
			    Utils.deleteFile(photoFilePath);
			}
		}
		// bm is static and shared by all instances, so it is recycled and cleared here only when
		// this instance is the one showing it.
		if(bm!=null && bm==shownBm){
			bm.recycle();
			bm=null;
		}
		
		// Removing all pending codes keeps a delayed exit or timer tick from reaching the handler
		// after the activity is destroyed.
		if(myHandler != null){
			myHandler.removeMessages(MSG_QUERY_TRANS_TASK);
			myHandler.removeMessages(MSG_EXIT);
			myHandler.removeMessages(MSG_UPDATE_TIME);
		}
		
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Clears every flag added in onCreate so the window stops keeping the screen on and
		// showing over the lock screen.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		
		// Pairs with the acquire in wakeUpAndUnlock; the lock has no timeout, so this is where it
		// ends.
		releaseWakeUp();
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		MainApplication.getInstance().removeActivity(this);
		super.onDestroy();
		
	 // 取消AnyChat事件通知
		anychat.removeEvent(this); 
	}
	
	/**
	 * The lock is created once per instance and reused; ACQUIRE_CAUSES_WAKEUP makes the acquire
	 * itself switch the screen on.
	 */
	private void wakeUpAndUnlock(Context context){
	    //获取电源管理器对象
	    PowerManager pm=(PowerManager) context.getSystemService(Context.POWER_SERVICE); 
	    if(wl == null){
	    	wl=pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP |
	    			PowerManager.FULL_WAKE_LOCK, "VideoCallActivity"); 
	    }
	    wl.acquire();  
	}
	
	//释放设备电源锁
	private void releaseWakeUp(){
		if(wl != null){
			wl.release();
		}
	}
	
	/**
	 * @Title: initView 
	 * @Description: 控件初始化
	 * @return: void
	 */
	private void initView(){
		titleTextView = (TextView)findViewById(MResource.getIdByName("R.id.textview_title"));
		photoImageView = (ImageView)findViewById(MResource.getIdByName("R.id.imageview_photo"));
		hangUpButton = (Button)this.findViewById(MResource.getIdByName("R.id.button_hangup"));
		answerButton = (Button)this.findViewById(MResource.getIdByName("R.id.button_answer"));
		progressBar = (ProgressBar)findViewById(MResource.getIdByName("R.id.progressbar"));
		timeTextView = (TextView)findViewById(MResource.getIdByName("R.id.textview_time"));	
		textview2=(TextView)findViewById(MResource.getIdByName("R.id.textview2"));
		// Only the exact value "sos" replaces the default text of textview2.
		if(type!=null&&"sos".equals(type)){
		textview2.setText(getString(R.string.str_sos_call));	
		}
	}
	
	/**
	 * @Title: initData 
	 * @Description: 数据初始化
	 * @return: void
	 */
	@SuppressWarnings("unchecked")
	private void initData(){
		if(Utils.deviceList != null){
			for(int i = 0; i < Utils.deviceList.size(); i++){
				// Matches by comparing the stored id string with the int turned to text, e.g.
				// deviceAnychatId 1024 matches an entry whose "device_anychat_id" is "1024"; the
				// first match wins and the title reads like "Gate(front)".
				if(Utils.deviceList.get(i).get("device_anychat_id").contentEquals(deviceAnychatId+"")){	
					String deviceUserName = Utils.deviceList.get(i).get("device_name");
					String deviceName = Utils.deviceList.get(i).get("device_name_other");
					deviceType=Utils.deviceList.get(i).get("device_type_id");
					
					Log.i(TAG, "deviceType="+deviceType);
					if(titleTextView != null){
					titleTextView.setText(deviceName + "(" + deviceUserName + ")");
					}
					break;
				}
			}
		}
		// The handler is created here, so onCreate must call initData before it posts the exit and
		// timer messages.
		timeTextView.setText("00:00");
		//初始化Handler
		myHandler = new MyHandler(this);
	}
	
	/**
	 * @Title: setOnCickListen 
	 * @Description: 按钮监听
	 * @return: void
	 */
	private void setOnCickListen(){
		hangUpButton.setOnClickListener(this);
		answerButton.setOnClickListener(this);
	}
	
	/**
	 * @Title: playMusic 
	 * @Description: 呼叫等待时播放提示音
	 * @return: void
	 */
	private void playMusic(){
		//获取系统默认铃声    加个判断，某些手机此方法getSystemDefultRingtoneUri获取不到，系统接听背景音默认为null
		if(getSystemDefultRingtoneUri()!=null){ mMediaPlayer = MediaPlayer.create(this, getSystemDefultRingtoneUri());}	   if(mMediaPlayer == null) {  //如果获取不到铃声，播放默认铃声
			 // Falls back to the bundled doorbell sound when no default ringtone URI exists or the
			 // player could not be created from it.
			 mMediaPlayer = MediaPlayer.create(this, MResource.getIdByName("R.raw.doorbell01"));
		      }
		   
		if(mMediaPlayer != null){
			// MediaPlayer.create returns an already prepared player; stopping it first puts it in
			// a state where prepare() may be called again before start().
			mMediaPlayer.stop();
			try {
				mMediaPlayer.setLooping(true);// 设置为循环播放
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
	 * @Title: getSystemDefultRingtoneUri 
	 * @Description: 获取系统默认铃声的Uri
	 * @return Uri    
	 */
	private Uri getSystemDefultRingtoneUri(){
		return RingtoneManager.getActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE);
	}
	
	/**
	 * @Title: initSdk 
	 * @Description: 初始化anychat SDK并注册anychat事件处理
	 * @return: void
	 */
	private void initSdk(){
		//初始化                                                                                                                                                      
		if(anychat == null){
			// The SDK instance is obtained once per activity; the Set*Event calls below route its
			// callbacks to this activity.
			anychat = AnyChatCoreSDK.getInstance(this);
		}
		
		// 注册AnyChat事件通知
		anychat.SetBaseEvent(this);
		anychat.SetVideoCallEvent(this);
		anychat.SetUserInfoEvent(this);
		anychat.SetTransDataEvent(this);
		anychat.InitSDK(Build.VERSION.SDK_INT, 0);
		MyLog.i(TAG, "initSdk");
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
	public void OnAnyChatOnlineUserMessage(int dwUserNum, int dwRoomId) {
		
	}

	@Override
	public void OnAnyChatSDKFilterData(byte[] lpBuf, int dwLen) {
		
	}

	/**
	 * 处理退出、计时、传输任务查询和图片显示消息
	 */
	private static class MyHandler extends Handler{
		/**
		 * A weak reference lets the activity be collected while delayed messages are still queued.
		 */
		WeakReference<VideoCallActivity> weakReference = null;
		public MyHandler(VideoCallActivity videoCallActivity){
			weakReference = new WeakReference<VideoCallActivity>(videoCallActivity);
		}
		
		@Override
		public void handleMessage(Message msg) {
			VideoCallActivity videoCallActivity = weakReference.get();
			
			switch (msg.what) {
			// Reached 30 seconds after onCreate when nobody answered; finish leads to onDestroy,
			// which clears the other pending messages.
			case MSG_EXIT:
				videoCallActivity.finish();
				break;
				
			case MSG_UPDATE_TIME:
				// Counts whole seconds since the call started and formats them as mm:ss, e.g. 7
				// gives "00:07", 42 gives "00:42", 75 gives 75/60 = 1 and 75%60 = 15, so "01:15",
				// and 65 gives "01:05".
				videoCallActivity.timeCount++;
				if(videoCallActivity.timeCount < 10){
					videoCallActivity.timeTextView.setText("00:0" + videoCallActivity.timeCount);
				}else if(videoCallActivity.timeCount >= 10 && videoCallActivity.timeCount < 60){
					videoCallActivity.timeTextView.setText("00:" + videoCallActivity.timeCount);
				}else{
					if(videoCallActivity.timeCount % 60 < 10){
						videoCallActivity.timeTextView.setText("0" + videoCallActivity.timeCount / 60 + ":0" + videoCallActivity.timeCount % 60);
					}else{
						videoCallActivity.timeTextView.setText("0" + videoCallActivity.timeCount / 60 + ":" + videoCallActivity.timeCount % 60);
					}
				}
				// Each tick schedules the next, so the counter keeps running until onDestroy
				// removes MSG_UPDATE_TIME.
				this.sendEmptyMessageDelayed(MSG_UPDATE_TIME, 1000);
				break;
				
			case MSG_QUERY_TRANS_TASK:
				MyLog.i(TAG, "MSG_QUERY_TRANS_TASK");
				AnyChatOutParam outParam = new AnyChatOutParam();
				// Polls the task info for tastId; a status of 1 or 2 re-polls after one second, 3
				// marks the photo finished, 4 or 5 stop polling, and a nonzero result only logs,
				// so no further poll is scheduled.
				int result = videoCallActivity.anychat.QueryTransTaskInfo(videoCallActivity.deviceAnychatId, videoCallActivity.tastId, 3, outParam);
				if(result == 0){
					MyLog.i(TAG, "outParam.GetIntValue()=" + outParam.GetIntValue());
					if(outParam.GetIntValue() == 3){
						videoCallActivity.isPhotoTransFinished = true;
						this.removeMessages(MSG_QUERY_TRANS_TASK);
					}else if(outParam.GetIntValue() == 1 || outParam.GetIntValue() == 2){
						videoCallActivity.myHandler.sendEmptyMessageDelayed(MSG_QUERY_TRANS_TASK, 1 * 1000);
					}else if(outParam.GetIntValue() == 4  || outParam.GetIntValue() == 5){
						this.removeMessages(MSG_QUERY_TRANS_TASK);
					}
				}else{
					MyLog.e(TAG, "QueryTransTaskInfo result=" + result);
				}
				break;
				
			// Posted by OnAnyChatTransFile with the copied file path under the key "path"; marking
			// the transfer finished keeps onDestroy from cancelling it.
			case MSG_PIC_OK:
				videoCallActivity.isPhotoTransFinished = true;
				Bundle bundle = msg.getData();
				String picPath = bundle.getString("path");
				if(videoCallActivity.photoImageView != null){
					BitmapFactory.Options options = new BitmapFactory.Options();
					// A sample size of 1 decodes at full resolution; an OutOfMemoryError is caught
					// so the call screen stays open with the progress bar still showing.
					options.inSampleSize = 1;
					try {
						bm = BitmapFactory.decodeFile(picPath, options);
						videoCallActivity.photoImageView.setImageBitmap(bm);
						// Recording the bitmap here lets onDestroy recycle it only from the
						// instance that displays it.
						videoCallActivity.shownBm = bm;
						videoCallActivity.progressBar.setVisibility(View.GONE);
					} catch (OutOfMemoryError e) {
				        e.printStackTrace();
			        }
				}
				break;
				
			default:
				break;
			}
		}
	}

	@Override
	public void OnAnyChatTransBuffer(int dwUserId, byte[] lpBuf, int dwLen) {
		
	}

	@Override
	public void OnAnyChatTransBufferEx(int dwUserId, byte[] lpBuf, int dwLen,
			int wParam, int lParam, int dwTaskId) {
		
	}

	@Override
	public void OnAnyChatTransFile(int dwUserId, String FileName,
			String TempFilePath, int dwFileLength, int wParam, int lParam,
			int dwTaskId) {
		MyLog.i(TAG, "OnAnyChatTransFile--FileName=" + FileName);
		// lParam chooses the destination: 10 and 3 go under RollupPic, 11 and 12 under RollupRec;
		// each branch copies the temp file, asks the media scanner to index the copy and deletes
		// the temp file.
		if((lParam == 10) || (lParam == 3)){
			String[] dirs = new String[]{"RollupPic", Utils.getUerNameByAnychatId(dwUserId)};
			Utils.createDirIfNotExist(dirs);
			// The path is joined as SD card path, folder, user name and the last name segment from
			// localFileName, so a sender-supplied name with directories cannot place the copy
			// elsewhere.
			String receiveFilePath = Utils.getSDCardPath() + dirs[0] + File.separator + dirs[1] + File.separator + localFileName(FileName);
			Utils.copyFile(TempFilePath, receiveFilePath);
			MediaScanner.getInstanc(getApplicationContext()).scanFile(receiveFilePath, null);
			new File(TempFilePath).delete();
			
			if(lParam == 10){
				DownLoadConfig.getInstance().removePhotoDownLoadTast(FileName, receiveFilePath);
			}else if(lParam == 3){
				// Only the photo for this call records the task id and notifies the handler;
				// lParam 10 instead reports completion to DownLoadConfig.
				tastId = dwTaskId;
				photoFilePath = TempFilePath;
				
	            Message msg = new Message();
	            msg.what = MSG_PIC_OK;
	            Bundle bundle = new Bundle();
	            bundle.putString("path", receiveFilePath);
	            msg.setData(bundle);
	            // Posting to myHandler moves the decode and view update onto the thread that
	            // created the handler in onCreate.
	            myHandler.sendMessage(msg);
			}
		}else if(lParam == 11){
			String[] dirs = new String[]{"RollupRec", Utils.getUerNameByAnychatId(dwUserId)};
			Utils.createDirIfNotExist(dirs);
			String receiveFilePath = Utils.getSDCardPath() + dirs[0] + File.separator + dirs[1] + File.separator + localFileName(FileName);
			Utils.copyFile(TempFilePath, receiveFilePath);
			MediaScanner.getInstanc(getApplicationContext()).scanFile(receiveFilePath, null);
			new File(TempFilePath).delete();
			DownLoadConfig.getInstance().removeVideoDownLoadTast(FileName, receiveFilePath,true);
		}else if(lParam == 12){
			String[] dirs = new String[]{"RollupRec", Utils.getUerNameByAnychatId(dwUserId)};
			Utils.createDirIfNotExist(dirs);
			String receiveFilePath = Utils.getSDCardPath() + dirs[0] + File.separator + dirs[1] + File.separator + localFileName(FileName);
			Utils.copyFile(TempFilePath, receiveFilePath);
			MediaScanner.getInstanc(getApplicationContext()).scanFile(receiveFilePath, null);
			new File(TempFilePath).delete();
			
			DownLoadConfig.getInstance().removeVideoThumbDownLoadTast(FileName, receiveFilePath);
		}
	}

	/**
	 * 取接收文件名的最后一级名称，去掉其中的目录部分
	 */
	private static String localFileName(String fileName){
		// Keeps only the last path segment, e.g. "a/b/photo.jpg" becomes "photo.jpg"; null, "."
		// and ".." all yield an empty name.
		String name = new File(fileName == null ? "" : fileName).getName();
		if(".".equals(name) || "..".equals(name)){
			return "";
		}
		return name;
	}

	@Override
	public void OnAnyChatUserAtRoomMessage(int dwUserId, boolean bEnter) {
		
	}

	@Override
	public void OnAnyChatUserInfoUpdate(int dwUserId, int dwType) {
		
	}

	@SuppressWarnings("static-access")
	@Override
	public void OnAnyChatVideoCallEvent(int dwEventType, int dwUserId,
			int dwErrorCode, int dwFlags, int dwParam, String userStr) {
		// Each event is forwarded to ControlCenter first, then this screen adjusts its dialog and
		// may finish.
		switch (dwEventType) {
		case 1:
			MyLog.i(TAG, "有人发呼叫请求过来了");
			ControlCenter.getControlCenter().VideoCall_SessionRequest(dwUserId, dwFlags, dwParam, userStr);
			// A showing dialog is dismissed before being replaced, so the previous one is not left
			// on screen.
			if(dialog != null){
				 if( dialog.isShowing()){
					 dialog.dismiss();}
				}
			dialog = DialogFactory.getDialog(2, dwUserId, this);
			dialog.show();
			break;

		case 2:
			MyLog.i(TAG, "呼叫请求回复");
			ControlCenter.getControlCenter().VideoCall_SessionReply(dwUserId, dwErrorCode, dwFlags, dwParam, userStr);
			// Code 0 shows dialog kind 1; 100104 shows userStr as a toast, or the string resource
			// when userStr is empty, and finishes; 100103 shows the busy toast and finishes; any
			// other code dismisses the dialog and finishes.
			if(dwErrorCode == 0){
				//对方同意
				dialog = DialogFactory.getDialog(1, dwUserId, this);
				dialog.show();
			}else if(dwErrorCode == 100104){
				if(dialog != null){
					 if( dialog.isShowing()){
						 dialog.dismiss();}
					}
				if(userStr != null&&!userStr.contentEquals("")){
					BaseMethod.showToast(userStr, this);
				}else{
					BaseMethod.showToast(getString(MResource.getIdByName("R.string.str_returncode_requestrefuse")), this);
				}
				finish();
			}else if(dwErrorCode == 100103){
				MyLog.i(TAG, "子机正忙，请稍后再试");
				
				BaseMethod.showToast(getString(MResource.getIdByName("R.string.device_busy")), this);
				
				finish();
			}else{
				if(dialog != null){
					dialog.dismiss();
				}
				finish();
			}
			break;
			
		case 3:
			MyLog.i(TAG, "视频呼叫会话开始事件");
			if(dialog != null){
				 if( dialog.isShowing()){
					 dialog.dismiss();}
				}
			// deviceVer is set before SessionStart is called, and this waiting screen finishes
			// once the session start has gone to ControlCenter.
			ControlCenter.deviceVer = "1.0.3";
			ControlCenter.getControlCenter().VideoCall_SessionStart(dwUserId, dwFlags, dwParam, userStr);
			finish();
			break;
			
		case 4:
			MyLog.i(TAG, " 挂断（结束）呼叫会话");
			ControlCenter.getControlCenter().VideoCall_SessionEnd(dwUserId, dwFlags, dwParam, userStr);
			break;

		default:
			break;
		}
	}
	
	/**
	 * @Title: startVideoActivity 
	 * @Description: 开启视频页面。如果在通话，就挂断电话重新创建会话
	 * @return: void
	 */
	private void startVideoActivity(){
		// Gives ControlCenter this activity as its context before any call control is issued.
		ControlCenter.mContext = VideoCallActivity.this;
		// 若已有未结束的会话，先挂断
		if ((ControlCenter.mEventType!=-1)&&(ControlCenter.mEventType!=4) && (ControlCenter.sessionItem != null)) {
			ControlCenter.VideoCallContrl(4, ControlCenter.sessionItem.targetUserId,     
					                      0, 0, ControlCenter.selfUserId, "");
		}
		ControlCenter.VideoCallContrl(1, deviceAnychatId, 0, 0, 0, "");
		ControlCenter.deviceType = deviceType;
	    ControlCenter.isVideoCall = true;
	}

	@Override
	public void onClick(View v) {
		// Ids are compared against MResource lookups at run time rather than R constants, which is
		// why an if chain is used instead of a switch; any other view is ignored.
		int id = v.getId();
		 if(id == MResource.getIdByName("R.id.button_answer")){
			startVideoActivity();
		}else if(id == MResource.getIdByName("R.id.button_hangup")){
			finish();
		}
	}

}
