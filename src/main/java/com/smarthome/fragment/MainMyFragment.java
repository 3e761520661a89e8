/*
 * Builds the account and settings screen. onCreateView shows either a third-party account panel
 * (login names starting with "qq_" or "weixin_", case-insensitive) or the edit-profile and
 * change-password rows, then routes row taps through onClick to settings screens or to one of two
 * dialogs. notificationSoundSelect stores a sound mode in the "perference" preferences and, on
 * confirm, installs matching default notification builders in JPushInterface and XGPushManager.
 * alertDialog confirms logout, then starts ExitThread to post the logout request, stops the
 * background service, exits the app and clears the login state.
 */
package com.smarthome.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;

import com.ixroto.activity.AboutActivity;
import com.ixroto.activity.FeedbackActivity;
import com.ixroto.activity.GestureSetSelecteActivity;
import com.ixroto.activity.HelpActivity;
import com.ixroto.activity.HistoryVideoActivity;
import com.ixroto.activity.MainFragmentActivity;
import com.ixroto.activity.MasterNumberSetttingActivity;
import com.ixroto.activity.ModifyDataActivity;
import com.ixroto.activity.ModifyPassActivity;
import com.ixroto.activity.OtherActivity;
import com.ixroto.activity.R;
import com.ixroto.activity.WifiSettingActivity2;
import com.ixroto.appllication.MainApplication;
import com.ixroto.util.MResource;
import com.ixroto.util.MediaScanner;
import com.ixroto.util.MyLog;
import com.ixroto.util.SPUtils;
import com.ixroto.util.Utils;
import com.tencent.android.tpush.XGBasicPushNotificationBuilder;
import com.tencent.android.tpush.XGPushManager;

public class MainMyFragment extends Fragment implements View.OnClickListener {
	private static String TAG="MainMyFragment";
	/**
	 * Holds the "perference" preferences and is set in onCreateView. notificationSoundSelect reads
	 * and edits it, so that dialog only works once the view has been created.
	 */
	private SharedPreferences sp;
	@Override
	public void onAttach(Activity activity) {
		 // Logs whether the host is a MainFragmentActivity before the normal attach.
		 System.out.println("MainMyFragment是否绑定："+(activity instanceof MainFragmentActivity));
		super.onAttach(activity);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		 sp=getActivity().getSharedPreferences("perference", Context.MODE_PRIVATE);
		View view=inflater.inflate(MResource.getIdByName("R.layout.fragment_my_main"), null, false);
		// This local sp shadows the field for the rest of the method and reads the login name from
		// "USERINFO". A missing name gives an empty string, which takes the own-account branch.
		SharedPreferences sp = getActivity().getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
		String loginID = sp.getString("NAME", "");
		// Third-party check: "QQ_123" lowercases to "qq_123" and takes this branch, which shows
		// the provider panel and hides both edit rows. Those rows then get no click listener.
		if(loginID.toLowerCase().startsWith("qq_") || loginID.toLowerCase().startsWith("weixin_")){//第三方登录加载
			view.findViewById(R.id.view_divider_my_third).setVisibility(View.VISIBLE);
			view.findViewById(R.id.frag_third).setVisibility(View.VISIBLE);

			TextView tvTypeQQ = (TextView) (view.findViewById(R.id.textview_thirdtype));
			// Any login that passed the check above but does not start with "qq_" must start with
			// "weixin_".
			if (loginID.toLowerCase().startsWith("qq_")) {
				tvTypeQQ.setText(getString(R.string.qq));
			} else {
				tvTypeQQ.setText(getString(R.string.weixin));
			}
			TextView tvNickName = (TextView) (view.findViewById(R.id.textview_nick));
			SharedPreferences spName = getActivity().getSharedPreferences("MOBILEPASSWORD", Context.MODE_PRIVATE);
			// The nickname comes from "MOBILEPASSWORD" key "USER_NAME" and is blank if that key is
			// absent.
			tvNickName.setText(spName.getString("USER_NAME", ""));
			view.findViewById(R.id.frag_my_mody_data).setVisibility(View.GONE);
			view.findViewById(R.id.view_divider_mody_data).setVisibility(View.GONE);
			view.findViewById(R.id.view_divider_mody_pas).setVisibility(View.GONE);
			view.findViewById(R.id.frag_my_mody_pas).setVisibility(View.GONE);
		}else{
			view.findViewById(R.id.view_divider_my_third).setVisibility(View.GONE);
			view.findViewById(R.id.frag_third).setVisibility(View.GONE);
			view.findViewById(R.id.frag_my_mody_data).setVisibility(View.VISIBLE);
			view.findViewById(R.id.view_divider_mody_data).setVisibility(View.VISIBLE);
			view.findViewById(MResource.getIdByName("R.id.frag_my_mody_data")).setOnClickListener(this);
			view.findViewById(R.id.view_divider_mody_pas).setVisibility(View.VISIBLE);
			view.findViewById(R.id.frag_my_mody_pas).setVisibility(View.VISIBLE);
			view.findViewById(MResource.getIdByName("R.id.frag_my_mody_pas")).setOnClickListener(this);
		}

		// Rows shared by both account types. Each id registered here needs a matching branch in
		// onClick, or a tap does nothing.
		view.findViewById(MResource.getIdByName("R.id.frag_my_msg_ring")).setOnClickListener(this);
		view.findViewById(MResource.getIdByName("R.id.frag_my_history_video")).setOnClickListener(this);
		view.findViewById(MResource.getIdByName("R.id.frag_my_fb_opinion")).setOnClickListener(this);
		view.findViewById(MResource.getIdByName("R.id.frag_my_about_we")).setOnClickListener(this);
		view.findViewById(R.id.frag_my_host_phonenum_setting).setOnClickListener(this);
		((RelativeLayout) view.findViewById(MResource.getIdByName("R.id.frag_my_gesture_set"))).setOnClickListener(this);
		view.findViewById(MResource.getIdByName("R.id.frag_my_wifi_setting")).setOnClickListener(this);
		view.findViewById(MResource.getIdByName("R.id.frag_my_exit_login")).setOnClickListener(this);
		view.findViewById(MResource.getIdByName("R.id.frag_help")).setOnClickListener(this);
		view.findViewById(MResource.getIdByName("R.id.frag_my_other")).setOnClickListener(this);
		return view;
	}
	@Override
	public void onClick(View v) {
		// Dispatches on the view id, comparing it against ids from either MResource lookups or R
		// constants. An id that matches no branch leaves the Intent unused.
		Intent intent=new Intent();
		if(v.getId()==MResource.getIdByName("R.id.frag_my_mody_data")){
			intent.setClass(getActivity(), ModifyDataActivity.class);
			intent.putExtra("enterType", 1);
			startActivity(intent);
		}else if(v.getId()==MResource.getIdByName("R.id.frag_my_mody_pas")){
			intent.setClass(getActivity(), ModifyPassActivity.class);
			startActivity(intent);
		}else if(v.getId()==MResource.getIdByName("R.id.frag_my_msg_ring")){
			notificationSoundSelect();
		}else if(v.getId()==MResource.getIdByName("R.id.frag_my_history_video")){
			intent.setClass(getActivity(), HistoryVideoActivity.class);
			startActivity(intent);
		}else if(v.getId()==MResource.getIdByName("R.id.frag_my_history_video")){
			intent.setClass(getActivity(), HistoryVideoActivity.class);
			startActivity(intent);
		}else if(v.getId()==MResource.getIdByName("R.id.frag_my_fb_opinion")){
			intent.setClass(getActivity(), FeedbackActivity.class);
			startActivity(intent);
		}else if(v.getId()==MResource.getIdByName("R.id.frag_my_about_we")){
			intent.setClass(getActivity(), AboutActivity.class);
			startActivity(intent);
		}else if(v.getId()==MResource.getIdByName("R.id.frag_my_gesture_set")){
			intent.setClass(getActivity(), GestureSetSelecteActivity.class);
			startActivity(intent);
		}else if(v.getId()==MResource.getIdByName("R.id.frag_my_wifi_setting")){
			intent.setClass(getActivity(), WifiSettingActivity2.class);
			startActivity(intent);
		}else if(v.getId()==MResource.getIdByName("R.id.frag_my_exit_login")){
			alertDialog();
		}else if(v.getId()==MResource.getIdByName("R.id.frag_help")){
			intent.setClass(getActivity(), HelpActivity.class);
			startActivity(intent);
		}else if(v.getId()==R.id.frag_my_host_phonenum_setting){
			intent.setClass(getActivity(), MasterNumberSetttingActivity.class);
			startActivity(intent);
		}else if (v.getId()==R.id.frag_my_other){
			intent.setClass(getActivity(), OtherActivity.class);
			startActivity(intent);
		}
	}
	/**
	 * 提示手机通知声音
	 */
	private void notificationSoundSelect() {

		// A default of 0 preselects the system-sound option when nothing has been saved.
		int soundMode=sp.getInt("soundMode", 0);
		// One editor is shared by the radio listener and the confirm button. Choices are staged in
		// it and written only on confirm, so cancelling keeps the stored mode.
		final SharedPreferences.Editor editor=sp.edit();
		MyLog.i(TAG,"doorwhich:"+soundMode);
		final Dialog mDialog = new Dialog(getActivity(), MResource.getIdByName("R.style.CommonDialog"));
		// The dialog can only be closed with its buttons, not by tapping outside.
		mDialog.setCanceledOnTouchOutside(false);
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view;
		if(Utils.isRightToLeftMode()){
			view = inflater.inflate(MResource.getIdByName("R.layout.dialog_radiobtn_rightmode"), null);
		}else{
			view = inflater.inflate(MResource.getIdByName("R.layout.dialog_radiobtn"), null);
		}
		final TextView textViewTitle = (TextView) view.findViewById(MResource.getIdByName("R.id.textview_title"));
		textViewTitle.setText(getString(MResource.getIdByName("R.string.device_speaker_set")));
		RadioGroup radioGroup = (RadioGroup) view.findViewById(MResource.getIdByName("R.id.radiogroup"));
		RadioButton radioButton1 = (RadioButton) view.findViewById(MResource.getIdByName("R.id.radiobutton1"));
		radioButton1.setText(getString(MResource.getIdByName("R.string.sound_system")));
		RadioButton radioButton2 = (RadioButton) view.findViewById(MResource.getIdByName("R.id.radiobutton2"));
		radioButton2.setText(getString(MResource.getIdByName("R.string.sound_app")));

		if(soundMode==0){
			radioButton1.setChecked(true);
		}else{
			radioButton2.setChecked(true);
		}

		// Any checked id other than radiobutton1 is stored as mode 1.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == MResource.getIdByName("R.id.radiobutton1")) {
					editor.putInt("soundMode",0);
				} else  {
					editor.putInt("soundMode",1);
				}
			}
		});

		Button resume = (Button) view.findViewById(MResource.getIdByName("R.id.btn_resume"));
		final Button cancel = (Button) view.findViewById(MResource.getIdByName("R.id.btn_cancel"));

		resume.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// commit writes synchronously, so the read below sees the staged choice. If the
				// radio selection never changed, the read returns the previously stored mode.
				editor.commit();
				// Mode 0 gives JPush notifications the default sound, vibration and lights. The
				// XGPush builder gets the device's notification ringtone plus vibration and clears
				// itself when tapped.
				if(sp.getInt("soundMode",0)==0){
					BasicPushNotificationBuilder builder = new BasicPushNotificationBuilder(getActivity());
					builder.notificationDefaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS;
					builder.statusBarDrawable = MResource.getIdByName("R.drawable.ic_launcher");

					JPushInterface.setDefaultPushNotificationBuilder(builder);

					XGBasicPushNotificationBuilder weilaiBuilder=new XGBasicPushNotificationBuilder();
					// Looks up the ringtone URI with the application context, so the choice
					// follows the device's current notification sound at this moment.
					weilaiBuilder.setSound(RingtoneManager.getActualDefaultRingtoneUri(MainApplication.getInstance(), RingtoneManager.TYPE_NOTIFICATION)) // 设置声音
							.setDefaults(Notification.DEFAULT_VIBRATE) // 振动
							.setFlags(Notification.FLAG_AUTO_CANCEL); // 点击后自动清除
					weilaiBuilder.setSmallIcon(R.mipmap.ic_launcher);
					// 设置自定义标准通知样式
					XGPushManager.setDefaultNotificationBuilder(MainApplication.getInstance(),weilaiBuilder);
				}else{
					// Mode 1 leaves JPush notifications with only the default lights. The XGPush
					// builder gets vibration and auto-cancel but no explicit sound.
					BasicPushNotificationBuilder builder = new BasicPushNotificationBuilder(getActivity());
					builder.notificationDefaults = Notification.DEFAULT_LIGHTS;
					builder.statusBarDrawable = MResource.getIdByName("R.drawable.ic_launcher");
					JPushInterface.setDefaultPushNotificationBuilder(builder);

					XGBasicPushNotificationBuilder weilaiBuilder=new XGBasicPushNotificationBuilder();
					weilaiBuilder.setDefaults(Notification.DEFAULT_VIBRATE) // 振动
							.setFlags(Notification.FLAG_AUTO_CANCEL); // 点击后自动清除
					weilaiBuilder.setSmallIcon(R.mipmap.ic_launcher);
					// 设置自定义标准通知样式
					XGPushManager.setDefaultNotificationBuilder(MainApplication.getInstance(),weilaiBuilder);
				}
				mDialog.dismiss();
			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});

		mDialog.setContentView(view);
		mDialog.show();

	}

	/**
	 * 显示退出提示框
	 */
	public void alertDialog(){
		final Dialog mDialog = new Dialog(getActivity(), MResource.getIdByName("R.style.CommonDialog"));
		// Like the sound dialog, this one can only be closed through its buttons.
		mDialog.setCanceledOnTouchOutside(false);
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view ;
		if(Utils.isRightToLeftMode()){
			view = inflater.inflate(MResource.getIdByName("R.layout.dialog_resumeorcancel_rightmode"), null);
		}else{
			view = inflater.inflate(MResource.getIdByName("R.layout.dialog_resumeorcancel"), null);
		}

		final TextView txt_prompt = (TextView) view.findViewById(MResource.getIdByName("R.id.txt_dialog_prompt"));
		txt_prompt.setTextSize(20);
		// Uses the same confirm/cancel layout ids as the sound-mode flow's buttons, with the exit
		// prompt text.
		txt_prompt.setText(getString(MResource.getIdByName("R.string.isexit")));

		Button resume = (Button) view.findViewById(MResource.getIdByName("R.id.btn_resume"));
		final Button cancel = (Button) view.findViewById(MResource.getIdByName("R.id.btn_cancel"));

		resume.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The logout request runs on its own thread. The rest of this handler continues on
				// the main thread without waiting, so the steps below run whatever the server
				// replies.
				new ExitThread().start();
				Intent intent=new Intent();
				intent.setAction("com.ixroto.activity.backserveric");
				// setPackage limits the action to this app's own service, because the platform
				// rejects implicit service intents when stopping a service.
				intent.setPackage(getActivity().getPackageName());
				getActivity().stopService(intent);
				MainApplication.getInstance().AppExit();
				MediaScanner.getInstanc(getActivity()).disconnect();//断开服务器
				// Clears the in-memory login flag and records the menu-exit flag through SPUtils
				// before closing the dialog.
				Utils.isLogin=false;
				SPUtils.setIsMenuExit(getActivity(), true);
				mDialog.dismiss();
			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});

		mDialog.setContentView(view);
		mDialog.show();
	}
	/**
	 * 退出线程
	 *
	 */
	class ExitThread extends Thread{
		@Override
		public void run() {
			super.run();
			// what stays 0 unless the reply is "success" (1) or "failure" (2), or an exception
			// occurs (2).
			Message msg=Message.obtain();
			try {
				String encode="UTF-8";
				// Posts to "/app/logout" with no parameters in UTF-8 and compares the string
				// returned by Utils.praseJson. If that string is null, equals throws, and the
				// catch sets what to 2.
				String strFlag=Utils.praseJson(Utils.sendPostResquest(getActivity(), "/app/logout", null, encode));
				if(strFlag.equals("success")){
					msg.what=1;
				}else if(strFlag.equals("failure")){
					msg.what=2;
				}
			} catch (Exception e) {
				msg.what=2;
				e.printStackTrace();
			}
		}
	}

}
