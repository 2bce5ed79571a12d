/*
 * Carries the outcome of a watchlist request: the Outcome flags plus a preference result wrapped
 * in SingleUseValue.
 */
package com.seltetor.now.android.viewmodels.watchlist;

import com.seltetor.now.android.common.SingleUseValue;
import com.seltetor.now.android.pojos.PreferenceItem;
import com.seltetor.now.android.result.Outcome;

/**
 * Watchlist request state holder
 */

public class WatchlistUpdateState extends Outcome {

    SingleUseValue<PreferenceItem> result;

    /**
     * Starts with an empty PreferenceItem so getResult does not return null for loading or error
     * states.
     */
    WatchlistUpdateState() {
        result = new SingleUseValue<>(new PreferenceItem());
    }

    static WatchlistUpdateState loading() {
        WatchlistUpdateState state = new WatchlistUpdateState();
        // The loading state is marked succeeded, with the empty default result and no error.
        state.succeeded = true;
        return state;
    }

    static WatchlistUpdateState error(Throwable error) {
        WatchlistUpdateState state = new WatchlistUpdateState();
        state.error = error;
        return state;
    }

    public SingleUseValue<PreferenceItem> getResult() {
        return result;
    }
}
