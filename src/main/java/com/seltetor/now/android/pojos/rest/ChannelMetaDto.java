/*
 * Parses a channel's id, its number and its image sets from JSON, ignoring unknown keys;
 * VideoDto.flattenFields reads the id of the first entry in its channel list.
 */
package com.seltetor.now.android.pojos.rest;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ChannelMetaDto {
    @JsonProperty("channelId")
    private String channelId;
    /**
     * Stored as text, so no numeric parsing or range check happens here.
     */
    @JsonProperty("channelNumber")
    private String channelNumber;
    @JsonProperty("images")
    private AppImagesDto images;

    public String getChannelId() {
        return channelId;
    }

    public String getChannelNumber() {
        return channelNumber;
    }

    public AppImagesDto getImages() {
        return images;
    }
}
