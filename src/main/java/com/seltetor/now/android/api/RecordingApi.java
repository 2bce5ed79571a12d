package com.seltetor.now.android.api;

import rx.Single;

public interface RecordingApi {
    /**
     * The stored progress is a Long, and fetching it needs both a token and an account token.
     */
    Single<Long> getStoredProgress(String id, String platformId, String token, String accountToken);
}
