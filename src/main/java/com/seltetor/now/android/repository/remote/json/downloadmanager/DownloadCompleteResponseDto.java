/*
 * Reply read for a completed download: its id, played expiry, ultimate expiry and state. The
 * fields carry no @JsonProperty, so Jackson matches JSON keys to them through the getter names.
 * Because there are no setters, it sets the private fields directly.
 */
package com.seltetor.now.android.repository.remote.json.downloadmanager;

import com.seltetor.now.android.repository.remote.infrastructure.serialization.ZonedDateTimeDeserializer;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import org.threeten.bp.ZonedDateTime;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class DownloadCompleteResponseDto {

    private String downloadId;

    /**
     * A key missing from the JSON leaves this int at 0, which cannot be told apart from a real
     * zero.
     */
    private int playedExpiryInSeconds;

    @JsonDeserialize(using = ZonedDateTimeDeserializer.class)
    private ZonedDateTime ultimateExpiryDate;

    private int downloadState;

    /**
     * Needed by Jackson to create the object before it fills the fields.
     */
    public DownloadCompleteResponseDto() {

    }

    public DownloadCompleteResponseDto(String downloadId, int playedExpiryInSeconds, ZonedDateTime ultimateExpiryDate, int downloadState) {
        this.downloadId = downloadId;
        this.playedExpiryInSeconds = playedExpiryInSeconds;
        this.ultimateExpiryDate = ultimateExpiryDate;
        this.downloadState = downloadState;
    }

    public String getDownloadId() {
        return downloadId;
    }

    public int getDownloadState() {
        return downloadState;
    }

    public int getPlayedExpiryInSeconds() {
        return playedExpiryInSeconds;
    }

    public ZonedDateTime getUltimateExpiryDate() {
        return ultimateExpiryDate;
    }
}
