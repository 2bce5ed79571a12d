/*
 * Jackson target for one continue-watching entry: id, title and type as strings, the resume video,
 * time left and progress, and a list of related links. The links list starts empty, so a missing
 * links key leaves an empty list.
 */
package com.seltetor.now.android.model.continuewatching;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * A continue-watching entry of an editorial group: what was watched, where to resume
 * and its related links (metadata first, then delete).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ContinueWatchingItem {
    @JsonProperty("id")
    private String id;
    @JsonProperty("title")
    private String title;
    @JsonProperty("type")
    private String type;
    @JsonProperty("resume_video_id")
    private String resumeVideoId;
    /**
     * Boxed, so a missing or null resume_remaining_mins stays null rather than becoming 0.
     */
    @JsonProperty("resume_remaining_mins")
    private Integer resumeRemainingMins;
    /**
     * Primitive, so a missing resume_progress_percentage reads as 0.
     */
    @JsonProperty("resume_progress_percentage")
    private int resumeProgressPercentage;
    /**
     * Filled from the JSON key links, despite the longer field name.
     */
    @JsonProperty("links")
    private List<ContinueWatchingItemRelatedLink> continueWatchingItemRelatedLink = new ArrayList<>();

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getResumeVideoId() {
        return resumeVideoId;
    }

    public Integer getResumeRemainingMins() {
        return resumeRemainingMins;
    }

    public int getResumeProgressPercentage() {
        return resumeProgressPercentage;
    }

    public List<ContinueWatchingItemRelatedLink> getContinueWatchingItemRelatedLink() {
        return continueWatchingItemRelatedLink;
    }
}
