/*
 * Body that AppLinkingService.requestShortLink posts. It can carry a suffix, an expiry, a long
 * link and the structured link parameters.
 */
package com.huawei.agconnect.applinking.internal.model;

public class ShortLinkRequest {
    private String suffix;
    /**
     * A primitive long, so it is always sent, as 0 when never set. The other fields are left out
     * while they are null.
     */
    private long expireTime;
    private String longLink;
    private LongLinkParams linkParams;

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public String getLongLink() {
        return longLink;
    }

    public void setLongLink(String longLink) {
        this.longLink = longLink;
    }

    public LongLinkParams getLinkParams() {
        return linkParams;
    }

    public void setLinkParams(LongLinkParams linkParams) {
        this.linkParams = linkParams;
    }

}
