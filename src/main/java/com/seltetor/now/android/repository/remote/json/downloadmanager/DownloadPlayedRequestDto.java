/*
 * Request body with one date, written by ZonedDateTimeSerializer as an ISO offset string; NON_NULL
 * leaves it out when it is null.
 */
package com.seltetor.now.android.repository.remote.json.downloadmanager;

import com.seltetor.now.android.repository.remote.infrastructure.serialization.ZonedDateTimeSerializer;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import org.threeten.bp.ZonedDateTime;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class DownloadPlayedRequestDto {

    @JsonSerialize(using = ZonedDateTimeSerializer.class)
    private ZonedDateTime date;

    /**
     * There is no no-argument constructor, so Jackson can write this object but cannot build it
     * from JSON without extra configuration.
     */
    public DownloadPlayedRequestDto(final ZonedDateTime date) {
        this.date = date;
    }

    public ZonedDateTime getDate() {
        return date;
    }

}
