/*
 * Lets the user teach IR key codes, one at a time, to a new device record, then name it and store
 * it in the current group. onCreate reads the "deviceType" extra (DVD, STB, TV, PJT or FAN). From
 * it, onCreate picks a layout and title, registers the broadcast receiver, and builds a fresh
 * ETDevice that it also publishes as ETGlobal.mCurrentDevice. onResume then colours each key view
 * by whether the device already holds a used key for its code. Tapping a key view records its code
 * and label in mKey and mKeyName, and work() starts learning and shows a 20-second countdown
 * dialog. The receiver joins the two learned-data packets, stores the converted data on that key
 * and opens StepStudyTestActivity, while the save button asks for a name and adds the device to
 * the group.
 */
package com.eltezo.app.activity.ir;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.eltezo.app.bean.ir.ETDevice;
import com.eltezo.app.bean.ir.ETGlobal;
import com.eltezo.app.bean.ir.ETGroup;
import com.eltezo.app.bean.ir.ETKey;
import com.eltezo.app.utils.Constant;
import com.ixroto.activity.R;
import com.ixroto.appllication.MainApplication;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as the click listener for every clickable view in the layout, and the type field decides
 * which of five parallel switch blocks handles a click.
 */
public class StepStudyDVDActivity extends Activity implements View.OnClickListener {

	/**
	 * One-shot timeout for the current learning attempt. A new Timer is created on each work()
	 * call, and the old one is cancelled by work(), by the receiver on the second packet, and by
	 * onDestroy.
	 */
	private Timer mTimer;

	/**
	 * Created once in initDatas. It is shown on each work() call and dismissed by the timer task
	 * or by the arrival of the second data packet.
	 */
	private CountDownTimerDialog mAlertDialog;

	/**
	 * Taken from ETGlobal.mCurrentGroup in initDatas. save() adds the finished device to this
	 * group.
	 */
	protected ETGroup mGroup;

	/**
	 * The device being built in this screen. Learned keys are added to it by the receiver, and the
	 * same instance is reachable through ETGlobal.mCurrentDevice until the back button clears that
	 * reference.
	 */
	private ETDevice mDevice;
	
	/**
	 * Value of the "deviceType" extra. It is compared only against "DVD", "STB", "TV", "PJT" and
	 * "FAN", and it picks the layout, title, device codes and onClick branch.
	 */
	private String type;

	/**
	 * The receiver registered in onCreate listens only for this action and reads the extras
	 * "KeyIRcurlength" and "KeyIRdata" from it.
	 */
	public static final String ACTION_IR_STUDY_DATA_RSP = "com.demo.ir.StepStudyDVDActivity.ir_study_rsp";

	/**
	 * Code of the key currently being learned. onClick sets it before work(), and the receiver
	 * reads it only when the second packet arrives, so a tap on another key before the reply lands
	 * redirects the data to that key.
	 */
	private int mKey;

	/**
	 * Label stored with the learned key. It is set alongside mKey in onClick.
	 */
	private String mKeyName;

	/**
	 * Holds the 64-byte first packet until the 48-byte second packet arrives. The contents persist
	 * across attempts and are overwritten by each new first packet.
	 */
	private byte[] mFirstPackageIRdata = new byte[64];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, since window features cannot be requested after content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		Bundle bundle = this.getIntent().getExtras();
		
		type = bundle.getString("deviceType");
		// Each type has its own layout. The key view ids used later in initKeys and onClick exist
		// only in the matching layout.
		if (type.equals("DVD"))
		{
			setContentView(R.layout.activity_device_dvd_smarthome);
		}
		else if (type.equals("STB"))
		{
			setContentView(R.layout.activity_device_stb_smarthome);
		}
		else if (type.equals("TV"))
		{
			setContentView(R.layout.activity_device_tv_smarthome);
		}
		else if (type.equals("PJT"))
		{
			setContentView(R.layout.activity_device_pjt_smarthome);
		}
		else if (type.equals("FAN"))
		{
			setContentView(R.layout.activity_device_fan_smarthome);
		}		

		// Paired with unregisterReceiver in onDestroy. The receiver then stays active for the
		// whole life of the activity, including while StepStudyTestActivity is on top.
		registerBroadcast();

		initViews();

		initDatas();
	}

	@Override
	protected void onResume() {
		super.onResume();
		initKeys();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mReceiver);
		cancelTimer();
	}

	private void registerBroadcast() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(StepStudyDVDActivity.ACTION_IR_STUDY_DATA_RSP);
		registerReceiver(mReceiver, intentFilter);
	}

	/**
	 * Wires the back button and the save button btn_smart, makes btn_smart visible, and sets the
	 * title from type.
	 */
	private void initViews() {
		findViewById(R.id.btn_smart_back).setOnClickListener(
				this);

		Button btnSmart = (Button) findViewById(R.id.btn_smart);
		btnSmart.setVisibility(View.VISIBLE);

		TextView tv=(TextView)findViewById(R.id.smart_title);
		
		btnSmart.setOnClickListener(this);
				
		// Nested ternaries choose the title string by type. A type outside the five known values
		// yields null text.
		tv.setText( type.equals("DVD") ? getString(R.string.str_step_study_dvd) : 
					type.equals("STB") ? getString(R.string.str_step_study_stb) :
					type.equals("TV") ? getString(R.string.str_step_study_tv) :
					type.equals("PJT") ? getString(R.string.str_step_study_pjt) :
					type.equals("FAN") ? getString(R.string.str_step_study_fan) :				
					null);
	}

	private void initDatas() {
		// Snapshot of the global current group. save() later adds the device to this reference,
		// not to whatever ETGlobal holds at that time.
		mGroup = ETGlobal.mCurrentGroup;
		// The 20000 and 1000 passed here line up with the 20000 ms delay scheduled in work(), so
		// the dialog and the timer cover the same window.
		mAlertDialog = new CountDownTimerDialog();
		mAlertDialog.createAlertDialog(this,
				getString(R.string.str_study_info), 20000, 1000);

		mDevice = new ETDevice();
		// Published globally so other screens can reach the device under construction. The back
		// button resets this to null.
		ETGlobal.mCurrentDevice = mDevice;
		
		// t goes to SetDeviceType and r to SetDeviceRes. Both stay 0 if type matches none of the
		// five branches. The same type codes are repeated in the receiver as the "type" extra.
		int t=0;
		int r=0;
		if (type.equals("DVD"))
		{
			t=0x02000002;
			r=1;
		}
		else if (type.equals("STB"))
		{
			t=0x02000006;
			r=3;	
		}
		else if (type.equals("TV"))
		{
			t=0x02000007;
			r=6;
		}
		else if (type.equals("PJT"))
		{
			t=0x02000005;
			r=4;		
		}
		else if (type.equals("FAN"))
		{
			t=0x02000003;
			r=2;		
		}	
		mDevice.SetDeviceType(t);		
		// The device state code is the same for all five types.
		mDevice.SetDeviceState(0x03000002);
		mDevice.SetDeviceRes(r);
	}

	/**
	 * Pairs each key view of the current layout with a key code and colours it by that code's
	 * presence in mDevice. The same view/code pairs are repeated in onClick, so a code changed
	 * here must also be changed there. This is also where key views receive their click listener,
	 * through setKeyIsUse.
	 */
	private void initKeys() {
		if (type.equals("DVD"))
		{
			// DVD codes lie in the 0x6001–0x6025 range, always odd values.
			TextView power = (TextView) findViewById(R.id.text_fragment_step_know_dvd_power);
			setKeyIsUse(mDevice.Found(0x600b), power);

			TextView oc = (TextView) findViewById(R.id.text_fragment_step_know_dvd_oc);
			setKeyIsUse(mDevice.Found(0x6021), oc);

			TextView stop = (TextView) findViewById(R.id.text_fragment_step_know_dvd_stop);
			setKeyIsUse(mDevice.Found(0x6017), stop);

			TextView pause = (TextView) findViewById(R.id.text_fragment_step_know_dvd_pause);
			setKeyIsUse(mDevice.Found(0x601d), pause);

			TextView play = (TextView) findViewById(R.id.text_fragment_step_know_dvd_play);
			setKeyIsUse(mDevice.Found(0x6011), play);

			TextView mute = (TextView) findViewById(R.id.text_fragment_step_know_dvd_mute);
			setKeyIsUse(mDevice.Found(0x600d), mute);

			TextView upSong = (TextView) findViewById(R.id.text_fragment_step_know_dvd_up_song);
			setKeyIsUse(mDevice.Found(0x6015), upSong);

			TextView downSong = (TextView) findViewById(R.id.text_fragment_step_know_dvd_down_song);
			setKeyIsUse(mDevice.Found(0x6019), downSong);

			TextView fastForward = (TextView) findViewById(R.id.text_fragment_step_know_dvd_fast_forward);
			setKeyIsUse(mDevice.Found(0x6013), fastForward);

			TextView fastBack = (TextView) findViewById(R.id.text_fragment_step_know_dvd_fast_back);
			setKeyIsUse(mDevice.Found(0x600f), fastBack);

			TextView title = (TextView) findViewById(R.id.text_fragment_step_know_dvd_title);
			setKeyIsUse(mDevice.Found(0x601f), title);

			TextView standard = (TextView) findViewById(R.id.text_fragment_step_know_dvd_standard);
			setKeyIsUse(mDevice.Found(0x601b), standard);

			TextView menu = (TextView) findViewById(R.id.text_fragment_step_know_dvd_menu);
			setKeyIsUse(mDevice.Found(0x6023), menu);

			TextView ok = (TextView) findViewById(R.id.text_fragment_step_know_dvd_ok);
			setKeyIsUse(mDevice.Found(0x6005), ok);

			TextView back = (TextView) findViewById(R.id.text_fragment_step_know_dvd_back);
			setKeyIsUse(mDevice.Found(0x6025), back);

			TextView up = (TextView) findViewById(R.id.text_fragment_step_know_dvd_up);
			setKeyIsUse(mDevice.Found(0x6003), up);

			TextView down = (TextView) findViewById(R.id.text_fragment_step_know_dvd_down);
			setKeyIsUse(mDevice.Found(0x6007), down);

			TextView left = (TextView) findViewById(R.id.text_fragment_step_know_dvd_left);
			setKeyIsUse(mDevice.Found(0x6001), left);

			TextView right = (TextView) findViewById(R.id.text_fragment_step_know_dvd_right);
			setKeyIsUse(mDevice.Found(0x6009), right);
		}
		else if (type.equals("STB"))
		{
			// STB codes lie in the 0x4001–0x402d range. The view order here differs from the code
			// order, which does not matter because each pair is independent.
			TextView back = (TextView) findViewById(R.id.text_fragment_step_know_stb_back);
			setKeyIsUse(mDevice.Found(0x4019), back);

			TextView guide = (TextView) findViewById(R.id.text_fragment_step_know_stb_guide);
			setKeyIsUse(mDevice.Found(0x4015), guide);

			TextView one = (TextView) findViewById(R.id.text_fragment_step_know_stb1);
			setKeyIsUse(mDevice.Found(0x4003), one);

			TextView two = (TextView) findViewById(R.id.text_fragment_step_know_stb2);
			setKeyIsUse(mDevice.Found(0x4005), two);

			TextView three = (TextView) findViewById(R.id.text_fragment_step_know_stb3);
			setKeyIsUse(mDevice.Found(0x4007), three);

			TextView four = (TextView) findViewById(R.id.text_fragment_step_know_stb4);
			setKeyIsUse(mDevice.Found(0x4009), four);

			TextView five = (TextView) findViewById(R.id.text_fragment_step_know_stb5);
			setKeyIsUse(mDevice.Found(0x400b), five);

			TextView six = (TextView) findViewById(R.id.text_fragment_step_know_stb6);
			setKeyIsUse(mDevice.Found(0x400d), six);

			TextView seven = (TextView) findViewById(R.id.text_fragment_step_know_stb7);
			setKeyIsUse(mDevice.Found(0x400f), seven);

			TextView eight = (TextView) findViewById(R.id.text_fragment_step_know_stb8);
			setKeyIsUse(mDevice.Found(0x4011), eight);

			TextView await = (TextView) findViewById(R.id.text_fragment_step_know_stb_await);
			setKeyIsUse(mDevice.Found(0x4001), await);

			TextView nine = (TextView) findViewById(R.id.text_fragment_step_know_stb9);
			setKeyIsUse(mDevice.Found(0x4013), nine);

			TextView zero = (TextView) findViewById(R.id.text_fragment_step_know_stb0);
			setKeyIsUse(mDevice.Found(0x4017), zero);

			TextView menu = (TextView) findViewById(R.id.text_fragment_step_know_stb_menu);
			setKeyIsUse(mDevice.Found(0x402d), menu);

			TextView volumeOut = (TextView) findViewById(R.id.text_fragment_step_know_stb_volume_out);
			setKeyIsUse(mDevice.Found(0x4027), volumeOut);

			TextView volumeIn = (TextView) findViewById(R.id.text_fragment_step_know_stb_volume_in);
			setKeyIsUse(mDevice.Found(0x4025), volumeIn);

			TextView chanelIn = (TextView) findViewById(R.id.text_fragment_step_know_stb_chanel_in);
			setKeyIsUse(mDevice.Found(0x4029), chanelIn);

			TextView chanelOut = (TextView) findViewById(R.id.text_fragment_step_know_stb_chanel_out);
			setKeyIsUse(mDevice.Found(0x402b), chanelOut);

			TextView ok = (TextView) findViewById(R.id.text_fragment_step_know_stb_ok);
			setKeyIsUse(mDevice.Found(0x401f), ok);

			TextView up = (TextView) findViewById(R.id.text_fragment_step_know_stb_up);
			setKeyIsUse(mDevice.Found(0x401b), up);

			TextView down = (TextView) findViewById(R.id.text_fragment_step_know_stb_down);
			setKeyIsUse(mDevice.Found(0x4023), down);

			TextView left = (TextView) findViewById(R.id.text_fragment_step_know_stb_left);
			setKeyIsUse(mDevice.Found(0x401d), left);

			TextView right = (TextView) findViewById(R.id.text_fragment_step_know_stb_right);
			setKeyIsUse(mDevice.Found(0x4021), right);
		}
		else if (type.equals("TV"))
		{
			// TV codes lie in the 0x2001–0x2031 range. They must match the TV branch of onClick
			// one to one.
			TextView power = (TextView) findViewById(R.id.text_fragment_step_know_tv_power);
			setKeyIsUse(mDevice.Found(0x200b), power);

			TextView mute = (TextView) findViewById(R.id.text_fragment_step_know_tv_mute);
			setKeyIsUse(mDevice.Found(0x200d), mute);

			TextView one = (TextView) findViewById(R.id.text_fragment_step_know_tv1);
			setKeyIsUse(mDevice.Found(0x200f), one);

			TextView two = (TextView) findViewById(R.id.text_fragment_step_know_tv2);
			setKeyIsUse(mDevice.Found(0x2011), two);

			TextView three = (TextView) findViewById(R.id.text_fragment_step_know_tv3);
			setKeyIsUse(mDevice.Found(0x2013), three);

			TextView four = (TextView) findViewById(R.id.text_fragment_step_know_tv4);
			setKeyIsUse(mDevice.Found(0x2015), four);

			TextView five = (TextView) findViewById(R.id.text_fragment_step_know_tv5);
			setKeyIsUse(mDevice.Found(0x2017), five);

			TextView six = (TextView) findViewById(R.id.text_fragment_step_know_tv6);
			setKeyIsUse(mDevice.Found(0x2019), six);

			TextView seven = (TextView) findViewById(R.id.text_fragment_step_know_tv7);
			setKeyIsUse(mDevice.Found(0x201b), seven);

			TextView eight = (TextView) findViewById(R.id.text_fragment_step_know_tv8);
			setKeyIsUse(mDevice.Found(0x201d), eight);

			TextView avtv = (TextView) findViewById(R.id.text_fragment_step_know_tv_avtv);
			setKeyIsUse(mDevice.Found(0x2025), avtv);

			TextView nine = (TextView) findViewById(R.id.text_fragment_step_know_tv9);
			setKeyIsUse(mDevice.Found(0x201f), nine);

			TextView zero = (TextView) findViewById(R.id.text_fragment_step_know_tv0);
			setKeyIsUse(mDevice.Found(0x2023), zero);

			TextView menu = (TextView) findViewById(R.id.text_fragment_step_know_tv_menu);
			setKeyIsUse(mDevice.Found(0x2005), menu);

			TextView volumeOut = (TextView) findViewById(R.id.text_fragment_step_know_tv_volume_out);
			setKeyIsUse(mDevice.Found(0x2001), volumeOut);

			TextView volumeIn = (TextView) findViewById(R.id.text_fragment_step_know_tv_volume_in);
			setKeyIsUse(mDevice.Found(0x2009), volumeIn);

			TextView chanelIn = (TextView) findViewById(R.id.text_fragment_step_know_tv_chanel_in);
			setKeyIsUse(mDevice.Found(0x2003), chanelIn);

			TextView chanelOut = (TextView) findViewById(R.id.text_fragment_step_know_tv_chanel_out);
			setKeyIsUse(mDevice.Found(0x2007), chanelOut);

			TextView select = (TextView) findViewById(R.id.text_fragment_step_know_tv_select);
			setKeyIsUse(mDevice.Found(0x2021), select);

			TextView back = (TextView) findViewById(R.id.text_fragment_step_know_tv_back);
			setKeyIsUse(mDevice.Found(0x2027), back);

			TextView ok = (TextView) findViewById(R.id.text_fragment_step_know_tv_ok);
			setKeyIsUse(mDevice.Found(0x2029), ok);

			TextView up = (TextView) findViewById(R.id.text_fragment_step_know_tv_up);
			setKeyIsUse(mDevice.Found(0x202b), up);

			TextView down = (TextView) findViewById(R.id.text_fragment_step_know_tv_down);
			setKeyIsUse(mDevice.Found(0x2031), down);

			TextView left = (TextView) findViewById(R.id.text_fragment_step_know_tv_left);
			setKeyIsUse(mDevice.Found(0x202d), left);

			TextView right = (TextView) findViewById(R.id.text_fragment_step_know_tv_right);
			setKeyIsUse(mDevice.Found(0x202f), right);
		}
		else if (type.equals("PJT"))
		{
			// PJT codes lie in the 0xA001–0xA02B range. The menu view id is spelled "meau" in both
			// this method and onClick.
			TextView pjtAuto = (TextView) findViewById(R.id.text_fragment_step_study_pjt_auto);
			setKeyIsUse(mDevice.Found(0xA027), pjtAuto);
	
			TextView pjtBright = (TextView) findViewById(R.id.text_fragment_step_study_pjt_bright);
			setKeyIsUse(mDevice.Found(0xA02B), pjtBright);
	
			TextView pjtComputer = (TextView) findViewById(R.id.text_fragment_step_study_pjt_computer);
			setKeyIsUse(mDevice.Found(0xA005), pjtComputer);
	
			TextView pjtDown = (TextView) findViewById(R.id.text_fragment_step_study_pjt_down);
			setKeyIsUse(mDevice.Found(0xA01D), pjtDown);
	
			TextView pjtExit = (TextView) findViewById(R.id.text_fragment_step_study_pjt_exit);
			setKeyIsUse(mDevice.Found(0xA01F), pjtExit);
	
			TextView pjtLeft = (TextView) findViewById(R.id.text_fragment_step_study_pjt_left);
			setKeyIsUse(mDevice.Found(0xA019), pjtLeft);
	
			TextView pjtMenu = (TextView) findViewById(R.id.text_fragment_step_study_pjt_meau);
			setKeyIsUse(mDevice.Found(0xA013), pjtMenu);
	
			TextView pjtMute = (TextView) findViewById(R.id.text_fragment_step_study_pjt_mute);
			setKeyIsUse(mDevice.Found(0xA025), pjtMute);
	
			TextView pjtOk = (TextView) findViewById(R.id.text_fragment_step_study_pjt_ok);
			setKeyIsUse(mDevice.Found(0xA015), pjtOk);
	
			TextView pjtPause = (TextView) findViewById(R.id.text_fragment_step_study_pjt_pause);
			setKeyIsUse(mDevice.Found(0xA029), pjtPause);
	
			TextView pjtPicIn = (TextView) findViewById(R.id.text_fragment_step_study_pjt_pic_in);
			setKeyIsUse(mDevice.Found(0xA00F), pjtPicIn);
	
			TextView pjtPicOut = (TextView) findViewById(R.id.text_fragment_step_study_pjt_pic_out);
			setKeyIsUse(mDevice.Found(0xA011), pjtPicOut);
	
			TextView pjtPowerOff = (TextView) findViewById(R.id.text_fragment_step_study_pjt_power_off);
			setKeyIsUse(mDevice.Found(0xA003), pjtPowerOff);
	
			TextView pjtPowerOn = (TextView) findViewById(R.id.text_fragment_step_study_pjt_power_on);
			setKeyIsUse(mDevice.Found(0xA001), pjtPowerOn);
	
			TextView pjtRight = (TextView) findViewById(R.id.text_fragment_step_study_pjt_right);
			setKeyIsUse(mDevice.Found(0xA01B), pjtRight);
	
			TextView pjtSignal = (TextView) findViewById(R.id.text_fragment_step_study_pjt_signal);
			setKeyIsUse(mDevice.Found(0xA009), pjtSignal);
	
			TextView pjtUp = (TextView) findViewById(R.id.text_fragment_step_study_pjt_up);
			setKeyIsUse(mDevice.Found(0xA017), pjtUp);
	
			TextView pjtVideo = (TextView) findViewById(R.id.text_fragment_step_study_pjt_video);
			setKeyIsUse(mDevice.Found(0xA007), pjtVideo);
	
			TextView pjtVolumeIn = (TextView) findViewById(R.id.text_fragment_step_study_pjt_volume_in);
			setKeyIsUse(mDevice.Found(0xA021), pjtVolumeIn);
	
			TextView pjtVolumeOut = (TextView) findViewById(R.id.text_fragment_step_study_pjt_volume_out);
			setKeyIsUse(mDevice.Found(0xA023), pjtVolumeOut);
	
			TextView pjtZoomIn = (TextView) findViewById(R.id.text_fragment_step_study_pjt_zoom_in);
			setKeyIsUse(mDevice.Found(0xA00B), pjtZoomIn);
	
			TextView pjtZoomOut = (TextView) findViewById(R.id.text_fragment_step_study_pjt_zoom_out);
			setKeyIsUse(mDevice.Found(0xA00D), pjtZoomOut);			
		}
		else if (type.equals("FAN"))
		{		
			// FAN codes lie in the 0x8001–0x802b range. onClick writes the same values with
			// uppercase hex digits, for example 0x800F equals 0x800f.
			TextView fan1 = (TextView) findViewById(R.id.text_fragment_step_study_fan1);
			setKeyIsUse(mDevice.Found(0x800f), fan1);
	
			TextView fan2 = (TextView) findViewById(R.id.text_fragment_step_study_fan2);
			setKeyIsUse(mDevice.Found(0x8011), fan2);
	
			TextView fan3 = (TextView) findViewById(R.id.text_fragment_step_study_fan3);
			setKeyIsUse(mDevice.Found(0x8013), fan3);
	
			TextView fan4 = (TextView) findViewById(R.id.text_fragment_step_study_fan4);
			setKeyIsUse(mDevice.Found(0x8015), fan4);
	
			TextView fan5 = (TextView) findViewById(R.id.text_fragment_step_study_fan5);
			setKeyIsUse(mDevice.Found(0x8017), fan5);
	
			TextView fan6 = (TextView) findViewById(R.id.text_fragment_step_study_fan6);
			setKeyIsUse(mDevice.Found(0x8019), fan6);
	
			TextView fan7 = (TextView) findViewById(R.id.text_fragment_step_study_fan7);
			setKeyIsUse(mDevice.Found(0x801b), fan7);
	
			TextView fan8 = (TextView) findViewById(R.id.text_fragment_step_study_fan8);
			setKeyIsUse(mDevice.Found(0x801d), fan8);
	
			TextView fan9 = (TextView) findViewById(R.id.text_fragment_step_study_fan9);
			setKeyIsUse(mDevice.Found(0x801f), fan9);
	
			TextView fanAnion = (TextView) findViewById(R.id.text_fragment_step_study_fan_anion);
			setKeyIsUse(mDevice.Found(0x800d), fanAnion);
	
			TextView fanCool = (TextView) findViewById(R.id.text_fragment_step_study_fan_cool);
			setKeyIsUse(mDevice.Found(0x8023), fanCool);
	
			TextView fanLight = (TextView) findViewById(R.id.text_fragment_step_study_fan_light);
			setKeyIsUse(mDevice.Found(0x800b), fanLight);
	
			TextView fanMode = (TextView) findViewById(R.id.text_fragment_step_study_fan_mode);
			setKeyIsUse(mDevice.Found(0x8007), fanMode);
	
			TextView fanPower = (TextView) findViewById(R.id.text_fragment_step_study_fan_power);
			setKeyIsUse(mDevice.Found(0x8001), fanPower);
	
			TextView fanRate = (TextView) findViewById(R.id.text_fragment_step_study_fan_rate);
			setKeyIsUse(mDevice.Found(0x8025), fanRate);
	
			TextView fanRateHigh = (TextView) findViewById(R.id.text_fragment_step_study_fan_rate_high);
			setKeyIsUse(mDevice.Found(0x802b), fanRateHigh);
	
			TextView fanRateLow = (TextView) findViewById(R.id.text_fragment_step_study_fan_rate_low);
			setKeyIsUse(mDevice.Found(0x8027), fanRateLow);
	
			TextView fanRateMiddle = (TextView) findViewById(R.id.text_fragment_step_study_fan_rate_middle);
			setKeyIsUse(mDevice.Found(0x8029), fanRateMiddle);
	
			TextView fanShakeHead = (TextView) findViewById(R.id.text_fragment_step_study_fan_shake_head);
			setKeyIsUse(mDevice.Found(0x8005), fanShakeHead);
	
			TextView fanSleep = (TextView) findViewById(R.id.text_fragment_step_study_fan_sleep);
			setKeyIsUse(mDevice.Found(0x8021), fanSleep);
	
			TextView fanTimer = (TextView) findViewById(R.id.text_fragment_step_study_fan_timer);
			setKeyIsUse(mDevice.Found(0x8009), fanTimer);
	
			TextView fanWindSpeed = (TextView) findViewById(R.id.text_fragment_step_study_fan_wind_speed);
			setKeyIsUse(mDevice.Found(0x8003), fanWindSpeed);
		}
	}

	/**
	 * Gives the selector background only when the device has a key with this code and that key
	 * reports isUsed(). A missing key and an unused key both get the same flat #999999 grey.
	 */
	protected void setKeyIsUse(ETKey key, TextView textView) {
		if (key != null) {
			if (key.isUsed()) {
				textView.setBackgroundResource(R.drawable.yaokong_bt_selector);
			} else {
				textView.setBackgroundColor(Color.parseColor("#999999"));
			}
		} else {
			textView.setBackgroundColor(Color.parseColor("#999999"));
		}

		// The click listener is attached regardless of key state, so grey keys stay tappable and
		// can be learned.
		textView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (type.equals("DVD"))
		{
			
		// DVD branch. Each code here must equal the one set for the same view in initKeys, or
		// learned keys will not light up that view.
		switch (v.getId()) {
			case R.id.text_fragment_step_know_dvd_power:
				mKey = 0x600b;
				mKeyName = getString(R.string.str_other_power);
				work();
				break;
	
			case R.id.text_fragment_step_know_dvd_oc:
				mKey = 0x6021;
				mKeyName = getString(R.string.str_other_oc);
				work();
				break;
	
			case R.id.text_fragment_step_know_dvd_stop:
				mKey = 0x6017;
				mKeyName = getString(R.string.str_media_stop);
				work();
				break;
	
			case R.id.text_fragment_step_know_dvd_pause:
				mKey = 0x601d;
				mKeyName = getString(R.string.str_media_pause);
				work();
				break;
	
			case R.id.text_fragment_step_know_dvd_play:
				mKey = 0x6011;
				mKeyName = getString(R.string.str_media_play);
				work();
				break;
	
			case R.id.text_fragment_step_know_dvd_mute:
				mKey = 0x600d;
				mKeyName = getString(R.string.str_other_mute);
				work();
				break;
	
			case R.id.text_fragment_step_know_dvd_up_song:
				mKey = 0x6015;
				mKeyName = getString(R.string.str_media_front);
				work();
				break;
	
			case R.id.text_fragment_step_know_dvd_down_song:
				mKey = 0x6019;
				mKeyName = getString(R.string.str_media_next);
				work();
				break;
	
			case R.id.text_fragment_step_know_dvd_fast_forward:
				mKey = 0x6013;
				mKeyName = getString(R.string.str_media_ff);
				work();
				break;
	
			case R.id.text_fragment_step_know_dvd_fast_back:
				mKey = 0x600f;
				mKeyName = getString(R.string.str_media_fb);
				work();
				break;
	
			case R.id.text_fragment_step_know_dvd_title:
				mKey = 0x601f;
				mKeyName = getString(R.string.str_other_title);
				work();
				break;
	
			case R.id.text_fragment_step_know_dvd_standard:
				mKey = 0x601b;
				mKeyName = getString(R.string.str_other_standard);
				work();
				break;
	
			case R.id.text_fragment_step_know_dvd_menu:
				mKey = 0x6023;
				mKeyName = getString(R.string.str_other_menu);
				work();
				break;
	
			case R.id.text_fragment_step_know_dvd_ok:
				mKey = 0x6005;
				mKeyName = getString(R.string.str_other_ok);
				work();
				break;
	
			case R.id.text_fragment_step_know_dvd_back:
				mKey = 0x6025;
				mKeyName = getString(R.string.str_other_back);
				work();
				break;
	
			case R.id.text_fragment_step_know_dvd_up:
				mKey = 0x6003;
				mKeyName = getString(R.string.str_dir_up);
				work();
				break;
	
			case R.id.text_fragment_step_know_dvd_down:
				mKey = 0x6007;
				mKeyName = getString(R.string.str_dir_down);
				work();
				break;
	
			case R.id.text_fragment_step_know_dvd_left:
				mKey = 0x6001;
				mKeyName = getString(R.string.str_dir_left);
				work();
				break;
	
			case R.id.text_fragment_step_know_dvd_right:
				mKey = 0x6009;
				mKeyName = getString(R.string.str_dir_right);
				work();
				break;
	
			// The save and back cases are duplicated in all five branches, so a change to their
			// behaviour must be made in each of them.
			case R.id.btn_smart:
				save(mDevice);
				break;
	
			case R.id.btn_smart_back:
				// Clearing the global reference before finishing drops the unsaved device. mDevice
				// itself is never added to mGroup on this path.
				ETGlobal.mCurrentDevice = null;
				finish();
				break;
	
			default:
				break;
		}
	} else if (type.equals("STB"))
	{
	// STB branch. Its codes mirror the STB block of initKeys.
	switch (v.getId()) {
		case R.id.text_fragment_step_know_stb_back:
			mKey = 0x4019;
			mKeyName = getString(R.string.str_other_back);
			work();
			break;

		case R.id.text_fragment_step_know_stb_guide:
			mKey = 0x4015;
			mKeyName = getString(R.string.str_stb_guide);
			work();
			break;

		case R.id.text_fragment_step_know_stb1:
			mKey = 0x4003;
			mKeyName = getString(R.string.str_tv_num_1);
			work();
			break;

		case R.id.text_fragment_step_know_stb2:
			mKey = 0x4005;
			mKeyName = getString(R.string.str_tv_num_2);
			work();
			break;

		case R.id.text_fragment_step_know_stb3:
			mKey = 0x4007;
			mKeyName = getString(R.string.str_tv_num_3);
			work();
			break;

		case R.id.text_fragment_step_know_stb4:
			mKey = 0x4009;
			mKeyName = getString(R.string.str_tv_num_4);
			work();
			break;

		case R.id.text_fragment_step_know_stb5:
			mKey = 0x400b;
			mKeyName = getString(R.string.str_tv_num_5);
			work();
			break;

		case R.id.text_fragment_step_know_stb6:
			mKey = 0x400d;
			mKeyName = getString(R.string.str_tv_num_6);
			work();
			break;

		case R.id.text_fragment_step_know_stb7:
			mKey = 0x400f;
			mKeyName = getString(R.string.str_tv_num_7);
			work();
			break;

		case R.id.text_fragment_step_know_stb8:
			mKey = 0x4011;
			mKeyName = getString(R.string.str_tv_num_8);
			work();
			break;

		case R.id.text_fragment_step_know_stb_await:
			mKey = 0x4001;
			mKeyName = getString(R.string.str_media_pause);
			work();
			break;

		case R.id.text_fragment_step_know_stb9:
			mKey = 0x4013;
			mKeyName = getString(R.string.str_tv_num_9);
			work();
			break;
		
		case R.id.text_fragment_step_know_stb0:
			mKey = 0x4017;
			mKeyName = getString(R.string.str_tv_num_0);
			work();
			break;

		case R.id.text_fragment_step_know_stb_menu:
			mKey = 0x402d;
			mKeyName = getString(R.string.str_other_menu);
			work();
			break;

		case R.id.text_fragment_step_know_stb_volume_out:
			mKey = 0x4027;
			mKeyName = getString(R.string.str_stb_volume_out);
			work();
			break;

		case R.id.text_fragment_step_know_stb_volume_in:
			mKey = 0x4025;
			mKeyName = getString(R.string.str_stb_volume_in);
			work();
			break;

		case R.id.text_fragment_step_know_stb_chanel_in:
			mKey = 0x4029;
			mKeyName = getString(R.string.str_stb_chanel_in);
			work();
			break;
		
		case R.id.text_fragment_step_know_stb_chanel_out:
			mKey = 0x402b;
			mKeyName = getString(R.string.str_stb_chanel_out);
			work();
			break;

		case R.id.text_fragment_step_know_stb_ok:
			mKey = 0x401f;
			mKeyName = getString(R.string.str_other_ok);
			work();
			break;

		case R.id.text_fragment_step_know_stb_up:
			mKey = 0x401b;
			mKeyName = getString(R.string.str_dir_up);
			work();
			break;

		case R.id.text_fragment_step_know_stb_down:
			mKey = 0x4023;
			mKeyName = getString(R.string.str_dir_down);
			work();
			break;

		case R.id.text_fragment_step_know_stb_left:
			mKey = 0x401d;
			mKeyName = getString(R.string.str_dir_left);
			work();
			break;

		case R.id.text_fragment_step_know_stb_right:
			mKey = 0x4021;
			mKeyName = getString(R.string.str_dir_right);
			work();
			break;

		case R.id.btn_smart:
			save(mDevice);
			break;

		case R.id.btn_smart_back:
			ETGlobal.mCurrentDevice = null;
			finish();
			break;

		default:
			break;
	}	} else if (type.equals("TV"))
	{
	// TV branch. It reuses several STB and generic label strings for the volume, channel and
	// navigation keys.
	switch (v.getId()) {
	case R.id.text_fragment_step_know_tv_power:
		mKey = 0x200b;
		mKeyName = getString(R.string.str_other_power);
		work();
		break;

	case R.id.text_fragment_step_know_tv_mute:
		mKey = 0x200d;
		mKeyName = getString(R.string.str_other_mute);
		work();
		break;

	case R.id.text_fragment_step_know_tv1:
		mKey = 0x200f;
		mKeyName = getString(R.string.str_tv_num_1);
		work();
		break;

	case R.id.text_fragment_step_know_tv2:
		mKey = 0x2011;
		mKeyName = getString(R.string.str_tv_num_2);
		work();
		break;

	case R.id.text_fragment_step_know_tv3:
		mKey = 0x2013;
		mKeyName = getString(R.string.str_tv_num_3);
		work();
		break;

	case R.id.text_fragment_step_know_tv4:
		mKey = 0x2015;
		mKeyName = getString(R.string.str_tv_num_4);
		work();
		break;

	case R.id.text_fragment_step_know_tv5:
		mKey = 0x2017;
		mKeyName = getString(R.string.str_tv_num_5);
		work();
		break;

	case R.id.text_fragment_step_know_tv6:
		mKey = 0x2019;
		mKeyName = getString(R.string.str_tv_num_6);
		work();
		break;

	case R.id.text_fragment_step_know_tv7:
		mKey = 0x201b;
		mKeyName = getString(R.string.str_tv_num_7);
		work();
		break;

	case R.id.text_fragment_step_know_tv8:
		mKey = 0x201d;
		mKeyName = getString(R.string.str_tv_num_8);
		work();
		break;

	case R.id.text_fragment_step_know_tv_avtv:
		mKey = 0x2025;
		mKeyName = getString(R.string.str_tv_avtv);
		work();
		break;

	case R.id.text_fragment_step_know_tv9:
		mKey = 0x201f;
		mKeyName = getString(R.string.str_tv_num_9);
		work();
		break;
	
	case R.id.text_fragment_step_know_tv0:
		mKey = 0x2023;
		mKeyName = getString(R.string.str_tv_num_0);
		work();
		break;

	case R.id.text_fragment_step_know_tv_menu:
		mKey = 0x2005;
		mKeyName = getString(R.string.str_other_menu);
		work();
		break;

	case R.id.text_fragment_step_know_tv_volume_out:
		mKey = 0x2001;
		mKeyName = getString(R.string.str_stb_volume_out);
		work();
		break;

	case R.id.text_fragment_step_know_tv_volume_in:
		mKey = 0x2009;
		mKeyName = getString(R.string.str_stb_volume_in);
		work();
		break;

	case R.id.text_fragment_step_know_tv_chanel_in:
		mKey = 0x2003;
		mKeyName = getString(R.string.str_stb_chanel_in);
		work();
		break;
	
	case R.id.text_fragment_step_know_tv_chanel_out:
		mKey = 0x2007;
		mKeyName = getString(R.string.str_stb_chanel_out);
		work();
		break;
	
	case R.id.text_fragment_step_know_tv_select:
		mKey = 0x2021;
		mKeyName = getString(R.string.str_tv_select);
		work();
		break;

	case R.id.text_fragment_step_know_tv_back:
		mKey = 0x2027;
		mKeyName = getString(R.string.str_other_back);
		work();
		break;

	case R.id.text_fragment_step_know_tv_ok:
		mKey = 0x2029;
		mKeyName = getString(R.string.str_other_ok);
		work();
		break;

	case R.id.text_fragment_step_know_tv_up:
		mKey = 0x202b;
		mKeyName = getString(R.string.str_dir_up);
		work();
		break;

	case R.id.text_fragment_step_know_tv_down:
		mKey = 0x2031;
		mKeyName = getString(R.string.str_dir_down);
		work();
		break;

	case R.id.text_fragment_step_know_tv_left:
		mKey = 0x202d;
		mKeyName = getString(R.string.str_dir_left);
		work();
		break;

	case R.id.text_fragment_step_know_tv_right:
		mKey = 0x202f;
		mKeyName = getString(R.string.str_dir_right);
		work();
		break;

	case R.id.btn_smart:
		save(mDevice);
		break;

	case R.id.btn_smart_back:
		ETGlobal.mCurrentDevice = null;
		finish();
		break;

	default:
		break;
}	} else if (type.equals("PJT"))
	{		
		// PJT branch. It uses the str_step_study_pjt_* labels, one per key.
		switch (v.getId()) {
			case R.id.text_fragment_step_study_pjt_auto:
				mKey = 0xA027;
				mKeyName = getString(R.string.str_step_study_pjt_auto);
				work();
				break;
	
			case R.id.text_fragment_step_study_pjt_bright:
				mKey = 0xA02B;
				mKeyName = getString(R.string.str_step_study_pjt_bright);
				work();
				break;
	
			case R.id.text_fragment_step_study_pjt_computer:
				mKey = 0xA005;
				mKeyName = getString(R.string.str_step_study_pjt_cmp);
				work();
				break;
	
			case R.id.text_fragment_step_study_pjt_down:
				mKey = 0xA01D;
				mKeyName = getString(R.string.str_step_study_pjt_down);
				work();
				break;
	
			case R.id.text_fragment_step_study_pjt_exit:
				mKey = 0xA01F;
				mKeyName = getString(R.string.str_step_study_pjt_exit);
				work();
				break;
	
			case R.id.text_fragment_step_study_pjt_left:
				mKey = 0xA019;
				mKeyName = getString(R.string.str_step_study_pjt_left);
				work();
				break;
	
			case R.id.text_fragment_step_study_pjt_meau:
				mKey = 0xA013;
				mKeyName = getString(R.string.str_step_study_pjt_menu);
				work();
				break;
	
			case R.id.text_fragment_step_study_pjt_mute:
				mKey = 0xA025;
				mKeyName = getString(R.string.str_step_study_pjt_mute);
				work();
				break;
	
			case R.id.text_fragment_step_study_pjt_ok:
				mKey = 0xA015;
				mKeyName = getString(R.string.str_step_study_pjt_ok);
				work();
				break;
	
			case R.id.text_fragment_step_study_pjt_pause:
				mKey = 0xA029;
				mKeyName = getString(R.string.str_step_study_pjt_pause);
				work();
				break;
	
			case R.id.text_fragment_step_study_pjt_pic_in:
				mKey = 0xA00F;
				mKeyName = getString(R.string.str_step_study_pjt_pic_in);
				work();
				break;
	
			case R.id.text_fragment_step_study_pjt_pic_out:
				mKey = 0xA011;
				mKeyName = getString(R.string.str_step_study_pjt_pic_out);
				work();
				break;
	
			case R.id.text_fragment_step_study_pjt_power_off:
				mKey = 0xA003;
				mKeyName = getString(R.string.str_step_study_pjt_power_off);
				work();
				break;
	
			case R.id.text_fragment_step_study_pjt_power_on:
				mKey = 0xA001;
				mKeyName = getString(R.string.str_step_study_pjt_power_on);
				work();
				break;
	
			case R.id.text_fragment_step_study_pjt_right:
				mKey = 0xA01B;
				mKeyName = getString(R.string.str_step_study_pjt_right);
				work();
				break;
	
			case R.id.text_fragment_step_study_pjt_signal:
				mKey = 0xA009;
				mKeyName = getString(R.string.str_step_study_pjt_signal);
				work();
				break;
	
			case R.id.text_fragment_step_study_pjt_up:
				mKey = 0xA017;
				mKeyName = getString(R.string.str_step_study_pjt_up);
				work();
				break;
	
			case R.id.text_fragment_step_study_pjt_video:
				mKey = 0xA007;
				mKeyName = getString(R.string.str_step_study_pjt_video);
				work();
				break;
	
			case R.id.text_fragment_step_study_pjt_volume_in:
				mKey = 0xA021;
				mKeyName = getString(R.string.str_step_study_pjt_volume_in);
				work();
				break;
	
			case R.id.text_fragment_step_study_pjt_volume_out:
				mKey = 0xA023;
				mKeyName = getString(R.string.str_step_study_pjt_volume_out);
				work();
				break;
	
			case R.id.text_fragment_step_study_pjt_zoom_in:
				mKey = 0xA00B;
				mKeyName = getString(R.string.str_step_study_pjt_zoom_in);
				work();
				break;
	
			case R.id.text_fragment_step_study_pjt_zoom_out:
				mKey = 0xA00D;
				mKeyName = getString(R.string.str_step_study_pjt_zoom_out);
				work();
				break;
	
			case R.id.btn_smart:
				save(mDevice);
				break;
	
			case R.id.btn_smart_back:
				ETGlobal.mCurrentDevice = null;
				finish();
				break;
	
			default:
				break;
		}
	} else if (type.equals("FAN"))
	{		
		// FAN branch. The digit keys reuse the str_tv_num_* labels.
		switch (v.getId()) {
			case R.id.text_fragment_step_study_fan1:
				mKey = 0x800F;
				mKeyName = getString(R.string.str_tv_num_1);
				work();
				break;
	
			case R.id.text_fragment_step_study_fan2:
				mKey = 0x8011;
				mKeyName = getString(R.string.str_tv_num_2);
				work();
				break;
	
			case R.id.text_fragment_step_study_fan3:
				mKey = 0x8013;
				mKeyName = getString(R.string.str_tv_num_3);
				work();
				break;
	
			case R.id.text_fragment_step_study_fan4:
				mKey = 0x8015;
				mKeyName = getString(R.string.str_tv_num_4);
				work();
				break;
	
			case R.id.text_fragment_step_study_fan5:
				mKey = 0x8017;
				mKeyName = getString(R.string.str_tv_num_5);
				work();
				break;
	
			case R.id.text_fragment_step_study_fan6:
				mKey = 0x8019;
				mKeyName = getString(R.string.str_tv_num_6);
				work();
				break;
	
			case R.id.text_fragment_step_study_fan7:
				mKey = 0x801B;
				mKeyName = getString(R.string.str_tv_num_7);
				work();
				break;
	
			case R.id.text_fragment_step_study_fan8:
				mKey = 0x801D;
				mKeyName = getString(R.string.str_tv_num_8);
				work();
				break;
	
			case R.id.text_fragment_step_study_fan9:
				mKey = 0x801F;
				mKeyName = getString(R.string.str_tv_num_9);
				work();
				break;
	
			case R.id.text_fragment_step_study_fan_anion:
				mKey = 0x800D;
				mKeyName = getString(R.string.str_step_study_fan_anion);
				work();
				break;
	
			case R.id.text_fragment_step_study_fan_cool:
				mKey = 0x8023;
				mKeyName = getString(R.string.str_step_study_fan_cool);
				work();
				break;
	
			case R.id.text_fragment_step_study_fan_light:
				mKey = 0x800B;
				mKeyName = getString(R.string.str_step_study_fan_light);
				work();
				break;
	
			case R.id.text_fragment_step_study_fan_mode:
				mKey = 0x8007;
				mKeyName = getString(R.string.str_step_study_fan_mode);
				work();
				break;
	
			case R.id.text_fragment_step_study_fan_power:
				mKey = 0x8001;
				mKeyName = getString(R.string.str_step_study_fan_power);
				work();
				break;
	
			case R.id.text_fragment_step_study_fan_rate:
				mKey = 0x8025;
				mKeyName = getString(R.string.str_step_study_fan_rate);
				work();
				break;
	
			case R.id.text_fragment_step_study_fan_rate_high:
				mKey = 0x802B;
				mKeyName = getString(R.string.str_step_study_fan_rate_high);
				work();
				break;
	
			case R.id.text_fragment_step_study_fan_rate_low:
				mKey = 0x8027;
				mKeyName = getString(R.string.str_step_study_fan_rate_low);
				work();
				break;
	
			case R.id.text_fragment_step_study_fan_rate_middle:
				mKey = 0x8029;
				mKeyName = getString(R.string.str_step_study_fan_rate_middle);
				work();
				break;
	
			case R.id.text_fragment_step_study_fan_shake_head:
				mKey = 0x8005;
				mKeyName = getString(R.string.str_step_study_fan_shake_head);
				work();
				break;
	
			case R.id.text_fragment_step_study_fan_sleep:
				mKey = 0x8021;
				mKeyName = getString(R.string.str_step_study_fan_sleep);
				work();
				break;
	
			case R.id.text_fragment_step_study_fan_timer:
				mKey = 0x8009;
				mKeyName = getString(R.string.str_step_study_fan_timer);
				work();
				break;
	
			case R.id.text_fragment_step_study_fan_wind_speed:
				mKey = 0x8003;
				mKeyName = getString(R.string.str_step_study_fan_wind_speed);
				work();
				break;
	
			case R.id.btn_smart:
				save(mDevice);
				break;
	
			case R.id.btn_smart_back:
				ETGlobal.mCurrentDevice = null;
				finish();
				break;
	
			default:
				break;
		}	
	}
	}

	/**
	 * Called both from the timer task scheduled in work() and from the receiver when the second
	 * packet arrives.
	 */
	protected void dismissDialog() {
		mAlertDialog.dismiss();
	}

	/**
	 * A cancelled java.util.Timer cannot schedule again, which is why work() builds a new Timer
	 * after calling this.
	 */
	protected void cancelTimer() {
		if (mTimer != null) {
			mTimer.cancel();
		}
	}

	/**
	 * Starts one learning attempt for the key in mKey. The dialog and the timer start even when no
	 * current device info is set and the IRStudy request is skipped.
	 */
	protected void work() {
		if (MainApplication.zigData.mCurrentDeviceInfo != null) {
			Constant.mSerial
					.IRStudy(MainApplication.zigData.mCurrentDeviceInfo);
		}
		// Cancelling first ensures that only one timeout is pending when keys are tapped in quick
		// succession.
		cancelTimer();
		mTimer = new Timer();
		// After 20000 ms the dialog is dismissed if no second packet has closed it earlier. This
		// task only closes the dialog and stores nothing.
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				dismissDialog();
			}
		}, 20000);
		mAlertDialog.show();
	}

	/**
	 * Reassembles learned data from two broadcasts, identified only by the "KeyIRcurlength" value.
	 * A value of 64 means the first part and 48 the second, and any other value, including the
	 * default 0, is ignored.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(StepStudyDVDActivity.ACTION_IR_STUDY_DATA_RSP)) {
				// 112 bytes is exactly the 64-byte first part plus the 48-byte second part.
				byte temp[] = new byte[112];
				// A missing extra gives 0, which matches neither branch below.
				int curLength = intent.getIntExtra("KeyIRcurlength", 0);
				byte util[] = intent.getByteArrayExtra("KeyIRdata");
				if (util == null) {
					return;
				}
				// Learned IR data arrives in two packages: 64 bytes first, then 48 bytes
				if (curLength == 64) {
					// Zeroing first means a first packet shorter than 64 bytes leaves zeros, not
					// leftover bytes from an earlier attempt, in the unused tail.
					for (int i = 0; i < mFirstPackageIRdata.length; i++) {
						mFirstPackageIRdata[i] = 0;
					}
					// Bounds the copy by both lengths. For example, 70 received bytes copy 64,
					// while 40 received bytes copy 40 and leave bytes 40–63 at zero.
					int firstLength = Math.min(util.length, mFirstPackageIRdata.length);
					for (int i = 0; i < firstLength; i++) {
						mFirstPackageIRdata[i] = util[i];
					}
				} else if (curLength == 48) {
					// Bytes 0–63 come from the most recent first packet. If none has arrived since
					// the activity started, they are all zero.
					for (int i = 0; i < mFirstPackageIRdata.length; i++) {
						temp[i] = mFirstPackageIRdata[i];
					}
					// temp.length - 64 is 48, so at most 48 bytes land at offsets 64–111. A longer
					// array is truncated, and a shorter one leaves zeros at the end.
					int secondLength = Math.min(util.length, temp.length - 64);
					for (int i = 0; i < secondLength; i++) {
						temp[i + 64] = util[i];
					}
					// The attempt is over once the second packet arrives, so the dialog and
					// timeout are cleared before the result is checked.
					dismissDialog();
					cancelTimer();
					// Zero in both of the first two bytes is read as a failed attempt. A toast is
					// shown and no key is created or changed.
					if (isStudyTimeOut(temp[0], temp[1])) {
						return;
					}
					// Reuses an existing key with this code, so learning the same button again
					// overwrites its data instead of adding a duplicate.
					ETKey key = mDevice.Found(mKey);
					if (key == null) {
						key = new ETKey();
						mDevice.AddKey(key);
					}

					// The combined 112-byte buffer goes through IRlearndatainout, and the returned
					// array becomes the key's stored value.
					byte[] IRData = Constant.mSerial.IRlearndatainout(temp);
					key.SetKey(mKey);
					key.SetKeyName(mKeyName);
					key.SetKeyValue(IRData);

					// c repeats the per-type device codes used for t in initDatas, and it is
					// passed on as the "type" extra.
					int c=0;
					Intent  intent1 = new Intent();
			          intent1.setClass(StepStudyDVDActivity.this, StepStudyTestActivity.class);

			          // StepStudyTestActivity receives the learned key's code under "key" and the
			          // device type code under "type".
			          intent1.putExtra("key", mKey);
			          
						{
							if (type.equals("DVD"))
							{
								c=0x02000002;
							}
							else if (type.equals("STB"))
							{
								
								c=0x02000006;
							}
							else if (type.equals("TV"))
							{
								
								c=0x02000007;
							}
							else if (type.equals("PJT"))
							{
								
								c=0x02000005;
							}
							else if (type.equals("FAN"))
							{
								
								c=0x02000003;
							}						
						}
																
			          intent1.putExtra("type", c);
			          
			          // This activity stays underneath, so returning from the test screen triggers
			          // onResume and recolours the learned key.
			          StepStudyDVDActivity.this.startActivity(intent1);					
				}
			}
		}
	};

	/**
	 * Returns true when both bytes are zero and posts a timeout toast. The receiver was registered
	 * without a handler, so onReceive runs on the main thread, and the Handler created here posts
	 * the toast to that thread.
	 */
	protected boolean isStudyTimeOut(byte b0, byte b1) {
		if ((b0 == 0) & (b1 == 0)) {
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(
							StepStudyDVDActivity.this,
							getString(R.string.str_step_study_text_time_out),
							Toast.LENGTH_SHORT).show();
				}
			});
			return true;
		}
		return false;
	}

	/**
	 * Shows a naming dialog for the device. Confirming with a non-empty trimmed name sets the
	 * name, adds the device to mGroup, persists through ETGlobal.mPage.save() and closes this
	 * activity. Cancelling only closes the dialog, so the user can keep learning keys.
	 */
	protected void save(final ETDevice device) {

		final Dialog dialog = new Dialog(StepStudyDVDActivity.this,
				R.style.CommonDialog);
		// Touches outside the dialog do not dismiss it, so the dialog closes only through the
		// confirm or cancel buttons.
		dialog.setCanceledOnTouchOutside(false);
		LayoutInflater inflater = getLayoutInflater();
		View dialogV = inflater.inflate(R.layout.dialog_zig_edit_dname, null);
		((TextView) dialogV.findViewById(R.id.dialog_name))
				.setText(R.string.string_device_name);
		// Hides the ll_dialog section of the shared layout, which this screen does not use.
		dialogV.findViewById(R.id.ll_dialog).setVisibility(View.GONE);
		((TextView) dialogV.findViewById(R.id.tv_zig_dialog_new_name))
				.setText(R.string.str_device_name);

		final EditText newNameE = (EditText) dialogV
				.findViewById(R.id.tv_zig_edit_new_name);
		dialogV.findViewById(R.id.btn_zig_resume).setOnClickListener(
				new android.view.View.OnClickListener() {
					public void onClick(View view) {
						String newName = newNameE.getText().toString().trim();
						// Trimming happens before the check, so an input of only spaces becomes
						// empty, shows the length error toast and keeps the dialog open.
						if (newName.length() < 1) {
							Toast.makeText(
									StepStudyDVDActivity.this,
									R.string.str_device_name_length_error,
									Toast.LENGTH_LONG).show();
							return;
						}
						device.SetDeviceName(newName);
						// The device joins the group before the page is saved, so the persisted
						// data includes it.
						mGroup.AddDevice(device);
						ETGlobal.mPage.save();
						dialog.dismiss();
						// Unlike the back button, this path leaves ETGlobal.mCurrentDevice
						// pointing at the saved device.
						StepStudyDVDActivity.this.finish();
					}
				});

		dialogV.findViewById(R.id.btn_zig_cancel).setOnClickListener(
				new android.view.View.OnClickListener() {
					public void onClick(View view) {
						dialog.dismiss();
					}
				});

		dialog.setContentView(dialogV);
		dialog.show();

		// The 100 ms delay lets the dialog appear before the soft keyboard is toggled for the name
		// field.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) StepStudyDVDActivity.this
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}, 100);
	}
}
