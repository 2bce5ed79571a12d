/*
 * Holds the server's short and test links as text and turns each into a Uri on request; a null
 * link stays null instead of being parsed.
 */
package com.huawei.agconnect.applinking.internal;

import android.net.Uri;

import com.huawei.agconnect.applinking.ShortAppLinking;

public class ShortAppLinkingImpl implements ShortAppLinking {
    private final String shortLink;
    private final String testLink;

    public ShortAppLinkingImpl(String shortLink, String testLink) {
        this.shortLink = shortLink;
        this.testLink = testLink;
    }

    @Override
    public Uri getShortUrl() {
        return shortLink == null ? null : Uri.parse(shortLink);
    }

    @Override
    public Uri getTestUrl() {
        return testLink == null ? null : Uri.parse(testLink);
    }
}
