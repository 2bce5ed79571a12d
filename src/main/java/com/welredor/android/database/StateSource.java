package com.welredor.android.database;

import g.b.q;

/**
 * Exposes UserIdAndSessionId values to observers rather than through a getter.
 */
public interface StateSource {

    q<UserIdAndSessionId> observeStates();

}
