/*
 * Stand-in for the Tencent XG push SDK's XGPushClickedResult: a notification the user opened or
 * cleared.
 */
package com.tencent.android.tpush;

/**
 * Only custom content and action type are readable; XG's class also exposes msgId, title and
 * content.
 */
public class XGPushClickedResult {
	public static final int NOTIFACTION_CLICKED_TYPE = 0;
	public static final int NOTIFACTION_DELETED_TYPE = 2;

	private final long msgId;
	private final String title;
	private final String content;
	private final String customContent;
	private final int actionType;

	public XGPushClickedResult(long msgId, String title, String content, String customContent, int actionType) {
		this.msgId = msgId;
		this.title = title;
		this.content = content;
		this.customContent = customContent;
		this.actionType = actionType;
	}

	public String getCustomContent() {
		return customContent;
	}

	public int getActionType() {
		return actionType;
	}

	@Override
	public String toString() {
		return "XGPushClickedResult [msgId=" + msgId + ", title=" + title + ", content=" + content
				+ ", customContent=" + customContent + ", actionType=" + actionType + "]";
	}
}
