/*
 * Holds id, name, city and mobile for one user. Only mobile has a getter, so the other three can
 * be set but not read from outside.
 */
package com.smarthome.fragment;

/**
 * 绑定同一设备的用户
 */
public class User {
	private int id;
	private String name;
	private String city;
	private String mobile;

	public void setId(int id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
}
