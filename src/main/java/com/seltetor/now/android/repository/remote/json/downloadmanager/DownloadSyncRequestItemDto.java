/*
 * Describes one download's device, id, state, progress and expiry for sending to the server in a
 * sync request. Jackson writes it through the getters, prints ultimateExpiryDate with
 * ZonedDateTimeSerializer and drops null values. Setters let a caller adjust an item after
 * building it.
 */
package com.seltetor.now.android.repository.remote.json.downloadmanager;

import com.seltetor.now.android.repository.remote.infrastructure.serialization.ZonedDateTimeSerializer;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import org.threeten.bp.ZonedDateTime;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class DownloadSyncRequestItemDto {

    private String deviceId;

    private String downloadId;

    /**
     * State and progress are ints and are always written, 0 included, because NON_NULL only drops
     * nulls.
     */
    private int downloadState;

    private int progress;

    /**
     * Written as an ISO offset string shaped like yyyy-MM-ddTHH:mm:ss+01:00, and the key is left
     * out when the value is null.
     */
    @JsonSerialize(using = ZonedDateTimeSerializer.class)
    private ZonedDateTime ultimateExpiryDate;

    /**
     * The only constructor takes every field, so Jackson cannot create this class from JSON
     * without extra setup.
     */
    public DownloadSyncRequestItemDto(String deviceId, String downloadId, int downloadState, int progress, ZonedDateTime ultimateExpiryDate) {
        this.deviceId = deviceId;
        this.downloadId = downloadId;
        this.downloadState = downloadState;
        this.progress = progress;
        this.ultimateExpiryDate = ultimateExpiryDate;

    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDownloadId() {
        return downloadId;
    }

    public int getDownloadState() {
        return downloadState;
    }

    public int getProgress() {
        return progress;
    }

    public ZonedDateTime getUltimateExpiryDate() {
        return ultimateExpiryDate;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDownloadId(String downloadId) {
        this.downloadId = downloadId;
    }

    public void setDownloadState(int downloadState) {
        this.downloadState = downloadState;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setUltimateExpiryDate(ZonedDateTime ultimateExpiryDate) {
        this.ultimateExpiryDate = ultimateExpiryDate;
    }
}
