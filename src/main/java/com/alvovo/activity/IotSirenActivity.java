/*
 * Screen that shows the alarm settings of one bound siren and lists siren data held by the shared
 * anychatUtil singleton, with a button that sends a stop-alarm command. onCreate runs initData and
 * then initView, and initTitleView picks a siren from sirenLists and calls requestSirenSetting.
 * Both commands go out through anychatUtil.sendRequest, whose callbacks post Messages to handler,
 * so view updates run on the handler's thread. Each handled message ends the loading animation and
 * dismisses the refresh popup, whatever its outcome. The list adapter and updataSettingView read
 * iotSirenLists and curSirenSetting, which anychatUtil holds rather than this class.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.alvovo.adapter.IotSirenAdapter;
import com.alvovo.other.RequestIotDevice;
import com.ixroto.util.BaseMethod;
import com.ixroto.util.MResource;
import com.ixroto.util.MyLog;
import com.ixroto.util.anychatUtil;

import java.util.ArrayList;

public class IotSirenActivity extends Activity implements View.OnClickListener{
	private static final String TAG = "IotSirenActivity";
	private int groupIndex;
	/**
	 * Int read from the launching Intent's "id" extra; every sendRequest call from this screen is
	 * addressed to it, while the chosen siren's string ID is only passed in when the request bytes
	 * are built.
	 */
	private int deviceId;
	private Button btn_stop_alarm;
	private ListView grid_siren;
	private Spinner spinner_siren;
	private TextView tv_siren_name;
	private RelativeLayout layout_content;
	private IotSirenAdapter adapter;
	private ArrayAdapter<String > spinnerAdapter;
	private String curSirenDeviceId;// 当前所选择的警铃id
	
	private ImageView progress;
	private AnimationDrawable anim;
	
	private TextView tv_alarm_mode;
	private TextView tv_alarm_long;
	private TextView tv_alarm_sound;
	private TextView tv_alarm_device_id;
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(MResource.getIdByName("R.layout.activity_iot_siren"));
		// initData must run before initView, because initGridView and initTitleView attach adapter
		// and spinnerAdapter, which initData creates.
		initData();
		initView();
	}
	
	/**
	 * Message codes: what=1 carries a failure or timeout text in obj and shows it; what=2 with
	 * arg1=2 means the settings arrived, and with arg1=1 means the stop command succeeded, with
	 * its text in obj.
	 */
	public Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				BaseMethod.showToast((String)msg.obj, getApplicationContext());
				// After a failed settings request, iotSirenLists has already been cleared, so this
				// redraw shows the emptied list.
				adapter.notifyDataSetChanged();
				break;
			case 2:
				int obj2 = msg.arg1;
				if(obj2 == 2){//数据读取成功
					updataSettingView();
					adapter.notifyDataSetChanged();
				}else if (obj2 ==1) {//停止报警成功
					BaseMethod.showToast((String)msg.obj, getApplicationContext());
				}
				break;
			default:
				break;
			}
			// Runs for every message, default included, so both the full-screen progress and any
			// popup opened by a spinner change or a stop command are cleared once a reply or a
			// timeout arrives.
			stopProgress();
			if(refrshPopupWindow != null && refrshPopupWindow.isShowing()){
				refrshPopupWindow.dismiss();
			}
		};
	};
	
	/**
	 * Holds only the most recently created popup; handler and onDestroy can dismiss only this one.
	 */
	private PopupWindow refrshPopupWindow;
	
	@Override
	protected void onDestroy() {
		// The timer is a static field shared through anychatUtil, so it outlives this activity
		// unless it is cancelled and its reference cleared here.
		if(anychatUtil.overTimeTimer != null){
			anychatUtil.overTimeTimer.cancel();
			anychatUtil.overTimeTimer = null;
		}
		// Dismissing before super.onDestroy keeps the popup from staying attached to the window of
		// a finished activity.
		if(refrshPopupWindow != null && refrshPopupWindow.isShowing()){
			refrshPopupWindow.dismiss();
		}
		super.onDestroy();
	}
	/**
	 * Hides the content layout and shows the animated progress image in its place; stopProgress
	 * reverses both steps.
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
		layout_content = (RelativeLayout) findViewById(MResource.getIdByName("R.id.layout_content_siren"));
		progress = (ImageView) findViewById(MResource.getIdByName("R.id.progress_siren"));
		// The progress image's background must be an AnimationDrawable in the layout, or this cast
		// fails.
		anim = (AnimationDrawable) progress.getBackground();
		// Loading starts before initTitleView, which either ends it at once (no sirens) or leaves
		// it on until handler receives the first reply.
		startProgress();
		
		ImageView image_siren_back = (ImageView) findViewById(MResource.getIdByName("R.id.image_siren_back"));
		image_siren_back.setOnClickListener(this);
		
		tv_alarm_mode = (TextView) findViewById(MResource.getIdByName("R.id.tv_alarm_mode"));
		tv_alarm_long = (TextView) findViewById(MResource.getIdByName("R.id.tv_alarm_long"));
		tv_alarm_sound = (TextView) findViewById(MResource.getIdByName("R.id.tv_alarm_sound"));
		tv_alarm_device_id = (TextView) findViewById(MResource.getIdByName("R.id.tv_alarm_device_id"));
		
		btn_stop_alarm = (Button) findViewById(MResource.getIdByName("R.id.btn_stop_alarm_siren"));
		btn_stop_alarm.setOnClickListener(this);
		initGridView();
		initTitleView();
	}
	
	private void initGridView() {
		grid_siren = (ListView) findViewById(MResource.getIdByName("R.id.grid_siren"));
		grid_siren.setAdapter(adapter);
	}
	
	private void initTitleView() {
		spinner_siren = (Spinner) findViewById(MResource.getIdByName("R.id.spinner_siren"));
		tv_siren_name = (TextView) findViewById(MResource.getIdByName("R.id.tv_siren_name"));
		// Branches on the number of bound sirens: with none, the picker and device ID are hidden;
		// with one, its name is shown as plain text; with more, a spinner is shown. For example,
		// with three sirens the first is requested at start and the others only when selected.
		if(anychatUtil.getInstance().sirenLists.size() == 0){
			tv_siren_name.setText(getString(MResource.getIdByName("R.string.str_no_bind_siren_device")));
			spinner_siren.setVisibility(View.GONE);
			tv_alarm_device_id.setVisibility(View.GONE);
			// Null marks that no siren is selected; requestData checks for it before requesting.
			curSirenDeviceId = null;
			
			// No request is sent in this branch, so no message would reach handler to end the
			// loading animation; it is stopped here instead.
			stopProgress();
		}else if(anychatUtil.getInstance().sirenLists.size() == 1){
			spinner_siren.setVisibility(View.GONE);
			tv_alarm_device_id.setVisibility(View.VISIBLE);
			curSirenDeviceId = anychatUtil.getInstance().sirenLists.get(0).getDeviceID();
			tv_siren_name.setText(anychatUtil.getInstance().sirenLists.get(0).getDeviceName());
			requestSirenSetting(curSirenDeviceId);
		}else{
			tv_siren_name.setVisibility(View.GONE);
			tv_alarm_device_id.setVisibility(View.VISIBLE);
			spinner_siren.setVisibility(View.VISIBLE);
			spinner_siren.setAdapter(spinnerAdapter);
			curSirenDeviceId = anychatUtil.getInstance().sirenLists.get(0).getDeviceID();
			// The initial selection is set and its settings are requested before the listener is
			// attached, so this setup does not go through onItemSelected.
			spinner_siren.setSelection(0, false);
			requestSirenSetting(curSirenDeviceId);
			spinner_siren.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				
				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
		                int position, long id) {
					// position indexes sirenLists directly, which lines up because spinnerAdapter
					// was built from the names in that same list, in the same order.
					curSirenDeviceId = anychatUtil.getInstance().sirenLists.get(position).getDeviceID();
					// The popup covers the screen while the new siren's settings load; handler
					// dismisses it when a reply or timeout arrives.
					showRefrshPopupWindow(layout_content);
					requestSirenSetting(curSirenDeviceId);
				}
				
				@Override
				public void onNothingSelected(AdapterView<?> parent) {
					
					
				}
			});
		}
		
	}
	
	/**
	 * Clears the shared iotSirenLists and redraws before sending, so entries from the previously
	 * selected siren are not shown while the new reply is pending.
	 */
	protected void requestSirenSetting(String deviceId) {
		byte[] data = RequestIotDevice.requestSirenSetting(deviceId);
		anychatUtil.getInstance().iotSirenLists.clear();
		adapter.notifyDataSetChanged();
		anychatUtil.getInstance().sendRequest(this.deviceId, data, new anychatUtil.AnychatIotCallback() {
			
			@Override
			public void onSuccess(String deviceIds, String cmd) {
				if("433SirenSetting".equals(cmd)){//能获取到正确的param,则返回2
					MyLog.i(TAG, "请求警号设置参数成功！");
					// Only the settings command's success posts a message, and callbacks for any
					// other cmd are ignored here; the settings themselves are read later from
					// curSirenSetting by updataSettingView.
					Message message = handler.obtainMessage();
					message.what = 2;
					message.arg1 = 2;
					handler.sendMessage(message);
				}
			}
			
			@Override
			public void OnFail(String deviceIds, String cmd) {
				if("433SirenSetting".equals(cmd)){
					MyLog.i(TAG, "请求警号设置参数失败！");
					Message message = handler.obtainMessage();
					message.what = 1;
					message.obj = getString(MResource.getIdByName("R.string.str_request_data_faile"));
					handler.sendMessage(message);
				}else if("timeout".equals(cmd)){
					MyLog.i(TAG, "请求超时");
					Message message = handler.obtainMessage();
					message.what = 1;
					message.obj = getString(MResource.getIdByName("R.string.str_request_siren_outime"));
					handler.sendMessage(message);
				}
				
			}
		});
	}
	//更新页面控件
	protected void updataSettingView(){
		// Maps numeric fields of curSirenSetting to text: alarm modes 1, 2 and 3 map to light,
		// sound, and light plus sound, and any other mode leaves the previous text in place.
		MyLog.i(TAG, "SirenSetting=" + anychatUtil.getInstance().curSirenSetting.toString());
		tv_alarm_device_id.setText(anychatUtil.getInstance().curSirenSetting.getSirenID());
		if(1 == anychatUtil.getInstance().curSirenSetting.getAlarmMode()){
			tv_alarm_mode.setText(getString(MResource.getIdByName("R.string.str_alarm_light")));
		}else if(2 == anychatUtil.getInstance().curSirenSetting.getAlarmMode()){
			tv_alarm_mode.setText(getString(MResource.getIdByName("R.string.str_alarm_sounds")));
		}else if(3 == anychatUtil.getInstance().curSirenSetting.getAlarmMode()){
			tv_alarm_mode.setText(getString(MResource.getIdByName("R.string.str_alarm_light_sounds")));
		}
		
		// The alarm duration is shown as its bare number.
		tv_alarm_long.setText(anychatUtil.getInstance().curSirenSetting.getAlarmTimeLong()+"");
		
		// The sound grade is zero-based while the string names are one-based, so grade 2 shows
		// str_grade_3; values outside 0 to 3 leave the text unchanged.
		if(anychatUtil.getInstance().curSirenSetting.getSoundGrade() == 0){
			tv_alarm_sound.setText(getString(MResource.getIdByName("R.string.str_grade_1")));
		}else if(1 == anychatUtil.getInstance().curSirenSetting.getSoundGrade()){
			tv_alarm_sound.setText(getString(MResource.getIdByName("R.string.str_grade_2")));
		}else if(2 == anychatUtil.getInstance().curSirenSetting.getSoundGrade()){
			tv_alarm_sound.setText(getString(MResource.getIdByName("R.string.str_grade_3")));
		}else if(3 == anychatUtil.getInstance().curSirenSetting.getSoundGrade()){
			tv_alarm_sound.setText(getString(MResource.getIdByName("R.string.str_grade_4")));
		}
	}
	private void initData() {
		Bundle bundle = getIntent().getExtras();
		// getExtras is used without a check, so the activity must be started with extras; getInt
		// returns 0 when the "id" key is absent.
		deviceId = bundle.getInt("id");
		MyLog.i(TAG, "deviceId==" + deviceId);
		
		// The adapter is given anychatUtil's iotSirenLists, and this screen refreshes it by
		// clearing that list and calling notifyDataSetChanged.
		adapter = new IotSirenAdapter(this,anychatUtil.getInstance().iotSirenLists); 
		
		// Spinner labels follow sirenLists order, which onItemSelected relies on to map a position
		// back to a device ID.
		ArrayList<String> list = new ArrayList<String>();
		for(int i = 0; i < anychatUtil.getInstance().sirenLists.size(); i++){
			list.add(anychatUtil.getInstance().sirenLists.get(i).getDeviceName());
		}
		
		spinnerAdapter = new ArrayAdapter<String>(this, MResource.getIdByName("R.layout.spinner_item"), list);
		spinnerAdapter.setDropDownViewResource(MResource.getIdByName("R.layout.dropdown_stytle"));
	}

	/**
	 * Re-requests the settings of the current siren, and does nothing when no siren is selected.
	 */
	private void requestData() {
		if(curSirenDeviceId != null){
			requestSirenSetting(curSirenDeviceId);
		}
	}

	private void stopAlarming() {
		// Shows the popup over the content before sending; a success comes back as what=2 with
		// arg1=1, and a failure or timeout as what=1.
		byte[] stopAlarming = RequestIotDevice.requestStopAlarming();
		showRefrshPopupWindow(layout_content);
		anychatUtil.getInstance().sendRequest(deviceId, stopAlarming, new anychatUtil.AnychatIotCallback() {
			
			@Override
			public void onSuccess(String deviceIds, String cmd) {
				if("433StopAlarm".equals(cmd)){
					Message message = handler.obtainMessage();
					message.what = 2;
					message.arg1 = 1;
					message.obj = getString(MResource.getIdByName("R.string.str_stop_alarm_succuse"));
					handler.sendMessage(message);
				}
			}
			
			@Override
			public void OnFail(String deviceIds, String cmd) {
				if("433StopAlarm".equals(cmd)){
					Message message = handler.obtainMessage();
					message.what = 1;
					message.obj = getString(MResource.getIdByName("R.string.str_stop_alarm_faile"));
					handler.sendMessage(message);
				}else if("timeout".equals(cmd)){
					MyLog.i(TAG, "请求超时");
					Message message = handler.obtainMessage();
					message.what = 1;
					message.obj = getString(MResource.getIdByName("R.string.str_stop_alarm_outime"));
					handler.sendMessage(message);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// IDs come from MResource at run time rather than from constants, so they are compared
		// with if/else; a switch needs constant case labels.
		if(id == MResource.getIdByName("R.id.image_siren_back")){//返回
			finish();
		}else if(id == MResource.getIdByName("R.id.btn_stop_alarm_siren")){//停止报警
			stopAlarming();
		}
	}
	
	private void showRefrshPopupWindow(View v){
		// 一个自定义的布局，作为显示的内容
		View contentView = LayoutInflater.from(this).inflate(MResource.getIdByName("R.layout.activity_iot_refresh"), null);
		ImageView progress_refresh =(ImageView)contentView.findViewById(MResource.getIdByName("R.id.progress_refresh"));
		AnimationDrawable anim = (AnimationDrawable)progress_refresh.getBackground();
		anim.start();
		// A new full-screen popup is built on each call and replaces the field, covering the
		// window while a request is pending.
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
	        // Both offsets are 0, so placement depends only on Gravity.CENTER_VERTICAL; at
	        // MATCH_PARENT size the popup fills the window.
	        refrshPopupWindow.showAtLocation(v, Gravity.CENTER_VERTICAL, 0, 0);
	    }

	}
}
