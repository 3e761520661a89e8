/*
 * Remote-control screen for the air-conditioner device held in ETGlobal.mCurrentDevice. Each
 * button click sets mKey and calls work. work asks the device's GetAir().search for the byte
 * buffer of that key, sends it with Constant.mSerial to the current device in
 * MainApplication.zigData, and then F5 redraws the mode, speed, direction and temperature icons
 * from the state the device reports. Except for power, key clicks do nothing while GetPower() is
 * not 1. A long press on the title opens a dialog that renames the device.
 */
package com.eltezo.app.activity.ir;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.eltezo.app.bean.ir.ETAirDevice;
import com.eltezo.app.bean.ir.ETGlobal;
import com.eltezo.app.utils.Constant;
import com.ixroto.activity.R;
import com.ixroto.appllication.MainApplication;

public class DeviceKnowAirActivity extends Activity implements View.OnClickListener,
		View.OnLongClickListener {
	private String TAG = "DeviceKnowAirActivity";
	private ETAirDevice mDevice;
	private int mKey;

	private TextView mTextViewMode;
	private TextView mTextViewSpeed;
	private TextView mTextViewDir;
	private TextView mTextViewTemp;
	private TextView textViewPower;
	private TextView textTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_device_air_smarthome);

		// The cast requires the current device to be an ETAirDevice; any other type throws
		// ClassCastException here.
		mDevice = (ETAirDevice) ETGlobal.mCurrentDevice;

		View btn = findViewById(R.id.btn_smart_back);
		btn.setOnClickListener(this);
		textTitle = (TextView) findViewById(R.id.smart_title);
		textTitle.setText(mDevice.GetDeviceName());
		textTitle.setOnLongClickListener(this);
		
		textViewPower = (TextView) findViewById(R.id.text_fragment_step_know_air_power);
		// Only the power button's look is set at start; the mode, speed and direction icons stay
		// empty until the first F5 after a key is sent.
		if (mDevice.GetPower() == 1) {
			textViewPower.setBackgroundResource(R.drawable.air_kongtiao_switch_open);
		}
		textViewPower.setOnClickListener(this);
		
		mTextViewMode = (TextView) findViewById(R.id.image_fragment_step_know_air_mode);
		mTextViewSpeed = (TextView) findViewById(R.id.image_fragment_step_know_air_speed);
		mTextViewDir = (TextView) findViewById(R.id.image_fragment_step_know_air_dir);
		mTextViewTemp = (TextView)findViewById(R.id.text_fragment_step_know_air_temp);
		Typeface face = Typeface.createFromAsset(getAssets(), "Clockopia.ttf");
		mTextViewTemp.setTypeface(face);
		// The temperature starts blank and is filled in by F5 only in modes 2 and 5.
		mTextViewTemp.setText("");

		TextView text = (TextView) findViewById(R.id.text_fragment_step_know_air_mode);
		text.setOnClickListener(this);
		text = (TextView) findViewById(R.id.text_fragment_step_know_air_speed);
		text.setOnClickListener(this);
		text = (TextView) findViewById(R.id.text_fragment_step_know_air_hand);
		text.setOnClickListener(this);
		text = (TextView) findViewById(R.id.text_fragment_step_know_air_auto);
		text.setOnClickListener(this);
		text = (TextView) findViewById(R.id.text_fragment_step_know_air_tempadd);
		text.setOnClickListener(this);
		text = (TextView) findViewById(R.id.text_fragment_step_know_air_tempsub);
		text.setOnClickListener(this);
	}

	// Key codes passed to the IR code search
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.btn_smart_back:
			finish();
		break;
		case R.id.text_fragment_step_know_air_power:
			// Power is sent whatever the current power state, which is the only way to reach
			// GetPower() == 1 from this screen.
			mKey = 49153;
			work();
			break;
		case R.id.text_fragment_step_know_air_mode:
			mKey = 49154;
			// With power not 1, mKey is still overwritten, but nothing is sent or redrawn.
			if (mDevice.GetPower() == 1) {
				work();
			}
			break;
		case R.id.text_fragment_step_know_air_speed:
			mKey = 49155;
			if (mDevice.GetPower() == 1) {
				work();
			}
			break;
		case R.id.text_fragment_step_know_air_hand:
			mKey = 49156;
			if (mDevice.GetPower() == 1) {
				work();
			}
			break;
		case R.id.text_fragment_step_know_air_auto:
			mKey = 49157;
			if (mDevice.GetPower() == 1) {
				work();
			}
			break;
		case R.id.text_fragment_step_know_air_tempadd:
			mKey = 49158;
			if (mDevice.GetPower() == 1) {
				work();
			}
			break;
		case R.id.text_fragment_step_know_air_tempsub:
			mKey = 49159;
			if (mDevice.GetPower() == 1) {
				work();
			}
			break;

		}
	}

	/**
	 * Looks up the buffer from the code group, the command data and mKey. A null buffer or any
	 * exception ends the call before Transmit, so the icons keep their previous state.
	 */
	public void work() {
		byte[] buf = null;
		try {
			int codeGroup = mDevice.GetCodeGroupIndex();
			String HexCodeVersion = mDevice.GetCmdData();
			buf = mDevice.GetAir().search(codeGroup, HexCodeVersion,mKey);
			if(buf==null)
				return;
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

		// F5 runs only after a buffer was found and handed to Transmit, so the display follows
		// whatever state search left on the device.
		Constant.mSerial.Transmit(MainApplication.zigData.mCurrentDeviceInfo, buf);
		F5();
	}

	
	/**
	 * Maps the device's numbers to icons: mode 1 to 5, wind rate 1 to 4 and wind direction 1 to 3.
	 * A value outside these cases leaves the icon that was already shown.
	 */
	public void F5() {
		
		if (mDevice.GetPower() == 1) {
			
			textViewPower.setBackgroundResource(R.drawable.air_kongtiao_switch_open);
			
			switch (mDevice.GetMode()) {
			case 1:
				mTextViewMode.setCompoundDrawablesWithIntrinsicBounds(null,
						null,
						getResources().getDrawable(R.drawable.ic_air_mode_auto),
						null);
				break;
			case 2:
				mTextViewMode
						.setCompoundDrawablesWithIntrinsicBounds(null,
								null,
								getResources().getDrawable(R.drawable.ic_air_mode_cold),
								null);
				break;
			case 3:
				mTextViewMode
						.setCompoundDrawablesWithIntrinsicBounds(
								null,
								null,
								getResources()
										.getDrawable(
												R.drawable.ic_air_mode_drying),
								null);
				break;
			case 4:
				mTextViewMode
						.setCompoundDrawablesWithIntrinsicBounds(null, null,
								getResources().getDrawable(R.drawable.ic_air_mode_wind),
								null);
				break;
			case 5:
				mTextViewMode
						.setCompoundDrawablesWithIntrinsicBounds(null, null,
								getResources().getDrawable(R.drawable.ic_air_mode_warm),
								null);
				break;
			}

			switch (mDevice.GetWindRate()) {
			case 1:
				mTextViewSpeed.setCompoundDrawablesWithIntrinsicBounds(null,
						null,
						getResources().getDrawable(R.drawable.ic_air_mode_auto),
						null);
				break;
			case 2:
				mTextViewSpeed
						.setCompoundDrawablesWithIntrinsicBounds(
								null,
								null,
								getResources().getDrawable(
										R.drawable.ic_air_mode_speed_low),
								null);
				break;
			case 3:
				mTextViewSpeed
						.setCompoundDrawablesWithIntrinsicBounds(
								null,
								null,
								getResources().getDrawable(
										R.drawable.ic_air_mode_speed_mid),
								null);
				break;
			case 4:
				mTextViewSpeed
						.setCompoundDrawablesWithIntrinsicBounds(
								null,
								null,
								getResources().getDrawable(
										R.drawable.ic_air_mode_speed_high),
								null);
				break;
			}

			// An automatic wind direction of 1 takes priority, so the stored GetWindDir value is
			// not shown then.
			if (mDevice.GetAutoWindDir() == 1) {
				mTextViewDir.setCompoundDrawablesWithIntrinsicBounds(null,
						null,
						getResources().getDrawable(R.drawable.ic_air_mode_auto),
						null);
			} else {
				switch (mDevice.GetWindDir()) {
				case 1:
					mTextViewDir.setCompoundDrawablesWithIntrinsicBounds(null,
							null,
							getResources().getDrawable(R.drawable.ic_air_dir_up),
							null);
					break;
				case 2:
					mTextViewDir.setCompoundDrawablesWithIntrinsicBounds(null,
							null,
							getResources().getDrawable(R.drawable.ic_air_dir_mid),
							null);
					break;
				case 3:
					mTextViewDir.setCompoundDrawablesWithIntrinsicBounds(null,
							null,
							getResources().getDrawable(R.drawable.ic_air_dir_down),
							null);
					break;
				}

			}
			// The temperature is shown only in modes 2 and 5 (the cold and warm icons). In any
			// other mode, for example mode 4, the field is cleared.
			if (mDevice.GetMode() == 2 || mDevice.GetMode() == 5) {
				mTextViewTemp.setText(Byte.valueOf(mDevice.GetTemp()).toString());
			} else {
				mTextViewTemp.setText("");
			}
		} else {
			// With power off, all three icons are removed and the temperature is cleared, so no
			// earlier state stays on screen.
			textViewPower.setBackgroundResource(R.drawable.kongtiao_switch_bt_selector);
			mTextViewMode
					.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
							null);
			mTextViewSpeed
					.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
							null);
			mTextViewDir
					.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
							null);
			mTextViewTemp.setText("");
		}

	}

	@Override
	public boolean onLongClick(View v) {
		editDeviceName();

		// Returning true marks the long press as handled.
		return true;
	}

	private void editDeviceName() {
		// Touches outside the dialog do not close it; only the confirm or cancel button does.
		final Dialog dialog = new Dialog(this, R.style.CommonDialog);
		dialog.setCanceledOnTouchOutside(false);
		final View view = getLayoutInflater().inflate(R.layout.dialog_zig_edit_dname, null);
		final TextView oldNameTV = (TextView) view.findViewById(R.id.tv_zig_edit_old_name);
		oldNameTV.setText(mDevice.GetDeviceName());
		final EditText newNameTV = (EditText) view.findViewById(R.id.tv_zig_edit_new_name);
		view.findViewById(R.id.btn_zig_resume).setOnClickListener((v) -> {
			
			String newName = newNameTV.getText().toString().trim();
			// A blank or whitespace-only name leaves the dialog open and the name unchanged. A
			// valid name updates both the device and the title.
			if (!TextUtils.isEmpty(newName)) {
				mDevice.SetDeviceName(newName);
				textTitle.setText(newName);
				dialog.dismiss();
			}
		});
		view.findViewById(R.id.btn_zig_cancel).setOnClickListener((v) -> {
			dialog.dismiss();
		});
		dialog.setContentView(view);
		dialog.show();
		
		//pop keyboard
		final Handler handler = new Handler();
		// The 100 ms delay runs after dialog.show() has been called. toggleSoftInput flips the
		// keyboard's visibility rather than forcing it on.
		handler.postDelayed(() -> {
				 	 
			 InputMethodManager inputManager =                 
				        (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);  
			 inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				 
		}, 100);
	}

}
