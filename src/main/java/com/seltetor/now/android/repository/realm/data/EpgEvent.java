/*
 * Holds one programme-guide event for a channel, filled through public fields and setters and
 * ordered by its start moment. getStartDateTime parses startDateString lazily and caches the
 * result, and compareTo and getPercentComplete both read that cached moment. getStartTimeIn
 * instead parses startTime as a clock time and writes its second-of-day into startSecondOfDay, so
 * startTime must be set before it is called.
 */
package com.seltetor.now.android.repository.realm.data;

import com.seltetor.now.android.model.adsModel.AdRequestModel;
import com.seltetor.now.android.pojos.rest.ImageTypes;
import com.seltetor.now.android.pojos.rest.epg.ChannelDto;
import com.seltetor.now.android.utils.DateFormatHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.threeten.bp.Instant;
import org.threeten.bp.LocalTime;
import org.threeten.bp.ZoneId;
import org.threeten.bp.ZonedDateTime;
import org.threeten.bp.chrono.ChronoZonedDateTime;
import org.threeten.bp.format.DateTimeFormatter;
import org.threeten.bp.temporal.ChronoField;

public class EpgEvent implements Serializable, Comparable<EpgEvent> {
    public ChannelDto channel;
    public String startTime;
    /**
     * Overwritten on each getStartTimeIn call with the seconds since midnight parsed from
     * startTime.
     */
    public Long startSecondOfDay;
    public String startDateString;
    public String eventId;
    public String name;
    public String title;
    public String category;
    public String subtitle;
    public Integer duration;
    public Integer index;
    public String synopsis;
    public String episodeName;
    public ImageTypes images;
    /** The largest image url of images, set by ItemMapper. */
    public String imageUrl;
    public AdRequestModel adRequest;
    public Boolean flagged;
    public Integer seasonNumber;

    /**
     * Cached start moment; null until setStartDateTime sets it or getStartDateTime first computes
     * it.
     */
    private ZonedDateTime startDateTime;

    public void setDescription(String description) {

    }

    public void setTag(String tag) {
    }

    public void setGenre(String genre) {
    }

    public void setHidden(Boolean hidden) {
    }

    public void setFlagged(Boolean flag) {
    }

    public void setTitle(String title) {
    }

    public String getSynopsis() {
        return synopsis;
    }

    public void setSeasonNumber(Integer seasonNumber) {
        this.seasonNumber = seasonNumber;
    }

    public void setSynopsis(String synopsis) {
        this.synopsis = synopsis;
    }

    public void setAdRequest(AdRequestModel adRequest) {
        this.adRequest = adRequest;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setChannel(ChannelDto channel) {
        this.channel = channel;
    }

    public void setEpisodeName(String episodeName) {
        this.episodeName = episodeName;
    }

    public void setIndex(Integer index) {
        this.index = index;
    }

    public void setStartDateTime(ZonedDateTime startDatetime) {
        this.startDateTime = startDatetime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setDuration(Integer duration) {
        this.duration = duration;
    }

    public void setImages(ImageTypes images) {
        this.images = images;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStartDateString(String startDateString) {
        this.startDateString = startDateString;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public EpgEvent() {
        new ArrayList<String>();
    }

    @Override
    public int compareTo(EpgEvent compareEvent) {
        // A null argument compares as equal rather than throwing.
        if (compareEvent == null) {
            return 0;
        }

        // Ordering depends only on the start date and time of both events.
        return this.getStartDateTime().compareTo(compareEvent.getStartDateTime());
    }

    public String getEventUrl() {
        return "guide.example/event/" + eventId;
    }

    /**
     * Needs startTime in ISO local time form such as "08:30" or "08:30:00", and LocalTime.parse
     * throws on other text or null. Example: "08:30:00" is 30600 seconds, which gives 510 in
     * MINUTES and 8 in HOURS because TimeUnit.convert truncates.
     */
    public Integer getStartTimeIn(TimeUnit timeUnit) {
        startSecondOfDay = LocalTime.parse(startTime, DateTimeFormatter.ISO_LOCAL_TIME)
                .getLong(ChronoField.SECOND_OF_DAY);
        Long time = timeUnit.convert(startSecondOfDay, TimeUnit.SECONDS);
        return time.intValue();
    }

    public Integer getDuration() {
        return duration;
    }

    public int getPercentComplete() {
        // Seconds elapsed since the start moment from getStartDateTime; this is negative before
        // the event begins.
        long timeBetween = Instant.now().getEpochSecond() - getStartDateTime().toInstant().getEpochSecond();
        return (int) (((float) timeBetween / (float) getStartTimeIn(TimeUnit.SECONDS)) * 100);
    }

    public String getEventId() {
        return eventId;
    }

    public Integer getIndex() {
        return index;
    }

    /**
     * Parses startDateString once with DateFormatHelper.parseDate; if that yields null, the
     * current time is used and cached, so later calls return that same moment instead of parsing
     * again.
     */
    public ZonedDateTime getStartDateTime() {
        if (startDateTime == null) {
            ChronoZonedDateTime time = DateFormatHelper.parseDate(startDateString);

            if (time == null) {
                time = ZonedDateTime.now();
            }
            // rebuild the parsed time from its instant in the system default zone
            ZonedDateTime trueDateTime = ZonedDateTime.ofInstant(Instant.ofEpochMilli(time.toInstant().toEpochMilli()), ZoneId.systemDefault());
            startDateTime = trueDateTime;
        }
        return startDateTime;
    }
}
