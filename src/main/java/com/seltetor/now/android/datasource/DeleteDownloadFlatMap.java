package com.seltetor.now.android.datasource;

import com.seltetor.now.android.repository.remote.json.downloadmanager.SimpleDownloadResponseDto;

import rx.Single;
import rx.functions.Func1;

/**
 * Second stage of syncDownload: it sends the server delete for the stored download id with the
 * current profile id.
 */
class DeleteDownloadFlatMap implements Func1<String, Single<? extends SimpleDownloadResponseDto>> {
    final DeleteDownloadCallable callable;

    DeleteDownloadFlatMap(DeleteDownloadCallable callable) {
        this.callable = callable;
    }

    @Override
    public Single<? extends SimpleDownloadResponseDto> call(String sessionId) {
        return callable.repository.restService.deleteDownload(sessionId, callable.downloadId, callable.repository.getProfileId());
    }
}
