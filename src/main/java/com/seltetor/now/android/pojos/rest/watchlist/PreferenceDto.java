/*
 * Jackson reads the item's watchlist state and the endpoint that toggles it, ignoring other keys.
 * A missing flag reads false and a missing endpoint null.
 */
package com.seltetor.now.android.pojos.rest.watchlist;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Watchlist state of an item and the endpoint that toggles it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PreferenceDto {
    /**
     * The JSON key "isWatchlistItem" is mapped to this field, and its getter is isWatchlistItem.
     */
    @JsonProperty("isWatchlistItem")
    private boolean watchlistItem;
    @JsonProperty("watchlistToggleEndpoint")
    private String watchlistToggleEndpoint;

    public boolean isWatchlistItem() {
        return watchlistItem;
    }

    public String getWatchlistToggleEndpoint() {
        return watchlistToggleEndpoint;
    }
}
