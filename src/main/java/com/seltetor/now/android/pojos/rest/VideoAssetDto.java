/*
 * Maps one video asset from JSON with Jackson; Video.isDownloadAvailable scans these assets for
 * the downloadable flag. Unbound keys are kept in additionalProperties through the any-setter and
 * any-getter, and null object fields are omitted on write. equals and hashCode cover the six
 * mapped fields but not additionalProperties, so two assets that differ only in extra keys are
 * equal.
 */
package com.seltetor.now.android.pojos.rest;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "manItemId",
        "downloadable",
        "streamable",
        "fileSizeInKiloBytes",
        "url",
        "timeCodes"
})
public class VideoAssetDto {
    @JsonProperty("manItemId")
    private String manItemId;
    // The primitive flags read as false when the key is absent and are always written, since
    // NON_NULL never drops a primitive.
    @JsonProperty("downloadable")
    private boolean downloadable;
    @JsonProperty("streamable")
    private boolean streamable;
    // Boxed, so a missing size stays null, distinct from 0, and is left out on write.
    @JsonProperty("fileSizeInKiloBytes")
    private Long fileSizeInKiloBytes;
    @JsonProperty("url")
    private String url;
    // The field name differs from its JSON key. The annotations here and on the getter and setter
    // fix the key as timeCodes, so renaming the field does not change the JSON.
    @JsonProperty("timeCodes")
    private ArrayList<TimeCodesDto> timeCodeDtos;

    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<>();

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    @JsonProperty("downloadable")
    public boolean getDownloadable() {
        return downloadable;
    }

    @JsonProperty("fileSizeInKiloBytes")
    public Long getFileSizeInKiloBytes() {
        return fileSizeInKiloBytes;
    }

    @JsonProperty("manItemId")
    public String getManItemId() {
        return manItemId;
    }

    @JsonProperty("streamable")
    public boolean getStreamable() {
        return streamable;
    }

    @JsonProperty("timeCodes")
    public ArrayList<TimeCodesDto> getTimeCodes() {
        return timeCodeDtos;
    }

    @JsonProperty("url")
    public String getUrl() {
        return url;
    }

    // Compares the two booleans first, then the object fields with null-safe checks in which two
    // nulls count as equal. The time-code lists are compared with ArrayList.equals, which checks
    // the elements in order.
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        VideoAssetDto that = (VideoAssetDto) o;

        if (downloadable != that.downloadable) return false;
        if (streamable != that.streamable) return false;
        if (manItemId != null ? !manItemId.equals(that.manItemId) : that.manItemId != null)
            return false;
        if (fileSizeInKiloBytes != null ? !fileSizeInKiloBytes.equals(that.fileSizeInKiloBytes) : that.fileSizeInKiloBytes != null)
            return false;
        if (url != null ? !url.equals(that.url) : that.url != null) return false;
        return timeCodeDtos != null ? timeCodeDtos.equals(that.timeCodeDtos) : that.timeCodeDtos == null;
    }

    // Mixes the same six fields that equals compares, so equal assets get equal hashes; each
    // boolean adds 1 or 0.
    @Override
    public int hashCode() {
        int result = manItemId != null ? manItemId.hashCode() : 0;
        result = 31 * result + (downloadable ? 1 : 0);
        result = 31 * result + (streamable ? 1 : 0);
        result = 31 * result + (fileSizeInKiloBytes != null ? fileSizeInKiloBytes.hashCode() : 0);
        result = 31 * result + (url != null ? url.hashCode() : 0);
        result = 31 * result + (timeCodeDtos != null ? timeCodeDtos.hashCode() : 0);
        return result;
    }

    // Receives each key Jackson does not bind to a field; a repeated key replaces its earlier
    // value.
    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    @JsonProperty("downloadable")
    public void setDownloadable(boolean downloadable) {
        this.downloadable = downloadable;
    }

    @JsonProperty("fileSizeInKiloBytes")
    public void setFileSizeInKiloBytes(Long fileSizeInKiloBytes) {
        this.fileSizeInKiloBytes = fileSizeInKiloBytes;
    }

    @JsonProperty("manItemId")
    public void setManItemId(String manItemId) {
        this.manItemId = manItemId;
    }

    @JsonProperty("streamable")
    public void setStreamable(boolean streamable) {
        this.streamable = streamable;
    }

    @JsonProperty("timeCodes")
    public void setTimeCodes(ArrayList<TimeCodesDto> timeCodeDtos) {
        this.timeCodeDtos = timeCodeDtos;
    }

    @JsonProperty("url")
    public void setUrl(String url) {
        this.url = url;
    }
}
