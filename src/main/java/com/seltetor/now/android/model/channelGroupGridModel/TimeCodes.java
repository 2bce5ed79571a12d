package com.seltetor.now.android.model.channelGroupGridModel;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A marked span of a video asset (e.g. END_CREDITS) and where it starts, in seconds.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TimeCodes {
    @JsonProperty("type")
    private String type;
    @JsonProperty("startOffsetSeconds")
    private String startOffsetSeconds;

    public String getType() {
        return type;
    }

    public String getStartOffsetSeconds() {
        return startOffsetSeconds;
    }
}
