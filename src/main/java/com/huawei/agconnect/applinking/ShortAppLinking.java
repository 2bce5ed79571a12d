package com.huawei.agconnect.applinking;

import android.net.Uri;

/**
 * A short link created on the server, and its test link.
 */
public interface ShortAppLinking {
    Uri getShortUrl();

    Uri getTestUrl();
}
