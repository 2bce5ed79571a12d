package com.welredor.android.engine;

import io.reactivex.Observable;

/**
 * Emits user ids as Strings on a q stream.
 */
public interface UserIdSource {
    Observable<String> getUserId();
}
