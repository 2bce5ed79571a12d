/*
 * Builds ad, passback and session requests against a host given without path, query or fragment.
 * It reports rule violations both to the caller's callback and as PulseEvents on its own
 * eventDispatcher. requestAd and requestPassback mark the Ad requestPending and hand it to a
 * WrapperChain, whose wrapped callbacks clear that flag again. requestSession marks the AdResponse
 * valid while a DistributorSession request runs, after trimming the requested trigger types and
 * playback positions to those the session lacks; it fails without sending a request if nothing
 * remains. Early failures return an AdRequest that has no task, so cancelling it does nothing.
 */
package com.velmenix.pulse;

import android.text.TextUtils;

import com.velmenix.pulse.AdErrorType.VastErrorCode;
import com.velmenix.pulse.AdRequestSettings.PlaybackTrigger;

import adsdk.internal.core.AdResponse;
import adsdk.internal.core.DistributorSession;
import adsdk.internal.core.EventDispatcher;
import adsdk.internal.core.AdBreak2;
import adsdk.internal.core.Trackable;
import adsdk.internal.core.TrackingEvent;
import adsdk.internal.core.TrackingTarget;
import adsdk.internal.core.UrlUtils;
import adsdk.internal.core.SessionException;
import adsdk.internal.core.WrapperChain;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class AdRequester{

    public AdResponse session = null;
    public EventDispatcher eventDispatcher = new EventDispatcher();

    public interface AdRequestCallback {
        public void onSuccess(Ad ad);
        public void onError(AdError error);
    }

    public interface SessionRequestCallback {
        public void onSuccess(AdResponse session);
        public void onError(AdError error);
    }

    public URL host;
    public String networkId;
    public String profileId;
    /**
     * The fields are assigned before validation, and the checks run in order: null, path, query,
     * fragment. A trailing slash alone gives the path "/" and is rejected.
     */
    public AdRequester(URL host, String networkId, String profileId) throws IllegalArgumentException {
        this.host = host;
        this.networkId = networkId;
        this.profileId = profileId;
        if (host == null) throw new IllegalArgumentException("Parameter host may not be null.");
        else if (host.getPath().length() != 0) throw new IllegalArgumentException("Host may not specify a path.");
        else if (this.host.getQuery() != null) throw new IllegalArgumentException("Host may not specify a query string.");
        else if (this.host.getRef() != null) throw new IllegalArgumentException("Host may not specify a hash part.");
    }

    /**
     * Builds a CORE_COMPONENT error and dispatches it as ILLEGAL_OPERATION before returning it, so
     * callers only have to pass it on to their callback.
     */
    public AdError createError(int code, String message) {
        AdError error = new AdError(AdError.ErrorComponent.CORE_COMPONENT, code, message);
        eventDispatcher.dispatch(new PulseEvent(PulseEvent.EventSource.AD, PulseEvent.EventType.ILLEGAL_OPERATION, error));
        return error;
    }

    /**
     * Loads the given ad, or reports it at once if it is already ready.
     *
     * @param ad The ad to load.
     * @param callback Callback to receive the loaded ad, or the error encountered.
     * @return AdRequest AdRequest object. Allows the request to be cancelled.
     */
    public AdRequest requestAd(final Ad ad, final AdRequestCallback callback) {
        // A ready ad is reported synchronously, and the returned AdRequest has no running task.
        if (ad.ready) {
            UrlUtils.log("AdRequester: Ad is already ready; calling onSuccess");
            callback.onSuccess(ad);
            return new AdRequest(eventDispatcher, PulseEvent.EventSource.AD);
        }
        // Unlike requestPassback, a duplicate request here throws instead of reporting through the
        // callback.
        if (ad.requestPending) {
            throw new IllegalStateException("The supplied ad is already part of an ongoing request.");
        }
        ad.requestPending = true;
        // The WrapperChain is returned as the cancellable AdRequest; its wrapped callbacks clear
        // the pending flag before forwarding.
        return new WrapperChain(ad, new AdRequestCallback() {
            @Override
            public void onSuccess(Ad loadedAd) {
                loadedAd.requestPending = false;
                callback.onSuccess(loadedAd);
            }

            @Override
            public void onError(AdError error) {
                ad.requestPending = false;
                callback.onError(error);
            }
        }, eventDispatcher);
    }

    /**
     * Requests passback of an ad, specifying the error as AdErrorType.
     *
     * @param failedItem An object to fail, must be either a Creative or an Ad object.
     * @param ad The ad being failed. If a Creative object is supplied, the parent Ad object, else the same as
     *                 failedItem.
     * @param errorType Error type to specify when requesting passback.
     * @param callback Callback to react to failure, or receive the passback.
     * @return AdRequest AdRequest object. Allows the request to be cancelled.
     */
    public AdRequest requestPassback(final Trackable failedItem, final Ad ad, final AdErrorType errorType, final AdRequestCallback callback) {
        // The pending check comes before every other check, and its error is reported through the
        // callback instead of being thrown.
        if (ad.requestPending) {
            callback.onError(createError(AdError.ErrorCodes.INVALID_STATE, "The supplied ad, or creative's parent ad, is already part of an ongoing request."));
            return new AdRequest(eventDispatcher, PulseEvent.EventSource.AD);
        }

        // The VAST code depends on both the error type and the kind of failed item; INVALID_ERROR
        // means the type cannot describe this item.
        VastErrorCode mapping = errorType.toVastError(failedItem);
        if (mapping == VastErrorCode.INVALID_ERROR) {
            AdError error = new AdError(AdError.ErrorComponent.CORE_COMPONENT, AdError.ErrorCodes.UNSUPPORTED_ERROR_TYPE, String.format("Error type not supported for %s.", failedItem.getClass().getSimpleName()));
            eventDispatcher.dispatch(new PulseEvent(PulseEvent.EventSource.AD, PulseEvent.EventType.INVALID_ARGUMENT, error));
            callback.onError(error);
            return new AdRequest(eventDispatcher, PulseEvent.EventSource.AD);
        } else if (!ad.ready) {
            // The message depends on whether the failed item is an Ad or a creative; any other
            // Trackable leaves it null.
            String message = null;
            if (failedItem instanceof Ad) {
                message = "An Ad object must be ready before failing it in requestPassback.";
            } else if (failedItem instanceof TrackingTarget) {
                message = "The parent ad of a Creative object must be ready before failing it in requestPassback.";
            }
            AdError error = new AdError(AdError.ErrorComponent.CORE_COMPONENT, AdError.ErrorCodes.NOT_READY, message);
            eventDispatcher.dispatch(new PulseEvent(PulseEvent.EventSource.AD, PulseEvent.EventType.ILLEGAL_OPERATION, error));
            callback.onError(error);
            return new AdRequest(eventDispatcher, PulseEvent.EventSource.AD);
        }

        // These checks look at the failed item's own tracking state in a fixed order: an error
        // already reported, then an impression already tracked. Only after both pass does it check
        // the parent ad for sub-ads.
        if (failedItem.getState().isEventDone(TrackingEvent.error)) {
            callback.onError(createError(AdError.ErrorCodes.ERROR_ALREADY_REPORTED, "Cannot request passback after reporting error."));
            return new AdRequest(eventDispatcher, PulseEvent.EventSource.AD);
        } else if (failedItem.getState().isEventDone(TrackingEvent.adImpression)) {
            callback.onError(createError(AdError.ErrorCodes.INVALID_STATE, "Cannot request passback after tracking impression."));
            return new AdRequest(eventDispatcher, PulseEvent.EventSource.AD);
        } else if (!ad.hasSubAds()) {
            AdError error = new AdError(AdError.ErrorComponent.CORE_COMPONENT, AdError.ErrorCodes.NO_PASSBACK, String.format("Requested passback for %s, but none are available.", failedItem.getClass().getSimpleName()));
            eventDispatcher.dispatch(new PulseEvent(PulseEvent.EventSource.AD, PulseEvent.EventType.ILLEGAL_OPERATION, error));
            callback.onError(error);
            return new AdRequest(eventDispatcher, PulseEvent.EventSource.AD);
        }

        // Drops the impression, clears the error event and stores the mapped VAST code in the ad's
        // own registry. This happens before the ad's lists are emptied and the chain restarts.
        ad.trackingState.removeEvent(TrackingEvent.adImpression);
        ad.trackingState.clearEvent(TrackingEvent.error);
        ad.trackingState.replaceErrorCode(mapping);
        ad.trackingState.copyEventTo(ad.trackingState, TrackingEvent.error, TrackingEvent.adImpression);
        // Drop the creatives, insertion points and companions of the failed ad before loading the passback
        ad.creatives.clear();
        ad.insertionPoints.clear();
        ad.companions.clear();

        // The flag is set only after every check has passed, so each early return above leaves it
        // unchanged.
        ad.requestPending = true;

        return new WrapperChain(ad, new AdRequestCallback() {
            @Override
            public void onError(AdError error) {
                ad.requestPending = false;
                callback.onError(error);
            }

            @Override
            public void onSuccess(Ad passbackAd) {
                ad.requestPending = false;
                callback.onSuccess(passbackAd);
            }
        }, eventDispatcher);
    }

    /**
     * Requests passback of a creative, specifying the error as AdErrorType.
     *
     * @param creative The creative to fail. Its parent Ad object must be ready.
     * @param errorType Error type to specify when requesting passback.
     * @param callback Callback to react to failure.
     *
     * @return AdRequest AdRequest object. Allows the request to be cancelled.
     */
    public AdRequest requestCreativePassback(TrackingTarget creative, AdErrorType errorType, AdRequestCallback callback) {
        // The checks and the passback run against the creative's parent ad, taken from its ad
        // field.
        return requestPassback(creative, creative.ad, errorType, callback);
    }

    /**
     * Requests a new session, leaving out insertion point types and playback positions the session already has.
     *
     * @param session Session to request for.
     * @param content Metadata about the content.
     * @param settings Request settings, or null to use the defaults.
     * @param callback Callback to receive the session, or the error encountered.
     *
     * @return AdRequest A non-null AdRequest object that allows the session request to be cancelled. On error, an
     * AdRequest object without a running request is returned.
     */
    public AdRequest requestSession(final AdResponse session, ContentMetadata content, AdRequestSettings settings, final SessionRequestCallback callback) throws IllegalStateException {
        // valid doubles as the busy flag for the session, and the callbacks below reset it when
        // the request ends.
        if (session.valid) throw new IllegalStateException("The supplied session is already part of an ongoing request.");

        // A settings validation failure is dispatched as INVALID_ARGUMENT and reported, and no
        // request is made.
        if (settings != null) {
            try {
                settings.validate();
            } catch (SessionException ve) {
                eventDispatcher.dispatch(new PulseEvent(PulseEvent.EventSource.SESSION, PulseEvent.EventType.INVALID_ARGUMENT, ve.error));
                callback.onError(ve.error);
                return new AdRequest(eventDispatcher, PulseEvent.EventSource.SESSION);
            }
        }

        List<PlaybackTrigger> allPositions = settings != null ? settings.getPlaybackTriggers() : null;

        // Without requested triggers, all trigger types are considered
        if (allPositions == null || allPositions.size() == 0) allPositions = Arrays.asList(PlaybackTrigger.ON_BEFORE_CONTENT, PlaybackTrigger.ON_CONTENT_END, PlaybackTrigger.ON_PAUSE, PlaybackTrigger.PLAYBACK_TIME, PlaybackTrigger.PLAYBACK_POSITION);
        final List<PlaybackTrigger> all_playback_positions = allPositions;

        final List<PlaybackTrigger> requestPlaybackTriggers = new ArrayList<PlaybackTrigger>();
        final AdRequestSettings requestSettings;

        if (settings != null) {
            requestSettings = settings.copy();
        } else {
            requestSettings = new AdRequestSettings();
        }

        // Remove playback positions the session already has from the copied settings
        List<Float> removedPositions = new ArrayList<Float>();

        // Only each break's first condition is read, so every break needs at least one. Example:
        // the session has a break at 30.0 and the linear positions are [10, 30]; 30 is removed,
        // [10] is kept, and the warning lists 30.0.
        for (AdBreak2 adBreak : session.creatives) {
            AdCondition condition = adBreak.conditions.get(0);

            if (condition.trigger == AdCondition.ConditionTrigger.PLAYBACK_POSITION) {
                float position = ((ValueCondition)condition).threshold;

                if (requestSettings.getLinearPositions() != null) {
                    //noinspection Java8CollectionRemoveIf
                    for (Iterator<Float> it = requestSettings.getLinearPositions().iterator(); it.hasNext(); ) {
                        Float requestedPosition = it.next();
                        // The Float is unboxed, so only an exact numeric match is removed; 30.0001
                        // does not match a break at 30.0.
                        if (requestedPosition == position) {
                            it.remove();
                            removedPositions.add(requestedPosition);
                        }
                    }
                }

                if (requestSettings.getNonLinearPositions() != null) {
                    //noinspection Java8CollectionRemoveIf
                    for (Iterator<Float> it = requestSettings.getNonLinearPositions().iterator(); it.hasNext(); ) {
                        Float requestedPosition = it.next();
                        if (requestedPosition == position) {
                            it.remove();
                            removedPositions.add(requestedPosition);
                        }
                    }
                }
            }
        }

        if (removedPositions.size() > 0) {
            AdError error = new AdError(AdError.ErrorComponent.CORE_COMPONENT,
                    AdError.ErrorCodes.POSITIONS_EXCLUDED,
                    "Some playback positions were excluded from the request as they already exist: " + TextUtils.join(", ", removedPositions));
            eventDispatcher.dispatch(new PulseEvent(PulseEvent.EventSource.SESSION, PulseEvent.EventType.WARNING, error));
        }

        // PLAYBACK_POSITION is requested only when it is allowed and at least one linear or
        // nonlinear position survived the removal.
        boolean keepLinearPositions = requestSettings.getLinearPositions() != null && requestSettings.getLinearPositions().size() > 0;
        boolean keepNonLinearPositions = requestSettings.getNonLinearPositions() != null && requestSettings.getNonLinearPositions().size() > 0;
        if (all_playback_positions.contains(PlaybackTrigger.PLAYBACK_POSITION) &&
                (keepLinearPositions || keepNonLinearPositions)) {
            requestPlaybackTriggers.add(PlaybackTrigger.PLAYBACK_POSITION);
        }

        // ON_PAUSE is requested whenever it is allowed; breaks already in the session never
        // exclude it.
        if (all_playback_positions.contains(PlaybackTrigger.ON_PAUSE)) {
            requestPlaybackTriggers.add(PlaybackTrigger.ON_PAUSE);
        }

        // Collects, without duplicates, which allowed before-content, content-end and
        // playback-time triggers the session already has a break for.
        List<PlaybackTrigger> existingPlaybackTriggers = new ArrayList<PlaybackTrigger>();
        for (AdBreak2 creative : session.creatives) {
            AdCondition condition = creative.getConditions().get(0);
            switch (condition.trigger) {
                case ON_BEFORE_CONTENT:
                    if (all_playback_positions.contains(PlaybackTrigger.ON_BEFORE_CONTENT) && !existingPlaybackTriggers.contains(PlaybackTrigger.ON_BEFORE_CONTENT)) {
                        existingPlaybackTriggers.add(PlaybackTrigger.ON_BEFORE_CONTENT);
                    }
                    break;
                case ON_CONTENT_END:
                    if (all_playback_positions.contains(PlaybackTrigger.ON_CONTENT_END) && !existingPlaybackTriggers.contains(PlaybackTrigger.ON_CONTENT_END)) {
                        existingPlaybackTriggers.add(PlaybackTrigger.ON_CONTENT_END);
                    }
                    break;
                case PLAYBACK_POSITION:
                    break;
                case PLAYBACK_TIME:
                    if (all_playback_positions.contains(PlaybackTrigger.PLAYBACK_TIME) && !existingPlaybackTriggers.contains(PlaybackTrigger.PLAYBACK_TIME)) {
                        existingPlaybackTriggers.add(PlaybackTrigger.PLAYBACK_TIME);
                    }
                    break;
                default:
                    break;
            }
        }

        // Example: with the five default triggers, no positions left and a session that already
        // has a before-content break, the request becomes ON_PAUSE, ON_CONTENT_END and
        // PLAYBACK_TIME, and the warning names ON_BEFORE_CONTENT.
        if (all_playback_positions.contains(PlaybackTrigger.ON_BEFORE_CONTENT) && !existingPlaybackTriggers.contains(PlaybackTrigger.ON_BEFORE_CONTENT)) {
            requestPlaybackTriggers.add(PlaybackTrigger.ON_BEFORE_CONTENT);
        }

        if (all_playback_positions.contains(PlaybackTrigger.ON_CONTENT_END) && !existingPlaybackTriggers.contains(PlaybackTrigger.ON_CONTENT_END)) {
            requestPlaybackTriggers.add(PlaybackTrigger.ON_CONTENT_END);
        }

        if (all_playback_positions.contains(PlaybackTrigger.PLAYBACK_TIME) && !existingPlaybackTriggers.contains(PlaybackTrigger.PLAYBACK_TIME)) {
            requestPlaybackTriggers.add(PlaybackTrigger.PLAYBACK_TIME);
        }
        // The warning is sent only when something was excluded and something is still requested;
        // when nothing is left, the error branch below reports instead.
        if (existingPlaybackTriggers.size() > 0 && requestPlaybackTriggers.size() > 0) {
            List<PlaybackTrigger> excludedTriggers = existingPlaybackTriggers.size() == 0 ? Arrays.asList(PlaybackTrigger.ON_BEFORE_CONTENT, PlaybackTrigger.ON_PAUSE, PlaybackTrigger.ON_CONTENT_END, PlaybackTrigger.PLAYBACK_POSITION, PlaybackTrigger.PLAYBACK_TIME) : existingPlaybackTriggers;
            List<String> excludedNames = new ArrayList<String>();
            for (PlaybackTrigger trigger : excludedTriggers) {
                excludedNames.add(trigger.name());
            }
            AdError error = new AdError(AdError.ErrorComponent.CORE_COMPONENT,
                    AdError.ErrorCodes.INSERTION_POINTS_EXCLUDED,
                    "Some insertion point types were excluded from the request as they already exist: "
                    + TextUtils.join(", ", excludedNames));
            eventDispatcher.dispatch(new PulseEvent(PulseEvent.EventSource.SESSION, PulseEvent.EventType.WARNING, error));
        }

        if (requestPlaybackTriggers.size() > 0) {
            // The session is marked busy before the request starts, and both callbacks clear the
            // mark before forwarding; the DistributorSession is returned as the cancellable
            // request.
            session.valid = true;
            requestSettings.setPlaybackTriggers(requestPlaybackTriggers);
            DistributorSession req = new DistributorSession(eventDispatcher);
            req.requestSession(host, networkId, profileId, session, content, requestSettings, session.adId, new SessionRequestCallback(){
                @Override
                public void onSuccess(AdResponse response) {
                    session.valid = false;
                    callback.onSuccess(response);
                }
                @Override
                public void onError(AdError error) {
                    session.valid = false;
                    callback.onError(error);
                }
            });
            return req;
        } else {
            // No trigger type or position remains, so the request fails without contacting the
            // server.
            AdError error = new AdError(AdError.ErrorComponent.CORE_COMPONENT,
                    AdError.ErrorCodes.INSERTION_POINTS_EXCLUDED,
                    "None of the provided insertion point types and/or playback positions can be requested again.");
            eventDispatcher.dispatch(new PulseEvent(PulseEvent.EventSource.SESSION, PulseEvent.EventType.ILLEGAL_OPERATION, error));
            callback.onError(error);
            return new AdRequest(eventDispatcher, PulseEvent.EventSource.SESSION);
        }
    }
}
