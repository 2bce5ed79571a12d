/*
 * Receives a referrer, a user agent, and deep or universal links as Uri values.
 */
package com.welredor.android.platform;

import android.net.Uri;

public interface LinkHandler {

    void onReferrer(String referrer);

    void onUserAgent(String userAgent);

    void handleDeepLink(Uri link);

    void handleUniversalLink(Uri link);
}
