package com.iab.omid.library.adsession.media;

/**
 * Stand-in for the IAB Open Measurement SDK's user interaction types (the one the ad SDK sends).
 */
public enum InteractionType {
    CLICK
}
