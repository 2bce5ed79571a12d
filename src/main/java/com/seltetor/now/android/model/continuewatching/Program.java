/*
 * Jackson target for a program: id, title, type, images, and a list of Seasons that starts empty,
 * so a missing seasons key gives an empty list, not null.
 */
package com.seltetor.now.android.model.continuewatching;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

/**
 * A program (series) with its seasons.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Program {
    @JsonProperty("id")
    private String id;
    @JsonProperty("title")
    private String title;
    @JsonProperty("type")
    private String type;
    @JsonProperty("images")
    private Images images;
    @JsonProperty("seasons")
    private ArrayList<Seasons> seasons = new ArrayList<>();
    /**
     * Boxed, so it stays null when hasSeasons is missing; setHasSeasons lets callers overwrite the
     * value Jackson read.
     */
    @JsonProperty("hasSeasons")
    private Boolean hasSeasons;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public Images getImages() {
        return images;
    }

    public ArrayList<Seasons> getSeasons() {
        return seasons;
    }

    public void setHasSeasons(Boolean hasSeasons) {
        this.hasSeasons = hasSeasons;
    }
}
