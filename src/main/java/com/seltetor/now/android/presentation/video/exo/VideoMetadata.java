/*
 * Holds one video's metadata as a Realm object with id as its primary key, and carries it between
 * Android components as a Parcel. Instances come from VideoMetadataBuilder, either empty or copied
 * from another instance, or from the Parcel constructor that CREATOR calls; writeToParcel and that
 * constructor must keep the same field order. The timestamp is stored as whole seconds and rebuilt
 * as a Duration on each read. The duration field also doubles as a live item's channel id.
 */
package com.seltetor.now.android.presentation.video.exo;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Metadata for one video that can travel in a Parcel. Public getters read through the realmGet$
 * accessors further down, which each read or write one field; equality depends on the media id
 * alone.
 */
public class VideoMetadata extends RealmObject implements Parcelable {

    /**
     * Android's unmarshalling hook: createFromParcel delegates to the Parcel constructor, and
     * newArray returns an array of nulls for the framework to fill.
     */
    public static final Creator<VideoMetadata> CREATOR = new Creator<VideoMetadata>() {
        @Override
        public VideoMetadata createFromParcel(Parcel in) {
            return new VideoMetadata(in);
        }

        @Override
        public VideoMetadata[] newArray(int size) {
            return new VideoMetadata[size];
        }
    };

    /**
     * May be null when a builder never set it; equals then treats two null ids as equal, and
     * hashCode gives 0.
     */
    @PrimaryKey
    private String id;
    private String genRefId;
    /**
     * Stored exactly as given; the _ext suffix is added only on read, by getExtendedManItemId.
     */
    private String manItemId;
    private String category;
    private String title;
    private String description;
    private String videoUrl;
    private String bgImageUrl;
    private String cardImageUrl;
    private String studio;
    /**
     * Read by both isLive() and isLiveFlag(), and it decides whether getExtendedManItemId adds its
     * suffix.
     */
    private boolean isLive;
    private boolean downloaded;
    private String section;
    private long seasonNumber;
    private long episodeNumber;
    private String seriesTitle;
    private String seriesId;
    /**
     * The only field kept outside the realmGet$/realmSet$ accessors. It starts as an empty array
     * for the no-argument constructor, but build() passes the builder's value, which is null
     * unless withExtraBytes was called, so built instances can hold null.
     */
    private byte[] extraBytes = {};
    private String trailerUrl;
    /**
     * Returned by both getDurationValue and getChannelId.
     */
    private long duration;
    /**
     * Written and read last in the parcel methods.
     */
    private long watchPosition;
    private String previewImageUrl;
    private String shareUrl;
    private String subtitleUrl;
    private String ratingCode;
    private String genreName;
    private String subtitle;
    private String adTag;
    private String channelName;
    /**
     * Whole seconds of a Duration; any fractional second is dropped on the way in.
     */
    private long timestamp;


    /**
     * Realm creates model objects through a public no-argument constructor; fields keep their Java
     * defaults, with extraBytes an empty array.
     */
    public VideoMetadata() {
    }

    /**
     * Reads values in exactly the order writeToParcel writes them, which differs from declaration
     * order: manItemId comes before genRefId, timestamp and extraBytes follow seriesId, and
     * watchPosition is last. Reordering either method alone shifts every later read onto the wrong
     * value.
     */
    protected VideoMetadata(Parcel in) {
        this.realmSet$id(in.readString());
        this.realmSet$manItemId(in.readString());
        this.realmSet$genRefId(in.readString());
        this.realmSet$category(in.readString());
        this.realmSet$title(in.readString());
        this.realmSet$description(in.readString());
        this.realmSet$bgImageUrl(in.readString());
        this.realmSet$cardImageUrl(in.readString());
        this.realmSet$videoUrl(in.readString());
        this.realmSet$studio(in.readString());
        // Each boolean travels as one byte written as 1 or 0; any non-zero byte reads back as
        // true.
        this.realmSet$isLive(in.readByte() != 0);
        this.realmSet$downloaded(in.readByte() != 0);
        this.realmSet$section(in.readString());
        // Season then episode, each as a full long, matching the two writeLong calls.
        this.realmSet$seasonNumber(in.readLong());
        this.realmSet$episodeNumber(in.readLong());
        this.realmSet$seriesTitle(in.readString());
        this.realmSet$seriesId(in.readString());
        this.realmSet$timestamp(in.readLong());
        // createByteArray returns null when a null array was written, so a null extraBytes
        // survives the round trip.
        this.extraBytes = in.createByteArray();
        this.realmSet$trailerUrl(in.readString());
        this.realmSet$duration(in.readLong());
        this.realmSet$previewImageUrl(in.readString());
        this.realmSet$shareUrl(in.readString());
        this.realmSet$subtitleUrl(in.readString());
        this.realmSet$ratingCode(in.readString());
        this.realmSet$genreName(in.readString());
        this.realmSet$subtitle(in.readString());
        this.realmSet$adTag(in.readString());
        this.realmSet$channelName(in.readString());
        this.realmSet$watchPosition(in.readLong());
    }

    /**
     * Called only from VideoMetadataBuilder.build(). Its parameter order differs from the order of
     * the assignments below, and build() must pass arguments in parameter order.
     */
    private VideoMetadata(String mediaId, String manItemId, String genReferenceId, String category, String title, String seriesTitle, String seriesId, long seasonNumber, long episodeNumber, String description,
                          String videoUrl, String bgImageUrl, String cardImageUrl, String studio, boolean isLive, boolean downloaded, String section, org.threeten.bp.Duration timestamp, byte[] extraBytes, String trailerUrl, long duration,
                          String previewImageUrl, String shareUrl, String subtitleUrl, String ratingCode, String genreName, String subtitle, String adTag, String channelName, long watchPosition) {
        this.realmSet$id(mediaId);
        this.realmSet$manItemId(manItemId);
        this.realmSet$genRefId(genReferenceId);
        this.realmSet$category(category);
        this.realmSet$title(title);
        this.realmSet$description(description);
        this.realmSet$videoUrl(videoUrl);
        this.realmSet$bgImageUrl(bgImageUrl);
        this.realmSet$cardImageUrl(cardImageUrl);
        this.realmSet$studio(studio);
        this.realmSet$isLive(isLive);
        this.realmSet$downloaded(downloaded);
        this.realmSet$section(section);
        this.realmSet$seriesTitle(seriesTitle);
        this.realmSet$seasonNumber(seasonNumber);
        this.realmSet$episodeNumber(episodeNumber);
        this.realmSet$seriesId(seriesId);
        // The timestamp is stored as the long from getSeconds(), so a null timestamp throws
        // NullPointerException here.
        this.realmSet$timestamp(timestamp.getSeconds());
        // Keeps the caller's array reference as passed, including null.
        this.extraBytes = extraBytes;
        this.realmSet$trailerUrl(trailerUrl);
        this.realmSet$duration(duration);
        this.realmSet$previewImageUrl(previewImageUrl);
        this.realmSet$shareUrl(shareUrl);
        this.realmSet$subtitleUrl(subtitleUrl);
        this.realmSet$ratingCode(ratingCode);
        this.realmSet$genreName(genreName);
        this.realmSet$subtitle(subtitle);
        this.realmSet$adTag(adTag);
        this.realmSet$channelName(channelName);
        this.realmSet$watchPosition(watchPosition);
    }

    /**
     * The public getters from here on wrap the realmGet$ accessors; a few expose the same field
     * under a second name.
     */
    public String getAdTag() {
        return realmGet$adTag();
    }

    public String getSubtitle() {
        return realmGet$subtitle();
    }

    public String getRatingCode() {
        return realmGet$ratingCode();
    }

    public String getBgImageUrl() {
        return realmGet$bgImageUrl();
    }

    public String getCardImageUrl() {
        return realmGet$cardImageUrl();
    }

    public String getCategory() {
        return realmGet$category();
    }

    public String getShareUrl() {
        return realmGet$shareUrl();
    }

    public String getPreviewImageUrl() {
        return realmGet$previewImageUrl();
    }

    public String getChannelName() {
        return realmGet$channelName();
    }

    public long getDurationValue() {
        return realmGet$duration();
    }

    public String getDescriptionText() {
        return realmGet$description();
    }

    public String getTrailerUrl() {
        return realmGet$trailerUrl();
    }

    /**
     * Returns the stored array itself, so changes to it show up in this object and in later
     * parcels.
     */
    public byte[] getExtraBytes() {
        return extraBytes;
    }

    /**
     * Builds a new value from the stored long on every call, via Duration.ofSeconds.
     */
    public org.threeten.bp.Duration getTimestampDate() {
        // Example: a stored 90 gives a Duration of 1 minute 30 seconds.
        return org.threeten.bp.Duration.ofSeconds(realmGet$timestamp());
    }

    public long getWatchPosition() {
        return realmGet$watchPosition();
    }

    public long getEpisodeNumber() {
        return realmGet$episodeNumber();
    }

    public String getGenreName() {
        return realmGet$genreName();
    }

    public String getGenRefId() {
        return realmGet$genRefId();
    }

    /**
     * Returns the primary key; the builder's copy constructor reads it back into mediaId.
     */
    public String getMediaId() {
        return realmGet$id();
    }

    /**
     * Appends _ext only for non-live items whose id is non-empty and lacks it: abc gives abc_ext,
     * abc_ext stays as is, and live items or null and empty ids come back unchanged. The result is
     * not stored back.
     */
    public String getExtendedManItemId() {
        if (!realmGet$isLive() && !TextUtils.isEmpty(realmGet$manItemId()) && !realmGet$manItemId().contains("_ext")) {
            return realmGet$manItemId().concat("_ext");
        }
        return realmGet$manItemId();
    }

    public long getSeasonNumber() {
        return realmGet$seasonNumber();
    }

    public String getSection() { return realmGet$section(); }

    public String getSeriesId() { return realmGet$seriesId(); }

    public String getSeriesTitle() { return realmGet$seriesTitle(); }

    public String getStudio() { return realmGet$studio(); }

    public String getSubtitleUrl() { return realmGet$subtitleUrl(); }

    public String getTitle() { return realmGet$title(); }

    public String getVideoUrl() { return realmGet$videoUrl(); }

    public boolean isDownloaded(){ return realmGet$downloaded();}

    /**
     * isLiveFlag() and isLive() read the same field.
     */
    public boolean isLiveFlag(){ return realmGet$isLive();}

    public boolean isLive() { return realmGet$isLive(); }

    /** A live item's channel id: the factory keeps the channel number in the duration field. */
    public long getChannelId() { return realmGet$duration(); }

    /** Where a live item starts, kept in the timestamp. */
    public org.threeten.bp.Duration getStartOffset() { return getTimestampDate(); }

    /**
     * Returns the same value as getBgImageUrl, just as getShowId matches getSeriesId and
     * getProgramType matches getCategory.
     */
    public String getImageUrl() { return realmGet$bgImageUrl(); }

    public String getShowId() { return realmGet$seriesId(); }

    public String getProgramType() { return realmGet$category(); }

    /** A "Movie" stands alone; episodes belong to a show. */
    public boolean isStandaloneType(String programType) { return "Movie".equalsIgnoreCase(programType); }

    /** True while the trailer, not the title itself, is what plays. */
    public boolean isTrailer() { return realmGet$trailerUrl() != null && realmGet$trailerUrl().equals(realmGet$videoUrl()); }

    /**
     * Tests the argument, not this object's category, against Sport ignoring case. A null argument
     * throws NullPointerException, unlike isStandaloneType, which returns false for null because
     * it calls equalsIgnoreCase on the literal.
     */
    public Boolean isSportCategory(String category) {

        return category.equalsIgnoreCase("Sport");
    }




    @Override
    public String toString() {
        // Lists only part of the state: timestamp, extraBytes, duration, watchPosition and the
        // trailer, preview, share and subtitle URLs, rating, genre and subtitle are left out.
        return "VideoMetadata{" +
                "id='" + realmGet$id() + '\'' +
                ", manItemId='" + realmGet$manItemId() + '\'' +
                ", genRefId='" + realmGet$genRefId() + '\'' +
                ", category='" + realmGet$category() + '\'' +
                ", title='" + realmGet$title() + '\'' +
                ", description='" + realmGet$description() + '\'' +
                ", bgImageUrl='" + realmGet$bgImageUrl() + '\'' +
                ", cardImageUrl='" + realmGet$cardImageUrl() + '\'' +
                ", videoUrl='" + realmGet$videoUrl() + '\'' +
                ", studio='" + realmGet$studio() + '\'' +
                ", isLive=" + realmGet$isLive() +
                ", downloaded=" + realmGet$downloaded() +
                ", section='" + realmGet$section() + '\'' +
                ", seasonNumber=" + realmGet$seasonNumber() +
                ", episodeNumber=" + realmGet$episodeNumber() +
                ", seriesTitle='" + realmGet$seriesTitle() + '\'' +
                ", seriesId='" + realmGet$seriesId() + '\'' +
                ", adTag='" + realmGet$adTag() +
                ", channelName='" + realmGet$channelName() +
                '}';
    }

    /**
     * Each realmGet$/realmSet$ pair from here on reads or writes one field directly, with no
     * checks or conversions; setters accept null.
     */
    public String realmGet$id() {
        return id;
    }

    public void realmSet$id(String id) {
        this.id = id;
    }

    public String realmGet$manItemId() {
        return manItemId;
    }

    public void realmSet$manItemId(String manItemId) {
        this.manItemId = manItemId;
    }

    public String realmGet$genRefId() {
        return genRefId;
    }

    public void realmSet$genRefId(String genRefId) {
        this.genRefId = genRefId;
    }

    public String realmGet$category() {
        return category;
    }

    public void realmSet$category(String category) {
        this.category = category;
    }

    public String realmGet$title() {
        return title;
    }

    public void realmSet$title(String title) {
        this.title = title;
    }

    public String realmGet$description() {
        return description;
    }

    public void realmSet$description(String description) {
        this.description = description;
    }

    public String realmGet$videoUrl() {
        return videoUrl;
    }

    public void realmSet$videoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String realmGet$bgImageUrl() {
        return bgImageUrl;
    }

    public void realmSet$bgImageUrl(String bgImageUrl) {
        this.bgImageUrl = bgImageUrl;
    }

    public String realmGet$cardImageUrl() {
        return cardImageUrl;
    }

    public void realmSet$cardImageUrl(String cardImageUrl) {
        this.cardImageUrl = cardImageUrl;
    }

    public String realmGet$studio() {
        return studio;
    }

    public void realmSet$studio(String studio) {
        this.studio = studio;
    }

    public boolean realmGet$isLive() {
        return isLive;
    }

    public void realmSet$isLive(boolean live) {
        isLive = live;
    }


    public boolean realmGet$downloaded() {
        return this.downloaded;
    }

    public void realmSet$downloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    public String realmGet$section() {
        return section;
    }

    public void realmSet$section(String section) {
        this.section = section;
    }

    public long realmGet$seasonNumber() {
        return seasonNumber;
    }

    public void realmSet$seasonNumber(long seasonNumber) {
        this.seasonNumber = seasonNumber;
    }

    public long realmGet$episodeNumber() {
        return episodeNumber;
    }

    public void realmSet$episodeNumber(long episodeNumber) {
        this.episodeNumber = episodeNumber;
    }

    public String realmGet$seriesTitle() {
        return seriesTitle;
    }

    public void realmSet$seriesTitle(String seriesTitle) {
        this.seriesTitle = seriesTitle;
    }

    public String realmGet$seriesId() {
        return seriesId;
    }

    public void realmSet$seriesId(String seriesId) {
        this.seriesId = seriesId;
    }

    public long realmGet$timestamp() {
        return timestamp;
    }

    /**
     * Takes seconds, not a Duration; callers convert before calling it.
     */
    public void realmSet$timestamp(long timestamp) { this.timestamp = timestamp; }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written into the Parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Mirrors the Parcel constructor's read order one for one, so a field added here must be
        // read at the same position there. writeString accepts null, and readString returns it as
        // null.
        dest.writeString(this.realmGet$id());
        dest.writeString(this.realmGet$manItemId());
        dest.writeString(this.realmGet$genRefId());
        dest.writeString(this.realmGet$category());
        dest.writeString(this.realmGet$title());
        dest.writeString(this.realmGet$description());
        dest.writeString(this.realmGet$bgImageUrl());
        dest.writeString(this.realmGet$cardImageUrl());
        dest.writeString(this.realmGet$videoUrl());
        dest.writeString(this.realmGet$studio());
        // Written as 1 for true and 0 for false.
        dest.writeByte((byte) (this.realmGet$isLive() ? 1 : 0));
        dest.writeByte((byte) (this.realmGet$downloaded() ? 1 : 0));
        dest.writeString(this.realmGet$section());
        dest.writeLong(this.realmGet$seasonNumber());
        dest.writeLong(this.realmGet$episodeNumber());
        dest.writeString(this.realmGet$seriesTitle());
        dest.writeString(this.realmGet$seriesId());
        dest.writeLong(this.realmGet$timestamp());
        // writeByteArray records a null array as a length marker that createByteArray turns back
        // into null.
        dest.writeByteArray(this.extraBytes);
        dest.writeString(this.realmGet$trailerUrl());
        dest.writeLong(this.realmGet$duration());
        dest.writeString(this.realmGet$previewImageUrl());
        dest.writeString(this.realmGet$shareUrl());
        dest.writeString(this.realmGet$subtitleUrl());
        dest.writeString(this.realmGet$ratingCode());
        dest.writeString(this.realmGet$genreName());
        dest.writeString(this.realmGet$subtitle());
        dest.writeString(this.realmGet$adTag());
        dest.writeString(this.realmGet$channelName());
        dest.writeLong(this.realmGet$watchPosition());
    }

    @Override
    public boolean equals(Object obj) {
        // TextUtils.equals treats two null ids as equal, so two instances without ids are equal;
        // subclasses also pass the instanceof test.
        if (obj instanceof VideoMetadata) {
            VideoMetadata metadata = (VideoMetadata) obj;
            return TextUtils.equals(this.realmGet$id(), metadata.realmGet$id());
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Stays consistent with equals: equal ids hash alike and a null id hashes to 0, so in a
        // HashSet two items with id m1 collapse into one entry.
        return this.realmGet$id() != null ? this.realmGet$id().hashCode() : 0;
    }

    public String realmGet$trailerUrl() {
        return this.trailerUrl;
    }

    public void realmSet$trailerUrl(String trailerUrl) {
        this.trailerUrl = trailerUrl;
    }

    public long realmGet$duration() {
        return this.duration;
    }

    public void realmSet$duration(long duration) { this.duration = duration; }

    public String realmGet$previewImageUrl() {
        return this.previewImageUrl;
    }

    public void realmSet$previewImageUrl(String previewImageUrlUrl) {
        this.previewImageUrl = previewImageUrlUrl;
    }

    public String realmGet$shareUrl() {
        return this.shareUrl;
    }

    public void realmSet$shareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String realmGet$subtitleUrl() {
        return this.subtitleUrl;
    }

    public void realmSet$subtitleUrl(String previewImageUrlUrl) {
        this.subtitleUrl = previewImageUrlUrl;
    }

    public String realmGet$ratingCode() {
        return this.ratingCode;
    }

    public void realmSet$ratingCode(String ratingCode) {
        this.ratingCode = ratingCode;
    }

    public String realmGet$genreName() {
        return this.genreName;
    }

    public void realmSet$genreName(String genreName) {
        this.genreName = genreName;
    }

    public String realmGet$subtitle() {
        return this.subtitle;
    }

    public void realmSet$subtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String realmGet$adTag() {
        return this.adTag;
    }

    public void realmSet$adTag(String adTag) {
        this.adTag = adTag;
    }

    public String realmGet$channelName() {
        return this.channelName;
    }

    public void realmSet$channelName(String platform) {
        this.channelName = platform;
    }

    public long realmGet$watchPosition() {
        return this.watchPosition;
    }

    public void realmSet$watchPosition(long watchPosition){
        this.watchPosition = watchPosition;
    }


    /**
     * Collects values before build(). Unset strings stay null, numbers 0, booleans false,
     * extraBytes null and timestamp Duration.ZERO. Each setter returns this for chaining and can
     * be called in any order or more than once, with the last call winning.
     */
    public static class VideoMetadataBuilder {
        private String mediaId;
        private String manItemId;
        private String genRefId;
        private String category;
        private String title;
        private String description;
        private String videoUrl;
        private String bgImageUrl;
        private String cardImageUrl;
        private String studio;
        private boolean live;
        private boolean downloaded;
        private String section;
        private long seasonNumber;
        private long episodeNumber;
        private String seriesTitle;
        private String seriesId;
        /**
         * Defaults to Duration.ZERO; build() needs a non-null value because the constructor calls
         * getSeconds() on it.
         */
        private org.threeten.bp.Duration timestamp = org.threeten.bp.Duration.ZERO;
        private byte[] extraBytes;
        private String trailerUrl;
        private long duration;
        private String previewImageUrl;
        private String shareUrl;
        private String subtitleUrl;
        private String ratingCode;
        private String genreName;
        private String subtitle;
        private String adTag;
        private String channelName;
        private long watchPosition;


        /**
         * Starts from the defaults above.
         */
        public VideoMetadataBuilder() {
        }

        /**
         * Copies every field through the public getters, with two effects: manItemId gains the
         * _ext suffix for non-live items through getExtendedManItemId, and extraBytes shares the
         * source's array instead of copying it. Copying a copy keeps a single suffix, because the
         * suffix is added only when absent.
         */
        public VideoMetadataBuilder(VideoMetadata metadata) {
            this.mediaId = metadata.getMediaId();
            this.manItemId = metadata.getExtendedManItemId();
            this.genRefId = metadata.getGenRefId();
            this.category = metadata.getCategory();
            this.title = metadata.getTitle();
            this.description = metadata.getDescriptionText();
            this.bgImageUrl = metadata.getBgImageUrl();
            this.cardImageUrl = metadata.getCardImageUrl();
            this.videoUrl = metadata.getVideoUrl();
            this.studio = metadata.getStudio();
            this.live = metadata.isLiveFlag();
            this.downloaded = metadata.isDownloaded();
            this.section = metadata.getSection();
            this.seasonNumber = metadata.getSeasonNumber();
            this.episodeNumber = metadata.getEpisodeNumber();
            this.seriesTitle = metadata.getSeriesTitle();
            this.seriesId = metadata.getSeriesId();
            // getTimestampDate rebuilds whole seconds, so a copy cannot regain sub-second
            // precision.
            this.timestamp = metadata.getTimestampDate();
            this.extraBytes = metadata.getExtraBytes();
            this.trailerUrl = metadata.getTrailerUrl();
            this.duration = metadata.getDurationValue();
            this.previewImageUrl = metadata.getPreviewImageUrl();
            this.shareUrl = metadata.getShareUrl();
            this.subtitleUrl = metadata.getSubtitleUrl();
            this.ratingCode = metadata.getRatingCode();
            this.genreName = metadata.getGenreName();
            this.subtitle = metadata.getSubtitle();
            this.adTag = metadata.getAdTag();
            this.channelName = metadata.getChannelName();
            this.watchPosition = metadata.getWatchPosition();
        }

        public VideoMetadataBuilder withMediaId(String mediaId) {
            this.mediaId = mediaId;
            return this;
        }

        public VideoMetadataBuilder withManItemId(String manItemId) {
            this.manItemId = manItemId;
            return this;
        }

        public VideoMetadataBuilder withGenRefId(String genReferenceId) {
            this.genRefId = genReferenceId;
            return this;
        }

        public VideoMetadataBuilder withCategory(String category) {
            this.category = category;
            return this;
        }

        public VideoMetadataBuilder withTitle(String title) {
            this.title = title;
            return this;
        }

        public VideoMetadataBuilder withDescription(String description) {
            this.description = description;
            return this;
        }

        public VideoMetadataBuilder withVideoUrl(String videoUrl) {
            this.videoUrl = videoUrl;
            return this;
        }

        public VideoMetadataBuilder withBgImageUrl(String bgImageUrl) {
            this.bgImageUrl = bgImageUrl;
            return this;
        }

        public VideoMetadataBuilder withCardImageUrl(String cardImageUrl) {
            this.cardImageUrl = cardImageUrl;
            return this;
        }

        public VideoMetadataBuilder withLive(boolean live) {
            this.live = live;
            return this;
        }

        public VideoMetadataBuilder withDownloaded(boolean downloaded) {
            this.downloaded = downloaded;
            return this;
        }

        /**
         * Still sets section despite the deprecation; build() passes it on like any other field.
         */
        @Deprecated
        public VideoMetadataBuilder withSection(String section) {
            this.section = section;
            return this;
        }

        public VideoMetadataBuilder withSeasonNumber(long seasonNumber) {
            this.seasonNumber = seasonNumber;
            return this;
        }

        public VideoMetadataBuilder withEpisodeNumber(long episodeNumber) {
            this.episodeNumber = episodeNumber;
            return this;
        }

        public VideoMetadataBuilder withSeriesTitle(String seriesTitle) {
            this.seriesTitle = seriesTitle;
            return this;
        }

        public VideoMetadataBuilder withSeriesId(String seriesId) {
            this.seriesId = seriesId;
            return this;
        }

        /**
         * Any fractional second given here is dropped by build(), e.g. 1500 milliseconds is stored
         * as 1 second.
         */
        public VideoMetadataBuilder withTimestamp(org.threeten.bp.Duration timestamp) {
            this.timestamp = timestamp;
            return this;
        }

        /**
         * Keeps the array reference, so later writes to it show in the built object.
         */
        public VideoMetadataBuilder withExtraBytes(byte[] extraBytes) {
            this.extraBytes = extraBytes;
            return this;
        }

        public VideoMetadataBuilder withTrailerUrl(String trailerUrl) {
            this.trailerUrl = trailerUrl;
            return this;
        }

        public VideoMetadataBuilder withDuration(long duration) {
            this.duration = duration;
            return this;
        }

        public VideoMetadataBuilder withPreviewImageUrl(String previewImageUrlUrl) {
            this.previewImageUrl = previewImageUrlUrl;
            return this;
        }

        public VideoMetadataBuilder withShareUrl(String shareUrlUrl) {
            this.shareUrl = shareUrlUrl;
            return this;
        }

        public VideoMetadataBuilder withSubtitleUrl(String subtitleUrlUrl) {
            this.subtitleUrl = subtitleUrlUrl;
            return this;
        }

        public VideoMetadataBuilder withRatingCode(String ratingCode) {
            this.ratingCode = ratingCode;
            return this;
        }

        public VideoMetadataBuilder withGenreName(String genreName) {
            this.genreName = genreName;
            return this;
        }

        public VideoMetadataBuilder withSubtitle(String subtitle) {
            this.subtitle = subtitle;
            return this;
        }

        public VideoMetadataBuilder withAdTag(String adTag) {
            this.adTag = adTag;
            return this;
        }

        public VideoMetadataBuilder withChannelName(String channelName) {
            this.channelName = channelName;
            return this;
        }

        public VideoMetadataBuilder withWatchPosition(long watchPosition) {
            this.watchPosition = watchPosition;
            return this;
        }

        /**
         * Arguments follow the private constructor's parameter order, which puts seriesTitle,
         * seriesId and the season and episode numbers before description. Most are Strings, so a
         * swapped pair would still compile and silently store values in the wrong fields. Each
         * call creates a new instance from the current values.
         */
        public VideoMetadata build() {
            return new VideoMetadata(
                    mediaId, manItemId, genRefId, category, title, seriesTitle, seriesId, seasonNumber, episodeNumber, description, videoUrl, bgImageUrl,cardImageUrl,
                    studio, live, downloaded, section, timestamp, extraBytes, trailerUrl, duration, previewImageUrl, shareUrl, subtitleUrl, ratingCode, genreName, subtitle, adTag, channelName, watchPosition);
        }

    }
}
