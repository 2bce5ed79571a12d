/*
 * Immutable request body that Jackson serializes as a single deviceId key holding the given id.
 */
package com.seltetor.now.android.pojos.rest;

import com.fasterxml.jackson.annotation.JsonProperty;

public class LeanbackVerificationRequestDto {
    @JsonProperty("deviceId")
    private final String deviceId;

    public LeanbackVerificationRequestDto(String deviceId) {
        this.deviceId = deviceId;
    }
}
