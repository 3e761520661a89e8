/*
 * Simpler siren screen that shows anychatUtil's iotSirenLists_normal in a grid and offers only a
 * stop-alarm command. onCreate runs initData, which reads the Intent's "id" and builds the grid
 * adapter, before initView binds that adapter and the click handlers. stopAlarming shows a
 * full-screen refresh popup and sends the command through anychatUtil.sendRequest; its callbacks
 * post Messages to handler, which shows a toast, resets the progress view and dismisses the popup.
 * Unlike IotSirenActivity, no request is sent when the screen opens, and layout resources come
 * straight from R.
 */
package com.alvovo.activity;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alvovo.adapter.GridAdapter;
import com.alvovo.other.RequestIotDevice;
import com.ixroto.activity.R;
import com.ixroto.util.MyLog;
import com.ixroto.util.anychatUtil;

public class IotSirenNormalActivity extends Activity implements View.OnClickListener{
	/**
	 * The tag string is the same as IotSirenActivity's, so log lines from both screens carry one
	 * tag.
	 */
	private static final String TAG = "IotSirenActivity";
	private int groupIndex;
	private int deviceId;
	private Button btn_stop_alarm;
	private GridView grid_siren;
	private RelativeLayout layout_content;
	private GridAdapter adapter;
	
	private ImageView progress;
	private AnimationDrawable anim;
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_iot_siren_normal);
		// initData must come first, because initGridView binds adapter, which initData creates.
		initData();
		initView();
	}
	
	/**
	 * what=1 carries a failure or timeout text in obj and shows it as a toast; what=2 with arg1=1
	 * means the stop command succeeded, and with arg1=2 it only redraws the grid.
	 */
	public Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Toast.makeText(IotSirenNormalActivity.this, (String)msg.obj, Toast.LENGTH_SHORT).show();
				adapter.notifyDataSetChanged();
				break;
			case 2:
				int obj2 = msg.arg1;
				if(obj2 == 2){//数据读取成功
					adapter.notifyDataSetChanged();
				}else if (obj2 ==1) {//停止报警成功
					Toast.makeText(IotSirenNormalActivity.this, (String)msg.obj, Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
			// Each message ends by showing the content layout and dismissing the popup, whatever
			// its code.
			stopProgress();
			if(refrshPopupWindow != null && refrshPopupWindow.isShowing()){
				refrshPopupWindow.dismiss();
			}
		};
	};
	
	private PopupWindow refrshPopupWindow;
	
	@Override
	protected void onDestroy() {
		// The timer is static and shared through anychatUtil, so it is cancelled and its reference
		// cleared here rather than left running past this activity.
		if(anychatUtil.overTimeTimer != null){
			anychatUtil.overTimeTimer.cancel();
			anychatUtil.overTimeTimer = null;
		}
		if(refrshPopupWindow != null && refrshPopupWindow.isShowing()){
			refrshPopupWindow.dismiss();
		}
		super.onDestroy();
	}
	private void startProgress(){
		layout_content.setVisibility(View.GONE);
		progress.setVisibility(View.VISIBLE);
		
		anim.start();
	}
	
	private void stopProgress(){
		anim.stop();
		
		progress.setVisibility(View.GONE);
		layout_content.setVisibility(View.VISIBLE);
	}

	private void initView() {
		layout_content = (RelativeLayout) findViewById(R.id.layout_content_siren);
		progress = (ImageView) findViewById(R.id.progress_siren);
		// The background must be an AnimationDrawable, because stopProgress calls stop on it when
		// handler runs.
		anim = (AnimationDrawable) progress.getBackground();
		
		ImageView image_siren_back = (ImageView) findViewById(R.id.image_siren_back);
		image_siren_back.setOnClickListener(this);
		
		btn_stop_alarm = (Button) findViewById(R.id.btn_stop_alarm_siren);
		btn_stop_alarm.setOnClickListener(this);
		initGridView();
	}
	
	private void initGridView() {
		grid_siren = (GridView) findViewById(R.id.grid_siren);
		grid_siren.setAdapter(adapter);
	}

	private void initData() {
		Bundle bundle = getIntent().getExtras();
		// getInt returns 0 if the key is missing; this value addresses every sendRequest call from
		// this screen.
		deviceId = bundle.getInt("id");
		MyLog.i(TAG, "deviceId==" + deviceId);
		
		// The grid adapter is given anychatUtil's iotSirenLists_normal, so data changes there
		// appear after notifyDataSetChanged.
		adapter = new GridAdapter(this,anychatUtil.getInstance().iotSirenLists_normal); 
	}

	private void stopAlarming() {
		// Shows the popup before sending, so it covers the screen until handler gets a reply or a
		// timeout.
		byte[] stopAlarming = RequestIotDevice.requestStopAlarming();
		showRefrshPopupWindow(layout_content);
		anychatUtil.getInstance().sendRequest(deviceId, stopAlarming, new anychatUtil.AnychatIotCallback() {
			
			@Override
			public void onSuccess(String deviceIds, String cmd) {
				if("433StopAlarm".equals(cmd)){
					Message message = handler.obtainMessage();
					message.what = 2;
					message.arg1 = 1;
					message.obj = getString(R.string.str_stop_alarm_succuse);
					handler.sendMessage(message);
				}
			}
			
			@Override
			public void OnFail(String deviceIds, String cmd) {
				if("433StopAlarm".equals(cmd)){
					Message message = handler.obtainMessage();
					message.what = 1;
					message.obj = getString(R.string.str_stop_alarm_faile);
					handler.sendMessage(message);
				}else if("timeout".equals(cmd)){
					MyLog.i(TAG, "请求超时");
					Message message = handler.obtainMessage();
					message.what = 1;
					message.obj = getString(R.string.str_stop_alarm_outime);
					handler.sendMessage(message);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		// R.id fields work as case labels only where they are compile-time constants, unlike the
		// MResource lookups in IotSirenActivity.
		switch (v.getId()) {
		case R.id.image_siren_back:
			finish();
			break;
		case R.id.btn_stop_alarm_siren:
			stopAlarming();
		default:
			break;
		}
	}
	
	private void showRefrshPopupWindow(View v){
		// 一个自定义的布局，作为显示的内容
		View contentView = LayoutInflater.from(this).inflate(R.layout.activity_iot_refresh, null);
		ImageView progress_refresh =(ImageView)contentView.findViewById(R.id.progress_refresh);
		AnimationDrawable anim = (AnimationDrawable)progress_refresh.getBackground();
		anim.start();
		// Each call builds a new popup and replaces the field, so only the latest one is dismissed
		// by handler or onDestroy.
		refrshPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		
		refrshPopupWindow.setSoftInputMode(PopupWindow.INPUT_METHOD_NEEDED);
		refrshPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		
		refrshPopupWindow.setFocusable(true);
		refrshPopupWindow.setOutsideTouchable(true);
		refrshPopupWindow.setBackgroundDrawable(new BitmapDrawable());
	    //屏幕位置
	    int[] location = new int[2];
	   
	    v. getLocationOnScreen(location);
	    if (!refrshPopupWindow.isShowing()) {
	        refrshPopupWindow.showAtLocation(v, Gravity.CENTER_VERTICAL, 0, 0);
	    }

	}
}
