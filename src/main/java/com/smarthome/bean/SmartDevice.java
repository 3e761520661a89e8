/*
 * Mutable holder for the text fields that describe one reported device. Each field is a String and
 * is read or written through its own getter and setter. No setter checks or converts its argument,
 * so null or empty values are stored exactly as given. Callers must parse any ids, zone types or
 * states themselves.
 */
package com.smarthome.bean;

/**
 * 智能家居网关上报的一个ZigBee设备
 */
public class SmartDevice {
	private String deviceName;
	private String profileId;
	private String deviceId;
	private String zoneType;
	private String deviceUid;
	private String deviceSate;
	private String deviceType;

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public String getProfileId() {
		return profileId;
	}

	public void setProfileId(String profileId) {
		this.profileId = profileId;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getZoneType() {
		return zoneType;
	}

	public void setZoneType(String zoneType) {
		this.zoneType = zoneType;
	}

	public String getDeviceUid() {
		return deviceUid;
	}

	public void setDeviceUid(String deviceUid) {
		this.deviceUid = deviceUid;
	}

	public String getDeviceSate() {
		return deviceSate;
	}

	public void setDeviceSate(String deviceSate) {
		this.deviceSate = deviceSate;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}
}
