/*
 * iOS part of a link request, sent as JSON by Gson under the field names. Its iPad settings and
 * tracking tokens are nested as objects of their own.
 */
package com.huawei.agconnect.applinking.internal.model;

public class IosParams {
    private String iosLink;
    private String bundleId;
    private String fallbackUrl;
    /**
     * Left null, the nested iPad and tracking objects are omitted from the JSON altogether.
     */
    private IpadParams ipadParams;
    private IosTrackingParams trackingParams;

    public String getIosLink() {
        return iosLink;
    }

    public void setIosLink(String iosLink) {
        this.iosLink = iosLink;
    }

    public String getBundleId() {
        return bundleId;
    }

    public void setBundleId(String bundleId) {
        this.bundleId = bundleId;
    }

    public String getFallbackUrl() {
        return fallbackUrl;
    }

    public void setFallbackUrl(String fallbackUrl) {
        this.fallbackUrl = fallbackUrl;
    }

    public IpadParams getIpadParams() {
        return ipadParams;
    }

    public void setIpadParams(IpadParams ipadParams) {
        this.ipadParams = ipadParams;
    }

    public IosTrackingParams getTrackingParams() {
        return trackingParams;
    }

    public void setTrackingParams(IosTrackingParams trackingParams) {
        this.trackingParams = trackingParams;
    }

}
