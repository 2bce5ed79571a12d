/*
 * Jackson-bound asset of a video: a url, a manItemId and a list of TimeCodes, with unknown JSON
 * keys ignored.
 */
package com.seltetor.now.android.model.continuewatching;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.seltetor.now.android.model.channelGroupGridModel.TimeCodes;

import java.util.ArrayList;
import java.util.List;

/**
 * A playable asset of a video and its marked spans.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class VideoAssets {
    @JsonProperty("url")
    private String url;
    @JsonProperty("manItemId")
    private String manItemId;
    /**
     * Starts empty, so an asset without a timeCodes key yields an empty list; the getter returns
     * this same list.
     */
    @JsonProperty("timeCodes")
    private List<TimeCodes> timeCodes = new ArrayList<>();

    public String getUrl() {
        return url;
    }

    public String getManItemId() {
        return manItemId;
    }

    public List<TimeCodes> getTimeCodes() {
        return timeCodes;
    }
}
