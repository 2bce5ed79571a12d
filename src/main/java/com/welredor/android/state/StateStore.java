package com.welredor.android.state;

import io.reactivex.Completable;

/**
 * initialize returns a Completable; values are stored as String key and value pairs.
 */
public interface StateStore {
    Completable initialize();

    void storeValue(String key, String value);
}
