/*
 * Shows the menu screen for one IoT device named by the "id" intent extra: on creation it loads
 * the 433 device type, the at-home mode and the bound device list over anychatUtil, then lets the
 * user open the bind, at-home and siren screens, stop an alarm or toggle at-home mode. Requests
 * chain through nested AnychatIotCallback instances: device type, then at-home state, then bound
 * count, then one request per group of four bound devices. Most callbacks report through the
 * handler field, with what 1 for failure or 2 for success and arg1 naming the operation. Only that
 * handler dismisses the refresh popup and stops the loading animation. SPUtils keeps the last
 * known at-home state and device type, which the switch and the siren choice read.
 */
package com.alvovo.activity;

import android.app.Activity;
import android.content.Intent;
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
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Switch;

import com.alvovo.other.RequestIotDevice;
import com.ixroto.util.BaseMethod;
import com.ixroto.util.MResource;
import com.ixroto.util.MyLog;
import com.ixroto.util.SPUtils;
import com.ixroto.util.anychatUtil;
import com.ixroto.util.anychatUtil.AnychatIotCallback;

public class IotDeviceActivity extends Activity implements View.OnClickListener{
	private static final String TAG="IotDeviceActivity";
	private RelativeLayout layout_content;
	private ImageView progress;
	private AnimationDrawable anim;
	private ImageView image_menu_back;
	private Switch switch_athome_menu;
	private LinearLayout layout_binded;
	private LinearLayout layout_athome;
	private LinearLayout layout_siren;
	private Button btn_stop_alarm;
	private PopupWindow refrshPopupWindow;
	/**
	 * Device id read from the launching intent in initData; every request sent from this screen
	 * targets it.
	 */
	private int deviceId;
	/**
	 * Number of groups of four bound devices, derived from the bound device count; one list
	 * request is sent per group.
	 */
	private int groupIndex;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initData must run before requestData because the requests use deviceId, and initView
        // must run before it because startProgress uses layout_content and anim.
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(MResource.getIdByName("R.layout.activity_iot_device"));
        initData();
        initView();
        requestData();
    }
    @Override
	protected void onDestroy() {
    	// overTimeTimer is a static field shared on anychatUtil, so it is cancelled and cleared
    	// here rather than left running after the screen closes.
    	if(anychatUtil.overTimeTimer!=null){
			anychatUtil.overTimeTimer.cancel();
			anychatUtil.overTimeTimer=null;
		}
		super.onDestroy();
	}
    @Override
   	protected void onResume() {
    	super.onResume();
   	}
    /**
     * Receives every reply message: what 1 is a failure and what 2 a success, and arg1 names the
     * operation (3 at-home load, 5 bound list load, 1 stop alarm, 4 at-home update). Any other
     * what value, such as the 10 sent for zero bound devices, skips both cases and only closes the
     * popup and the progress view.
     */
    public Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch(msg.what){
			case 1:
				// A failed initial load (arg1 3 or 5) clears the shared device list and closes the
				// screen, since the menu has no data to show.
				if(3==msg.arg1){
					anychatUtil.getInstance().iotDeviceLists.clear();
					finish();
				}else if(5==msg.arg1){
					anychatUtil.getInstance().iotDeviceLists.clear();
					finish();
				}else if(1==msg.arg1){
					
				}else if(4==msg.arg1){
					// A failed at-home update puts the switch back to the stored state, which is
					// written only on success, so the toggle the user made is undone.
					if(SPUtils.getAtHomeState(IotDeviceActivity.this)){
						switch_athome_menu.setChecked(true);
					}else{
						switch_athome_menu.setChecked(false);
					}
				}
				// Every failure message shows its text as a toast.
				BaseMethod.showToast((String)msg.obj, getApplicationContext());
				break;
			case 2:
				// Successful loads (arg1 3 or 5) show no toast; only the user actions, stop alarm
				// and at-home update, confirm success.
				if(3==msg.arg1){
					
				}else if(5==msg.arg1){
					
				}else if(1==msg.arg1){
					BaseMethod.showToast((String)msg.obj, getApplicationContext());
				}else if(4==msg.arg1){
					BaseMethod.showToast((String)msg.obj, getApplicationContext());
				}
				break;
			}
			// Whatever the message, the blocking popup from a user action and the loading
			// animation are both removed here.
			if(null!=refrshPopupWindow){
				if(refrshPopupWindow.isShowing()){
					refrshPopupWindow.dismiss();
				}
			}
			stopProgress();
		}
	};
	private void requestData(){
		// Hides the content behind the animation until the handler receives a message; the device
		// type step itself sends none.
		startProgress();
		byte[] requestType=RequestIotDevice.request433DeviceType();
		anychatUtil.getInstance().sendRequest(deviceId, requestType, new AnychatIotCallback(){
			@Override
			public void onSuccess(String result, String request) {
				// On a device type reply the result is parsed as an int and stored, which later
				// picks the siren screen; either way the chain moves on to the at-home state.
				if("433DeviceType".equals(request)){
					MyLog.i(TAG, "请求433设备类型成功");
					SPUtils.set433Type(IotDeviceActivity.this, Integer.parseInt(result));
				}
				requestIotDevice();
			}

			@Override
			public void OnFail(String s, String request) {
				// A failed or timed-out device type request does not stop the load; the chain
				// continues with requestIotDevice.
				if("433DeviceType".equals(request)){
					MyLog.i(TAG, "请求433设备类型失败");
					requestIotDevice();
				}else if("timeout".equals(request)){
					MyLog.i(TAG, "请求433设备类型超时");
					requestIotDevice();
				}
			}
		});
	}
    private void requestIotDevice(){
		byte[] tmp = RequestIotDevice.requestAtHomeState();
		anychatUtil.getInstance().sendRequest(deviceId, tmp, new AnychatIotCallback(){
			@Override
			public void onSuccess(String result, String request) {
				if("433AtHomeState".equals(request)){
					MyLog.i(TAG, "请求在家模式状态成功");
					// The reply text is read as a boolean, so any value other than "true" (case
					// ignored) counts as off. setChecked here does not trigger an update because
					// the switch listener reacts only while the switch is pressed.
					if(Boolean.parseBoolean(result)){
						switch_athome_menu.setChecked(true);
					}else{
						switch_athome_menu.setChecked(false);
					}
					SPUtils.setAtHomeState(IotDeviceActivity.this, Boolean.parseBoolean(result));
					byte[] requestCount=RequestIotDevice.requestBindedCount();
					// The shared list is cleared before the count request so the size check below
					// counts only devices from this load.
					anychatUtil.getInstance().iotDeviceLists.clear();
					anychatUtil.getInstance().sendRequest(deviceId, requestCount, new AnychatIotCallback(){
						// Counter kept in step with the loop index, so each group index from 0 up
						// to groupIndex minus 1 is requested once.
						private int num=0;
						@Override
						public void onSuccess(String result2, String request2) {
							if("433BindDeviceCount".equals(request2)){
								// 已绑定设备的数量
								int deviceSum = Integer.parseInt(result2);
								MyLog.i(TAG, "请求已绑定设备总数成功  deviceSum="+deviceSum);
								// Rounds the count up to whole groups of four: 10 devices give 10
								// % 4 = 2, so groupIndex = 2 + 1 = 3 (groups 0, 1, 2); 8 devices
								// give exactly 2; 0 gives 0.
								if((deviceSum % 4)!=0){
									groupIndex=(deviceSum/4)+1;
								}else{
									groupIndex=deviceSum/4;
								}
								// With no bound devices no group request is sent, so this message
								// is what ends the loading animation.
								if(groupIndex==0){
									handler.sendEmptyMessage(10);
								}
								for(int i=0;i<groupIndex;i++){
									if(i==num){
										byte[] requestBindDevice=RequestIotDevice.requestAllBinded(i);
										anychatUtil.getInstance().sendRequest(deviceId, requestBindDevice, new AnychatIotCallback(){
											@Override
											public void onSuccess(String result3, String request3) {
												if("433Device".equals(request3)){
													// Group replies arrive one by one; success is
													// reported only once iotDeviceLists holds deviceSum
													// entries, and earlier replies send nothing.
													if(anychatUtil.getInstance().iotDeviceLists.size()==deviceSum){
														MyLog.i(TAG, "请求所以已绑定设备成功");
														Message message=handler.obtainMessage();
														message.what=2;
														message.obj=getString(MResource.getIdByName("R.string.str_request_data_succuse"));
														message.arg1 = 5;
														handler.sendMessage(message);
													}
												}
											}

											@Override
											public void OnFail(String s2, String request3) {
												// Any failed or timed-out group request sends arg1
												// 5, which makes the handler clear the list and
												// close the screen.
												if("433Device".equals(request3)){
													MyLog.i(TAG, "请求所以已绑定设备失败");
													Message message=handler.obtainMessage();
													message.what=1;
													message.obj=getString(MResource.getIdByName("R.string.str_request_data_faile"));
													message.arg1 = 5;
													handler.sendMessage(message);
												}else if("timeout".equals(request3)){
													MyLog.i(TAG, "请求超时");
													Message message=handler.obtainMessage();
													message.what=1;
													message.obj=getString(MResource.getIdByName("R.string.str_request_data_outime"));
													message.arg1 = 5;
													handler.sendMessage(message);
												}
											}
										});
									}
									num++;
								}
							}
						}

						@Override
						public void OnFail(String s, String request2) {
							// Failing to get the bound count is treated as a failed list load
							// (arg1 5), so the screen closes.
							if("433BindDeviceCount".equals(request2)){
								MyLog.i(TAG, "请求已绑定设备总数失败");
								Message message=handler.obtainMessage();
								message.what=1;
								message.obj=getString(MResource.getIdByName("R.string.str_request_data_faile"));
								message.arg1 = 5;
								handler.sendMessage(message);
							}else if("timeout".equals(request2)){
								MyLog.i(TAG, "请求超时");
								Message message=handler.obtainMessage();
								message.what=1;
								message.obj=getString(MResource.getIdByName("R.string.str_request_data_outime"));
								message.arg1 = 5;
								handler.sendMessage(message);
							}
						}
					});
				}	
			}
			@Override
			public void OnFail(String s, String request) {
				// Failing to read the at-home state ends the chain with arg1 3, so the screen
				// closes before the count is requested.
				if("433AtHomeState".equals(request)){
					MyLog.i(TAG, "请求在家模式状态失败");
					Message message=handler.obtainMessage();
					message.what=1;
					message.obj=getString(MResource.getIdByName("R.string.str_request_data_faile"));
					message.arg1 = 3;
					handler.sendMessage(message);
				}else if("timeout".equals(request)){
					MyLog.i(TAG, "请求超时");
					Message message=handler.obtainMessage();
					message.what=1;
					message.obj=getString(MResource.getIdByName("R.string.str_request_data_outime"));
					message.arg1 = 3;
					handler.sendMessage(message);
				}	
			}
		});
	}
    /**
     * startProgress and stopProgress swap the content layout with the animated progress image;
     * anim comes from that image's background.
     */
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
    	layout_content=(RelativeLayout) findViewById(MResource.getIdByName("R.id.layout_content_menu"));
    	progress=(ImageView) findViewById(MResource.getIdByName("R.id.progress_menu"));
    	// The progress image's background must be an AnimationDrawable or this cast fails.
    	anim=(AnimationDrawable) progress.getBackground();
    	
        image_menu_back=(ImageView) findViewById(MResource.getIdByName("R.id.image_menu_back"));
        image_menu_back.setOnClickListener(this);
        
        layout_binded=(LinearLayout) findViewById(MResource.getIdByName("R.id.layout_binded"));
        layout_binded.setOnClickListener(this);
        
        layout_athome=(LinearLayout) findViewById(MResource.getIdByName("R.id.layout_athome"));
        layout_athome.setOnClickListener(this);
        
        layout_siren=(LinearLayout) findViewById(MResource.getIdByName("R.id.layout_siren"));
        layout_siren.setOnClickListener(this);
        
        btn_stop_alarm=(Button) findViewById(MResource.getIdByName("R.id.btn_stop_alarm"));
        btn_stop_alarm.setOnClickListener(this);
        
    	switch_athome_menu=(Switch) findViewById(MResource.getIdByName("R.id.switch_athome_menu"));
    	switch_athome_menu.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// only react to changes made by the user, not programmatic setChecked calls
				if(switch_athome_menu.isPressed()){
					updataAthomeState(isChecked);
				}
			}
		});
    	
	}
	private void initData() {
    	// The screen must be started with extras; getInt gives 0 if the "id" key is absent.
    	deviceId=this.getIntent().getExtras().getInt("id");
    	MyLog.i(TAG, "deviceId=="+deviceId);
    }
	@Override
	protected void onStart() {
		MyLog.i(TAG, "onStart");
		// Runs after onCreate and on each return to this screen, so the switch shows the state
		// stored by this or another screen's last successful update.
		if(SPUtils.getAtHomeState(IotDeviceActivity.this)){
			switch_athome_menu.setChecked(true);
		}else{
			switch_athome_menu.setChecked(false);
		}
		super.onStart();
	}
	@Override
	public void onClick(View v) {
		// Each destination screen receives the same "id" extra so it talks to the same device.
		Intent intent=new Intent();
		intent.putExtra("id", deviceId);
		int i=v.getId();
		if(i==MResource.getIdByName("R.id.image_menu_back")){
			// Leaving by the back image also cancels the shared timeout timer, as onDestroy does.
			if(anychatUtil.overTimeTimer!=null){
				anychatUtil.overTimeTimer.cancel();
				anychatUtil.overTimeTimer=null;
			}
			finish();
			
		}else if (i==MResource.getIdByName("R.id.layout_binded")) {
			intent.setClass(IotDeviceActivity.this, IotBindActivity.class);
			startActivity(intent);
		}else if (i==MResource.getIdByName("R.id.layout_athome")) {
			intent.setClass(IotDeviceActivity.this, IotAtHomeActivity.class);
			startActivity(intent);
		}else if(i==MResource.getIdByName("R.id.layout_siren")){
			MyLog.i(TAG, "get433Type=="+SPUtils.get433Type(IotDeviceActivity.this));
			// A stored 433 type of 1 opens IotSirenActivity; any other value, including a type
			// never stored, opens IotSirenNormalActivity.
			if(SPUtils.get433Type(IotDeviceActivity.this)==1){
				intent.setClass(IotDeviceActivity.this, IotSirenActivity.class);
			}else{
				intent.setClass(IotDeviceActivity.this, IotSirenNormalActivity.class);
			}
			startActivity(intent);
		}else if(i==MResource.getIdByName("R.id.btn_stop_alarm")){
			stopAlarming();
		}
	}
	//停止报警
	private void stopAlarming(){
		// The popup covers the screen until the handler gets the arg1 1 reply; only an
		// "433StopAlarm" or "timeout" reply sends a message.
		byte[] tmp = RequestIotDevice.requestStopAlarming();
		showRefrshPopupWindow(layout_content);
		anychatUtil.getInstance().sendRequest(deviceId, tmp, new AnychatIotCallback(){
			@Override
			public void onSuccess(String result, String request) {
				if("433StopAlarm".equals(request)){
					MyLog.i(TAG, getString(MResource.getIdByName("R.string.str_stop_alarm_succuse")));
					Message message=handler.obtainMessage();
					message.what=2;
					message.obj=getString(MResource.getIdByName("R.string.str_stop_alarm_succuse"));
					message.arg1 = 1;
					handler.sendMessage(message);
				}
			}

			@Override
			public void OnFail(String s, String request) {
				if("433StopAlarm".equals(request)){
					Message message=handler.obtainMessage();
					message.what=1;
					message.obj=getString(MResource.getIdByName("R.string.str_stop_alarm_faile"));
					message.arg1 = 1;
					handler.sendMessage(message);
				}else if("timeout".equals(request)){
					MyLog.i(TAG, "请求超时");
					Message message=handler.obtainMessage();
					message.what=1;
					message.obj=getString(MResource.getIdByName("R.string.str_stop_alarm_outime"));
					message.arg1 = 1;
					handler.sendMessage(message);
				}
			}	
		});
	}
	//修改在家状态
	private void updataAthomeState(final boolean state){
		// The new state is stored only after a successful reply; on failure the handler resets the
		// switch from the older stored value.
		byte[] tmp = RequestIotDevice.requestSetAthomeState(state);
		showRefrshPopupWindow(layout_content);
		anychatUtil.getInstance().sendRequest(deviceId, tmp, new AnychatIotCallback(){
			@Override
			public void onSuccess(String result, String request) {
				if("433UpdateAtHomeState".equals(request)){
					MyLog.i(TAG, getString(MResource.getIdByName("R.string.str_updata_athome_state_succeed")));
					Message message=handler.obtainMessage();
					message.what=2;
					message.obj=getString(MResource.getIdByName("R.string.str_updata_athome_state_succeed"));
					message.arg1 = 4;
					handler.sendMessage(message);
					// Stored after the message is queued, so the handler, which posts to the
					// looper, does not read the old state back when it runs the arg1 4 success
					// branch (that branch only toasts).
					SPUtils.setAtHomeState(IotDeviceActivity.this, state);
				}
			}

			@Override
			public void OnFail(String s, String request) {
				if("433UpdateAtHomeState".equals(request)){
					MyLog.i(TAG, getString(MResource.getIdByName("R.string.str_updata_athome_state_faile")));
					Message message=handler.obtainMessage();
					message.what=1;
					message.obj=getString(MResource.getIdByName("R.string.str_updata_athome_state_faile"));
					message.arg1 = 4;
					handler.sendMessage(message);
				}else if("timeout".equals(request)){
					MyLog.i(TAG, "请求超时");
					Message message=handler.obtainMessage();
					message.what=1;
					message.obj=getString(MResource.getIdByName("R.string.str_updata_athome_state_outime"));
					message.arg1 = 4;
					handler.sendMessage(message);
				}	
			}
		});
	}
    /**
     * Builds a new full-screen popup on every call and stores it in refrshPopupWindow, so the
     * handler dismisses the most recent one.
     */
    private void showRefrshPopupWindow(View view){
		View refrshPopupView=LayoutInflater.from(IotDeviceActivity.this).inflate(MResource.getIdByName("R.layout.activity_iot_refresh"), null);
		
		ImageView progress_refresh=(ImageView) refrshPopupView.findViewById(MResource.getIdByName("R.id.progress_refresh"));
	    AnimationDrawable anim = (AnimationDrawable) progress_refresh.getBackground();
		anim.start();
		
		refrshPopupWindow = new PopupWindow(refrshPopupView,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		// The second setSoftInputMode call replaces the value set here, so ADJUST_RESIZE is what
		// takes effect.
		refrshPopupWindow.setSoftInputMode(PopupWindow.INPUT_METHOD_NEEDED);
		refrshPopupWindow
				.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		refrshPopupWindow.setFocusable(true);
		refrshPopupWindow.setOutsideTouchable(true);
		// A background drawable is set so PopupWindow honours outside touches and the back key
		// while the popup is focusable.
		refrshPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		if (!refrshPopupWindow.isShowing()) {
			// Shown over the given view; the gravity and zero offsets place it by the screen
			// edges, not by the location read above.
			refrshPopupWindow.showAtLocation(view, Gravity.CENTER_VERTICAL, 0,0);
		}
	}
}
