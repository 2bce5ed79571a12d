package com.welredor.android.storage;

/**
 * One stored value bound to a single key, which can be read and replaced.
 */
public interface  Preference2<T>
{
    void setValue(
        T value
    );

    T get();

    String getKey();

    default T getValue() {
        return get();
    }
}
