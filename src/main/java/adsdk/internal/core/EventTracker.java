/*
 * Turns playback and error calls on responses, ads, creatives and sessions into tracking-URL
 * pings, and turns calls that break the tracking rules into PulseEvents on reporter. Most track
 * methods find the item's AdTrackingRegistry, check readiness, earlier errors and impressions,
 * then hand the event to trackEventWithError. That method looks up the event's TrackingUrls and
 * passes each URL to a new PixelTracker through fireUrls. The order of calls matters: a tracked
 * error blocks later ad and creative events, and a tracked impression blocks later reported
 * errors.
 */
package adsdk.internal.core;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

public class EventTracker {
    /**
     * Receives the PulseEvents raised by the report methods, and is passed to PixelTrackers unless
     * a call asks for silent firing.
     */
    public EventDispatcher reporter = new EventDispatcher();
	
	public final void reportNotReady() {
		final com.velmenix.pulse.AdError ce = new com.velmenix.pulse.AdError(com.velmenix.pulse.AdError.ErrorComponent.CORE_COMPONENT, com.velmenix.pulse.AdError.ErrorCodes.CODE_22, "Cannot track events or reports errors on an ad that is not ready.");
		reporter.dispatch(new com.velmenix.pulse.PulseEvent(com.velmenix.pulse.PulseEvent.EventSource.TRACKER, com.velmenix.pulse.PulseEvent.EventType.ILLEGAL_OPERATION, ce));
	}
        
    /**
     * Fires each creativeProgress entry whose offset playback has reached and that has not fired
     * yet. Every key with that event is cast to OffsetEvent, so only OffsetEvent keys may carry
     * it.
     */
    public void trackProgress(final float timeInSeconds, final com.velmenix.pulse.MediaConfig creative) {
        if (creative.ad.trackingState.isEventDone(TrackingEvent.error)) {
			reportAfterError(TrackingEvent.creativeProgress, creative);
			return;
		}
                
        final float duration = creative.duration;
        final AdTrackingRegistry registry = creative.trackingState;
        for (final EventKey key : registry.eventMap.keySet()) {
            if (key.event == TrackingEvent.creativeProgress) {
                final TrackingUrls data = registry.eventMap.get(key);
                if (!data.fired) {
                    OffsetEvent ev = (OffsetEvent) key;
                    
                    boolean shouldFire = false;
                    if (ev.offsetType == OffsetEvent.OffsetType.PERCENTAGE) {
                        // a creative without a known duration fires no percentage-based progress events
                        if(duration <= 0.0) {
                            shouldFire = false;
                        } else {
                            // Percentage offsets scale by duration: value 25 on a 40 s creative
                            // fires once timeInSeconds reaches 25/100 * 40 = 10.
                            shouldFire = (timeInSeconds >= (((double) ev.value)/100 * duration));
                        }
                    } else {
                        // Other offsets are read directly as seconds, so value 15 fires once
                        // timeInSeconds reaches 15.
                        shouldFire = (timeInSeconds >= ((double) ev.value));
                    }
                    
                    if (shouldFire) {
                        // Setting fired before the ping keeps later calls from firing this offset
                        // again.
                        data.fired = true;
                        fireUrls(data, com.velmenix.pulse.AdErrorType.VastErrorCode.INVALID_ERROR, true);
                    }
                }
            }
        }
    }
    
    /**
     * Pings the creativeTimeSpent URLs with the played time filled in. The fired flag is neither
     * checked nor set, so every call pings again.
     */
    public void trackTimeOffset(final float offsetInSeconds, final TrackingTarget creative) {
        if (creative.ad.trackingState.isEventDone(TrackingEvent.error)) {
			reportAfterError(TrackingEvent.creativeTimeSpent, creative);
			return;
		}

        final TrackingUrls urls = creative.state.getEvent(TrackingEvent.creativeTimeSpent);
       
        if (urls != null) {
            List<URL> originalList = urls.getUrls();
            
            for (URL originalUrl : originalList) {
                URL modifiedUrl = null;
                try {
                    // replace the [c] macro with the whole seconds played
                    final String newUrl = originalUrl.toString().replaceAll("\\[c\\]|%5Bc%5D", String.valueOf((int) offsetInSeconds));
                    modifiedUrl = new URL(newUrl);
                } catch (MalformedURLException ex) {
                    // A URL that no longer parses after substitution is skipped, and the remaining
                    // URLs still fire.
                    continue;
                }
                new PixelTracker(modifiedUrl, com.velmenix.pulse.AdErrorType.VastErrorCode.INVALID_ERROR, reporter);
            }
        }
    }

    /**
     * Fires slotStart on ad.state with duplicates unreported, so callers can run it before each ad
     * event or error.
     */
    public void trackImpression(final com.velmenix.pulse.Ad ad) {
                
		trackInvalidEvent(TrackingEvent.slotStart, ad.state, false);
		
    }
        
    /**
     * Pings the ad's report URLs at most once, handing the internal code and loadCount to each
     * PixelTracker. A second call reports a duplicate instead.
     */
    public void trackError(final com.velmenix.pulse.AdErrorType.InternalErrorCode error, final com.velmenix.pulse.Ad ad, final int loadCount) {
        //if the urls are not present then no tracking occurrs
        if (ad.trackingState.hasEvent(TrackingEvent.report)) {
            // A null code is sent as UNDEFINED_ERROR.
            com.velmenix.pulse.AdErrorType.InternalErrorCode ec = error == null ? com.velmenix.pulse.AdErrorType.InternalErrorCode.UNDEFINED_ERROR : error;
            
            final TrackingUrls urls = ad.trackingState.getEvent(TrackingEvent.report);
            if (urls != null) {
                if (!urls.fired) {
                    urls.fired = true;
                    for (URL url : urls.getUrls()) {
                        new PixelTracker(url, ec, loadCount, reporter);
                    }
                }
                else {
                    reportDuplicate(TrackingEvent.report, ad);
                }
            }
        }
    }
    
    /**
     * Reports an error on an ad or a tracking target and fires its error trackers.
     */
    public void trackReportedError(final com.velmenix.pulse.AdErrorType error, final Trackable item) {
        
        // toVastError gives INVALID_ERROR for error types that this kind of item does not support.
        // Those are rejected with CODE_7, and nothing fires.
        com.velmenix.pulse.AdErrorType.VastErrorCode ec = error.toVastError(item);
        
        if (ec == com.velmenix.pulse.AdErrorType.VastErrorCode.INVALID_ERROR) {
            final com.velmenix.pulse.AdError ce = new com.velmenix.pulse.AdError(com.velmenix.pulse.AdError.ErrorComponent.CORE_COMPONENT, com.velmenix.pulse.AdError.ErrorCodes.CODE_7, String.format("Error type %s not supported for %s.", error.name(), item.getClass().getSimpleName()));
			reporter.dispatch(new com.velmenix.pulse.PulseEvent(com.velmenix.pulse.PulseEvent.EventSource.TRACKER, com.velmenix.pulse.PulseEvent.EventType.INVALID_ARGUMENT, ce));
            return;
        }

        final AdTrackingRegistry registry = item.getState();

        // For an ad, the checks run in this order: not ready, then impression already tracked.
        // Only when both pass do slotStart and the error URLs fire.
        if (item instanceof com.velmenix.pulse.Ad) {
            final com.velmenix.pulse.Ad ad = (com.velmenix.pulse.Ad) item;
            // An ad not marked ready, or of type UNKNOWN, is not ready.
            if (!ad.ready || ad.type == com.velmenix.pulse.Ad.AdType.UNKNOWN) {
                reportNotReady();
            }            
            else if (registry.isEventDone(TrackingEvent.adImpression)) {
                reportErrorAfterImpression();
            }
            else {
                trackImpression(ad);
                trackEventWithError(TrackingEvent.error, item, ec, true);
            }
        } else if (item instanceof TrackingTarget) {
            // A TrackingTarget is checked against its parent ad's impression. Readiness is not
            // checked on this path.
            com.velmenix.pulse.Ad ad = ((TrackingTarget)item).ad;
            if (ad.trackingState.isEventDone(TrackingEvent.adImpression)) {
                reportErrorAfterImpression();
            } else {
                trackImpression(ad);
                trackEventWithError(TrackingEvent.error, item, ec, true);
            }
        } else {
            reportInvalidTarget();
        }
    }
    
    /**
     * Routes by item kind. Responses and sessions fire directly, while ads and creatives are first
     * checked for readiness or earlier errors.
     */
    public void trackEvent(final TrackingEvent event, final Trackable item) {
        if (item instanceof AdResponse) {
            
            trackEventNoError(event, item);
            
        } else if (item instanceof com.velmenix.pulse.Ad) {
            final com.velmenix.pulse.Ad ad = (com.velmenix.pulse.Ad) item;

            if (!ad.ready || ad.type == com.velmenix.pulse.Ad.AdType.UNKNOWN) {
                reportNotReady();
                return;
            }
            final AdTrackingRegistry registry = item.getState();

            if (registry.isEventDone(TrackingEvent.error)) {
                reportAfterError(event, item);
            } else {
                // slotStart fires ahead of the ad event and stays silent if it has already fired.
                trackImpression(ad);
                trackEventNoError(event, item);
            }
        } else if (item instanceof TrackingTarget) {
            if (((TrackingTarget)item).ad.trackingState.isEventDone(TrackingEvent.error)) {
                reportAfterError(event, item);
            } else {
                // Creative actions also fire creativeInteraction, silently, so repeated actions
                // raise no duplicate report for it.
                if (event.isCreativeAction) {
                    trackInvalidEvent(TrackingEvent.creativeInteraction, item, false);
                }

                trackEventNoError(event, item);
                // Milestones backfill the earlier ones after the event itself. Tracking
                // creativeMidPoint first also fires creativeFirstQuartile and then creativeStart,
                // with duplicates unreported.
                if (event == TrackingEvent.creativeComplete) {
                    trackInvalidEvent(TrackingEvent.creativeThirdQuartile, item, false);
                    trackInvalidEvent(TrackingEvent.creativeMidPoint, item, false);
                    trackInvalidEvent(TrackingEvent.creativeFirstQuartile, item, false);
                    trackInvalidEvent(TrackingEvent.creativeStart, item, false);
                } else if (event == TrackingEvent.creativeThirdQuartile) {
                    trackInvalidEvent(TrackingEvent.creativeMidPoint, item, false);
                    trackInvalidEvent(TrackingEvent.creativeFirstQuartile, item, false);
                    trackInvalidEvent(TrackingEvent.creativeStart, item, false);
                } else if (event == TrackingEvent.creativeMidPoint) {
                    trackInvalidEvent(TrackingEvent.creativeFirstQuartile, item, false);
                    trackInvalidEvent(TrackingEvent.creativeStart, item, false);
                } else if (event == TrackingEvent.creativeFirstQuartile) {
                    trackInvalidEvent(TrackingEvent.creativeStart, item, false);
                }
            }
        } else if (item instanceof SessionState) {
            trackEventNoError(event, item);
        } else {
            reportInvalidTarget();
        }
    }

    /**
     * Passes INVALID_ERROR, the code this class uses for events that carry no error, and reports
     * duplicates.
     */
    public void trackEventNoError(final TrackingEvent event, final Trackable item) {
        trackEventWithError(event, item, com.velmenix.pulse.AdErrorType.VastErrorCode.INVALID_ERROR, true);
    }
    
    /**
     * Starts one PixelTracker per URL from getUrls, urls first and then extraUrls. When
     * reportDynamic is false, each gets a null reporter.
     */
    public void fireUrls(final TrackingUrls urls, final com.velmenix.pulse.AdErrorType.VastErrorCode ec, boolean reportDynamic) {
        for (URL url : urls.getUrls()) {
            new PixelTracker(url, ec, reportDynamic ? reporter : null);
        }
    }
    
    public void trackEventWithError(final TrackingEvent event, final Trackable item, final com.velmenix.pulse.AdErrorType.VastErrorCode ec, boolean reportDynamic) {
        // An error event on a TrackingTarget uses its parent ad's registry. All other events use
        // the item's own registry.
        final AdTrackingRegistry registry = (event == TrackingEvent.error && item instanceof TrackingTarget ? ((TrackingTarget)item).ad : item).getState();
        // report a duplicate if an already fired event is tracked again
        final TrackingUrls urls = registry.eventMap.get(new EventKey(event));
        // An event with no entry in the registry fires nothing and reports nothing.
        if (urls != null) {
            if (!urls.fired) {
                // Only ad-level events set fired. Other events fire on every call and never count
                // as duplicates.
                if (event.isAd) {
                    urls.fired = true;
                }
                fireUrls(urls, ec, reportDynamic);
            } else if (reportDynamic) {
                reportDuplicate(event, item);
            }
        }
    }
    
    /**
     * Same as trackEventNoError, but lets the caller suppress the duplicate report, as the
     * internal follow-up firings do.
     */
    public void trackInvalidEvent(final TrackingEvent event, final Trackable item, boolean reportDynamic) {
        trackEventWithError(event, item, com.velmenix.pulse.AdErrorType.VastErrorCode.INVALID_ERROR, reportDynamic);
    }
    
    /**
     * Each report method builds a CORE_COMPONENT AdError and dispatches it as a TRACKER
     * PulseEvent, without firing any URL.
     */
    public final void reportInvalidTarget() {
        final com.velmenix.pulse.AdError ce = new com.velmenix.pulse.AdError(com.velmenix.pulse.AdError.ErrorComponent.CORE_COMPONENT, com.velmenix.pulse.AdError.ErrorCodes.CODE_12, "Not a valid trackable object");
        reporter.dispatch(new com.velmenix.pulse.PulseEvent(com.velmenix.pulse.PulseEvent.EventSource.TRACKER, com.velmenix.pulse.PulseEvent.EventType.INVALID_ARGUMENT, ce));
    }
    
    public final void reportAfterError(final TrackingEvent event, final Trackable item) {
        final com.velmenix.pulse.AdError ce = new com.velmenix.pulse.AdError(com.velmenix.pulse.AdError.ErrorComponent.CORE_COMPONENT, com.velmenix.pulse.AdError.ErrorCodes.CODE_9, String.format("Cannot track event %s on %s after an error has been reported.", event.name, item.getClass().getSimpleName()));
        reporter.dispatch(new com.velmenix.pulse.PulseEvent(com.velmenix.pulse.PulseEvent.EventSource.TRACKER, com.velmenix.pulse.PulseEvent.EventType.ILLEGAL_OPERATION, ce));
    }
    
    public final void reportErrorAfterImpression() {
        final com.velmenix.pulse.AdError ce = new com.velmenix.pulse.AdError(com.velmenix.pulse.AdError.ErrorComponent.CORE_COMPONENT, com.velmenix.pulse.AdError.ErrorCodes.CODE_10, "Cannot report error on Ad after tracking AD_IMPRESSION.");
        reporter.dispatch(new com.velmenix.pulse.PulseEvent(com.velmenix.pulse.PulseEvent.EventSource.TRACKER, com.velmenix.pulse.PulseEvent.EventType.ILLEGAL_OPERATION, ce));
    }
    
    public final void reportDuplicate(final TrackingEvent event, final Trackable item) {
        final com.velmenix.pulse.AdError ce = new com.velmenix.pulse.AdError(com.velmenix.pulse.AdError.ErrorComponent.CORE_COMPONENT, com.velmenix.pulse.AdError.ErrorCodes.CODE_8, String.format("Cannot track event %s more than once on %s.", event.name, item.getClass().getSimpleName()));
        reporter.dispatch(new com.velmenix.pulse.PulseEvent(com.velmenix.pulse.PulseEvent.EventSource.TRACKER, com.velmenix.pulse.PulseEvent.EventType.ILLEGAL_OPERATION, ce));
    }
}
