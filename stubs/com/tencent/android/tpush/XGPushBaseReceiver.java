/*
 * Stand-in for the Tencent XG push SDK's XGPushBaseReceiver: a BroadcastReceiver that turns the
 * intents the push service would send into the callbacks the app overrides.
 *  - action "com.tencent.android.tpush.action.PUSH_MESSAGE", extra "type" (String):
 *      "text"    -> onTextMessage
 *      "showed"  -> onNotificationShowedResult
 *      "clicked" -> onNotificationClickedResult (extra "action_type" int: 0 clicked, 2 deleted)
 *    with extras "title", "content", "custom_content" (String) and "msg_id" (long).
 *  - action "com.tencent.android.tpush.action.FEEDBACK", extra "operation" (String):
 *      "register", "unregister", "set_tag", "delete_tag", "set_account", "delete_account",
 *    with extras "error_code" (int, 0 = SUCCESS), "token", "account", "tag_name" (String).
 */
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class XGPushBaseReceiver extends BroadcastReceiver {
	public static final int SUCCESS = 0;

	public static final String ACTION_PUSH_MESSAGE = "com.tencent.android.tpush.action.PUSH_MESSAGE";
	public static final String ACTION_FEEDBACK = "com.tencent.android.tpush.action.FEEDBACK";

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		String title = intent.getStringExtra("title");
		String content = intent.getStringExtra("content");
		String custom = intent.getStringExtra("custom_content");
		long msgId = intent.getLongExtra("msg_id", 0);
		if (ACTION_PUSH_MESSAGE.equals(action)) {
			String type = intent.getStringExtra("type");
			if ("showed".equals(type)) {
				onNotificationShowedResult(context, new XGPushShowedResult(msgId, title, content, custom));
			} else if ("clicked".equals(type)) {
				int actionType = intent.getIntExtra("action_type", XGPushClickedResult.NOTIFACTION_CLICKED_TYPE);
				onNotificationClickedResult(context, new XGPushClickedResult(msgId, title, content, custom, actionType));
			} else {
				onTextMessage(context, new XGPushTextMessage(title, content, custom));
			}
		} else if (ACTION_FEEDBACK.equals(action)) {
			String operation = intent.getStringExtra("operation");
			int errorCode = intent.getIntExtra("error_code", SUCCESS);
			String account = intent.getStringExtra("account");
			String tagName = intent.getStringExtra("tag_name");
			if ("register".equals(operation)) {
				onRegisterResult(context, errorCode, new XGPushRegisterResult(intent.getStringExtra("token"), account));
			} else if ("unregister".equals(operation)) {
				onUnregisterResult(context, errorCode);
			} else if ("set_tag".equals(operation)) {
				onSetTagResult(context, errorCode, tagName);
			} else if ("delete_tag".equals(operation)) {
				onDeleteTagResult(context, errorCode, tagName);
			} else if ("set_account".equals(operation)) {
				onSetAccountResult(context, errorCode, account);
			} else if ("delete_account".equals(operation)) {
				onDeleteAccountResult(context, errorCode, account);
			}
		}
	}

	public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message);

	public abstract void onUnregisterResult(Context context, int errorCode);

	public abstract void onSetTagResult(Context context, int errorCode, String tagName);

	public abstract void onDeleteTagResult(Context context, int errorCode, String tagName);

	public abstract void onSetAccountResult(Context context, int errorCode, String account);

	public abstract void onDeleteAccountResult(Context context, int errorCode, String account);

	public abstract void onTextMessage(Context context, XGPushTextMessage message);

	public abstract void onNotificationClickedResult(Context context, XGPushClickedResult message);

	public abstract void onNotificationShowedResult(Context context, XGPushShowedResult message);
}
