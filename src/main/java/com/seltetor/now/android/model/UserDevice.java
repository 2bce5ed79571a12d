/*
 * A device entry that can be sorted and sent through a Parcel: it holds the device's name, id,
 * type, status string and whether it is the current device. Its status constants are plain
 * strings. Only the first five fields travel through writeToParcel and the Parcel constructor, so
 * busy and shouldConfirm go back to their defaults on the receiving side.
 */
package com.seltetor.now.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Sorting a list with compareTo moves the current device to the front and leaves the other devices
 * equal to each other.
 */
public class UserDevice implements Comparable<UserDevice>, Parcelable {
    public static final String ANDROID = "Android";
    public static final String IOS = "iOS";
    public static final String DEVICE_STATUS_UNKNOWN = "UNKNOWN";
    public static final String DEVICE_STATUS_NEW = "NEW";
    public static final String DEVICE_STATUS_ACTIVE = "ACTIVE";
    public static final String DEVICE_STATUS_DEACTIVATED = "DEACTIVATED";
    public static final String DEVICE_STATUS_SUSPENDED = "SUSPENDED";
    public static final String DEVICE_STATUS_UNREGISTERED = "UNREGISTERED";
    public static final String DEVICE_STATUS_RESERVED_1 = "RESERVED1";
    public static final String DEVICE_STATUS_RESERVED_2 = "RESERVED2";

    public static final Parcelable.Creator<UserDevice> CREATOR = new Parcelable.Creator<UserDevice>() {
        @Override
        public UserDevice createFromParcel(Parcel source) {
            return new UserDevice(source);
        }

        @Override
        public UserDevice[] newArray(int size) {
            return new UserDevice[size];
        }
    };

    private boolean isCurrent = false;
    private String name;
    private String deviceId;
    private String type;
    private String deviceStatus;
    /**
     * Neither this field nor shouldConfirm is written to the Parcel, so a copy read from a Parcel
     * has busy false and shouldConfirm true.
     */
    boolean busy;
    boolean shouldConfirm = true;

    public UserDevice() {

    }

    public UserDevice(String deviceId) {
        this.deviceId = deviceId;
    }

    public UserDevice(String deviceId, String name, String type) {
        this.deviceId = deviceId;
        this.name = name;
        this.type = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Retention is SOURCE, so this annotation only marks the setDeviceStatus parameter and is
     * absent at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface DeviceStatus {
    }

    /**
     * The write order is name, deviceId, type, deviceStatus, then isCurrent as one byte; the
     * Parcel constructor reads in the same order, and the two must change together.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.deviceId);
        dest.writeString(this.type);
        dest.writeString(this.deviceStatus);
        dest.writeByte(this.isCurrent ? (byte) 1 : (byte) 0);
    }

    /**
     * Field initializers still run here, which is what resets shouldConfirm to true before the
     * parcelled fields are read.
     */
    protected UserDevice(Parcel in) {
        this.name = in.readString();
        this.deviceId = in.readString();
        this.type = in.readString();
        this.deviceStatus = in.readString();
        // Any byte other than 0 reads as true, which matches the 1 or 0 written in writeToParcel.
        this.isCurrent = in.readByte() != 0;
    }

    public boolean isCurrent() {
        return isCurrent;
    }

    public void setIsCurrent(boolean current) {
        this.isCurrent = current;
    }

    public String getName() {
        return this.name;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDeviceStatus() {
        return deviceStatus;
    }

    public void setDeviceStatus(@DeviceStatus String status) {
        this.deviceStatus = status;
    }

    /**
     * When only this device is current the result is -1, so it sorts first; when only o is current
     * the result is 1. When both or neither are current the result is 0, which keeps their
     * relative order in a stable sort.
     */
    @Override
    public int compareTo(UserDevice o) {
        return o.isCurrent == this.isCurrent ? 0 : this.isCurrent ? -1 : 1; // this device first
    }

    public boolean getShouldConfirm() {
        return shouldConfirm;
    }

    public void setShouldConfirm(boolean shouldConfirm) {
        this.shouldConfirm = shouldConfirm;
    }

    public boolean getBusy() {
        return busy;
    }

    public void setBusy(boolean busy) {
        this.busy = busy;
    }
}
