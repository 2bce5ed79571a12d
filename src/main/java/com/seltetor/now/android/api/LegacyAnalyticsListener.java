package com.seltetor.now.android.api;

import com.seltetor.now.android.analytics.tracking.AnalyticsEvent;
import com.seltetor.now.android.analytics.tracking.AppSection;
import com.seltetor.now.android.analytics.tracking.DownloadEvent;
import com.seltetor.now.android.repository.realm.data.Download;

import java.util.HashMap;

/**
 * Its own methods have no bodies, so any implementer must define every one of them.
 */
@Deprecated
public interface LegacyAnalyticsListener extends AnalyticsListener {
    @Deprecated
    void onPinChanged(String action);

    @Deprecated
    void onAnalyticsEvent(AnalyticsEvent event, AppSection section, HashMap<String, Object> params);

    @Deprecated
    void onEpgSelected(String details, AppSection section);

    @Deprecated
    void onDownloadEvent(DownloadEvent event, Download download, String error);

    @Deprecated
    void onSectionChanged(AnalyticsEvent event, String name, AppSection section);

    @Deprecated
    void onPlayerSwitched(AnalyticsEvent event, AppSection section, String from, String to);

    /**
     * Redeclaring this without a body makes the inherited default abstract again, so implementers
     * must supply onLoginRequiredAfterRefresh.
     */
    @Override
    void onLoginRequiredAfterRefresh(String title, String assetId, String assetTitle);

    @Deprecated
    void onHomeTapped(AnalyticsEvent event, String name);

    @Deprecated
    void onSearchQuery(String query);

    /** Reports a download's life-cycle event (started, paused, expired, ...) as onDownloadEvent does. */
    default void trackDownloadEvent(DownloadEvent event, Download download, String error) {
        onDownloadEvent(event, download, error);
    }

    /** Ends the tracking of the given video; no listener keeps per-video state. */
    default void stopTracking(String videoId) {
    }

    /** Entering or leaving a mode (kids): reported as onAnalyticsEvent with the same event and section. */
    default void trackEvent(AnalyticsEvent event, AppSection section, String name, HashMap<String, Object> params) {
        onAnalyticsEvent(event, section, params);
    }

    default void trackEvent(AnalyticsEvent event, AppSection section, HashMap<String, Object> params) {
        onAnalyticsEvent(event, section, params);
    }
}
