package com.seltetor.now.android.model.continuewatching;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * An image of continue-watching metadata; rel names its kind and size (e.g. poster,
 * MEDIUM).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ContinueWatchingItemImages {
    @JsonProperty("rel")
    private List<String> rel = new ArrayList<>();
    @JsonProperty("href")
    private String href;

    public List<String> getRel() {
        return rel;
    }

    public String getHref() {
        return href;
    }
}
