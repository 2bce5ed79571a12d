/*
 * Mutable catch-up section bean filled through setters. As a FilterOption, filter lists show and
 * match it by getName, which returns the name field.
 */
package com.seltetor.now.android.pojos;

/**
 * A catch-up section (tab), mapped from SectionDto.
 */
public class Section implements FilterOption {
    private String id;
    private String name;
    /**
     * Boxed, so an unset rank is null, and unboxing it for sorting or arithmetic throws
     * NullPointerException.
     */
    private Integer rank;
    /**
     * endPoint and permalink are separate strings; this class builds neither from the other or
     * from id.
     */
    private String endPoint;
    private String permalink;
    private String viewType;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getRank() {
        return rank;
    }

    public void setRank(Integer rank) {
        this.rank = rank;
    }

    public String getEndPoint() {
        return endPoint;
    }

    public void setEndPoint(String endPoint) {
        this.endPoint = endPoint;
    }

    public String getPermalink() {
        return permalink;
    }

    public void setPermalink(String permalink) {
        this.permalink = permalink;
    }

    public String getViewType() {
        return viewType;
    }

    public void setViewType(String viewType) {
        this.viewType = viewType;
    }
}
