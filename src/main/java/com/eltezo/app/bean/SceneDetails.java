/*
 * Holds one scene's settings, an id, a device count, device addresses and several byte arrays, and
 * carries them between Android components as a Parcelable. writeToParcel and the Parcel
 * constructor must list the fields in the same order, because the parcel stores values by position
 * with no names.
 */
package com.eltezo.app.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class SceneDetails implements Parcelable{


    private short senceId;  //场景id
    private int deviceNumber;   //设备数量
    private int[] uId;  //设备短地址
    private byte[] data1, data2, data3, data4;
    private byte[] IRID;

    private byte[] delaytime;

    public SceneDetails(short senceId, int deviceNumber, int[] uId, byte[] data1, byte[] data2, byte[] data3, byte[] data4, byte[] IRID, byte[] delaytime) {
        this.senceId = senceId;
        this.deviceNumber = deviceNumber;
        this.uId = uId;
        this.data1 = data1;
        this.data2 = data2;
        this.data3 = data3;
        this.data4 = data4;
        this.IRID = IRID;
        this.delaytime = delaytime;
    }

    public short getSenceId() {
        return senceId;
    }

    public void setSenceId(short senceId) {
        this.senceId = senceId;
    }

    public int getDeviceNumber() {
        return deviceNumber;
    }

    public void setDeviceNumber(int deviceNumber) {
        this.deviceNumber = deviceNumber;
    }

    /**
     * Getters and setters hand over the array references themselves, so changes a caller makes to
     * a returned array show through in this object.
     */
    public int[] getuId() {
        return uId;
    }

    public void setuId(int[] uId) {
        this.uId = uId;
    }

    public byte[] getData1() {
        return data1;
    }

    public void setData1(byte[] data1) {
        this.data1 = data1;
    }

    public byte[] getData2() {
        return data2;
    }

    public void setData2(byte[] data2) {
        this.data2 = data2;
    }

    public byte[] getData3() {
        return data3;
    }

    public void setData3(byte[] data3) {
        this.data3 = data3;
    }

    public byte[] getData4() {
        return data4;
    }

    public void setData4(byte[] data4) {
        this.data4 = data4;
    }

    public byte[] getIRID() {
        return IRID;
    }

    public void setIRID(byte[] IRID) {
        this.IRID = IRID;
    }

    public byte[] getDelaytime() {
        return delaytime;
    }

    public void setDelaytime(byte[] delaytime) {
        this.delaytime = delaytime;
    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The short is widened to an int here and narrowed back with a cast when read, so its
        // value comes back unchanged.
        dest.writeInt(this.senceId);
        dest.writeInt(this.deviceNumber);
        // Null arrays are allowed: Parcel writes a length of -1, and the matching create call
        // returns null on the reading side.
        dest.writeIntArray(this.uId);
        dest.writeByteArray(this.data1);
        dest.writeByteArray(this.data2);
        dest.writeByteArray(this.data3);
        dest.writeByteArray(this.data4);
        dest.writeByteArray(this.IRID);
        dest.writeByteArray(this.delaytime);
    }

    /**
     * Required by Parcelable; createFromParcel delegates to the protected Parcel constructor.
     */
    public static final Creator<SceneDetails> CREATOR = new Creator<SceneDetails>() {
        @Override
        public SceneDetails createFromParcel(Parcel source) {
            return new SceneDetails(source);
        }

        @Override
        public SceneDetails[] newArray(int size) {
            return new SceneDetails[size];
        }
    };

    /**
     * Reads in the exact order writeToParcel wrote. A new field must go in at the same position in
     * both methods, or every later value is read misaligned.
     */
    protected SceneDetails(Parcel in) {
        this.senceId = (short) in.readInt();
        this.deviceNumber = in.readInt();
        this.uId = in.createIntArray();
        this.data1 = in.createByteArray();
        this.data2 = in.createByteArray();
        this.data3 = in.createByteArray();
        this.data4 = in.createByteArray();
        this.IRID = in.createByteArray();
        this.delaytime = in.createByteArray();
    }
}
