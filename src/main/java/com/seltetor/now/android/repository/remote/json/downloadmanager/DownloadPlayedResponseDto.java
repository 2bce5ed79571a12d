/*
 * Reply that holds a download's id, ultimate expiry and state. Jackson matches keys by getter
 * name, skips unknown ones, and fills the private fields after using the no-argument constructor.
 */
package com.seltetor.now.android.repository.remote.json.downloadmanager;

import com.seltetor.now.android.repository.remote.infrastructure.serialization.ZonedDateTimeDeserializer;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import org.threeten.bp.ZonedDateTime;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class DownloadPlayedResponseDto {

    private String downloadId;

    /**
     * Parsed from an ISO zoned or offset date-time string; a malformed string throws during
     * deserialization instead of leaving the field null.
     */
    @JsonDeserialize(using = ZonedDateTimeDeserializer.class)
    private ZonedDateTime ultimateExpiryDate;

    private int downloadState;

    public DownloadPlayedResponseDto() {

    }

    /**
     * Lets code build a reply directly, with all three fields set.
     */
    public DownloadPlayedResponseDto(String downloadId, ZonedDateTime ultimateExpiryDate, int downloadState) {
        this.downloadId = downloadId;
        this.ultimateExpiryDate = ultimateExpiryDate;
        this.downloadState = downloadState;
    }

    public String getDownloadId() {
        return downloadId;
    }

    public int getDownloadState() {
        return downloadState;
    }

    public ZonedDateTime getUltimateExpiryDate() {
        return ultimateExpiryDate;
    }
}
