/*
 * Binds the shared online-device list to a list view in which each row is a swipeable card. A card
 * shows the device's icon, alias, number, online status and battery level, and tapping its header
 * reveals a grid of up to nine action buttons. getView fills the row, and for an expanded row
 * intiItemMenu picks a button table by device type string. doSetType and initTextBtn then turn
 * table rows into labelled buttons, whose clicks setOnclickByEventType sends to activities,
 * fragment requests or device commands. Unbinding runs on MyThread, which posts to the server,
 * reloads login data and hands the result to unBindStatus on the UI thread. The adapter reads and
 * changes ControlCenter's static list and session state, and it casts its Context to
 * MainFragmentActivity on the door-lock paths.
 */
package com.ixroto.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.support.v4.os.CancellationSignal;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bairuitech.anychat.AnyChatCoreSDK;
import com.eltezo.app.activity.MainZigActivity;
import com.alvovo.activity.IotDeviceActivity;
import com.peldarel.LockInterimPwActivity;
import com.peldarel.LockRecordActivity;
import com.ixroto.activity.DeviceBindActivity;
import com.ixroto.activity.DeviceMediaActivity;
import com.ixroto.activity.DoorLockActivity;
import com.ixroto.activity.DoorbellSettingActivity;
import com.ixroto.activity.MainFragmentActivity;
import com.ixroto.activity.R;
import com.ixroto.activity.SmartHomeMainActivity;
import com.ixroto.appllication.MainApplication;
import com.ixroto.controlcenter.ControlCenter;
import com.ixroto.controlcenter.SessionItem;
import com.ixroto.controlcenter.UserItem;
import com.ixroto.util.BaseMethod;
import com.ixroto.util.FingerAuthCallback;
import com.ixroto.util.MResource;
import com.ixroto.util.MyLog;
import com.ixroto.util.Utils;
import com.ixroto.util.anychatUtil;
import com.smarthome.fragment.MainHomeFragment;
import com.smarthome.view.ConvertViewListener;
import com.smarthome.view.CustomDialogFragment;
import com.smarthome.view.CustomDialogViewHolder;
import com.smarthome.view.CustomProgressDialog;
import com.smarthome.view.SwipeItemView;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class deviceUserAdapter extends BaseAdapter{

	/**
	 * Server path for the pending unbind request; number and deviceName below hold the device
	 * number and alias for it. The delete click sets all three before starting MyThread, which
	 * reads them when it runs, and unBindStatus later matches rows against number.
	 */
	private String path;
	private String number;
	private String deviceName;
	private int userID;
	/**
	 * Holder and fragment of the fingerprint prompt, assigned each time openDoor builds that
	 * dialog; nothing clears them on dismissal, so they keep the last dialog shown.
	 */
	public CustomDialogViewHolder holder;
	public DialogFragment dialog;
	
	/**
	 * Same list object as ControlCenter.mOnlineFriendItems, so a removal made through either
	 * reference is seen by both; notifyDataSetChanged must follow any change for the list view to
	 * redraw.
	 */
	private ArrayList<UserItem> mUserDatas;
	private Context mContext;
	private LayoutInflater mLayoutInflater;
	/**
	 * Progress dialog opened by the delete button and dismissed in unBindStatus once the unbind
	 * result arrives.
	 */
	private ProgressDialog mpd;  
	private static String TAG = "deviceUserAdapter";
	private MainHomeFragment fragment;
	/**
	 * Row currently slid open, so that sliding another row can shrink it first; null when no row
	 * is open.
	 */
	private SwipeItemView mLastSlideViewWithStatusOn;
	/**
	 * Preferences file named by ElectricMode, holding one int per device keyed by its user name:
	 * the mode last confirmed in notificationElectricSelect, default 0. The smart-home click also
	 * reads it.
	 */
	private SharedPreferences sp;
	private String ElectricMode="electricityMode";
	/**
	 * Event codes sit in the fourth column of each row of the TYPE_ tables below. Each row is
	 * {icon when online, icon when offline, label string, event code}, and a table's row order is
	 * the order of the button slots it fills.
	 */
	private final int EVENT_VIDOCALL = 1;
	private final int EVENT_OPEN_DOOR_WITHOUT_PSD = 2;
	private final int EVENT_SETTINGS = 3;
	private final int EVENT_USER_LIST = 4;
	private final int EVENT_USER_MEDIA = 5;
	private final int EVENT_OPEN_DOOR_WITH_PSD = 6;
	private final int EVENT_ZIB = 7;
	private final int EVENT_IOT = 8;
	private final int EVENT_LOCK_RECORD = 9;
	private final int EVENT_TEMP_PW = 10;
	private final int EVENT_POWER_DOWN_MODE = 11;
	private final int EVENT_ADMAIN = 12;
	private final int EVENT_LOCK = 13;
	private final int EVENT_SET_WIFI = 14;
	private final int EVENT_SET_ALRAM = 15;
	private final int EVENT_SET_EMAIL = 16;
	private final int EVENT_SET_PHONE = 17;
	private final int EVENT_SET_GPS = 18;
	private final int EVENT_GET_GPS = 19;
	
	
	// 默认类型
	private int[][] TYPE_COMMON = {
			{R.drawable.device_video_call_draw,R.drawable.device_video_call,R.string.str_videocall,EVENT_VIDOCALL},
			{R.drawable.device_door_lock_draw,R.drawable.device_door_lock,R.string.string_opendoor,EVENT_OPEN_DOOR_WITHOUT_PSD},
			{R.drawable.device_set_draw,R.drawable.device_set,R.string.door_parameter,EVENT_SETTINGS},
			{R.drawable.device_user_list,R.drawable.device_user_list_nor,R.string.str_user_lists,EVENT_USER_LIST},
			{R.drawable.device_video_pic_draw,R.drawable.device_video_pic_draw,R.string.new_dev_last_msg,EVENT_USER_MEDIA}
	};
	
	// 4, 15064
	private int[][] TYPE_4={
			{R.drawable.device_video_call_draw,R.drawable.device_video_call,R.string.str_videocall,EVENT_VIDOCALL},
			{R.drawable.device_door_lock_draw,R.drawable.device_door_lock,R.string.string_opendoor,EVENT_OPEN_DOOR_WITHOUT_PSD},
			{R.drawable.device_set_draw,R.drawable.device_set,R.string.door_parameter,EVENT_SETTINGS},
			{R.drawable.device_user_list,R.drawable.device_user_list_nor,R.string.str_user_lists,EVENT_USER_LIST},
			{R.drawable.device_video_pic_draw,R.drawable.device_video_pic_draw,R.string.new_dev_last_msg,EVENT_USER_MEDIA},
			{R.drawable.device_smart_home_draw,R.drawable.device_smart_home_nor,R.string.new_frag_device_smart_home,EVENT_ZIB},
			{R.drawable.device_smart_home_draw,R.drawable.device_smart_home_nor,R.string.new_frag_device_smart_home_electric,EVENT_POWER_DOWN_MODE}
	};
	
	// 5, 17055
	private int[][] TYPE_5={
			{R.drawable.device_video_call_draw,R.drawable.device_video_call,R.string.str_videocall,EVENT_VIDOCALL},
			{R.drawable.device_door_lock_draw,R.drawable.device_door_lock,R.string.string_opendoor,EVENT_OPEN_DOOR_WITHOUT_PSD},
			{R.drawable.device_set_draw,R.drawable.device_set,R.string.door_parameter,EVENT_SETTINGS},
			{R.drawable.device_user_list,R.drawable.device_user_list_nor,R.string.str_user_lists,EVENT_USER_LIST},
			{R.drawable.device_video_pic_draw,R.drawable.device_video_pic_draw,R.string.new_dev_last_msg,EVENT_USER_MEDIA},
			{R.drawable.device_smart_home_draw,R.drawable.device_net_draw,R.string.str_iot_device1,EVENT_IOT}
	};
	
	// 15066
	private int[][] TYPE_15066 = {
			{R.drawable.device_video_call_draw,R.drawable.device_video_call,R.string.str_videocall,EVENT_VIDOCALL},
			{R.drawable.device_door_lock_draw,R.drawable.device_door_lock,R.string.string_opendoor,EVENT_OPEN_DOOR_WITH_PSD},
			{R.drawable.device_set_draw,R.drawable.device_set,R.string.door_parameter,EVENT_SETTINGS},
			{R.drawable.device_user_list,R.drawable.device_user_list_nor,R.string.str_user_lists,EVENT_USER_LIST},
			{R.drawable.device_video_pic_draw,R.drawable.device_video_pic_draw,R.string.new_dev_last_msg,EVENT_USER_MEDIA},
			{R.drawable.device_lock_draw,R.drawable.device_lock_nor,R.string.str_lock_record,EVENT_LOCK_RECORD},
			{R.drawable.device_lock_interim,R.drawable.device_lock_interim_nomal,R.string.str_lock_interim_title,EVENT_TEMP_PW}
	};
	
	// 15067
	private int[][] TYPE_15067 = {
			{R.drawable.device_video_call_draw,R.drawable.device_video_call,R.string.str_videocall,EVENT_VIDOCALL},
			{R.drawable.device_door_lock_draw,R.drawable.device_door_lock,R.string.string_opendoor,EVENT_OPEN_DOOR_WITH_PSD},
			{R.drawable.device_set_draw,R.drawable.device_set,R.string.door_parameter,EVENT_SETTINGS},
			{R.drawable.device_user_list,R.drawable.device_user_list_nor,R.string.str_user_lists,EVENT_USER_LIST},
			{R.drawable.device_video_pic_draw,R.drawable.device_video_pic_draw,R.string.new_dev_last_msg,EVENT_USER_MEDIA},
			{R.drawable.device_lock_draw,R.drawable.device_lock_nor,R.string.str_lock_record,EVENT_LOCK_RECORD},
			{R.drawable.device_lock_interim,R.drawable.device_lock_interim_nomal,R.string.str_lock_interim_title,EVENT_TEMP_PW}
	};
	
	// 1703
	private int[][] TYPE_1703 = {
			{R.drawable.device_video_call_draw,R.drawable.device_video_call,R.string.str_videocall,EVENT_VIDOCALL},
			{R.drawable.device_door_lock_draw,R.drawable.device_door_lock,R.string.string_opendoor,EVENT_OPEN_DOOR_WITHOUT_PSD},
			{R.drawable.device_set_draw,R.drawable.device_set,R.string.door_parameter,EVENT_SETTINGS},
			{R.drawable.device_user_list,R.drawable.device_user_list_nor,R.string.str_user_lists,EVENT_USER_LIST},
			{R.drawable.device_video_pic_draw,R.drawable.device_video_pic_draw,R.string.new_dev_last_msg,EVENT_USER_MEDIA},
			{R.drawable.device_lock_draw,R.drawable.device_lock_nor,R.string.str_lock_record,EVENT_LOCK_RECORD}
	};
	
	//17031
	private int[][] TYPE_17031 = {
			{R.drawable.device_video_call_draw,R.drawable.device_video_call,R.string.str_videocall,EVENT_VIDOCALL},
			{R.drawable.device_door_lock_draw,R.drawable.device_door_lock,R.string.string_opendoor,EVENT_OPEN_DOOR_WITHOUT_PSD},
			{R.drawable.device_set_draw,R.drawable.device_set,R.string.door_parameter,EVENT_SETTINGS},
			{R.drawable.device_user_list,R.drawable.device_user_list_nor,R.string.str_user_lists,EVENT_USER_LIST},
			{R.drawable.device_video_pic_draw,R.drawable.device_video_pic_draw,R.string.new_dev_last_msg,EVENT_USER_MEDIA},
			{R.drawable.device_lock_draw,R.drawable.device_lock_nor,R.string.str_lock_record,EVENT_LOCK_RECORD},
			{R.drawable.device_lock_interim,R.drawable.device_lock_interim_nomal,R.string.str_lock_interim_title,EVENT_TEMP_PW}
	};

	//17032
	private int[][] TYPE_17032 = {
			{R.drawable.device_video_call_draw,R.drawable.device_video_call,R.string.str_videocall,EVENT_VIDOCALL},
			{R.drawable.device_door_lock_draw,R.drawable.device_door_lock,R.string.string_opendoor,EVENT_OPEN_DOOR_WITH_PSD},
			{R.drawable.device_set_draw,R.drawable.device_set,R.string.door_parameter,EVENT_SETTINGS},
			{R.drawable.device_user_list,R.drawable.device_user_list_nor,R.string.str_user_lists,EVENT_USER_LIST},
			{R.drawable.device_video_pic_draw,R.drawable.device_video_pic_draw,R.string.new_dev_last_msg,EVENT_USER_MEDIA},
			{R.drawable.device_lock_draw,R.drawable.device_lock_nor,R.string.str_lock_record,EVENT_LOCK_RECORD},
			{R.drawable.device_lock_interim,R.drawable.device_lock_interim_nomal,R.string.str_lock_interim_title,EVENT_TEMP_PW}
	};
	
	//17033
	private int[][] TYPE_17033 = {
			{R.drawable.device_video_call_draw,R.drawable.device_video_call,R.string.str_videocall,EVENT_VIDOCALL},
			{R.drawable.device_door_lock_draw,R.drawable.device_door_lock,R.string.string_opendoor,EVENT_OPEN_DOOR_WITHOUT_PSD},
			{R.drawable.device_set_draw,R.drawable.device_set,R.string.door_parameter,EVENT_SETTINGS},
			{R.drawable.device_user_list,R.drawable.device_user_list_nor,R.string.str_user_lists,EVENT_USER_LIST},
			{R.drawable.device_video_pic_draw,R.drawable.device_video_pic_draw,R.string.new_dev_last_msg,EVENT_USER_MEDIA},
			{R.drawable.device_lock_draw,R.drawable.device_lock_nor,R.string.str_lock_record,EVENT_LOCK_RECORD},
			{R.drawable.device_lock_interim,R.drawable.device_lock_interim_nomal,R.string.str_lock_interim_title,EVENT_TEMP_PW}
	};
	
	//17058
	private int[][] TYPE_17058 = {
			{R.drawable.device_video_call_draw,R.drawable.device_video_call,R.string.str_videocall,EVENT_VIDOCALL},
			{R.drawable.device_door_lock_draw,R.drawable.device_door_lock,R.string.string_opendoor,EVENT_OPEN_DOOR_WITHOUT_PSD},
			{R.drawable.device_set_draw,R.drawable.device_set,R.string.door_parameter,EVENT_SETTINGS},
			{R.drawable.device_user_list,R.drawable.device_user_list_nor,R.string.str_user_lists,EVENT_USER_LIST},
			{R.drawable.device_video_pic_draw,R.drawable.device_video_pic_draw,R.string.new_dev_last_msg,EVENT_USER_MEDIA},
			{R.drawable.device_lock_draw,R.drawable.device_lock_nor,R.string.str_lock_record,EVENT_LOCK_RECORD},
			{R.drawable.device_lock_interim,R.drawable.device_lock_interim_nomal,R.string.str_lock_interim_title,EVENT_TEMP_PW}
	};
	
	//17059
	private int[][] TYPE_17059 = {
			{R.drawable.device_video_call_draw,R.drawable.device_video_call,R.string.str_videocall,EVENT_VIDOCALL},
			{R.drawable.device_door_lock_draw,R.drawable.device_door_lock,R.string.string_opendoor,EVENT_OPEN_DOOR_WITH_PSD},
			{R.drawable.device_set_draw,R.drawable.device_set,R.string.door_parameter,EVENT_SETTINGS},
			{R.drawable.device_user_list,R.drawable.device_user_list_nor,R.string.str_user_lists,EVENT_USER_LIST},
			{R.drawable.device_video_pic_draw,R.drawable.device_video_pic_draw,R.string.new_dev_last_msg,EVENT_USER_MEDIA},
			{R.drawable.device_lock_draw,R.drawable.device_lock_nor,R.string.str_lock_record,EVENT_LOCK_RECORD},
			{R.drawable.device_lock_interim,R.drawable.device_lock_interim_nomal,R.string.str_lock_interim_title,EVENT_TEMP_PW}
	};
	
	// 1710
	private int[][] TYPE_1710 = {
			{R.drawable.device_video_call_draw,R.drawable.device_video_call,R.string.str_videocall,EVENT_VIDOCALL},
			{R.drawable.device_door_lock_draw,R.drawable.device_door_lock,R.string.string_opendoor,EVENT_OPEN_DOOR_WITHOUT_PSD},
			{R.drawable.device_set_draw,R.drawable.device_set,R.string.door_parameter,EVENT_SETTINGS},
			{R.drawable.device_user_list,R.drawable.device_user_list_nor,R.string.str_user_lists,EVENT_USER_LIST},
			{R.drawable.device_video_pic_draw,R.drawable.device_video_pic_draw,R.string.new_dev_last_msg,EVENT_USER_MEDIA},
			{R.drawable.device_lock_draw,R.drawable.device_lock_nor,R.string.str_lock_record,EVENT_LOCK_RECORD},
			{R.drawable.device_lock_interim,R.drawable.device_lock_interim_nomal,R.string.str_lock_interim_title,EVENT_TEMP_PW}
	};
	
	// 1807
	private int[][] TYPE_1807 = {
			{R.drawable.device_video_call_draw,R.drawable.device_video_call,R.string.str_videocall,EVENT_VIDOCALL},
			{R.drawable.device_door_lock_draw,R.drawable.device_door_lock,R.string.string_opendoor,EVENT_OPEN_DOOR_WITHOUT_PSD},
			{R.drawable.device_set_draw,R.drawable.device_set,R.string.door_parameter,EVENT_SETTINGS},
			{R.drawable.device_user_list,R.drawable.device_user_list_nor,R.string.str_user_lists,EVENT_USER_LIST},
			{R.drawable.device_video_pic_draw,R.drawable.device_video_pic_draw,R.string.new_dev_last_msg,EVENT_USER_MEDIA},
			{R.drawable.device_lock_draw,R.drawable.device_lock_nor,R.string.str_lock_record,EVENT_LOCK_RECORD},
			{R.drawable.device_lock_interim,R.drawable.device_lock_interim_nomal,R.string.str_lock_interim_title,EVENT_TEMP_PW}
	};
	
	// 18072
	private int[][] TYPE_18072 = {
			{R.drawable.device_video_call_draw,R.drawable.device_video_call,R.string.str_videocall,EVENT_VIDOCALL},
			{R.drawable.device_door_lock_draw,R.drawable.device_door_lock,R.string.string_opendoor,EVENT_OPEN_DOOR_WITH_PSD},
			{R.drawable.device_set_draw,R.drawable.device_set,R.string.door_parameter,EVENT_SETTINGS},
			{R.drawable.device_user_list,R.drawable.device_user_list_nor,R.string.str_user_lists,EVENT_USER_LIST},
			{R.drawable.device_video_pic_draw,R.drawable.device_video_pic_draw,R.string.new_dev_last_msg,EVENT_USER_MEDIA},
			{R.drawable.device_lock_draw,R.drawable.device_lock_nor,R.string.str_lock_record,EVENT_LOCK_RECORD},
			{R.drawable.device_lock_interim,R.drawable.device_lock_interim_nomal,R.string.str_lock_interim_title,EVENT_TEMP_PW}
	};
	
	// 1810
	private int[][] TYPE_1810 = {
			{R.drawable.device_video_call_draw,R.drawable.device_video_call,R.string.str_videocall,EVENT_VIDOCALL},
			{R.drawable.device_door_lock_draw,R.drawable.device_door_lock,R.string.string_opendoor,EVENT_OPEN_DOOR_WITHOUT_PSD},
			{R.drawable.device_set_draw,R.drawable.device_set,R.string.door_parameter,EVENT_SETTINGS},
			{R.drawable.device_user_list,R.drawable.device_user_list_nor,R.string.str_user_lists,EVENT_USER_LIST},
			{R.drawable.device_video_pic_draw,R.drawable.device_video_pic_draw,R.string.new_dev_last_msg,EVENT_USER_MEDIA},
			{R.drawable.device_lock_draw,R.drawable.device_lock_nor,R.string.str_lock_record,EVENT_LOCK_RECORD}
	};
	
	// 1901
	private int[][] TYPE_1901 = {
			{R.drawable.device_video_call_draw,R.drawable.device_video_call,R.string.str_videocall,EVENT_VIDOCALL},
			{R.drawable.device_door_lock_draw,R.drawable.device_door_lock,R.string.string_opendoor,EVENT_OPEN_DOOR_WITHOUT_PSD},
			{R.drawable.device_set_draw,R.drawable.device_set,R.string.door_parameter,EVENT_SETTINGS},
			{R.drawable.device_user_list,R.drawable.device_user_list_nor,R.string.str_user_lists,EVENT_USER_LIST},
			{R.drawable.device_video_pic_draw,R.drawable.device_video_pic_draw,R.string.new_dev_last_msg,EVENT_USER_MEDIA},
			{R.drawable.device_lock_interim,R.drawable.device_lock_interim_nomal,R.string.str_lock_interim_title,EVENT_TEMP_PW},
			{R.drawable.device_door_lock_able,R.drawable.device_door_lock,R.string.str_lock,EVENT_LOCK}
	};
	
	// 1907
	private int[][] TYPE_1907 = {
			{R.drawable.device_video_call_draw,R.drawable.device_video_call,R.string.str_videocall,EVENT_VIDOCALL},
			{R.drawable.device_video_pic_draw,R.drawable.device_video_pic_draw,R.string.new_dev_last_msg,EVENT_USER_MEDIA},
			{R.drawable.set_wifi_fouc,R.drawable.set_wifi,R.string.set_wifi,EVENT_SET_WIFI},
			{R.drawable.set_alarm_fouc,R.drawable.set_alarm,R.string.set_alarm,EVENT_SET_ALRAM},
			{R.drawable.set_email_fouc,R.drawable.set_email,R.string.set_email,EVENT_SET_EMAIL},
			{R.drawable.set_phone_fouc,R.drawable.set_phone,R.string.set_phone,EVENT_SET_PHONE},
			{R.drawable.set_gps_fouc,R.drawable.set_gps,R.string.set_gps,EVENT_SET_GPS},
			{R.drawable.gps_info_fouc,R.drawable.gps_info,R.string.gps_info,EVENT_GET_GPS}
	};
	
    // 19091
	private int[][] TYPE_19091 = {
			{R.drawable.device_video_call_draw,R.drawable.device_video_call,R.string.str_videocall,EVENT_VIDOCALL},
			{R.drawable.device_door_lock_draw,R.drawable.device_door_lock,R.string.string_opendoor,EVENT_OPEN_DOOR_WITHOUT_PSD},
			{R.drawable.device_set_draw,R.drawable.device_set,R.string.door_parameter,EVENT_SETTINGS},
			{R.drawable.device_user_list,R.drawable.device_user_list_nor,R.string.str_user_lists,EVENT_USER_LIST},
			{R.drawable.device_video_pic_draw,R.drawable.device_video_pic_draw,R.string.new_dev_last_msg,EVENT_USER_MEDIA},
			{R.drawable.device_lock_draw,R.drawable.device_lock_nor,R.string.str_lock_record,EVENT_LOCK_RECORD},
			{R.drawable.device_lock_interim,R.drawable.device_lock_interim_nomal,R.string.str_lock_interim_title,EVENT_TEMP_PW},
			{R.drawable.device_smart_home_draw,R.drawable.device_smart_home_nor,R.string.new_frag_device_smart_home,EVENT_ZIB}
	};
	
	// 2005
	private int[][] TYPE_2005 = {
			{R.drawable.device_video_call_draw,R.drawable.device_video_call,R.string.str_videocall,EVENT_VIDOCALL},
			{R.drawable.device_door_lock_draw,R.drawable.device_door_lock,R.string.string_opendoor,EVENT_OPEN_DOOR_WITHOUT_PSD},
			{R.drawable.device_set_draw,R.drawable.device_set,R.string.door_parameter,EVENT_SETTINGS},
			{R.drawable.device_user_list,R.drawable.device_user_list_nor,R.string.str_user_lists,EVENT_USER_LIST},
			{R.drawable.device_video_pic_draw,R.drawable.device_video_pic_draw,R.string.new_dev_last_msg,EVENT_USER_MEDIA},
			{R.drawable.device_lock_draw,R.drawable.device_lock_nor,R.string.str_lock_record,EVENT_LOCK_RECORD},
			{R.drawable.device_lock_interim,R.drawable.device_lock_interim_nomal,R.string.str_lock_interim_title,EVENT_TEMP_PW}
	};
	
	/**
	 * The context serves for inflating, resources, preferences and starting activities. The
	 * fragment supplies the handler, the progress dialog field and the device requests used by the
	 * buttons.
	 */
	public deviceUserAdapter(Context context,MainHomeFragment fragment) {
		sp = context.getSharedPreferences(ElectricMode, Context.MODE_PRIVATE);
		this.fragment = fragment;
		mContext = context;
		mLayoutInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mUserDatas = ControlCenter.mOnlineFriendItems;
	}

	// 给所有按钮添加事件
	private void setOnclickByEventType(final UserItem item,TextView text,final int eventType){
		// Installs one listener per button, chosen by the event code taken from the table row;
		// initTextBtn calls this on each bind, so a recycled TextView's earlier listener is
		// replaced. Several events first run noForSelf, which shows a toast when the target is the
		// local user and resets ControlCenter.sessionItem to this device.
		text.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(eventType == EVENT_VIDOCALL){
					doVideoCall(item.getUserId(),item.getDeviceVer(),item.getDeviceType());
				}else if(eventType == EVENT_OPEN_DOOR_WITHOUT_PSD){
					// The id is stored on the fragment before openDoor, because the fragment-side
					// door dialog is opened without an id of its own.
					fragment.setDeviceId(item.getUserId());
					openDoor();
				}else if(eventType == EVENT_SETTINGS){
					noForSelf(item.getUserId());
					// Settings are opened by device name, version and type; the activity gets no
					// user id.
					Intent intent = new Intent(mContext, DoorbellSettingActivity.class);
					intent.putExtra("device", item.getUserName());
					intent.putExtra("deviceVer", item.getDeviceVer());
					intent.putExtra("deviceType", item.getDeviceType());
					mContext.startActivity(intent);
				}else if(eventType == EVENT_USER_LIST){
					noForSelf(item.getUserId());
					fragment.requstUserList(item.getUserName(), item.getDeviceVer());
				}else if(eventType == EVENT_USER_MEDIA){
					// The media screen gets the id, name and alias, and it opens without
					// noForSelf, so the current session is left as it was.
					Intent intent=new Intent(mContext,DeviceMediaActivity.class);
					intent.putExtra("desUserId", item.getUserId());
					intent.putExtra("desUserName", item.getUserName());
					intent.putExtra("desUserNameOther", item.getUserNameOther());
					mContext.startActivity(intent);
				}else if(eventType == EVENT_OPEN_DOOR_WITH_PSD){
					noForSelf(item.getUserId());
					fragment.setDeviceId(item.getUserId());
					fragment.openDoorByPwDialog();
				}else if(eventType == EVENT_ZIB){
					noForSelf(item.getUserId());
					//如果无控制中心网络, 直接跳到智能家居页面
					// 获取网关Ip
					WifiManager wifiManager = (WifiManager) MainApplication.getInstance().getApplicationContext()
		                    .getSystemService(Context.WIFI_SERVICE);
		    		// intToIp turns the DHCP gateway into dotted form so that it can be compared
		    		// with the gateway string recorded for the device.
		    		DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
		    		String gw = intToIp(dhcpInfo.gateway);
					int i = sp.getInt(item.getUserName(), 0);
					// Goes to MainZigActivity with the device IP only when the phone's gateway
					// equals the device's and the mode stored for this device is 1. For example, a
					// stored 0 or a different Wi-Fi gateway opens SmartHomeMainActivity with the
					// device id instead.
					if(gw.equals(item.getGateWay()) && i==1){
						Intent intent = new Intent(mContext, MainZigActivity.class);
						intent.putExtra("ip", item.getIp());
						mContext.startActivity(intent);
					}else{
						Intent intent = new Intent(mContext, SmartHomeMainActivity.class);
						intent.putExtra("id", item.getUserId());
						mContext.startActivity(intent);
					}
				}else if(eventType == EVENT_IOT){
					noForSelf(item.getUserId());
					Intent intent = new Intent(mContext, IotDeviceActivity.class);
					intent.putExtra("id", item.getUserId());
					mContext.startActivity(intent);
				}else if(eventType == EVENT_LOCK_RECORD){
					noForSelf(item.getUserId());
					Intent intent = new Intent(mContext, LockRecordActivity.class);
					intent.putExtra("id", item.getUserId());
					intent.putExtra("deviceType", item.getDeviceType());
					mContext.startActivity(intent);
				}else if(eventType == EVENT_TEMP_PW){
					noForSelf(item.getUserId());
					Intent intent = new Intent(mContext, LockInterimPwActivity.class);
					intent.putExtra("id", item.getUserId());
					intent.putExtra("deviceType", item.getDeviceType());
					mContext.startActivity(intent);
				}else if(eventType == EVENT_POWER_DOWN_MODE){
					notificationElectricSelect(item);
				}else if(eventType == EVENT_ADMAIN){
					startAdminBindActivity(item.getUserName(), item.getUserId());
				}else if(eventType == EVENT_LOCK){
					anychatUtil.getInstance().setContent(mContext.getApplicationContext());
					anychatUtil.getInstance().closeDoorAction(item.getUserId());
				}else if(eventType == EVENT_SET_WIFI){
					// These six events only ask the fragment to request a value from the device by
					// its id; no activity is started here.
					fragment.requestGetWifi(item.getUserId());
				}else if(eventType == EVENT_SET_ALRAM){
					fragment.requestGetMoveAlarm(item.getUserId());
				}else if(eventType == EVENT_SET_EMAIL){
					fragment.requestGetEmail(item.getUserId());
				}else if(eventType == EVENT_SET_PHONE){
					fragment.requestGetPhone(item.getUserId());
				}else if(eventType == EVENT_SET_GPS){
					fragment.requestGetGpsEnable(item.getUserId());
				}else if(eventType == EVENT_GET_GPS){
					fragment.requestGetGpsInfo(item.getUserId());
				}
			}
		});
	}
	
	/**
	 * Chooses the button table by exact device type string. Types "4" and "15064" share TYPE_4,
	 * "5" and "17055" share TYPE_5, and each other listed type has its own table. Any unlisted
	 * type, such as "1808" or "17053", gets TYPE_COMMON even though getView gives those types
	 * their own card icon.
	 */
	private void intiItemMenu(final ViewHolder holder,UserItem item) {
		if(item.getDeviceType().equals("4") || item.getDeviceType().equals("15064")){
			doSetType(item,holder,TYPE_4);
		}else if(item.getDeviceType().equals("5") || item.getDeviceType().equals("17055")){
			doSetType(item,holder,TYPE_5);
		}else if(item.getDeviceType().equals("15066")){
			doSetType(item,holder,TYPE_15066);
		}else if(item.getDeviceType().equals("15067")){
			doSetType(item,holder,TYPE_15067);
		}else if(item.getDeviceType().equals("1703")){
			doSetType(item,holder,TYPE_1703);
		}else if(item.getDeviceType().equals("17031")){
			doSetType(item,holder,TYPE_17031);
		}else if(item.getDeviceType().equals("17032")){
			doSetType(item,holder,TYPE_17032);
		}else if(item.getDeviceType().equals("17033")){
			doSetType(item,holder,TYPE_17033);
		}else if(item.getDeviceType().equals("17058")){			
			doSetType(item,holder,TYPE_17058);
		}else if(item.getDeviceType().equals("17059")){			
			doSetType(item,holder,TYPE_17059);
		}else if(item.getDeviceType().equals("1710")){
			doSetType(item,holder,TYPE_1710);
		}else if(item.getDeviceType().equals("1807")){
			doSetType(item,holder,TYPE_1807);
		}else if(item.getDeviceType().equals("18072")){
			doSetType(item,holder,TYPE_18072);
		}else if(item.getDeviceType().equals("1810")){
			doSetType(item,holder,TYPE_1810);
		}else if(item.getDeviceType().equals("1901")){
			doSetType(item,holder,TYPE_1901);
		}else if(item.getDeviceType().equals("1907")){
			doSetType(item,holder,TYPE_1907);
		}else if(item.getDeviceType().equals("19091")){
			doSetType(item,holder,TYPE_19091);
		}else if(item.getDeviceType().equals("2005")){
			doSetType(item,holder,TYPE_2005);
		}else{
			doSetType(item,holder,TYPE_COMMON);
		}
	}
		
	/**
	 * 开门：开启手势锁时先验证指纹或手势，否则直接弹出开门对话框
	 */
	@SuppressWarnings("deprecation")
	private void openDoor(){
		// USERINFO holds the gesture and fingerprint flags, and both default to false, so with
		// nothing stored the fragment's plain door dialog opens.
		SharedPreferences sharedPreferences = mContext.getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
		if(sharedPreferences.getBoolean("GESTURE_LOCK_STATE", false)){
			final FingerprintManagerCompat fingerprintManager = FingerprintManagerCompat.from(mContext);
			KeyguardManager keyguardManager = (KeyguardManager) mContext.getSystemService(Context.KEYGUARD_SERVICE);
			// Fingerprint counts as usable only with hardware present, at least one enrolled
			// finger and a secure keyguard, and the FINGERPRINT_LOCK_STATE flag must also be set
			// in the test below.
			boolean isFingerPrintAuthAvailable = fingerprintManager.isHardwareDetected()
												 && fingerprintManager.hasEnrolledFingerprints()
												 && keyguardManager.isKeyguardSecure();
			if(isFingerPrintAuthAvailable && sharedPreferences.getBoolean("FINGERPRINT_LOCK_STATE", false)){
				final CancellationSignal cancellationSignal = new CancellationSignal();
				// Authentication runs with no crypto object and reports to FingerAuthCallback
				// through the fragment's handler. The dialog itself only offers cancelling or
				// switching to the gesture lock.
				fingerprintManager.authenticate(null, 0, cancellationSignal, new FingerAuthCallback(fragment.mHandler), null);
				CustomDialogFragment.init()
			       	.setLayoutId(R.layout.dialog_fingerprint_lock)
			       	.setConvertViewListener(new ConvertViewListener() {
			       		@Override
			       		public void convertView(CustomDialogViewHolder holder,
								final DialogFragment dialogFragment) {
			       			holder.setOnclickLisenter(R.id.btn_cancel, new View.OnClickListener() {
				       			@Override
				       			public void onClick(View v) {
				       				dialogFragment.dismiss();
				       			}
				       		});
				       		// Switching to the gesture lock starts DoorLockActivity and then
				       		// dismisses the dialog, which also stops the fingerprint scan through
				       		// onDismiss.
				       		holder.setOnclickLisenter(R.id.btn_gesture_lock, new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									startDoorlockActivity();
									dialogFragment.dismiss();
								}
							});
				       		deviceUserAdapter.this.holder = holder;
				       		deviceUserAdapter.this.dialog = dialogFragment;
						}
			       		@Override
			       		public void onDismiss(DialogInterface dialog) {
			       			super.onDismiss(dialog);
			       			// Every dismissal cancels the signal, whichever button closed the
			       			// dialog, so the sensor stops listening once the prompt is gone.
			       			if(cancellationSignal != null){
			       				cancellationSignal.cancel();
			       			}
			       		}
			       	})
			       	.setMargin(60)
			       	.setOutCancel(false)
			       	.show(((MainFragmentActivity)mContext).getSupportFragmentManager());
			}else{
				// Gesture lock is on, but fingerprint is unavailable or switched off, so the
				// gesture screen opens directly.
				startDoorlockActivity();
			}
		}else{
			fragment.openDoorDialog();
		}
	}

	@Override
	public int getCount() {
		// The row count follows the shared list's current size, so any change to that list must be
		// followed by notifyDataSetChanged.
		return mUserDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		SwipeItemView row=(SwipeItemView)convertView;
		// A fresh row wraps the inflated content in a SwipeItemView and stores a ViewHolder in its
		// tag, and a recycled row reuses that holder. Each field set below must therefore be set
		// on every path, or a row can show values left from another device.
		if (row == null) {
			View content = mLayoutInflater.inflate(
					MResource.getIdByName("R.layout.user_device_item"), null);
			row = new SwipeItemView(mContext);
			row.setContentView(content);
			holder = new ViewHolder(row);
			row.setOnSlideListener(new SwipeItemView.OnSlideListener() {
				public void onSlide(View view, int status) {
					// Shrinks the previously open row whenever a different row slides, and records
					// this row once it reports status 2; together these keep at most one row open.
					if (mLastSlideViewWithStatusOn != null
							&& mLastSlideViewWithStatusOn != view) {
						mLastSlideViewWithStatusOn.shrink();
					}
					// 2: 已滑开
					if (status == 2) {
						mLastSlideViewWithStatusOn = (SwipeItemView) view;
					}
				}
			});
			row.setTag(holder);
		}else{
			holder=(ViewHolder)row.getTag();
		}
		// The type string is read before the null check below, so every list entry must be
		// non-null and carry a non-null device type.
		final UserItem userItem = mUserDatas.get(position);
		final String deviceType = userItem.getDeviceType();
		
		if (userItem != null) {
			// Picks the card icon by device type. Types not listed here, including "4" and
			// "15066", which have their own button tables, fall back to ihome4.
			if(deviceType.equals("1"))
				holder.imgName.setImageResource(MResource
						.getIdByName("R.drawable.ihome3"));
			else if(deviceType.equals("2"))
				holder.imgName.setImageResource(MResource
						.getIdByName("R.drawable.ihome8"));
			else if(deviceType.equals("1703") || deviceType.equals("17031") || deviceType.equals("17032") || deviceType.equals("1807")
					|| deviceType.equals("1810") || deviceType.equals("17033") || deviceType.equals("18072") || deviceType.equals("1710")
					|| deviceType.equals("2005") )
				holder.imgName.setImageResource(R.drawable.ihome_lk);
			else if(deviceType.equals("17053") || deviceType.equals("17055") || deviceType.equals("17059") || deviceType.equals("17058"))
				holder.imgName.setImageResource(R.drawable.ihome5);
			else if(deviceType.equals("1901"))
				holder.imgName.setImageResource(R.drawable.em1901);
			else if(deviceType.equals("1808"))
				holder.imgName.setImageResource(R.drawable.ihome6);
			else if(deviceType.equals("1907"))
				holder.imgName.setImageResource(R.drawable.em1907);
			else
				holder.imgName.setImageResource(MResource
					.getIdByName("R.drawable.ihome4"));
			
			// Only type 2005 shows a lock-state badge to the right of the name: lock state 1 shows
			// unlocked and any other value shows locked. Every other type clears the badge so that
			// a recycled row does not keep it.
			if(deviceType.equals("2005")) {
				if(userItem.getLockstate() == 1) {
					Drawable drawable = mContext.getResources().getDrawable(R.drawable.unlocked);
			    	// setCompoundDrawables draws with the drawable's own bounds, which start
			    	// empty, so the bounds are set to the minimum size first.
			    	drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			    	holder.textName.setCompoundDrawables(null, null, drawable, null);
			    	holder.textName.setCompoundDrawablePadding(10);
				}else {
					Drawable drawable = mContext.getResources().getDrawable(R.drawable.locked);
			    	drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			    	holder.textName.setCompoundDrawables(null, null, drawable, null);
			    	holder.textName.setCompoundDrawablePadding(10);  
				}
			}else {
				holder.textName.setCompoundDrawables(null, null, null, null);
		    	holder.textName.setCompoundDrawablePadding(10); 
			}
			holder.textName.setText(userItem.getUserNameOther());
			// The number line is the localized prefix followed by the device's user name.
			holder.textNumber.setText(mContext.getResources().getString(MResource
					.getIdByName("R.string.new_frag_device_number"))
					.concat(userItem.getUserName()));

			// 在线，不在线，未知状态，online:0-不在线 1-在线 2-未知
			final int online = userItem.getIsOnline();
			// Colors of the status, number and battery text depend on the status. Status 2 only
			// clears the status text and greys the battery text.
			if (online == 1) {
				holder.textStatus.setText(mContext
						.getString(MResource.getIdByName("R.string.string_online")));
				holder.textStatus
						.setTextColor(mContext
								.getResources()
								.getColor(
										MResource
												.getIdByName("R.color.tabhost_text_select")));
				holder.textNumber.setTextColor(Color.parseColor("#585757"));
				holder.textPercent.setTextColor(mContext
						.getResources()
						.getColor(
								MResource
										.getIdByName("R.color.tabhost_text_select")));
			} else if (online == 2) {
				holder.textStatus.setText("");
				holder.textPercent.setTextColor(Color.parseColor("#999999"));
			} else {
				// Offline rows show the searching label while MainFragmentActivity.isQuerying is
				// set, and the offline label otherwise.
				if (MainFragmentActivity.isQuerying) {
					holder.textStatus.setText(R.string.string_searching);
				} else {
					holder.textStatus.setText(mContext.getString(MResource
							.getIdByName("R.string.string_underline")));
				}
				holder.textStatus.setTextColor(Color.GRAY);
				holder.textNumber.setTextColor(Color.parseColor("#999999"));
				holder.textPercent.setTextColor(Color.parseColor("#999999"));
			}

			int batteryLevel = userItem.getBatteryLevel();
			// A negative level hides the battery text completely. A level of 0 or more shows the
			// percentage with a matching icon, for example 35 gives "35%" with battery_2.
			if (batteryLevel >= 0) {
				holder.textPercent.setVisibility(View.VISIBLE);
				holder.textPercent.setText(batteryLevel + "%");
				setBatteryIcon(holder.textPercent, batteryLevel);
			} else {
				holder.textPercent.setVisibility(View.GONE);
			}
		}

		// Tapping the header toggles this device and closes every other one, unless
		// SwipeItemView.isMove flags a swipe in progress; the list then redraws so each row
		// applies its new show flag.
		final int id = userItem.getUserId();
		holder.headLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!SwipeItemView.isMove) {
					setUserItemGone(id);
					notifyDataSetChanged();
				}
			}
		});

		// Expanded rows rebuild their button grid on every bind, and doSetType then sets
		// deviceLayout2 and deviceLayout3 itself, overriding the VISIBLE set on the next line.
		if (userItem.getIsShow()) {
			// 展开列表
			holder.deviceLayout.setVisibility(View.VISIBLE);
			holder.deviceLayout2.setVisibility(View.VISIBLE);
			intiItemMenu(holder, userItem);
		} else {
			// 关闭列表
			holder.deviceLayout.setVisibility(View.GONE);
			holder.deviceLayout2.setVisibility(View.GONE);
		}

		holder.textDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 直接删除
				mpd = new ProgressDialog(fragment.getActivity());
				mpd.setTitle(MResource.getIdByName("R.string.cancel_binging"));// 解除绑定
				mpd.setMessage(mContext.getString(MResource
						.getIdByName("R.string.waiting"))); // "等待。,"
				mpd.show();
				number = userItem.getUserName();
				deviceName = userItem.getUserNameOther();
				path = "/app/remove";
				new MyThread().start();
			}
		});

		// The refresh dialog is stored in fragment.pd. Nothing here dismisses it, so that is left
		// to whatever handles message 107 on the fragment's handler.
		holder.textRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 直接刷新
				fragment.pd = ProgressDialog.show(fragment.getActivity(),
						null, mContext.getString(MResource
								.getIdByName("R.string.waiting"))); // "等待。,"
				// Posts a reboot command for this device's number to /app/setting from a new
				// thread, off the UI thread.
				new Thread(new Runnable() {
					@Override
					public void run() {
						Message msg = Message.obtain();
						Map<String, String> params = new HashMap<String, String>();
						params.put("type", "command");
						params.put("imei", userItem.getUserName());
						params.put("value", "reboot");
						String path = "/app/setting";
						String status = Utils.sendPostResquest(fragment
								.getActivity(), path, params, "UTF-8");
						MyLog.i(TAG, status);
						String result = Utils.praseJson(status);
						MyLog.i(TAG, "status:" + result);
						// On success, message 107 is sent after 5000 ms. Any other result,
						// including a null parse result, sends it at once.
						if (result != null && result.equals("success")) {
							// 发送成功不能显示成功，要等刷新成功返回
							fragment.mHandler.sendEmptyMessageDelayed(
									107,
									5000);
						} else {
							fragment.mHandler
									.sendEmptyMessage(107);
						}
					}
				}).start();
			}
		});

		// For types "4" and "15064" that are online but have no IP yet, asks the device for its
		// Wi-Fi details through anychatUtil's core SDK by user id. The request is sent again on
		// each bind until an IP is recorded on the item.
		if (deviceType.equals("4") || deviceType.equals("15064")) {
			// 如果在线才请求WIFI信息
			if (userItem.getIsOnline() == 1 &&
					userItem.getIp() == null) {
				String szCmdValue = "{\"command\":{\"type\":\"requestWifiInfo\"}}";
				byte cmd[] = szCmdValue.getBytes();
				anychatUtil
						.getInstance()
						.getAnychatCoreSDK()
						.TransBuffer(userItem.getUserId(), cmd,
								cmd.length);
			}
		}

		return row;
	}

	/**
	 * Maps a percentage onto six icons: 0 or below gives battery_0, 1 to 20 battery_1, 21 to 50
	 * battery_2, 51 to 70 battery_3, 71 to 99 battery_4, and 100 or more battery_5. For example,
	 * 70 gives battery_3 and 71 gives battery_4.
	 */
	@SuppressWarnings("deprecation")
	private void setBatteryIcon(TextView tvPercent, int batteryLevel){
    	Drawable drawable;
    	if(batteryLevel <= 0){
    		drawable = mContext.getResources().getDrawable(R.drawable.battery_0);
    	}else if(batteryLevel > 0 && batteryLevel <= 20){
    		drawable = mContext.getResources().getDrawable(R.drawable.battery_1);
    	}else if(batteryLevel > 20 && batteryLevel <=50){
    		drawable = mContext.getResources().getDrawable(R.drawable.battery_2);
    	}else if(batteryLevel >50 && batteryLevel <= 70){
    		drawable = mContext.getResources().getDrawable(R.drawable.battery_3);
    	}else if(batteryLevel > 70 && batteryLevel < 100){
    		drawable = mContext.getResources().getDrawable(R.drawable.battery_4);
    	}else{
    		drawable = mContext.getResources().getDrawable(R.drawable.battery_5);
    	}
    	// Width comes from the intrinsic size and height from the minimum size, and the icon goes
    	// to the left of the percentage text.
    	drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getMinimumHeight());
    	tvPercent.setCompoundDrawables(drawable, null, null, null);
    }
	
	/**
	 * @param textView TextView控件
	 * @param isConnected 锁是否已连接
	 */
	private void initLockTextView(TextView textView, boolean isConnected){
    	// Always makes the view visible. A connected lock gets the active icon and highlight
    	// color; otherwise it shows the plain icon in grey, both with the lock label.
    	textView.setVisibility(View.VISIBLE);
    	if(isConnected){
    		textView.setCompoundDrawablesWithIntrinsicBounds(null, mContext.getResources().getDrawable(R.drawable.device_door_lock_able), null, null);
        	textView.setTextColor(mContext.getResources().getColor(MResource.getIdByName("R.color.tabhost_text_select")));
    	}else{
    		textView.setCompoundDrawablesWithIntrinsicBounds(null, mContext.getResources().getDrawable(R.drawable.device_door_lock), null, null);
        	textView.setTextColor(Color.GRAY);
    	}
    	textView.setText(R.string.str_lock);
    }
	
	/**
	 * Opens DeviceBindActivity with type fixed to "1808", plus the device number and id; the admin
	 * button that doSetType adds leads here.
	 */
	private void startAdminBindActivity(String number,int id){
		Intent intent = new Intent(mContext,DeviceBindActivity.class);
		intent.putExtra("type", "1808");
		intent.putExtra("number",  number);
		intent.putExtra("id", id);
		mContext.startActivity(intent);
	}
	
	/**
	 * Slot order is fixed: positions 0 to 8 map to the nine button views from the first grid row
	 * to the third, so a table's row index is its slot. Any other position logs a warning and
	 * returns null.
	 */
	private TextView getViewByPos(ViewHolder holder,int pos){
		switch(pos){
		case 0:
			return holder.textVideo;
		case 1:
			return holder.textDoorLock;
		case 2:
			return holder.textSet;
		case 3:
			return holder.textUserList;
		case 4:
			return holder.textLastMsg;
		case 5:
			return holder.textSmartHome;
		case 6:
			return holder.textSmartHomeElectricity;
		case 7:
			return holder.textSmartHome32;
		case 8:
			return holder.textSmartHome33;
		default:
			MyLog.w(TAG, "已超出三行，不执行");
			return null;
		}
	}
	
	// 刷新用户列表中的ITEM
	private void doSetType(UserItem item, ViewHolder holder, int[][] TYPE){
		// 特定手机类型下去掉第二项
		if ("phoneRollup".equals("phoneVendorA")) {
            int [] rowToSelect = {TYPE.length-1,4};   
            int [][] new_TYPE = (int[][])Array.newInstance(int.class, rowToSelect);
            
            int cnt = 0;
            for(int i=0;i<TYPE.length;i++){
            	if(i == 1)
            		continue;
            	for(int j=0;j<4;j++)
            		new_TYPE[cnt][j] = TYPE[i][j];
            	cnt++;
            }
            TYPE = new_TYPE;
		}
		// Number of button rows the table needs, counting three buttons per row and rounding up.
		// For example, 7 entries give 7 / 3 = 2 plus 1 for the remainder, so 3 rows; 6 entries
		// give exactly 2. The admin button added below is counted too when it will be shown.
		int total = TYPE.length + (item.getDeviceManager().contentEquals(mContext.getSharedPreferences("USERINFO", Context.MODE_PRIVATE).getString("NAME", "")) ? 1 : 0);
		int num = total / 3 + (((total % 3) == 0) ? 0 : 1);
		// The first row is always shown, and rows two and three follow num; for example, 8 buttons
		// give num 3, which shows both.
		if(num >= 2) {
			holder.deviceLayout2.setVisibility(View.VISIBLE);
		}else {
			holder.deviceLayout2.setVisibility(View.GONE);
		}
		if(num >= 3){
			holder.deviceLayout3.setVisibility(View.VISIBLE);
		}else {
			holder.deviceLayout3.setVisibility(View.GONE);
		}
		
		int i;
		int cntNum = 0;
		
		// Table rows fill the slots from 0 upward in order, leaving i at the first free slot.
		for(i=0;i<TYPE.length;++i){
			initTextBtn(item, getViewByPos(holder, i), TYPE[i]);
			cntNum ++;
		}
		
		SharedPreferences sp = mContext.getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
		String userName = sp.getString("NAME", "");
		
		// When the signed-in name stored in USERINFO equals the device's manager, an admin button
		// takes the next free slot. This test must match the one used for total above, or the row
		// count shown would not fit the buttons.
		if(item.getDeviceManager().contentEquals(userName)){
			int [] TYPE_ADMAIN={R.drawable.admin_add_able,R.drawable.admin_add_nor,R.string.new_frag_device_add_user,EVENT_ADMAIN};
			initTextBtn(item, getViewByPos(holder, i), TYPE_ADMAIN);		
			cntNum ++;
		}
		
		//把其它显示的内容隐藏
		if(cntNum<9){
			for(;cntNum<9;cntNum++){
				getViewByPos(holder,cntNum).setVisibility(View.INVISIBLE);
			}
		}
	}
	
	// 按数组的一行设置按钮
	private void initTextBtn(UserItem item,TextView textBtn,int[] TYPE){
		// The row must hold {online icon, offline icon, label, event}; a shorter row is logged and
		// the button is left untouched.
		if(TYPE.length<4){//数据格式错误，异常处理
			MyLog.e(TAG, "数据格式错误!!!!!!!");
			return ;
		}
		final int online = item.getIsOnline();
		textBtn.setVisibility(View.VISIBLE);
		// Online devices always get the active icon, the highlight color and a click handler.
		if(online == 1){
			textBtn.setCompoundDrawablesWithIntrinsicBounds(null,
					mContext.getResources().getDrawable(TYPE[0]), null, null);
        	textBtn.setText(TYPE[2]);
        	textBtn.setTextColor(mContext.getResources().getColor(R.color.tabhost_text_select));
			setOnclickByEventType(item,textBtn,TYPE[3]);
		}else{
			if(TYPE[0] == TYPE[1]){//离线和在线资源相同，既无灰色图标资源
				textBtn.setCompoundDrawablesWithIntrinsicBounds(null,
						mContext.getResources().getDrawable(TYPE[0]), null, null);
	        	textBtn.setText(TYPE[2]);
	        	textBtn.setTextColor(mContext.getResources().getColor(R.color.tabhost_text_select));
				// Same-icon rows stay clickable while offline; the media button, whose two icons
				// are equal, is one example.
				setOnclickByEventType(item,textBtn,TYPE[3]);
			}else{//离线和在线资源不同，需要显示灰色。
				textBtn.setCompoundDrawablesWithIntrinsicBounds(null,
						mContext.getResources().getDrawable(TYPE[1]), null, null);
	        	textBtn.setText(TYPE[2]);
	        	textBtn.setTextColor(Color.GRAY);
	        	// The listener is cleared because views are recycled and may still hold one set
	        	// while showing an online device.
	        	textBtn.setOnClickListener(null);
			}
		}
	}
	
	/**
	 * Casts mContext to MainFragmentActivity so that the result returns to that activity under
	 * DoorLockActivity.REQUESTCODE; the same animation is given for both transition slots.
	 */
	private void startDoorlockActivity(){
		Intent intent = new Intent(mContext, DoorLockActivity.class);
		intent.putExtra(DoorLockActivity.TYPE, DoorLockActivity.OPEN_LOCK);
		((MainFragmentActivity)mContext).startActivityForResult(intent, DoorLockActivity.REQUESTCODE);
		((MainFragmentActivity)mContext).overridePendingTransition(MResource.getIdByName("R.anim.lock_activity_in"), MResource.getIdByName("R.anim.lock_activity_in"));	
	}
	
	/**
	 * Runs noForSelf to reset the session to this device, then records the target's version and
	 * type on ControlCenter's static fields before calling VideoCallContrl with code 1 for that
	 * user.
	 */
	private void doVideoCall(int userid,String deviceVer,String deviceType){
		noForSelf(userid);
		ControlCenter.deviceVer = deviceVer;
		ControlCenter.deviceType = deviceType;
		ControlCenter.VideoCallContrl(
				1,userid,
				0, 0, 0, "");
	}
	
	// 点击列表头，列表展开或者关闭
	private void setUserItemGone(int userid) {
		// 同一时间内只展开一个item
		for(UserItem item:mUserDatas){
			// Toggles only the tapped device and forces every other item closed, so at most one
			// card is expanded; an id that is not in the list closes them all.
			if(item.getUserId() == userid){
				if(item.getIsShow()){
					item.setIsShow(false);
				}else{
					item.setIsShow(true);
				}
			}else{
				item.setIsShow(false);
			}
		}
	}
	
	private String intToIp(int i) {
		return (i & 0xFF) + "." + (i >> 8 & 0xFF) + "." + (i >> 16 & 0xFF)
				+ "." + (i >> 24 & 0xFF);
	}
	
	/**
	 * Shows a toast when the id is the local user. Otherwise, when ControlCenter.mEventType is
	 * neither -1 nor 4 and a session exists, it ends that session with VideoCallContrl code 4 on
	 * the old target. In every case, including the self case, sessionItem ends as a new
	 * SessionItem for this id. The toast path casts mContext to Activity.
	 */
	private void noForSelf(int id){
		if(id == ControlCenter.selfUserId){
			BaseMethod.showToast(mContext.getString(
					MResource.getIdByName("R.string.str_targetwrong")),(Activity)mContext);
		}else if(ControlCenter.mEventType != -1 && ControlCenter.mEventType != 4){
			// 结束当前会话
			if(ControlCenter.mEventType != -1 && ControlCenter.mEventType != 4
					&& ControlCenter.sessionItem != null){
				ControlCenter.VideoCallContrl(
						4, ControlCenter.sessionItem.targetUserId, 0, 0, ControlCenter.selfUserId, "");
			}
			ControlCenter.sessionItem = new SessionItem(
					0, id,
					ControlCenter.selfUserId);
		}
		
		ControlCenter.sessionItem = new SessionItem(
				0, id,
				ControlCenter.selfUserId);
	}
	
	
	
	/**
	 * Shows a two-choice dialog preselected from the stored mode: a stored 0, or nothing stored,
	 * checks the second button, and any other value checks the first. OK sends
	 * requestAlterElectricMode with mode 1 for the first button and 0 for the second. The new mode
	 * is stored only when the device reports success, so a failed or timed-out request leaves the
	 * preference unchanged.
	 */
	private void notificationElectricSelect(final UserItem item){
		
		int mode = sp.getInt(item.getUserName(), 0);
		final SharedPreferences.Editor editor = sp.edit();
		final Dialog mDialog = new Dialog(mContext,MResource.getIdByName("R.style.CommonDialog"));
		mDialog.setCanceledOnTouchOutside(false);
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(
				MResource.getIdByName("R.layout.dialog_radiobtn"), null);
		TextView title = (TextView) v.findViewById(MResource
				.getIdByName("R.id.textview_title"));
		title.setText(mContext.getString(MResource.getIdByName("R.string.new_frag_device_smart_home_electric_m")));
		RadioGroup radioGroup = (RadioGroup)v.findViewById(MResource.getIdByName("R.id.radiogroup"));
		final RadioButton normalElectric = (RadioButton) v.findViewById(MResource.getIdByName("R.id.radiobutton1"));
		normalElectric.setText(mContext.getString(MResource.getIdByName("R.string.new_frag_device_smart_home_electric_n")));
		RadioButton sloverElectric = (RadioButton) v.findViewById(MResource.getIdByName("R.id.radiobutton2"));
		sloverElectric.setText(mContext.getString(MResource.getIdByName("R.string.new_frag_device_smart_home_electric_s")));
		
		if(mode == 0)
			sloverElectric.setChecked(true);
		else{
			normalElectric.setChecked(true);
		}
		Button btnOK = (Button) v
				.findViewById(MResource.getIdByName("R.id.btn_resume"));
		Button btnCancel = (Button) v
				.findViewById(MResource.getIdByName("R.id.btn_cancel"));
		
		btnOK.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				final CustomProgressDialog dialog = new CustomProgressDialog(mContext, mContext.getString(R.string.waiting));
				dialog.show();
				String mode = normalElectric.isChecked() ? "1":"0";
				String bindCmd = "{\"command\":{\"type\":\"requestAlterElectricMode\",\"mode\":\""+mode+"\"}}";
				MyLog.d(TAG, bindCmd);
				// A final copy lets the anonymous callback read the chosen mode when the reply
				// arrives.
				final String retMode = mode;
				anychatUtil.getInstance().sendRequest(item.getUserId(), bindCmd.getBytes(), new anychatUtil.AnychatCallback() {
					@Override
					public void onSuccess(String sData) {
						dialog.dismiss();
						editor.putInt(item.getUserName(),Integer.parseInt(retMode));
						editor.apply();
					}
					@Override
					public void OnFail(String sData) {							
						dialog.dismiss();
						// Only a "timeout" failure shows a toast; other failures just close the
						// progress dialog.
						if(sData != null && sData.equals("timeout")){
							BaseMethod.showToast(R.string.str_returncode_timeout, mContext);
						}
					}
				});
			}
			
		});
		// 取消按钮点击事件
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});

		mDialog.setContentView(v);
		mDialog.show();
	}

	/**
	 * Shows a confirmation dialog titled with the device number. OK sends the same reboot request
	 * as the refresh button and reports back through message 107 on the fragment's handler.
	 */
	private void dealWithLongClickEvent(final UserItem item) {
		final String userName = item.getUserName();
		MyLog.i(TAG, "用户名：" + item.getUserName() + ",设备版本：" + item.getDeviceVer());
		item.getUserId();

		if (item != null) {
			final Dialog mDialog = new Dialog(fragment.getActivity(),
					MResource.getIdByName("R.style.CommonDialog"));
			mDialog.setCanceledOnTouchOutside(true);
			// 获取R.layout. layout下的xml文件实例
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = inflater.inflate(
					MResource.getIdByName("R.layout.dialog_update"), null);
			TextView title = (TextView) v.findViewById(MResource
					.getIdByName("R.id.textview_title"));
			Button btnOK = (Button) v.findViewById(MResource
					.getIdByName("R.id.btn_ok"));
			Button btnCancel = (Button) v.findViewById(MResource
					.getIdByName("R.id.btn_cancel"));

			title.setText(userName);
			// 确定按钮点击事件
			btnOK.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mDialog.dismiss();

					fragment.pd = ProgressDialog.show(fragment.getActivity(),
							null, mContext.getString(MResource
									.getIdByName("R.string.waiting"))); // "等待。,"
					new Thread(new Runnable() {
						@Override
						public void run() {
							Message msg = Message.obtain();
							Map<String, String> params = new HashMap<String, String>();
							params.put("type", "command");
							params.put("imei", userName);
							params.put("value", "reboot");
							String path = "/app/setting";
							String status = Utils.sendPostResquest(fragment
									.getActivity(), path, params, "UTF-8");
							MyLog.i(TAG, status);
							String result = Utils.praseJson(status);
							MyLog.i(TAG, "status:" + result);
							if (result != null && result.equals("success")) {
								// 发送成功不能显示成功，要等刷新成功返回
								fragment.mHandler.sendEmptyMessageDelayed(
										107,
										5000);
							} else {
								fragment.mHandler
										.sendEmptyMessage(107);
							}
						}
					}).start();

				}
			});
			// 取消按钮点击事件
			btnCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mDialog.dismiss();
				}
			});

			mDialog.setContentView(v);
			mDialog.show();
		}
	}

	// 这里只处理解除绑定的状态
	private void unBindStatus(final int num) {
		// Runs on the UI thread and first dismisses the unbind progress dialog. A result of 0 then
		// shows a failure toast and 1 a success toast; any other value only dismisses.
		fragment.getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				mpd.dismiss();
				if (num == 0)
					BaseMethod.showToast(mContext.getString(R.string.failure), fragment
							.getActivity());
				else if (num == 1) {
					BaseMethod.showToast(mContext.getString(R.string.success), fragment
							.getActivity());
					// On success, any open row is shrunk and the first item whose user name equals
					// number is removed from the shared list, then the list redraws.
					resetSlid();
					Iterator<UserItem> it = mUserDatas.iterator();
					MyLog.i(TAG, "number=" + number);
					while (it.hasNext()) {
						UserItem user = it.next();
						if (user.getUserName().equals(number)) {
							it.remove();
							break;
						}
					}
					notifyDataSetChanged();
				}
			}

		});

	}

	// 收起已滑开的项
	public void resetSlid() {
		if (mLastSlideViewWithStatusOn != null) {
			mLastSlideViewWithStatusOn.shrink();
			// Cleared so that later slides and resets no longer act on this row.
			mLastSlideViewWithStatusOn = null;
		}
	}

	// 获取用户数据
	private void getLoginData() {
		// Called from MyThread, so it runs off the UI thread. It logs in again with the mobile and
		// password saved under MOBILEPASSWORD; on success it replaces the local database with the
		// response, and on "failure" it only logs.
		SharedPreferences sharedPreferences = mContext.getSharedPreferences(
				"MOBILEPASSWORD", Context.MODE_PRIVATE);
		String mobile = sharedPreferences.getString("MOBILE", "");
		String password = sharedPreferences.getString("PASSWORD", "");
		String path = "/app/login";
		Map<String, String> params = new HashMap<String, String>();
		params.put("mobile", mobile);
		params.put("password", password);
		params.put("platform", Build.BRAND);
		params.put("push", "3");
		params.put("version", Build.VERSION.SDK_INT + "");
		params.put("platform_id", "1");
		String result = Utils.sendPostResquest(mContext, path, params, "UTF-8");
		String status = Utils.praseJson(result);
		if (status != null) {
			if (status.contentEquals("success")) {
				Utils.delDB(mContext);
				Utils.saveJsonToDB(mContext, result);
			} else if (status.equals("failure")) {
				MyLog.i(TAG, "手机号和密码是错误的！！！");
			}
		}
		// The online device list is refreshed whatever the login outcome, including when the
		// response gives no status.
		ControlCenter.getControlCenter().getOnlineFriendDatas();
	}

	/**
	 * Holds a row's views, looked up once per inflated row. Ids are resolved by name through
	 * MResource, except textview_percent, which comes straight from R.
	 */
	class ViewHolder {
		TextView textPercent;
		TextView textDelete;
		TextView textRefresh;
		RelativeLayout headLayout;
		ImageView imgName;
		TextView textName;
		TextView textNumber;
		TextView textStatus;
		RelativeLayout deviceLayout;
		LinearLayout deviceLayout2;
		LinearLayout deviceLayout3;
		TextView textVideo;
		TextView textDoorLock;
		TextView textSet;
		TextView textUserList;
		TextView textLastMsg;
		TextView textSmartHome;
		TextView textSmartHomeElectricity;
		TextView textSmartHome32;
		TextView textSmartHome33;

		private ViewHolder(View view) {
			textPercent = (TextView) view.findViewById(R.id.textview_percent);
			textDelete = (TextView) view.findViewById(MResource.getIdByName("R.id.delete"));
			textRefresh = (TextView) view.findViewById(MResource.getIdByName("R.id.refresh"));
			headLayout = (RelativeLayout) view.findViewById(MResource.getIdByName("R.id.layout"));
			imgName = (ImageView) view.findViewById(MResource.getIdByName("R.id.name"));
			textName = (TextView) view.findViewById(MResource.getIdByName("R.id.frag_device_name"));
			textNumber = (TextView) view.findViewById(MResource.getIdByName("R.id.frag_device_number"));
			textStatus = (TextView) view.findViewById(MResource.getIdByName("R.id.frag_device_line_status"));
			deviceLayout = (RelativeLayout) view.findViewById(MResource.getIdByName("R.id.device_show"));
			deviceLayout2 = (LinearLayout) view.findViewById(MResource.getIdByName("R.id.device_layout2"));
			deviceLayout3 = (LinearLayout) view.findViewById(MResource.getIdByName("R.id.device_layout3"));
			textVideo = (TextView) view.findViewById(MResource.getIdByName("R.id.frag_device_video_call"));
			textDoorLock = (TextView) view.findViewById(MResource.getIdByName("R.id.frag_device_door_lock"));
			textSet = (TextView) view.findViewById(MResource.getIdByName("R.id.frag_device_set"));
			textUserList = (TextView) view.findViewById(MResource.getIdByName("R.id.frag_dev_user_list"));
			textLastMsg = (TextView) view.findViewById(MResource.getIdByName("R.id.frag_dev_last_msg"));
			textSmartHome = (TextView) view.findViewById(MResource.getIdByName("R.id.frag_device_smart_home"));
			textSmartHomeElectricity = (TextView) view.findViewById(MResource.getIdByName("R.id.frag_device_smart_electricity"));
			textSmartHome32 = (TextView) view.findViewById(MResource.getIdByName("R.id.frag_device_32"));
			textSmartHome33 = (TextView) view.findViewById(MResource.getIdByName("R.id.frag_device_33"));
		}
	}

	/**
	 * Sends the unbind request for the device in number and deviceName to path, then reports 1 or
	 * 0 to unBindStatus. Both values are read when the thread runs, not when it is created.
	 */
	class MyThread extends Thread {

		@Override
		public void run() {
			super.run();
			Message msg = Message.obtain();
			try {
				Map<String, String> params = new HashMap<String, String>();
				params.put("device", number);
				params.put("alias", deviceName);
				String status = Utils.sendPostResquest(mContext, path, params,
						"UTF-8");
				MyLog.i(TAG, "status:" + status);
				// An empty response counts as failure. A null one throws at equals, and the catch
				// below turns that into a failure.
				if (!status.equals("")) {
					if (Utils.praseJson(status).equals("success")) {
						// 发送命令删除在线好友列表
						if (path != null && path.contentEquals("/app/remove")) {
							for (int i = 0; i < Utils.deviceList.size(); i++) {
								String deviceName = Utils.deviceList.get(i)
										.get("device_name");
								MyLog.i(TAG, "设备号：" + deviceName);
								if (deviceName != null
										&& deviceName.contentEquals(number)) {
									String delfriend = "delfriend:"
											+ Utils.deviceList.get(i).get(
													"device_anychat_id");
									byte cmd[] = delfriend.getBytes();
									MyLog.i(TAG, "解除绑定" + delfriend);
									AnyChatCoreSDK.getInstance(mContext)
											.TransBuffer(0, cmd, cmd.length);
									break;
								}
							}
						}
						// Login data is reloaded on this thread before unBindStatus posts the
						// success result to the UI thread.
						getLoginData();
						unBindStatus(01);
					} else {
						unBindStatus(00);
					}
				} else {
					// "失败，请稍后重试"
					unBindStatus(00);
				}
			} catch (Exception e) {
				// Any exception, from the request or from parsing, is reported as failure.
				unBindStatus(00);
				e.printStackTrace();
			}
		}
	}

}
