/*
 * Serves as the Jackson-serialized body for the credentials confirmation call. It is filled by the
 * constructor and written with its properties in a fixed order. Null fields are omitted, and
 * entries added with setAdditionalProperty are written as extra top-level JSON fields.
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
 * NON_NULL drops null strings from the output. ttlsec is a primitive long, so it is always
 * written, even when it is 0.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "username",
        "password",
        "ttlsec",
        "clientIp",
        "deviceType"
})
public class ConfirmCredentialsRequest {

  @JsonProperty("username")
  private String username;
  @JsonProperty("password")
  private String password;
  @JsonProperty("deviceType")
  private String deviceType;
  @JsonProperty("ttlsec")
  private long ttlsec;
  @JsonProperty("clientIp")
  private String clientIp;
  // JsonIgnore keeps the map from appearing as its own field; its entries are flattened into the
  // top level through the any-getter instead.
  @JsonIgnore
  private Map<String, Object> additionalProperties = new HashMap<>();

  // ConnectCredentialsClient passes "android" as deviceType and 2628000 as ttlsec.
  public ConfirmCredentialsRequest(String username, String password, String deviceType, long ttlsec, String clientIp) {
    this.username = username;
    this.password = password;
    this.deviceType = deviceType;
    this.ttlsec = ttlsec;
    this.clientIp = clientIp;
  }

  /**
   * @return The username
   */
  @JsonProperty("username")
  public String getUsername() {
    return username;
  }

  /**
   * @param username The username
   */
  @JsonProperty("username")
  public void setUsername(String username) {
    this.username = username;
  }

  /**
   * @return The password
   */
  @JsonProperty("password")
  public String getPassword() {
    return password;
  }

  /**
   * @param password The password
   */
  @JsonProperty("password")
  public void setPassword(String password) {
    this.password = password;
  }

  /**
   * @return The deviceType
   */
  @JsonProperty("deviceType")
  public String getDeviceType() {
    return deviceType;
  }

  /**
   * @param deviceType The deviceType
   */
  @JsonProperty("deviceType")
  public void setDeviceType(String deviceType) {
    this.deviceType = deviceType;
  }

  /**
   * @return The ttlsec
   */
  @JsonProperty("ttlsec")
  public long getTtlsec() {
    return ttlsec;
  }

  /**
   * @param ttlsec The ttlsec
   */
  @JsonProperty("ttlsec")
  public void setTtlsec(long ttlsec) {
    this.ttlsec = ttlsec;
  }

  /**
   * @return The clientIp
   */
  @JsonProperty("clientIp")
  public String getClientIp() {
    return clientIp;
  }

  /**
   * @param clientIp The clientIp
   */
  @JsonProperty("clientIp")
  public void setClientIp(String clientIp) {
    this.clientIp = clientIp;
  }

  // Returns the live map, so a caller's changes to it show up in the serialized body.
  @JsonAnyGetter
  public Map<String, Object> getAdditionalProperties() {
    return this.additionalProperties;
  }

  // During deserialization, unknown JSON fields are stored here instead of causing a failure; a
  // repeated name overwrites the earlier value.
  @JsonAnySetter
  public void setAdditionalProperty(String name, Object value) {
    this.additionalProperties.put(name, value);
  }

}
