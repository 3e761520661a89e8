/*
 * Stand-in for the Xiaomi push SDK's MiPushClient: registration hands out a local id, kept in the
 * app's preferences; getRegId returns it (null before registerPush).
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;

import java.util.UUID;

public class MiPushClient {
	private static final String PREFS = "mipush_standin";
	private static final String KEY_REG_ID = "reg_id";

	public static void registerPush(Context context, String appId, String appKey) {
		if (getRegId(context) == null) {
			context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
					.putString(KEY_REG_ID, UUID.randomUUID().toString()).apply();
		}
	}

	public static String getRegId(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_REG_ID, null);
	}
}
