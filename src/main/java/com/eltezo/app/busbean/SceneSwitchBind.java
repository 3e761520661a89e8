package com.eltezo.app.busbean;

/**
 * EventBus event: binding info of the scene switch uid. type is "scene" (bound to sceneId) or
 * "device" (bound to the devices in tarUid).
 */
public class SceneSwitchBind {

    private String type;
    private int uid;
    private int sceneId;
    private int[] tarUid;

    public SceneSwitchBind(String type, int uid, int sceneId, int[] tarUid) {
        this.type = type;
        this.uid = uid;
        this.sceneId = sceneId;
        this.tarUid = tarUid;
    }

    public String getType() {
        return type;
    }

    public int getUid() {
        return uid;
    }

    public int getSceneId() {
        return sceneId;
    }

    public int[] getTarUid() {
        return tarUid;
    }
}
