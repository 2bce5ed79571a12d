/*
 * A list of user devices together with counters for registrations and deregistrations left and the
 * next deregistration time, and it can be passed through a Parcel. The Parcel constructor reads
 * back the four values that writeToParcel writes, in the same order.
 */
package com.seltetor.now.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.threeten.bp.LocalDateTime;

public class UserDeviceList implements Parcelable {
    /**
     * The getter returns this list itself, and addDevice appends to whichever list was last set,
     * so setUserDevices(null) makes a later addDevice throw.
     */
    private List<UserDevice> userDevices = new ArrayList<>();
    private int registrationsLeft;
    private int deregistrationsLeft;
    private LocalDateTime nextDeregistrationDate;

    public UserDeviceList() {
    }

    public void addDevice(UserDevice device) {
        userDevices.add(device);
    }

    public List<UserDevice> getUserDevices() {
        return userDevices;
    }

    public void setUserDevices(List<UserDevice> userDevices) {
        this.userDevices = userDevices;
    }

    public int getRegistrationsLeft() {
        return registrationsLeft;
    }

    public void setRegistrationsLeft(int registrationsLeft) {
        this.registrationsLeft = registrationsLeft;
    }

    public int getDeregistrationsLeft() {
        return deregistrationsLeft;
    }

    public void setDeregistrationsLeft(int deregistrationsLeft) {
        this.deregistrationsLeft = deregistrationsLeft;
    }

    public LocalDateTime getNextDeregistrationDate() {
        return nextDeregistrationDate;
    }

    public void setNextDeregistrationDate(LocalDateTime nextDeregistrationDate) {
        this.nextDeregistrationDate = nextDeregistrationDate;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each UserDevice in the list is written through its own writeToParcel, so busy and
        // shouldConfirm do not survive the round trip.
        dest.writeList(this.userDevices);
        dest.writeInt(this.registrationsLeft);
        dest.writeInt(this.deregistrationsLeft);
        // Passing LocalDateTime here means it must be Serializable; a null date reads back as null.
        dest.writeSerializable(this.nextDeregistrationDate);
    }

    /**
     * The order is the list, the two ints, then the date; it must stay in step with writeToParcel.
     */
    protected UserDeviceList(Parcel in) {
        // readList fills an existing list rather than returning one, so a fresh list is created
        // first.
        this.userDevices = new ArrayList<UserDevice>();
        // UserDevice's class loader is passed so that the list items can be rebuilt as UserDevice
        // objects.
        in.readList(this.userDevices, UserDevice.class.getClassLoader());
        this.registrationsLeft = in.readInt();
        this.deregistrationsLeft = in.readInt();
        this.nextDeregistrationDate = (LocalDateTime) in.readSerializable();
    }

    public static final Parcelable.Creator<UserDeviceList> CREATOR = new Parcelable.Creator<UserDeviceList>() {
        @Override
        public UserDeviceList createFromParcel(Parcel source) {
            return new UserDeviceList(source);
        }

        @Override
        public UserDeviceList[] newArray(int size) {
            return new UserDeviceList[size];
        }
    };
}
