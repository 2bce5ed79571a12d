/*
 * Builds the request chain that reports one download as played at a given time. On each call it
 * bridges the session manager's user id Single to RxJava 1, subscribes on the io scheduler and
 * flat-maps through PlayedDownloadFlatMap, which reads this object's repository, date and download
 * id.
 */
package com.seltetor.now.android.datasource;

import com.seltetor.now.android.repository.remote.json.downloadmanager.DownloadPlayedResponseDto;

import hu.akarnokd.rxjava.interop.RxJavaInterop;

import java.util.concurrent.Callable;

import org.threeten.bp.ZonedDateTime;

import rx.Single;
import rx.schedulers.Schedulers;

class PlayedDownloadCallable implements Callable<Single<DownloadPlayedResponseDto>> {
    final DownloadRepositoryImpl repository;
    /**
     * Fixed when getDownloadPlayed creates this object, so every retry resends the same playback
     * time, unlike the completion request, which stamps each attempt.
     */
    final ZonedDateTime date;
    final String downloadId;

    PlayedDownloadCallable(DownloadRepositoryImpl repository, ZonedDateTime date, String downloadId) {
        this.repository = repository;
        this.date = date;
        this.downloadId = downloadId;
    }

    @Override
    public Single<DownloadPlayedResponseDto> call() throws Exception {
        return RxJavaInterop.toV1Single(repository.sessionManager.getUserIdObservable())
                .subscribeOn(Schedulers.io())
                .flatMap(new PlayedDownloadFlatMap(this));
    }
}
