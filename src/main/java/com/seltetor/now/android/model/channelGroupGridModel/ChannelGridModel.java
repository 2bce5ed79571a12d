/*
 * Jackson maps the items array to ChannelGridItem objects; the list starts empty, so getItems
 * returns an empty list, not null, when the key is absent.
 */
package com.seltetor.now.android.model.channelGroupGridModel;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of a channel group's grid.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ChannelGridModel {
    @JsonProperty("items")
    private List<ChannelGridItem> items = new ArrayList<>();

    public List<ChannelGridItem> getItems() {
        return items;
    }
}
