package com.seltetor.now.android.repository.remote.json.downloadmanager;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * Result of a sync: the downloads the server took and the ones it refused. Absent lists read as
 * empty.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DownloadSyncResponseDto {

    @JsonProperty("successfulSyncedItems")
    private List<DownloadSyncItemResponseDTO> successfulSyncedItems = new ArrayList<>();

    @JsonProperty("failedSyncItems")
    private List<DownloadSyncItemFailureDTO> failedSyncItems = new ArrayList<>();

    public List<DownloadSyncItemResponseDTO> getSuccessfulSyncedItems() {
        return successfulSyncedItems;
    }

    public List<DownloadSyncItemFailureDTO> getFailedSyncItems() {
        return failedSyncItems;
    }
}
