package com.seltetor.now.settings.repository.flagr.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Sent inside FlagrRequest. Because of NON_NULL, a null argument is left out of the JSON rather
 * than sent as null.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class EntityContext {

    @JsonProperty("platformId")
    private String platformId;

    @JsonProperty("base36Id")
    private String base36Id;

    @JsonProperty("appVersion")
    private String appVersion;

    /**
     * This is the context data surrounding the user/device.
     *
     * @param platformId the platform identifier
     * @param base36Id the base36 identifier
     * @param appVersion the app version
     */
    public EntityContext(String platformId, String base36Id, String appVersion) {
        // Nothing is checked here, so any argument may be null.
        this.platformId = platformId;
        this.base36Id = base36Id;
        this.appVersion = appVersion;
    }
}
