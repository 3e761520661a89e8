/*
 * Stand-in for the Meizu push SDK's SubTagsStatus: the result code and message (extras "code", "message")
 * and push id (extra "push_id") of a push-service call, plus the tags subscribed (extra "tags", comma separated).
 */
package com.meizu.cloud.pushsdk.platform.message;

import android.content.Intent;

public class SubTagsStatus {
	private final String code;
	private final String message;
	private final String pushId;
	private final String tags;

	public String getTags() {
		return tags;
	}

	public SubTagsStatus(Intent intent) {
		code = intent.getStringExtra("code");
		message = intent.getStringExtra("message");
		pushId = intent.getStringExtra("push_id");
		tags = intent.getStringExtra("tags");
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
		return "SubTagsStatus{code=" + code + ", message=" + message + ", pushId=" + pushId + ", tags=" + tags + "}";
	}
}
