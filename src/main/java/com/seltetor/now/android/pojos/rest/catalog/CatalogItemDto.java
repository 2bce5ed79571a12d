package com.seltetor.now.android.pojos.rest.catalog;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.seltetor.now.android.pojos.rest.watchlist.PreferenceDto;

/**
 * One catalogue entry: a video or a program, the viewer's watchlist preference for it and
 * where to read more.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CatalogItemDto {
    @JsonProperty("video")
    private VideoDto video;
    @JsonProperty("program")
    private ProgramDto program;
    @JsonProperty("preference")
    private PreferenceDto preference;
    @JsonProperty("moreInfoEndpoint")
    private String moreInfoEndpoint;

    public VideoDto getVideo() {
        return video;
    }

    public ProgramDto getProgram() {
        return program;
    }

    public PreferenceDto getPreference() {
        return preference;
    }

    public String getMoreInfoEndpoint() {
        return moreInfoEndpoint;
    }
}
