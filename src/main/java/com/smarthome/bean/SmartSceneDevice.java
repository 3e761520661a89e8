/*
 * Carries one scene device entry (an id, a device uid and a device state, all strings) and lets it
 * pass between Android components as a Parcelable. The parcel constructor and CREATOR rebuild
 * exactly what writeToParcel wrote, so the three methods share one field order.
 */
package com.smarthome.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class SmartSceneDevice implements Parcelable {
    private String id;
    private String deviceUid;
    private String deviceState;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDeviceUid() {
        return deviceUid;
    }

    public void setDeviceUid(String deviceUid) {
        this.deviceUid = deviceUid;
    }

    public String getDeviceState() {
        return deviceState;
    }

    public void setDeviceState(String deviceState) {
        this.deviceState = deviceState;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the contract with the Parcel constructor below. Adding or reordering
        // a field means changing both places the same way, or values land in the wrong fields.
        dest.writeString(this.id);
        dest.writeString(this.deviceUid);
        dest.writeString(this.deviceState);
    }

    public SmartSceneDevice() {
    }

    protected SmartSceneDevice(Parcel in) {
        this.id = in.readString();
        this.deviceUid = in.readString();
        this.deviceState = in.readString();
    }

    /**
     * The framework uses this to rebuild single instances and arrays from a parcel.
     */
    public static final Creator<SmartSceneDevice> CREATOR = new Creator<SmartSceneDevice>() {
        @Override
        public SmartSceneDevice createFromParcel(Parcel source) {
            return new SmartSceneDevice(source);
        }

        @Override
        public SmartSceneDevice[] newArray(int size) {
            return new SmartSceneDevice[size];
        }
    };
}
