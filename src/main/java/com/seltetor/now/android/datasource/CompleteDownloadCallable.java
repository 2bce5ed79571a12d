/*
 * Builds the request chain that reports one download as complete. On each call it takes the user
 * id Single from the repository's session manager and bridges it from RxJava 2 to RxJava 1. It
 * subscribes on the io scheduler and flat-maps through CompleteDownloadFlatMap, which reads back
 * this object's repository and download id.
 */
package com.seltetor.now.android.datasource;

import com.seltetor.now.android.repository.remote.json.downloadmanager.DownloadCompleteResponseDto;

import hu.akarnokd.rxjava.interop.RxJavaInterop;

import java.util.concurrent.Callable;

import rx.Single;
import rx.schedulers.Schedulers;

/**
 * Used as the Single.defer factory in getDownloadComplete, so a fresh chain is built on every
 * subscription and every retry.
 */
class CompleteDownloadCallable implements Callable<Single<DownloadCompleteResponseDto>> {
    final DownloadRepositoryImpl repository;
    final String downloadId;

    CompleteDownloadCallable(DownloadRepositoryImpl repository, String downloadId) {
        this.repository = repository;
        this.downloadId = downloadId;
    }

    @Override
    public Single<DownloadCompleteResponseDto> call() throws Exception {
        return RxJavaInterop.toV1Single(repository.sessionManager.getUserIdObservable())
                .subscribeOn(Schedulers.io())
                .flatMap(new CompleteDownloadFlatMap(this));
    }
}
