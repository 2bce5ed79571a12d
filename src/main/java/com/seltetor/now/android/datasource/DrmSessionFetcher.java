/*
 * Builds the ticket-session pipeline when createDrmSession's defer subscribes. The user id stream
 * yields a token, and OldDeviceDeregisterFunc may deregister this device before passing the token
 * on. VodAuthorisationMapper then returns a stored or newly authorised session. Both steps read
 * the repository and forceRefresh through this object.
 */
package com.seltetor.now.android.datasource;

import com.seltetor.now.android.repository.remote.json.session.DrmSessionDto;

import hu.akarnokd.rxjava.interop.RxJavaInterop;

import java.util.concurrent.Callable;

import rx.Single;

/**
 * simple function to obtain a DrmSession from the remote user service
 *
 */
/*package*/ class DrmSessionFetcher implements Callable<Single<DrmSessionDto>> {

    /*package*/ final DrmDeviceRepository repository;

    /*package*/ final boolean forceRefresh;

    DrmSessionFetcher(DrmDeviceRepository repository, boolean forceRefresh) {
        this.repository = repository;
        this.forceRefresh = forceRefresh;
    }

    @Override
    public Single<DrmSessionDto> call() throws Exception {
        return RxJavaInterop.toV1Single(repository.sessionProvider.getUserIdObservable())
                .flatMap(new OldDeviceDeregisterFunc(this))
                .flatMap(new VodAuthorisationMapper(this));
    }

}
