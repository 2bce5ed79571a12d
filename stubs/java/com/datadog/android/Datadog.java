package com.datadog.android;

import android.content.Context;

import com.datadog.android.core.configuration.Configuration;
import com.datadog.android.core.configuration.Credentials;
import com.datadog.android.privacy.TrackingConsent;

/**
 * Stand-in for the Datadog SDK's entry point (com.datadoghq:dd-sdk-android, a hosted monitoring
 * service not had here): it remembers that it was initialised and the user id, and sends nothing.
 */
public final class Datadog {

    private static volatile boolean initialized;
    private static volatile String userId;

    private Datadog() {
    }

    public static void initialize(Context context, Credentials credentials, Configuration configuration,
                                  TrackingConsent trackingConsent) {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void setUserInfo(String id) {
        userId = id;
    }
}
