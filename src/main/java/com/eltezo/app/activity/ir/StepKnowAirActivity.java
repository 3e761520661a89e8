/*
 * Lets the user try candidate command code sets for an air conditioner, DVD player, set-top box or
 * TV and save the chosen one as a device. Each candidate position mPos selects a string in
 * mSmatchIndexList, and that string is parsed as an index into mCmdDataList, both taken from
 * MainApplication.zigData. Buttons set mKey and call work(), which builds the command bytes for
 * the current candidate and hands them to Constant.mSerial.Transmit. The up, next and hold-to-run
 * controls move mPos and resend a test key, and a Handler redraws the "n/total" title. Saving asks
 * for a name, fills mDevice with a key table from addKeyToDevice, adds it to
 * ETGlobal.mCurrentGroup and calls ETGlobal.mPage.save(); onCreate must read the deviceType extra
 * first, because most methods branch on it.
 */
package com.eltezo.app.activity.ir;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.eltezo.app.bean.ir.ETAirDevice;
import com.eltezo.app.bean.ir.ETDevice;
import com.eltezo.app.bean.ir.ETGlobal;
import com.eltezo.app.bean.ir.ETGroup;
import com.eltezo.app.bean.ir.ETKey;
import com.eltezo.app.utils.Constant;
import com.eltezo.ir.etclass.AIR;
import com.eltezo.ir.etclass.ParseDVD;
import com.eltezo.ir.etclass.ParseSTB;
import com.eltezo.ir.etclass.ParseTV;
import com.ixroto.activity.R;
import com.ixroto.appllication.MainApplication;

import java.util.ArrayList;
import java.util.List;

public class StepKnowAirActivity extends Activity implements View.OnClickListener {

	/**
	 * Message code that asks mHandler to redraw the position counter in the title.
	 */
	private final static int MSG_UPDATE_COUNT = 1;

	/**
	 * The Handler is built while the activity is constructed on the main thread, so handleMessage
	 * runs there. This lets the auto-run worker thread refresh mTitleName by sending a message
	 * instead of touching the view directly.
	 */
	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_UPDATE_COUNT:
				try {
					// Shows a 1-based position over the candidate count, so mPos 0 with 12
					// candidates reads "1/12". Any exception while building or setting the text is
					// printed and the counter is left as it was.
					mTitleName.setText(Integer.valueOf(mPos + 1).toString()
							+ "/" + mIndexCount);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Views that show the air conditioner's mode, fan speed, temperature and wind direction.
	 * initViews looks them up for every device type, but only refreshAirIcons changes their
	 * drawables.
	 */
	private TextView mTextViewMode;
	private TextView mTextViewSpeed;
	private TextView mTextViewTemp;
	private TextView mTextViewDir;
	private TextView mTitleName;
	private String Name;

	/**
	 * The device being configured: an ETAirDevice for "AIR" and a plain ETDevice for the other
	 * types. Its brand position is kept equal to mPos before each send, and work() and save() read
	 * the candidate from it.
	 */
	ETDevice mDevice;

	/**
	 * The group the saved device is added to, taken from ETGlobal.mCurrentGroup when the activity
	 * starts.
	 */
	private ETGroup mGroup;
	/**
	 * Current candidate position, 0 to mIndexCount - 1. The UI thread changes it, and so does the
	 * auto-run thread.
	 */
	int mPos;
	/**
	 * Number of candidate code sets, equal to mSmatchIndexList.size() at start-up.
	 */
	int mIndexCount;
	/**
	 * Key code that the next work() call sends. Each button sets it just before calling work().
	 */
	int mKey;
	/**
	 * Code-set index and command data for the current candidate. work() and the save handler load
	 * both, and getCmd and addKeyToDevice read them.
	 */
	private int mCodeIndex;
	private String mCmdData;
	private String type;

	/**
	 * Keeps the auto-run loop going. The auto button sets it on press, and a release on that
	 * button or on the scroll view clears it.
	 */
	boolean mIsRun = false;

	/**
	 * These starting lists are replaced in initDatas by the lists held in MainApplication.zigData.
	 */
	public List<String> mCmdDataList = new ArrayList<String>();
	public List<String> mSmatchIndexList = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView is called, so
		// this line stays above the layout choice.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Expected values are "AIR", "DVD", "STB" and "TV". The value picks the layout here and
		// decides the branches taken later.
		type = getIntent().getStringExtra("deviceType");
		if (type.equals("AIR")) {
			setContentView(R.layout.activity_step_know_air);
		} else if (type.equals("DVD")) {
			setContentView(R.layout.activity_step_know_dvd);
		} else if (type.equals("STB")) {
			setContentView(R.layout.activity_step_know_stb);
		} else if (type.equals("TV")) {
			setContentView(R.layout.activity_step_know_tv);
		}
		// initDatas must run before initViews, because initViews ends by calling refreshAirIcons,
		// which reads mDevice. The first counter message is sent after mTitleName has been found.
		initDatas();
		initViews();
		mHandler.sendEmptyMessage(MSG_UPDATE_COUNT);
	}

	private void initDatas() {
		// Every session starts at the first candidate, and the device's brand position is set from
		// this value.
		mPos = 0;
		mGroup = ETGlobal.mCurrentGroup;
		// Every type takes the candidate index list and command data from
		// MainApplication.zigData. mIndexCount is the number of candidates.
		if (type.equals("AIR")) {
			// The air-conditioner device wraps a new AIR object, which work() and addKeyToDevice
			// later reach through GetAir() to build command bytes.
			AIR air = new AIR();
			mDevice = new ETAirDevice(air);
			mDevice.SetDeviceType(33554433);
			mDevice.SetDeviceState(50331651);
			mDevice.SetDeviceRes(0);
			mDevice.SetBrandPos(mPos);
			((ETAirDevice) mDevice).SetState(1);
		} else {
			// The DVD, STB and TV devices get the same device type and state values and differ
			// only in the value passed to SetDeviceRes.
			mDevice = new ETDevice();
			mDevice.SetDeviceState(50331651);
			mDevice.SetBrandPos(mPos);
			if (type.equals("DVD")) {
				mDevice.SetDeviceType(33554434);
				mDevice.SetDeviceRes(1);
			} else if (type.equals("STB")) {
				mDevice.SetDeviceType(33554434);
				mDevice.SetDeviceRes(5);
			} else if (type.equals("TV")) {
				mDevice.SetDeviceType(33554434);
				mDevice.SetDeviceRes(6);
			}
		}
		// The fields are assigned references to the lists held by zigData, so both sides see the
		// same list objects.
		mSmatchIndexList = MainApplication.zigData.mSmatchIndexList;
		mCmdDataList = MainApplication.zigData.mCmdDataList;
		// An empty index list gives a count of 0, and the title then reads "1/0".
		mIndexCount = mSmatchIndexList.size();
		System.out.println(mSmatchIndexList.size() + "..." + mPos);
	}

	private void initViews() {

		// Going back closes the screen without adding any device.
		findViewById(R.id.btn_smart_back).setOnClickListener(
				(view) -> finish());

		Button save = (Button) findViewById(R.id.btn_smart);
		save.setVisibility(View.VISIBLE);
		// The save button opens the naming dialog. The device is only stored once a non-empty name
		// is confirmed there.
		save.setOnClickListener((view) -> save());

		mTitleName = (TextView) findViewById(R.id.smart_title);

		ScrollView scrollView = (ScrollView) findViewById(R.id.scroll_all);
		// Lifting a finger anywhere on the scroll view also clears mIsRun, which ends the auto-run
		// loop after its current pass.
		scrollView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					mIsRun = false;
					break;
				default:
					break;
				}
				// Returning false leaves the touch event to the ScrollView, so scrolling still
				// works.
				return false;
			}
		});

		findViewById(R.id.text_layout_bottom_up).setOnClickListener(
				(view) -> {
					try {
						// Steps back one candidate, stopping at 0, and then sends this type's test
						// key.
						if (mPos > 0)
							mPos--;
						// The brand position has to match mPos before work(), because work() takes
						// the candidate from mDevice.GetBrandPos().
						mDevice.SetBrandPos(mPos);
						mKey = testKey();
						work();
						// The counter is redrawn after the send so the title shows the position
						// that was just tried.
						mHandler.sendEmptyMessage(MSG_UPDATE_COUNT);
					} catch (Exception e) {
						e.printStackTrace();
					}
				});

		// While held down, steps through the code sets every 800 ms sending the power key
		findViewById(R.id.text_layout_bottom_auto).setOnTouchListener(
				(view, event) -> {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						// The check stops a second press from starting a second worker while one
						// is already running.
						if (!mIsRun) {
							mIsRun = true;
							new Thread(new Runnable() {
								public void run() {
									while (mIsRun) {
										try {
											// Auto stepping sends this type's test key, as
											// the up and next buttons do.
											mKey = testKey();
											// In each pass the current position is sent first and
											// then advanced, so the first press tries the position
											// already shown.
											mDevice.SetBrandPos(mPos);
											System.out.println(mSmatchIndexList
													.size()
													+ "..." + mPos);
											mHandler.sendEmptyMessage(MSG_UPDATE_COUNT);
											work();
											// After the last candidate the position wraps to 0.
											// With 3 candidates the order is 0, 1, 2, 0 and so on.
											if (mPos < mIndexCount - 1)
												mPos++;
											else
												mPos = 0;
											// The 800 ms pause between sends gives the user time
											// to see whether the appliance reacted before the next
											// candidate is tried.
											Thread.sleep(800);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
									}
								}
							}).start();
						}
						break;
					case MotionEvent.ACTION_UP:
						// Clearing the flag does not stop the thread at once. The loop ends when
						// it next checks mIsRun, which can be after one more send.
						mIsRun = false;
						break;
					default:
						break;
					}
					// Returning false means this listener does not consume the event.
					return false;
				});

		findViewById(R.id.text_layout_bottom_next).setOnClickListener(
				(view) -> {
					try {
						// Next stops at the last candidate and does not wrap, unlike the auto-run
						// loop.
						if (mPos < mIndexCount - 1)
							mPos++;
						mDevice.SetBrandPos(mPos);
						mKey = testKey();
						work();
						mHandler.sendEmptyMessage(MSG_UPDATE_COUNT);
					} catch (Exception e) {
						e.printStackTrace();
					}
				});

		// The power view is looked up by the air layout's id for every device type and is handled
		// by onClick.
		TextView power = (TextView) findViewById(R.id.text_fragment_step_know_air_power);
		power.setOnClickListener(this);
		mTextViewMode = (TextView) findViewById(R.id.image_fragment_step_know_air_mode);
		mTextViewSpeed = (TextView) findViewById(R.id.image_fragment_step_know_air_speed);
		mTextViewDir = (TextView) findViewById(R.id.image_fragment_step_know_air_dir);
		mTextViewTemp = (TextView) findViewById(R.id.text_fragment_step_know_air_temp);

		// The temperature readout uses the Clockopia font from the app assets. It starts empty
		// until refreshAirIcons fills it.
		Typeface mTypeFace = Typeface.createFromAsset(getAssets(),
				"Clockopia.ttf");
		mTextViewTemp.setTypeface(mTypeFace);
		mTextViewTemp.setText("");
		// find view
		if (type.equals("AIR")) {
			TextView mode = (TextView) findViewById(R.id.text_fragment_step_know_air_mode);
			mode.setOnClickListener(this);
			TextView speed = (TextView) findViewById(R.id.text_fragment_step_know_air_speed);
			speed.setOnClickListener(this);
			TextView dir_hand = (TextView) findViewById(R.id.text_fragment_step_know_air_hand);
			dir_hand.setOnClickListener(this);
			TextView dir_auto = (TextView) findViewById(R.id.text_fragment_step_know_air_auto);
			dir_auto.setOnClickListener(this);
			TextView temp_add = (TextView) findViewById(R.id.text_fragment_step_know_air_tempadd);
			temp_add.setOnClickListener(this);
			TextView temp_sub = (TextView) findViewById(R.id.text_fragment_step_know_air_tempsub);
			temp_sub.setOnClickListener(this);
			// Draws the starting state icons from the new ETAirDevice before any key has been
			// sent.
			refreshAirIcons();
		} else if (type.equals("DVD")) {
			// Each DVD button is routed to onClick, which gives it one of the key codes that
			// addKeyToDevice stores for saving.
			TextView dvd_power = (TextView) findViewById(R.id.text_fragment_step_know_dvd_power);
			dvd_power.setOnClickListener(this);
			TextView dvd_oc = (TextView) findViewById(R.id.text_fragment_step_know_dvd_oc);
			dvd_oc.setOnClickListener(this);
			TextView dvd_pause = (TextView) findViewById(R.id.text_fragment_step_know_dvd_pause);
			dvd_pause.setOnClickListener(this);
			TextView dvd_stop = (TextView) findViewById(R.id.text_fragment_step_know_dvd_stop);
			dvd_stop.setOnClickListener(this);
			TextView dvd_play = (TextView) findViewById(R.id.text_fragment_step_know_dvd_play);
			dvd_play.setOnClickListener(this);
			TextView dvd_mute = (TextView) findViewById(R.id.text_fragment_step_know_dvd_mute);
			dvd_mute.setOnClickListener(this);
			TextView dvd_up_song = (TextView) findViewById(R.id.text_fragment_step_know_dvd_up_song);
			dvd_up_song.setOnClickListener(this);
			TextView dvd_down_song = (TextView) findViewById(R.id.text_fragment_step_know_dvd_down_song);
			dvd_down_song.setOnClickListener(this);
			TextView dvd_fast_forward = (TextView) findViewById(R.id.text_fragment_step_know_dvd_fast_forward);
			dvd_fast_forward.setOnClickListener(this);
			TextView dvd_fast_back = (TextView) findViewById(R.id.text_fragment_step_know_dvd_fast_back);
			dvd_fast_back.setOnClickListener(this);
			TextView dvd_title = (TextView) findViewById(R.id.text_fragment_step_know_dvd_title);
			dvd_title.setOnClickListener(this);
			TextView dvd_standard = (TextView) findViewById(R.id.text_fragment_step_know_dvd_standard);
			dvd_standard.setOnClickListener(this);
			TextView dvd_menu = (TextView) findViewById(R.id.text_fragment_step_know_dvd_menu);
			dvd_menu.setOnClickListener(this);
			TextView dvd_ok = (TextView) findViewById(R.id.text_fragment_step_know_dvd_ok);
			dvd_ok.setOnClickListener(this);
			TextView dvd_back = (TextView) findViewById(R.id.text_fragment_step_know_dvd_back);
			dvd_back.setOnClickListener(this);
			TextView dvd_up = (TextView) findViewById(R.id.text_fragment_step_know_dvd_up);
			dvd_up.setOnClickListener(this);
			TextView dvd_down = (TextView) findViewById(R.id.text_fragment_step_know_dvd_down);
			dvd_down.setOnClickListener(this);
			TextView dvd_left = (TextView) findViewById(R.id.text_fragment_step_know_dvd_left);
			dvd_left.setOnClickListener(this);
			TextView dvd_right = (TextView) findViewById(R.id.text_fragment_step_know_dvd_right);
			dvd_right.setOnClickListener(this);
		} else if (type.equals("STB")) {
			// The STB buttons follow the same pattern, with codes in the range addKeyToDevice uses
			// for STB.
			TextView stb_back = (TextView) findViewById(R.id.text_fragment_step_know_stb_back);
			stb_back.setOnClickListener(this);
			TextView stb_guide = (TextView) findViewById(R.id.text_fragment_step_know_stb_guide);
			stb_guide.setOnClickListener(this);
			TextView stb1 = (TextView) findViewById(R.id.text_fragment_step_know_stb1);
			stb1.setOnClickListener(this);
			TextView stb2 = (TextView) findViewById(R.id.text_fragment_step_know_stb2);
			stb2.setOnClickListener(this);
			TextView stb3 = (TextView) findViewById(R.id.text_fragment_step_know_stb3);
			stb3.setOnClickListener(this);
			TextView stb4 = (TextView) findViewById(R.id.text_fragment_step_know_stb4);
			stb4.setOnClickListener(this);
			TextView stb5 = (TextView) findViewById(R.id.text_fragment_step_know_stb5);
			stb5.setOnClickListener(this);
			TextView stb6 = (TextView) findViewById(R.id.text_fragment_step_know_stb6);
			stb6.setOnClickListener(this);
			TextView stb7 = (TextView) findViewById(R.id.text_fragment_step_know_stb7);
			stb7.setOnClickListener(this);
			TextView stb8 = (TextView) findViewById(R.id.text_fragment_step_know_stb8);
			stb8.setOnClickListener(this);
			TextView stb_await = (TextView) findViewById(R.id.text_fragment_step_know_stb_await);
			stb_await.setOnClickListener(this);
			TextView stb9 = (TextView) findViewById(R.id.text_fragment_step_know_stb9);
			stb9.setOnClickListener(this);
			TextView stb0 = (TextView) findViewById(R.id.text_fragment_step_know_stb0);
			stb0.setOnClickListener(this);
			TextView stb_menu = (TextView) findViewById(R.id.text_fragment_step_know_stb_menu);
			stb_menu.setOnClickListener(this);
			TextView stb_volume_out = (TextView) findViewById(R.id.text_fragment_step_know_stb_volume_out);
			stb_volume_out.setOnClickListener(this);
			TextView stb_volume_in = (TextView) findViewById(R.id.text_fragment_step_know_stb_volume_in);
			stb_volume_in.setOnClickListener(this);
			TextView stb_chanel_in = (TextView) findViewById(R.id.text_fragment_step_know_stb_chanel_in);
			stb_chanel_in.setOnClickListener(this);
			TextView stb_chanel_out = (TextView) findViewById(R.id.text_fragment_step_know_stb_chanel_out);
			stb_chanel_out.setOnClickListener(this);
			TextView stb_ok = (TextView) findViewById(R.id.text_fragment_step_know_stb_ok);
			stb_ok.setOnClickListener(this);
			TextView stb_up = (TextView) findViewById(R.id.text_fragment_step_know_stb_up);
			stb_up.setOnClickListener(this);
			TextView stb_down = (TextView) findViewById(R.id.text_fragment_step_know_stb_down);
			stb_down.setOnClickListener(this);
			TextView stb_left = (TextView) findViewById(R.id.text_fragment_step_know_stb_left);
			stb_left.setOnClickListener(this);
			TextView stb_right = (TextView) findViewById(R.id.text_fragment_step_know_stb_right);
			stb_right.setOnClickListener(this);
		} else if (type.equals("TV")) {
			// The TV buttons use the 8193 to 8241 key codes that addKeyToDevice stores for TV.
			TextView tv_power = (TextView) findViewById(R.id.text_fragment_step_know_tv_power);
			tv_power.setOnClickListener(this);
			TextView tv_mute = (TextView) findViewById(R.id.text_fragment_step_know_tv_mute);
			tv_mute.setOnClickListener(this);
			TextView tv1 = (TextView) findViewById(R.id.text_fragment_step_know_tv1);
			tv1.setOnClickListener(this);
			TextView tv2 = (TextView) findViewById(R.id.text_fragment_step_know_tv2);
			tv2.setOnClickListener(this);
			TextView tv3 = (TextView) findViewById(R.id.text_fragment_step_know_tv3);
			tv3.setOnClickListener(this);
			TextView tv4 = (TextView) findViewById(R.id.text_fragment_step_know_tv4);
			tv4.setOnClickListener(this);
			TextView tv5 = (TextView) findViewById(R.id.text_fragment_step_know_tv5);
			tv5.setOnClickListener(this);
			TextView tv6 = (TextView) findViewById(R.id.text_fragment_step_know_tv6);
			tv6.setOnClickListener(this);
			TextView tv7 = (TextView) findViewById(R.id.text_fragment_step_know_tv7);
			tv7.setOnClickListener(this);
			TextView tv8 = (TextView) findViewById(R.id.text_fragment_step_know_tv8);
			tv8.setOnClickListener(this);
			TextView tv_avtv = (TextView) findViewById(R.id.text_fragment_step_know_tv_avtv);
			tv_avtv.setOnClickListener(this);
			TextView tv9 = (TextView) findViewById(R.id.text_fragment_step_know_tv9);
			tv9.setOnClickListener(this);
			TextView tv0 = (TextView) findViewById(R.id.text_fragment_step_know_tv0);
			tv0.setOnClickListener(this);
			TextView tv_menu = (TextView) findViewById(R.id.text_fragment_step_know_tv_menu);
			tv_menu.setOnClickListener(this);
			TextView tv_volume_out = (TextView) findViewById(R.id.text_fragment_step_know_tv_volume_out);
			tv_volume_out.setOnClickListener(this);
			TextView tv_volume_in = (TextView) findViewById(R.id.text_fragment_step_know_tv_volume_in);
			tv_volume_in.setOnClickListener(this);
			TextView tv_chanel_in = (TextView) findViewById(R.id.text_fragment_step_know_tv_chanel_in);
			tv_chanel_in.setOnClickListener(this);
			TextView tv_chanel_out = (TextView) findViewById(R.id.text_fragment_step_know_tv_chanel_out);
			tv_chanel_out.setOnClickListener(this);
			TextView tv_select = (TextView) findViewById(R.id.text_fragment_step_know_tv_select);
			tv_select.setOnClickListener(this);
			TextView tv_back = (TextView) findViewById(R.id.text_fragment_step_know_tv_back);
			tv_back.setOnClickListener(this);
			TextView tv_ok = (TextView) findViewById(R.id.text_fragment_step_know_tv_ok);
			tv_ok.setOnClickListener(this);
			TextView tv_up = (TextView) findViewById(R.id.text_fragment_step_know_tv_up);
			tv_up.setOnClickListener(this);
			TextView tv_down = (TextView) findViewById(R.id.text_fragment_step_know_tv_down);
			tv_down.setOnClickListener(this);
			TextView tv_left = (TextView) findViewById(R.id.text_fragment_step_know_tv_left);
			tv_left.setOnClickListener(this);
			TextView tv_right = (TextView) findViewById(R.id.text_fragment_step_know_tv_right);
			tv_right.setOnClickListener(this);
		}

	}

	@Override
	public void onClick(View view) {
		// Each view id is mapped to a key code, and work() sends that key for the current
		// candidate. The mapping is chosen by device type, so ids from another layout find no
		// match and nothing happens.
		if (type.equals("AIR")) {
			ETAirDevice airDevice = (ETAirDevice) mDevice;
			switch (view.getId()) {
			case R.id.text_fragment_step_know_air_auto:
				// Apart from power, an air key is sent only while GetPower() returns 1. The icons
				// are redrawn either way.
				mKey = 49157;
				if (airDevice.GetPower() == 1)
					work();
				refreshAirIcons();
				break;
			case R.id.text_fragment_step_know_air_hand:
				mKey = 49156;
				if (airDevice.GetPower() == 1)
					work();
				refreshAirIcons();
				break;
			case R.id.text_fragment_step_know_air_mode:
				mKey = 49154;
				if (airDevice.GetPower() == 1)
					work();
				refreshAirIcons();
				break;
			case R.id.text_fragment_step_know_air_power:
				// Power is always sent, whatever GetPower() returns, and SetState(0) is then
				// called on the air device before the icons are redrawn.
				mKey = 49153;
				work();
				airDevice.SetState(0);
				refreshAirIcons();
				break;
			case R.id.text_fragment_step_know_air_speed:
				mKey = 49155;
				if (airDevice.GetPower() == 1)
					work();
				refreshAirIcons();
				break;
			case R.id.text_fragment_step_know_air_tempadd:
				mKey = 49158;
				if (airDevice.GetPower() == 1)
					work();
				refreshAirIcons();
				break;
			case R.id.text_fragment_step_know_air_tempsub:
				mKey = 49159;
				if (airDevice.GetPower() == 1)
					work();
				refreshAirIcons();
				break;
			}
		} else if (type.equals("DVD")) {
			switch (view.getId()) {
			case R.id.text_fragment_step_know_dvd_back:
				// For example, the DVD back button sets 24613, and work() passes it to getCmd,
				// which asks ParseDVD.search for that key's bytes.
				mKey = 24613;
				work();
				break;
			case R.id.text_fragment_step_know_dvd_down:
				mKey = 24583;
				work();
				break;
			case R.id.text_fragment_step_know_dvd_down_song:
				mKey = 24601;
				work();
				break;
			case R.id.text_fragment_step_know_dvd_fast_back:
				mKey = 24591;
				work();
				break;
			case R.id.text_fragment_step_know_dvd_fast_forward:
				mKey = 24595;
				work();
				break;
			case R.id.text_fragment_step_know_dvd_left:
				mKey = 24577;
				work();
				break;
			case R.id.text_fragment_step_know_dvd_menu:
				mKey = 24611;
				work();
				break;
			case R.id.text_fragment_step_know_dvd_mute:
				mKey = 24589;
				work();
				break;
			case R.id.text_fragment_step_know_dvd_oc:
				mKey = 24609;
				work();
				break;
			case R.id.text_fragment_step_know_dvd_ok:
				mKey = 24581;
				work();
				break;
			case R.id.text_fragment_step_know_dvd_pause:
				mKey = 24605;
				work();
				break;
			case R.id.text_fragment_step_know_dvd_play:
				mKey = 24593;
				work();
				break;
			case R.id.text_fragment_step_know_dvd_power:
				mKey = 24587;
				work();
				break;
			case R.id.text_fragment_step_know_dvd_right:
				mKey = 24585;
				work();
				break;
			case R.id.text_fragment_step_know_dvd_standard:
				mKey = 24603;
				work();
				break;
			case R.id.text_fragment_step_know_dvd_stop:
				mKey = 24599;
				work();
				break;
			case R.id.text_fragment_step_know_dvd_title:
				mKey = 24607;
				work();
				break;
			case R.id.text_fragment_step_know_dvd_up:
				mKey = 24579;
				work();
				break;
			case R.id.text_fragment_step_know_dvd_up_song:
				mKey = 24597;
				work();
				break;
			}
		} else if (type.equals("STB")) {
			switch (view.getId()) {
			// The STB digit keys are not in digit order: 0 maps to 16407, while 1 to 9 run from
			// 16387 to 16403 in steps of 2.
			case R.id.text_fragment_step_know_stb0:
				mKey = 16407;
				work();
				break;
			case R.id.text_fragment_step_know_stb1:
				mKey = 16387;
				work();
				break;
			case R.id.text_fragment_step_know_stb2:
				mKey = 16389;
				work();
				break;
			case R.id.text_fragment_step_know_stb3:
				mKey = 16391;
				work();
				break;
			case R.id.text_fragment_step_know_stb4:
				mKey = 16393;
				work();
				break;
			case R.id.text_fragment_step_know_stb5:
				mKey = 16395;
				work();
				break;
			case R.id.text_fragment_step_know_stb6:
				mKey = 16397;
				work();
				break;
			case R.id.text_fragment_step_know_stb7:
				mKey = 16399;
				work();
				break;
			case R.id.text_fragment_step_know_stb8:
				mKey = 16401;
				work();
				break;
			case R.id.text_fragment_step_know_stb9:
				mKey = 16403;
				work();
				break;
			case R.id.text_fragment_step_know_stb_await:
				mKey = 16385;
				work();
				break;
			case R.id.text_fragment_step_know_stb_back:
				mKey = 16409;
				work();
				break;
			case R.id.text_fragment_step_know_stb_chanel_in:
				mKey = 16425;
				work();
				break;
			case R.id.text_fragment_step_know_stb_chanel_out:
				mKey = 16427;
				work();
				break;
			case R.id.text_fragment_step_know_stb_down:
				mKey = 16419;
				work();
				break;
			case R.id.text_fragment_step_know_stb_guide:
				mKey = 16405;
				work();
				break;
			case R.id.text_fragment_step_know_stb_left:
				mKey = 16413;
				work();
				break;
			case R.id.text_fragment_step_know_stb_menu:
				mKey = 16429;
				work();
				break;
			case R.id.text_fragment_step_know_stb_ok:
				mKey = 16415;
				work();
				break;
			case R.id.text_fragment_step_know_stb_right:
				mKey = 16417;
				work();
				break;
			case R.id.text_fragment_step_know_stb_up:
				mKey = 16411;
				work();
				break;
			case R.id.text_fragment_step_know_stb_volume_in:
				mKey = 16421;
				work();
				break;
			case R.id.text_fragment_step_know_stb_volume_out:
				mKey = 16423;
				work();
				break;
			}
		} else if (type.equals("TV")) {
			switch (view.getId()) {
			// The TV digits work the same way: 1 to 9 map to 8207 to 8223 in steps of 2, and 0
			// maps to 8227.
			case R.id.text_fragment_step_know_tv0:
				mKey = 8227;
				work();
				break;
			case R.id.text_fragment_step_know_tv1:
				mKey = 8207;
				work();
				break;
			case R.id.text_fragment_step_know_tv2:
				mKey = 8209;
				work();
				break;
			case R.id.text_fragment_step_know_tv3:
				mKey = 8211;
				work();
				break;
			case R.id.text_fragment_step_know_tv4:
				mKey = 8213;
				work();
				break;
			case R.id.text_fragment_step_know_tv5:
				mKey = 8215;
				work();
				break;
			case R.id.text_fragment_step_know_tv6:
				mKey = 8217;
				work();
				break;
			case R.id.text_fragment_step_know_tv7:
				mKey = 8219;
				work();
				break;
			case R.id.text_fragment_step_know_tv8:
				mKey = 8221;
				work();
				break;
			case R.id.text_fragment_step_know_tv9:
				mKey = 8223;
				work();
				break;
			case R.id.text_fragment_step_know_tv_avtv:
				mKey = 8229;
				work();
				break;
			case R.id.text_fragment_step_know_tv_back:
				mKey = 8231;
				work();
				break;
			case R.id.text_fragment_step_know_tv_chanel_in:
				mKey = 8195;
				work();
				break;
			case R.id.text_fragment_step_know_tv_chanel_out:
				mKey = 8199;
				work();
				break;
			case R.id.text_fragment_step_know_tv_down:
				mKey = 8241;
				work();
				break;
			case R.id.text_fragment_step_know_tv_left:
				mKey = 8237;
				work();
				break;
			case R.id.text_fragment_step_know_tv_menu:
				mKey = 8197;
				work();
				break;
			case R.id.text_fragment_step_know_tv_mute:
				mKey = 8205;
				work();
				break;
			case R.id.text_fragment_step_know_tv_ok:
				mKey = 8233;
				work();
				break;
			case R.id.text_fragment_step_know_tv_power:
				mKey = 8203;
				work();
				break;
			case R.id.text_fragment_step_know_tv_right:
				mKey = 8239;
				work();
				break;
			case R.id.text_fragment_step_know_tv_select:
				mKey = 8225;
				work();
				break;
			case R.id.text_fragment_step_know_tv_up:
				mKey = 8235;
				work();
				break;
			case R.id.text_fragment_step_know_tv_volume_in:
				mKey = 8201;
				work();
				break;
			case R.id.text_fragment_step_know_tv_volume_out:
				mKey = 8193;
				work();
				break;
			}
		}
	}

	/**
	 * The key the up, next and auto buttons send: power for AIR and TV, the oc key for DVD and
	 * the volume-in key for STB, going by the names in addKeyToDevice.
	 */
	private int testKey() {
		// The up, next and auto controls send this key, so a user can test each candidate with the
		// same press.
		if (type.equals("DVD")) {
			return 24609;
		} else if (type.equals("STB")) {
			return 16421;
		} else if (type.equals("TV")) {
			return 8203;
		}
		return 49153;
	}

	final void work() {
		byte[] array = null;
		// Air commands come from the AIR object held by the device. The other types go through
		// getCmd.
		if (type.equals("AIR")) {
			try {
				// The brand position is a slot in mSmatchIndexList, and that slot's string is
				// parsed as an index into mCmdDataList. For example, position 2 holding "15"
				// selects mCmdDataList.get(15), and 15 becomes mCodeIndex. Saving loads both the
				// same way for the position shown.
				mCodeIndex = Integer.parseInt(mSmatchIndexList.get(mDevice
						.GetBrandPos()));
				mCmdData = mCmdDataList.get(mCodeIndex);
				array = ((ETAirDevice) mDevice).GetAir().search(mCodeIndex, mCmdData, mKey);
			} catch (Exception e) {
				e.printStackTrace();
				// If any lookup fails for an air device, the method returns without calling
				// Transmit.
				return;
			}
		} else {
			// This branch has no try block, so a failed parse or an out-of-range list index is
			// thrown back to whoever called work().
			mCodeIndex = Integer.parseInt(mSmatchIndexList.get(mDevice
					.GetBrandPos()));
			mCmdData = mCmdDataList.get(mCodeIndex);
			// getCmd returns null when its search fails, and that null array is still passed to
			// Transmit.
			array = getCmd(mKey);
		}
		// The bytes go to the device described by zigData.mCurrentDeviceInfo. The call runs on
		// whichever thread called work(), including the auto-run worker.
		Constant.mSerial.Transmit(MainApplication.zigData.mCurrentDeviceInfo,
				array);
	}

	private void refreshAirIcons() {
		// Only the air layout shows these icons, so other types do nothing here.
		if (type.equals("AIR")) {
			ETAirDevice airDevice = (ETAirDevice) mDevice;
			if (airDevice.GetPower() == 1) {
				// Modes 1 to 5 map to the auto, cold, drying, wind and warm icons. Any other value
				// leaves the mode icon unchanged.
				switch (airDevice.GetMode()) {
				case 1:
					mTextViewMode.setCompoundDrawablesWithIntrinsicBounds(null,
							null, getResources().getDrawable(
									R.drawable.ic_air_mode_auto), null);
					break;
				case 2:
					mTextViewMode.setCompoundDrawablesWithIntrinsicBounds(null,
							null, getResources().getDrawable(
									R.drawable.ic_air_mode_cold), null);
					break;
				case 3:
					mTextViewMode.setCompoundDrawablesWithIntrinsicBounds(null,
							null, getResources().getDrawable(
									R.drawable.ic_air_mode_drying), null);
					break;
				case 4:
					mTextViewMode.setCompoundDrawablesWithIntrinsicBounds(null,
							null, getResources().getDrawable(
									R.drawable.ic_air_mode_wind), null);
					break;
				case 5:
					mTextViewMode.setCompoundDrawablesWithIntrinsicBounds(null,
							null, getResources().getDrawable(
									R.drawable.ic_air_mode_warm), null);
					break;
				}

				// Wind rate 1 shows the auto icon, and 2, 3 and 4 show low, mid and high. Other
				// values keep the previous icon.
				switch (airDevice.GetWindRate()) {
				case 1:
					mTextViewSpeed.setCompoundDrawablesWithIntrinsicBounds(
							null, null, getResources().getDrawable(
									R.drawable.ic_air_mode_auto), null);
					break;
				case 4:
					mTextViewSpeed.setCompoundDrawablesWithIntrinsicBounds(
							null, null, getResources().getDrawable(
									R.drawable.ic_air_mode_speed_high), null);
					break;
				case 3:
					mTextViewSpeed.setCompoundDrawablesWithIntrinsicBounds(
							null, null, getResources().getDrawable(
									R.drawable.ic_air_mode_speed_mid), null);
					break;
				case 2:
					mTextViewSpeed.setCompoundDrawablesWithIntrinsicBounds(
							null, null, getResources().getDrawable(
									R.drawable.ic_air_mode_speed_low), null);
					break;
				}

				// When the auto wind-direction flag is 1, the manual direction value is ignored.
				// Direction 1, 2 and 3 show up, mid and down.
				if (airDevice.GetAutoWindDir() == 1) {
					mTextViewDir.setCompoundDrawablesWithIntrinsicBounds(null,
							null, getResources().getDrawable(
									R.drawable.ic_air_mode_auto), null);
				} else {
					switch (airDevice.GetWindDir()) {
					case 3:
						mTextViewDir.setCompoundDrawablesWithIntrinsicBounds(
								null, null, getResources().getDrawable(
										R.drawable.ic_air_dir_down), null);
						break;
					case 2:
						mTextViewDir.setCompoundDrawablesWithIntrinsicBounds(
								null, null, getResources().getDrawable(
										R.drawable.ic_air_dir_mid), null);
						break;
					case 1:
						mTextViewDir.setCompoundDrawablesWithIntrinsicBounds(
								null, null, getResources().getDrawable(
										R.drawable.ic_air_dir_up), null);
						break;
					}
				}

				// Temperature is only shown in cooling and heating modes
				if (airDevice.GetMode() == 2
						|| airDevice.GetMode() == 5) {
					mTextViewTemp
							.setText(String.valueOf(airDevice.GetTemp()));
				} else {
					mTextViewTemp.setText("");
				}
			} else {
				// While the device is off, all three icons reset to the auto icon and the
				// temperature is blanked.
				mTextViewMode.setCompoundDrawablesWithIntrinsicBounds(null,
						null,
						getResources().getDrawable(R.drawable.ic_air_mode_auto),
						null);
				mTextViewSpeed
						.setCompoundDrawablesWithIntrinsicBounds(
								null,
								null,
								getResources().getDrawable(R.drawable.ic_air_mode_auto),
								null);
				mTextViewDir
						.setCompoundDrawablesWithIntrinsicBounds(
								null,
								null,
								getResources().getDrawable(R.drawable.ic_air_mode_auto),
								null);
				mTextViewTemp.setText("");
			}
		}
	}

	private void save() {
		final Dialog dialog = new Dialog(this, R.style.CommonDialog);
		// The dialog can only be closed with its own buttons, not by tapping outside it.
		dialog.setCanceledOnTouchOutside(false);
		View view = getLayoutInflater().inflate(R.layout.dialog_zig_edit_dname,
				null);
		TextView dialog_name = (TextView) view.findViewById(R.id.dialog_name);
		dialog_name.setText(R.string.string_device_name);
		View ll_dialog = view.findViewById(R.id.ll_dialog);
		// The ll_dialog part of the shared rename layout is hidden, leaving only the name field.
		ll_dialog.setVisibility(View.GONE);
		TextView tv_name = (TextView) view
				.findViewById(R.id.tv_zig_dialog_new_name);
		tv_name.setText(R.string.str_device_name);
		final EditText edit_new_name = (EditText) view
				.findViewById(R.id.tv_zig_edit_new_name);
		View resume = view.findViewById(R.id.btn_zig_resume);
		resume.setOnClickListener((view1) -> {
			String new_name = edit_new_name.getText().toString()
					.trim();
			// The name is trimmed first, so input made only of spaces counts as empty. The user
			// gets a toast and the dialog stays open.
			if (new_name.length() < 1) {
				Toast.makeText(StepKnowAirActivity.this,
								R.string.str_device_name_length_error,
								Toast.LENGTH_LONG).show();
				return;
			}
			// Keys are generated before the device is added to the group and before
			// ETGlobal.mPage.save(). The saved device then holds the keys of the currently
			// selected code set, which is loaded here in case no key has been sent for it.
			mCodeIndex = Integer.parseInt(mSmatchIndexList.get(mDevice.GetBrandPos()));
			mCmdData = mCmdDataList.get(mCodeIndex);
			addKeyToDevice();
			mDevice.SetDeviceName(new_name);
			// The device is added to the group before the page is saved, so the save call writes
			// it out along with the rest of the page.
			mGroup.AddDevice(mDevice);
			// Only air devices get the code-group index and command data stored on them, and they
			// are saved with state 0.
			if (type.equals("AIR")) {
				((ETAirDevice) mDevice).SetState(0);
				mDevice.SetCodeGroupIndex(mCodeIndex);
				mDevice.SetCmdData(mCmdData);
			}
			ETGlobal.mPage.save();
			dialog.dismiss();
			// After the page is saved, both the dialog and the activity close.
			finish();
		});
		View cancel = view.findViewById(R.id.btn_zig_cancel);
		// Cancel only closes the dialog and leaves the activity on the current candidate.
		cancel.setOnClickListener((view1) -> dialog.dismiss());
		dialog.setContentView(view);
		dialog.show();
		// The soft keyboard is toggled 100 ms after show() so the dialog is on screen first.
		new Handler().postDelayed(() -> {
			InputMethodManager imm = (InputMethodManager) StepKnowAirActivity.this
					.getSystemService(INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		}, 100);
	}

	private void addKeyToDevice() {
		// Builds one ETKey for every key of the device type, named from string resources or digit
		// text. Each key's bytes come from the code set in mCodeIndex and mCmdData, so both must
		// be loaded first.
		int start = 0;
		String name = null;
		if (type.equals("AIR")) {
			// Air keys are the 7 consecutive codes 49153 to 49159, which match the air buttons in
			// onClick.
			start = 49153;
			int deviceCount = 7;
			byte[] phoneValue = null;
			for (int i = 0; i < deviceCount; i++) {
				switch (start) {
				case 49153:
					name = getString(R.string.str_other_power);
					break;
				case 49154:
					name = getString(R.string.str_other_mode);
					break;
				case 49155:
					name = getString(R.string.str_other_wind_speed);
					break;
				case 49156:
					name = getString(R.string.str_other_wind_dir_hand);
					break;
				case 49157:
					name = getString(R.string.str_other_wind_dir_auto);
					break;
				case 49158:
					name = getString(R.string.str_other_tempadd);
					break;
				case 49159:
					name = getString(R.string.str_other_tempsub);
					break;
				}
				try {
					// If search throws, phoneValue keeps the bytes from the previous key, or null
					// for the first key, and that value is stored.
					phoneValue = ((ETAirDevice) mDevice).GetAir()
							.search(mCodeIndex, mCmdData, start);
				} catch (Exception e) {
					e.printStackTrace();
				}
				ETKey key = new ETKey();
				key.SetKey(start);
				key.SetKeyName(name);
				key.SetKeyValue(phoneValue);
				// Keys are added at indexes 0 up to count - 1, in the order of their key codes.
				mDevice.AddKey(i, key);
				start++;
			}
		} else if (type.equals("DVD")) {
			// DVD keys step by 2: 19 keys starting at 24577 end at 24577 + 2 × 18 = 24613, the
			// last name case.
			start = 24577;
			int deviceCount = 19;
			for (int i = 0; i < deviceCount; i++) {
				switch (start) {
				case 24577:
					name = getString(R.string.str_dir_left);
					break;
				case 24579:
					name = getString(R.string.str_dir_up);
					break;
				case 24581:
					name = getString(R.string.str_other_ok);
					break;
				case 24583:
					name = getString(R.string.str_dir_down);
					break;
				case 24585:
					name = getString(R.string.str_dir_right);
					break;
				case 24587:
					name = getString(R.string.str_other_power);
					break;
				case 24589:
					name = getString(R.string.str_other_mute);
					break;
				case 24591:
					name = getString(R.string.str_media_fb);
					break;
				case 24593:
					name = getString(R.string.str_media_play);
					break;
				case 24595:
					name = getString(R.string.str_media_ff);
					break;
				case 24597:
					name = getString(R.string.str_media_front);
					break;
				case 24599:
					name = getString(R.string.str_media_stop);
					break;
				case 24601:
					name = getString(R.string.str_media_next);
					break;
				case 24603:
					name = getString(R.string.str_other_standard);
					break;
				case 24605:
					name = getString(R.string.str_media_pause);
					break;
				case 24607:
					name = getString(R.string.str_other_title);
					break;
				case 24609:
					name = getString(R.string.str_other_oc);
					break;
				case 24611:
					name = getString(R.string.str_other_menu);
					break;
				case 24613:
					name = getString(R.string.str_other_back);
					break;
				}
				// Each stored key value is the code-set command for this key. It is built from
				// mCodeIndex and mCmdData as loaded for the selected code set before saving.
				byte[] buffer = getCmd(start);
				ETKey key = new ETKey();
				key.SetKey(start);
				key.SetKeyName(name);
				key.SetKeyValue(buffer);
				mDevice.AddKey(i, key);
				start += 2;
			}
		} else if (type.equals("STB")) {
			start = 16385;
			int deviceCount = 23;
			// The STB keys step by 2 from 16385, and 23 keys end at 16385 + 2 × 22 = 16429, the
			// last name case.
			for (int i = 0; i < deviceCount; i++) {
				switch (start) {
				case 16385:
					name = getString(R.string.str_media_pause);
					break;
				case 16387:
					// Digit keys are named with literal digit strings, not resources.
					name = "1";
					break;
				case 16389:
					name = "2";
					break;
				case 16391:
					name = "3";
					break;
				case 16393:
					name = "4";
					break;
				case 16395:
					name = "5";
					break;
				case 16397:
					name = "6";
					break;
				case 16399:
					name = "7";
					break;
				case 16401:
					name = "8";
					break;
				case 16403:
					name = "9";
					break;
				case 16405:
					name = getString(R.string.str_stb_guide);
					break;
				case 16407:
					name = "0";
					break;
				case 16409:
					name = getString(R.string.str_other_back);
					break;
				case 16411:
					name = getString(R.string.str_dir_up);
					break;
				case 16413:
					name = getString(R.string.str_dir_left);
					break;
				case 16415:
					name = getString(R.string.str_other_ok);
					break;
				case 16417:
					name = getString(R.string.str_dir_right);
					break;
				case 16419:
					name = getString(R.string.str_dir_down);
					break;
				case 16421:
					name = getString(R.string.str_stb_volume_in);
					break;
				case 16423:
					name = getString(R.string.str_stb_volume_out);
					break;
				case 16425:
					name = getString(R.string.str_stb_chanel_in);
					break;
				case 16427:
					name = getString(R.string.str_stb_chanel_out);
					break;
				case 16429:
					name = getString(R.string.str_other_menu);
					break;
				}
				byte[] buffer = getCmd(start);
				ETKey key = new ETKey();
				key.SetKey(start);
				key.SetKeyName(name);
				key.SetKeyValue(buffer);
				mDevice.AddKey(i, key);
				start += 2;
			}
		} else if (type.equals("TV")) {
			// TV keys step by 2: 25 keys starting at 8193 end at 8193 + 2 × 24 = 8241, the last
			// name case.
			start = 8193;
			int deviceCount = 25;
			for (int i = 0; i < deviceCount; i++) {
				switch (start) {
				case 8193:
					name = getString(R.string.str_stb_volume_out);
					break;
				case 8195:
					name = getString(R.string.str_stb_chanel_in);
					break;
				case 8197:
					name = getString(R.string.str_other_menu);
					break;
				case 8199:
					name = getString(R.string.str_stb_chanel_out);
					break;
				case 8201:
					name = getString(R.string.str_stb_volume_in);
					break;
				case 8203:
					name = getString(R.string.str_other_power);
					break;
				case 8205:
					name = getString(R.string.str_other_mute);
					break;
				case 8207:
					name = "1";
					break;
				case 8209:
					name = "2";
					break;
				case 8211:
					name = "3";
					break;
				case 8213:
					name = "4";
					break;
				case 8215:
					name = "5";
					break;
				case 8217:
					name = "6";
					break;
				case 8219:
					name = "7";
					break;
				case 8221:
					name = "8";
					break;
				case 8223:
					name = "9";
					break;
				case 8225:
					name = getString(R.string.str_tv_select);
					break;
				case 8227:
					name = "0";
					break;
				case 8229:
					name = getString(R.string.str_tv_avtv);
					break;
				case 8231:
					name = getString(R.string.str_other_back);
					break;
				case 8233:
					name = getString(R.string.str_other_ok);
					break;
				case 8235:
					name = getString(R.string.str_dir_up);
					break;
				case 8237:
					name = getString(R.string.str_dir_left);
					break;
				case 8239:
					name = getString(R.string.str_dir_right);
					break;
				case 8241:
					name = getString(R.string.str_dir_down);
					break;
				}
				byte[] buffer = getCmd(start);
				ETKey key = new ETKey();
				key.SetKey(start);
				key.SetKeyName(name);
				key.SetKeyValue(buffer);
				mDevice.AddKey(i, key);
				start += 2;
			}
		}
	}

	private byte[] getCmd(int key) {
		// Builds the bytes for one key of the current code set with the static search method for
		// the device type.
		byte[] buffer = null;
		try {
			// There is no branch for "AIR", so an air device gets null here. Air bytes come from
			// GetAir().search instead.
			if (type.equals("DVD"))
				buffer = ParseDVD.search(mCodeIndex, mCmdData, key);
			else if (type.equals("STB"))
				buffer = ParseSTB.search(mCodeIndex, mCmdData, key);
			else if (type.equals("TV"))
				buffer = ParseTV.search(mCodeIndex, mCmdData, key);
		} catch (Exception e) {
			// A failed search is printed and null is returned, so callers may get null bytes.
			e.printStackTrace();
		}
		return buffer;
	}

}
