package com.seltetor.now.android.api;

/**
 * Two boolean checks: whether there is a subscription, and whether storage may be written.
 */
public interface FeatureFlags {
    boolean isSubscribed();
    boolean hasStoragePermission();
}
