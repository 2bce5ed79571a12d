/*
 * Describes one download as the server lists it: asset, device, progress, episode position and
 * expiry. The fields carry no @JsonProperty, so Jackson reads them through the getter names. It
 * skips unknown keys and parses ultimateExpiryDate with ZonedDateTimeDeserializer.
 */
package com.seltetor.now.android.repository.remote.json.downloadmanager;

import com.seltetor.now.android.repository.remote.infrastructure.serialization.ZonedDateTimeDeserializer;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import org.threeten.bp.ZonedDateTime;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class DownloadItemResponseDto {

    private String assetId;

    private String assetPosterImageURL;

    @JsonDeserialize(using = ZonedDateTimeDeserializer.class)
    private ZonedDateTime ultimateExpiryDate;

    private int downloadState;

    /**
     * Progress is a plain int copied from the JSON; its scale is set by the server and is not
     * checked here.
     */
    private int progress;

    /**
     * Season and episode stay 0 when the JSON leaves them out.
     */
    private int seasonNumber;

    private int episodeNumber;

    private String assetTitle;

    private String deviceName;

    private String deviceId;

    private String downloadId;

    /**
     * Used by Jackson; every field keeps its default value until deserialization fills it.
     */
    public DownloadItemResponseDto() {

    }

    /**
     * Sets only six fields, so poster URL, state, progress, season and episode stay at null or 0.
     */
    public DownloadItemResponseDto(String assetTitle, String deviceName, String assetId, String downloadId, String deviceId, ZonedDateTime ultimateExpiryDate) {
        this.assetTitle = assetTitle;
        this.deviceName = deviceName;
        this.assetId = assetId;
        this.downloadId = downloadId;
        this.deviceId = deviceId;
        this.ultimateExpiryDate = ultimateExpiryDate;
    }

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
}
