/*
 * Holds the age limit as Jackson reads it from ageRestrictedToAge, kept as a string and null when
 * the key is absent.
 */
package com.seltetor.now.android.model.continuewatching;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The age restriction of a video.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RestrictionRating {
    @JsonProperty("ageRestrictedToAge")
    private String ageRestrictedToAge;

    public String getAgeRestrictedToAge() {
        return ageRestrictedToAge;
    }
}
