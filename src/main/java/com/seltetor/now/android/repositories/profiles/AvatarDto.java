package com.seltetor.now.android.repositories.profiles;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * One avatar: its id, image address and tags (such as adult or kids).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AvatarDto {

    @JsonProperty("id")
    private String id;

    @JsonProperty("uri")
    private String uri;

    @JsonProperty("tags")
    private List<String> tags;

    public String getId() {
        return id;
    }

    public String getUri() {
        return uri;
    }

    public List<String> getTags() {
        return tags;
    }
}
