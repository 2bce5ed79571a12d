/*
 * Generic per-key value storage that also maps each key to an alias string.
 */
package com.welredor.android.storage;

public interface TypedStore<T> {

    void putValue(String key, T value);

    T getValue(String key);

    String getAlias(String key);
}
