/*
 * Turns a cache stream and a network stream into one stream of DataState values. Cache results
 * come first, then network results, and each is folded into the running state with mergeWith.
 */
package com.seltetor.now.android.datastate;

import rx.Observable;

public final class DataStateMerger<T> {

    private final Observable<T> cacheSource;
    private final Observable<T> networkSource;

    public DataStateMerger(Observable<T> cacheSource, Observable<T> networkSource) {
        this.cacheSource = cacheSource;
        this.networkSource = networkSource;
    }

    public Observable<DataState<T>> getDataStates() {
        Observable<DataState<T>> networkStates =
                networkSource
                        .map(DataState::new)
                        .onErrorReturn(DataState::new);

        // Cache errors are dropped; network errors become error states
        Observable<DataState<T>> stateSource = cacheSource != null
                ? Observable.concat(
                    cacheSource
                            .map(DataState::new)
                            .onErrorResumeNext(e -> Observable.empty()),
                    networkStates)
                : networkStates;

        // scan emits every merged state, so cached data appears at once. A later network error
        // keeps that data, marked stale and carrying the error.
        return stateSource.scan(DataState::mergeWith);
    }
}
