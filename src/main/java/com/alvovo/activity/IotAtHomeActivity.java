/*
 * Shows and toggles the at-home mode of one device, whose id comes from the launching intent's
 * "id" extra. On creation the screen shows a spinner and the state saved in SPUtils, then asks the
 * device for its state through the shared anychatUtil singleton. When the user taps the switch, a
 * change request is sent while a full-screen refresh popup covers the screen. Callbacks report to
 * the handler through Messages: what 1 is failure and 2 is success, and arg1 3 marks the state
 * query and 4 the change. The handler turns these into toasts or a switch rollback, then closes
 * the spinner and the popup.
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
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Switch;

import com.alvovo.adapter.GridAdapter;
import com.alvovo.bean.IotDevice;
import com.alvovo.other.RequestIotDevice;
import com.ixroto.util.BaseMethod;
import com.ixroto.util.MResource;
import com.ixroto.util.MyLog;
import com.ixroto.util.SPUtils;
import com.ixroto.util.anychatUtil;

import java.util.ArrayList;

public class IotAtHomeActivity extends Activity implements View.OnClickListener{

	private static final String TAG = "IotAtHomeActivity";	
	protected int groupIndex;
	/**
	 * Target of every sendRequest call, read from the int extra "id"; Bundle.getInt gives 0 if
	 * that key is absent.
	 */
	private int deviceId;
	private AnimationDrawable anim;
	private ImageView progress;
	private RelativeLayout layout_content;
	private Switch switch_athome;
	private GridView grid_athome;
	private ArrayList<IotDevice> mData;
	private GridAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, which is why this comes first.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(MResource.getIdByName("R.layout.activity_iot_at_home"));
		// initData must run before initView because the grid gets the adapter built there.
		// requestData comes last because its callbacks use the switch and the views that initView
		// assigns.
		initData();
		initView();
		requestData();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
    	// The overtime timer is a static field on anychatUtil. It is cancelled and nulled so it
    	// does not run on after this screen is gone.
    	if (anychatUtil.overTimeTimer != null) {
			anychatUtil.overTimeTimer.cancel();
			anychatUtil.overTimeTimer = null;
		}
		// A popup still showing when the activity is destroyed would leak its window, so it is
		// dismissed here.
		if(refrshPopupWindow!=null&&refrshPopupWindow.isShowing()){
			refrshPopupWindow.dismiss();
		}
		super.onDestroy();
	}


	

	/**
	 * Asks the device for its current at-home state. Only callbacks of type "433AtHomeState", or
	 * "timeout" on failure, post a message. Any other type posts nothing, so the spinner keeps
	 * running.
	 */
	private void requestData() {
		byte[] data=RequestIotDevice.requestAtHomeState();
		anychatUtil.getInstance().sendRequest(deviceId, data, new anychatUtil.AnychatIotCallback() {		
			@Override
			public void onSuccess(String result,String type) {
				if("433AtHomeState".equals(type)){
					MyLog.i(TAG, "请求在家模式状态成功");
					//保存返回的状态结果(true为开启,false为关闭)
					if(Boolean.parseBoolean(result)){
						switch_athome.setChecked(true);
					}else{
						switch_athome.setChecked(false);
					}
					// parseBoolean is true only for "true" in any case, so a null or other result
					// shows and saves the mode as off.
					SPUtils.setAtHomeState(IotAtHomeActivity.this,Boolean.parseBoolean(result));
					//在这里做页面的更新
					Message msg = handler.obtainMessage();
					// Success of the query: the handler shows no toast and only closes the
					// spinner.
					msg.arg1 = 3;
					msg.what = 2;
					handler.sendMessage(msg);
				}
			}
			
			@Override
			public void OnFail(String result,String type) {
				if("433AtHomeState".equals(type)){
					MyLog.i(TAG, "请求在家模式状态失败");
					Message msg = handler.obtainMessage();
					msg.what = 1;
					msg.arg1 = 3;
					// The handler toasts this text; for arg1 3 the switch keeps the value initView
					// loaded from SPUtils.
					msg.obj=getString(MResource.getIdByName("R.string.str_request_data_faile"));
					handler.sendMessage(msg);
				}else if("timeout".equals(type)){
					MyLog.i(TAG, "请求数据超时");
					Message msg = handler.obtainMessage();
					msg.what = 1;
					msg.arg1=3;
					msg.obj = getString(MResource.getIdByName("R.string.str_request_data_outime"));
					handler.sendMessage(msg);
				}
			}
		});
	}

	/**
	 * Hides the content while the loading animation plays; this runs once, from initView.
	 */
	private void startProgress() {
		layout_content.setVisibility(View.GONE);
		progress.setVisibility(View.VISIBLE);
		anim.start();
	}
	
	/**
	 * Reverses startProgress; the handler calls it after every message.
	 */
	private void stopProgress() {
		anim.stop();
		progress.setVisibility(View.GONE);
		layout_content.setVisibility(View.VISIBLE);

	}
	
	private void initView() {
		layout_content = (RelativeLayout) findViewById(MResource.getIdByName("R.id.layout_content_athome"));
		progress = (ImageView) findViewById(MResource.getIdByName("R.id.progress_athome"));
		// The progress view's background must be an AnimationDrawable in the layout, or this cast
		// throws.
		anim = (AnimationDrawable) progress.getBackground();
		startProgress();
		ImageView image_athome_back=(ImageView) findViewById(MResource.getIdByName("R.id.image_athome_back"));
		image_athome_back.setOnClickListener(this);
		// Until the query answers, the switch shows the last state saved in SPUtils.
		switch_athome = (Switch) findViewById(MResource.getIdByName("R.id.switch_athome"));
		//读取保存的在家模式状态
		if(SPUtils.getAtHomeState(this)){
			switch_athome.setChecked(true);
		}else{
			switch_athome.setChecked(false);
		}
		switch_athome.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// setChecked calls from the query result and the failure rollback also fire this
				// listener, but the switch is not pressed then, so they send no new change
				// request.
				if(!switch_athome.isPressed()){return;}
				updataAthomeState(isChecked);
			}
		});
		grid_athome = (GridView) findViewById(MResource.getIdByName("R.id.grid_athome"));
		grid_athome.setAdapter(adapter);
	}
	

	/**
	 * Sends the new state and covers the screen with the refresh popup until the handler gets the
	 * result. On success a toast appears and isChecked is saved. On failure or timeout the handler
	 * resets the switch from SPUtils, which still holds the value from before the tap.
	 */
	protected void updataAthomeState(final boolean isChecked) {
		byte[] data=RequestIotDevice.requestSetAthomeState(isChecked);
		showRefrshPopupWindow(layout_content);
		anychatUtil.getInstance().sendRequest(deviceId, data, new anychatUtil.AnychatIotCallback() {			
			@Override
			public void onSuccess(String result,String type) {
				if("433UpdateAtHomeState".equals(type)){
					MyLog.i(TAG, "修改在家模式状态成功");
					Message msg = handler.obtainMessage();
					msg.what = 2;
					msg.arg1 = 4;
					msg.obj=getString(MResource.getIdByName("R.string.str_updata_athome_state_succeed"));
					handler.sendMessage(msg);
					//保存新的在家模式状态
					SPUtils.setAtHomeState(IotAtHomeActivity.this,isChecked);
				}
			}
			
			@Override
			public void OnFail(String result,String type) {
				if("433UpdateAtHomeState".equals(type)){
					MyLog.i(TAG, "修改在家模式状态失败");
					Message msg = handler.obtainMessage();
					msg.what = 1;
					msg.arg1 = 4;
					msg.obj=getString(MResource.getIdByName("R.string.str_updata_athome_state_faile"));
					handler.sendMessage(msg);
				}else if("timeout".equals(type)){
					MyLog.i(TAG, "请求超时");
					Message msg = handler.obtainMessage();
					msg.what = 1;
					msg.arg1 = 4;
					msg.obj= getString(MResource.getIdByName("R.string.str_updata_athome_state_outime"));
					handler.sendMessage(msg);
				}
			}
		});
	}


	/**
	 * The grid adapter wraps anychatUtil's iotAtHomeLists, so the grid shows that shared list, not
	 * mData.
	 */
	private void initData() {
		mData=new ArrayList<IotDevice>();
		deviceId=getIntent().getExtras().getInt("id");
		MyLog.i(TAG, "deviceId=="+deviceId);
		adapter = new GridAdapter(this,anychatUtil.getInstance().iotAtHomeLists);

	}
	
	private void testData() {
		for(int i=0;i<10;i++){
			IotDevice device=new IotDevice();
			device.setDeviceID("LH01015100000021");
			device.setDeviceName("烟雾报警器");
			device.setDeviceType(1);
			mData.add(device);
		}
	}

	/**
	 * Built on the UI thread with the activity, so the request callbacks' messages are handled
	 * there, where views can be changed.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if(msg.arg1==3){
					
				}else if(msg.arg1==4){
					// Failed change: the switch is reset to the saved, unchanged value, for
					// example back to off after a failed tap to on.
					boolean state=SPUtils.getAtHomeState(IotAtHomeActivity.this);
					if(state){
						switch_athome.setChecked(true);
					}else{
						switch_athome.setChecked(false);
					}
				}
				BaseMethod.showToast((String) msg.obj, getApplicationContext());
				break;
			case 2:
				if(msg.arg1==3){
					
				}else if(msg.arg1==4){
					BaseMethod.showToast((String) msg.obj, getApplicationContext());
				}
				break;
			default:
				break;
			}
			// Reached for every message, so the popup and the spinner close whatever the outcome.
			if(refrshPopupWindow!=null&&refrshPopupWindow.isShowing()){
				refrshPopupWindow.dismiss();
			}
			stopProgress();
		}
	};

	@Override
	public void onClick(View v) {
		// Leaving by the back button cancels the shared timer, as onDestroy does.
		if(v.getId()==MResource.getIdByName("R.id.image_athome_back")){
			if (anychatUtil.overTimeTimer != null) {
				anychatUtil.overTimeTimer.cancel();
				anychatUtil.overTimeTimer = null;
			}
			finish();
		}
	}
	private PopupWindow refrshPopupWindow;
	/**
	 * Builds a new full-screen popup on each call and keeps it in refrshPopupWindow so the handler
	 * and onDestroy can dismiss it. Its animation is started before it is shown.
	 */
	private void showRefrshPopupWindow(View parent) {
		View view=LayoutInflater.from(this).inflate(MResource.getIdByName("R.layout.activity_iot_refresh"),null);
		ImageView progress=(ImageView) view.findViewById(MResource.getIdByName("R.id.progress_refresh"));
		AnimationDrawable animationDrawable=(AnimationDrawable) progress.getBackground();
		animationDrawable.start();
		refrshPopupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		refrshPopupWindow.setSoftInputMode(PopupWindow.INPUT_METHOD_NEEDED);
		refrshPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		refrshPopupWindow.setFocusable(true);
		refrshPopupWindow.setOutsideTouchable(true);
		refrshPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		// 获取父视图在屏幕上的位置
		int[] location = new int[2];
		parent.getLocationOnScreen(location);

		if (!refrshPopupWindow.isShowing()) {
			refrshPopupWindow.showAtLocation(parent, Gravity.CENTER_VERTICAL, 0, 0);
		}
	}
}
