/*
 * Serves two modes chosen by the enterType extra: 1 edits the profile, with the mobile field
 * read-only and every field prefilled from the MOBILEPASSWORD preferences; any other value runs
 * the password-reset form. Save checks the network, validates the fields on the main thread, shows
 * a progress dialog and starts ModifyThread. The thread posts the fields to /app/account in mode 1
 * or /app/forget_pwd otherwise, and mHandler handles the reply on the main thread. The mobile,
 * name, city and email fields are written by resetPassword before the thread starts, and the
 * thread reads them from there.
 */
package com.ixroto.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixroto.appllication.MainApplication;
import com.ixroto.util.BaseMethod;
import com.ixroto.util.MResource;
import com.ixroto.util.MyLog;
import com.ixroto.util.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * 修改个人资料以及重设密码Activity
 */
public class ModifyDataActivity extends BaseAppCompatActivity implements View.OnClickListener {

	private EditText mobile_modify;
	private EditText name_modify;
	private EditText city_modify;
	private EditText email_modify;
	private Button back_bttn;
	private Button save_btn;
	private SharedPreferences mPreferences;
	private String sMobile, sName, sCity, sEmail;
	private String mobile, name, city, email;
	private static final String TAG = "ModifyDataActivity";
	private ProgressDialog myDialog = null;
	/**
	 * A missing extra gives 0, which takes the reset branch everywhere; only the value 3 also
	 * changes the title and the button text.
	 */
	private int enterType = 0; // 进入的类型，为1修改个人信息 为3 重设密码

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MainApplication.getInstance().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		enterType = getIntent().getIntExtra("enterType", 0);
		if (Utils.isRightToLeftMode()) {
			setContentView("R.layout.fragment_modify_data_rightmode");
		} else {
			setContentView(R.layout.fragment_modify_data);
		}
		mobile_modify = (EditText) findViewById("R.id.phone_modify_data");
		if (enterType == 1) {
			// Making the field unfocusable keeps the stored mobile number from being edited in
			// profile mode.
			mobile_modify.setFocusable(false);
		}
		name_modify = (EditText) findViewById("R.id.username_modify_data");
		city_modify = (EditText) findViewById("R.id.city_modify_data");
		email_modify = (EditText) findViewById("R.id.edittext_email");
		back_bttn = (Button) findViewById("R.id.back_bttn");
		save_btn = (Button) findViewById("R.id.save_btn");
		TextView titleTextView = (TextView) findViewById(R.id.tv_title);
		if (enterType == 3) {
			titleTextView.setText(R.string.string_reset_password);
			save_btn.setText(R.string.ok);
		}
		back_bttn.setOnClickListener(this);
		save_btn.setOnClickListener(this);

	}

	@Override
	protected void onResume() {
		super.onResume();
		sendBroadcast(new Intent("com.ixroto.backservice.INIT_ANYCHAT_SDK"));
	}

	@Override
	protected void onStart() {
		super.onStart();
		MyLog.i(TAG, "onstart");
		// Preferences are reloaded each time the activity starts, so in mode 1 the fields are
		// refilled with the saved values whenever the screen becomes visible again.
		mPreferences = getSharedPreferences("MOBILEPASSWORD", MODE_PRIVATE);
		sMobile = mPreferences.getString("MOBILE", "");
		sName = mPreferences.getString("name", "");
		sCity = mPreferences.getString("city", "");
		email = mPreferences.getString("email", "");
		if (enterType == 1) {
			mobile_modify.setText(sMobile);
			name_modify.setText(sName);
			city_modify.setText(sCity);
			email_modify.setText(email);
		} else {
			sEmail = email;
		}
	}

	protected void onDestroy() {
		super.onDestroy();
		MainApplication.getInstance().removeActivity(this);
	}

	/**
	 * 处理服务器返回结果
	 */
	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// The dialog is dismissed before the result is parsed, so it closes whatever the reply
			// is.
			if (myDialog != null) {
				if (myDialog.isShowing()) {
					myDialog.dismiss();
				}
			}
			String result = (String) msg.obj;
			// A null parse result ends handling silently, and a result other than "success" or
			// "failure" shows nothing.
			result = Utils.praseJson(result);
			if (result == null) {
				return;
			}
			if (enterType == 1) {
				if (result.equals("success")) {
					// The profile is saved locally only after the server reports success, using
					// the values taken from the fields when Save was pressed.
					SharedPreferences.Editor myeditor = mPreferences.edit();
					myeditor.putString("MOBILE", mobile);
					myeditor.putString("name", name);
					myeditor.putString("city", city);
					myeditor.putString("email", email);
					myeditor.commit();
					BaseMethod.showToast(getString("R.string.modify_success"),ModifyDataActivity.this);
				} else if (result.equals("failure")) {
					BaseMethod.showToast(getString("R.string.modify_failure"),ModifyDataActivity.this);
				}
			} else {
				if (result.equals("success")) {
					BaseMethod.showToast(R.string.string_find_pswd_suc, ModifyDataActivity.this);
					finish();
				} else if (result.equals("failure")) {
					BaseMethod.showToast(R.string.string_find_pswd_fail, ModifyDataActivity.this);
				}
			}
		}
	};

	public void onClick(View v) {

		int id = v.getId();
		if (id == MResource.getIdByName("R.id.back_bttn")) {
			finish();
		} else if (id == MResource.getIdByName("R.id.save_btn")) {
			// The network check runs before validation, so no field errors appear while offline.
			if (Utils.IsHaveInternet(this)) {
				resetPassword();
			} else {
				BaseMethod.showToast(getString("R.string.net_unavailable"),this);
			}
		}
	}

	/**
	 * 检查输入，无误则提交请求
	 */
	public void resetPassword() {
		mobile = mobile_modify.getText().toString().trim();
		name = name_modify.getText().toString().trim();
		city = city_modify.getText().toString().trim();
		email = email_modify.getText().toString().trim();
		if (TextUtils.isEmpty(mobile)) {
			mobile_modify.setError(getString("R.string.match_phone"));
		} else if (TextUtils.isEmpty(email)) {
			email_modify.setError(getString("R.string.string_input_email"));
		} else if (!email.matches("[_a-zA-Z\\d\\-\\./]+@[_a-zA-Z\\d\\-]+(\\.[_a-zA-Z\\d\\-]+)+")) {
			BaseMethod.showToast(getString("R.string.string_email_error"), ModifyDataActivity.this);
		} else if (TextUtils.isEmpty(name)) {
			name_modify.setError(getString("R.string.enter_name"));
		} else if (TextUtils.isEmpty(city)) {
			city_modify.setError(getString("R.string.enter_city"));
		} else {
			myDialog = ProgressDialog.show(this, getString("R.string.being_modify"),
					getString("R.string.waiting"), true);
			// The dialog is shown before the thread starts, and mHandler dismisses it when the
			// reply arrives.
			new ModifyThread().start();
		}
	}

	/**
	 * 修改个人信息联网线程
	 */
	class ModifyThread extends Thread {
		public void run() {
			super.run();
			try {
				// 修改
				String accountPath = enterType == 1 ? "/app/account" : "/app/forget_pwd";
				Message msg = Message.obtain();
				Map<String, String> params = new HashMap<String, String> ();
				params.put("mobile", mobile);
				params.put("name", name);
				params.put("city", city);
				params.put("email", email);
				// The request runs on this background thread; if it throws, the catch skips
				// sendMessage and mHandler is not called.
				msg.obj = Utils.sendPostResquest(ModifyDataActivity.this,
						accountPath, params, "UTF-8");
				mHandler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
