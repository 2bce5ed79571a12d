/*
 * Jackson-bound reply carrying two string lists; unknown JSON keys are ignored.
 */
package com.seltetor.now.android.pojos;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * Body of api/user/info: the user's packages and country.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AdditionalUserInfoModel {
    /**
     * Neither list is pre-initialised, so each stays null when its key is missing; userCountry is
     * also a list, not a single string.
     */
    @JsonProperty("userPackages")
    private List<String> userPackages;
    @JsonProperty("userCountry")
    private List<String> userCountry;

    public List<String> getUserPackages() {
        return userPackages;
    }

    public List<String> getUserCountry() {
        return userCountry;
    }
}
