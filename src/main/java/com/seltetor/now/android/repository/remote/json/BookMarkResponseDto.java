/*
 * Jackson maps the bookmark JSON onto this class and ignores unknown fields. Genref and time can
 * also be set before reuse, while lastModifiedDate is only read.
 */
package com.seltetor.now.android.repository.remote.json;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Body of getBookmark / saveBookmark: position in seconds of one genref.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BookMarkResponseDto {
    @JsonProperty("genref")
    public String genref;
    /**
     * A missing timeInSeconds stays 0, which reads the same as a bookmark at the very start.
     */
    @JsonProperty("timeInSeconds")
    private long timeInSeconds;
    @JsonProperty("lastModifiedDate")
    private String lastModifiedDate;

    public String getGenref() {
        return genref;
    }

    public long getTimeInSeconds() {
        return timeInSeconds;
    }

    public String getLastModifiedDate() {
        return lastModifiedDate;
    }

    public void setGenref(String genref) {
        this.genref = genref;
    }

    public void setTimeInSeconds(long timeInSeconds) {
        this.timeInSeconds = timeInSeconds;
    }
}
