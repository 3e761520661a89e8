/*
 * Shows a gesture-unlock screen sized as a fraction of the display, checks the drawn gesture
 * against one saved in the USERINFO preferences and returns a result to the caller. The caller's
 * TYPE extra picks which saved gesture is compared and which result goes back: OPEN_LOCK returns
 * 102, other types return 12 with the type echoed, and the forgot-password link returns
 * RESULTCODE.
 */
package com.ixroto.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.ixroto.appllication.MainApplication;
import com.ixroto.util.BaseMethod;
import com.ixroto.util.MResource;
import com.ixroto.util.MyLog;
import com.smarthome.view.GestureUnlockView;

import java.util.ArrayList;

public class DoorLockActivity extends Activity {
	public static String	OPEN_LOCK			= "open_lock";
	public static String	CLOSE_PAS_GES		= "close_pas_ges";	// 关闭密码手势锁
	public static String	CLOSE_LOCK_GES		= "close_lock_ges";
	public static String	TYPE				= "type";
	// 请求码 结果码
	public static int		REQUESTCODE			= 401;
	public static int		RESULTCODE			= 402;

	private String			type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered here and removed again in onDestroy, so the two calls stay paired.
		MainApplication.getInstance().addActivity(this);
		setContentView(MResource.getIdByName("R.layout.activity_door_lock"));
		// Callers must pass TYPE: with no extras getExtras returns null, and a null type fails
		// later at the equals checks.
		type = getIntent().getExtras().getString(TYPE);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		WindowManager.LayoutParams params = getWindow().getAttributes();
		// For a 900-pixel-tall screen the window is 810 high; for 1920 it is 1536; width is always
		// 85 percent, e.g. 1080 gives 918.
		if (dm.heightPixels <= 1000) {
			params.height = (int) (dm.heightPixels * 0.9);
			params.width = (int) (dm.widthPixels * 0.85);
		} else {
			params.height = (int) (dm.heightPixels * 0.8);
			params.width = (int) (dm.widthPixels * 0.85);
		}
		initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MainApplication.getInstance().removeActivity(this);
	}

	private void initView() {
		TextView tx_forget_pswd = (TextView) findViewById(MResource.getIdByName("R.id.tx_forget_pswd"));
		tx_forget_pswd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Returns 402 with an empty intent so the caller can tell it apart from the
				// success codes.
				setResult(RESULTCODE, intent);
				DoorLockActivity.this.finish();
			}
		});
		final GestureUnlockView door_lock_view = (GestureUnlockView) findViewById(MResource.getIdByName("R.id.door_lock_view"));
		door_lock_view.setOnUnlockListener(new GestureUnlockView.OnUnlockListener() {
			@Override
			public boolean onUnlockFinished(ArrayList<Integer> password) {
				SharedPreferences spPref = getSharedPreferences("USERINFO", 0);
				String psd;
				MyLog.d("TAG", "type = " + type);
				// Only CLOSE_PAS_GES reads GESTURE_PASSWORD; every other type, OPEN_LOCK included,
				// reads GESTURE_LOCK_PASSWORD.
				if (type.equals(CLOSE_PAS_GES)) {
					psd = spPref.getString("GESTURE_PASSWORD", "");
				} else {
					psd = spPref.getString("GESTURE_LOCK_PASSWORD", "");
				}
				String s = "";
				// Points are joined with no separator, so [1, 2, 5] becomes "125" and must equal
				// the stored string exactly.
				for (Integer point : password) {
					s += point;
				}
				MyLog.d("password", "checking gesture password");
				if (s.equals(psd)) {
					return true;
				}
				return false;
			}

			@Override
			public void onSuccess() {
				if (type.equals(OPEN_LOCK)) {
					setResult(102);
					DoorLockActivity.this.finish();
				} else {
					Intent intent = new Intent();
					// result_type tells the caller which gesture was confirmed.
					intent.putExtra("result_type", type);
					setResult(12, intent);
					DoorLockActivity.this.finish();
				}
			}

			@Override
			public void onFail() {
				BaseMethod.showToast(MResource.getIdByName("R.string.login_psd_error"), DoorLockActivity.this);
				// Clears the drawn path so the user can try again.
				door_lock_view.reset();
			}

		});
	}
}
