/*
 * Holds a channel's number as Jackson reads it, as a string rather than an int, and null when
 * channelNumber is absent.
 */
package com.seltetor.now.android.model.continuewatching;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A channel a video airs on.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Channels {
    @JsonProperty("channelNumber")
    private String channelNumber;

    public String getChannelNumber() {
        return channelNumber;
    }
}
