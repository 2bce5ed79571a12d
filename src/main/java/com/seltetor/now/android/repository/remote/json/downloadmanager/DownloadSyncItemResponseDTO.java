/*
 * Holds one item of a download sync reply: asset details, the device it is on, progress, episode
 * numbers, expiry and state. Jackson fills it through the setters, skips unknown keys and parses
 * ultimateExpiryDate with ZonedDateTimeDeserializer. Every field also has a public setter, so
 * callers can change any value after parsing. It has the same fields as DownloadItemResponseDto
 * but only the implicit no-argument constructor.
 */
package com.seltetor.now.android.repository.remote.json.downloadmanager;

import com.seltetor.now.android.repository.remote.infrastructure.serialization.ZonedDateTimeDeserializer;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import org.threeten.bp.ZonedDateTime;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class DownloadSyncItemResponseDTO {

    private String assetId;

    private String assetPosterImageURL;

    /**
     * The annotation on this field tells Jackson to use ZonedDateTimeDeserializer for the
     * property, so the JSON value must be a date-time string.
     */
    @JsonDeserialize(using = ZonedDateTimeDeserializer.class)
    private ZonedDateTime ultimateExpiryDate;

    /**
     * downloadState and progress are raw ints with no range check here, and a key that is left out
     * leaves them at 0.
     */
    private int downloadState;

    private int progress;

    /**
     * Season and episode default to 0 when the JSON leaves them out.
     */
    private int seasonNumber;

    private int episodeNumber;

    private String assetTitle;

    private String deviceName;

    private String deviceId;

    private String downloadId;

    public String getAssetId() {
        return assetId;
    }

    public String getAssetPosterImageURL() {
        return assetPosterImageURL;
    }

    public String getAssetTitle() {
        return assetTitle;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getDownloadId() {
        return downloadId;
    }

    public int getDownloadState() {
        return downloadState;
    }

    public int getEpisodeNumber() {
        return episodeNumber;
    }

    public int getProgress() {
        return progress;
    }

    public int getSeasonNumber() {
        return seasonNumber;
    }

    public ZonedDateTime getUltimateExpiryDate() {
        return ultimateExpiryDate;
    }

    public void setAssetId(String assetId) {
        this.assetId = assetId;
    }

    public void setAssetPosterImageURL(String assetPosterImageURL) {
        this.assetPosterImageURL = assetPosterImageURL;
    }

    public void setAssetTitle(String assetTitle) {
        this.assetTitle = assetTitle;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setDownloadId(String downloadId) {
        this.downloadId = downloadId;
    }

    public void setDownloadState(int downloadState) {
        this.downloadState = downloadState;
    }

    public void setEpisodeNumber(int episodeNumber) {
        this.episodeNumber = episodeNumber;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setSeasonNumber(int seasonNumber) {
        this.seasonNumber = seasonNumber;
    }

    /**
     * Replaces the expiry directly without parsing, and null is accepted and stored.
     */
    public void setUltimateExpiryDate(ZonedDateTime ultimateExpiryDate) {
        this.ultimateExpiryDate = ultimateExpiryDate;
    }
}
