package com.welredor.android.state;

import g.b.b_2;

/**
 * initialize returns a b_2; values are stored as String key and value pairs.
 */
public interface StateStore {
    b_2 initialize();

    void storeValue(String key, String value);
}
