/*
 * One airing in the guide, read by Jackson, which also serves as a cell of the grid layout manager
 * through getStart, getEnd and getSize. Grid positions are in dp at six per minute. getStart
 * measures from local midnight of the day chosen by setDayOffset to the parsed start time, getSize
 * converts the colon-separated duration, and getEnd adds the two. The start string is parsed
 * lazily and cached in startDateObject, which getStart and isCurrentlyShowing share. Without a
 * call to setDayOffset, positions are measured from today's midnight.
 */
package com.seltetor.now.android.pojos.rest.epg;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.seltetor.now.android.model.adsModel.AdRequestModel;
import com.seltetor.now.android.pojos.rest.ImageTypes;
import com.seltetor.now.android.utils.DateFormatHelper;

import org.threeten.bp.ZonedDateTime;

import java.util.concurrent.TimeUnit;

/**
 * One EPG event (airing) of a channel. The duration comes as "HH:mm:ss".
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class EventDto implements com.ralvorix.gridlayoutmanager.Cell {
    @JsonProperty("id")
    private String id;
    @JsonProperty("eventId")
    private String eventId;
    @JsonProperty("title")
    private String title;
    @JsonProperty("episodeTitle")
    private String episodeTitle;
    @JsonProperty("longSynopsis")
    private String longSynopsis;
    @JsonProperty("startDateTime")
    private String startDateTime;
    @JsonProperty("duration")
    private String duration;
    @JsonProperty("repeat")
    private Boolean repeat;
    @JsonProperty("channel")
    private ChannelDto channel;
    @JsonProperty("channelTag")
    private String channelTag;
    @JsonProperty("mainContentID")
    private String mainContentID;
    @JsonProperty("mainGroupId")
    private String mainGroupId;
    @JsonProperty("subGroupId")
    private String subGroupId;
    @JsonProperty("maturityClassification")
    private String maturityClassification;
    @JsonProperty("rating")
    private String rating;
    @JsonProperty("year")
    private Integer year;
    @JsonProperty("blockStream")
    private Boolean blockStream;
    /**
     * This is a primitive, so a missing key reads as 0, as it does for episodeNumber.
     */
    @JsonProperty("seasonNumber")
    private int seasonNumber;
    @JsonProperty("episodeNumber")
    private int episodeNumber;
    @JsonProperty("thumbnailImages")
    private ImageTypes thumbnailImages;
    @JsonProperty("adRequest")
    private AdRequestModel adRequest;
    @JsonProperty("deepLink")
    private String deepLink;
    @JsonProperty("isStreamableChannel")
    private Boolean isStreamableChannel;

    /**
     * Cache for the parsed startDateTime, filled on first use by getStartDateObject.
     */
    @JsonIgnore
    private ZonedDateTime startDateObject;
    /**
     * Days after today; 0 is today and 1 is tomorrow. It shifts the origin that getStart measures
     * from.
     */
    @JsonIgnore
    private long dayOffset;

    public String getId() {
        return id;
    }

    public String getEventId() {
        return eventId;
    }

    public String getTitle() {
        return title;
    }

    public String getEpisodeTitle() {
        return episodeTitle;
    }

    public String getLongSynopsis() {
        return longSynopsis;
    }

    public String getStartDateTime() {
        return startDateTime;
    }

    /**
     * Parsed once from startDateTime.
     */
    @JsonIgnore
    public ZonedDateTime getStartDateObject() {
        // If the parser returns null, nothing is cached and the next call parses again.
        if (startDateObject == null && startDateTime != null) {
            startDateObject = DateFormatHelper.parseDate(startDateTime);
        }
        return startDateObject;
    }

    public String getDuration() {
        return duration;
    }

    /**
     * The "HH:mm:ss" duration in the given unit; no duration reads as 0.
     */
    @JsonIgnore
    public Integer getDurationTime(TimeUnit unit) {
        long seconds = 0;
        if (duration != null) {
            // Parts fold from the left in base 60, so "01:30:15" gives ((0*60+1)*60+30)*60+15 =
            // 5415 s, while "45:00" reads as 2700 s. Each part must be numeric, because an empty
            // or non-numeric part makes parseLong throw.
            for (String part : duration.split(":")) {
                seconds = seconds * 60 + Long.parseLong(part.trim());
            }
        }
        // TimeUnit.convert truncates, so 5415 s is 90 minutes; the result is then cast to int.
        return (int) unit.convert(seconds, TimeUnit.SECONDS);
    }

    /**
     * Length on the guide grid in dp: 6 a minute, the grid's scale (TvGuideGridFragment: 8640 dp a day).
     */
    @JsonIgnore
    public int getSize() {
        // A 90-minute event spans 90*6 = 540 dp, and any part of a minute left over from the
        // seconds is dropped.
        return getDurationTime(TimeUnit.MINUTES) * 6;
    }

    @JsonIgnore
    public boolean isCurrentlyShowing() {
        ZonedDateTime start = getStartDateObject();
        if (start == null) {
            return false;
        }
        // Both comparisons use instants, so taking now in the start's zone does not change the
        // result. The window is half-open: the event counts as showing from its first second, but
        // no longer at start plus duration.
        ZonedDateTime now = ZonedDateTime.now(start.getZone());
        return !now.isBefore(start) && now.isBefore(start.plusSeconds(getDurationTime(TimeUnit.SECONDS)));
    }

    public Boolean getRepeat() {
        return repeat;
    }

    public ChannelDto getChannel() {
        return channel;
    }

    public String getChannelTag() {
        return channelTag;
    }

    public String getMainContentID() {
        return mainContentID;
    }

    public String getMainGroupId() {
        return mainGroupId;
    }

    public String getSubGroupId() {
        return subGroupId;
    }

    public String getMaturityClassification() {
        return maturityClassification;
    }

    public String getRating() {
        return rating;
    }

    public Integer getYear() {
        return year;
    }

    public Boolean getBlockStream() {
        return blockStream;
    }

    public int getSeasonNumber() {
        return seasonNumber;
    }

    public int getEpisodeNumber() {
        return episodeNumber;
    }

    public ImageTypes getThumbnailImages() {
        return thumbnailImages;
    }

    public AdRequestModel getAdRequest() {
        return adRequest;
    }

    public String getDeepLink() {
        return deepLink;
    }

    public Boolean getIsStreamableChannel() {
        return isStreamableChannel;
    }

    /**
     * The guide day this event was loaded for.
     */
    public void setDayOffset(long dayOffset) {
        this.dayOffset = dayOffset;
    }

    /**
     * Grid position (dp, 6 a minute) from the start of the guide day this event was loaded for
     * (local time) to the event's start; an event that began the evening before is negative.
     */
    @JsonIgnore
    @Override
    public int getStart() {
        ZonedDateTime start = getStartDateObject();
        if (start == null) {
            return 0;
        }
        // Midnight uses the device's default zone; the start's own zone only matters through the
        // instant it denotes.
        ZonedDateTime dayStart = org.threeten.bp.LocalDate.now().plusDays(dayOffset).atStartOfDay(org.threeten.bp.ZoneId.systemDefault());
        // toMinutes truncates toward zero before the scaling. An event at 02:15 on the loaded day
        // gives 135*6 = 810 dp, and one at 23:00 the evening before gives -60*6 = -360 dp.
        return (int) org.threeten.bp.Duration.between(dayStart, start).toMinutes() * 6;
    }

    @JsonIgnore
    @Override
    public int getEnd() {
        // An event at 21:00 lasting 90 minutes runs from 1260*6 = 7560 dp to 7560+540 = 8100 dp.
        return getStart() + getSize();
    }
}
