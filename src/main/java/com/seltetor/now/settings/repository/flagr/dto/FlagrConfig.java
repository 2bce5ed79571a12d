/*
 * Holds one flag entry read from JSON: its key, its value as text, and an optional payload map of
 * arbitrary JSON values. Unknown fields are skipped, and no setters are declared.
 */
package com.seltetor.now.settings.repository.flagr.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class FlagrConfig {

    @JsonProperty("flagKey")
    private String flagKey;

    @JsonProperty("flagValue")
    private String flagValue;

    /**
     * Left null when the JSON has no payload.
     */
    @JsonProperty("payload")
    private Map<String, Object> payload;

    public String getFlagKey() {
        return flagKey;
    }

    public String getFlagValue() {
        return flagValue;
    }

    public Map<String, Object> getPayload() {
        return payload;
    }

}
