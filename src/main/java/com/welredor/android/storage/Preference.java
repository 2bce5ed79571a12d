/*
 * A generic key-addressed value contract: set and store both delegate to setValue, and getValue
 * delegates to get, so implementers supply only setValue, get and getKey.
 */
package com.welredor.android.storage;

public interface  Preference<T>
{
    void setValue(
        T value
    );

    T get();

    String getKey();

    default void set(T value) {
        setValue(value);
    }

    default void store(T value) {
        setValue(value);
    }

    default T getValue() {
        return get();
    }
}
