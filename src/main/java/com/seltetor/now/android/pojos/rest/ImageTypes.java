/*
 * Holds up to five URL strings for one picture, from xlarge down to thumb, each null when its key
 * is absent.
 */
package com.seltetor.now.android.pojos.rest;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Image URLs of one picture in each size the server offers.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ImageTypes implements Serializable {
    /**
     * All five fields are Strings, so instances go through Java serialization without further
     * work; none is checked to be a well-formed URL.
     */
    @JsonProperty("xlarge")
    private String xlarge;
    @JsonProperty("large")
    private String large;
    @JsonProperty("medium")
    private String medium;
    @JsonProperty("small")
    private String small;
    @JsonProperty("thumb")
    private String thumb;

    public String getXlarge() {
        return xlarge;
    }

    public String getLarge() {
        return large;
    }

    public String getMedium() {
        return medium;
    }

    public String getSmall() {
        return small;
    }

    public String getThumb() {
        return thumb;
    }
}
