/*
 * Holds one alarm record as four plain strings (device ID, device name, alarm content and alarm
 * time), with getters, setters and a toString that prints all four; nothing is parsed or checked,
 * so the time stays in whatever text form the caller sets.
 */
package com.alvovo.bean;

/**
 * 一条433报警记录
 */
public class AlarmRecord {
	private String deviceID;
	private String deviceName;
	private String alarmContent;
	private String alarmTime;

	public String getDeviceID() {
		return deviceID;
	}

	public void setDeviceID(String deviceID) {
		this.deviceID = deviceID;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public String getAlarmContent() {
		return alarmContent;
	}

	public void setAlarmContent(String alarmContent) {
		this.alarmContent = alarmContent;
	}

	public String getAlarmTime() {
		return alarmTime;
	}

	public void setAlarmTime(String alarmTime) {
		this.alarmTime = alarmTime;
	}

	@Override
	public String toString() {
		return "AlarmRecord{deviceID=" + deviceID + ", deviceName=" + deviceName + ", alarmContent=" + alarmContent + ", alarmTime=" + alarmTime + "}";
	}
}
