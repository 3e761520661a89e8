// Stand-in for the ZigBee gateway library (com.eltezo.zllctl): one timer of a device or group.
package com.eltezo.zllctl;

import java.io.Serializable;

public class TimerInfo implements Serializable {
    /** Device uId, or 0x00FF0000 + group id for a group timer. */
    private int device;
    private byte timerId;
    private byte timerType;
    private byte workMode;
    private byte h, m, s;
    private byte cmd;
    private byte data1, data2;
    private String name;

    public TimerInfo(int device, byte timerId, byte timerType, byte workMode, byte h, byte m, byte s,
                     byte cmd, byte data1, byte data2) {
        this.device = device;
        this.timerId = timerId;
        this.timerType = timerType;
        this.workMode = workMode;
        this.h = h;
        this.m = m;
        this.s = s;
        this.cmd = cmd;
        this.data1 = data1;
        this.data2 = data2;
    }

    public int getDevice() { return device; }
    public byte getTimerId() { return timerId; }
    public byte getTimerType() { return timerType; }
    public byte getWorkMode() { return workMode; }
    public byte getH() { return h; }
    public byte getM() { return m; }
    public byte getS() { return s; }
    public byte getCmd() { return cmd; }
    public byte getData1() { return data1; }
    public byte getData2() { return data2; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
}
