/*
 * Jackson-mapped wrapper for a response whose "preferences" object is read into a PreferenceDto.
 * Unknown fields are ignored, and getPreferences returns null when the key is absent.
 */
package com.seltetor.now.android.repositories.watchlist;

import com.seltetor.now.android.pojos.rest.watchlist.PreferenceDto;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class PreferencesResponse {

    @JsonProperty("preferences")
    private PreferenceDto preferenceDto;

    public PreferenceDto getPreferences() {
        return preferenceDto;
    }
}
