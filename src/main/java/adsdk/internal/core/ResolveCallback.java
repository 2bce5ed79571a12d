/*
 * Handles a failed hop while a parent ad's sub-ads are being resolved. It drops the failed
 * candidate, tracks the matching internal error on sub, and moves the error event between the
 * registries. It then restarts resolution on the next candidate through
 * WrapperChain.startWrapperResolve, wrapping the caller's callback in a ChainCallback that keeps
 * this failure.
 */
package adsdk.internal.core;

import java.util.List;

public class ResolveCallback implements WrapperChain.Resolver {
    public final com.velmenix.pulse.Ad sub;
    public final com.velmenix.pulse.Ad parent;
    /**
     * Total budget in seconds for the whole parent, measured from startNanos, a System.nanoTime
     * reading. Every retry reuses both values, so elapsed time keeps counting.
     */
    public final float timeout;
    /**
     * Set when the budget left at the start of the hop was no more than sub's duration. It picks
     * PASSBACK_TIMEOUT_ERROR over WRAPPER_TIMEOUT_ERROR.
     */
    public final boolean passback;

    public final com.velmenix.pulse.AdRequester.AdRequestCallback callback;
    public final WrapperChain chain;
    public final long startNanos;
    
    public ResolveCallback(WrapperChain chain, com.velmenix.pulse.Ad parent, com.velmenix.pulse.Ad sub, com.velmenix.pulse.AdRequester.AdRequestCallback callback, float timeout, long startNanos, boolean passback) {
        this.chain = chain;
        this.parent = parent;
        this.sub = sub;
        this.callback = callback;
        this.timeout = timeout;
        this.startNanos = startNanos;
        this.passback = passback;
    }
    
    /**
     * The failed sub-ad is removed first, so parent.subAds.get(0) is the next candidate. At least one sub-ad
     * must remain.
     */
    public void onWrapperError(final com.velmenix.pulse.Ad mad, final com.velmenix.pulse.AdError ex, final com.velmenix.pulse.AdErrorType.VastErrorCode vec) {
        parent.subAds.remove(0);
        // The result never drops below zero: a 5 s budget with 4.995 s gone leaves 0.005, which is
        // under the 0.01 threshold.
        final float remainingTime = chain.remainingTime(timeout, startNanos);
        
        // With cancelled set or under 10 ms left, all candidates but the last are dropped, so the last one
        // is tried directly.
        if (chain.cancelled || remainingTime <= 1e-2) {
            final List<com.velmenix.pulse.Ad> subads = parent.subAds;
            subads.subList(0, subads.size() - 1).clear();

            if (chain.cancelled) {
                WrapperChain.sharedTracker.trackError(com.velmenix.pulse.AdErrorType.InternalErrorCode.UNDEFINED_ERROR, sub, sub.loadCount);
            } else {
                final com.velmenix.pulse.AdErrorType.InternalErrorCode ce;

                if (passback) {
                    ce = com.velmenix.pulse.AdErrorType.InternalErrorCode.PASSBACK_TIMEOUT_ERROR;
                } else {
                    ce = com.velmenix.pulse.AdErrorType.InternalErrorCode.WRAPPER_TIMEOUT_ERROR;
                }
                WrapperChain.sharedTracker.trackError(ce, sub, sub.loadCount);
            }
        } else if (vec == com.velmenix.pulse.AdErrorType.VastErrorCode.WRAPPER_ERROR) {
            WrapperChain.sharedTracker.trackError(com.velmenix.pulse.AdErrorType.InternalErrorCode.WRAPPER_ERROR, sub, sub.loadCount);
        } else if (vec == com.velmenix.pulse.AdErrorType.VastErrorCode.WRAPPER_TIMEOUT_ERROR) {
            WrapperChain.sharedTracker.trackError(com.velmenix.pulse.AdErrorType.InternalErrorCode.WRAPPER_TIMEOUT_ERROR, sub, sub.loadCount);
        }

        final com.velmenix.pulse.Ad submad = parent.subAds.get(0);
        mad.trackingState.clearEvent(TrackingEvent.error);
        submad.trackingState.copyEvent(mad.trackingState, TrackingEvent.error);
        if (submad.type != com.velmenix.pulse.Ad.AdType.INVENTORY) {
            submad.trackingState.copyEventTo(mad.trackingState, TrackingEvent.error, TrackingEvent.adImpression);
        }
        // The original timeout and startNanos carry over, so the retry gets only what is left of
        // the budget.
        chain.startWrapperResolve(parent, timeout, startNanos,
                new ChainCallback(this, ex));
    }
}
