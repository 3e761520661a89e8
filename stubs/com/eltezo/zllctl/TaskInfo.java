// Stand-in for the ZigBee gateway library (com.eltezo.zllctl): one task (1 = timer task, 3 = device-triggered task).
package com.eltezo.zllctl;

import java.io.Serializable;

public class TaskInfo implements Serializable {
    private short taskId;
    private String taskName;
    private byte taskType;

    public TaskInfo(short taskId, String taskName, byte taskType) {
        this.taskId = taskId;
        this.taskName = taskName;
        this.taskType = taskType;
    }

    public short getTaskId() { return taskId; }
    public String getTaskName() { return taskName; }
    public byte getTaskType() { return taskType; }
}
