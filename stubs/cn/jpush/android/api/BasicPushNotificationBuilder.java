/*
 * Stand-in for the JPush SDK's BasicPushNotificationBuilder: notification defaults and status-bar
 * icon the app wants.
 */
package cn.jpush.android.api;

import android.content.Context;

public class BasicPushNotificationBuilder {
	public int notificationDefaults;
	public int statusBarDrawable;

	public BasicPushNotificationBuilder(Context context) {
	}
}
