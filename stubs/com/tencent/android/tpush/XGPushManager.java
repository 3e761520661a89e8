/*
 * Stand-in for the Tencent XG push SDK's XGPushManager: keeps the notification builder the app
 * sets, so a run can read back what the app asked for.
 */
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushManager {
	private static XGBasicPushNotificationBuilder defaultNotificationBuilder;

	public static void setDefaultNotificationBuilder(Context context, XGBasicPushNotificationBuilder builder) {
		defaultNotificationBuilder = builder;
	}

	public static XGBasicPushNotificationBuilder getDefaultNotificationBuilder(Context context) {
		return defaultNotificationBuilder;
	}
}
