/*
 * Stand-in for the Xiaomi push SDK's PushMessageReceiver: a BroadcastReceiver that turns the
 * intents the push service would send into the callbacks the app overrides.
 *  - action "com.xiaomi.mipush.MESSAGE_ARRIVED"           -> onNotificationMessageArrived
 *  - action "com.xiaomi.mipush.RECEIVE_MESSAGE", extra "message_kind" (String):
 *      "clicked"                                         -> onNotificationMessageClicked
 *      anything else / missing ("pass_through")          -> onReceivePassThroughMessage
 *  - action "com.xiaomi.mipush.ERROR", extra "reason"     -> onReceiveError
 * The message comes from the extras "message_id", "title", "description", "content" (String).
 */
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {
	public static final String ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";
	public static final String ACTION_MESSAGE_ARRIVED = "com.xiaomi.mipush.MESSAGE_ARRIVED";
	public static final String ACTION_ERROR = "com.xiaomi.mipush.ERROR";

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		MiPushMessage message = new MiPushMessage(intent.getStringExtra("message_id"),
				intent.getStringExtra("title"), intent.getStringExtra("description"),
				intent.getStringExtra("content"));
		if (ACTION_MESSAGE_ARRIVED.equals(action)) {
			onNotificationMessageArrived(context, message);
		} else if (ACTION_RECEIVE_MESSAGE.equals(action)) {
			if ("clicked".equals(intent.getStringExtra("message_kind"))) {
				onNotificationMessageClicked(context, message);
			} else {
				onReceivePassThroughMessage(context, message);
			}
		} else if (ACTION_ERROR.equals(action)) {
			onReceiveError(context, intent.getStringExtra("reason"));
		}
	}

	public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
	}

	public void onNotificationMessageClicked(Context context, MiPushMessage message) {
	}

	public void onNotificationMessageArrived(Context context, MiPushMessage message) {
	}

	public void onReceiveError(Context context, String reason) {
	}
}
