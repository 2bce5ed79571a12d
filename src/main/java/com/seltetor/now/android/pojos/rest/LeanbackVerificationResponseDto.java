/*
 * Reads the id returned by the verification call, skipping other keys; it is null when the
 * response lacks it.
 */
package com.seltetor.now.android.pojos.rest;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LeanbackVerificationResponseDto {
    @JsonProperty("id")
    private String id;

    public String getId() {
        return id;
    }
}
