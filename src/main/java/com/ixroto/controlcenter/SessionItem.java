/*
 * Plain holder for one video call session between two user IDs, filled at construction and later
 * given the room number once the session starts; getPeerUserItem picks the other side from either
 * ID.
 */
package com.ixroto.controlcenter;

/**
 * 一次视频呼叫会话：对方用户、自己、会话标志和会话开始后服务器分配的房间号
 */
public class SessionItem {
	/**
	 * Flags passed in when the session is created; this class stores them but never reads them.
	 */
	public int sessionFlags;
	/** 对方（设备）的AnyChat用户ID */
	public int targetUserId;
	/** 自己的AnyChat用户ID */
	public int selfUserId;
	/** 会话开始（事件3）时服务器给的房间号，之前为0 */
	public int roomId;

	/**
	 * roomId is not set here and stays 0 until the caller assigns it.
	 */
	public SessionItem(int sessionFlags, int targetUserId, int selfUserId) {
		this.sessionFlags = sessionFlags;
		this.targetUserId = targetUserId;
		this.selfUserId = selfUserId;
	}

	/**
	 * 返回会话中不是userId的那一方
	 */
	public int getPeerUserItem(int userId) {
		if (userId == targetUserId)
			return selfUserId;
		return targetUserId;
	}
}
