/*
 * Holds the selected group and device positions plus four text settings, which ETPage saves to and
 * restores from SharedPreferences.
 */
package com.eltezo.app.bean.ir;

public class ETInfo {
	private int mGroupIndex;
	private int mDeviceIndex;
	private String mDir;
	private String mItem;
	private String mCom;
	private String mAddr;
	
	/**
	 * Starts with empty strings and -1 indexes, the same defaults ETPage.load falls back to, so a
	 * fresh object and one loaded from empty preferences look the same.
	 */
	public ETInfo(){		
		mDir = "";
		mItem = "";
		mCom = "";
		mAddr = "";
		mGroupIndex = -1;
		mDeviceIndex = -1;
	}
	public void SetGroupIndex(int groupIndex)
	{
		this.mGroupIndex = groupIndex;
	}
	public void SetDeviceIndex(int deviceIndex)
	{
		this.mDeviceIndex = deviceIndex;
	}
	public int GetGroupIndex()
	{
		return this.mGroupIndex;
	}
	public int GetDeviceIndex()
	{
		return this.mDeviceIndex;
	}
	public String getAddress() {
		return mAddr;
	}

	public void setAddress(String addr) {
		this.mAddr = addr;
	}

	public String getDir() {
		return mDir;
	}

	public void setDir(String dir) {
		this.mDir = dir;
	}

	public String getItem() {
		return mItem;
	}

	public void setItem(String item) {
		this.mItem = item;
	}

	public String getCom() {
		return mCom;
	}

	public void setCom(String com) {
		this.mCom = com;
	}
}
