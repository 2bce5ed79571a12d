package com.welredor.android.engine;

import g.b.q;

/**
 * Emits user ids as Strings on a q stream.
 */
public interface UserIdSource {
    q<String> getUserId();
}
