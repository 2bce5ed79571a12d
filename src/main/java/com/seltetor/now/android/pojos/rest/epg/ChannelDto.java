/*
 * Holds one guide channel that Jackson reads from JSON, skipping unknown keys. The genres, events
 * and streams lists start empty, so a response without one of those keys still yields a usable
 * list. Two values are derived later and cached in fields: parseLogo falls back from logoPath to
 * the small image, and parseStreamUrl stores the first active stream in streamUrl. JSON never sets
 * streamUrl, so getStreamUrl returns null until parseStreamUrl has found an active stream.
 */
package com.seltetor.now.android.pojos.rest.epg;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.seltetor.now.android.pojos.rest.ImageTypes;
import com.seltetor.now.android.pojos.rest.PlayerUrl;

import java.util.ArrayList;
import java.util.List;

/**
 * A channel of the EPG with its genres, streams and events.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ChannelDto {
    @JsonProperty("id")
    private String id;
    @JsonProperty("channelName")
    private String channelName;
    @JsonProperty("channelNumber")
    private String channelNumber;
    @JsonProperty("description")
    private String description;
    /**
     * The JSON key "isBonus" fills this field, which reads false when the key is absent.
     */
    @JsonProperty("isBonus")
    private boolean bonus;
    @JsonProperty("logoPath")
    private String logoPath;
    @JsonProperty("images")
    private ImageTypes images;
    @JsonProperty("genres")
    private List<ChannelGenreDto> genres = new ArrayList<>();
    @JsonProperty("events")
    private List<EventDto> events = new ArrayList<>();
    @JsonProperty("streams")
    private List<PlayerUrl> streams = new ArrayList<>();

    /**
     * Filled only by parseStreamUrl; Jackson neither reads nor writes it.
     */
    @JsonIgnore
    private String streamUrl;

    public String getId() {
        return id;
    }

    public String getChannelName() {
        return channelName;
    }

    public String getChannelNumber() {
        return channelNumber;
    }

    public String getDescription() {
        return description;
    }

    public boolean isBonus() {
        return bonus;
    }

    public String getLogoPath() {
        return logoPath;
    }

    public ImageTypes getImages() {
        return images;
    }

    public List<ChannelGenreDto> getGenres() {
        return genres;
    }

    public List<EventDto> getEvents() {
        return events;
    }

    public List<PlayerUrl> getStreams() {
        return streams;
    }

    public String getStreamUrl() {
        return streamUrl;
    }

    /**
     * The logo URL: logoPath, else the small channel image, which is then kept as logoPath.
     */
    public String parseLogo() {
        // Once logoPath is set, later changes to images are not seen, because only a null logoPath
        // triggers the fallback; with neither value present the result is null.
        if (logoPath == null && images != null) {
            logoPath = images.getSmall();
        }
        return logoPath;
    }

    /**
     * Keeps the URL of the first active stream.
     */
    public void parseStreamUrl() {
        // A URL that is already set is kept, so repeated calls cost nothing; a null list ends the
        // search.
        if (streamUrl != null || streams == null) {
            return;
        }
        for (PlayerUrl stream : streams) {
            // Null and inactive entries are skipped and the first active one wins; if none is
            // active, streamUrl stays null and the next call scans the list again.
            if (stream != null && stream.getActive()) {
                streamUrl = stream.getPlayerUrl();
                return;
            }
        }
    }
}
