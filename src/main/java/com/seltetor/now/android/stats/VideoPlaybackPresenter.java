/*
 * Drives one ExoVideoPlayer on behalf of a PlayerView, from loading an item through authorization,
 * playback and teardown. startPlayback stores the metadata and resolved start position, then
 * initiatePlayback either fetches a watermark token first (live with isCaptionsOn) or calls
 * initializePlayback directly. For streamed items, initializePlayback uses the network check to
 * trigger the authorizer, whose callback starts the player session, heartbeat and event
 * subscriptions. Player listener events feed analytics, bookmark saving and view updates.
 * deinitializePlayback is the shared teardown for lifecycle stops, view detach and inactivity.
 * Bookmarks are also cached in a static map that every instance shares.
 */
package com.seltetor.now.android.stats;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.support.v4.media.session.MediaSessionCompat;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import com.seltetor.now.android.AppComponents;
import com.seltetor.now.android.ServiceModule;
import com.seltetor.now.android.api.AnalyticsListener;
import com.seltetor.now.android.api.MetadataApi;
import com.seltetor.now.android.api.SessionManager;
import com.seltetor.now.android.channel.ErrorLoggingObserver;
import com.seltetor.now.android.channel.PlaceholderState;
import com.seltetor.now.android.analytics.tracking.PlaybackMilestoneTracker;
import com.seltetor.now.android.watermark.WatermarkTokenService;
import com.seltetor.now.android.common.network.NetworkStateMonitor;
import com.seltetor.now.android.common.StringUtils;
import com.seltetor.now.android.common.events.ErrorCodeEvent;
import com.seltetor.now.android.common.events.EventBus;
import com.seltetor.now.android.model.player.AudioLanguage;
import com.seltetor.now.android.pojos.WatermarkAccessToken;
import com.seltetor.now.android.presentation.base.BasePresenter;
import com.seltetor.now.android.presentation.player.authorization.VideoAuthorizationException;
import com.seltetor.now.android.presentation.player.authorization.VideoAuthorizer;
import com.seltetor.now.android.presentation.player.concurrency.ConcurrencyException;
import com.seltetor.now.android.presentation.video.exo.ExoVideoPlayer;
import com.seltetor.now.android.presentation.video.exo.PlayerEventListener;
import com.seltetor.now.android.presentation.video.exo.PlayerHelper;
import com.seltetor.now.android.presentation.video.exo.VideoMetadata;
import com.seltetor.now.android.presentation.video.exo.VideoPlayerBuilder;
import com.seltetor.now.android.repository.common.DeviceNoLeanBackOutSideHomeException;
import com.seltetor.now.android.repository.common.DeviceProximityModeAlreadyInUseException;
import com.seltetor.now.android.repository.common.DeviceRegistrationLimitReachedException;
import com.seltetor.now.android.repository.common.PlayIntegrityException;
import com.seltetor.now.android.repository.common.WatermarkTokenException;
import com.seltetor.now.android.repository.realm.data.BookMark;
import com.seltetor.now.android.repository.remote.json.session.DrmSessionDto;
import com.seltetor.now.android.repository.worker.WorkScheduler;
import com.seltetor.now.android.bookmark.BookmarkStorage;
import com.seltetor.now.android.utils.Pair;
import com.seltetor.now.android.utils.SessionIdHolder;
import com.seltetor.now.settings.repository.AppPreferences;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.offline.StreamKey;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.Timeline;

import app.network.di.NetworkModule;
import app.media.base.ui.R;

import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Presenter state is mutated from the main thread by the Rx observers, which all observe on
 * AndroidSchedulers.mainThread(), and by the player listener callbacks. startPlayback must run
 * before initiatePlayback, restartPlayback or initializePlayback, because those dereference
 * metadata.
 */
public class VideoPlaybackPresenter extends BasePresenter<PlayerView> implements PlayerPresenter {

    private AppPreferences settings;
    private ExoVideoPlayer player;
    private Context context;
    private AnalyticsListener analytics;
    private String deviceId;
    private MetadataApi contentRepository;
    private SessionManager deviceInfo;
    private BookmarkStorage bookmarkRepository;
    private WatermarkTokenService watermarkRepository;
    private VideoAuthorizer authorizer;
    /**
     * Wall-clock millis captured in initializePlayback; trackPlaybackStart subtracts it from the
     * current time to report the start delay.
     */
    private long playbackStartTime;
    /**
     * Set once the delay has been reported and cleared again in initializePlayback, so one delay
     * event is sent per initialization even though both STATE_PLAYING and the first rendered frame
     * call trackPlaybackStart.
     */
    private boolean playbackDelaySent = false;
    /**
     * Set in trackPlaybackStart and cleared in deinitializePlayback, so onPlayerReleased is only
     * reported for a session that actually started.
     */
    private boolean viewingDurationTracked = false;

    /**
     * Static, so it outlives any one presenter: it maps a media id to its genRefId and the last
     * saved position in seconds. A later save for the same media id replaces the earlier entry.
     */
    private static HashMap<String, Pair<String, Long>> bookmarks = new HashMap<>();

    private VideoMetadata metadata;
    private Heartbeat heartbeat = new Heartbeat();
    private boolean overrideMobileData;
    /**
     * Holds the ErrorCodeEvent subscription made in subscribeNetworkState; a non-null value stops
     * a second subscription from being made.
     */
    private Disposable watermarkSubscription;
    private PlaybackMilestoneTracker playbackTracker;
    private String sessionId;
    private AnalyticsListener.RequestParamsBuilder authorizationInfo;
    /**
     * Counts silent retries in handlePlaybackError; it is reset to 0 each time the player reaches
     * STATE_PLAYING, so only consecutive failures add up.
     */
    private int errorRetryCount = 0;
    /**
     * When true, the next onNetworkStateChanged call that is not blocked by the metered-network
     * check runs the authorizer again and clears the flag.
     */
    private boolean autoPaused;
    /**
     * Holds the inactivity subscription; disposed with the others in stopSubscriptions.
     */
    private Disposable interactionSubscription;
    /**
     * The in-flight watermark token request, kept so stopSubscriptions can cancel it during
     * teardown.
     */
    private Disposable watermarkTokenRequest;

    public VideoPlaybackPresenter(Context context) {
        this.context = context;
        ServiceModule serviceModule = AppComponents.getAppManager();
        settings = NetworkModule.INSTANCE.provideSettingsRepository();
        analytics = serviceModule.requireTrackingManager();
        contentRepository = serviceModule.createBookmarkRepository();
        deviceInfo = serviceModule.getSessionManager();
        bookmarkRepository = serviceModule.getBookmarkStorage();
        watermarkRepository = serviceModule.createWatermarkRepository();
        playbackTracker = new PlaybackMilestoneTracker();
        // The authorizer reports back through this callback; a valid DRM session is the point
        // where the player is actually started.
        authorizer = serviceModule.createAuthorizationPresenter(context, new VideoAuthorizer.Callback() {
            @Override
            public void onSessionReceived(DrmSessionDto session) {
                timber.log.Timber.d("onVideoAuthorized()");
                // Only a session that passes isValidDrmSession reaches the player; anything else
                // is routed to handlePlaybackError and so counts toward the retry limit.
                if (session.isValidDrmSession()) {
                    player.setDrmSessionDto(session);
                    // The session starts before the view check, so playback proceeds even if the
                    // view has already detached; only the ad setup needs the view.
                    startPlaybackSession();
                    PlayerView view = getView();
                    if (view == null) {
                        return;
                    }
                    view.setupAds();
                } else {
                    handlePlaybackError(new VideoAuthorizationException("Invalid DRM Session"));
                }
            }

            @Override
            public void setLoading(boolean show) {
                timber.log.Timber.d("authorization: %s", show ? "STARTED" : "COMPLETED");
                PlayerView view = getView();
                if (view ==  null) {
                    return;
                }

                view.setLoading(show);
            }

            @Override
            public void onError(Throwable error) {
                timber.log.Timber.e(error, "onVideoAuthorizationFailed");
                PlayerView view = getView();
                if(view == null) {
                    return;
                }

                // The three device-related causes go straight to a dedicated view message without
                // retrying; every other authorization error takes the retry path in
                // handlePlaybackError.
                if (error.getCause() instanceof DeviceRegistrationLimitReachedException) {
                    timber.log.Timber.e(error,"onVideoAuthorizationFailed: device limit reached");
                    view.showAuthError(error);
                } else if (error.getCause() instanceof DeviceProximityModeAlreadyInUseException) {
                    timber.log.Timber.e(error,"onVideoAuthorizationFailed: Proximity mode already in use");
                    view.showPlaybackError(error);
                } else if (error.getCause() instanceof DeviceNoLeanBackOutSideHomeException) {
                    timber.log.Timber.e(error,"onVideoAuthorizationFailed: No LeanBack Outside home");
                    view.showLoadError(error);
                } else {
                    handlePlaybackError(error);
                }
            }
        });

        PlayerEventListener playerListener = new PlayerEventListener() {

            // Previous value passed to onRepeatModeChanged, used to tell a resume after a pause
            // apart from a first start.
            int lastState = 0;

            @Override
            public void onSessionToken(MediaSessionCompat.Token token) {
                PlayerView view = getView();
                if (view == null) {
                    return;
                }
                view.setMediaSession(token);
            }

            @Override
            public void onPlaybackException(ExoPlaybackException error) {
                timber.log.Timber.e(error, "Playback error");
                handlePlaybackError(error);
            }

            @Override
            public void onPlayerStateChanged(ExoPlayer exoPlayer) {
                PlayerView view = getView();
                if (view == null) {
                    return;
                }
                timber.log.Timber.d("onPlayerCreated");
                view.onPlayerCreated(exoPlayer);
            }

            @Override
            public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
                PlayerView view = getView();
                if (view == null) {
                    return;
                }
                // Display aspect ratio as width times pixel ratio over height: 1440 by 1080 with a
                // pixel ratio of 1.0 gives 1.333. A height of zero or less falls back to 1 to
                // avoid dividing by zero.
                float scale = height <= 0 ? 1f : ((width * pixelWidthHeightRatio) / height);
                timber.log.Timber.d("New aspect ratio: %s", scale);
                view.setAspectRatio(scale);
            }

            @Override
            public void onVideoFormatChanged(Format format) {
                PlayerView view = getView();
                if (view == null) {
                    return;
                }
                // Track changes are reported with the full set of current formats, not just the
                // one that changed, and the same call is made for audio and video.
                analytics.onTrackSelectionChanged(metadata, player.getCurrentFormats(), sessionId);
                view.showVideoFormat(format);
            }

            @Override
            public void onAudioFormatChanged(Format format) {
                PlayerView view = getView();
                if (view == null) {
                    return;
                }
                analytics.onTrackSelectionChanged(metadata, player.getCurrentFormats(), sessionId);
                view.showAudioFormat(format);
            }

            @Override
            public void onRepeatModeChanged(int playbackState) {
                PlayerView view = getView();
                if (view ==  null) {
                    return;
                }
                // Every state value is forwarded to analytics before the switch, including values
                // the switch does not handle.
                analytics.onPlaybackStateChanged(metadata, playbackState);

                switch (playbackState) {
                    case 6:
                        timber.log.Timber.d("STATE_BUFFERING");
                        // Autoplay previews buffer silently; the loading indicator is only shown
                        // for regular playback.
                        if (!player.isAutoplay()) {
                            view.setLoading(true);
                        }
                        break;
                    case 0:
                        timber.log.Timber.d("STATE_NONE");
                        break;
                    case 3:
                        timber.log.Timber.d("STATE_PLAYING");

                        trackPlaybackStart();
                        // Reaching the playing state proves the last retry worked, so the next
                        // error starts counting from zero again.
                        errorRetryCount = 0;

                        // resumed after a pause
                        if (lastState == 2) {
                            analytics.onPlaybackResumed(metadata, sessionId, currentPositionDuration(), getCurrentPosition());
                            heartbeat.startHeartbeat();
                        }

                        playbackTracker.startTracking(player);

                        view.showPlaybackStarted(player.getDuration());
                        break;
                    case 2:
                        timber.log.Timber.d("STATE_PAUSED");
                        analytics.onPlaybackPaused(metadata, sessionId, currentPositionDuration(), getCurrentPosition());
                        // Pausing saves the bookmark so the position survives even if the process
                        // ends while paused.
                        persistPlaybackPosition();
                        playbackTracker.stopTracking();
                        heartbeat.stopHeartbeat();
                        view.showPlaybackPaused();
                        break;
                    case 1:
                        timber.log.Timber.d("STATE_STOPPED");
                        // State 1 stops the heartbeat through the presenter helper and saves the
                        // position, but unlike deinitializePlayback it does not release the player
                        // or dispose subscriptions.
                        stopHeartbeat();
                        persistPlaybackPosition();
                        playbackTracker.stopTracking();
                        view.showPlaybackEnded();
                        break;
                    case 7:
                        timber.log.Timber.d("STATE_ERROR");
                        stopHeartbeat();
                        break;
                }

                lastState = playbackState;
            }

            @Override
            public void onTracksChanged(Timeline trackGroups) {
                // Duration is refreshed on every timeline change so the milestone tracker's
                // percentages match the loaded media.
                playbackTracker.setDuration(player.getDuration().toMillis());
            }

            @Override
            public void onRenderedFirstFrame() {
                trackPlaybackStart();
            }

            // Returns null when there is no player or its position is -1, so analytics receives no
            // position rather than a bogus value.
            private org.threeten.bp.Duration currentPositionDuration() {
                ExoVideoPlayer player = getPlayer();
                if (player == null) {
                    return null;
                }
                long pos = player.getCurrentPosition();
                if (pos == -1) {
                    return null;
                }
                return org.threeten.bp.Duration.ofMillis(pos);
            }
        };

        // A session id is generated up front so events sent before the first startPlayback already
        // carry one.
        refreshSessionId();
        VideoPlayerBuilder builder = new VideoPlayerBuilder();
        builder.setContext(context);
        builder.setPlayerListener(playerListener);
        builder.setHttpClient(serviceModule.createHttpClient(null));
        builder.setUrl(context.getString(R.string.app_name));
        // The built player holds the listener above, so all player callbacks arrive in this
        // presenter from here on.
        player = builder.build();

        // The context is cast to LifecycleOwner for these three observers, so it must also be one.
        player.seekPosition.observe((LifecycleOwner) context, (Observer<Long>) pos -> {
            PlayerView view = getView();
            if (view != null) {
                view.showAutoPlayCountdown(pos);
            }
        });

        player.controlsVisible.observe((LifecycleOwner) context, show -> {
            PlayerView view = ((PlayerView) getView());
            if (show && view != null) {
                view.showPlaybackEnded();
            }
        });

        player.fullscreenState.observe((LifecycleOwner) context, fullscreen -> {
            PlayerView view = (PlayerView)getView();
            if (fullscreen && view != null) {
               view.hideLoading();
            }
        });

    }

    /**
     * Forwards ErrorCodeEvent codes to onNetworkStateChanged as network states; the view check
     * drops events that arrive after detach.
     */
    private void subscribeNetworkState() {
        if (watermarkSubscription != null) {
            return;
        }

        // subscribeOn only affects subscription to the bus; delivery is moved to the main thread
        // so view and player calls happen there.
        watermarkSubscription = EventBus.getInstance().ofType(ErrorCodeEvent.class)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeWith(new ErrorLoggingObserver<ErrorCodeEvent>() {
                    @Override
                    public void onNext(ErrorCodeEvent errorCodeEvent) {
                        PlayerView playerView = getView();
                        if (playerView == null) {
                            return;
                        }
                        onNetworkStateChanged(errorCodeEvent.getCode());
                    }
                });
    }

    private void subscribeUserInteraction() {
        // A timeout of zero or less turns the inactivity check off entirely.
        long timeoutMinutes = settings.getInactivityTimeout().toMinutes();
        if (timeoutMinutes <= 0 || interactionSubscription != null) {
            return;
        }
        // startWith seeds the debounce, so the countdown begins at subscription; each
        // PlaceholderState event restarts it, and an item only passes after timeoutMinutes with no
        // new event. With 30 minutes and no events, playback is torn down 30 minutes after
        // subscribing.
        interactionSubscription = EventBus.getInstance().ofType(PlaceholderState.class)
            .startWith(new PlaceholderState())
            .debounce(timeoutMinutes, TimeUnit.MINUTES, io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribeWith(new ErrorLoggingObserver<PlaceholderState>() {
                @Override
                public void onNext(PlaceholderState state) {
                    timber.log.Timber.d("onUserInteractionEvent");
                    PlayerView view = getView();
                    if (view == null) {
                        return;
                    }
                    // Teardown runs before the warning, so the player is already released when the
                    // user sees it and must restart playback explicitly.
                    deinitializePlayback();
                    view.showInactivityWarning();
                }
            });
    }

    /**
     * Static, so it empties the cache for every presenter instance at once.
     */
    public static void clearBookmarks() {
        if (bookmarks != null && bookmarks.size() > 0) {
            bookmarks.clear();
        }
    }

    /**
     * Order matters: the bookmark is saved before player.release(), since persistPlaybackPosition
     * reads the player's position and started state. Subscriptions are disposed before release so
     * no network or inactivity event can act on a released player.
     */
    private void deinitializePlayback() {
        timber.log.Timber.d("deinitializePlayback");
        // onPlayerReleased is only sent if onAdCompleted was sent for this session, keeping the
        // two analytics events paired.
        if(viewingDurationTracked) {
            analytics.onPlayerReleased();
            viewingDurationTracked = false;
        }
        persistPlaybackPosition();
        playbackTracker.stopTracking();
        authorizer.release();
        stopHeartbeat();

        stopSubscriptions();

        player.release();
        // Clears the DRM flag in PlayerHelper for this teardown.
        PlayerHelper.updateDrmFlag(false);
    }

    /**
     * Ends the current playback (bookmark saved, heartbeat and tracking stopped, player released)
     * before the next item is launched.
     */
    public void stopPlayback() {
        deinitializePlayback();
    }

    private void refreshSessionId() {
        sessionId = SessionIdHolder.Companion.regenerateSessionId();
    }

    private org.threeten.bp.Duration resolveStartPosition(VideoMetadata metadata, org.threeten.bp.Duration startPosition) {
        // Live content never resumes from a bookmark; it always starts at Duration.ZERO.
        if (metadata.isLiveFlag()) {
            return org.threeten.bp.Duration.ZERO;
        }

        String mediaId = metadata.getMediaId();
        String genRefId = metadata.getGenRefId();

        // Compared by reference. Only the exact Duration.ZERO instance triggers a bookmark lookup; any
        // other value, even an equal one, is used as given. Live content always starts at Duration.ZERO.
        if (startPosition == org.threeten.bp.Duration.ZERO) {
            return loadBookmark(mediaId, genRefId, metadata);
        } else {
            return startPosition;
        }
    }

    /**
     * Despite its name, this returns the player's remaining time, with -1 mapped to null; it is
     * used for the pause, resume and live heartbeat reports.
     */
    private org.threeten.bp.Duration getCurrentPosition() {
        long remaining = player.getRemainingTime();
        return -1 == remaining ? null : org.threeten.bp.Duration.ofMillis(remaining);
    }

    /**
     * Returns the live static map itself, so callers that modify it change the cache shared by all
     * instances.
     */
    public static HashMap<String, Pair<String,Long>> getBookmarks() {
        return bookmarks;
    }
    private String getWatermarkToken() {
        return player.getHdntsToken();
    }

    /**
     * Runs from doFinally after the token request ends; playback starts only when a non-empty
     * token was stored, so an error or empty token leaves playback stopped after the error is
     * shown.
     */
    private void startPlaybackIfReady() {
        if (getWatermarkToken() != null && !getWatermarkToken().isEmpty() ) {
            initializePlayback();
        }
    }

    private void trackPlaybackStart() {
        // Autoplay previews are excluded from both the start delay and viewing analytics.
        if (player.isAutoplay()) {
            return;
        }
        timber.log.Timber.d("Track playback start. playbackDelayedSent: %s, videoViewingDurationTracked: %s", playbackDelaySent, viewingDurationTracked);
        if (!playbackDelaySent) {
            playbackDelaySent = true;
            // Example: initializePlayback at 10000 ms and the first frame at 12500 ms gives a
            // reported delay of 2500 ms.
            long playbackDelay = System.currentTimeMillis() - playbackStartTime;
            timber.log.Timber.d("Track playback start. playbackDelay: %d", playbackDelay);
            analytics.onPlaybackDelay(metadata, org.threeten.bp.Duration.ofMillis(playbackDelay), sessionId);
        } else {
            timber.log.Timber.d("Not sending duplicate playback start delay");
        }
        if (!viewingDurationTracked) {
            analytics.onAdCompleted(metadata);
            viewingDurationTracked = true;
        }
    }

    /**
     * Errors go to analytics first, then decide between a silent retry and showing the error. A
     * retry turns on the DRM bypass and restarts through restartPlayback with the current mobile-data
     * override. Up to three retries happen before showError; with errorRetryCount at 0, the counts
     * 0, 1 and 2 retry and the fourth error is shown.
     */
    private void handlePlaybackError(Throwable error) {
        if (error instanceof ExoPlaybackException) {
            // A ConcurrencyException three causes deep sets the count straight to 3, so the error
            // is shown at once with no retry.
            if (error.getCause() != null && error.getCause().getCause() != null
                && error.getCause().getCause().getCause()!= null
                && error.getCause().getCause().getCause() instanceof ConcurrencyException) {
                errorRetryCount = 3;
            }
            analytics.onPlaybackFailed(metadata, (ExoPlaybackException) error, sessionId);

            if (metadata != null && metadata.isLiveFlag() && settings.isCaptionsOn()) {
                try {
                    int playerError = ((ExoPlaybackException) error).errorCode;
                    // For live content with isCaptionsOn, an error code of 2004 whose getSourceException() text
                    // contains "403" uses up two retries. From 0 that leaves a single retry (2,
                    // then 3). Any failure while reading these values is swallowed and leaves the
                    // count unchanged.
                    if (playerError == 2004L && ((ExoPlaybackException) error).getSourceException().toString().contains("403")) {
                        errorRetryCount = errorRetryCount + 2;
                    }
                } catch (Throwable ignored) { }
            }
        }
        // With no view attached the error is dropped: no retry and no message, though analytics
        // has already received ExoPlaybackException failures.
        PlayerView view = getView();
        if (view == null) {
            return;
        }

        if (errorRetryCount < 3) {
            errorRetryCount++;
            // Retries run with the DRM bypass turned on in the player.
            player.enableDrmBypass();
            restartPlayback(overrideMobileData);
            return;
        }
        // Reached once the count is 3 or more; the heartbeat stops but the player is not released
        // here.
        view.showError(error);
        stopHeartbeat();
    }

    private void stopHeartbeat() {
        heartbeat.stopHeartbeat();
    }

    /**
     * Disposes all three Rx handles and nulls them, so startSubscriptions and fetchWatermarkToken
     * can create fresh ones on the next start.
     */
    private void stopSubscriptions() {
        disposeWatermarkSubscription();
        disposeInteractionSubscription();
        if (watermarkTokenRequest != null) {
            watermarkTokenRequest.dispose();
            watermarkTokenRequest = null;
        }
    }

    private void disposeWatermarkSubscription() {
        if (watermarkSubscription != null) {
            watermarkSubscription.dispose();
            watermarkSubscription = null;
        }
    }

    private void disposeInteractionSubscription() {
        if (interactionSubscription != null) {
            interactionSubscription.dispose();
            interactionSubscription = null;
        }
    }

    /**
     * Stores the position under the media id, replacing any earlier entry for that id.
     */
    public static void cacheBookmark(VideoMetadata data, long position) {
        bookmarks.put(data.getMediaId(), new Pair<>(data.getGenRefId(), position));
    }

    /**
     * Shows the token error through the same showError path as playback errors but without
     * retrying.
     */
    private void showWatermarkError(WatermarkTokenException e) {
        PlayerView view = getView();
        if (view == null) {
            return;
        }
        view.showError(e);
        stopHeartbeat();
    }

    private void startPlaybackSession() {
        // The player, heartbeat and start analytics run in this order, so the reported start
        // position is read after the player has been initialized.
        player.initializePlayer();
        heartbeat.startHeartbeat();

        analytics.onMetadataLoaded(metadata, org.threeten.bp.Duration.ofMillis(player.getCurrentPosition()), sessionId, false,  authorizationInfo);

        // Downloaded items skip the network and inactivity subscriptions; streamed items start
        // them here, which does nothing if they already exist.
        if (!metadata.isDownloaded()) {
            startSubscriptions();
        }
    }

    private void onNetworkStateChanged(int state) {
        timber.log.Timber.d("Toggle network state. New network state: %s, override mobile data: %s, autopaused: %s", state, overrideMobileData, autoPaused);
        PlayerView view = getView();
        if (view == null) {
            return;
        }
        // Playback is blocked only when the state is 2 and all three allowances are off: the
        // per-session override, settings.isReady() and the device's mobile-data permission. Any
        // other case resumes only if autoPaused was set.
        if (state == 2 && ! overrideMobileData && ! settings.isReady()
                && ! NetworkModule.INSTANCE.provideDeviceInfoService().isMobileDataAllowed()) {
            autoPaused = true;

            stopHeartbeat();
            // The player is released but the subscriptions stay alive, so a later network event
            // can re-authorize and resume.
            player.release();
            view.showMeteredNetworkWarning();
        } else if (autoPaused) {
            // Re-authorization leads to onSessionReceived, which calls startPlaybackSession again.
            authorizer.authorize();
            autoPaused = false;
        }
    }

    public static void recordPlaybackCount(double lastWatched, ExoVideoPlayer player, AppPreferences settings, VideoMetadata metadata){
        org.threeten.bp.Duration duration = player.getDuration();
        // Counts only when the watched share is above 0.9 and neither duration.isNegative() nor
        // duration.isZero() is true. isPlayable and setLanguage make each media id count at most once;
        // setFontSize stores getVolumeLevel() plus one.
        if (!duration.isNegative() && !duration.isZero() && lastWatched / duration.toMillis() > 0.9f) {
            // With a 100000 ms duration, 95000 ms watched gives 0.95 and counts; 80000 ms gives
            // 0.8 and does not.
            if (!settings.isPlayable(metadata.getMediaId())) {
                settings.setLanguage(metadata.getMediaId());
                settings.setFontSize(settings.getVolumeLevel() + 1);
                timber.log.Timber.d("playback count %d", settings.getVolumeLevel());
            }
        }
    }

    /**
     * Periodic analytics ping for the current metadata; startHeartbeat always disposes any
     * previous timer first, so at most one runs at a time.
     */
    private class Heartbeat {

        Disposable subscription;

        void startHeartbeat() {
            stopHeartbeat();

            // The interval is read from settings on each start, so a changed setting applies at
            // the next start.
            org.threeten.bp.Duration interval = NetworkModule.INSTANCE.provideSettingsRepository().getHeartbeatInterval();
            timber.log.Timber.v("startHeartbeat: %s", interval);

            // Both the initial delay and the period are the interval in whole seconds, so the
            // first ping comes one full interval after start.
            subscription = io.reactivex.Observable.interval(interval.getSeconds(), interval.getSeconds(), TimeUnit.SECONDS, io.reactivex.schedulers.Schedulers.computation())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeWith(new io.reactivex.observers.DisposableObserver<Long>() {
                    @Override
                    public void onNext(Long tick) {
                        boolean live = metadata.isLiveFlag();
                        // VOD heartbeats carry the playback position; live heartbeats carry the
                        // value from the presenter's getCurrentPosition instead, with the other
                        // argument null.
                        analytics.onPlaybackHeartbeat(metadata, live ? null :  currentPositionDuration(), sessionId,  live ? getCurrentPosition() : null, interval);
                    }

                    @Override
                    public void onComplete() {
                        timber.log.Timber.e("This should not happen...");
                    }

                    private org.threeten.bp.Duration currentPositionDuration() {
                        long pos = player.getCurrentPosition();
                        // Unlike the listener's helper, which returns null here, a position of -1
                        // is reported as Duration.ZERO.
                        return -1 == pos ? org.threeten.bp.Duration.ZERO : org.threeten.bp.Duration.ofMillis(pos);
                    }

                    @Override
                    public void onError(Throwable t) {
                        timber.log.Timber.e(t,"This should not happen...");
                    }
                });
        }

        void stopHeartbeat() {
            timber.log.Timber.v("stopHeartbeat");
            if(subscription != null) {
                subscription.dispose();
                subscription = null;
            }
        }
    }

    @SuppressLint("RxDefaultScheduler")
    public void fetchWatermarkToken(String channelTag) {
        // A missing quality setting is sent as an empty string.
        String quality = (String) (Optional.ofNullable(settings.getSelectedQuality()).orElse(""));
        VideoPlaybackPresenter videoPlaybackPresenter = this;
        // The old token is cleared first, so startPlaybackIfReady cannot start with a token from
        // an earlier request.
        setWatermarkToken("");
        if (channelTag != null && !channelTag.isEmpty()) {
            // The request is held in watermarkTokenRequest so teardown can cancel it.
            watermarkTokenRequest = watermarkRepository.fetchAccessToken(channelTag, quality)
                .timeout(6000, TimeUnit.MILLISECONDS)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .doFinally(videoPlaybackPresenter::startPlaybackIfReady)
                .subscribeWith(new io.reactivex.observers.DisposableSingleObserver<WatermarkAccessToken>() {
                    @Override
                    public void onSuccess(WatermarkAccessToken watermarkAccessToken) {
                        setWatermarkToken(watermarkAccessToken.getAccess_token());
                        if (getWatermarkToken() == null || getWatermarkToken().isEmpty()) {
                            showWatermarkError(new WatermarkTokenException("CDN API returned an empty watermarkAccessToken, channelTag: " + channelTag));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        setWatermarkToken("");
                        showWatermarkError(new WatermarkTokenException((e)));
                        if (e instanceof TimeoutException) {
                            timber.log.Timber.e("Watermark cdn API TimeoutException channel tag: %s, %s", channelTag, e.getMessage());
                        } else {
                            timber.log.Timber.e("Watermark cdn API onError: %s",e.getMessage());
                        }
                    }
                });
        } else {
            // No request is made for a null or empty channel tag, so startPlaybackIfReady is never
            // called and playback does not start.
            showWatermarkError(new WatermarkTokenException("channelTag is empty"));
        }
    }

    @Override
    public void onPrepareFromMediaId(String mediaId, boolean playWhenReady, Bundle extras) {

    }

    @Override
    public void onPrepareFromSearch(String search, boolean playWhenReady, Bundle extras) {

    }

     @Override
     public void setAutoPlayEnabled(boolean enabled) {
         player.setEnabled(enabled);
     }

     /**
      * Each subscribe method returns early if its subscription already exists, so repeated calls
      * do not stack observers.
      */
     public void startSubscriptions() {
        subscribeNetworkState();
        subscribeUserInteraction();
     }

    /**
     * Stores the override and restarts through initiatePlayback. handlePlaybackError reuses this call
     * to retry with the current override.
     */
    @Override
    public void restartPlayback(boolean overrideMobileData) {
        this.overrideMobileData = overrideMobileData;
        initiatePlayback(metadata);
    }

    /**
     * Above API 23, playback is restored here and torn down in onLifecycleStop. At 23 and below,
     * onLifecycleResume and onLifecyclePause do the same, so only one pair acts on any device.
     */
    @Override
    public void onLifecycleStart() {
          timber.log.Timber.d("onLifecycleStart");
          if (Build.VERSION.SDK_INT > 23 && metadata != null) {
              initiatePlayback(metadata);
          }
    }

    @Override
    public void onPrepare(boolean lostFocus) {
        ExoVideoPlayer player = this.player;
        if (player != null) {
            player.initializePlayer();
        }
    }

    /**
     * Blocks the calling thread until fetchMetadata emits. If it emits nothing, a default
     * BookMark.forVideo is used. Any failure falls back to Duration.ZERO.
     */
    public org.threeten.bp.Duration loadBookmark(String mediaId, String genRefId, VideoMetadata metadata) {
        try {
            // blockingFirst waits on the calling thread; any exception, including a null metadata
            // argument, is swallowed and gives Duration.ZERO, so playback starts from the
            // beginning.
            BookMark bookMark = (BookMark) contentRepository.fetchMetadata(mediaId, genRefId)
                    .blockingFirst(BookMark.forVideo(mediaId, genRefId));
            return bookMark.getResumePosition(metadata.getTimestampDate());
        } catch (Throwable ignore) { }
        return org.threeten.bp.Duration.ZERO;
    }

    public ExoVideoPlayer getPlayer() {
        return player;
    }

    @Override
    public long getSupportedPrepareActions() {
        return 0;
    }

    public void toggleVideoZoom() {

        PlayerView view = getView();
        if (view == null) {
            return;
        }
        // When the player reports Player.STATE_IDLE, scaling mode 2 with fill is applied; in any
        // other state, scaling mode 1 with fit is applied. Each choice is tracked as a separate
        // event.
        if (player.getPlaybackState() == Player.STATE_IDLE) {
            player.setScalingMode(2);
            view.setResizeModeFill();
            AppComponents.getAppManager().requireTrackingManager().trackEvent("", "Zoom Video", "Live TV");
        } else {
            player.setScalingMode(1);
            view.setResizeModeFit();
            AppComponents.getAppManager().requireTrackingManager().trackEvent("", "Fit Video", "Live TV");
        }
    }

    @Override
    public void onPrepareFromUri(Uri uri, boolean playWhenReady, Bundle extras) {

    }

    @Override
    public boolean onCommand(Player player, String command, Bundle extras, ResultReceiver cb) {
        return false;
    }

    public void persistPlaybackPosition() {
        // Nothing is saved for live content, autoplay previews or a player that has not started.
        if (metadata == null || metadata.isLiveFlag() || player.isAutoplay() || !player.isStarted()) {
            return;
        }
        long positionInMs = player.getCurrentPosition();
        // Integer division truncates: 61500 ms becomes 61 s, and anything under 1000 ms becomes 0.
        long currentPositionInSec = positionInMs / 1000;

        timber.log.Timber.d("saveBookmark, currentPositionInMs: %s", positionInMs);

        if (positionInMs < 0) {
            return;
        }

        // The watched-share check uses the millisecond position against the player's duration.
        recordPlaybackCount(positionInMs, player, settings, metadata);

        if (metadata.isDownloaded()) {
            // Downloaded items store the timestamp locally even when it is 0.
            bookmarkRepository.saveTimestamp(metadata.getGenRefId(), currentPositionInSec);
        }

        // Zero positions are not queued for sync, so a position under one second is never sent to
        // the server.
        if (currentPositionInSec != 0L) {
            WorkScheduler.Companion.enqueueBookmarkSync(metadata.getMediaId(), metadata.getGenRefId(), currentPositionInSec);
        }

        // The in-memory cache is only updated while the player still holds its underlying player
        // instance.
        if (player.getPlayer() != null) {
            cacheBookmark(metadata, currentPositionInSec);
        }
    }

    @Override
    public void onLifecycleResume() {
        timber.log.Timber.d("onLifecycleResume");
        // The saved bitrate limit is reapplied on every resume regardless of API level.
        player.setMaxVideoBitrate(settings.getMaxBitrateSetting());
         if (Build.VERSION.SDK_INT <= 23 && metadata != null) {
             initiatePlayback(metadata);
         }
    }

    public void selectAudioTrack(int trayTrack, AudioLanguage language) {
        player.setAudioTrack(trayTrack, language);
    }

    public void setWatermarkToken(String token) {
        player.setHdntsToken(token);
    }

    @Override
    public void detachView() {
        timber.log.Timber.d("detachView");
        // Teardown runs before the base class detaches the view, so the final bookmark save and
        // analytics still run while the view is attached.
        deinitializePlayback();
        super.detachView();
    }

    @Override
    public void setAudioLanguage(AudioLanguage language) {
        player.setAudioLanguage(language);
    }

    @Override
    public void onLifecycleStop() {
        timber.log.Timber.d("onLifecycleStop");
        // Above API 23 this is the teardown half of the onLifecycleStart pair.
        if (Build.VERSION.SDK_INT > 23) {
            deinitializePlayback();
        }
    }

    @Override
    public void initiatePlayback(VideoMetadata data) {
        // Live items with isCaptionsOn need a watermark token first; initializePlayback then runs
        // from doFinally only if a token arrived.
        if (data.isLiveFlag() && settings.isCaptionsOn()) {
            fetchWatermarkToken(data.getExtendedManItemId());
            timber.log.Timber.i("initiatePlaybackWithWatermark LiveTV : channel tag: %s, watermark flagr enabled : %s, isLive: %s",
                    data.getExtendedManItemId(), settings.isCaptionsOn(),
                    data.isLiveFlag());
        } else {
            timber.log.Timber.i("initialize VOD Playback : isLiveTV: %s",
                    data.isLiveFlag());
            initializePlayback();
        }
    }

    @Override
    public void startPlayback(VideoMetadata metadata, AnalyticsListener.RequestParamsBuilder authorizationInfo, org.threeten.bp.Duration startPos, List<StreamKey> streamKeys) {
        this.authorizationInfo = authorizationInfo;
        // Resolved before metadata is replaced, using the incoming metadata; a bookmark lookup
        // here may block the thread.
        startPos = resolveStartPosition(metadata, startPos);
        // The session id changes only when a different media id replaces existing metadata; the
        // first item keeps the constructor's id, and reloading the same item keeps its id.
        if (this.metadata != null && !StringUtils.equalsNullSafe(this.metadata.getMediaId(), metadata.getMediaId())) {
            refreshSessionId();
        }

        this.metadata = metadata;

        // Loading the video does not start playback; initiatePlayback or a lifecycle start must
        // follow.
        player.loadVideo(metadata, startPos, streamKeys);
        playbackTracker.setMetadata(metadata);
    }

    public void initializePlayback() {
        timber.log.Timber.d("initializePlayback");
        playbackStartTime = System.currentTimeMillis();
        // Resetting the flag lets a fresh start delay be reported for each initialization,
        // including retries.
        playbackDelaySent = false;
        try {
            // This check throws a PlayIntegrityException, and any exception from getting the
            // device id is handled the same way, so both go through handlePlaybackError and its
            // retry counting.
            if (settings.getFontScale() == 2) { // Failed Android Integrity Error Code. 2
                throw new PlayIntegrityException();
            }
            deviceId = deviceInfo.getDeviceId();
            player.setAdvertisingId(deviceId);
        } catch (Exception e) {
             handlePlaybackError(e);
             return;
        }
        if(metadata.isDownloaded()) {
            startPlaybackSession();
        } else {
            startSubscriptions();
            // Setting autoPaused before the network check makes onNetworkStateChanged run the
            // authorizer when playback is allowed. On a blocked metered network it shows the
            // warning instead and waits for a later network event.
            autoPaused = true;
            onNetworkStateChanged(NetworkStateMonitor.getNetworkType(context));
        }
    }

    @Override
    public void onEnded() {
    }

    @Override
    public void setMaxVideoBitrate(long bitrate) {
        player.setMaxVideoBitrate(bitrate);
        // Persisted so onLifecycleResume reapplies the same limit after the app returns.
        settings.setMaxBitrateSetting(bitrate);
    }

    @Override
    public void onLifecyclePause() {
        timber.log.Timber.d("onLifecyclePause");
        // At API 23 and below this is the teardown half of the onLifecycleResume pair.
        if (Build.VERSION.SDK_INT <= 23) {
        deinitializePlayback();
        }
    }
}
