/*
 * Serves as the Jackson target for the credentials confirmation response, holding three string
 * identifiers. Unknown JSON fields are collected into additionalProperties through the any-setter
 * instead of failing the parse. The same map is written back out through the any-getter if the
 * object is serialized again. ConnectCredentialsClient returns this object as the parsed body of a
 * successful call.
 */
package com.velraro.android.connectlitecontrols.domain.json;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.HashMap;
import java.util.Map;

/**
 * NON_NULL only affects writing; fields missing from a parsed response simply stay null.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
    "base36Id",
    "connectId",
    "sessionId"
})
public class ConfirmCredentialsResponse {

    @JsonProperty("base36Id")
    private String base36Id;
    @JsonProperty("connectId")
    private String connectId;
    @JsonProperty("sessionId")
    private String sessionId;
    // The map starts empty and is mutable, and getAdditionalProperties hands callers this same
    // instance.
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<>();

    /**
     * @return The base36Id
     */
    @JsonProperty("base36Id")
    public String getBase36Id() {
        return base36Id;
    }

    /**
     * @param base36Id The base36Id
     */
    @JsonProperty("base36Id")
    public void setBase36Id(String base36Id) {
        this.base36Id = base36Id;
    }

    /**
     * @return The connectId
     */
    @JsonProperty("connectId")
    public String getConnectId() {
        return connectId;
    }

    /**
     * @param connectId The connectId
     */
    @JsonProperty("connectId")
    public void setConnectId(String connectId) {
        this.connectId = connectId;
    }

    /**
     * @return The sessionId
     */
    @JsonProperty("sessionId")
    public String getSessionId() {
        return sessionId;
    }

    /**
     * @param sessionId The sessionId
     */
    @JsonProperty("sessionId")
    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

}
