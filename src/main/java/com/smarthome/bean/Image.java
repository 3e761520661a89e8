/*
 * Describes one picture in a gallery list: its file path, date string and flags for selection,
 * visibility and the isBm kind. compareTo orders items newest date first and, as a side effect,
 * hides duplicates within a date. Parcelable support lets the item cross component boundaries, and
 * writeToParcel and the Parcel constructor must keep the same field order.
 */
package com.smarthome.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 封装图片信息实体类
 */
public class Image implements Comparable<Image>, Parcelable {

    public Image() {

    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Each boolean travels as one
     * byte, and any nonzero byte means true.
     */
    protected Image(Parcel in) {
        filepath = in.readString();
        isSelected = in.readByte() != 0;
        isBm = in.readByte() != 0;
        imgDate = in.readString();
        isShow = in.readByte() != 0;
    }

    public static final Creator<Image> CREATOR = new Creator<Image>() {
        @Override
        public Image createFromParcel(Parcel in) {
            return new Image(in);
        }

        @Override
        public Image[] newArray(int size) {
            return new Image[size];
        }
    };

    public String filepath; // 文件路径
    public boolean isSelected = false;// 选中状态
    public boolean isBm = false;
    public String imgDate = null; // 日期
    public boolean isShow = true;

    @Override
    public String toString() {
        return filepath;
    }

    @Override
    public int compareTo(Image another) {
        if (another == this) {
            return 0;
        }
        // Compares the other item's date against this one, so a date string greater in string
        // order sorts first. Both imgDate values must be non-null here.
        int ret = another.imgDate.compareTo(imgDate);
        if (ret == 0) {
            // A padding item (isBm false) shares a video's path and goes after the day's videos.
            if (isBm != another.isBm) {
                ret = isBm ? -1 : 1;
            } else if (filepath != null && another.filepath != null) {
                ret = filepath.compareTo(another.filepath);
            }
            // Side effect: of two same-date items, the one ordered later has isShow cleared. On a
            // full tie (ret 0) this item is cleared. The item that sorts first in the pair keeps
            // its flag.
            if (ret < 0) {
                another.isShow = false;
            } else {
                isShow = false;
            }
        }
        return ret;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(filepath);
        dest.writeByte((byte) (isSelected ? 1 : 0));
        dest.writeByte((byte) (isBm ? 1 : 0));
        dest.writeString(imgDate);
        dest.writeByte((byte) (isShow ? 1 : 0));
    }
}
