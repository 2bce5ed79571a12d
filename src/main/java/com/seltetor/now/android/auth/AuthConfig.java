package com.seltetor.now.android.auth;

/**
 * Fixed endpoints and identifiers; every getter returns a literal, and the endpoint set is picked
 * by the field below.
 */
public class AuthConfig {
    private static final EndpointConfig PRODUCTION_CONFIG = new EndpointConfig(
            "https://authentication.media-app.example",
            "/registration/signin",
            "YOUR_CLIENT_ID",
            "http://localhost:49152",
            "https://ssl.media-app.example",
            "YOUR_APP_ID",
            "YOUR_APP_SECRET",
            false);

    private static final EndpointConfig ALPHA_CONFIG = new EndpointConfig(
            "https://alpha-authentication.media-app.example/connect",
            "/registration/signin",
            "YOUR_ALPHA_CLIENT_ID",
            "https://alpha.media-stream.example",
            "https://alpha-ssl.media-app.example/",
            "YOUR_ALPHA_APP_ID",
            "YOUR_ALPHA_APP_SECRET",
            false
    );

    /**
     * Always the shared static production instance, so setSecure on it affects every AuthConfig.
     */
    private final EndpointConfig config = PRODUCTION_CONFIG;

    public EndpointConfig getConfig() {
        return config;
    }

    public String getTvClientId() {
        return "YOUR_TV_CLIENT_ID";
    }

    public String getMobileClientId() {
        return "YOUR_MOBILE_CLIENT_ID";
    }

    /**
     * No trailing slash, unlike the production webUrl, so callers appending a path must add the
     * separator.
     */
    public String getSslUrl() {
        return server("https://ssl.media-app.example");
    }

    /**
     * Base of the app's API services, without a trailing slash: the SSL host.
     */
    public String getBaseUrl() {
        return getSslUrl();
    }

    public String getPlanName() {
        return "PREMIUM";
    }

    public String getFeaturesUrl() {
        return server("https://features.media-app.example/api/v1/remote_configs");
    }

    public String getVideoUrl() {
        return "https://v.media-app.example/";
    }

    public String getClientId() {
        return "YOUR_APP_CLIENT_ID";
    }

    public String getAppKey() {
        return "YOUR_APP_KEY";
    }

    public String getLeanbackUrl() {
        return "https://androidtv-app.media-app.example/leanback.html#/";
    }

    public String getChatHost() {
        return "chat.media-app.example";
    }

    public String getTrackingId() {
        return "YOUR_TRACKING_ID";
    }

    public boolean isEnabled() {
        return true;
    }

    public String getAnalyticsId() {
        return "YOUR_ANALYTICS_ID";
    }

    public String getBitmovinAnalyticsKey() {
        return "YOUR_BITMOVIN_ANALYTICS_KEY";
    }

    public String getApiKey() {
        return "YOUR_API_KEY";
    }

    public String getRegion() {
        return "eu";
    }

    /**
     * The setting that points the app at its servers: unset, the production URLs above stand; the
     * system property "app.server" (such as http://127.0.0.1:40123) puts that server in place of
     * their scheme, host and port, as for the stand-in backend on this machine.
     */
    public static String server(String productionUrl) {
        String server = System.getProperty("app.server");
        if (server == null || server.isEmpty()) {
            return productionUrl;
        }
        java.net.URI uri = java.net.URI.create(productionUrl);
        return server + productionUrl.substring((uri.getScheme() + "://" + uri.getRawAuthority()).length());
    }

    /**
     * The public-IP service that error reports ask for the viewer's address.
     */
    public static String getPublicIpUrl() {
        return server("https://api64.ipify.org/?format=json");
    }

    /**
     * Category id of the kids catalogue, which the Kids downloads tab matches against a download's
     * category.
     */
    public String getKidsCatalogueId() {
        return "kids";
    }
}
