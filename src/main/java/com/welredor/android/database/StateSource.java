/*
 * Exposes UserIdAndSessionId values as an Observable, and observeUserIdAndSession by default
 * returns observeStates unchanged.
 */
package com.welredor.android.database;

import io.reactivex.Observable;

public interface StateSource {

    Observable<UserIdAndSessionId> observeStates();

    default Observable<UserIdAndSessionId> observeUserIdAndSession() {
        return observeStates();
    }

}
