/*
 * Plain holder for one area's name and id, read and written only through its paired getters and
 * setters.
 */
package com.smarthome.bean;

/**
 * 智能家居网关中的一个区域
 */
public class SmartArea {
	private String areaName;
	private String areaId;

	public String getAreaName() {
		return areaName;
	}

	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}

	public String getAreaId() {
		return areaId;
	}

	public void setAreaId(String areaId) {
		this.areaId = areaId;
	}
}
