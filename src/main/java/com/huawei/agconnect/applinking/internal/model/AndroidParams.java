/*
 * Android part of a link request, serialized by Gson field by field: the field names become the
 * JSON keys, and fields left null are left out.
 */
package com.huawei.agconnect.applinking.internal.model;

public class AndroidParams {
    private String deepLink;
    private String packageName;
    /**
     * Boxed, so an unset open type stays null and is not sent, where an int would always go out as
     * 0.
     */
    private Integer openType;
    private String fallbackUrl;

    public String getDeepLink() {
        return deepLink;
    }

    public void setDeepLink(String deepLink) {
        this.deepLink = deepLink;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public Integer getOpenType() {
        return openType;
    }

    public void setOpenType(Integer openType) {
        this.openType = openType;
    }

    public String getFallbackUrl() {
        return fallbackUrl;
    }

    public void setFallbackUrl(String fallbackUrl) {
        this.fallbackUrl = fallbackUrl;
    }

}
