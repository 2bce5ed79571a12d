/*
 * Maps one section entry from JSON with Jackson: five string fields and one integer, each bound by
 * the same key on field, getter and setter. Null fields are left out on write. The class does no
 * checking or conversion; every accessor only reads or writes its field.
 */
package com.seltetor.now.android.pojos.rest;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * ignoreUnknown lets payloads carry extra keys without a read error, but there is no
 * additional-properties map here, so those keys are dropped rather than kept.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class SectionDto {

    @JsonProperty("id")
    private String id;
    @JsonProperty("name")
    private String name;
    @JsonProperty("endPoint")
    private String endPoint;
    @JsonProperty("viewType")
    private String viewType;

    /**
     * Boxed Integer, so a missing rank stays null and is then omitted on write instead of reading
     * as 0.
     */
    @JsonProperty("rank")
    private Integer rank;

    @JsonProperty("permalink")
    private String permalink;


    /**
     * @return The id
     */
    @JsonProperty("id")
    public String getId() {
        return id;
    }

    /**
     * @param id The id
     */
    @JsonProperty("id")
    public void setId(String id) {
        this.id = id;
    }

    /**
     * @return The name
     */
    @JsonProperty("name")
    public String getName() {
        return name;
    }

    /**
     * @param name The name
     */
    @JsonProperty("name")
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return The endPoint
     */
    @JsonProperty("endPoint")
    public String getEndPoint() {
        return endPoint;
    }

    /**
     * @param endPoint The endPoint
     */
    @JsonProperty("endPoint")
    public void setEndPoint(String endPoint) {
        this.endPoint = endPoint;
    }

    /**
     * @return The viewType
     */
    @JsonProperty("viewType")
    public String getViewType() {
        return viewType;
    }

    /**
     * @param viewType The viewType
     */
    @JsonProperty("viewType")
    public void setViewType(String viewType) {
        this.viewType = viewType;
    }

    /**
     * @return The rank
     */
    @JsonProperty("rank")
    public Integer getRank() {
        return rank;
    }

    /**
     * @param rank The rank
     */
    @JsonProperty("rank")
    public void setRank(Integer rank) {
        this.rank = rank;
    }

    /**
     * @return The permalink
     */
    @JsonProperty("permalink")
    public String getPermalink() {
        return permalink;
    }

    /**
     * @param permalink The permalink
     */
    @JsonProperty("permalink")
    public void setPermalink(String permalink) {
        this.permalink = permalink;
    }

}
