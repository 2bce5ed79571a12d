package com.velraro.android.connectlitecontrols.domain.json;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Body of the access-token refresh call: the session's id token and the current access token.
 */
public class AccessTokenRefreshRequestDto {
    @JsonProperty("idToken")
    private final String idToken;
    @JsonProperty("accessToken")
    private final String accessToken;

    public AccessTokenRefreshRequestDto(String idToken, String accessToken) {
        this.idToken = idToken;
        this.accessToken = accessToken;
    }
}
