/*
 * Keeps a static reference to itself, set in onCreate, and a list of open activities that screens
 * add on create and remove on destroy. finishAllActivity finishes every listed activity to exit
 * the app. It also holds static state shared across screens.
 */
package com.ixroto.appllication;

import android.app.Activity;
import android.app.Application;

import com.eltezo.app.utils.Constant;

import java.util.LinkedList;
import java.util.List;

/**
 * 应用入口：保存打开的界面，以便退出时一起关闭；zigData 保存 ZigBee 网关的数据。
 */
public class MainApplication extends Application {

	private static MainApplication instance;

	/** ZigBee 网关的设备、区域、场景等数据 */
	public static Constant.ZigData zigData = Constant.ZigData.getInstance();

	/** 是否接收访客的呼叫：手机不在通话中时为 true，由 PhoneReceiver 按通话状态设置 */
	public static boolean isReceiveVisitorCall = true;

	private List<Activity> activityList = new LinkedList<Activity>();

	public static MainApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public void addActivity(Activity activity) {
		// Repeated adds are ignored, so a single removeActivity fully unregisters an activity.
		if (!activityList.contains(activity)) {
			activityList.add(activity);
		}
	}

	public void removeActivity(Activity activity) {
		activityList.remove(activity);
	}

	/** 关闭所有打开的界面 */
	public void finishAllActivity() {
		// Iterates over a copy so that removeActivity calls made while finishing cannot disturb
		// the loop.
		for (Activity activity : new LinkedList<Activity>(activityList)) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		activityList.clear();
	}

	/** 退出应用 */
	public void AppExit() {
		finishAllActivity();
	}
}
