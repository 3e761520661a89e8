/*
 * Holds one device bound under a host as an ID, a name, an integer type code and two flags, with
 * plain getters, setters and a toString that prints all five. No value is checked or derived here,
 * so the meaning of each field lies with the code that reads it.
 */
package com.alvovo.bean;

/**
 * 主机下绑定的一个433设备（传感器、警号等），deviceType为7时是警号
 */
public class IotDevice {
	private String deviceID;
	private String deviceName;
	/**
	 * Not range-checked; a new object holds 0 until setDeviceType is called.
	 */
	private int deviceType;
	private boolean athomeMode;
	private boolean sirenLinkage;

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

	public int getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(int deviceType) {
		this.deviceType = deviceType;
	}

	public boolean isAthomeMode() {
		return athomeMode;
	}

	public void setAthomeMode(boolean athomeMode) {
		this.athomeMode = athomeMode;
	}

	public boolean isSirenLinkage() {
		return sirenLinkage;
	}

	public void setSirenLinkage(boolean sirenLinkage) {
		this.sirenLinkage = sirenLinkage;
	}

	@Override
	public String toString() {
		return "IotDevice{deviceID=" + deviceID + ", deviceName=" + deviceName + ", deviceType=" + deviceType + ", athomeMode=" + athomeMode + ", sirenLinkage=" + sirenLinkage + "}";
	}
}
