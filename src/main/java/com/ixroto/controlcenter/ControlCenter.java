/*
 * Holds the shared video-call state and the device list in static fields and updates them from
 * AnyChat events. The VideoCall_* methods create, update and clear sessionItem and mEventType and
 * broadcast incoming-call or cancel notices inside the app's package; the start event also opens
 * the video screen. initFriendDatas rebuilds the device list from Utils.deviceList, while
 * getOnlineFriendDatas refreshes online status on the main thread and falls back to a rebuild when
 * the bound devices have changed. Instance methods that touch the lists are synchronized on the
 * singleton.
 */
package com.ixroto.controlcenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.bairuitech.anychat.AnyChatCoreSDK;
import com.ixroto.appllication.MainApplication;
import com.ixroto.util.BaseConst;
import com.ixroto.util.MyLog;
import com.ixroto.util.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 视频呼叫与设备（AnyChat好友）列表的控制中心。
 * 会话状态、自己的AnyChat身份和设备列表都放在静态字段里，供各界面和BackService共用。
 */
public class ControlCenter {
	private static final String TAG = "ControlCenter";

	/** 视频呼叫事件类型：1请求 2回复 3开始 4结束 */
	public static final int VIDEOCALL_EVENT_REQUEST = 1;
	public static final int VIDEOCALL_EVENT_REPLY = 2;
	public static final int VIDEOCALL_EVENT_START = 3;
	public static final int VIDEOCALL_EVENT_FINISH = 4;

	private static ControlCenter mControlCenter;

	/** 登录AnyChat后服务器分配的自己的用户ID，未登录为-1 */
	public static int selfUserId = -1;
	public static String selfUserName;
	/** 当前视频会话，没有会话时为null */
	public static SessionItem sessionItem;
	/** 当前显示的界面，用来打开视频界面和后台通知 */
	public static Context mContext;
	/** 最近一次视频呼叫事件类型，-1表示还没有会话，4表示会话已结束 */
	public static int mEventType = -1;
	/**
	 * 绑定的设备列表。deviceUserAdapter直接持有这个对象，所以只在原地更新，不重新赋值。
	 */
	public static ArrayList<UserItem> mOnlineFriendItems = new ArrayList<UserItem>();
	/** 在线设备的AnyChat用户ID */
	public static ArrayList<Integer> mOnlineFriendIds = new ArrayList<Integer>();
	/** 当前会话是否由门铃呼叫（VideoCallActivity）接听发起 */
	public static boolean isVideoCall = false;
	public static String deviceVer;
	public static String deviceType;
	/** 应用是否在后台（由BackService维护） */
	public static boolean bBack = false;

	private ControlCenter() {
	}

	/**
	 * Creates the single instance on first use; synchronized so that concurrent first calls get
	 * the same object.
	 */
	public static synchronized ControlCenter getControlCenter() {
		if (mControlCenter == null) {
			mControlCenter = new ControlCenter();
		}
		return mControlCenter;
	}

	private static AnyChatCoreSDK getAnyChat() {
		// Falls back to the Application when no screen is current.
		Context ctx = mContext != null ? mContext : MainApplication.getInstance();
		return AnyChatCoreSDK.getInstance(ctx);
	}

	private static Context getAppContext() {
		// Returns null only when neither a screen nor the Application instance is set, which
		// sendAppBroadcast checks.
		if (mContext != null)
			return mContext.getApplicationContext();
		return MainApplication.getInstance();
	}

	/**
	 * 向对方发出视频呼叫控制指令（1请求 2回复 3开始 4结束），并记下最近的事件类型。
	 * 会话本身在服务器回来的事件里建立和清除。
	 */
	public static void VideoCallContrl(int dwEventType, int dwUserId, int dwErrorCode, int dwFlags, int dwParam,
			String szUserStr) {
		MyLog.i(TAG, "VideoCallContrl event=" + dwEventType + " userId=" + dwUserId + " error=" + dwErrorCode);
		getAnyChat().VideoCallControl(dwEventType, dwUserId, dwErrorCode, dwFlags, dwParam, szUserStr);
		mEventType = dwEventType;
	}

	/**
	 * 收到对方的呼叫请求：建立会话；应用在后台时通知BackService显示来电通知
	 */
	public void VideoCall_SessionRequest(int dwUserId, int dwFlags, int dwParam, String szUserStr) {
		sessionItem = new SessionItem(dwFlags, dwUserId, selfUserId);
		mEventType = VIDEOCALL_EVENT_REQUEST;
		// In the foreground nothing is broadcast, but the session is still recorded.
		if (bBack) {
			Intent intent = new Intent(BaseConst.ACTION_BACK_EQUESTSESSION);
			intent.putExtra("USERID", dwUserId);
			intent.putExtra("USERNAME", getShowName(dwUserId));
			sendAppBroadcast(intent);
		}
	}

	/**
	 * 对方回复了我们的呼叫请求：非0表示拒绝、忙或出错，会话结束
	 */
	public void VideoCall_SessionReply(int dwUserId, int dwErrorCode, int dwFlags, int dwParam, String szUserStr) {
		mEventType = VIDEOCALL_EVENT_REPLY;
		// On any error the REPLY type set above is overwritten with -1. For example, a busy reply
		// clears sessionItem, resets mEventType and broadcasts the cancel action.
		if (dwErrorCode != 0) {
			sessionItem = null;
			mEventType = -1;
			cancelBackSession(dwUserId);
		}
	}

	/**
	 * 会话开始：dwParam为服务器分配的房间号，打开视频界面进入房间
	 */
	public void VideoCall_SessionStart(int dwUserId, int dwFlags, int dwParam, String szUserStr) {
		// A new session object replaces any earlier one, including one made on a request, and
		// carries the room id.
		sessionItem = new SessionItem(dwFlags, dwUserId, selfUserId);
		sessionItem.roomId = dwParam;
		mEventType = VIDEOCALL_EVENT_START;
		cancelBackSession(dwUserId);

		Context ctx = mContext != null ? mContext : MainApplication.getInstance();
		// 打开视频界面（VideoActivity）
		Intent intent = new Intent(ctx, com.ixroto.activity.VideoActivity.class);
		intent.putExtra("deviceType", deviceType);
		intent.putExtra("DeviceVer", deviceVer);
		// Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, for
		// example when mContext is null and the Application is used.
		if (!(ctx instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		ctx.startActivity(intent);
	}

	/**
	 * 会话结束
	 */
	public void VideoCall_SessionEnd(int dwUserId, int dwFlags, int dwParam, String szUserStr) {
		sessionItem = null;
		mEventType = VIDEOCALL_EVENT_FINISH;
		isVideoCall = false;
		cancelBackSession(dwUserId);
	}

	private void cancelBackSession(int dwUserId) {
		Intent intent = new Intent(BaseConst.ACTION_BACK_CANCELSESSION);
		intent.putExtra("USERID", dwUserId);
		sendAppBroadcast(intent);
	}

	private static void sendAppBroadcast(Intent intent) {
		Context ctx = getAppContext();
		if (ctx == null)
			return;
		// setPackage limits delivery to receivers inside this app.
		intent.setPackage(ctx.getPackageName());
		ctx.sendBroadcast(intent);
	}

	/**
	 * Prefers the device's other name from the list, then the AnyChat user name, then the numeric
	 * id as text.
	 */
	private String getShowName(int userId) {
		UserItem item = getUserItemByUserId(userId);
		if (item != null && item.getUserNameOther() != null)
			return item.getUserNameOther();
		String name = getAnyChat().GetUserName(userId);
		return name != null ? name : String.valueOf(userId);
	}

	/**
	 * 按绑定的设备（Utils.deviceList）重建设备列表，在线状态取自AnyChat服务器。
	 * type为1时保留同一设备已有的运行时数据（电量、IP、网关、展开状态）。
	 */
	public synchronized void initFriendDatas(int type) {
		// Takes a snapshot of the previous items so type 1 can copy their runtime fields after the
		// list is cleared.
		ArrayList<UserItem> old = new ArrayList<UserItem>(mOnlineFriendItems);
		mOnlineFriendItems.clear();
		mOnlineFriendIds.clear();
		List<? extends Map<String, String>> devices = Utils.deviceList;
		// With no device list, both lists are left empty.
		if (devices == null)
			return;
		AnyChatCoreSDK anychat = getAnyChat();
		for (int i = 0; i < devices.size(); i++) {
			Map<String, String> device = devices.get(i);
			int userId;
			try {
				// Entries whose device_anychat_id is missing or not an integer are logged and
				// skipped; a missing value throws on trim and is caught the same way.
				userId = Integer.parseInt(device.get("device_anychat_id").trim());
			} catch (Exception e) {
				MyLog.e(TAG, "bad device_anychat_id: " + device.get("device_anychat_id"));
				continue;
			}
			// Missing fields become empty strings through valueOf.
			UserItem item = new UserItem(userId, valueOf(device.get("device_name")),
					valueOf(device.get("device_name_other")), valueOf(device.get("device_type_id")),
					valueOf(device.get("device_version")), valueOf(device.get("device_manager")));
			if (type == 1) {
				// Matches by user id in order; if the same id appears twice in the old list, the
				// first match wins.
				for (UserItem o : old) {
					if (o.getUserId() == userId) {
						item.setBatteryLevel(o.getBatteryLevel());
						item.setIp(o.getIp());
						item.setGateWay(o.getGateWay());
						item.setIsShow(o.getIsShow());
						break;
					}
				}
			}
			// Only status 1 counts as online; any other value counts as offline.
			int online = anychat.GetFriendStatus(userId) == 1 ? 1 : 0;
			item.setIsOnline(online);
			if (online == 1)
				mOnlineFriendIds.add(userId);
			mOnlineFriendItems.add(item);
		}
	}

	/**
	 * 刷新设备列表的在线状态；绑定的设备有变化时重建列表。列表是设备页适配器的数据，只在主线程修改
	 */
	public synchronized void getOnlineFriendDatas() {
		// When called off the main thread, the work is posted to the main looper and this call
		// returns at once; the lock is taken again when the posted call runs.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					getOnlineFriendDatas();
				}
			});
			return;
		}
		List<? extends Map<String, String>> devices = Utils.deviceList;
		// The list counts as changed when deviceList is null, its size differs, or any position's
		// anychat id differs; the same devices in a new order therefore also trigger a rebuild.
		boolean changed = devices == null || devices.size() != mOnlineFriendItems.size();
		if (!changed) {
			for (int i = 0; i < devices.size(); i++) {
				if (!String.valueOf(mOnlineFriendItems.get(i).getUserId()).equals(
						valueOf(devices.get(i).get("device_anychat_id")).trim())) {
					changed = true;
					break;
				}
			}
		}
		if (changed) {
			// initFriendDatas also sets online status, so the loop below is skipped.
			initFriendDatas(1);
			return;
		}
		AnyChatCoreSDK anychat = getAnyChat();
		mOnlineFriendIds.clear();
		for (UserItem item : mOnlineFriendItems) {
			int online = anychat.GetFriendStatus(item.getUserId()) == 1 ? 1 : 0;
			item.setIsOnline(online);
			if (online == 1)
				mOnlineFriendIds.add(item.getUserId());
		}
	}

	/**
	 * Returns the first item with that id, or null; calls from the other synchronized methods
	 * re-enter the same lock.
	 */
	public synchronized UserItem getUserItemByUserId(int userId) {
		for (UserItem item : mOnlineFriendItems) {
			if (item.getUserId() == userId)
				return item;
		}
		return null;
	}

	/**
	 * 设备上报电量后记到对应的设备项
	 */
	public synchronized void updateBatteryByAnychatId(int anychatId, int batteryLevel) {
		UserItem item = getUserItemByUserId(anychatId);
		if (item != null)
			item.setBatteryLevel(batteryLevel);
	}

	/**
	 * 退出登录或重连前清空会话和设备数据
	 */
	public synchronized void realseData() {
		// The lists are cleared rather than reassigned, so references that other code holds stay
		// valid.
		mOnlineFriendItems.clear();
		mOnlineFriendIds.clear();
		sessionItem = null;
		mEventType = -1;
		isVideoCall = false;
		selfUserId = -1;
		selfUserName = null;
	}

	/**
	 * null becomes "" so that later trims and comparisons never see null.
	 */
	private static String valueOf(String s) {
		return s == null ? "" : s;
	}
}
