/*
 * Holds one tracking event's name, label, value and extra parameters in final fields, exposed only
 * through getters.
 */
package com.seltetor.now.android.analytics.tracking;

import java.util.HashMap;

public class TrackingPayload {

    private final String name;
    private final String label;
    private final String value;
    private final HashMap<String, Object> params;

    /**
     * The map is stored as given, without a copy, and getParams returns that same map, so changes
     * by the caller show through. The raw HashMap parameter is accepted without generic type
     * checks.
     */
    public TrackingPayload(String eventName, String label, String value, HashMap params) {
        this.name = eventName;
        this.label = label;
        this.value = value;
        this.params = params;
    }

    public String getName() {
        return name;
    }

    public String getLabel() {
        return label;
    }

    public HashMap<String, Object> getParams() {
        return params;
    }

    public String getValue() {
        return value;
    }

}
