/*
 * Turns the user id emitted by the session manager into the server call that marks a download as
 * completed, using the repository and download id held by the owning CompleteDownloadCallable.
 */
package com.seltetor.now.android.datasource;

import com.seltetor.now.android.repository.remote.json.downloadmanager.DownloadCompleteRequestDto;
import com.seltetor.now.android.repository.remote.json.downloadmanager.DownloadCompleteResponseDto;

import org.threeten.bp.ZonedDateTime;

import rx.Single;
import rx.functions.Func1;

class CompleteDownloadFlatMap implements Func1<String, Single<? extends DownloadCompleteResponseDto>> {
    final CompleteDownloadCallable callable;

    CompleteDownloadFlatMap(CompleteDownloadCallable callable) {
        this.callable = callable;
    }

    @Override
    public Single<? extends DownloadCompleteResponseDto> call(String sessionId) {
        // The completion time is taken when this runs, not when the callable was made. Because
        // Single.defer rebuilds the chain, each retry sends the time of that attempt.
        DownloadCompleteRequestDto request = new DownloadCompleteRequestDto(ZonedDateTime.now());
        // The emitted user id is passed in the sessionId position, with the download id, the
        // request body and the current profile id.
        return callable.repository.restService.markDownloadAsCompleted(
                sessionId,
                callable.downloadId,
                request,
                callable.repository.getProfileId());
    }
}
