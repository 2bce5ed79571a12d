package com.seltetor.now.android.api;

import rx.Single;

public interface RecordingApi {
    /**
     * Queues a download of url and emits its DownloadManager id as a Long.
     */
    Single<Long> getStoredProgress(String url, String mimeType, String contentDisposition, String description);
}
