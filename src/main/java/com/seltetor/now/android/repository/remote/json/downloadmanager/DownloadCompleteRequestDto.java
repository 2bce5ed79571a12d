/*
 * Request body that holds one date, written as an ISO offset date-time string; NON_NULL leaves the
 * key out when the date is null.
 */
package com.seltetor.now.android.repository.remote.json.downloadmanager;

import com.seltetor.now.android.repository.remote.infrastructure.serialization.ZonedDateTimeSerializer;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import org.threeten.bp.ZonedDateTime;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class DownloadCompleteRequestDto {

    /**
     * The getter exposes this field to Jackson, which then uses ZonedDateTimeSerializer for its
     * value.
     */
    @JsonSerialize(using = ZonedDateTimeSerializer.class)
    private ZonedDateTime date;

    public DownloadCompleteRequestDto() {

    }

    public DownloadCompleteRequestDto(ZonedDateTime date) {
        this.date = date;
    }

    public ZonedDateTime getDate() {
        return date;
    }
}
