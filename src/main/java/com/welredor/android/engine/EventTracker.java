/*
 * Records one event from a path and a map of String properties.
 */
package com.welredor.android.engine;

import java.util.Map;

public interface EventTracker {
    void trackEvent(String path, Map<String, String> properties);
}
