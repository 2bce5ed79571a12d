/*
 * Jackson fills these private fields from a catalogue video's JSON by their @JsonProperty keys and
 * ignores unknown keys. The class has only getters, so its values come from deserialisation alone.
 * Jackson binds the nested objects into their own types: RestrictionRating, Images,
 * AdRequestModel, VideoAssets, Categorisations and Channels.
 */
package com.seltetor.now.android.model.continuewatching;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.seltetor.now.android.model.adsModel.AdRequestModel;

import java.util.ArrayList;
import java.util.List;

/**
 * A catalogue video.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Video {
    @JsonProperty("id")
    private String id;
    @JsonProperty("title")
    private String title;
    @JsonProperty("displayTitle")
    private String displayTitle;
    @JsonProperty("type")
    private String type;
    /**
     * Boxed Integers stay null when their key is missing, so unboxing episode, seasonNumber or
     * durationInSeconds needs a null check first.
     */
    @JsonProperty("episode")
    private Integer episode;
    @JsonProperty("seasonNumber")
    private Integer seasonNumber;
    /**
     * The JSON key genRefId lands in the field genRef, which getGenRef reads.
     */
    @JsonProperty("genRefId")
    private String genRef;
    @JsonProperty("synopsis")
    private String synopsis;
    @JsonProperty("durationInSeconds")
    private Integer durationInSeconds;
    @JsonProperty("airDate")
    private String airDate;
    @JsonProperty("adTag")
    private String adTag;
    /**
     * Kept as the raw string from the JSON; nothing here parses it into a date.
     */
    @JsonProperty("expiryDateTime")
    private String expiryDateTime;
    @JsonProperty("restrictionRating")
    private RestrictionRating restrictionRating;
    @JsonProperty("adRequest")
    private AdRequestModel adRequest;
    @JsonProperty("images")
    private Images images;
    /**
     * Lists start empty, so a missing key yields an empty list, but an explicit JSON null replaces
     * the list with null.
     */
    @JsonProperty("videoAssets")
    private List<VideoAssets> videoAssets = new ArrayList<>();
    @JsonProperty("categorisations")
    private ArrayList<Categorisations> categorisations = new ArrayList<>();
    @JsonProperty("channels")
    private List<Channels> channels = new ArrayList<>();
    /**
     * The key channelMeta fills metaData, which has the same Channels element type as channels.
     */
    @JsonProperty("channelMeta")
    private List<Channels> metaData = new ArrayList<>();

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDisplayTitle() {
        return displayTitle;
    }

    public String getType() {
        return type;
    }

    public Integer getEpisode() {
        return episode;
    }

    public Integer getSeasonNumber() {
        return seasonNumber;
    }

    public String getGenRef() {
        return genRef;
    }

    public String getSynopsis() {
        return synopsis;
    }

    public Integer getDurationInSeconds() {
        return durationInSeconds;
    }

    public String getAirDate() {
        return airDate;
    }

    public String getAdTag() {
        return adTag;
    }

    public String getExpiryDateTime() {
        return expiryDateTime;
    }

    public RestrictionRating getRestrictionRating() {
        return restrictionRating;
    }

    public AdRequestModel getAdRequest() {
        return adRequest;
    }

    public Images getImages() {
        return images;
    }

    public List<VideoAssets> getVideoAssets() {
        return videoAssets;
    }

    /**
     * Returns the concrete ArrayList field itself, not a copy.
     */
    public ArrayList<Categorisations> getCategorisations() {
        return categorisations;
    }

    public List<Channels> getChannels() {
        return channels;
    }

    public List<Channels> getMetaData() {
        return metaData;
    }
}
