package com.seltetor.now.android.presentation.video.exo;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Metadata for one video that can travel in a Parcel. Public getters read through the short-named
 * accessors further down, which each read or write one field; equality depends on the media id
 * alone.
 */
public class VideoMetadata extends RealmObject implements Parcelable {

    /**
     * Required by Parcelable; it rebuilds instances through the Parcel constructor, so it relies
     * on that constructor reading fields in the order writeToParcel writes them.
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

    @PrimaryKey
    private String id;
    private String genRefId;
    private String manItemId;
    private String category;
    private String title;
    private String description;
    private String videoUrl;
    private String bgImageUrl;
    private String cardImageUrl;
    private String studio;
    private boolean isLive;
    private boolean downloaded;
    private String section;
    private long seasonNumber;
    private long episodeNumber;
    private String seriesTitle;
    private String seriesId;
    /**
     * Starts as an empty array, but the Parcel and builder paths can replace it with null; a
     * builder that never calls withExtraBytes passes null.
     */
    private byte[] extraBytes = {};
    private String trailerUrl;
    private long duration;
    private long watchPosition;
    private String previewImageUrl;
    private String shareUrl;
    private String subtitleUrl;
    private String ratingCode;
    private String genreName;
    private String subtitle;
    private String adTag;
    private String channelName;
    private long timestamp;


    public VideoMetadata() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: ten strings, two flag bytes,
     * section, season, episode, series title, series id, timestamp, the byte array, then the rest.
     * Adding, removing or reordering a field on one side only misreads every value after it.
     */
    protected VideoMetadata(Parcel in) {
        this.r1(in.readString());
        this.P0(in.readString());
        this.g(in.readString());
        this.r0(in.readString());
        this.Q(in.readString());
        this.G(in.readString());
        this.v0(in.readString());
        this.L(in.readString());
        this.f1(in.readString());
        this.c(in.readString());
        // Any nonzero byte counts as true; writeToParcel writes only 1 or 0.
        this.M0(in.readByte() != 0);
        this.m0(in.readByte() != 0);
        this.H(in.readString());
        this.h0(in.readLong());
        this.k(in.readLong());
        this.p1(in.readString());
        this.w0(in.readString());
        this.F0(in.readLong());
        // A null array written by writeByteArray comes back as null here, not as the empty
        // default.
        this.extraBytes = in.createByteArray();
        this.b(in.readString());
        this.a1(in.readLong());
        this.t1(in.readString());
        this.K0(in.readString());
        this.P(in.readString());
        this.R0(in.readString());
        this.C(in.readString());
        this.s(in.readString());
        this.U(in.readString());
        this.p(in.readString());
        this.B(in.readLong());
    }

    /**
     * Only build() calls this, passing arguments by position. The parameter order differs from the
     * field order (series title, series id, season and episode come before description), so a new
     * argument must go in the same place here and in build().
     */
    private VideoMetadata(String mediaId, String manItemId, String genReferenceId, String category, String title, String seriesTitle, String seriesId, long seasonNumber, long episodeNumber, String description,
                          String videoUrl, String bgImageUrl, String cardImageUrl, String studio, boolean isLive, boolean downloaded, String section, org.threeten.bp.Duration timestamp, byte[] extraBytes, String trailerUrl, long duration,
                          String previewImageUrl, String shareUrl, String subtitleUrl, String ratingCode, String genreName, String subtitle, String adTag, String channelName, long watchPosition) {
        this.r1(mediaId);
        this.P0(manItemId);
        this.g(genReferenceId);
        this.r0(category);
        this.Q(title);
        this.G(description);
        this.f1(videoUrl);
        this.v0(bgImageUrl);
        this.L(cardImageUrl);
        this.c(studio);
        this.M0(isLive);
        this.m0(downloaded);
        this.H(section);
        this.p1(seriesTitle);
        this.h0(seasonNumber);
        this.k(episodeNumber);
        this.w0(seriesId);
        // The timestamp is stored as the long from getSeconds(), so a null timestamp throws
        // NullPointerException here.
        this.F0(timestamp.getSeconds());
        // The array is kept by reference, so it is shared with the caller and with any builder
        // copied from this instance.
        this.extraBytes = extraBytes;
        this.b(trailerUrl);
        this.a1(duration);
        this.t1(previewImageUrl);
        this.K0(shareUrl);
        this.P(subtitleUrl);
        this.R0(ratingCode);
        this.C(genreName);
        this.s(subtitle);
        this.U(adTag);
        this.p(channelName);
        this.B(watchPosition);
    }

    public String getAdTag() {
        return i();
    }

    public String getSubtitle() {
        return j();
    }

    public String getRatingCode() {
        return t();
    }

    public String getBgImageUrl() {
        return o1();
    }

    public String getCardImageUrl() {
        return w();
    }

    public String getCategory() {
        return r();
    }

    public String getShareUrl() {
        return A1();
    }

    public String getPreviewImageUrl() {
        return x1();
    }

    public String getChannelName() {
        return D0();
    }

    public long getDurationValue() {
        return S();
    }

    public String getDescriptionText() {
        return A0();
    }

    public String getTrailerUrl() {
        return a();
    }

    public byte[] getExtraBytes() {
        return extraBytes;
    }

    /**
     * Builds a new value from the stored long on every call, via Duration.ofSeconds.
     */
    public org.threeten.bp.Duration getTimestampDate() {
        return org.threeten.bp.Duration.ofSeconds(u());
    }

    public long getWatchPosition() {
        return u1();
    }

    public long getEpisodeNumber() {
        return q();
    }

    public String getGenreName() {
        return S0();
    }

    public String getGenRefId() {
        return E0();
    }

    public String getMediaId() {
        return m1();
    }

    /**
     * Adds "_ext" only for items that are not live, have a non-empty man item id and do not
     * already contain "_ext" anywhere. E.g. "123" gives "123_ext", while "123_ext" or a live item
     * keeps its id.
     */
    public String getExtendedManItemId() {
        if (!e() && !TextUtils.isEmpty(W()) && !W().contains("_ext")) {
            return W().concat("_ext");
        }
        return W();
    }

    public long getSeasonNumber() {
        return i0();
    }

    public String getSection() { return X(); }

    public String getSeriesId() { return g0(); }

    public String getSeriesTitle() { return U0(); }

    public String getStudio() { return V0(); }

    public String getSubtitleUrl() { return y1(); }

    public String getTitle() { return X0(); }

    public String getVideoUrl() { return Z(); }

    public boolean isDownloaded(){ return E();}

    public boolean isLiveFlag(){ return e();}

    public boolean isLive() { return e(); }

    /** A live item's channel id: the factory keeps the channel number in the duration field. */
    public long getChannelId() { return S(); }

    /** Where a live item starts, kept in the timestamp. */
    public org.threeten.bp.Duration getStartOffset() { return getTimestampDate(); }

    public String getImageUrl() { return o1(); }

    public String getShowId() { return g0(); }

    public String getProgramType() { return r(); }

    /** A "Movie" stands alone; episodes belong to a show. */
    public boolean isStandaloneType(String programType) { return "Movie".equalsIgnoreCase(programType); }

    /** True while the trailer, not the title itself, is what plays. */
    public boolean isTrailer() { return a() != null && a().equals(Z()); }

    /**
     * Tests only the given string, ignoring case: "SPORT" and "sport" both match. A null argument
     * throws NullPointerException.
     */
    public Boolean isSportCategory(String category) {

        return category.equalsIgnoreCase("Sport");
    }




    @Override
    public String toString() {
        return "VideoMetadata{" +
                "id='" + m1() + '\'' +
                ", manItemId='" + W() + '\'' +
                ", genRefId='" + E0() + '\'' +
                ", category='" + r() + '\'' +
                ", title='" + X0() + '\'' +
                ", description='" + A0() + '\'' +
                ", bgImageUrl='" + o1() + '\'' +
                ", cardImageUrl='" + w() + '\'' +
                ", videoUrl='" + Z() + '\'' +
                ", studio='" + V0() + '\'' +
                ", isLive=" + e() +
                ", downloaded=" + E() +
                ", section='" + X() + '\'' +
                ", seasonNumber=" + i0() +
                ", episodeNumber=" + q() +
                ", seriesTitle='" + U0() + '\'' +
                ", seriesId='" + g0() + '\'' +
                ", adTag='" + i() +
                ", channelName='" + D0() +
                '}';
    }

    /**
     * Accessors from here down are what the Parcel code, the public getters and toString go
     * through; each reads or writes one field with no checks or conversion.
     */
    public String m1() {
        return id;
    }

    public void r1(String id) {
        this.id = id;
    }

    public String W() {
        return manItemId;
    }

    public void P0(String manItemId) {
        this.manItemId = manItemId;
    }

    public String E0() {
        return genRefId;
    }

    public void g(String genRefId) {
        this.genRefId = genRefId;
    }

    public String r() {
        return category;
    }

    public void r0(String category) {
        this.category = category;
    }

    public String X0() {
        return title;
    }

    public void Q(String title) {
        this.title = title;
    }

    public String A0() {
        return description;
    }

    public void G(String description) {
        this.description = description;
    }

    public String Z() {
        return videoUrl;
    }

    public void f1(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String o1() {
        return bgImageUrl;
    }

    public void v0(String bgImageUrl) {
        this.bgImageUrl = bgImageUrl;
    }

    public String w() {
        return cardImageUrl;
    }

    public void L(String cardImageUrl) {
        this.cardImageUrl = cardImageUrl;
    }

    public String V0() {
        return studio;
    }

    public void c(String studio) {
        this.studio = studio;
    }

    public boolean e() {
        return isLive;
    }

    public void M0(boolean live) {
        isLive = live;
    }


    public boolean E() {
        return this.downloaded;
    }

    public void m0(boolean downloaded) {
        this.downloaded = downloaded;
    }

    public String X() {
        return section;
    }

    public void H(String section) {
        this.section = section;
    }

    public long i0() {
        return seasonNumber;
    }

    public void h0(long seasonNumber) {
        this.seasonNumber = seasonNumber;
    }

    public long q() {
        return episodeNumber;
    }

    public void k(long episodeNumber) {
        this.episodeNumber = episodeNumber;
    }

    public String U0() {
        return seriesTitle;
    }

    public void p1(String seriesTitle) {
        this.seriesTitle = seriesTitle;
    }

    public String g0() {
        return seriesId;
    }

    public void w0(String seriesId) {
        this.seriesId = seriesId;
    }

    public long u() {
        return timestamp;
    }

    public void F0(long timestamp) { this.timestamp = timestamp; }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Write order is the read order of the Parcel constructor; both sides must change together.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.m1());
        dest.writeString(this.W());
        dest.writeString(this.E0());
        dest.writeString(this.r());
        dest.writeString(this.X0());
        dest.writeString(this.A0());
        dest.writeString(this.o1());
        dest.writeString(this.w());
        dest.writeString(this.Z());
        dest.writeString(this.V0());
        // Booleans go out as a single byte, 1 for true and 0 for false.
        dest.writeByte((byte) (this.e() ? 1 : 0));
        dest.writeByte((byte) (this.E() ? 1 : 0));
        dest.writeString(this.X());
        dest.writeLong(this.i0());
        dest.writeLong(this.q());
        dest.writeString(this.U0());
        dest.writeString(this.g0());
        // The timestamp goes out as the raw long held in the field, not as a date object.
        dest.writeLong(this.u());
        // A null array is written as a null marker, which the reader turns back into null.
        dest.writeByteArray(this.extraBytes);
        dest.writeString(this.a());
        dest.writeLong(this.S());
        dest.writeString(this.x1());
        dest.writeString(this.A1());
        dest.writeString(this.y1());
        dest.writeString(this.t());
        dest.writeString(this.S0());
        dest.writeString(this.j());
        dest.writeString(this.i());
        dest.writeString(this.D0());
        dest.writeLong(this.u1());
    }

    /**
     * Two instances are equal when their media ids match, including both null; every other field
     * is ignored.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof VideoMetadata) {
            VideoMetadata metadata = (VideoMetadata) obj;
            return TextUtils.equals(this.m1(), metadata.m1());
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return this.m1() != null ? this.m1().hashCode() : 0;
    }

    public String a() {
        return this.trailerUrl;
    }

    public void b(String trailerUrl) {
        this.trailerUrl = trailerUrl;
    }

    public long S() {
        return this.duration;
    }

    public void a1(long duration) { this.duration = duration; }

    public String x1() {
        return this.previewImageUrl;
    }

    public void t1(String previewImageUrlUrl) {
        this.previewImageUrl = previewImageUrlUrl;
    }

    public String A1() {
        return this.shareUrl;
    }

    public void K0(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String y1() {
        return this.subtitleUrl;
    }

    public void P(String previewImageUrlUrl) {
        this.subtitleUrl = previewImageUrlUrl;
    }

    public String t() {
        return this.ratingCode;
    }

    public void R0(String ratingCode) {
        this.ratingCode = ratingCode;
    }

    public String S0() {
        return this.genreName;
    }

    public void C(String genreName) {
        this.genreName = genreName;
    }

    public String j() {
        return this.subtitle;
    }

    public void s(String subtitle) {
        this.subtitle = subtitle;
    }

    public String i() {
        return this.adTag;
    }

    public void U(String adTag) {
        this.adTag = adTag;
    }

    public String D0() {
        return this.channelName;
    }

    public void p(String platform) {
        this.channelName = platform;
    }

    public long u1() {
        return this.watchPosition;
    }

    public void B(long watchPosition){
        this.watchPosition = watchPosition;
    }


    /**
     * Fluent builder for VideoMetadata; unset strings stay null, numbers 0 and flags false.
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


        public VideoMetadataBuilder() {
        }

        /**
         * Copies every field from an existing instance. The man item id goes through
         * getExtendedManItemId, so copying a non-live item may add "_ext" to it.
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
            // The date is rebuilt from the stored long, then turned back into a long by build().
            this.timestamp = metadata.getTimestampDate();
            // Shares the source's array rather than copying it.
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
         * Passing null here makes build() throw.
         */
        public VideoMetadataBuilder withTimestamp(org.threeten.bp.Duration timestamp) {
            this.timestamp = timestamp;
            return this;
        }

        /**
         * The array is handed on by reference to the built instance.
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
         * Makes a new instance on each call; the builder can be reused, and later instances share
         * any extra-bytes array with earlier ones.
         */
        public VideoMetadata build() {
            // Arguments are positional and follow the private constructor's order, not field
            // order; a swap between two String parameters compiles and silently mixes fields.
            return new VideoMetadata(
                    mediaId, manItemId, genRefId, category, title, seriesTitle, seriesId, seasonNumber, episodeNumber, description, videoUrl, bgImageUrl,cardImageUrl,
                    studio, live, downloaded, section, timestamp, extraBytes, trailerUrl, duration, previewImageUrl, shareUrl, subtitleUrl, ratingCode, genreName, subtitle, adTag, channelName, watchPosition);
        }

    }
}
