/*
 * Groups three sets of sized image URLs for a channel, each parsed from its own JSON key into
 * ImageTypes, while keys the class does not declare are skipped.
 */
package com.seltetor.now.android.pojos.rest;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Channel images for web, app and logos.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AppImagesDto {
    /**
     * Each of the three image sets stays null when its key is missing.
     */
    @JsonProperty("web")
    private ImageTypes web;
    @JsonProperty("app")
    private ImageTypes app;
    @JsonProperty("logos")
    private ImageTypes logos;

    public ImageTypes getWeb() {
        return web;
    }

    public ImageTypes getApp() {
        return app;
    }

    public ImageTypes getLogos() {
        return logos;
    }
}
