/*
 * Represents a reminder for a scheduled event: ids, title, channel details, synopsis, thumbnail,
 * and the event start, lead time and duration. Times are stored as primitive longs (start as epoch
 * milliseconds, lead time in whole minutes, duration in whole seconds). The accessors convert them
 * to and from ZonedDateTime and Duration, and the parcel carries the raw longs. Reminders sort by
 * start time through compareTo. The copy constructor goes through the getters and setters, so it
 * copies the converted values.
 */
package com.seltetor.now.android.pojos;

import android.os.Parcel;
import android.os.Parcelable;

import org.threeten.bp.Duration;
import org.threeten.bp.Instant;
import org.threeten.bp.ZoneId;
import org.threeten.bp.ZonedDateTime;

public class Reminder implements Parcelable, Comparable<Reminder> {
    /**
     * These two constants hold the same text as the eventId and eventStartTime field names.
     */
    public static final String FIELD_EVENT_ID = "eventId";
    public static final String FIELD_STARTS_AT = "eventStartTime";

    private String eventId;
    private String eventTitle;
    private String channelTag;
    private String channelName;
    /**
     * Epoch milliseconds. Until it is set it stays 0, which getEventStartTime turns into the epoch
     * instant in the default zone.
     */
    private long eventStartTime;
    private long reminderBeforeTimeInMinutes;
    private long reminderDurationInSeconds;
    private String longSynopsis;
    private String eventImageThumb;

    public Reminder() {
    }

    /**
     * Copies through the accessors. Each value round-trips without loss: the start goes millis to
     * ZonedDateTime and back to millis, and the lead time goes minutes to Duration and back to
     * minutes. A null argument throws NullPointerException.
     */
    public Reminder(Reminder reminder) {
        setEventId(reminder.getEventId());
        setEventTitle(reminder.getEventTitle());
        setChannelTag(reminder.getChannelTag());
        setChannelName(reminder.getChannelName());
        setEventStartTime(reminder.getEventStartTime());
        setEventImageThumb(reminder.getEventImageThumb());
        setLongSynopsis(reminder.getLongSynopsis());
        setReminderBeforeTime(reminder.getReminderBeforeTime());
        setReminderDuration(reminder.getReminderDuration());
    }

    @Override
    public int compareTo(Reminder o) {
        // getEventStartTime builds a ZonedDateTime from the stored long on every call, so both
        // checks see non-null values and ordering follows the start millis. For example, 1000 ms
        // sorts before 2000 ms.
        if (getEventStartTime() != null && o.getEventStartTime() != null) {
            //compares by event starting time
            return getEventStartTime().compareTo(o.getEventStartTime());
        } else {
            //consider equal
            return 0;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getChannelName() {
        return channelName;
    }

    public String getChannelTag() {
        return channelTag;
    }

    public String getEventId() {
        return eventId;
    }

    public String getEventImageThumb() {
        return eventImageThumb;
    }

    /**
     * Builds a new ZonedDateTime in the device's default zone on each call. Only the instant is
     * kept; the zone passed to setEventStartTime is not.
     */
    public ZonedDateTime getEventStartTime() {
        return ZonedDateTime.ofInstant(Instant.ofEpochMilli(eventStartTime), ZoneId.systemDefault());
    }

    public String getEventTitle() {
        return eventTitle;
    }

    public String getLongSynopsis() {
        return longSynopsis;
    }

    /**
     * A stored value of 15 gives a 15-minute Duration.
     */
    public Duration getReminderBeforeTime() {
        return Duration.ofMinutes(reminderBeforeTimeInMinutes);
    }

    public Duration getReminderDuration() {
        return Duration.ofSeconds(reminderDurationInSeconds);
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public void setChannelTag(String channelTag) {
        this.channelTag = channelTag;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public void setEventImageThumb(String eventImageThumb) {
        this.eventImageThumb = eventImageThumb;
    }

    public void setEventStartTime(ZonedDateTime eventStartTime) {
        // A null argument throws NullPointerException here, because toInstant() is called on it.
        this.eventStartTime = eventStartTime.toInstant().toEpochMilli();
    }

    public void setEventTitle(String eventTitle) {
        this.eventTitle = eventTitle;
    }

    public void setLongSynopsis(String longSynopsis) {
        this.longSynopsis = longSynopsis;
    }

    /**
     * toMinutes truncates. A Duration of 90 seconds is stored as 1, so getReminderBeforeTime then
     * returns 60 seconds.
     */
    public void setReminderBeforeTime(Duration reminderBeforeTime) {
        this.reminderBeforeTimeInMinutes = reminderBeforeTime.toMinutes();
    }

    /**
     * getSeconds drops any fractional part, so a duration of 2.5 seconds is stored as 2.
     */
    public void setReminderDuration(Duration reminderDuration) {
        this.reminderDurationInSeconds = reminderDuration.getSeconds();
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(eventId);
        parcel.writeString(eventTitle);
        parcel.writeString(channelTag);
        parcel.writeString(channelName);
        // The raw longs are written, not the converted objects, in the same order the Parcel
        // constructor reads them.
        parcel.writeLong(eventStartTime);
        parcel.writeLong(reminderBeforeTimeInMinutes);
        parcel.writeLong(reminderDurationInSeconds);
        parcel.writeString(longSynopsis);
        parcel.writeString(eventImageThumb);
    }


    /**
     * Private, so parcel-based instances come only through CREATOR.
     */
    private Reminder(Parcel parcel) {
        eventId = parcel.readString();
        eventTitle = parcel.readString();
        channelTag = parcel.readString();
        channelName = parcel.readString();
        eventStartTime = parcel.readLong();
        reminderBeforeTimeInMinutes = parcel.readLong();
        reminderDurationInSeconds = parcel.readLong();
        longSynopsis = parcel.readString();
        eventImageThumb = parcel.readString();
    }

    public static final Parcelable.Creator<Reminder> CREATOR = new Parcelable.Creator<Reminder>() {
        @Override
        public Reminder createFromParcel(Parcel parcel) {
            return new Reminder(parcel);
        }

        @Override
        public Reminder[] newArray(int size) {
            return new Reminder[size];
        }
    };
}
