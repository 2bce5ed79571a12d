/*
 * A list of avatars read by Jackson. items starts empty, so a response without the key still gives
 * an empty list rather than null.
 */
package com.seltetor.now.android.repositories.profiles;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * The avatars a profile may choose from.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AvatarsDto {

    @JsonProperty("items")
    private List<AvatarDto> items = new ArrayList<>();

    public List<AvatarDto> getItems() {
        return items;
    }
}
