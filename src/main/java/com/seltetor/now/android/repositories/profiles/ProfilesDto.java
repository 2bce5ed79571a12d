/*
 * The account's profiles plus an add flag, read by Jackson. items starts empty, so a missing key
 * gives an empty list, and canAdd reads false when absent.
 */
package com.seltetor.now.android.repositories.profiles;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * The account's profiles, and whether another one may be added.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ProfilesDto {

    @JsonProperty("canAdd")
    private boolean canAdd;

    @JsonProperty("items")
    private List<ProfileDto> items = new ArrayList<>();

    /**
     * The getter adds an is prefix to the field name canAdd.
     */
    public boolean isCanAdd() {
        return canAdd;
    }

    public List<ProfileDto> getItems() {
        return items;
    }
}
