/*
 * Drives one content playback session with ads by turning the host player's calls
 * (setEventListener, play, pause, setVolume, resume, stop) into ad breaks, pause-ad displays and
 * listener signals, moving through SessionState. The constructor sends the first session request
 * through loadPauseAd. Later requests go through the queuedRequests FIFO, which processQueue
 * drains one at a time; each request's callback calls it again when that request finishes. Ad
 * breaks come from playbackListener, cast to AdScheduler wherever it is used, which is extended
 * with each new response. Calls made in the wrong state are reported to the listener through
 * reportIllegal, not thrown.
 */
package adsdk.internal.core;

import java.util.ArrayList;
import java.util.Collections;

public class ContentAdSession implements com.velmenix.pulse.AdPlayer, AdBreak.SessionListener, com.velmenix.pulse.AdSessionHandler.HandlerCallback {
    /**
     * Latest session response. It is null until the first request succeeds, and again whenever
     * loadPauseAd starts a new request.
     */
    public AdResponse adResponse;
    public AdBreak adBreak;
    /**
     * Sentinel passed to cancel() in stop. Callbacks compare errors to it by identity, so a
     * cancellation does not set cancelled.
     */
    public com.velmenix.pulse.AdError cancelledError;
    /**
     * Set after any other request error. From then on, each newly sent request is dropped from
     * pendingRequest right after it goes out.
     */
    public boolean cancelled = false;
    public com.velmenix.pulse.Pulse context;
    /**
     * FIFO read by processQueue; the head is removed only when it is sent as an extension of a
     * held response.
     */
    public ArrayList<AdConfig> queuedRequests;
    /**
     * Content and settings of the first request, reused by load and requestPauseExtension.
     */
    public AdConfig pauseRequest;
    /**
     * Set once pause() takes a pause ad from the scheduler. While it is set, a resume with no held
     * pause ad, or a finished pause ad, queues a request for another pause ad.
     */
    public boolean pauseAdPending = false;
    public AdConfig extensionRequest;
    public com.velmenix.pulse.AdEventListener listener;
    public PlaybackPosition playbackPosition;
    public SessionState state = SessionState.ManagedSessionStateBeforeStart;
    public ContentState contentState = ContentState.ContentStatePre;
    public com.velmenix.pulse.AdRequester loader;
    public com.velmenix.pulse.AdRequest pendingRequest;
    public EventTracker tracker;
    public com.velmenix.pulse.AdSessionHandler pauseAd;
    public Marker playbackListener;

    public enum ContentState {
        ContentStatePre,
        ContentStateMid,
        ContentStatePost
    }

    public enum SessionState {
        ManagedSessionStateBeforeStart,
        ManagedSessionStateWaiting,
        ManagedSessionStateBeforeContentPlayback,
        ManagedSessionStateDuringContentPlayback,
        ManagedSessionStateDuringContentPause,
        ManagedSessionStateDuringAdBreak,
        ManagedSessionStateDone
    }

    /**
     * The first session request is sent here, so setEventListener usually finds it pending and
     * waits for its callback.
     */
    public ContentAdSession(com.velmenix.pulse.Pulse newContext, com.velmenix.pulse.ContentMetadata content, com.velmenix.pulse.AdRequestSettings settings, Marker callback) {
        this.context = newContext;
        this.loader = newContext.getRequest();
        this.tracker = this.context.getContext();
        this.playbackPosition = new PlaybackPosition();
        this.playbackListener = callback;
        this.cancelledError = new com.velmenix.pulse.AdError("SessionCancelled");
        this.state = SessionState.ManagedSessionStateBeforeStart;
        this.queuedRequests = new ArrayList<>();
        AdConfig.ExtensionType extensionType = AdConfig.ExtensionType.PAUSE_AD_EXTENSION;
        loadPauseAd(content, settings);
    }

    /**
     * Looks only at the head of the queue. With no response held, a new initial request is sent
     * from the head's content and settings, and the head stays queued. With a response whose valid
     * flag is false, the head is removed and sent as an extension of that response. With a valid
     * response nothing is sent and the head waits.
     */
    public final void processQueue() {
        if (this.queuedRequests.isEmpty()) {
            return;
        }
        AdConfig request = this.queuedRequests.get(0);
        if (this.adResponse != null) {
            if (!this.adResponse.valid) {
                this.queuedRequests.remove(0);
                this.pendingRequest = this.loader.requestSession(this.adResponse, request.requestConfig, request.adSettings, new SessionRequestCallback(this, request));
                if (this.cancelled) {
                    this.pendingRequest = null;
                    return;
                }
                return;
            }
            return;
        }
        loadPauseAd(request.requestConfig, request.adSettings);
    }

    public static void processQueueFor(ContentAdSession session) {
        session.processQueue();
    }

    /**
     * Replaces the held response: adResponse is cleared and pauseRequest is rebuilt from content
     * and settings before the request goes out, so later pause-ad and load requests reuse these
     * values.
     */
    public final void loadPauseAd(com.velmenix.pulse.ContentMetadata content, com.velmenix.pulse.AdRequestSettings settings) {
        this.adResponse = null;
        this.pauseRequest = new AdConfig();
        AdConfig newConfig = new AdConfig(content, settings, AdConfig.ExtensionType.PAUSE_AD_EXTENSION, null);
        this.pauseRequest.mergeFrom(newConfig);
        com.velmenix.pulse.AdRequester requester = this.loader;
        com.velmenix.pulse.AdRequester.SessionRequestCallback callback = new com.velmenix.pulse.AdRequester.SessionRequestCallback() {
            @Override
            public void onError(com.velmenix.pulse.AdError error) {
                // Other errors mark the session cancelled and, if setEventListener is waiting, let
                // content start without a preroll, because startPreroll then finds no response.
                if (error != ContentAdSession.this.cancelledError) {
                    ContentAdSession.this.cancelled = true;
                    ContentAdSession.this.pendingRequest = null;
                    if (ContentAdSession.this.state == SessionState.ManagedSessionStateWaiting) {
                        ContentAdSession.this.startPreroll();
                    }
                }
                ContentAdSession.this.processQueue();
            }

            @Override
            public void onSuccess(AdResponse response) {
                ContentAdSession.this.pendingRequest = null;
                ContentAdSession.this.adResponse = response;
                ((AdScheduler) ContentAdSession.this.playbackListener).extendSession(response);
                if (ContentAdSession.this.state == SessionState.ManagedSessionStateWaiting) {
                    ContentAdSession.this.startPreroll();
                }
                ContentAdSession.this.processQueue();
            }
        };
        DistributorSession request = new DistributorSession(requester.eventDispatcher);
        AdResponse heldResponse = requester.session;
        if (heldResponse != null) {
            // A response the requester already holds is handed over once instead of starting a new request.
            request.delivery = new ResponseDelivery(heldResponse, callback, request.handler, true);
            requester.session = null;
        } else {
            request.requestSession(requester.host, requester.networkId, requester.profileId, null, content, settings, null, callback);
        }
        this.pendingRequest = request;
        // Once cancelled, the request still goes out but is not kept as pending, so stop has
        // nothing to cancel.
        if (this.cancelled) {
            this.pendingRequest = null;
        }
    }

    /**
     * The listener is stored before the state check, so even a rejected second call replaces it.
     * With a request in flight the state becomes Waiting and the preroll waits for that request's
     * callback; otherwise the preroll starts now.
     */
    @Override
    public void setEventListener(com.velmenix.pulse.AdEventListener newListener) {
        this.listener = newListener;
        if (this.state != SessionState.ManagedSessionStateBeforeStart) {
            reportIllegal("Did not expect to session start after session has already started.");
            return;
        }
        Logger.log("Pulse session started.");
        if (this.pendingRequest != null) {
            this.state = SessionState.ManagedSessionStateWaiting;
        } else {
            startPreroll();
        }
    }

    @Override
    public void play() {
        if (this.state == SessionState.ManagedSessionStateBeforeContentPlayback || this.state == SessionState.ManagedSessionStateDuringContentPause) {
            if (this.state == SessionState.ManagedSessionStateBeforeContentPlayback) {
                this.state = SessionState.ManagedSessionStateDuringContentPlayback;
                // The content-start event is tracked on the first play only, because contentState
                // then moves to Mid. A play after a midroll break finds Mid and tracks nothing.
                if (this.contentState == ContentState.ContentStatePre) {
                    if (this.adResponse != null) {
                        this.tracker.trackEvent(TrackingEvent.sessionContentStart, this.adResponse);
                    }
                    this.contentState = ContentState.ContentStateMid;
                    return;
                }
                return;
            }
            if (this.state == SessionState.ManagedSessionStateDuringContentPause) {
                this.state = SessionState.ManagedSessionStateDuringContentPlayback;
                // On resume, a pause ad already flagged ready is finished. If no pause ad is held
                // but one is pending, the next one is requested.
                if (this.pauseAd != null) {
                    if (this.pauseAd.ready) {
                        finishPauseAd();
                        return;
                    }
                    return;
                } else if (this.pauseAdPending) {
                    requestPauseExtension();
                    return;
                } else {
                    return;
                }
            }
            return;
        }
        reportIllegal("Did not expect content to start playing ");
    }

    /**
     * Does nothing during an ad break, or when the scheduler has no pause ad; in that case the
     * state stays DuringContentPlayback.
     */
    @Override
    public void pause() {
        if (this.state == SessionState.ManagedSessionStateDuringAdBreak) {
            return;
        }
        if (this.state == SessionState.ManagedSessionStateDuringContentPlayback) {
            com.velmenix.pulse.AdSessionHandler pause = ((AdScheduler) this.playbackListener).pauseAd;
            if (pause != null) {
                this.state = SessionState.ManagedSessionStateDuringContentPause;
                this.pauseAd = pause;
                pause.listener = this;
                this.pauseAdPending = true;
                com.velmenix.pulse.Ad ad = pause.ad;
                if (ad != null) {
                    // Only a splash ad is displayed. A new AdSession is built; if it has a media
                    // element the handler is told it is ready, and without one the first creative
                    // is reported as having no supported media file.
                    if (ad.type.equals(com.velmenix.pulse.Ad.AdType.STANDARD_SPLASH)) {
                        if ((pause.session = new com.velmenix.pulse.AdSession(pause.pulse, pause, ad)).getMediaElement() != null) {
                            com.velmenix.pulse.AdSession display = pause.session;
                            display.listener = pause;
                            if (pause != null) {
                                pause.onAdReady(display);
                            }
                        } else {
                            pause.context.trackReportedError(com.velmenix.pulse.AdErrorType.CREATIVE_NO_SUPPORTED_MEDIA_FILE_FOUND, ad.getCreatives().get(0));
                        }
                    } else {
                        if (ad.type.equals(com.velmenix.pulse.Ad.AdType.INVENTORY)) {
                            Logger.log("Inventory ad found.");
                            pause.context.trackReportedError(com.velmenix.pulse.AdErrorType.AD_NO_AD, ad);
                            pause.ad = null;
                        } else {
                            Logger.log("Unsupported ad type found.");
                            pause.context.trackReportedError(com.velmenix.pulse.AdErrorType.AD_TYPE_NOT_SUPPORTED, ad);
                        }
                        // Both non-splash outcomes set ready, so the next resume finishes this pause
                        // ad.
                        pause.ready = true;
                    }
                } else if (this != null) {
                    onAdClosed();
                }
                return;
            }
            return;
        }
        reportIllegal("Did not expect content to pause ");
    }

    /**
     * Treats the argument as the new content position. Example: positions 10 then 15 leave
     * previousPosition 10 and lastPosition 15 for the scheduler's midroll check.
     */
    @Override
    public void setVolume(float timeInSeconds) {
        if (this.state != SessionState.ManagedSessionStateDuringContentPlayback) {
            reportIllegal("Did not expect content to progress ");
            return;
        }
        this.playbackPosition.previousPosition = this.playbackPosition.lastPosition;
        this.playbackPosition.lastPosition = timeInSeconds;
        this.playbackPosition.timestampMillis = this.context.getLastCallbackTime();
        AdBreak adBreak = ((AdScheduler) this.playbackListener).getMidrollAd(this.playbackPosition);
        if (adBreak != null) {
            startAdBreak(adBreak);
        }
    }

    /**
     * Treats this call as the end of content. contentState becomes Post, so the break that follows
     * ends the session instead of signalling content start again.
     */
    @Override
    public void resume() {
        if (this.state != SessionState.ManagedSessionStateDuringContentPlayback) {
            reportIllegal("Did not expect content to finish playing ");
            return;
        }
        this.contentState = ContentState.ContentStatePost;
        this.playbackPosition.timestampMillis = this.context.getLastCallbackTime();
        AdBreak adBreak = ((AdScheduler) this.playbackListener).getPostrollAd(this.playbackPosition);
        if (adBreak != null) {
            startAdBreak(adBreak);
        } else {
            endSession();
        }
    }

    /**
     * Tears down in order: detach and release the current break, finish any pause ad, cancel the
     * pending request with the sentinel, then drop the listener. Signals from onAdBreakEnd still
     * reach the host because the listener is cleared last, and the final state is Done whatever
     * onAdBreakEnd set.
     */
    @Override
    public void stop() {
        Logger.log("Pulse session stopped.");
        if (this.adBreak != null) {
            this.adBreak.session = null;
            if (this.adBreak.managedAd != null) {
                this.adBreak.managedAd.release();
            }
            onAdBreakEnd();
        }
        finishPauseAd();
        if (this.pendingRequest != null) {
            this.pendingRequest.cancel(this.cancelledError);
        }
        this.listener = null;
        this.state = SessionState.ManagedSessionStateDone;
    }

    /**
     * Appends the request and tries to send it at once; processQueue decides from the held
     * response whether it goes out.
     */
    public void queueRequest(com.velmenix.pulse.ContentMetadata content, com.velmenix.pulse.AdRequestSettings settings, AdConfig.ExtensionType extension, com.velmenix.pulse.CompletionListener callback) {
        AdConfig req = new AdConfig();
        AdConfig newConfig = new AdConfig(content, settings, extension, callback);
        req.mergeFrom(newConfig);
        this.queuedRequests.add(req);
        processQueue();
    }

    /**
     * Queues an extension request for new content and settings. When the first request had both
     * content and settings, they are combined with the new ones. SessionRequestCallback calls the
     * completion listener when that request succeeds.
     */
    @Override
    public void load(com.velmenix.pulse.ContentMetadata content, com.velmenix.pulse.AdRequestSettings settings, com.velmenix.pulse.CompletionListener callback) {
        AdConfig adConfig = new AdConfig(content, settings, AdConfig.ExtensionType.EXTENSION_REQUESTED, callback);
        this.extensionRequest = adConfig;
        if (this.pauseRequest.requestConfig != null && this.pauseRequest.adSettings != null) {
            this.extensionRequest = this.pauseRequest.combine(new AdConfig(content, settings, adConfig.extension, adConfig.pulseConfig));
        }
        AdConfig newConfig = this.extensionRequest;
        queueRequest(newConfig.requestConfig, newConfig.adSettings, AdConfig.ExtensionType.EXTENSION_REQUESTED, newConfig.pulseConfig);
    }

    /**
     * Ends the session and signals the host through onAdSkipped.
     */
    public final void endSession() {
        this.state = SessionState.ManagedSessionStateDone;
        Logger.log("Pulse session signaled session ended.");
        if (this.listener != null) {
            this.listener.onAdSkipped();
        }
    }

    /**
     * Third-party loads for each loader of the break start before the listener hears of the break.
     */
    public final void startAdBreak(AdBreak newAdBreak) {
        this.state = SessionState.ManagedSessionStateDuringAdBreak;
        this.adBreak = newAdBreak;
        newAdBreak.session = this;
        for (ThirdPartyAdLoader loader : newAdBreak.loaders) {
            loader.requestThirdParty();
        }
        Logger.log("Pulse session signaled ad break start.");
        if (this.listener != null) {
            this.listener.onAdLoaded(newAdBreak);
        }
        // The listener may stop the session inside onAdLoaded, which clears adBreak through onAdBreakEnd.
        if (this.adBreak != null) {
            this.adBreak.startBreak();
        }
    }

    /**
     * Builds the message from the action and a phrase for the current state. Example: play() while
     * Waiting gives "Did not expect content to start playing while waiting for the session
     * response from the server." The error reaches the listener as a CORE_COMPONENT error with
     * CODE_30.
     */
    public final void reportIllegal(String action) {
        StringBuilder append = new StringBuilder(String.valueOf(action));
        String str = null;
        switch (this.state) {
            case ManagedSessionStateBeforeStart:
                str = "before starting a content session.";
                break;
            case ManagedSessionStateWaiting:
                str = "while waiting for the session response from the server.";
                break;
            case ManagedSessionStateBeforeContentPlayback:
                str = "while waiting for content to start.";
                break;
            case ManagedSessionStateDuringContentPlayback:
                str = "while content is playing.";
                break;
            case ManagedSessionStateDuringContentPause:
                str = "While content is paused.";
                break;
            case ManagedSessionStateDuringAdBreak:
                str = "while inside an ad break";
                break;
            case ManagedSessionStateDone:
                str = "after session completed.";
                break;
            default:
                str = this.state.toString();
                break;
        }
        String message = append.append(str).toString();
        com.velmenix.pulse.AdError error = new com.velmenix.pulse.AdError(com.velmenix.pulse.AdError.ErrorComponent.CORE_COMPONENT, com.velmenix.pulse.AdError.ErrorCodes.CODE_30, message);
        Logger.log(new StringBuilder("Illegal operation occurred: ").append(message).toString());
        if (this.listener != null) {
            this.listener.onError(error);
        }
    }

    /**
     * After a preroll or midroll, content start is signalled so the host may call play. After a
     * postroll (contentState Post) the session ends.
     */
    public void onAdBreakEnd() {
        this.adBreak = null;
        if (this.contentState != ContentState.ContentStatePost) {
            notifyContentStart();
        } else {
            endSession();
        }
    }

    /**
     * Moves to BeforeContentPlayback, the only state besides a content pause from which play() is
     * accepted, and tells the host through onAdFinished.
     */
    public final void notifyContentStart() {
        Logger.log("Pulse session signaled content start.");
        this.state = SessionState.ManagedSessionStateBeforeContentPlayback;
        if (this.listener != null) {
            this.listener.onAdFinished();
        }
    }

    /**
     * Without a response, or without a preroll break, content starts directly.
     */
    public final void startPreroll() {
        if (this.adResponse != null) {
            this.playbackPosition.timestampMillis = this.context.getLastCallbackTime();
            AdBreak preroll = ((AdScheduler) this.playbackListener).getPrerollAd(this.playbackPosition);
            if (preroll != null) {
                startAdBreak(preroll);
                return;
            }
        }
        notifyContentStart();
    }

    @Override
    public void onError(com.velmenix.pulse.AdError error) {
        if (this.listener != null) {
            this.listener.onError(error);
        }
    }

    /**
     * Passes a displayable pause ad to the host, only when a listener is set.
     */
    @Override
    public void onAdReady(com.velmenix.pulse.AdHandle session) {
        if (this.listener != null) {
            Logger.log("Pulse session signaled start pause ad display.");
            this.listener.onAdEvent(session);
        }
    }

    /**
     * Dropping the handler means the next resume requests a new pause ad instead of finishing this
     * one.
     */
    @Override
    public void onAdClosed() {
        this.pauseAd = null;
    }

    /**
     * Closes a pause ad whose display has a first ad. In AdStateDuringDisplay the elapsed time is
     * tracked in seconds (4500 ms gives 4.5), the display is marked done and its listener told; in
     * any other state an error is reported. The handler is then dropped and another pause ad is
     * requested.
     */
    public final void finishPauseAd() {
        com.velmenix.pulse.AdSessionHandler pause = this.pauseAd;
        if (pause != null) {
            com.velmenix.pulse.AdSession display = pause.session;
            if (display != null && display.firstAd != null) {
                if (display.state != com.velmenix.pulse.AdSession.AdState.AdStateDuringDisplay) {
                    display.reportError("Did not expect ad to finish displaying ");
                } else {
                    Logger.log("Ad finished displaying.");
                    display.context.trackTimeOffset(display.stats.getElapsedMillis() / 1000.0F, display.getCurrentAd());
                    display.state = com.velmenix.pulse.AdSession.AdState.AdStateDone;
                    com.velmenix.pulse.AdSession.AdSessionListener displayListener = display.listener;
                    if (displayListener != null) {
                        displayListener.onAdDone();
                    }
                    display.firstAd = null;
                }
            }
            onAdClosed();
            requestPauseExtension();
        }
    }

    /**
     * The break's next ad is ready to be played (its third-party load finished, or it needs none):
     * the listener is told so it can preload that ad's media.
     */
    public void proceed() {
        AdBreak current = this.adBreak;
        if (current == null || this.listener == null) {
            return;
        }
        // Example: at index 0 of three ads, ad 1 is announced; at index 2 nothing is.
        int next = current.index + 1;
        if (next < current.ads.size()) {
            Logger.log("Pulse session signaled preload of the next ad.");
            this.listener.onPlaybackStarted(new ManagedAd(this.context, current.ads.get(next)));
        }
    }

    /**
     * Sends nothing until pause() has taken a pause ad. The request reuses the first request's
     * content and settings (fresh settings if there are none), empties both position lists, and is
     * queued as a PAUSE_AD_EXTENSION with no completion listener.
     */
    public void requestPauseExtension() {
        if (this.pauseAdPending) {
            // The pause ad request only asks for the on-pause trigger.
            com.velmenix.pulse.AdRequestSettings settings = new com.velmenix.pulse.AdRequestSettings();
            com.velmenix.pulse.AdRequestSettings pauseSettings = this.pauseRequest.adSettings;
            if (pauseSettings != null) {
                settings = pauseSettings.copy();
            }
            settings.setLinearPositions(new ArrayList<>());
            settings.setNonLinearPositions(new ArrayList<>());
            settings.setPlaybackTriggers(new ArrayList<>(Collections.singletonList(com.velmenix.pulse.AdRequestSettings.PlaybackTrigger.ON_PAUSE)));
            queueRequest(this.pauseRequest.requestConfig, settings, AdConfig.ExtensionType.PAUSE_AD_EXTENSION, null);
        }
    }
}
