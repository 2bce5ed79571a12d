package com.seltetor.now.android.pojos.rest;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Key metadata of a video: the Widevine PSSH box, Base64.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class VideoKeyMeta {
    @JsonProperty("pssh")
    private String pssh;

    public String getPssh() {
        return pssh;
    }
}
