/*
 * Contract for saving and reading String values by String key.
 */
package com.welredor.android.storage;

public interface StringStore {
    void putString(String key, String value);

    String getString(String key);
}
