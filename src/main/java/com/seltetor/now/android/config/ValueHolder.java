/*
 * Holds one String, set at construction and exposed read-only.
 */
package com.seltetor.now.android.config;

public class ValueHolder {
    private String value;

    public ValueHolder(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
