package com.seltetor.now.android.model.continuewatching;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One catalogue item: a video or a program, and where to read more about it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Items {
    @JsonProperty("video")
    private Video video;
    @JsonProperty("program")
    private Program program;
    @JsonProperty("moreInfoEndpoint")
    private String moreInfoEndpoint;

    public Video getVideo() {
        return video;
    }

    public Program getProgram() {
        return program;
    }

    public String getMoreInfoEndpoint() {
        return moreInfoEndpoint;
    }
}
