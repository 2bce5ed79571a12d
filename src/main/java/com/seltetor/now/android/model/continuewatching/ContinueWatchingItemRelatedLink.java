/*
 * Keeps only the href string of a related link; Jackson drops every other key in the JSON object.
 */
package com.seltetor.now.android.model.continuewatching;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A link of a continue-watching entry.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ContinueWatchingItemRelatedLink {
    @JsonProperty("href")
    private String href;

    public String getHref() {
        return href;
    }
}
