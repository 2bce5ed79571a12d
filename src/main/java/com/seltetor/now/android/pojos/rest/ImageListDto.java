/*
 * Holds one ImageTypes for each picture role of a video or program; each is parsed from its own
 * key and is null when that key is missing, and unknown keys are skipped.
 */
package com.seltetor.now.android.pojos.rest;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Images of a video or program, one ImageTypes per kind.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ImageListDto {
    @JsonProperty("billboard")
    private ImageTypes billboard;
    @JsonProperty("heroImage")
    private ImageTypes heroImage;
    @JsonProperty("poster")
    private ImageTypes poster;
    @JsonProperty("playImage")
    private ImageTypes playImage;
    /**
     * Bound as a full ImageTypes object with sized URLs, not as a single string.
     */
    @JsonProperty("thumbnailUri")
    private ImageTypes thumbnailUri;
    @JsonProperty("logos")
    private ImageTypes logos;

    public ImageTypes getBillboard() {
        return billboard;
    }

    public ImageTypes getHeroImage() {
        return heroImage;
    }

    public ImageTypes getPoster() {
        return poster;
    }

    public ImageTypes getPlayImage() {
        return playImage;
    }

    public ImageTypes getThumbnailUri() {
        return thumbnailUri;
    }

    public ImageTypes getLogos() {
        return logos;
    }

    /**
     * The only setter, letting code replace the poster after parsing; the other roles can change
     * only through JSON.
     */
    public void setPoster(ImageTypes poster) {
        this.poster = poster;
    }
}
