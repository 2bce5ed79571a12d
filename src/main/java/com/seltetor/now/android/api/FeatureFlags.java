package com.seltetor.now.android.api;

/**
 * Two boolean checks: whether there is a subscription, and whether a PIN is required.
 */
public interface FeatureFlags {
    boolean isSubscribed();
    boolean isPinRequired();
}
