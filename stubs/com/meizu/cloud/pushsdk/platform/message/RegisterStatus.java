/*
 * Stand-in for the Meizu push SDK's RegisterStatus: the result code and message (extras "code", "message")
 * and push id (extra "push_id") of a push-service call, plus the push id a registration got (extra "push_id").
 */
package com.meizu.cloud.pushsdk.platform.message;

import android.content.Intent;

public class RegisterStatus {
	private final String code;
	private final String message;
	private final String pushId;

	public RegisterStatus(Intent intent) {
		code = intent.getStringExtra("code");
		message = intent.getStringExtra("message");
		pushId = intent.getStringExtra("push_id");

	}

	public String getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public String getPushId() {
		return pushId;
	}

	@Override
	public String toString() {
		return "RegisterStatus{code=" + code + ", message=" + message + ", pushId=" + pushId + "" + "}";
	}
}
