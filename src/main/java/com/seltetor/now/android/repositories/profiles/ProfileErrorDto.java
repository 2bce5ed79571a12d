package com.seltetor.now.android.repositories.profiles;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Error body of a profile call: a readable reason and a numeric code.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ProfileErrorDto {

    @JsonProperty("reason")
    private String reason;

    @JsonProperty("errorCode")
    private int errorCode;

    public String getReason() {
        return reason;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
