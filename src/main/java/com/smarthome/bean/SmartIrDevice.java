/*
 * Holds an infrared device's name, type and index, all as strings, behind plain getters and
 * setters with no checks. Each field stays null until it is set.
 */
package com.smarthome.bean;

public class SmartIrDevice {
	private String irDeviceName;
	private String irDeviceType;
	private String irDeviceIndex;
	public String getIrDeviceName() {
		return irDeviceName;
	}
	public void setIrDeviceName(String irDeviceName) {
		this.irDeviceName = irDeviceName;
	}
	public String getIrDeviceType() {
		return irDeviceType;
	}
	public void setIrDeviceType(String irDeviceType) {
		this.irDeviceType = irDeviceType;
	}
	public String getIrDeviceIndex() {
		return irDeviceIndex;
	}
	public void setIrDeviceIndex(String irDeviceIndex) {
		this.irDeviceIndex = irDeviceIndex;
	}
}
