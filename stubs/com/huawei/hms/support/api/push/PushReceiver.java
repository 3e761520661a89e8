/*
 * Stand-in for the Huawei push SDK's PushReceiver: a BroadcastReceiver that turns the intents the
 * push service would send into the callbacks the app overrides.
 *  - action "com.huawei.android.push.intent.REGISTRATION", extra "device_token" (String)
 *        -> onToken(context, token, extras)
 *  - action "com.huawei.android.push.intent.RECEIVE", extra "msg_data" (byte[] or String)
 *        -> onPushMsg(context, msg, extras); with extra "event" (an Event name, e.g.
 *           "NOTIFICATION_OPENED") instead -> onEvent(context, event, extras)
 *  - action "com.huawei.intent.action.PUSH_STATE", extra "push_state" (boolean)
 *        -> onPushState(context, pushState)
 */
package com.huawei.hms.support.api.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.nio.charset.Charset;

public abstract class PushReceiver extends BroadcastReceiver {
	public static final String ACTION_REGISTRATION = "com.huawei.android.push.intent.REGISTRATION";
	public static final String ACTION_RECEIVE = "com.huawei.android.push.intent.RECEIVE";
	public static final String ACTION_PUSH_STATE = "com.huawei.intent.action.PUSH_STATE";

	public enum Event {
		NOTIFICATION_OPENED, NOTIFICATION_CLICK_BTN, PLUGINRSP
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Bundle extras = intent.getExtras() != null ? intent.getExtras() : new Bundle();
		if (ACTION_REGISTRATION.equals(action)) {
			onToken(context, intent.getStringExtra("device_token"), extras);
		} else if (ACTION_RECEIVE.equals(action)) {
			String event = intent.getStringExtra("event");
			if (event != null) {
				onEvent(context, Event.valueOf(event), extras);
				return;
			}
			byte[] msg = intent.getByteArrayExtra("msg_data");
			if (msg == null) {
				String text = intent.getStringExtra("msg_data");
				msg = text != null ? text.getBytes(Charset.forName("UTF-8")) : new byte[0];
			}
			onPushMsg(context, msg, extras);
		} else if (ACTION_PUSH_STATE.equals(action)) {
			onPushState(context, intent.getBooleanExtra("push_state", false));
		}
	}

	public void onEvent(Context context, Event event, Bundle extras) {
	}

	public boolean onPushMsg(Context context, byte[] msg, Bundle extras) {
		return false;
	}

	public void onPushMsg(Context context, byte[] msg, String token) {
	}

	public void onPushState(Context context, boolean pushState) {
	}

	public void onToken(Context context, String token, Bundle extras) {
	}

	public void onToken(Context context, String token) {
	}
}
