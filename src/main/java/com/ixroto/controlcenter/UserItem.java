/*
 * Model for one bound device in the device list. It holds fixed identity fields from the
 * constructor and mutable runtime state (online flag, expand flag, network addresses, battery)
 * that callers update through setters while the list is shown. Online status starts as unknown (2)
 * and battery as unknown (-1) until the first update.
 */
package com.ixroto.controlcenter;

/**
 * 设备列表中的一项：一台绑定的设备（AnyChat好友）及其运行时状态
 */
public class UserItem {
	/**
	 * Numeric user ID of the device, used to match it against session and event IDs.
	 */
	private int userId;
	/** 设备号（IMEI），也是设备在AnyChat上的用户名 */
	private String userName;
	/** 用户给设备起的名字 */
	private String userNameOther;
	/**
	 * Device type and firmware version strings, stored as given and never changed after
	 * construction.
	 */
	private String deviceType;
	private String deviceVer;
	/** 设备管理员（绑定该设备的主账号） */
	private String deviceManager;
	/** 0-不在线 1-在线 2-未知 */
	private int isOnline = 2;
	/** 列表中是否展开 */
	private boolean isShow;
	/**
	 * Network address and gateway reported for the device; both are null until a setter is called.
	 */
	private String ip;
	private String gateWay;
	/** 电量，负数表示未知 */
	private int batteryLevel = -1;
	/** 门锁状态，1为已开锁 */
	private int lockstate;

	/**
	 * Only the six identity fields are set here; runtime fields keep their defaults (offline state
	 * 2, battery -1, not expanded, lock state 0).
	 */
	public UserItem(int userId, String userName, String userNameOther, String deviceType, String deviceVer,
			String deviceManager) {
		this.userId = userId;
		this.userName = userName;
		this.userNameOther = userNameOther;
		this.deviceType = deviceType;
		this.deviceVer = deviceVer;
		this.deviceManager = deviceManager;
	}

	public int getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public String getUserNameOther() {
		return userNameOther;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public String getDeviceVer() {
		return deviceVer;
	}

	public String getDeviceManager() {
		return deviceManager;
	}

	public int getIsOnline() {
		return isOnline;
	}

	/**
	 * Accepts any int; readers treat 0, 1 and 2 as listed on the field, so other values have no
	 * defined meaning.
	 */
	public void setIsOnline(int isOnline) {
		this.isOnline = isOnline;
	}

	public boolean getIsShow() {
		return isShow;
	}

	public void setIsShow(boolean isShow) {
		this.isShow = isShow;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getGateWay() {
		return gateWay;
	}

	public void setGateWay(String gateWay) {
		this.gateWay = gateWay;
	}

	public int getBatteryLevel() {
		return batteryLevel;
	}

	/**
	 * Callers should pass a negative value to mark the level unknown again, as the field default
	 * does.
	 */
	public void setBatteryLevel(int batteryLevel) {
		this.batteryLevel = batteryLevel;
	}

	/**
	 * There is no setter, so this returns 0 unless the value is changed elsewhere in this class.
	 */
	public int getLockstate() {
		return lockstate;
	}
}
