/*
 * Holds one series season (number, synopses, episode count, completeness flag, videos, image and
 * display titles) and travels as an Android Parcel. Three setters ignore a null argument and leave
 * the current value in place. The parcel format uses marker bytes for the nullable Integer and
 * Boolean so that null survives a round trip. Reading and writing must follow the same field
 * order.
 */
package com.seltetor.now.android.pojos;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents series season details.
 */
public class SeasonItem implements Parcelable {
    /**
     * A primitive int, so a season number that was never set reads as 0.
     */
    private int seasonNumber;
    private String synopsis;
    private String shortSynopsis;
    /**
     * Stays null until a non-null value is set or read from a parcel.
     */
    private Integer totalNumberOfEpisodes;
    private Boolean completeSeason;
    private List<VideoItem> videos = new ArrayList<>();
    private String seasonImageUrl;
    private String displayCollectionTitle;
    private String displayCollectionShortTitle;

    public int getSeasonNumber() {
        return seasonNumber;
    }

    public String getSynopsis() {
        return synopsis;
    }

    public String getShortSynopsis() {
        return shortSynopsis;
    }

    public Integer getTotalNumberOfEpisodes() {
        return totalNumberOfEpisodes;
    }

    public Boolean getCompleteSeason() {
        return completeSeason;
    }

    public List<VideoItem> getVideos() {
        return videos;
    }

    public String getSeasonImageUrl() {
        return seasonImageUrl;
    }

    public String getDisplayCollectionTitle() {
        return displayCollectionTitle;
    }

    public String getDisplayCollectionShortTitle() {
        return displayCollectionShortTitle;
    }

    public void setCompleteSeason(Boolean completeSeason) {
        // Returns early on null, so once this has been set it cannot be reset to null through the
        // setter.
        if (completeSeason == null) return;
        this.completeSeason = completeSeason;
    }

    /**
     * Takes a boxed Integer and ignores null, leaving the previous number in place (0 if it was
     * never set).
     */
    public void setSeasonNumber(Integer seasonNumber) {
        if (seasonNumber == null) return;
        this.seasonNumber = seasonNumber;
    }

    public void setShortSynopsis(String shortSynopsis) {
        this.shortSynopsis = shortSynopsis;
    }

    public void setSynopsis(String synopsis) {
        this.synopsis = synopsis;
    }

    public void setTotalNumberOfEpisodes(Integer totalNumberOfEpisodes) {
        if (totalNumberOfEpisodes == null) return;
        this.totalNumberOfEpisodes = totalNumberOfEpisodes;
    }

    public void setVideos(List<VideoItem> videos) {
        this.videos = videos;
    }

    public void setSeasonImageUrl(String seasonImageUrl) {
        this.seasonImageUrl = seasonImageUrl;
    }

    public void setDisplayCollectionTitle(String displayCollectionTitle) {
        this.displayCollectionTitle = displayCollectionTitle;
    }

    public void setDisplayCollectionShortTitle(String displayCollectionShortTitle) {
        this.displayCollectionShortTitle = displayCollectionShortTitle;
    }

    public SeasonItem() {
    }

    protected SeasonItem(Parcel in) {
        seasonNumber = in.readInt();
        synopsis = in.readString();
        shortSynopsis = in.readString();
        // A leading byte of 0 means null and no int follows. A byte of 1 means an int follows,
        // matching writeToParcel.
        if (in.readByte() == 0) {
            totalNumberOfEpisodes = null;
        } else {
            totalNumberOfEpisodes = in.readInt();
        }
        byte tmpCompleteSeason = in.readByte();
        // Three-way decode: 0 gives null, 1 gives true, and any other byte gives false.
        completeSeason = tmpCompleteSeason == 0 ? null : tmpCompleteSeason == 1;
        // Rebuilt with VideoItem's CREATOR. A null list written by writeTypedList reads back as
        // null, not as an empty list.
        videos = in.createTypedArrayList(VideoItem.CREATOR);
        seasonImageUrl = in.readString();
        displayCollectionTitle = in.readString();
        displayCollectionShortTitle = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(seasonNumber);
        dest.writeString(synopsis);
        dest.writeString(shortSynopsis);
        if (totalNumberOfEpisodes == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(totalNumberOfEpisodes);
        }
        // Writes 0 for null, 1 for true and 2 for false, so the reader can tell null apart from
        // false.
        dest.writeByte((byte) (completeSeason == null ? 0 : completeSeason ? 1 : 2));
        dest.writeTypedList(videos);
        dest.writeString(seasonImageUrl);
        dest.writeString(displayCollectionTitle);
        dest.writeString(displayCollectionShortTitle);
    }

    public static final Creator<SeasonItem> CREATOR = new Creator<SeasonItem>() {
        @Override
        public SeasonItem createFromParcel(Parcel in) {
            return new SeasonItem(in);
        }

        @Override
        public SeasonItem[] newArray(int size) {
            return new SeasonItem[size];
        }
    };
}
