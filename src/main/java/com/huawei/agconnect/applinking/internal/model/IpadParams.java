/*
 * iPad settings nested in the iOS parameters. Gson sends each field that is set under its own name
 * and drops null ones.
 */
package com.huawei.agconnect.applinking.internal.model;

public class IpadParams {
    private String bundleId;
    private String fallbackUrl;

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

}
