/*
 * Serves as the Jackson target for the token refresh response: it reads only accessToken and
 * idToken and ignores any other fields. toMap renames them to the snake_case keys the session
 * reads, so the result can be passed straight to saveUserInfo.
 */
package com.velraro.android.connectlitecontrols.domain.json;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.HashMap;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AccessTokenRefreshResponseDto {
    @JsonProperty("accessToken")
    private String accessToken;
    @JsonProperty("idToken")
    private String idToken;

    private String getAccessToken() {
        return accessToken;
    }

    private String getIdToken() {
        return idToken;
    }

    private void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    private void setIdToken(String idToken) {
        this.idToken = idToken;
    }

    public Map<String, String> toMap() {
        // A missing token becomes a null map value, which SecureStorage.putString skips.
        Map<String, String> map = new HashMap<>();
        map.put("id_token", idToken);
        map.put("access_token", accessToken);
        return map;
    }
}
