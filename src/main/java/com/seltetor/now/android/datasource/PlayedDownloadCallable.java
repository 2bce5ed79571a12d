package com.seltetor.now.android.datasource;

import com.seltetor.now.android.repository.remote.json.downloadmanager.DownloadPlayedResponseDto;

import f.a.a.a.a;

import java.util.concurrent.Callable;

import org.threeten.bp.s;

import rx.Single;
import rx.schedulers.Schedulers;

/**
 * Deferred body of getDownloadPlayed; it waits on the io scheduler for the user id, then hands off
 * to PlayedDownloadFlatMap.
 */
class PlayedDownloadCallable implements Callable<Single<DownloadPlayedResponseDto>> {
    final DownloadRepositoryImpl repository;
    final s date;
    final String downloadId;

    PlayedDownloadCallable(DownloadRepositoryImpl repository, s date, String downloadId) {
        this.repository = repository;
        this.date = date;
        this.downloadId = downloadId;
    }

    @Override
    public Single<DownloadPlayedResponseDto> call() throws Exception {
        return a.a(repository.sessionManager.getUserIdObservable())
                .subscribeOn(Schedulers.io())
                .flatMap(new PlayedDownloadFlatMap(this));
    }
}
