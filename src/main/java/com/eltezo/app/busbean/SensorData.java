package com.eltezo.app.busbean;

/**
 * EventBus event: a new reading of the sensor with this uId.
 */
public class SensorData {

    private int uid;
    private int data;

    public SensorData(int uid, int data) {
        this.uid = uid;
        this.data = data;
    }

    public int getUid() {
        return uid;
    }

    public int getData() {
        return data;
    }
}
