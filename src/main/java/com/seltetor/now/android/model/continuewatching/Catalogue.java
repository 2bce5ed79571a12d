/*
 * Jackson maps the items array to Items objects; the list starts empty, so a response without
 * items yields an empty list.
 */
package com.seltetor.now.android.model.continuewatching;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * A catalogue page: its items.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Catalogue {
    @JsonProperty("items")
    private List<Items> items = new ArrayList<>();

    public List<Items> getItems() {
        return items;
    }
}
