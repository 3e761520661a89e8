/*
 * Mutable record of one lock operation: who, what kind, when, and free text. toString prints all
 * four fields for logging.
 */
package com.peldarel;

/**
 * 一条门锁开锁/操作记录
 */
public class LockRecord {
	/**
	 * User identifier as text, stored exactly as given.
	 */
	private String userID;
	/**
	 * Numeric operation code; this class does not define or check which values are valid.
	 */
	private int operationType;
	/**
	 * Operation time as text, in whatever format the caller sets.
	 */
	private String operationTime;
	private String content;

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public int getOperationType() {
		return operationType;
	}

	public void setOperationType(int operationType) {
		this.operationType = operationType;
	}

	public String getOperationTime() {
		return operationTime;
	}

	public void setOperationTime(String operationTime) {
		this.operationTime = operationTime;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	@Override
	public String toString() {
		return "LockRecord{userID=" + userID + ", operationType=" + operationType + ", operationTime=" + operationTime + ", content=" + content + "}";
	}
}
