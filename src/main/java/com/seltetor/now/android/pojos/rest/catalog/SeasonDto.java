/*
 * Parses one season of a program from JSON into display text and its list of VideoDto episodes,
 * skipping unknown keys; ProgramDto holds a list of these.
 */
package com.seltetor.now.android.pojos.rest.catalog;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * A season of a program and its videos.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SeasonDto {
    /**
     * Season number, episode total and completeness are boxed, so each is null when absent.
     */
    @JsonProperty("seasonNumber")
    private Integer seasonNumber;
    @JsonProperty("synopsis")
    private String synopsis;
    @JsonProperty("shortSynopsis")
    private String shortSynopsis;
    /**
     * Read from its own key rather than counted from videos, so it may differ from the size of
     * that list.
     */
    @JsonProperty("totalNumberOfEpisodes")
    private Integer totalNumberOfEpisodes;
    @JsonProperty("completeSeason")
    private Boolean completeSeason;
    /**
     * Null when the key is missing, since no default empty list is set.
     */
    @JsonProperty("videos")
    private List<VideoDto> videos;
    @JsonProperty("seasonImageUrl")
    private String seasonImageUrl;
    /**
     * Full and short display titles come from separate keys, and neither falls back to the other.
     */
    @JsonProperty("displayCollectionTitle")
    private String displayCollectionTitle;
    @JsonProperty("displayCollectionShortTitle")
    private String displayCollectionShortTitle;

    public Integer getSeasonNumber() {
        return seasonNumber;
    }

    public String getSynopsis() {
        return synopsis;
    }

    public String getShortSynopsis() {
        return shortSynopsis;
    }

    public Integer getTotalNumberOfEpisodes() {
        return totalNumberOfEpisodes;
    }

    public Boolean getCompleteSeason() {
        return completeSeason;
    }

    public List<VideoDto> getVideos() {
        return videos;
    }

    public String getSeasonImageUrl() {
        return seasonImageUrl;
    }

    public String getDisplayCollectionTitle() {
        return displayCollectionTitle;
    }

    public String getDisplayCollectionShortTitle() {
        return displayCollectionShortTitle;
    }
}
