/*
 * A labelled reminder choice: a description, which toString returns, and a time value kept
 * internally in minutes. Callers read and write the value in any TimeUnit. The parcel carries the
 * description and then the boxed value.
 */
package com.seltetor.now.android.pojos;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.concurrent.TimeUnit;

public class ReminderOption implements Parcelable {
    private String reminderDescription;
    /**
     * Stored in minutes. It can be null if the constructor received null, and in that case
     * getReminderOptionTimeValue throws when unboxing.
     */
    private Integer reminderOptionTimeValue;

    /**
     * The value given here is taken as minutes with no conversion, unlike
     * setReminderOptionTimeValue.
     */
    public ReminderOption(String reminderDescription, Integer reminderOptionTimeValue) {
        this.reminderDescription = reminderDescription;
        this.reminderOptionTimeValue = reminderOptionTimeValue;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getReminderDescription() {
        return reminderDescription;
    }

    /**
     * @param timeUnit unit of the returned value; the value is stored in minutes.
     */
    public Integer getReminderOptionTimeValue(TimeUnit timeUnit) {
        // A stored value of 2 asked for in SECONDS gives 120. Asked for in HOURS it gives 0,
        // because TimeUnit.convert truncates. The long result is then cast to int.
        return (int) timeUnit.convert(reminderOptionTimeValue, TimeUnit.MINUTES);
    }

    public void setReminderDescription(String reminderDescription) {
        this.reminderDescription = reminderDescription;
    }

    /**
     * @param timeUnit unit of the given value; it is stored in minutes.
     */
    public void setReminderOptionTimeValue(Integer reminderOptionTimeValue, TimeUnit timeUnit) {
        // Converting to minutes truncates, so 90 SECONDS is stored as 1. A null argument throws
        // when unboxing.
        this.reminderOptionTimeValue = (int) TimeUnit.MINUTES.convert(reminderOptionTimeValue, timeUnit);
    }

    @Override
    public String toString() {
        return reminderDescription;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(reminderDescription);
        // writeValue tags the type and accepts null, so a null value survives the round trip
        // through readValue in the Parcel constructor.
        parcel.writeValue(reminderOptionTimeValue);
    }


    private ReminderOption(Parcel parcel) {
        reminderDescription = parcel.readString();
        reminderOptionTimeValue = (Integer) parcel.readValue(Integer.class.getClassLoader());
    }

    public static final Parcelable.Creator<ReminderOption> CREATOR = new Parcelable.Creator<ReminderOption>() {
        @Override
        public ReminderOption createFromParcel(Parcel parcel) {
            return new ReminderOption(parcel);
        }

        @Override
        public ReminderOption[] newArray(int size) {
            return new ReminderOption[size];
        }
    };
}
