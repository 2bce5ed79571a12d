/*
 * Jackson target for the image block of a video or program: the poster as ImageTypes and the logos
 * as Logos, each null when its key is absent.
 */
package com.seltetor.now.android.model.continuewatching;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.seltetor.now.android.pojos.rest.ImageTypes;

/**
 * The images of a video or program.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Images {
    @JsonProperty("poster")
    private ImageTypes poster;
    @JsonProperty("logos")
    private Logos logos;

    public ImageTypes getPoster() {
        return poster;
    }

    public Logos getLogos() {
        return logos;
    }
}
