// Stand-in for the ZigBee gateway library (com.eltezo.zllctl): one device known to the gateway.
package com.eltezo.zllctl;

import java.io.Serializable;

/**
 * A plain serializable holder for one device's fields. Only the four-argument constructor sets any
 * of them, and deviceStatus starts at 1 (online) while every other field starts at zero or null.
 */
public class DeviceInfo implements Serializable {
    private int uId;
    private short deviceId;
    private short profileId;
    private short zoneType;
    private String deviceName;
    private byte deviceState;
    private byte deviceStatus = 1;
    private int sensordata;
    private int iconType;

    public DeviceInfo() {
    }

    public DeviceInfo(int uId, short profileId, short deviceId, String deviceName) {
        this.uId = uId;
        this.profileId = profileId;
        this.deviceId = deviceId;
        this.deviceName = deviceName;
    }

    public int getUId() { return uId; }
    public void setUId(int uId) { this.uId = uId; }
    public short getDeviceId() { return deviceId; }
    public void setDeviceId(short deviceId) { this.deviceId = deviceId; }
    public short getProfileId() { return profileId; }
    public void setProfileId(short profileId) { this.profileId = profileId; }
    public short getZoneType() { return zoneType; }
    public void setZoneType(short zoneType) { this.zoneType = zoneType; }
    public String getDeviceName() { return deviceName; }
    public void setDeviceName(String deviceName) { this.deviceName = deviceName; }
    public byte getDeviceState() { return deviceState; }
    public void setDeviceState(byte deviceState) { this.deviceState = deviceState; }
    /** 1 online, 0 offline. */
    public byte getDeviceStatus() { return deviceStatus; }
    public void setDeviceStatus(byte deviceStatus) { this.deviceStatus = deviceStatus; }
    public int getSensordata() { return sensordata; }
    public void setSensordata(int sensordata) { this.sensordata = sensordata; }
    public int getIconType() { return iconType; }
    public void setIconType(int iconType) { this.iconType = iconType; }
}
