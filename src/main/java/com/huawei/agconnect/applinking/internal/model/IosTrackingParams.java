/*
 * Four tracking tokens for the iOS target, carried as plain strings. Gson sends each token that is
 * set under its field name and omits the rest.
 */
package com.huawei.agconnect.applinking.internal.model;

/**
 * No checks are made on the values; any string, empty included, is sent as given.
 */
public class IosTrackingParams {
    private String mediaType;
    private String campaignToken;
    private String providerToken;
    private String affiliateToken;

    public String getMediaType() {
        return mediaType;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    public String getCampaignToken() {
        return campaignToken;
    }

    public void setCampaignToken(String campaignToken) {
        this.campaignToken = campaignToken;
    }

    public String getProviderToken() {
        return providerToken;
    }

    public void setProviderToken(String providerToken) {
        this.providerToken = providerToken;
    }

    public String getAffiliateToken() {
        return affiliateToken;
    }

    public void setAffiliateToken(String affiliateToken) {
        this.affiliateToken = affiliateToken;
    }

}
