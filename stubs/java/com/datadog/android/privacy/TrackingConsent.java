package com.datadog.android.privacy;

/** Stand-in for the Datadog SDK's tracking consent states (see com.datadog.android.Datadog). */
public enum TrackingConsent {
    GRANTED, NOT_GRANTED, PENDING
}
