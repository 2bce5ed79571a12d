/*
 * Built with setters and written by Jackson into the registration body; unlike the response
 * classes, it has no getters.
 */
package com.seltetor.now.android.repository.remote.json.authentication;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Body of the TV code device registration.
 */
public class LeanbackRegistrationRequestDto {
    /**
     * Fields left unset are written as JSON null, since no inclusion rule drops them.
     */
    @JsonProperty("appVersion")
    private String appVersion;
    @JsonProperty("deviceId")
    private String deviceId;
    @JsonProperty("userAgent")
    private String userAgent;

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }
}
