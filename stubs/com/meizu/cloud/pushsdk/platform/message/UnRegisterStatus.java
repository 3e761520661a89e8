/*
 * Stand-in for the Meizu push SDK's UnRegisterStatus: the result code and message (extras "code", "message")
 * and push id (extra "push_id") of a push-service call, plus whether unregistering worked (extra "is_unregister_success" boolean).
 */
package com.meizu.cloud.pushsdk.platform.message;

import android.content.Intent;

public class UnRegisterStatus {
	private final String code;
	private final String message;
	private final String pushId;
	private final boolean unRegisterSuccess;

	public boolean isUnRegisterSuccess() {
		return unRegisterSuccess;
	}

	public UnRegisterStatus(Intent intent) {
		code = intent.getStringExtra("code");
		message = intent.getStringExtra("message");
		pushId = intent.getStringExtra("push_id");
		unRegisterSuccess = intent.getBooleanExtra("is_unregister_success", false);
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
		return "UnRegisterStatus{code=" + code + ", message=" + message + ", pushId=" + pushId + ", unRegisterSuccess=" + unRegisterSuccess + "}";
	}
}
