/*
 * Password change form: changePassword validates the old, new and confirm fields on the main
 * thread, shows a progress dialog and starts ModifyPassThread. The thread posts the old and new
 * passwords to /app/password and always sends a message to mHandler. On success the handler saves
 * the new password with Utils.saveUserInfo, finishes every activity tracked by MainApplication,
 * removes PASSWORD from the USERINFO preferences and opens LoginActivity; on any other outcome it
 * shows a toast.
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

import com.ixroto.appllication.MainApplication;
import com.ixroto.util.BaseMethod;
import com.ixroto.util.MResource;
import com.ixroto.util.MyLog;
import com.ixroto.util.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * 修改密码
 */
public class ModifyPassActivity extends BaseAppCompatActivity implements View.OnClickListener {

	private EditText old_pass;
	private EditText new_pass;
	private EditText renew_pass;
	private Button back_pass;
	private Button save_pass;
	/**
	 * These are set on the main thread before the thread starts, and ModifyPassThread reads them
	 * from there.
	 */
	private String oldPass, newPass, renewPass;
	private ProgressDialog myDialog = null;
	private static final String TAG = "ModifyPassActivity";
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		MainApplication.getInstance().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (Utils.isRightToLeftMode()) {
			setContentView("R.layout.fragment_modify_pass_rightmode");
		} else {
			setContentView(R.layout.fragment_modify_pass);
		}
		old_pass = (EditText) findViewById("R.id.old_pass_modify");
		new_pass = (EditText) findViewById("R.id.new_pass_modify");
		renew_pass = (EditText) findViewById("R.id.renew_pass_modify");
		back_pass = (Button) findViewById("R.id.back");
		save_pass = (Button) findViewById("R.id.save_pass");
		back_pass.setOnClickListener(this);
		save_pass.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 每次Resume这个页面时，通过广播通知初始化AnyChat SDK
		sendBroadcast(new Intent("com.ixroto.backservice.INIT_ANYCHAT_SDK"));
	}

	protected void onStart() {
		super.onStart();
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
			String result = (String) msg.obj;
			// obj is null when the request threw, because the thread sends its message anyway with
			// obj left unset.
			if (result != null) {
				result = Utils.praseJson(result);
				if (result != null && result.equals("success")) {
					Utils.saveUserInfo(ModifyPassActivity.this, "", newPass, null);
					// myDialog is always set in changePassword before the thread starts, so each
					// branch can dismiss it.
					myDialog.dismiss();
					BaseMethod.showToast(getString(R.string.modify_password_success)+","
					+ getString(R.string.new_login_other_dialog_alert_login), ModifyPassActivity.this);
					// 修改密码成功, 清空之前所有Activity, 跳转到登录界面
					MainApplication.getInstance().finishAllActivity();
					SharedPreferences info = getSharedPreferences("USERINFO", MODE_PRIVATE);
					// apply writes the removal to storage in the background, without blocking the
					// main thread.
					info.edit().remove("PASSWORD").apply();
					Intent intent = new Intent(ModifyPassActivity.this, LoginActivity.class);
					startActivity(intent);
				} else {
					myDialog.dismiss();
					BaseMethod.showToast(getString("R.string.modify_password_failure"),
							ModifyPassActivity.this);
				}
			} else {
				myDialog.dismiss();
				BaseMethod.showToast(getString("R.string.get_empty_data"),ModifyPassActivity.this);
			}
		}
	};

	public void onClick(View v) {
		int id=v.getId();
		if (id == MResource.getIdByName("R.id.back")) {
			finish();
		} else if (id == MResource.getIdByName("R.id.save_pass")) {
			if (Utils.IsHaveInternet(this)) {
				changePassword();
			} else {
				BaseMethod.showToast(getString("R.string.net_unavailable"),this);
			}
		}
	}

	/**
	 * 检查输入，无误则提交修改密码请求
	 */
	public void changePassword() {
		// The passwords are not trimmed, so leading and trailing spaces count toward both the
		// emptiness and the match checks.
		oldPass = old_pass.getText().toString();
		newPass = new_pass.getText().toString();
		renewPass = renew_pass.getText().toString();
		if (TextUtils.isEmpty(oldPass)) {
			BaseMethod.showToast(getString("R.string.enter_pass"), this);
			return;
		}
		if (TextUtils.isEmpty(newPass)) {
			BaseMethod.showToast(getString("R.string.enter_pass"), this);
			return;
		}
		// An empty confirm field fails this equality check against a non-empty new password.
		if (!newPass.equals(renewPass)) {
			BaseMethod.showToast(getString("R.string.different_password"),
					this);
		} else {
			myDialog = ProgressDialog.show(this,
					getString("R.string.being_modify"),
					getString("R.string.waiting"),
					true);
			new ModifyPassThread().start();
		}
	}

	/**
	 * 修改密码联网线程
	 */
	class ModifyPassThread extends Thread {
		public void run() {
			// The message is obtained before the try and sent after it, so the handler receives a
			// message even when the request throws.
			Message msg = Message.obtain();
			super.run();
			try {
				Map<String, String> params = new HashMap<String, String> ();
				params.put("old_password", oldPass);
				params.put("new_password", newPass);
				MyLog.i(TAG, "send modify password request");
				msg.obj = Utils.sendPostResquest(ModifyPassActivity.this,
						"/app/password", params, "UTF-8");
				MyLog.i(TAG, "msg.obj->"+msg.obj);
			} catch (Exception e) {
				e.printStackTrace();
			}
			mHandler.sendMessage(msg);
		}
	}
}
