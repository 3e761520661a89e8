// Stand-in for the ZigBee gateway library (com.eltezo.zllctl): the device condition that triggers a device task.
package com.eltezo.zllctl;

import java.io.Serializable;

public class TaskDeviceAction implements Serializable {
    private int uId;
    private short deviceId;
    private byte condition1;
    private int data1;

    public int getuId() { return uId; }
    public void setuId(int uId) { this.uId = uId; }
    public short getDeviceId() { return deviceId; }
    public void setDeviceId(short deviceId) { this.deviceId = deviceId; }
    public byte getCondition1() { return condition1; }
    public void setCondition1(byte condition1) { this.condition1 = condition1; }
    public int getData1() { return data1; }
    public void setData1(int data1) { this.data1 = data1; }
}
