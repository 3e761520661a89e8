/*
 * Gathers ETDevice objects under a name, type, resource id, uid and location id. The constructor
 * creates the device list empty. The list is also public, so it can change through AddDevice and
 * RemoveDevice or directly.
 */
package com.eltezo.app.bean.ir;

import java.util.ArrayList;
import java.util.List;

public class ETGroup {

    private String mName;

    private int mType;

    private int mResId;

    private int mUid;

    private int mLocationId;

    public List<ETDevice> mDeviceList;

    public ETGroup() {
        mDeviceList = new ArrayList<ETDevice>();
    }

    public void SetGroupName(String name) {
        this.mName = name;
    }

    public String GetGroupName() {
        return this.mName;
    }

    public void SetGroupType(int type) {
        this.mType = type;
    }

    public int GetGroupType() {
        return this.mType;
    }

    public void SetGroupRes(int res) {
        this.mResId = res;
    }

    public int GetGroupRes() {
        return this.mResId;
    }

    public void SetUid(int uid) {
        this.mUid = uid;
    }

    public int GetUid() {
        return this.mUid;
    }

    public void SetLocationId(int locationId) {
        this.mLocationId = locationId;
    }

    public int GetLocationId() {
        return this.mLocationId;
    }

    public void AddDevice(ETDevice dev) {
        this.mDeviceList.add(dev);
    }

    /**
     * Removal relies on equals, which ETDevice does not override, so only the same instance is
     * removed.
     */
    public void RemoveDevice(ETDevice dev) {
        this.mDeviceList.remove(dev);
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside 0 to GetDeviceCount() - 1.
     */
    public ETDevice GetDevice(int position) {
        return this.mDeviceList.get(position);
    }

    public int GetDeviceCount() {
        return this.mDeviceList.size();
    }

    public List<ETDevice> GetDeviceList() {
        return this.mDeviceList;
    }
}
