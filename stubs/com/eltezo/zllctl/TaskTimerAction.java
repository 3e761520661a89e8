// Stand-in for the ZigBee gateway library (com.eltezo.zllctl): the time and scene of a timer task.
package com.eltezo.zllctl;

import java.io.Serializable;

public class TaskTimerAction implements Serializable {
    private byte workMode;
    private byte h, m;
    private short sceneId;

    public byte getWorkMode() { return workMode; }
    public void setWorkMode(byte workMode) { this.workMode = workMode; }
    public byte getH() { return h; }
    public void setH(byte h) { this.h = h; }
    public byte getM() { return m; }
    public void setM(byte m) { this.m = m; }
    public short getSceneId() { return sceneId; }
    public void setSceneId(short sceneId) { this.sceneId = sceneId; }
}
