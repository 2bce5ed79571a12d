package com.welredor.android.engine;

import io.reactivex.Observable;

/**
 * Emits Strings on an Observable stream; ScriptRepository serves the query script through it.
 */
public interface UserIdSource {
    Observable<String> getUserId();
}
