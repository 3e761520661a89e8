/*
 * Stand-in for the Meizu push SDK's SubAliasStatus: the result code and message (extras "code", "message")
 * and push id (extra "push_id") of a push-service call, plus the alias subscribed (extra "alias").
 */
package com.meizu.cloud.pushsdk.platform.message;

import android.content.Intent;

public class SubAliasStatus {
	private final String code;
	private final String message;
	private final String pushId;
	private final String alias;

	public String getAlias() {
		return alias;
	}

	public SubAliasStatus(Intent intent) {
		code = intent.getStringExtra("code");
		message = intent.getStringExtra("message");
		pushId = intent.getStringExtra("push_id");
		alias = intent.getStringExtra("alias");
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
		return "SubAliasStatus{code=" + code + ", message=" + message + ", pushId=" + pushId + ", alias=" + alias + "}";
	}
}
