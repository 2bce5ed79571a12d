/*
 * Parses a live TV section's name, endpoint, rank and refresh retry interval from JSON, ignoring
 * unknown keys.
 */
package com.seltetor.now.android.pojos.rest;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A live TV section and how often its channel list is refreshed.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class EpgSectionsDto {
    @JsonProperty("name")
    private String name;
    @JsonProperty("endpoint")
    private String endpoint;
    /**
     * A primitive int, so a missing rank reads as 0.
     */
    @JsonProperty("rank")
    private int rank;
    /**
     * Boxed, so a missing interval stays null rather than 0, and callers must check before
     * unboxing.
     */
    @JsonProperty("retryRefreshInSeconds")
    private Integer retryRefreshInSeconds;

    public String getName() {
        return name;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public int getRank() {
        return rank;
    }

    public Integer getRetryRefreshInSeconds() {
        return retryRefreshInSeconds;
    }
}
