/*
 * Hosts four tab pages after login and switches among them with hide and show transactions driven
 * by the radio group, keeping the clear-messages and add-device buttons visible only on their own
 * pages. On create it also logs in to AnyChat with the saved config and starts BackService. On
 * each resume it registers itself again as the AnyChat base, video-call and user-info listener.
 * AnyChat callbacks update ControlCenter's static identity and call state and refresh the home
 * page's device list. The static loginOther flag is checked on resume and on a 209 link close, and
 * sends the user back to login.
 */
package com.ixroto.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.bairuitech.anychat.AnyChatBaseEvent;
import com.bairuitech.anychat.AnyChatCoreSDK;
import com.bairuitech.anychat.AnyChatUserInfoEvent;
import com.bairuitech.anychat.AnyChatVideoCallEvent;
import com.ixroto.appllication.MainApplication;
import com.ixroto.controlcenter.ControlCenter;
import com.ixroto.util.BaseMethod;
import com.ixroto.service.BackService;
import com.ixroto.util.ConfigEntity;
import com.ixroto.util.ConfigHelper;
import com.ixroto.util.SPUtils;
import com.ixroto.util.anychatUtil;
import com.ixroto.util.Utils;
import com.smarthome.fragment.MainHomeFragment;
import com.smarthome.fragment.MainMsgFragment1;
import com.smarthome.fragment.MainMyFragment;
import com.smarthome.fragment.MainPictureFragment;

import java.util.HashMap;
import java.util.Map;

/**
 * 登录后的主界面：设备、消息、图片、我的 四个页面。
 */
public class MainFragmentActivity extends FragmentActivity implements RadioGroup.OnCheckedChangeListener, AnyChatBaseEvent,
		AnyChatVideoCallEvent, AnyChatUserInfoEvent {

	/** 账号在别处登录 */
	public static boolean loginOther = false;
	/** 正在查询设备在线状态 */
	public static boolean isQuerying = false;

	private MainHomeFragment homeFragment;
	private MainMsgFragment1 msgFragment;
	private MainPictureFragment pictureFragment;
	private MainMyFragment myFragment;
	private Fragment current;
	private RadioButton tabPicture;
	private View btnClearMsg;
	private View btnAddDevice;
	private final Handler handler = new Handler();
	private AnyChatCoreSDK anychat;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 不恢复系统保存的旧 Fragment，下面重新创建四个页面
		super.onCreate(null);
		MainApplication.getInstance().addActivity(this);
		// 登录已到主界面：上次的退出只对下一次启动有效
		SPUtils.setIsMenuExit(this, false);
		setContentView(R.layout.activity_main_fragment);
		// All four pages are created up front; showFragment adds each one only the first time it
		// is selected and hides or shows it afterwards, so page state survives tab switches.
		homeFragment = new MainHomeFragment();
		msgFragment = new MainMsgFragment1();
		pictureFragment = new MainPictureFragment();
		myFragment = new MainMyFragment();
		tabPicture = (RadioButton) findViewById(R.id.tab_picture);
		// 消息页的清空按钮
		btnClearMsg = findViewById(R.id.main_clear_msg);
		btnClearMsg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				msgFragment.delAllMsg();
			}
		});
		// 设备页的添加按钮：选择设备类型后绑定
		btnAddDevice = findViewById(R.id.main_add_device);
		btnAddDevice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainFragmentActivity.this, DeviceManagerActivity.class));
			}
		});
		RadioGroup tabs = (RadioGroup) findViewById(R.id.main_tabs);
		tabs.setOnCheckedChangeListener(this);
		// current is still null here, so nothing is hidden and the home page is added; this call
		// also sets the initial visibility of both buttons.
		showFragment(homeFragment);
		// 前台时由主界面登录 AnyChat 并接收基本事件，转入后台后由 BackService 接管
		initAnyChat();
		// 登录后启动后台服务，接收门铃呼叫
		startService(new Intent(this, BackService.class));
	}

	/**
	 * Listeners are registered before connecting so this activity receives the connect and login
	 * callbacks. Connect and Login use the IP, port, name and password from ConfigHelper's saved
	 * config, and the device list is then rebuilt from Utils.deviceList with runtime data kept
	 * (type 1).
	 */
	private void initAnyChat() {
		anychat = AnyChatCoreSDK.getInstance(getApplicationContext());
		anychat.SetBaseEvent(this);
		anychat.SetVideoCallEvent(this);
		anychat.SetUserInfoEvent(this);
		anychat.InitSDK(Build.VERSION.SDK_INT, 0);
		ConfigEntity configEntity = ConfigHelper.getConfigHelper().LoadConfig(this);
		anychat.Connect(configEntity.ip, configEntity.port);
		anychat.Login(configEntity.name, configEntity.password);
		ConfigHelper.getConfigHelper().ApplyVideoConfig(this);
		ControlCenter.getControlCenter().initFriendDatas(1);
	}

	@Override
	protected void onResume() {
		super.onResume();
		anychat.SetBaseEvent(this);
		// 通话界面关闭时取消了这些事件，回到前台时重新注册；设备列表绑定时也要用 anychatUtil 发数据
		anychat.SetVideoCallEvent(this);
		anychat.SetUserInfoEvent(this);
		anychatUtil.getInstance().initSdk();
		// Checked on every resume so that a flag set while this screen was hidden still returns
		// the user to login.
		checkLoginOther();
	}

	/** BackService 或 AnyChat 收到被踢(209)时置位：提示后回到登录界面 */
	private void checkLoginOther() {
		// The flag is cleared first so the redirect happens once; Utils.isLogin is reset before
		// LoginActivity starts and this screen finishes.
		if (loginOther) {
			loginOther = false;
			Utils.isLogin = false;
			BaseMethod.showToast(getString(R.string.new_login_other_dialog_alert_login), this);
			startActivity(new Intent(this, LoginActivity.class));
			finish();
		}
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		MainApplication.getInstance().removeActivity(this);
	}

	/** 设备列表开门前的手势验证结果：102 开门，RESULTCODE 提示忘记手势 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Opens the door of the device returned by homeFragment.getDeviceId(); results for other
		// request codes are ignored.
		if (requestCode == DoorLockActivity.REQUESTCODE) {
			if (resultCode == 102) {
				anychatUtil.getInstance().openDoorAction(homeFragment.getDeviceId());
			} else if (resultCode == DoorLockActivity.RESULTCODE) {
				BaseMethod.createForgetGesDialog(this);
			}
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (checkedId == R.id.tab_home) {
			showFragment(homeFragment);
		} else if (checkedId == R.id.tab_msg) {
			showFragment(msgFragment);
		} else if (checkedId == R.id.tab_picture) {
			showFragment(pictureFragment);
		} else if (checkedId == R.id.tab_my) {
			showFragment(myFragment);
		}
	}

	private void showFragment(Fragment fragment) {
		// Selecting the page already shown does nothing, so no empty transaction is committed.
		if (fragment == current) {
			return;
		}
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (current != null) {
			ft.hide(current);
		}
		// isAdded chooses between show and add, so a page is not added to the container a second
		// time.
		if (fragment.isAdded()) {
			ft.show(fragment);
		} else {
			ft.add(R.id.main_fragment_content, fragment);
		}
		// commitAllowingStateLoss lets a tab switch made after state is saved go through instead
		// of throwing, at the cost that the change can be lost if the activity is restored.
		ft.commitAllowingStateLoss();
		current = fragment;
		btnClearMsg.setVisibility(fragment == msgFragment ? View.VISIBLE : View.GONE);
		btnAddDevice.setVisibility(fragment == homeFragment ? View.VISIBLE : View.GONE);
	}

	@Override
	public void OnAnyChatConnectMessage(boolean bSuccess) {
	}

	@Override
	public void OnAnyChatLoginMessage(int dwUserId, int dwErrorCode) {
		// Only a successful login (error 0) records the self user id and name in ControlCenter and
		// refreshes the device list.
		if (dwErrorCode == 0) {
			ControlCenter.selfUserId = dwUserId;
			ControlCenter.selfUserName = anychat.GetUserName(dwUserId);
			homeFragment.notifyUserAdapter();
		}
	}

	@Override
	public void OnAnyChatEnterRoomMessage(int dwRoomId, int dwErrorCode) {
	}

	@Override
	public void OnAnyChatOnlineUserMessage(int dwUserNum, int dwRoomId) {
	}

	@Override
	public void OnAnyChatUserAtRoomMessage(int dwUserId, boolean bEnter) {
	}

	@Override
	public void OnAnyChatLinkCloseMessage(int dwErrorCode) {
		// The flag is set and checked at once, so the redirect does not wait for the next resume.
		if (dwErrorCode == 209) {// 被踢
			loginOther = true;
			checkLoginOther();
		}
	}

	/** 设备列表“视频通话”的回复：拒绝、忙时提示；会话开始时打开视频界面 */
	@Override
	public void OnAnyChatVideoCallEvent(int dwEventType, int dwUserId, int dwErrorCode, int dwFlags, int dwParam, String userStr) {
		// A reply goes to ControlCenter first, which drops the session on any non-zero error. Then
		// 100104 shows the callee's text, or the stock refusal string when that text is null or
		// empty, and 100103 shows device busy. Request and finish events are not handled here.
		if (dwEventType == ControlCenter.VIDEOCALL_EVENT_REPLY) {
			ControlCenter.getControlCenter().VideoCall_SessionReply(dwUserId, dwErrorCode, dwFlags, dwParam, userStr);
			if (dwErrorCode == 100104) {
				BaseMethod.showToast(userStr != null && !userStr.contentEquals("") ? userStr
						: getString(R.string.str_returncode_requestrefuse), this);
			} else if (dwErrorCode == 100103) {
				BaseMethod.showToast(getString(R.string.device_busy), this);
			}
		} else if (dwEventType == ControlCenter.VIDEOCALL_EVENT_START) {
			// ControlCenter builds the session with the room id taken from dwParam and opens the
			// video screen.
			ControlCenter.getControlCenter().VideoCall_SessionStart(dwUserId, dwFlags, dwParam, userStr);
		}
	}

	/** 设备上线、下线：刷新在线状态和设备列表 */
	@Override
	public void OnAnyChatFriendStatus(int dwUserId, int dwStatus) {
		homeFragment.notifyUserAdapter();
	}

	@Override
	public void OnAnyChatUserInfoUpdate(int dwUserId, int dwType) {
	}

	/** 图片页长按：切换编辑状态 */
	public void changePicEditStatus() {
		// Checking the picture radio button fires the group listener, which shows the picture page
		// before picEdit runs.
		if (current != pictureFragment) {
			tabPicture.setChecked(true);
		}
		pictureFragment.picEdit();
	}

	/** 下拉刷新设备列表：重新登录取设备，再刷新在线状态 */
	public void upDateAnychat() {
		// Runs the login request on a new thread because it does network I/O. The phone number and
		// password come from the MOBILEPASSWORD preferences and are empty if absent. The list
		// refresh and the end of the pull-to-refresh are posted to the main thread whether or not
		// the login succeeds.
		new Thread(new Runnable() {
			@Override
			public void run() {
				SharedPreferences sp = getSharedPreferences("MOBILEPASSWORD", Context.MODE_PRIVATE);
				Map<String, String> params = new HashMap<String, String>();
				params.put("mobile", sp.getString("MOBILE", ""));
				params.put("password", sp.getString("PASSWORD", ""));
				params.put("platform", Build.BRAND);
				params.put("push", "3");
				params.put("version", Build.VERSION.SDK_INT + "");
				params.put("platform_id", "1");
				String result = Utils.sendPostResquest(MainFragmentActivity.this, "/app/login", params, "UTF-8");
				if ("success".equals(Utils.praseJson(result))) {
					// Old rows are deleted only after a "success" result, so a failed login keeps
					// the previous device data.
					Utils.delDB(MainFragmentActivity.this);
					Utils.saveJsonToDB(MainFragmentActivity.this, result);
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						homeFragment.notifyUserAdapter();
						homeFragment.onRefreshComplete();
					}
				});
			}
		}).start();
	}
}
