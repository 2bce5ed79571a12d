/*
 * Posted as JSON by AppLinkingService.requestLongLink, which answers with a Trackable.
 */
package com.huawei.agconnect.applinking.internal.model;

/**
 * Asks the server to resolve a click id or a full link; firstLaunch marks a deferred lookup.
 */
public class LinkRequest {
    /**
     * Set once in the constructor and, being a primitive, always sent. clickId, linkUrl and
     * referrerSource are optional, and Gson leaves them out while they are null.
     */
    private final boolean firstLaunch;
    private String clickId;
    private String linkUrl;
    private String referrerSource;

    public LinkRequest(boolean firstLaunch) {
        this.firstLaunch = firstLaunch;
    }

    public boolean isFirstLaunch() {
        return firstLaunch;
    }

    public String getClickId() {
        return clickId;
    }

    public void setClickId(String clickId) {
        this.clickId = clickId;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public String getReferrerSource() {
        return referrerSource;
    }

    public void setReferrerSource(String referrerSource) {
        this.referrerSource = referrerSource;
    }
}
