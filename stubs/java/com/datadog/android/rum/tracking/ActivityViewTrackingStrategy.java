package com.datadog.android.rum.tracking;

/** Stand-in for the Datadog SDK's activity view tracking (see com.datadog.android.Datadog). */
public class ActivityViewTrackingStrategy {

    public ActivityViewTrackingStrategy(boolean trackExtras) {
    }
}
