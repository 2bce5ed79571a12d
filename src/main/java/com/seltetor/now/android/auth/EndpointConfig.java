/*
 * Holds one environment's authentication endpoints: base URL, client id, login URL, redirect URI,
 * web URL and a secure flag that can be changed later. The login, web and smartcards getters pass
 * their URLs through AuthConfig.server, so setting the app.server system property replaces their
 * scheme, host and port at read time. The base URL and redirect URI are returned exactly as
 * stored.
 */
package com.seltetor.now.android.auth;

import android.net.Uri;

public class EndpointConfig {
    protected String baseUrl;
    protected String clientId;
    protected String loginUrl;
    protected String redirectUri;
    protected String webUrl;
    protected boolean secure;

    public EndpointConfig(String baseUrl,
                          String loginPath,
                          String clientId,
                          String redirectUri,
                          String webUrl,
                          String apiKey,
                          String apiSecret,
                          boolean secure
    ) {
        this.clientId = clientId;
        // Kept unrewritten, because getLoginUrl applies the server rewrite on each read, so a
        // later change to the property still takes effect.
        this.loginUrl = baseUrl + loginPath;
        this.baseUrl = baseUrl;
        this.redirectUri = redirectUri;
        this.webUrl = webUrl;
        this.secure = secure;
    }

    public String getClientId() {
        return clientId;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    /**
     * The token is appended after server() has run, so only the base-and-path part goes through
     * the rewrite.
     */
    public String buildSmartcardsUrl(String authToken) {
        return Uri
                .parse(AuthConfig.server(getBaseUrl() + "/4.1/mediaapp/smartcards") + "?access_token=" + authToken)
                .toString();
    }

    public String getRedirectUri() {
        return redirectUri;
    }

    public String getLoginUrl() {
        return AuthConfig.server(loginUrl);
    }

    public String getWebUrl() {
        return AuthConfig.server(webUrl);
    }

    public boolean isSecure() {
        return secure;
    }

    public void setSecure(boolean secure) {
        this.secure = secure;
    }
}
