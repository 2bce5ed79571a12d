/*
 * Jackson maps the items array to ChannelItem objects; the list starts empty, so getItems gives an
 * empty list rather than null when items is absent.
 */
package com.seltetor.now.android.model.channelGroup;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * The channel groups of the channels screen.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ChannelGroups {
    @JsonProperty("items")
    private List<ChannelItem> items = new ArrayList<>();

    public List<ChannelItem> getItems() {
        return items;
    }
}
