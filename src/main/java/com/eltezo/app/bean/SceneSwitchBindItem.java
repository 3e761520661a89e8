package com.eltezo.app.bean;

/**
 * One row of the scene switch binding list: a device (id = uId) or a scene (id = scene id) and
 * whether the switch is bound to it.
 */
public class SceneSwitchBindItem {

    private String name;
    private int id;
    private boolean bind;

    public SceneSwitchBindItem(String name, int id, boolean bind) {
        this.name = name;
        this.id = id;
        this.bind = bind;
    }

    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }

    public boolean isBind() {
        return bind;
    }

    public void setBind(boolean bind) {
        this.bind = bind;
    }
}
