/*
 * Request item carrying an asset id, expiry, genref, state and progress. It is built by calling
 * setters on an empty instance and written to JSON through the getters.
 */
package com.seltetor.now.android.repository.remote.json.downloadmanager;

import com.seltetor.now.android.repository.remote.infrastructure.serialization.ZonedDateTimeSerializer;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import org.threeten.bp.ZonedDateTime;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class MigrateDownloadItemRequestDto {

    private String assetId;
    /**
     * ZonedDateTimeSerializer writes this as an ISO offset string under the key expiryDate, and
     * NON_NULL leaves it out if it was never set.
     */
    @JsonSerialize(using = ZonedDateTimeSerializer.class)
    private ZonedDateTime expiryDate;
    /**
     * genref is copied as given, and a null value is left out of the JSON.
     */
    private String genref;
    /**
     * Ints are always written, so an unset state or progress goes out as 0 instead of being left
     * out.
     */
    private int downloadState;
    private int progress;

    public String getAssetId() {
        return assetId;
    }

    public int getDownloadState() {
        return downloadState;
    }

    public ZonedDateTime getExpiryDate() {
        return expiryDate;
    }

    public String getGenref() {
        return genref;
    }

    public int getProgress() {
        return progress;
    }

    public void setAssetId(String assetId) {
        this.assetId = assetId;
    }

    public void setDownloadState(int downloadState) {
        this.downloadState = downloadState;
    }

    public void setExpiryDate(ZonedDateTime expiryDate) {
        this.expiryDate = expiryDate;
    }

    public void setGenref(String genref) {
        this.genref = genref;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

}
