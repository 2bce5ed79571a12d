/*
 * Jackson target for the public IP reply: only the ip field is read, and unknown JSON fields are
 * ignored.
 */
package com.seltetor.now.android.repositories.fetchip;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class IpResponse {

    @JsonProperty("ip")
    private String ip;

    public String getIp() {
        return ip;
    }
}
