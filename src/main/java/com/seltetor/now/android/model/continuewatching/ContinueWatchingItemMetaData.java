/*
 * Jackson target for the card data of a continue-watching entry: type, season and episode numbers,
 * episode title and images; the getters keep the snake_case field names.
 */
package com.seltetor.now.android.model.continuewatching;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * Card information of a continue-watching entry: its kind, the episode it stands at and
 * its images.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ContinueWatchingItemMetaData {
    @JsonProperty("type")
    private String type;
    /**
     * Season and episode numbers are primitive ints, so when a key is missing the getter returns 0
     * rather than null.
     */
    @JsonProperty("season_number")
    private int season_number;
    @JsonProperty("episode_number")
    private int episode_number;
    @JsonProperty("episode_title")
    private String episode_title;
    /**
     * Starts empty, so getImages is not null when images is absent.
     */
    @JsonProperty("images")
    private List<ContinueWatchingItemImages> images = new ArrayList<>();

    public String getType() {
        return type;
    }

    public int getSeason_number() {
        return season_number;
    }

    public int getEpisode_number() {
        return episode_number;
    }

    public String getEpisode_title() {
        return episode_title;
    }

    public List<ContinueWatchingItemImages> getImages() {
        return images;
    }
}
