/*
 * Holds the access token read from a JSON response body, skipping every other key the body
 * carries; the field stays null when the key is missing.
 */
package com.seltetor.now.android.pojos;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Body of play_stream/access_token.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class WatermarkAccessToken {
    @JsonProperty("access_token")
    private String access_token;

    public String getAccess_token() {
        return access_token;
    }
}
