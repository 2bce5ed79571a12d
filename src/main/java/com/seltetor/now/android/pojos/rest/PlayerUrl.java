/*
 * Holds one player link as a Jackson-mapped bean. playerUrl and streamType are written in that
 * order and left out when null. active is a primitive, so NON_NULL never drops it and it is always
 * written. Any JSON key not bound to a field goes through the any-setter into
 * additionalProperties, and the any-getter writes it back out, so unknown keys survive a
 * read-then-write round trip.
 */
package com.seltetor.now.android.pojos.rest;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.HashMap;
import java.util.Map;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
    "playerUrl",
    "streamType"
})
public class PlayerUrl {

    @JsonProperty("playerUrl")
    private String playerUrl;

    @JsonProperty("streamType")
    private String streamType;

    @JsonProperty("active")
    private boolean active;

    // Filled only through setAdditionalProperty; JsonIgnore keeps the map itself from being
    // serialized as a property named additionalProperties.
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    /**
     *
     * @return
     *     The playerUrl
     */
    @JsonProperty("playerUrl")
    public String getPlayerUrl() {
        return playerUrl;
    }

    /**
     *
     * @param playerUrl
     *     The playerUrl
     */
    @JsonProperty("playerUrl")
    public void setPlayerUrl(String playerUrl) {
        this.playerUrl = playerUrl;
    }

    /**
     * @return
     *     The streamType
     */
    @JsonProperty("streamType")
    public String getStreamType() {
        return streamType;
    }

    /**
     * @param streamType
     *     The streamType
     */
    @JsonProperty("streamType")
    public void setStreamType(String streamType) {
        this.streamType = streamType;
    }

    /**
     * @return The active
     */
    @JsonProperty("active")
    public boolean getActive() {
        return active;
    }

    // A bare JsonProperty takes its name from the setter, so this binds the same active key that
    // the getter uses.
    @JsonProperty
    public void setActive(boolean active) {
        this.active = active;
    }

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    // A repeated key overwrites the value stored earlier under that name.
    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

}
