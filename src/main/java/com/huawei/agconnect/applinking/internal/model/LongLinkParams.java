/*
 * The full description of a link that a short-link request can carry: its prefix, deep link, and
 * its per-platform, social, campaign and preview parts. Gson turns it into nested JSON under the
 * field names, so renaming a field changes the key the server receives.
 */
package com.huawei.agconnect.applinking.internal.model;

public class LongLinkParams {
    private String uriPrefix;
    private String deepLink;
    /**
     * Each part object is optional; a null part is left out of the JSON instead of being sent
     * empty.
     */
    private AndroidParams androidParams;
    private IosParams iosParams;
    private SocialParams socialParams;
    private CampaignParams campaignParams;
    private PreviewParams previewParams;
    /**
     * Boxed like landingPage, so null means not set and nothing is sent; an int would always send
     * 0.
     */
    private Integer previewType;
    private Integer landingPage;

    public String getUriPrefix() {
        return uriPrefix;
    }

    public void setUriPrefix(String uriPrefix) {
        this.uriPrefix = uriPrefix;
    }

    public String getDeepLink() {
        return deepLink;
    }

    public void setDeepLink(String deepLink) {
        this.deepLink = deepLink;
    }

    public AndroidParams getAndroidParams() {
        return androidParams;
    }

    public void setAndroidParams(AndroidParams androidParams) {
        this.androidParams = androidParams;
    }

    public IosParams getIosParams() {
        return iosParams;
    }

    public void setIosParams(IosParams iosParams) {
        this.iosParams = iosParams;
    }

    public SocialParams getSocialParams() {
        return socialParams;
    }

    public void setSocialParams(SocialParams socialParams) {
        this.socialParams = socialParams;
    }

    public CampaignParams getCampaignParams() {
        return campaignParams;
    }

    public void setCampaignParams(CampaignParams campaignParams) {
        this.campaignParams = campaignParams;
    }

    public PreviewParams getPreviewParams() {
        return previewParams;
    }

    public void setPreviewParams(PreviewParams previewParams) {
        this.previewParams = previewParams;
    }

    public Integer getPreviewType() {
        return previewType;
    }

    public void setPreviewType(Integer previewType) {
        this.previewType = previewType;
    }

    public Integer getLandingPage() {
        return landingPage;
    }

    public void setLandingPage(Integer landingPage) {
        this.landingPage = landingPage;
    }

}
