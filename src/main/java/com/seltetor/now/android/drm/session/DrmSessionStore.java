/*
 * Declares per-content storage for DRM sessions, kept in separate ticket, download, streaming and
 * SD streaming slots, plus a retry-playback flag. Loaders take a Boolean that can skip or override
 * the cached copy, and may return null.
 */
package com.seltetor.now.android.drm.session;

import com.seltetor.now.android.repository.remote.json.session.DrmSessionDto;

public interface DrmSessionStore {

    void saveDownloadSession(DrmSessionDto session, String contentId);

    DrmSessionDto loadTicketSession(String contentId);

    void clearSessionExpiry(String contentId);

    void saveTicketSession(DrmSessionDto session, String contentId);

    void setRetryPlayback(String contentId, boolean retryPlayback);

    DrmSessionDto loadDownloadSession(String contentId, Boolean forceFetch);

    void saveSdStreamingSession(DrmSessionDto session, String contentId);

    void saveStreamingSession(DrmSessionDto session, String contentId);

    DrmSessionDto loadSdStreamingSession(String contentId, Boolean forceFetch);

    boolean isRetryPlayback(String contentId);

    DrmSessionDto loadStreamingSession(String contentId, Boolean forceFetch);
}
