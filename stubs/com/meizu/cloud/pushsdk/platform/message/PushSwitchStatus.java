/*
 * Stand-in for the Meizu push SDK's PushSwitchStatus: the result code and message (extras "code", "message")
 * and push id (extra "push_id") of a push-service call, plus the push switch state (extra "switch_on" boolean).
 */
package com.meizu.cloud.pushsdk.platform.message;

import android.content.Intent;

public class PushSwitchStatus {
	private final String code;
	private final String message;
	private final String pushId;
	private final boolean switchOn;

	public boolean isSwitchOn() {
		return switchOn;
	}

	public PushSwitchStatus(Intent intent) {
		code = intent.getStringExtra("code");
		message = intent.getStringExtra("message");
		pushId = intent.getStringExtra("push_id");
		switchOn = intent.getBooleanExtra("switch_on", false);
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
		return "PushSwitchStatus{code=" + code + ", message=" + message + ", pushId=" + pushId + ", switchOn=" + switchOn + "}";
	}
}
