package com.welredor.android.event.api.model;

/**
 * Where an event comes from: the page (deep link) and referrer (universal link), the title, the
 * platform label and the user agent. A plain class, so the event-properties codec (a Moshi without
 * Kotlin support) can write it into an event's properties.
 */
public final class ClientInfo {
    private final String url;
    private final String domain;
    private final String referrer;
    private final String title;
    private final String platform;
    private final String userAgent;

    public ClientInfo(String url, String domain, String referrer, String title, String platform, String userAgent) {
        this.url = url;
        this.domain = domain;
        this.referrer = referrer;
        this.title = title;
        this.platform = platform;
        this.userAgent = userAgent;
    }

    public String getUrl() {
        return url;
    }

    public String getDomain() {
        return domain;
    }

    public String getReferrer() {
        return referrer;
    }

    public String getTitle() {
        return title;
    }

    public String getPlatform() {
        return platform;
    }

    public String getUserAgent() {
        return userAgent;
    }
}
