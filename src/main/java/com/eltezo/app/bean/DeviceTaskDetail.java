package com.eltezo.app.bean;

/**
 * One row of the all-device-tasks list: task name, the scene it starts and the triggering device.
 */
public class DeviceTaskDetail {

    private String taskName;
    private String sceneName;
    private String deviceName;

    public DeviceTaskDetail(String taskName, String sceneName, String deviceName) {
        this.taskName = taskName;
        this.sceneName = sceneName;
        this.deviceName = deviceName;
    }

    public String getTaskName() {
        return taskName;
    }

    public String getSceneName() {
        return sceneName;
    }

    public String getDeviceName() {
        return deviceName;
    }
}
