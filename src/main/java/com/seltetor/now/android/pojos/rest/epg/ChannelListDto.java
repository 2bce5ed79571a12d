/*
 * Jackson reads a page of channels plus a refresh interval in seconds. Unlike ChannelDto's lists,
 * items has no default, so a response without it gives null; the boxed interval is null when
 * absent.
 */
package com.seltetor.now.android.pojos.rest.epg;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * A page of channels.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ChannelListDto {
    @JsonProperty("items")
    private List<ChannelDto> items;
    @JsonProperty("timeToRefreshInSeconds")
    private Integer timeToRefreshInSeconds;

    public List<ChannelDto> getItems() {
        return items;
    }

    public Integer getTimeToRefreshInSeconds() {
        return timeToRefreshInSeconds;
    }
}
