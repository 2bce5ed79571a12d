/*
 * Carries the server's reply text to a remote recording request; it is null when the body has no
 * message.
 */
package com.seltetor.now.android.pojos.rest.epg.remoterec;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Answer of a remote recording request.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RemoteRecordResponse {
    @JsonProperty("message")
    private String message;

    public String getMessage() {
        return message;
    }
}
