/*
 * Jackson fills this quota body through the no-argument constructor and the field annotations; the
 * three-argument constructor builds one directly.
 */
package com.seltetor.now.android.repository.remote.json.downloadmanager;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The user's download counts: how many are active, how many may be active at once, and how many
 * were made in all.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DownloadUserInfoResponseDto {

    @JsonProperty("activeDownloadCount")
    private int activeDownloadCount;

    @JsonProperty("maximumAllowedActiveDownloadCount")
    private int maximumAllowedActiveDownloadCount;

    @JsonProperty("totalDownloadCount")
    private int totalDownloadCount;

    /**
     * Jackson needs this constructor: it creates the object empty and then sets the fields, so
     * missing counts stay 0.
     */
    public DownloadUserInfoResponseDto() {
    }

    /**
     * Example: (2, 5, 9) gives two active downloads, a limit of five, and so room for three more.
     */
    public DownloadUserInfoResponseDto(int activeDownloadCount, int maximumAllowedActiveDownloadCount, int totalDownloadCount) {
        this.activeDownloadCount = activeDownloadCount;
        this.maximumAllowedActiveDownloadCount = maximumAllowedActiveDownloadCount;
        this.totalDownloadCount = totalDownloadCount;
    }

    public int getActiveDownloadCount() {
        return activeDownloadCount;
    }

    public int getMaximumAllowedActiveDownloadCount() {
        return maximumAllowedActiveDownloadCount;
    }
}
