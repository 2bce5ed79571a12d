/*
 * Jackson target for one channel group: an id, a title and two lists of Link, images and links,
 * read from the same-named keys while unknown keys are ignored. The lists stay null when their
 * keys are absent, and nothing here sets the fields after deserialisation.
 */
package com.seltetor.now.android.model.channelGroup;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.seltetor.now.android.model.pageBuilder.Link;

import java.util.List;

/**
 * A channel group: its title, images and the link to its grid.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ChannelItem {
    @JsonProperty("id")
    private String id;
    @JsonProperty("title")
    private String title;
    @JsonProperty("images")
    private List<Link> images;
    @JsonProperty("links")
    private List<Link> links;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public List<Link> getImages() {
        return images;
    }

    public List<Link> getLinks() {
        return links;
    }
}
