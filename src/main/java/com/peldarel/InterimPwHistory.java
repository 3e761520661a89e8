/*
 * Mutable record of one temporary password entry: its name, period, usage count, the password
 * itself, the admin password it was set with, and creation, start and end times kept as strings.
 * It only stores values; no field is checked or converted.
 */
package com.peldarel;

/**
 * 一条设置过的临时（动态）密码，time为创建时间
 */
public class InterimPwHistory {
	private String name;
	/**
	 * Whole number; the unit is not set by this class.
	 */
	private int duration;
	/**
	 * Count stored as given; this class does not decrease or check it.
	 */
	private int validCount;
	private String interimPw;
	private String adminPw;
	/**
	 * Creation time text, in whatever format the caller supplies.
	 */
	private String time;
	private String startTime;
	/**
	 * End time text, the counterpart of startTime; its accessors keep the spelling "Tiem", so
	 * callers must use getEndTiem and setEndTiem.
	 */
	private String endTiem;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public int getValidCount() {
		return validCount;
	}

	public void setValidCount(int validCount) {
		this.validCount = validCount;
	}

	public String getInterimPw() {
		return interimPw;
	}

	public void setInterimPw(String interimPw) {
		this.interimPw = interimPw;
	}

	public String getAdminPw() {
		return adminPw;
	}

	public void setAdminPw(String adminPw) {
		this.adminPw = adminPw;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTiem() {
		return endTiem;
	}

	public void setEndTiem(String endTiem) {
		this.endTiem = endTiem;
	}
}
