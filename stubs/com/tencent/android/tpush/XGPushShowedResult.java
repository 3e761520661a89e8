/*
 * Stand-in for the Tencent XG push SDK's XGPushShowedResult: a notification that was shown.
 */
package com.tencent.android.tpush;

/**
 * No getters for msgId or custom content, which XG's class has.
 */
public class XGPushShowedResult {
	private final long msgId;
	private final String title;
	private final String content;
	private final String customContent;

	public XGPushShowedResult(long msgId, String title, String content, String customContent) {
		this.msgId = msgId;
		this.title = title;
		this.content = content;
		this.customContent = customContent;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	@Override
	public String toString() {
		return "XGPushShowedResult [msgId=" + msgId + ", title=" + title + ", content=" + content
				+ ", customContent=" + customContent + "]";
	}
}
