/*
 * Jackson-bound season holding its list of Video objects; unknown JSON keys are ignored.
 */
package com.seltetor.now.android.model.continuewatching;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * A season of a program and its videos.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Seasons {
    @JsonProperty("videos")
    private List<Video> videos = new ArrayList<>();

    public List<Video> getVideos() {
        return videos;
    }
}
