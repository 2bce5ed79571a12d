/*
 * Preview addresses for Android and iOS inside the long-link parameters. Gson sends each under its
 * field name and drops either one left null.
 */
package com.huawei.agconnect.applinking.internal.model;

public class PreviewParams {
    private String androidPreviewUrl;
    private String iosPreviewUrl;

    public String getAndroidPreviewUrl() {
        return androidPreviewUrl;
    }

    public void setAndroidPreviewUrl(String androidPreviewUrl) {
        this.androidPreviewUrl = androidPreviewUrl;
    }

    public String getIosPreviewUrl() {
        return iosPreviewUrl;
    }

    public void setIosPreviewUrl(String iosPreviewUrl) {
        this.iosPreviewUrl = iosPreviewUrl;
    }

}
