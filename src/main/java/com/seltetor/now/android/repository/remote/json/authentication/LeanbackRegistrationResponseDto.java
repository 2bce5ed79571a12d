/*
 * Reads the userCode that the server returns for TV registration and ignores every other field in
 * the body.
 */
package com.seltetor.now.android.repository.remote.json.authentication;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LeanbackRegistrationResponseDto {
    @JsonProperty("userCode")
    private String userCode;

    public String getUserCode() {
        return userCode;
    }
}
