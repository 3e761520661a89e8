package com.eltezo.app.bean;

/**
 * One row of the device task screen: a scene the sensor can trigger, and the task name once the
 * task has been added (isAdd).
 */
public class DeviceTask {

    private String sceneName;
    private short sceneId;
    private String taskName;
    private boolean add;

    public DeviceTask(String sceneName, short sceneId) {
        this.sceneName = sceneName;
        this.sceneId = sceneId;
    }

    public String getSceneName() {
        return sceneName;
    }

    public short getSceneId() {
        return sceneId;
    }

    public String getTaskName() {
        return taskName;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    public boolean isAdd() {
        return add;
    }

    public void setAdd(boolean add) {
        this.add = add;
    }
}
