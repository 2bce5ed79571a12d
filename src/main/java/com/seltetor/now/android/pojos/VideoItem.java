/*
 * Mutable catch-up video model, filled through setters and passed between Android components as a
 * Parcelable. writeToParcel and the Parcel constructor mirror each other field by field, so
 * CREATOR can rebuild the written values. Strings and primitives use the typed Parcel calls, and
 * the boxed values and the expiry time go through writeValue so that null survives. Images and
 * adRequest travel as nested Parcelables, channelMeta as a typed list, and the other collections
 * as serialised copies. Getters return the stored objects themselves, not copies.
 */
package com.seltetor.now.android.pojos;

import android.os.Parcel;
import android.os.Parcelable;

import com.seltetor.now.android.model.adsModel.AdRequestModel;

import org.threeten.bp.ZonedDateTime;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A catch-up video as the screens use it, mapped from VideoDto or from a stored download.
 */
public class VideoItem implements Parcelable {
    /**
     * Any of these strings may be null, and writeString and readString carry a null through the
     * Parcel unchanged.
     */
    private String id;
    private String title;
    private String genRefId;
    private String manItemId;
    private String streamingURL;
    private String synopsis;
    private String shortSynopsis;
    private String programId;
    private String channelId;
    private String playImageUrl;
    private String posterImageUrl;
    private String heroImageUrl;
    private String billboardImageURL;
    private String ageRestriction;
    private String airDate;
    private String adTag;
    private String genre;
    private String displayAirdate;
    private String displayItemDetails;
    private String displayTitle;
    private String displayItemDetailedTitle;
    private String displayItemTitle;
    private String directors;
    private String starring;
    /**
     * Kept apart from downloadSizeBytes: setting the byte count does not refresh this text, so
     * callers set both.
     */
    private String readableDownloadSizeFormatted;
    /**
     * Primitive ints default to 0, so an unset duration, episode, season or year reads as 0 and
     * cannot be told from a real 0.
     */
    private int durationInSeconds;
    private int episode;
    private int seasonNumber;
    private int yearOfRelease;
    private int count;
    private long downloadSizeBytes;
    /**
     * Unlike the ints above, these two are boxed so null can mean unset; the Parcel code uses
     * writeValue and readValue for them to keep that null.
     */
    private Integer pageViews;
    private Boolean downloadableAvailable;
    /**
     * Stored separately from expiryDateTimeObject, and neither setter updates the other, so the
     * flag is not derived from the date here.
     */
    private boolean expired;
    private ZonedDateTime expiryDateTimeObject;
    private ImageListItem images;
    private AdRequestModel adRequest;
    /**
     * The collections start empty rather than null, but their setters accept null, so code that
     * reads them after a setter call must allow for null.
     */
    private List<ParticipantItem> participants = new ArrayList<>();
    private List<VideoCategorisationItem> categorisations = new ArrayList<>();
    private List<ChannelMetaItem> channelMeta = new ArrayList<>();
    private List<VideoAssetitem> videoAssets = new ArrayList<>();
    /**
     * Starts as an empty HashMap; setAdditionalProperties can replace it with any Map or with
     * null.
     */
    private Map<String, Object> additionalProperties = new HashMap<>();

    /**
     * Leaves every field at its default: strings null, numbers 0, pageViews and
     * downloadableAvailable null, expired false and the collections empty.
     */
    public VideoItem() {
    }

    /**
     * Reads in exactly the order writeToParcel writes. Adding, removing or reordering a field on
     * only one side shifts every later read, which corrupts the item or throws.
     */
    @SuppressWarnings("unchecked")
    protected VideoItem(Parcel in) {
        id = in.readString();
        title = in.readString();
        genRefId = in.readString();
        manItemId = in.readString();
        streamingURL = in.readString();
        synopsis = in.readString();
        shortSynopsis = in.readString();
        programId = in.readString();
        channelId = in.readString();
        playImageUrl = in.readString();
        posterImageUrl = in.readString();
        heroImageUrl = in.readString();
        billboardImageURL = in.readString();
        ageRestriction = in.readString();
        airDate = in.readString();
        adTag = in.readString();
        genre = in.readString();
        displayAirdate = in.readString();
        displayItemDetails = in.readString();
        displayTitle = in.readString();
        displayItemDetailedTitle = in.readString();
        displayItemTitle = in.readString();
        directors = in.readString();
        starring = in.readString();
        readableDownloadSizeFormatted = in.readString();
        // Five ints and then one long, matching the writes from durationInSeconds to
        // downloadSizeBytes.
        durationInSeconds = in.readInt();
        episode = in.readInt();
        seasonNumber = in.readInt();
        yearOfRelease = in.readInt();
        count = in.readInt();
        downloadSizeBytes = in.readLong();
        // readValue returns the boxed Integer, or null when null was written; the cast fails only
        // if a value of another type sits at this position.
        pageViews = (Integer) in.readValue(getClass().getClassLoader());
        downloadableAvailable = (Boolean) in.readValue(getClass().getClassLoader());
        // Any nonzero byte reads as true, and writeToParcel stores only 1 or 0, so expired true is
        // written as byte 1 and reads back as true.
        expired = in.readByte() != 0;
        // Comes back as whatever writeValue stored, including null; the given class loader
        // resolves the value's class.
        expiryDateTimeObject = (ZonedDateTime) in.readValue(getClass().getClassLoader());
        // Each nested object is read with its own class's loader, and a null written by
        // writeParcelable reads back as null.
        images = in.readParcelable(ImageListItem.class.getClassLoader());
        adRequest = in.readParcelable(AdRequestModel.class.getClassLoader());
        // These casts are unchecked, so elements of a different type would fail later at first use
        // rather than here.
        participants = (List<ParticipantItem>) in.readSerializable();
        categorisations = (List<VideoCategorisationItem>) in.readSerializable();
        // Rebuilds each element through ChannelMetaItem.CREATOR into a new ArrayList, and a list
        // written as null comes back as null.
        channelMeta = in.createTypedArrayList(ChannelMetaItem.CREATOR);
        videoAssets = (List<VideoAssetitem>) in.readSerializable();
        additionalProperties = (Map<String, Object>) in.readSerializable();
    }

    /**
     * Android looks up this public static CREATOR field by name to rebuild a VideoItem from a
     * Parcel, so renaming it breaks unparcelling.
     */
    public static final Creator<VideoItem> CREATOR = new Creator<VideoItem>() {
        @Override
        public VideoItem createFromParcel(Parcel in) {
            return new VideoItem(in);
        }

        @Override
        public VideoItem[] newArray(int size) {
            return new VideoItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Twenty-five strings come first, each written with writeString, which accepts null.
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(genRefId);
        dest.writeString(manItemId);
        dest.writeString(streamingURL);
        dest.writeString(synopsis);
        dest.writeString(shortSynopsis);
        dest.writeString(programId);
        dest.writeString(channelId);
        dest.writeString(playImageUrl);
        dest.writeString(posterImageUrl);
        dest.writeString(heroImageUrl);
        dest.writeString(billboardImageURL);
        dest.writeString(ageRestriction);
        dest.writeString(airDate);
        dest.writeString(adTag);
        dest.writeString(genre);
        dest.writeString(displayAirdate);
        dest.writeString(displayItemDetails);
        dest.writeString(displayTitle);
        dest.writeString(displayItemDetailedTitle);
        dest.writeString(displayItemTitle);
        dest.writeString(directors);
        dest.writeString(starring);
        dest.writeString(readableDownloadSizeFormatted);
        dest.writeInt(durationInSeconds);
        dest.writeInt(episode);
        dest.writeInt(seasonNumber);
        dest.writeInt(yearOfRelease);
        dest.writeInt(count);
        dest.writeLong(downloadSizeBytes);
        // writeValue tags the value with its type, so pageViews 42 comes back as Integer 42 and
        // null comes back as null.
        dest.writeValue(pageViews);
        dest.writeValue(downloadableAvailable);
        dest.writeByte((byte) (expired ? 1 : 0));
        // writeValue chooses an encoding from the runtime type of the expiry time, and a type that
        // Parcel cannot encode would make this call throw.
        dest.writeValue(expiryDateTimeObject);
        // flags are passed on to the nested writes, and a null images or adRequest is written as
        // null.
        dest.writeParcelable(images, flags);
        dest.writeParcelable(adRequest, flags);
        // Copying into an ArrayList gives writeSerializable a Serializable argument, which the
        // List-typed field is not, and fixes the type the reader gets back; null is passed on as
        // null.
        dest.writeSerializable(participants == null ? null : new ArrayList<>(participants));
        dest.writeSerializable(categorisations == null ? null : new ArrayList<>(categorisations));
        // Written as a typed list rather than serialised, so each ChannelMetaItem writes itself
        // through its own writeToParcel.
        dest.writeTypedList(channelMeta);
        dest.writeSerializable(videoAssets == null ? null : new ArrayList<>(videoAssets));
        // The HashMap copy is what gets serialised, so a value in the map that cannot be
        // serialised makes this write throw a RuntimeException.
        dest.writeSerializable(additionalProperties == null ? null : new HashMap<>(additionalProperties));
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getGenRefId() {
        return genRefId;
    }

    public void setGenRefId(String genRefId) {
        this.genRefId = genRefId;
    }

    public String getManItemId() {
        return manItemId;
    }

    public void setManItemId(String manItemId) {
        this.manItemId = manItemId;
    }

    public String getStreamingURL() {
        return streamingURL;
    }

    public void setStreamingURL(String streamingURL) {
        this.streamingURL = streamingURL;
    }

    public String getSynopsis() {
        return synopsis;
    }

    public void setSynopsis(String synopsis) {
        this.synopsis = synopsis;
    }

    public String getShortSynopsis() {
        return shortSynopsis;
    }

    public void setShortSynopsis(String shortSynopsis) {
        this.shortSynopsis = shortSynopsis;
    }

    public String getProgramId() {
        return programId;
    }

    public void setProgramId(String programId) {
        this.programId = programId;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getPlayImageUrl() {
        return playImageUrl;
    }

    public void setPlayImageUrl(String playImageUrl) {
        this.playImageUrl = playImageUrl;
    }

    public String getPosterImageUrl() {
        return posterImageUrl;
    }

    public void setPosterImageUrl(String posterImageUrl) {
        this.posterImageUrl = posterImageUrl;
    }

    public String getHeroImageUrl() {
        return heroImageUrl;
    }

    public void setHeroImageUrl(String heroImageUrl) {
        this.heroImageUrl = heroImageUrl;
    }

    public String getBillboardImageURL() {
        return billboardImageURL;
    }

    public void setBillboardImageURL(String billboardImageURL) {
        this.billboardImageURL = billboardImageURL;
    }

    /**
     * A free-form string; no rating mapping happens here.
     */
    public String getAgeRestriction() {
        return ageRestriction;
    }

    public void setAgeRestriction(String ageRestriction) {
        this.ageRestriction = ageRestriction;
    }

    /**
     * The raw air date string, not parsed; displayAirdate is a separate value.
     */
    public String getAirDate() {
        return airDate;
    }

    public void setAirDate(String airDate) {
        this.airDate = airDate;
    }

    public String getAdTag() {
        return adTag;
    }

    public void setAdTag(String adTag) {
        this.adTag = adTag;
    }

    public String getGenre() {
        return genre;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public String getDisplayAirdate() {
        return displayAirdate;
    }

    public void setDisplayAirdate(String displayAirdate) {
        this.displayAirdate = displayAirdate;
    }

    public String getDisplayItemDetails() {
        return displayItemDetails;
    }

    public void setDisplayItemDetails(String displayItemDetails) {
        this.displayItemDetails = displayItemDetails;
    }

    public String getDisplayTitle() {
        return displayTitle;
    }

    public void setDisplayTitle(String displayTitle) {
        this.displayTitle = displayTitle;
    }

    public String getDisplayItemDetailedTitle() {
        return displayItemDetailedTitle;
    }

    public void setDisplayItemDetailedTitle(String displayItemDetailedTitle) {
        this.displayItemDetailedTitle = displayItemDetailedTitle;
    }

    public String getDisplayItemTitle() {
        return displayItemTitle;
    }

    public void setDisplayItemTitle(String displayItemTitle) {
        this.displayItemTitle = displayItemTitle;
    }

    public String getDirectors() {
        return directors;
    }

    public void setDirectors(String directors) {
        this.directors = directors;
    }

    public String getStarring() {
        return starring;
    }

    public void setStarring(String starring) {
        this.starring = starring;
    }

    public String getReadableDownloadSizeFormatted() {
        return readableDownloadSizeFormatted;
    }

    public void setReadableDownloadSizeFormatted(String readableDownloadSizeFormatted) {
        this.readableDownloadSizeFormatted = readableDownloadSizeFormatted;
    }

    /**
     * Seconds as an int, e.g. 2700 for a 45-minute video, and 0 when never set.
     */
    public int getDurationInSeconds() {
        return durationInSeconds;
    }

    public void setDurationInSeconds(int durationInSeconds) {
        this.durationInSeconds = durationInSeconds;
    }

    public int getEpisode() {
        return episode;
    }

    public void setEpisode(int episode) {
        this.episode = episode;
    }

    public int getSeasonNumber() {
        return seasonNumber;
    }

    public void setSeasonNumber(int seasonNumber) {
        this.seasonNumber = seasonNumber;
    }

    public int getYearOfRelease() {
        return yearOfRelease;
    }

    public void setYearOfRelease(int yearOfRelease) {
        this.yearOfRelease = yearOfRelease;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public long getDownloadSizeBytes() {
        return downloadSizeBytes;
    }

    public void setDownloadSizeBytes(long downloadSizeBytes) {
        this.downloadSizeBytes = downloadSizeBytes;
    }

    /**
     * May be null, so unboxing it into an int without a check throws NullPointerException.
     */
    public Integer getPageViews() {
        return pageViews;
    }

    public void setPageViews(Integer pageViews) {
        this.pageViews = pageViews;
    }

    public Boolean getDownloadableAvailable() {
        return downloadableAvailable;
    }

    public void setDownloadableAvailable(Boolean downloadableAvailable) {
        this.downloadableAvailable = downloadableAvailable;
    }

    /**
     * Returns only the stored flag and does not compare expiryDateTimeObject with the current
     * time.
     */
    public boolean isExpired() {
        return expired;
    }

    public void setExpired(boolean expired) {
        this.expired = expired;
    }

    public ZonedDateTime getExpiryDateTimeObject() {
        return expiryDateTimeObject;
    }

    public void setExpiryDateTimeObject(ZonedDateTime expiryDateTimeObject) {
        this.expiryDateTimeObject = expiryDateTimeObject;
    }

    /**
     * Returns the same ImageListItem object, so any change made through it shows in this item.
     */
    public ImageListItem getImages() {
        return images;
    }

    public void setImages(ImageListItem images) {
        this.images = images;
    }

    public AdRequestModel getAdRequest() {
        return adRequest;
    }

    public void setAdRequest(AdRequestModel adRequest) {
        this.adRequest = adRequest;
    }

    /**
     * Returns the live list, so adding to it changes this item and what the next writeToParcel
     * writes.
     */
    public List<ParticipantItem> getParticipants() {
        return participants;
    }

    /**
     * Stores the list itself, not a copy; null is allowed and comes back through the Parcel as
     * null.
     */
    public void setParticipants(List<ParticipantItem> participants) {
        this.participants = participants;
    }

    public List<VideoCategorisationItem> getCategorisations() {
        return categorisations;
    }

    public void setCategorisations(List<VideoCategorisationItem> categorisations) {
        this.categorisations = categorisations;
    }

    public List<ChannelMetaItem> getChannelMeta() {
        return channelMeta;
    }

    public void setChannelMeta(List<ChannelMetaItem> channelMeta) {
        this.channelMeta = channelMeta;
    }

    /**
     * Live list; writeToParcel serialises each VideoAssetitem in it together with its timeCodes.
     */
    public List<VideoAssetitem> getVideoAssets() {
        return videoAssets;
    }

    public void setVideoAssets(List<VideoAssetitem> videoAssets) {
        this.videoAssets = videoAssets;
    }

    public Map<String, Object> getAdditionalProperties() {
        return additionalProperties;
    }

    public void setAdditionalProperties(Map<String, Object> additionalProperties) {
        this.additionalProperties = additionalProperties;
    }

    /** Watched share in percent (0-100) the Show Page last worked out for this item; not parcelled. */
    private int watchProgress;

    /**
     * Reads 0 on an item rebuilt by CREATOR, because the Parcel constructor never sets it.
     */
    public int getWatchProgress() {
        return watchProgress;
    }

    public void setWatchProgress(int watchProgress) {
        this.watchProgress = watchProgress;
    }
}
