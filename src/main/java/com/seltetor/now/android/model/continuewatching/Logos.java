/*
 * Holds the logo address under the uppercase SMALL key, the only size read; the field keeps that
 * key's name.
 */
package com.seltetor.now.android.model.continuewatching;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Logo addresses by size.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Logos {
    @JsonProperty("SMALL")
    private String SMALL;

    public String getSMALL() {
        return SMALL;
    }
}
