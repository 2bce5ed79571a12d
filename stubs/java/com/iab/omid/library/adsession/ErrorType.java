package com.iab.omid.library.adsession;

/**
 * Stand-in for the IAB Open Measurement SDK's error types of an ad session.
 */
public enum ErrorType {
    GENERIC,
    VIDEO
}
