/*
 * Immutable holder of one flag: a key, a string value and a payload map, all set once by the
 * constructor.
 */
package com.seltetor.now.android.model.flagr;

import java.util.Map;

/**
 * One remote flag: its key, value and optional payload.
 */
public class FlagrConfigItem {
    private final String flagKey;
    private final String flagValue;
    /**
     * The map is kept as passed and not copied, so later changes made by its owner show through
     * getPayloadItem.
     */
    private final Map<String, Object> payloadItem;

    public FlagrConfigItem(String flagKey, String flagValue, Map<String, Object> payloadItem) {
        this.flagKey = flagKey;
        this.flagValue = flagValue;
        this.payloadItem = payloadItem;
    }

    public String getFlagKey() {
        return flagKey;
    }

    public String getFlagValue() {
        return flagValue;
    }

    public Map<String, Object> getPayloadItem() {
        return payloadItem;
    }
}
