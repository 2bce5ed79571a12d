/*
 * Builds the request chain that deletes one download on the server. On each call it bridges the
 * session manager's user id Single to RxJava 1, subscribes on the io scheduler and flat-maps the
 * emitted value through DeleteDownloadFlatMap.
 */
package com.seltetor.now.android.datasource;

import com.seltetor.now.android.repository.remote.json.downloadmanager.SimpleDownloadResponseDto;

import hu.akarnokd.rxjava.interop.RxJavaInterop;

import java.util.concurrent.Callable;

import rx.Single;
import rx.schedulers.Schedulers;

/**
 * syncDownload uses this as the Single.defer factory, so each retry builds the chain again.
 */
class DeleteDownloadCallable implements Callable<Single<SimpleDownloadResponseDto>> {
    final DownloadRepositoryImpl repository;
    final String downloadId;

    DeleteDownloadCallable(DownloadRepositoryImpl repository, String downloadId) {
        this.repository = repository;
        this.downloadId = downloadId;
    }

    @Override
    public Single<SimpleDownloadResponseDto> call() throws Exception {
        return RxJavaInterop.toV1Single(repository.sessionManager.getUserIdObservable())
                .subscribeOn(Schedulers.io())
                .flatMap(new DeleteDownloadFlatMap(this));
    }
}
