package com.welredor.android.storage;

/**
 * Stores string values and reads them back by key.
 */
public interface StringStore {
    void putString3(String key, String value);

    String getString2(String key);
}
