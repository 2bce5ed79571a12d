/*
 * Jackson-mapped error body with an errorCode and a reason string; unknown fields are ignored and
 * absent fields stay null. WatchlistRepositoryImpl.mapError parses failed watchlist responses into
 * it.
 */
package com.seltetor.now.android.repositories.watchlist;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class WatchlistErrorResponse {

    @JsonProperty("errorCode")
    private String errorCode;

    @JsonProperty("reason")
    private String reason;

    public String getErrorCode() {
        return errorCode;
    }

    public String getReason() {
        return reason;
    }
}
