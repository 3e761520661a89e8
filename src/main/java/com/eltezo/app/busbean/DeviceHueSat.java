/*
 * Plain mutable holder that pairs a string tag and an int parameter with an int uid; the
 * constructor sets all three and setters can change each one.
 */
package com.eltezo.app.busbean;

public class DeviceHueSat {
    private String tag;
    private int paramters;
    private int uid;

    public DeviceHueSat(String tag, int paramters,int uid) {
        this.tag = tag;
        this.paramters = paramters;
        this.uid=uid;

    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public int getParamters() {
        return paramters;
    }

    public void setParamters(int paramters) {
        this.paramters = paramters;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }
}
