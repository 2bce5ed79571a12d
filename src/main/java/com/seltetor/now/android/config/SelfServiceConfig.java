package com.seltetor.now.android.config;

/**
 * Where the self-service web pages live: the page the web view opens, and the redirect address
 * that the web view client treats as the end of the flow.
 */
public class SelfServiceConfig {
    private final String url;
    private final String redirectUrl;

    public SelfServiceConfig(String url, String redirectUrl) {
        this.url = url;
        this.redirectUrl = redirectUrl;
    }

    public String getUrl() {
        return url;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }
}
