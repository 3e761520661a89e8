/*
 * Stand-in for the Meizu push SDK's MzPushMessageReceiver: a BroadcastReceiver that turns the
 * intents the push service would send (actions "com.meizu.flyme.push.intent.MESSAGE",
 * "...REGISTER.FEEDBACK", "...UNREGISTER.FEEDBACK") into the callbacks the app overrides, chosen
 * by the String extra "method":
 *   "private"              -> onMessage(context, intent) and onMessage(context, content)
 *   "notification_arrived" -> onNotificationArrived(context, message)
 *   "notification_clicked" -> onNotificationClicked(context, message)
 *   "register_status"      -> onRegisterStatus(status) and onRegister(context, pushId)
 *   "unregister_status"    -> onUnRegisterStatus(status) and onUnRegister(context, success)
 *   "push_status"          -> onPushStatus, "sub_tags_status" -> onSubTagsStatus,
 *   "sub_alias_status"     -> onSubAliasStatus
 * Messages travel as the MessageV3 Parcelable extra "pushMessage"; statuses read the extras
 * "code", "message", "push_id", "switch_on", "is_unregister_success", "tags", "alias".
 */
package com.meizu.cloud.pushsdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.meizu.cloud.pushsdk.handler.MessageV3;
import com.meizu.cloud.pushsdk.platform.message.PushSwitchStatus;
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus;
import com.meizu.cloud.pushsdk.platform.message.SubAliasStatus;
import com.meizu.cloud.pushsdk.platform.message.SubTagsStatus;
import com.meizu.cloud.pushsdk.platform.message.UnRegisterStatus;

public abstract class MzPushMessageReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String method = intent.getStringExtra("method");
		if (method == null) {
			return;
		}
		MessageV3 message = intent.getParcelableExtra("pushMessage");
		if ("private".equals(method)) {
			onMessage(context, intent);
			onMessage(context, message != null ? message.getContent() : null);
		} else if ("notification_arrived".equals(method)) {
			onNotificationArrived(context, message);
		} else if ("notification_clicked".equals(method)) {
			onNotificationClicked(context, message);
		} else if ("register_status".equals(method)) {
			RegisterStatus status = new RegisterStatus(intent);
			onRegisterStatus(context, status);
			onRegister(context, status.getPushId());
		} else if ("unregister_status".equals(method)) {
			UnRegisterStatus status = new UnRegisterStatus(intent);
			onUnRegisterStatus(context, status);
			onUnRegister(context, status.isUnRegisterSuccess());
		} else if ("push_status".equals(method)) {
			onPushStatus(context, new PushSwitchStatus(intent));
		} else if ("sub_tags_status".equals(method)) {
			onSubTagsStatus(context, new SubTagsStatus(intent));
		} else if ("sub_alias_status".equals(method)) {
			onSubAliasStatus(context, new SubAliasStatus(intent));
		}
	}

	public void onMessage(Context context, String message) {
	}

	public void onMessage(Context context, Intent intent) {
	}

	public void onNotificationArrived(Context context, MessageV3 message) {
	}

	public void onNotificationClicked(Context context, MessageV3 message) {
	}

	public abstract void onRegister(Context context, String pushid);

	public abstract void onUnRegister(Context context, boolean success);

	public abstract void onPushStatus(Context context, PushSwitchStatus pushSwitchStatus);

	public abstract void onRegisterStatus(Context context, RegisterStatus registerStatus);

	public abstract void onUnRegisterStatus(Context context, UnRegisterStatus unRegisterStatus);

	public abstract void onSubTagsStatus(Context context, SubTagsStatus subTagsStatus);

	public abstract void onSubAliasStatus(Context context, SubAliasStatus subAliasStatus);
}
