package com.huawei.agconnect.applinking;

import android.net.Uri;

import java.util.Map;

/**
 * What an incoming or deferred link resolved to.
 */
public interface ResolvedLinkData {
    enum LinkType {
        AppLinking,
        UnifiedLinking
    }

    LinkType getLinkType();

    Uri getDeepLink();

    long getClickTimestamp();

    Map<String, String> getExtras();

    Map<String, String> getParameters();

    /** "AG" (AppGallery), "GP" (custom referrer) or null. */
    String getReferrerSource();
}
