/*
 * Parses a catalogue video from JSON and adds derived state. flattenFields must be called after
 * parsing to fill the stream URL, man item id, download size, channel id and expiry object, whose
 * getters otherwise return null or 0. getReadableDownloadSizeFormatted depends on the size
 * flattenFields stored. isDownloadAvailable scans the asset list directly, and isExpired parses
 * the expiry text afresh on each call, so neither needs flattenFields first.
 */
package com.seltetor.now.android.pojos.rest.catalog;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.seltetor.now.android.model.adsModel.AdRequestModel;
import com.seltetor.now.android.pojos.rest.ChannelMetaDto;
import com.seltetor.now.android.pojos.rest.ImageListDto;
import com.seltetor.now.android.pojos.rest.VideoAssetDto;
import com.seltetor.now.android.pojos.rest.VideoCategorisationDto;
import com.seltetor.now.android.utils.DateFormatHelper;
import com.seltetor.now.android.utils.FileUtils;

import java.util.ArrayList;
import java.util.List;

import org.threeten.bp.ZonedDateTime;

/**
 * A catalogue video. flattenFields() copies what the nested parts carry (first video asset,
 * first channel, expiry text) into the flat fields that the mappers read.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class VideoDto {
    @JsonProperty("id")
    private String id;
    @JsonProperty("title")
    private String title;
    @JsonProperty("synopsis")
    private String synopsis;
    @JsonProperty("shortSynopsis")
    private String shortSynopsis;
    @JsonProperty("programId")
    private String programId;
    @JsonProperty("genRefId")
    private String genRefId;
    @JsonProperty("ageRestriction")
    private String ageRestriction;
    @JsonProperty("airDate")
    private String airDate;
    /**
     * Kept as raw text; flattenFields and isExpired each parse it through
     * DateFormatHelper.parseDate.
     */
    @JsonProperty("expiryDateTime")
    private String expiryDateTime;
    /**
     * These four int fields read as 0 when their keys are missing, so an absent value cannot be
     * told from zero; pageViews is boxed and stays null instead.
     */
    @JsonProperty("durationInSeconds")
    private int durationInSeconds;
    @JsonProperty("episode")
    private int episode;
    @JsonProperty("seasonNumber")
    private int seasonNumber;
    @JsonProperty("yearOfRelease")
    private int yearOfRelease;
    @JsonProperty("pageViews")
    private Integer pageViews;
    @JsonProperty("directors")
    private String directors;
    @JsonProperty("starring")
    private String starring;
    @JsonProperty("genre")
    private String genre;
    @JsonProperty("displayAirdate")
    private String displayAirdate;
    @JsonProperty("displayItemDetails")
    private String displayItemDetails;
    @JsonProperty("displayTitle")
    private String displayTitle;
    @JsonProperty("displayItemDetailedTitle")
    private String displayItemDetailedTitle;
    @JsonProperty("displayItemTitle")
    private String displayItemTitle;
    /**
     * adTag is a plain string and adRequest a structured AdRequestModel; they come from separate
     * keys.
     */
    @JsonProperty("adTag")
    private String adTag;
    @JsonProperty("adRequest")
    private AdRequestModel adRequest;
    /**
     * These four image URLs come from keys separate from the images object, and nothing here falls
     * back from one to the other.
     */
    @JsonProperty("billboardImageURL")
    private String billboardImageURL;
    @JsonProperty("posterImageUrl")
    private String posterImageUrl;
    @JsonProperty("playImageUrl")
    private String playImageUrl;
    @JsonProperty("heroImageUrl")
    private String heroImageUrl;
    @JsonProperty("images")
    private ImageListDto images;
    /**
     * The four lists start empty, so missing keys leave empty lists rather than null; a JSON null
     * still sets null, which is why flattenFields and isDownloadAvailable test for null.
     */
    @JsonProperty("participants")
    private List<ParticipantDto> participants = new ArrayList<>();
    @JsonProperty("videoCategorisations")
    private List<VideoCategorisationDto> categorisations = new ArrayList<>();
    @JsonProperty("channelMeta")
    private List<ChannelMetaDto> channelMeta = new ArrayList<>();
    @JsonProperty("videoAssets")
    private List<VideoAssetDto> videoAssets = new ArrayList<>();

    // Filled by flattenFields().
    private String streamingURL;
    private String manItemId;
    private String channelId;
    /**
     * Stored in bytes; it stays 0 until flattenFields runs, and also when the first asset has no
     * size, which getReadableDownloadSizeFormatted treats as unknown.
     */
    private long downloadSizeBytes;
    /**
     * Null until flattenFields runs; afterwards it holds whatever DateFormatHelper.parseDate
     * returns for expiryDateTime.
     */
    private ZonedDateTime expiryDateTimeObject;

    /**
     * Takes the stream address, man item id and size (kilobytes, stored as bytes) from the first
     * video asset, the channel id from the first channel entry and parses the expiry text. Calling
     * it again gives the same result.
     */
    public void flattenFields() {
        // Only the first asset is used; with no assets the asset-derived fields keep their
        // previous values, which are null and 0 on a fresh object.
        if (videoAssets != null && !videoAssets.isEmpty()) {
            VideoAssetDto asset = videoAssets.get(0);
            streamingURL = asset.getUrl();
            manItemId = asset.getManItemId();
            Long sizeInKiloBytes = asset.getFileSizeInKiloBytes();
            // Kilobytes times 1024, e.g. 1500 KB gives 1,536,000 bytes; a null size stores 0.
            downloadSizeBytes = sizeInKiloBytes != null ? sizeInKiloBytes * 1024 : 0;
        }
        // The first channel entry's id wins; with no entries, channelId keeps its earlier value.
        if (channelMeta != null && !channelMeta.isEmpty()) {
            channelId = channelMeta.get(0).getChannelId();
        }
        // Runs whether or not the lists were empty, so the expiry object is refreshed on every
        // call.
        expiryDateTimeObject = DateFormatHelper.parseDate(expiryDateTime);
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getSynopsis() {
        return synopsis;
    }

    public String getShortSynopsis() {
        return shortSynopsis;
    }

    public String getProgramId() {
        return programId;
    }

    public String getGenRefId() {
        return genRefId;
    }

    public String getAgeRestriction() {
        return ageRestriction;
    }

    public String getAirDate() {
        return airDate;
    }

    public int getDurationInSeconds() {
        return durationInSeconds;
    }

    public int getEpisode() {
        return episode;
    }

    public int getSeasonNumber() {
        return seasonNumber;
    }

    public int getYearOfRelease() {
        return yearOfRelease;
    }

    public Integer getPageViews() {
        return pageViews;
    }

    public String getDirectors() {
        return directors;
    }

    public String getStarring() {
        return starring;
    }

    public String getGenre() {
        return genre;
    }

    public String getDisplayAirdate() {
        return displayAirdate;
    }

    public String getDisplayItemDetails() {
        return displayItemDetails;
    }

    public String getDisplayTitle() {
        return displayTitle;
    }

    public String getDisplayItemDetailedTitle() {
        return displayItemDetailedTitle;
    }

    public String getDisplayItemTitle() {
        return displayItemTitle;
    }

    public String getAdTag() {
        return adTag;
    }

    public AdRequestModel getAdRequest() {
        return adRequest;
    }

    public String getBillboardImageURL() {
        return billboardImageURL;
    }

    public String getPosterImageUrl() {
        return posterImageUrl;
    }

    public String getPlayImageUrl() {
        return playImageUrl;
    }

    public String getHeroImageUrl() {
        return heroImageUrl;
    }

    public ImageListDto getImages() {
        return images;
    }

    public List<ParticipantDto> getParticipants() {
        return participants;
    }

    public List<VideoCategorisationDto> getCategorisations() {
        return categorisations;
    }

    public List<ChannelMetaDto> getChannelMeta() {
        return channelMeta;
    }

    public List<VideoAssetDto> getVideoAssets() {
        return videoAssets;
    }

    public String getStreamingURL() {
        return streamingURL;
    }

    public String getManItemId() {
        return manItemId;
    }

    public String getChannelId() {
        return channelId;
    }

    public long getDownloadSizeBytes() {
        return downloadSizeBytes;
    }

    public ZonedDateTime getExpiryDateTimeObject() {
        return expiryDateTimeObject;
    }

    /**
     * A size of zero gives null rather than a formatted zero.
     */
    public String getReadableDownloadSizeFormatted() {
        // Zero covers a missing asset, a missing size and flattenFields not yet called; a non-zero
        // size such as 1,536,000 bytes goes to FileUtils.formatBytes instead.
        if (downloadSizeBytes == 0) {
            return null;
        }
        return FileUtils.formatBytes(downloadSizeBytes);
    }

    /**
     * True when any video asset may be downloaded.
     */
    public boolean isDownloadAvailable() {
        // A null list and an empty list both give false; the loop stops at the first downloadable
        // asset.
        if (videoAssets != null) {
            for (VideoAssetDto asset : videoAssets) {
                if (asset.getDownloadable()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True once the expiry time has passed; an expiry that does not parse counts as not expired.
     */
    public boolean isExpired() {
        // Parses expiryDateTime afresh rather than using expiryDateTimeObject, so it works even if
        // flattenFields was never called.
        ZonedDateTime expiry = DateFormatHelper.parseDate(expiryDateTime);
        // Compared with the current instant on each call, so the same object can change from not
        // expired to expired while it is held.
        return expiry != null && ZonedDateTime.now().isAfter(expiry);
    }
}
