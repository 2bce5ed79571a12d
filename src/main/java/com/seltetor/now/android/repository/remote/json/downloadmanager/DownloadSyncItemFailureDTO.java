/*
 * Holds the id of one download from a sync response's failed list, read by Jackson with unknown
 * fields ignored.
 */
package com.seltetor.now.android.repository.remote.json.downloadmanager;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A download the server could not sync.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DownloadSyncItemFailureDTO {

    @JsonProperty("downloadId")
    private String downloadId;

    public String getDownloadId() {
        return downloadId;
    }
}
