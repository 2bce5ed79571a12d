/*
 * Holds one entry of the device list as Jackson reads it, with all four fields as strings and
 * unknown fields ignored.
 */
package com.seltetor.now.android.repository.remote.json;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DeviceRegistrationDto {
    @JsonProperty("deviceId")
    private String deviceId;
    @JsonProperty("name")
    private String name;
    @JsonProperty("type")
    private String type;
    /**
     * status is kept as raw text; callers compare the string themselves.
     */
    @JsonProperty("status")
    private String status;

    public String getDeviceId() {
        return deviceId;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getStatus() {
        return status;
    }
}
