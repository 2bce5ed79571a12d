package com.seltetor.now.android.datasource;

import com.seltetor.now.android.repository.remote.json.downloadmanager.DownloadPlayedRequestDto;
import com.seltetor.now.android.repository.remote.json.downloadmanager.DownloadPlayedResponseDto;

import rx.Single;
import rx.functions.Func1;

/**
 * Second stage of the played call: it receives the user id and sends the caller's playedAt date
 * for the stored download id.
 */
class PlayedDownloadFlatMap implements Func1<String, Single<? extends DownloadPlayedResponseDto>> {
    final PlayedDownloadCallable callable;

    PlayedDownloadFlatMap(PlayedDownloadCallable callable) {
        this.callable = callable;
    }

    @Override
    public Single<? extends DownloadPlayedResponseDto> call(String sessionId) {
        DownloadPlayedRequestDto request = new DownloadPlayedRequestDto(callable.date);
        // The profile id is read when the request is built, so a retried call sends the current
        // one.
        return callable.repository.restService.markDownloadAsPlayed(sessionId, callable.downloadId, request, callable.repository.getProfileId());
    }
}
