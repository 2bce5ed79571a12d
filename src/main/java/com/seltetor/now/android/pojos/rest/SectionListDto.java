/*
 * Parses a list of SectionDto entries from the items key; unlike EditorialsListDto it sets no
 * default, so a missing key gives null.
 */
package com.seltetor.now.android.pojos.rest;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SectionListDto {
    @JsonProperty("items")
    private List<SectionDto> items;

    public List<SectionDto> getItems() {
        return items;
    }
}
