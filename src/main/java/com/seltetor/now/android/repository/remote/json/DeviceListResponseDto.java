/*
 * Jackson fills this device-list body and ignores unknown fields; callers read it only through the
 * getters.
 */
package com.seltetor.now.android.repository.remote.json;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * Body of getDevices: the registered devices and how many (de)registrations remain.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DeviceListResponseDto {
    /**
     * Starts as an empty list, so a body without deviceRegistrations still gives callers a
     * non-null list; an explicit JSON null would replace it.
     */
    @JsonProperty("deviceRegistrations")
    private List<DeviceRegistrationDto> deviceRegistrations = new ArrayList<>();
    /**
     * Missing counts default to 0, which cannot be told apart from none remaining.
     */
    @JsonProperty("availableDeviceRegistrations")
    private int availableDeviceRegistrations;
    @JsonProperty("availableDeviceDeRegistrations")
    private int availableDeviceDeRegistrations;

    public List<DeviceRegistrationDto> getDeviceRegistrations() {
        return deviceRegistrations;
    }

    public int getAvailableDeviceRegistrations() {
        return availableDeviceRegistrations;
    }

    public int getAvailableDeviceDeRegistrations() {
        return availableDeviceDeRegistrations;
    }
}
