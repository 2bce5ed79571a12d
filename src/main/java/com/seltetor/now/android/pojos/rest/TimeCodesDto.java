package com.seltetor.now.android.pojos.rest;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * A marked span of a video asset (e.g. END_CREDITS) and where it starts.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TimeCodesDto implements Serializable {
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
