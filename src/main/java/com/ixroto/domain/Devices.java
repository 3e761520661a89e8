/*
 * Immutable wrapper around one bound doorbell's device number.
 */
package com.ixroto.domain;

/**
 * 已绑定的门铃，device为设备号
 */
public class Devices {
	private String device;

	public Devices(String device) {
		this.device = device;
	}

	public String getDevice() {
		return device;
	}
}
