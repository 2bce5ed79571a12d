/*
 * Fans analytics callbacks out to a list of trackers. onStarted builds the list from app
 * preferences and starts each tracker. Most other callbacks then loop over the list in
 * registration order and call the same method on each, so events sent before onStarted reach no
 * tracker. A few callbacks have empty bodies and forward nothing, and four forward only while a
 * kids profile is active. No loop catches exceptions, so a tracker that throws stops delivery to
 * the trackers registered after it.
 */
package com.seltetor.now.android.analytics.tracking;

import android.content.Context;

import com.seltetor.now.android.AppComponents;
import com.seltetor.now.android.api.AnalyticsListener;
import com.seltetor.now.android.api.LegacyAnalyticsListener;
import com.seltetor.now.android.model.channelGroupGridModel.ChannelGridItem;
import com.seltetor.now.android.model.flagr.FlagrConfigItem;
import com.seltetor.now.android.pojos.ChannelItem;
import com.seltetor.now.android.pojos.ProgramItem;
import com.seltetor.now.android.pojos.VideoItem;
import com.seltetor.now.android.presentation.video.exo.VideoMetadata;
import com.seltetor.now.android.repository.realm.data.Download;
import com.seltetor.now.android.repository.realm.data.EditorialItem;
import com.seltetor.now.android.utils.Pair;
import com.seltetor.now.settings.repository.AppPreferences;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.network.di.NetworkModule;
import retrofit2.HttpException;

/**
 * Dispatches tracking events across multiple trackers.
 * 
 */
public class TrackingDispatcher implements LegacyAnalyticsListener {

    /**
     * Registration order is delivery order. Only onStarted adds to this unsynchronised ArrayList,
     * so onStarted must not run while another thread is looping over it.
     */
    private final List<AnalyticsListener> trackers = new ArrayList<>();
    private final Context context;
    /**
     * This field is null until onStarted runs. onNotificationOverlayDisplayed and onNotificationOverlayButtonClicked forward
     * nothing while it is null.
     */
    private AppPreferences settings;

    public TrackingDispatcher(Context context) {
        // Keeping the application context means trackers created later in onStarted receive a
        // context that is not tied to any activity's lifetime.
        this.context = context.getApplicationContext();
        AppComponents.getAppManager().getDeviceIdentity();
    }

    /**
     * Empty body: PIN changes are not forwarded to any tracker.
     */
    @Override
    public void onPinChanged(String action) {
    }

    @Override
    public void onTvGuideScreenViewed(String requestId) {
        for(AnalyticsListener tracker : trackers) {
            tracker.onTvGuideScreenViewed(requestId);
        }
    }


    /**
     * Empty body: the event, section and parameter map are dropped, so no tracker receives generic
     * events through this path.
     */
    @Override
    public void onAnalyticsEvent(AnalyticsEvent event, AppSection appSection, HashMap<String, Object> statusParam) {

    }

    @Override
    public void onMyListScreenViewed(String requestId) {
        for(AnalyticsListener tracker : trackers) {
            tracker.onMyListScreenViewed(requestId);
        }
    }

    /**
     * Empty body: EPG tab selections are not forwarded.
     */
    @Override
    public void onEpgSelected(String tabId, AppSection section) {

    }

    @Override
    public void onPlayerReleased() {
        for(AnalyticsListener tracker : trackers) {
            tracker.onPlayerReleased();
        }
    }

    @Override
    public void onUserSignedIn(String error) {
        for(AnalyticsListener tracker : trackers) {
            tracker.onUserSignedIn(error);
        }
    }

    @Override
    public void onSettingsScreenViewed(String error) {
        for(AnalyticsListener tracker : trackers) {
            tracker.onSettingsScreenViewed(error);
        }
    }

    /**
     * The HTTP exception object is passed through as is, so each tracker reads its own details
     * from it.
     */
    @Override
    public void onHttpError(HttpException error) {
        for(AnalyticsListener tracker : trackers) {
            tracker.onHttpError(error);
        }
    }

    @Override
    public void onMenuButtonTapped(String requestId) {
        for(AnalyticsListener tracker : trackers) {
            tracker.onMenuButtonTapped(requestId);
        }
    }

    /**
     * Empty body: download lifecycle events reach no tracker through this callback.
     * onDownloadStarted, onDownloadCompleted and the other download methods forward separately.
     */
    @Override
    public void onDownloadEvent(DownloadEvent downloadEvent, Download download, String error) {

    }

    /**
     * Empty body, like onPlayerSwitched below: section changes are not forwarded.
     */
    @Override
    public void onSectionChanged(AnalyticsEvent event, String name, AppSection section) {

    }

    @Override
    public void onPlayerSwitched(AnalyticsEvent event, AppSection section, String from, String to) {

    }

    /**
     * Arguments are forwarded unchanged. FirebaseTracker, for one, logs the load time truncated to
     * whole seconds.
     */
    @Override
    public void onPlaybackDelay(VideoMetadata metadata, org.threeten.bp.Duration loadTime, String requestId) {
        for(AnalyticsListener tracker : trackers) {
            tracker.onPlaybackDelay(metadata, loadTime, requestId);
        }
    }

    @Override
    public void onPlaybackFailed(VideoMetadata metadata, ExoPlaybackException error, String requestId) {
        for(AnalyticsListener tracker : trackers) {
            tracker.onPlaybackFailed(metadata, error, requestId);
        }
    }

    @Override
    public void onBufferingChanged(boolean isBuffering) {
        for(AnalyticsListener tracker : trackers) {
            tracker.onBufferingChanged(isBuffering);
        }
    }

    @Override
    public void onUserSettingsUpdated(String player, String error) {
        for(AnalyticsListener tracker : trackers) {
            tracker.onUserSettingsUpdated(player, error);
        }
    }

    @Override
    public void onChannelCardClicked(ChannelItem channel, AnalyticsListener.RequestParamsBuilder requestParamsBuilder) {
        for(AnalyticsListener tracker : trackers) {
            tracker.onChannelCardClicked(channel, requestParamsBuilder);
        }
    }

    /**
     * The debug line is written before the loop, so it appears even when no trackers are
     * registered yet.
     */
    @Override
    public void onPlaybackResumed(VideoMetadata metadata, String requestId, org.threeten.bp.Duration fromPosition, org.threeten.bp.Duration toPosition) {
        timber.log.Timber.d("trackPlaybackResumed");
        for (AnalyticsListener tracker : trackers) {
            tracker.onPlaybackResumed(metadata, requestId, fromPosition, toPosition);
        }
    }

    @Override
    public void onCatchUpScreenViewed(String requestId) {
        for(AnalyticsListener tracker : trackers) {
            tracker.onCatchUpScreenViewed(requestId);
        }
    }

    @Override
    public void onDownloadError(String type, Download download, Throwable throwable) {
        for(AnalyticsListener tracker : trackers) {
            tracker.onDownloadError(type, download, throwable);
        }
    }

    @Override
    public void onDownloadsScreenViewed(String requestId) {
        for(AnalyticsListener tracker : trackers) {
            tracker.onDownloadsScreenViewed(requestId);
        }
    }

    /**
     * The raw state code is forwarded. Each tracker decides which codes it reports, and
     * FirebaseTracker drops codes it has no name for.
     */
    @Override
    public void onPlaybackStateChanged(VideoMetadata metadata, int state) {
        for(AnalyticsListener tracker : trackers) {
            tracker.onPlaybackStateChanged(metadata, state);
        }
    }

    @Override
    public void onChannelGridSelected(ChannelGridItem channel, AnalyticsListener.RequestParamsBuilder requestParamsBuilder) {
        for(AnalyticsListener tracker : trackers) {
            tracker.onChannelGridSelected(channel, requestParamsBuilder);
        }
    }

    @Override
    public void onDownloadStarted(String contentId, String contentTitle, String contentGroup, String thumbnailUrl) {
        for(AnalyticsListener tracker : trackers) {
            tracker.onDownloadStarted(contentId, contentTitle, contentGroup, thumbnailUrl);
        }
    }

    @Override
    public void onChannelsScreenViewed(String language) {
        for(AnalyticsListener tracker : trackers) {
            tracker.onChannelsScreenViewed(language);
        }
    }

    @Override
    public void onLoginRequiredAfterRefresh(String userId, String sessionId, String status) {
        for(AnalyticsListener tracker : trackers) {
            tracker.onLoginRequiredAfterRefresh(userId, sessionId, status);
        }
    }

    @Override
    public void onMobileTvOtp() {
        for(AnalyticsListener tracker : trackers) {
            tracker.onMobileTvOtp();
        }
    }

    @Override
    public void onVideoDetailScreenViewed(ProgramItem program, VideoItem video, String entryPoint) {
        timber.log.Timber.d("trackScreenVideoDetail, referrer: %s", entryPoint);
        for(AnalyticsListener tracker : trackers) {
            tracker.onVideoDetailScreenViewed(program, video, entryPoint);
        }
    }

    @Override
    public void onEditorialSelected(EditorialItem item, AnalyticsListener.RequestParamsBuilder parameterBuilder) {
        for(AnalyticsListener tracker : trackers) {
            tracker.onEditorialSelected(item, parameterBuilder);
        }
    }

    /**
     * Empty body: home taps are not forwarded.
     */
    @Override
    public void onHomeTapped(AnalyticsEvent event, String target) {

    }

    /**
     * The same ParamMap object goes to every tracker. FirebaseTracker casts values by key, so
     * values must have the types it expects.
     */
    @Override
    public void onSettingsChanged(AnalyticsListener.ParamMap params) {
        for(AnalyticsListener tracker : trackers) {
            tracker.onSettingsChanged(params);
        }
    }

    @Override
    public void onVideoSelected(VideoItem video, AnalyticsListener.RequestParamsBuilder parameterBuilder, ProgramItem program) {
        for(AnalyticsListener tracker : trackers) {
            tracker.onVideoSelected(video, parameterBuilder, program);
        }
    }

    @Override
    public void onDownloadCompleted(String query) {
        for(AnalyticsListener tracker : trackers) {
            tracker.onDownloadCompleted(query);
        }
    }

    /**
     * playId in the log is the request id, which lets a debug trace pair this start with later
     * playback callbacks.
     */
    @Override
    public void onMetadataLoaded(VideoMetadata metadata, org.threeten.bp.Duration loadTime, String requestId, boolean isAd, AnalyticsListener.RequestParamsBuilder parameterBuilder) {
        timber.log.Timber.d("trackPlaybackStart: playId=%s", requestId);
        for(AnalyticsListener tracker : trackers) {
            tracker.onMetadataLoaded(metadata, loadTime, requestId, isAd, parameterBuilder);
        }
    }

    @Override
    public void onSkipBackward(VideoMetadata metadata) {
        for(AnalyticsListener tracker : trackers) {
            tracker.onSkipBackward(metadata);
        }
    }

    @Override
    public void onAdCompleted(VideoMetadata metadata) {
        for(AnalyticsListener tracker : trackers) {
            tracker.onAdCompleted(metadata);
        }
    }

    @Override
    public void onHomeScreenViewed(String category) {
        for(AnalyticsListener tracker : trackers) {
            tracker.onHomeScreenViewed(category);
        }
    }

    @Override
    public void onPictureInPicture(VideoMetadata metadata) {
        for(AnalyticsListener tracker : trackers) {
            tracker.onPictureInPicture(metadata);
        }
    }

    /**
     * Empty body: search queries arriving here are dropped. Search results are reported through
     * onSearchPerformed instead.
     */
    @Override
    public void onSearch(String query) {

    }

    @Override
    public void onPlaybackPaused(VideoMetadata metadata, String requestId, org.threeten.bp.Duration loadTime, org.threeten.bp.Duration liveTime) {
        timber.log.Timber.d("trackPlaybackPaused");
        for(AnalyticsListener tracker : trackers) {
            tracker.onPlaybackPaused(metadata, requestId, loadTime, liveTime);
        }
    }

    /**
     * This gate reads preferences from NetworkModule.analyticsConfig on every call, unlike the
     * overlay gates, which use the cached settings. When the profile is not a kids profile, the
     * method returns before any tracker is called.
     */
    @Override
    public void onButtonClicked(String userId, String language, String mode) {
        if (!NetworkModule.analyticsConfig.getAppPreferences().isKidsProfile()) return;
        for(AnalyticsListener tracker : trackers) {
            tracker.onButtonClicked(userId, language, mode);
        }
    }

    /**
     * Each call appends a fresh set of trackers without clearing the list, so calling this more
     * than once would deliver every later event to duplicates. The cached settings also enable the
     * overlay gates.
     */
    @Override
    public void onStarted() {
        settings = NetworkModule.analyticsConfig.getAppPreferences();

        // SegmentEventTracker is added only on TV devices and WelredorEventTracker only in debug
        // builds. FirebaseTracker and ConsentSdkInitializer are always added.
        if(settings.isTvDevice()) {
            trackers.add(new SegmentEventTracker(context));
        }
        trackers.add(new FirebaseTracker(context));

        if(settings.isDebugBuild()) {
            trackers.add(new WelredorEventTracker(context));
        }

        trackers.add(new ConsentSdkInitializer(context));

        // onStarted reaches the trackers only after all of them are registered, in the same order
        // events will use.
        for(AnalyticsListener tracker : trackers) {
            tracker.onStarted();
        }
    }

    @Override
    public void onFatalError(Throwable throwable) {
        for(AnalyticsListener tracker : trackers) {
            tracker.onFatalError(throwable);
        }
    }

    @Override
    public void onSearchPerformed(String status) {
        for(AnalyticsListener tracker : trackers) {
            tracker.onSearchPerformed(status);
        }
    }

    @Override
    public void onTrackSelectionChanged(VideoMetadata metadata, Pair<Format, Format> format, String requestId) {
        for(AnalyticsListener tracker : trackers) {
            tracker.onTrackSelectionChanged(metadata, format, requestId);
        }
    }

    @Override
    public void onFlagsUpdated(List<FlagrConfigItem> result) {
        for(AnalyticsListener tracker : trackers) {
            tracker.onFlagsUpdated(result);
        }
    }

    /**
     * Arguments are forwarded in the order received. The dispatcher does not check or interpret
     * them.
     */
    @Override
    public void onDownloadCancelled(String userId, String deviceSerialNumber, String brandName) {
        for(AnalyticsListener tracker : trackers) {
            tracker.onDownloadCancelled(userId, deviceSerialNumber, brandName);
        }
    }

    @Override
    public void onLogIntoTvScreenViewed() {
        for(AnalyticsListener tracker : trackers) {
            tracker.onLogIntoTvScreenViewed();
        }
    }

    @Override
    public void onKidsScreenViewed(String channel) {
        for(AnalyticsListener tracker : trackers) {
            tracker.onKidsScreenViewed(channel);
        }
    }

    /**
     * Same per-call kids-profile gate as onButtonClicked.
     */
    @Override
    public void onButtonClickEvent(String contentTitle, String category, String channel, String userId) {
        if (!NetworkModule.analyticsConfig.getAppPreferences().isKidsProfile()) return;
        for(AnalyticsListener tracker : trackers) {
            tracker.onButtonClickEvent(contentTitle, category, channel, userId);
        }
    }

    @Override
    public void onDownloadExpired(String tabId) {
        for(AnalyticsListener tracker : trackers) {
            tracker.onDownloadExpired(tabId);
        }
    }

    /**
     * Receives the codes from PlaybackMilestoneTracker: 1 to 4 for 25, 50, 75 and 90 % of
     * duration, and 5 and 6 for 30 s and 60 s. The parameter named position carries that code, not
     * a time.
     */
    @Override
    public void onPlaybackMilestone(VideoMetadata metadata, int position) {
        for(AnalyticsListener tracker : trackers) {
            tracker.onPlaybackMilestone(metadata, position);
        }
    }

    @Override
    public void onProfileScreenViewed(String requestId) {
        timber.log.Timber.d("trackScreenProfiles: %s", requestId);
        for(AnalyticsListener tracker : trackers) {
            tracker.onProfileScreenViewed(requestId);
        }
    }

    /**
     * The null check comes first, so the || stops before isKidsProfile is called when onStarted
     * has not run.
     */
    @Override
    public void onNotificationOverlayDisplayed(String key, String value) {
        if (settings == null || !settings.isKidsProfile()) return;
        for(AnalyticsListener tracker : trackers) {
            tracker.onNotificationOverlayDisplayed(key, value);
        }
    }

    @Override
    public void onErrorMessageDisplayed(String setting, String state) {
        for(AnalyticsListener tracker : trackers) {
            tracker.onErrorMessageDisplayed(setting, state);
        }
    }

    @Override
    public void onShowmaxScreenViewed(String contentId) {
        for(AnalyticsListener tracker : trackers) {
            tracker.onShowmaxScreenViewed(contentId);
        }
    }

    /**
     * Positions and times arrive as Duration objects, and the dispatcher forwards them without
     * converting units.
     */
    @Override
    public void onPlaybackHeartbeat(VideoMetadata metadata, org.threeten.bp.Duration position, String requestId, org.threeten.bp.Duration loadTime, org.threeten.bp.Duration liveTime) {
        timber.log.Timber.d("trackPlaybackHeartbeat");
        for(AnalyticsListener tracker : trackers) {
            tracker.onPlaybackHeartbeat(metadata, position, requestId, loadTime, liveTime);
        }
    }

    @Override
    public void onLiveTvScreenViewed(String requestId) {
        timber.log.Timber.d("trackScreenLiveTv: %s", requestId);
        for(AnalyticsListener tracker : trackers) {
            tracker.onLiveTvScreenViewed(requestId);
        }
    }

    @Override
    public void onSkipForward(VideoMetadata metadata) {
        for(AnalyticsListener tracker : trackers) {
            tracker.onSkipForward(metadata);
        }
    }

    @Override
    public void onGroupChannelSelected(com.seltetor.now.android.model.channelGroup.ChannelItem channel, AnalyticsListener.RequestParamsBuilder requestParamsBuilder) {
        for(AnalyticsListener tracker : trackers) {
            tracker.onGroupChannelSelected(channel, requestParamsBuilder);
        }
    }

    @Override
    public void onNotificationOverlayButtonClicked(String userId, String type, String status) {
        // Same kids-profile gate as onNotificationOverlayDisplayed, read from the settings cached in onStarted.
        if (settings == null || !settings.isKidsProfile()) return;
        for(AnalyticsListener tracker : trackers) {
            tracker.onNotificationOverlayButtonClicked(userId, type, status);
        }
    }

    /**
     * forKids is forwarded as is. No kids-profile gate applies to this callback.
     */
    @Override
    public void onDownloadDeleted(String rating, String rawRating, String country, boolean forKids) {
        for(AnalyticsListener tracker : trackers) {
            tracker.onDownloadDeleted(rating, rawRating, country, forKids);
        }
    }


    /**
     * The query is routed through this class's own onDownloadCompleted, so each tracker receives
     * it in onDownloadCompleted and none receives a search-specific call.
     */
    @Override
    public void onSearchQuery(String query) {
        onDownloadCompleted(query);
    }
}
