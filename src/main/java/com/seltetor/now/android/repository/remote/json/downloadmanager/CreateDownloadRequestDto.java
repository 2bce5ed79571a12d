/*
 * An immutable body for the create-download call: the constructor sets all six fields once, and
 * Jackson writes them under the annotated names.
 */
package com.seltetor.now.android.repository.remote.json.downloadmanager;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Body of a create-download request: the asset and the device that will hold the download.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class CreateDownloadRequestDto {

    /**
     * The field annotations let Jackson write these private finals without getters; NON_NULL on
     * the class leaves out any field passed as null.
     */
    @JsonProperty("genRefId")
    private final String genRefId;

    @JsonProperty("videoId")
    private final String videoId;

    @JsonProperty("deviceId")
    private final String deviceId;

    @JsonProperty("deviceModel")
    private final String deviceModel;

    @JsonProperty("platformName")
    private final String platformName;

    @JsonProperty("mobileClientId")
    private final String mobileClientId;

    /**
     * Argument order must match the field order exactly, since all six are strings and a swap
     * would compile silently.
     */
    public CreateDownloadRequestDto(String genRefId, String videoId, String deviceId, String deviceModel, String platformName, String mobileClientId) {
        this.genRefId = genRefId;
        this.videoId = videoId;
        this.deviceId = deviceId;
        this.deviceModel = deviceModel;
        this.platformName = platformName;
        this.mobileClientId = mobileClientId;
    }
}
