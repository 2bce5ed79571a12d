/*
 * Wraps the list of flag entries found under the JSON key "configs". getConfigs returns that same
 * list, which stays null when the key is missing.
 */
package com.seltetor.now.settings.repository.flagr.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * Represents the main configuration object containing a list of feature flags.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class FlagrConfigsResponse {

    @JsonProperty("configs")
    private List<FlagrConfig> flagrConfigDto;

    public List<FlagrConfig> getConfigs() {
        return flagrConfigDto;
    }
}
