/*
 * Stand-in for the Meizu push SDK: what its status callbacks share, the result code and message
 * (extras "code", "message") and push id (extra "push_id") of a push-service call.
 */
package com.meizu.cloud.pushsdk.platform.message;

import android.content.Intent;

public class PushStatus {
	private final String code;
	private final String message;
	private final String pushId;
	private final String extra;

	PushStatus(Intent intent, String extra) {
		code = intent.getStringExtra("code");
		message = intent.getStringExtra("message");
		pushId = intent.getStringExtra("push_id");
		this.extra = extra;
	}

	public String getPushId() {
		return pushId;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "{code=" + code + ", message=" + message + ", pushId=" + pushId
				+ (extra == null ? "" : ", " + extra) + "}";
	}
}
