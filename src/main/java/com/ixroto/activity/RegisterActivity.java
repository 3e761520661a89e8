/*
 * Collects account details, checks them locally and posts them to the server's /app/signup path on
 * a background thread. onCreate chooses a left-to-right or right-to-left layout and routes every
 * clickable view to the single onClick dispatcher. It also shows a region checkbox, but only for
 * the zh-CN locale. When the register button is pressed, onClick reads the fields into activity
 * fields and runs an ordered chain of checks that stops at the first failure. If all checks pass,
 * it shows a progress dialog and starts RegisterThread. The thread hands the raw response to
 * mHandler, which opens LoginActivity on success or shows a failure message based on the
 * response's code.
 */
package com.ixroto.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ixroto.appllication.MainApplication;
import com.ixroto.util.BaseMethod;
import com.ixroto.util.MResource;
import com.ixroto.util.MyLog;
import com.ixroto.util.Utils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseAppCompatActivity implements View.OnClickListener {

	private EditText mobile_reg;
	private EditText password_reg;
	private EditText password_reg_again;
	private EditText name_reg;
	private EditText city_reg;
	private EditText email_reg;
	private Button back_reg;
	private Button register_reg;
	
	private Button eyesButton;
	private Button eyesButton2;
	
	private ProgressDialog myDialog = null;
	private String mobile;
	private String password;
	private String passwordAgain;
	private String username;
	private String city;
	private String device;
	private String email;
	
	private RelativeLayout relativeLayout = null;
	private LinearLayout linearLayout = null;
	
	private CheckBox mCheckPos;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MainApplication.getInstance().addActivity(this);
		// The window feature must be requested before either setContentView call below.
		requestWindowFeature(Window.FEATURE_NO_TITLE); //去掉标题栏 (Activity中设置标题栏)
		if(Utils.isRightToLeftMode())
			setContentView("R.layout.fragment_register_rightmode");
		else
			setContentView(R.layout.fragment_register);
		
		mobile_reg = (EditText)findViewById("R.id.id_reg");
		password_reg = (EditText)findViewById("R.id.password_reg");
		password_reg_again = (EditText)findViewById("R.id.password_reg_again");
		name_reg = (EditText)findViewById("R.id.username_reg");
		city_reg = (EditText)findViewById("R.id.city_reg");
		email_reg = (EditText)findViewById("R.id.edittext_email");
		back_reg = (Button)findViewById("R.id.back_reg");
		register_reg = (Button)findViewById("R.id.register_reg");
		
		relativeLayout = (RelativeLayout)findViewById("R.id.relativelayout");
		linearLayout = (LinearLayout)findViewById("R.id.linearlayout");
		
		eyesButton = (Button)findViewById(R.id.button_eyes);
		eyesButton2 = (Button)findViewById(R.id.button_eyes2);
		eyesButton2.setOnClickListener(this);
		eyesButton.setOnClickListener(this);
		
		back_reg.setOnClickListener(this);
		register_reg.setOnClickListener(this);
		
		// The two container views are wired only when findViewById returned them. A tap on either
		// one hides the soft keyboard in onClick.
		if(relativeLayout != null)
			relativeLayout.setOnClickListener(this);
		if(linearLayout != null)
			linearLayout.setOnClickListener(this);
		
		// Mode 0 is Context.MODE_PRIVATE.
		final SharedPreferences mPreferences = getSharedPreferences("USERINFO", 0);
		mCheckPos=(CheckBox)findViewById("R.id.check_position");
		mCheckPos.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The stored flag is the inverse of the checkbox: checking it stores false for
				// POS_CHINA_LOGIN, and unchecking it stores true.
				mPreferences.edit().putBoolean("POS_CHINA_LOGIN", !isChecked).apply();
			}

		});
		Locale.getDefault().getDisplayLanguage();
		String lang=Locale.getDefault().getLanguage();
		String cty=Locale.getDefault().getCountry();
		// Both the language and the country must match, so zh-CN shows the box while zh-TW or
		// en-CN hide it. With no stored flag the default is true, so the box starts unchecked.
		if(lang.contentEquals("zh")&&cty.contentEquals("CN"))
		{
			mCheckPos.setVisibility(View.VISIBLE);
			// The listener is already attached, so if this changes the box it fires and writes
			// back the value just read, which leaves the preference as it was.
			mCheckPos.setChecked(!mPreferences.getBoolean("POS_CHINA_LOGIN", true));
		}else
			mCheckPos.setVisibility(View.GONE);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Sends this broadcast each time the activity returns to the foreground, not only on first
		// creation.
		sendBroadcast(new Intent("com.ixroto.backservice.INIT_ANYCHAT_SDK"));
	}
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the addActivity call in onCreate, so the application's list drops this
		// activity once it is destroyed.
		MainApplication.getInstance().removeActivity(this);
	}
	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		// The layout, back and register ids are resolved by name through MResource, while the eye
		// buttons are compared with R.id directly. The keyboard is hidden with relativeLayout's
		// window token, which belongs to the same window as the tapped view.
		if(viewId == MResource.getIdByName("R.id.relativelayout") || viewId == MResource.getIdByName("R.id.linearlayout"))
		{
			InputMethodManager imm = (InputMethodManager)getApplication().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(relativeLayout.getWindowToken(), 0);
		}
		else if(viewId == MResource.getIdByName("R.id.back_reg"))
		{
			finish();
		/**********************   用户注册  *************************/
		}else if(viewId == MResource.getIdByName("R.id.register_reg"))
		{
			if(Utils.IsHaveInternet(RegisterActivity.this) == true)
			{
				// Only the account name is lowercased. For example, " User_1 " becomes "user_1".
				// Passwords are trimmed, and name, city and email are taken exactly as typed.
				mobile = mobile_reg.getText().toString().trim().toLowerCase();
				password = password_reg.getText().toString().trim();
				passwordAgain = password_reg_again.getText().toString().trim();
				
				username = name_reg.getText().toString();
				city = city_reg.getText().toString();
				email = email_reg.getText().toString();
				// The device id is the IMEI from Utils when that is non-null, and otherwise the
				// Secure.ANDROID_ID value.
				if(Utils.getIMEI(RegisterActivity.this) == null )
				{
					device = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
				}
				else{
					device = Utils.getIMEI(RegisterActivity.this);
				}
				// The checks run in order, and the first failure shows its message and sends
				// nothing. For example, "0520abc" fails the prefix check even though its
				// characters are allowed, "a-b" fails the character check, and a 65-character name
				// fails the length limit.
				if("".equals(mobile))
				{
					//手机号码不能为空，请重新输入
					BaseMethod.showToast(getString("R.string.enter_phone"), RegisterActivity.this);
				}else if(mobile.matches("^0520.*$"))
				{
					//用户名不能以0520开头，请重新输入
					BaseMethod.showToast(getString("R.string.name_match_pass_error2"), RegisterActivity.this);
				}else if(!mobile.matches("[a-zA-Z0-9_]{1,64}"))
				{
					//用户名长度在1~64，只能包含字母、数字和下划线，请重新输入
					BaseMethod.showToast(getString("R.string.name_match_pass_error"), RegisterActivity.this);
				}else if("".equals(email))
				{
					//邮箱地址不能为空，请重新输入
					BaseMethod.showToast(getString("R.string.string_input_email"), RegisterActivity.this);
				}else if(!email.matches("[_a-zA-Z\\d\\-\\./]+@[_a-zA-Z\\d\\-]+(\\.[_a-zA-Z\\d\\-]+)+"))
				{
					//邮箱地址不规范，请重新输入
					email_reg.setError(getString("R.string.string_email_error"));
				}else if("".equals(password))
				{
					//密码不能为空，请重新输入
					BaseMethod.showToast(getString("R.string.enter_pass"), RegisterActivity.this);
				}else if("".equals(passwordAgain))
				{
					//密码不能为空,请重新输入
					BaseMethod.showToast(getString("R.string.enter_pass"), RegisterActivity.this);
				}else if(!(password.equals(passwordAgain)))
				{
					//两次输入密码不一致，请重新确认
					password_reg_again.setError(getString("R.string.new_pas_error"));
				}else if("".equals(username))
				{
					//请输入真实姓名
					BaseMethod.showToast(getString("R.string.enter_name"), RegisterActivity.this);
				}else if("".equals(city))
				{
					//请输入所在城市
					BaseMethod.showToast(getString("R.string.enter_city"), RegisterActivity.this);
				}else if("".equals(device))
				{
					//设备IMEI不存在
					BaseMethod.showToast(getString("R.string.enter_imei"), RegisterActivity.this);
				}else if(mobile.length() == 0)
				{
					//请输入正确手机号码
					BaseMethod.showToast(getString("R.string.match_phone"), RegisterActivity.this);
				}else if(!(password.matches("^\\w{6,16}$")))
				{
					//密码不能小于6位大于16位
					password_reg.setError(getString("R.string.match_pass"));
				}
				else{
					// The indeterminate dialog stays up until mHandler dismisses it.
					myDialog = ProgressDialog.show(RegisterActivity.this, getString("R.string.being_register"), getString("R.string.waiting"), true);
					// The request runs off the main thread because it does network I/O. It reads
					// the activity fields assigned just above.
					new Thread(new RegisterThread()).start();
				}
			}else{
				//网络不可用，请检查网络连接
				BaseMethod.showToast(getString("R.string.net_unavailable"), RegisterActivity.this);
			}
		}else if(viewId == R.id.button_eyes)
		{
			if(password_reg.getInputType() == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)
			{
				password_reg.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				eyesButton.setBackground(getResources().getDrawable(R.drawable.eyes_closed));
			}else{
				password_reg.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				eyesButton.setBackground(getResources().getDrawable(R.drawable.eyes_open));
			}
		}else if(viewId == R.id.button_eyes2)
		{
			if(password_reg_again.getInputType() == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)
			{
				password_reg_again.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				eyesButton2.setBackground(getResources().getDrawable(R.drawable.eyes_closed));
			}else{
				password_reg_again.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				eyesButton2.setBackground(getResources().getDrawable(R.drawable.eyes_open));
			}
		}
	}
	
	/**
	 * Builds the signup form from the fields filled in by onClick and posts it as UTF-8. The raw
	 * response string is passed on as msg.obj.
	 */
	class RegisterThread implements Runnable {

		@Override
		public void run() {
			try {						
				// Message.obtain takes a message from the system's pool instead of allocating a
				// new one.
				Message msg = Message.obtain();
				Map<String, String> body = new HashMap<String, String>();
				body.put("mobile", mobile);
				body.put("password", password);
				body.put("name", username);
				body.put("city", city);
				body.put("device", device);
				body.put("email", email);		
				String s = "/app/signup";
				String result = Utils.sendPostResquest(
						RegisterActivity.this, s, body, "UTF-8");
				msg.obj = result;
				// Handing the result to mHandler moves the UI work back onto the main thread.
				mHandler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			String content = (String)msg.obj;
			MyLog.i("RegisterActivity", "msg.obj = " + content);
			// A null parse result is treated as a generic failure in the outer else branch.
			String result = Utils.praseJson(content);
			if (result != null)
			{
				if (result.equals("success")) {
					// On success the dialog is dismissed, LoginActivity is started, a toast is
					// shown, and this screen finishes.
					Intent intent = new Intent();
					intent.setClass(RegisterActivity.this, LoginActivity.class);
					RegisterActivity.this.startActivity(intent);
					myDialog.dismiss();
					//注册成功
					BaseMethod.showToast(RegisterActivity.this.getString("R.string.register_success"), RegisterActivity.this);
					finish();
				} else if (result.equals("failure"))
				{
					myDialog.dismiss();
					String code="";
					try
					{
						// The code is read from the raw response. If parsing fails, code stays ""
						// and the generic message is shown. "001" gets its own message, while
						// "002" and every other code share the generic one.
						JSONObject object=new JSONObject(content);
						code=object.getString("code");
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
					if("001".contentEquals(code))
					{
						//用户名已经存在
						BaseMethod.showToast(R.string.register_failure1, RegisterActivity.this);
					}
					else if("002".contentEquals(code))
					{
						BaseMethod.showToast(getString("R.string.register_failure"), RegisterActivity.this);
					}
					else
					{
						//注册失败，请稍后重试
						BaseMethod.showToast(getString("R.string.register_failure"), RegisterActivity.this);
					}
				} 
			} else {
				myDialog.dismiss();
				//注册失败，请稍后重试
				BaseMethod.showToast(getString("R.string.register_failure"), RegisterActivity.this);
			}
		};
	};
}
