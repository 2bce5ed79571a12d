/*
 * Copies four content-discovery strings between an Intent's extras and a RequestParamsBuilder,
 * pairing name with referrer, id with section, type with category and url with action, so a
 * launching screen can pass them to the screen it opens.
 */
package com.seltetor.now.android.utils;

import android.content.Intent;

import com.seltetor.now.android.api.AnalyticsListener.RequestParamsBuilder;

public class ContentDiscoverIntents {

    /**
     * A null intent yields an empty builder rather than null, and an absent extra leaves its field
     * null because getStringExtra returns null for missing keys.
     */
    public static RequestParamsBuilder readDiscoverData(Intent intent) {
        RequestParamsBuilder eventObject = new RequestParamsBuilder();
        if (intent == null) {
            return eventObject;
        }

        eventObject.setName(intent.getStringExtra("content_discover_referrer"));
        eventObject.setId(intent.getStringExtra("content_discover_section"));
        eventObject.setType(intent.getStringExtra("content_discover_category"));
        eventObject.setUrl(intent.getStringExtra("content_discover_action"));
        return eventObject;
    }

    /**
     * Writes the same four keys readDiscoverData reads, so values round-trip field for field;
     * discover must not be null, since its getters are called.
     */
    public static void writeDiscoverData(Intent intent, RequestParamsBuilder discover) {
        if (intent == null) {
            throw new IllegalArgumentException("Can't add data to null Intent");
        }

        intent.putExtra("content_discover_referrer", discover.getName());
        intent.putExtra("content_discover_section", discover.getId());
        intent.putExtra("content_discover_category", discover.getType());
        intent.putExtra("content_discover_action", discover.getUrl());
    }
}
