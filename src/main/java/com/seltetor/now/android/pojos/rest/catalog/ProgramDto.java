/*
 * Parses a catalogue program: text fields, two image URL strings plus an ImageListDto, its seasons
 * each holding their own videos, and its channel entries. Jackson fills fields by key and skips
 * unknown ones, and because no list has a default, each list stays null when its key is absent.
 */
package com.seltetor.now.android.pojos.rest.catalog;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.seltetor.now.android.pojos.rest.ChannelMetaDto;
import com.seltetor.now.android.pojos.rest.ImageListDto;

import java.util.List;

/**
 * A program (series) of the catalogue with its seasons.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ProgramDto {
    @JsonProperty("id")
    private String id;
    @JsonProperty("title")
    private String title;
    @JsonProperty("synopsis")
    private String synopsis;
    @JsonProperty("posterImageUrl")
    private String posterImageUrl;
    @JsonProperty("billboardImageURL")
    private String billboardImageURL;
    @JsonProperty("images")
    private ImageListDto images;
    /**
     * Each SeasonDto carries its own VideoDto list, so the program's videos are reached through
     * its seasons.
     */
    @JsonProperty("seasons")
    private List<SeasonDto> seasons;
    @JsonProperty("channels")
    private List<ChannelMetaDto> channels;
    @JsonProperty("mainGroupId")
    private String mainGroupId;
    /**
     * channelId is a single top-level key, separate from the ids inside channels; neither is
     * derived from the other.
     */
    @JsonProperty("channelId")
    private String channelId;
    /**
     * Primitive, so a missing key reads as false; setHasSeasons overwrites whatever was parsed.
     */
    @JsonProperty("hasSeasons")
    private boolean hasSeasons;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getSynopsis() {
        return synopsis;
    }

    public String getPosterImageUrl() {
        return posterImageUrl;
    }

    public String getBillboardImageURL() {
        return billboardImageURL;
    }

    public ImageListDto getImages() {
        return images;
    }

    public List<SeasonDto> getSeasons() {
        return seasons;
    }

    public List<ChannelMetaDto> getChannels() {
        return channels;
    }

    public String getMainGroupId() {
        return mainGroupId;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setHasSeasons(boolean hasSeasons) {
        this.hasSeasons = hasSeasons;
    }
}
