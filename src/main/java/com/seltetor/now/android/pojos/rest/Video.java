/*
 * Models one video item for the Android app. It has plain fields with accessors, helpers that
 * build display titles, an aired-date label and a readable download size, and checks for expiry
 * and download availability. compareTo orders videos by their toString text, which covers only id,
 * title and synopsis, while hashCode mixes most fields. Only seven strings travel through a
 * Parcel; after unparcelling, every other field keeps its initial value of null, zero or an empty
 * list.
 */
package com.seltetor.now.android.pojos.rest;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.seltetor.now.android.pojos.rest.catalog.ParticipantDto;
import com.seltetor.now.android.utils.DateFormatHelper;
import com.seltetor.now.android.utils.FileUtils;

import common.app.resources.strings.AppStrings;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import logging.api.AppLog;

import org.threeten.bp.ZonedDateTime;

public class Video implements Comparable<Video>, Parcelable {
    /**
     * These seven strings are the only state written to and read from a Parcel.
     */
    private String id, title, streamingURL, shortSynopsis, synopsis, programId, manItemId;
    private String expiryDate;
    /**
     * Set only by the deprecated setter, which also rewrites expiryDate; isExpired reads the
     * string form, not this object.
     */
    private ZonedDateTime expiryDateTimeObject;
    private String ageRestriction, airDate, channelId;
    private String playImageUrl;
    private String genRefId;

    private ImageListDto images;
    /**
     * participants and videoAssets start as empty lists so a new instance can be iterated at once,
     * but their setters store whatever list they are given, including null.
     */
    private List<ParticipantDto> participants = new ArrayList<>();

    private List<ChannelMetaDto> channelMeta;
    private List<VideoAssetDto> videoAssets = new ArrayList<>();
    private Integer pageViews;
    private Integer durationInSeconds, episode, seasonNumber, yearOfRelease;
    private String posterImageUrl, billboardImageURL;
    private String directors, starring;

    private long downloadSizeBytes;

    private Map<String, Object> additionalProperties = new HashMap<>();

    /**
     * Tri-state cache for isDownloadAvailable, where null means not yet computed. setVideoAssets
     * does not clear it, so the first computed answer stays for the object's life.
     */
    private Boolean downloadable = null;

    private int count;

    public Video() {
    }

    /**
     * Reads the seven strings in the order writeToParcel writes them. Other fields keep their
     * initializers, so downloadable is null and the two lists are empty.
     */
    protected Video(Parcel in) {
        id = in.readString();
        title = in.readString();
        streamingURL = in.readString();
        shortSynopsis = in.readString();
        synopsis = in.readString();
        programId = in.readString();
        manItemId = in.readString();
    }

    private String flattenChannelId() {
        if (channelMeta != null && channelMeta.size() > 0) {
            return channelMeta.get(0).getChannelId();
        }

        return null;
    }

    /**
     * Uses appendString when it is non-null and toAppend otherwise. Only when season and episode
     * are both non-zero does it pass that title and the two numbers to the
     * video_display_title_formatting resource. Example: null, "Show", 2, 5 formats "Show" with 2
     * and 5; with season 0 it returns "Show" unchanged.
     */
    public static String getDownloadDisplayTitle(Context context, String appendString, String toAppend, long seasonNumber, long episodeNumber) {
        String displayTitle = appendString == null ? toAppend : appendString;

        if ((seasonNumber != 0) && (episodeNumber != 0)) {
            displayTitle = context.getString(AppStrings.video_display_title_formatting, displayTitle, seasonNumber, episodeNumber);
        }

        return displayTitle;
    }

    /**
     * Formats toAppend, not appendString, with season and episode only when both are non-zero;
     * otherwise it returns toAppend as it is, even if null.
     */
    public static String getVideoDisplayTitle(Context context, String appendString, String toAppend, long seasonNumber, long episodeNumber) {
        String displayTitle = toAppend;
        if ((seasonNumber != 0) && (episodeNumber != 0)) {
            displayTitle = context.getString(AppStrings.video_display_title_formatting, toAppend, seasonNumber, episodeNumber);
        }

        return displayTitle;
    }

    /**
     * Compares the toString texts as strings, so only id, title and synopsis take part, in that
     * textual order. A null argument compares as equal instead of throwing.
     */
    @Override
    public int compareTo(Video another) {
        if (another == null) {
            return 0;
        }
        return toString().compareTo(another.toString());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getAgeRestriction() {
        return ageRestriction;
    }

    public String getAirDate() {
        return airDate;
    }

    /**
     * Parses airDate with DateFormatHelper.parseDate. When a date comes back, it prefixes the
     * localized aired label and ": " to the weekday-day-month form. When parseDate returns null,
     * the result is an empty string, not null.
     */
    public String getAirDateFormatted(Context context) {

        DateFormatHelper formatHelper = new DateFormatHelper();

        ZonedDateTime airDateTime = DateFormatHelper.parseDate(airDate);
        String outputAirDate = "";

        if (airDateTime != null) {
            outputAirDate = context.getString(AppStrings.aired) + ": " + formatHelper.formatWeekdayDayMonth(airDateTime);
        }

        return outputAirDate;
    }

    public String getBillboardImageURL() {
        return billboardImageURL;
    }

    public String getChannelId() {
        return channelId;
    }

    public List<ChannelMetaDto> getChannelMeta() {
        return channelMeta;
    }

    public int getCount() {
        return count;
    }

    public String getDirectors() {
        return directors;
    }

    public long getDownloadSizeBytes() {
        return downloadSizeBytes;
    }

    public Integer getDurationInSeconds() {
        return durationInSeconds;
    }

    public Integer getEpisode() {
        return episode;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    public ZonedDateTime getExpiryDateTimeObject() {
        return expiryDateTimeObject;
    }

    public String getGenRefId() {
        return genRefId;
    }

    public String getId() {
        return id;
    }

    public ImageListDto getImages() {
        return images;
    }

    public String getManItemId() {
        return manItemId;
    }

    public Integer getPageViews() {
        return pageViews;
    }

    public List<ParticipantDto> getParticipants() {
        return participants;
    }

    public String getPlayImageUrl() {
        return playImageUrl;
    }

    public String getPosterImageUrl() {
        return posterImageUrl;
    }

    public String getProgramId() {
        return programId;
    }

    /**
     * A size of 0, the default when none was set, returns null instead of a formatted size; any
     * other value goes to FileUtils.formatBytes.
     */
    public String getReadableDownloadSizeFormatted() {
        if (downloadSizeBytes == 0) {
            return null;
        }

        return FileUtils.formatBytes(downloadSizeBytes);
    }

    public Integer getSeasonNumber() {
        return seasonNumber;
    }

    public String getShortSynopsis() {
        return shortSynopsis;
    }

    public String getStarring() {
        return starring;
    }

    public String getStreamingURL() {
        return streamingURL;
    }

    public String getSynopsis() {
        return synopsis;
    }

    public String getTitle() {
        return title;
    }

    public List<VideoAssetDto> getVideoAssets() {
        return videoAssets;
    }

    public Integer getYearOfRelease() {
        return yearOfRelease;
    }

    /**
     * Combines fields with the usual 31 multiplier. The three lists are hashed through their
     * arrays and skipped entirely when null. downloadable adds 1 only after isDownloadAvailable
     * has cached true, so calling that method can change the result.
     */
    @Override
    public int hashCode() {
        int result = (id != null ? id.hashCode() : 0);
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + (programId != null ? programId.hashCode() : 0);
        result = 31 * result + (shortSynopsis != null ? shortSynopsis.hashCode() : 0);
        result = 31 * result + (synopsis != null ? synopsis.hashCode() : 0);
        if (participants != null) {
            result = result * 31 + Arrays.hashCode(participants.toArray());
        }
        result = 31 * result + (yearOfRelease != null ? yearOfRelease.hashCode() : 0);
        result = 31 * result + (seasonNumber != null ? seasonNumber.hashCode() : 0);
        result = 31 * result + (episode != null ? episode.hashCode() : 0);
        result = 31 * result + (durationInSeconds != null ? durationInSeconds.hashCode() : 0);
        result = 31 * result + (airDate != null ? airDate.hashCode() : 0);
        result = 31 * result + (pageViews != null ? pageViews.hashCode() : 0);
        if (videoAssets != null) {
            result = result * 31 + Arrays.hashCode(videoAssets.toArray());
        }
        if (channelMeta != null) {
            result = result * 31 + Arrays.hashCode(channelMeta.toArray());
        }
        result = 31 * result + (ageRestriction != null ? ageRestriction.hashCode() : 0);
        result = 31 * result + (images != null ? images.hashCode() : 0);
        result = 31 * result + (billboardImageURL != null ? billboardImageURL.hashCode() : 0);
        result = 31 * result + (posterImageUrl != null ? posterImageUrl.hashCode() : 0);
        result = 31 * result + (playImageUrl != null ? playImageUrl.hashCode() : 0);
        result = 31 * result + (expiryDate != null ? expiryDate.hashCode() : 0);
        result = 31 * result + (streamingURL != null ? streamingURL.hashCode() : 0);
        // Folds the high 32 bits into the low ones, the same mix Long.hashCode uses.
        result = 31 * result + (int) (downloadSizeBytes ^ (downloadSizeBytes >>> 32));
        result = 31 * result + (expiryDateTimeObject != null ? expiryDateTimeObject.hashCode() : 0);
        result = 31 * result + (directors != null ? directors.hashCode() : 0);
        result = 31 * result + (starring != null ? starring.hashCode() : 0);
        result = 31 * result + (downloadable != null && downloadable ? 1 : 0);
        result = 31 * result + (manItemId != null ? manItemId.hashCode() : 0);
        return result;
    }

    /**
     * On the first call it scans videoAssets and caches true if any asset is downloadable, or
     * false otherwise, including for an empty list. Later calls return the cache without
     * rescanning. videoAssets must be non-null at that first call.
     */
    public boolean isDownloadAvailable() {
        if (downloadable == null) {
            downloadable = false;
            for (VideoAssetDto assetDto : getVideoAssets()) {
                if (assetDto.getDownloadable()) {
                    downloadable = true;
                    break;
                }
            }
        }
        return downloadable;
    }

    /**
     * Parses the expiryDate string on every call. The video is expired only when the current time
     * is strictly after that moment; when parseDate returns null, it counts as not expired.
     */
    public boolean isExpired() {
        ZonedDateTime expiryDateTime = DateFormatHelper.parseDate(getExpiryDate());

        if (expiryDateTime != null) {
            return ZonedDateTime.now().isAfter(expiryDateTime);
        }

        return false;
    }

    public void setAgeRestriction(String ageRestriction) {
        this.ageRestriction = ageRestriction;
    }

    public void setAirDate(String airDate) {
        this.airDate = airDate;
    }

    public void setChannelMeta(List<ChannelMetaDto> ChannelMeta) {
        this.channelMeta = ChannelMeta;
    }

    public void setDurationInSeconds(Integer durationInSeconds) {
        this.durationInSeconds = durationInSeconds;
    }

    public void setEpisode(Integer episode) {
        this.episode = episode;
    }

    /**
     * Keeps both forms in step by also formatting the value into the ISO string that isExpired
     * reads. If formatting throws ParseException, the error is logged, expiryDate keeps its
     * previous value, and the object field is still updated.
     */
    @Deprecated
    public void setExpiryDateTimeObject(ZonedDateTime expiryDateTimeObject) {
        this.expiryDateTimeObject = expiryDateTimeObject;

        try {
            this.expiryDate = new DateFormatHelper().formatIsoDateTime(expiryDateTimeObject);
        } catch (ParseException e) {
            AppLog.error(e, "Parse excepton");
        }
    }

    public void setGenRefId(String genRefId) {
        this.genRefId = genRefId;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImages(ImageListDto images) {
        this.images = images;
    }

    public void setManItemId(String manItemId) {
        this.manItemId = manItemId;
    }

    public void setPageViews(Integer pageViews) {
        this.pageViews = pageViews;
    }

    public void setParticipants(List<ParticipantDto> participants) {
        this.participants = participants;
    }

    public void setProgramId(String programId) {
        this.programId = programId;
    }

    public void setSeasonNumber(Integer seasonNumber) {
        this.seasonNumber = seasonNumber;
    }

    public void setShortSynopsis(String shortSynopsis) {
        this.shortSynopsis = shortSynopsis;
    }

    public void setStreamingUrl(String streamingUrl) {
        this.streamingURL = streamingUrl;
    }

    public void setSynopsis(String synopsis) {
        this.synopsis = synopsis;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setVideoAssets(List<VideoAssetDto> videoAssets) {
        this.videoAssets = videoAssets;
    }

    public void setYearOfRelease(Integer yearOfRelease) {
        this.yearOfRelease = yearOfRelease;
    }

    /**
     * compareTo relies on this exact text, so adding or reordering fields here changes how videos
     * sort.
     */
    @Override
    public String toString() {
        return "Video Object: { videoId:" + id + ",title:" + title + ",synopsis:" + synopsis + ",";
    }

    /**
     * The write order must match the Parcel constructor's reads exactly, since a Parcel returns
     * values by position.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(streamingURL);
        dest.writeString(shortSynopsis);
        dest.writeString(synopsis);
        dest.writeString(programId);
        dest.writeString(manItemId);
    }

    /**
     * Android rebuilds Video objects with this, through the Parcel constructor.
     */
    public static final Parcelable.Creator<Video> CREATOR = new Parcelable.Creator<Video>() {
        public Video createFromParcel(Parcel in) {
            return new Video(in);
        }

        public Video[] newArray(int size) {
            return new Video[size];
        }
    };
}
