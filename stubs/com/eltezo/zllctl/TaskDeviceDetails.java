// Stand-in for the ZigBee gateway library (com.eltezo.zllctl): a device task with its trigger.
package com.eltezo.zllctl;

import java.io.Serializable;

public class TaskDeviceDetails implements Serializable {
    private TaskInfo taskInfo;
    private TaskDeviceAction taskDeviceAction;

    public TaskDeviceDetails(TaskInfo taskInfo, TaskDeviceAction taskDeviceAction) {
        this.taskInfo = taskInfo;
        this.taskDeviceAction = taskDeviceAction;
    }

    public TaskInfo getTaskInfo() { return taskInfo; }
    public TaskDeviceAction getTaskDeviceAction() { return taskDeviceAction; }
}
