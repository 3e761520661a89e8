package com.eltezo.app.bean;

/**
 * Members of one area (gateway group): the group id and the short addresses of its devices.
 * The array is stored by reference.
 */
public class AreaDetails {

    private short groupId;  //组id
    private int[] deviceUid;    //设备短地址

    public AreaDetails(short groupId, int[] deviceUid) {
        this.groupId = groupId;
        this.deviceUid = deviceUid;
    }

    public short getGroupId() {
        return groupId;
    }

    public int[] getDeviceUid() {
        return deviceUid;
    }

    public void setDeviceUid(int[] deviceUid) {
        this.deviceUid = deviceUid;
    }
}
