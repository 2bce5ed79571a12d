package com.seltetor.now.android.repository.remote.json.downloadmanager;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Answer to a download call that returns only the download it acted on.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SimpleDownloadResponseDto {

    @JsonProperty("downloadId")
    private String downloadId;

    public String getDownloadId() {
        return downloadId;
    }

    @Override
    public String toString() {
        return "SimpleDownloadResponseDto{downloadId='" + downloadId + "'}";
    }
}
