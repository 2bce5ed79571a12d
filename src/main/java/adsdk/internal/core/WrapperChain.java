package adsdk.internal.core;

import com.velmenix.pulse.VASTParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Resolves wrapper ads hop by hop: each ad's redirectUrl is fetched, parsed, and merged until an ad
 * with no redirectUrl remains. That final ad is merged back into the parent.
 */
public class WrapperChain extends com.velmenix.pulse.AdRequest {

    public interface ChainListener {
        
    }
    
    public interface Resolver {
    }

    /**
     * Ends a chain started for a whole response by handing the response or the error to its callback.
     */
    public static class ChainFinisher implements ChainListener {
        final com.velmenix.pulse.AdRequester.SessionRequestCallback callback;
        final AdResponse response;

        ChainFinisher(final com.velmenix.pulse.AdRequester.SessionRequestCallback callback, final AdResponse response) {
            this.callback = callback;
            this.response = response;
        }
    }

    /**
     * Shared by every chain; the first constructor to run creates it.
     */
    public static EventTracker sharedTracker; // track errors from here
    /**
     * Static, so each new chain overwrites the setting for all chains; the single-ad constructor
     * always resets it to true.
     */
    public static boolean validateXml = true;

    public WrapperChain(final com.velmenix.pulse.Ad mad, final com.velmenix.pulse.AdRequester.AdRequestCallback callback, EventDispatcher dispatcher) {
        super(dispatcher, com.velmenix.pulse.PulseEvent.EventSource.AD);
        validateXml = true;

        if (sharedTracker == null) {
            sharedTracker = new EventTracker();
        }

        // The ad's own duration is the total time budget, counted from this moment.
        startWrapperResolve(mad, mad.duration, System.nanoTime(), callback);
    }
    
    public WrapperChain(final AdResponse mresp, final com.velmenix.pulse.AdRequester.SessionRequestCallback callback, EventDispatcher dispatcher, boolean validateXML) {
        super(dispatcher, com.velmenix.pulse.PulseEvent.EventSource.AD);
        validateXml = validateXML;
        
        if (sharedTracker == null) {
            sharedTracker = new EventTracker();
        }
        
        // Only ads whose hasSubAds() is true are resolved; the rest stay in the response untouched.
        final List<com.velmenix.pulse.Ad> subads = new ArrayList<com.velmenix.pulse.Ad>();
        for (com.velmenix.pulse.Ad ad : mresp.getAdList()) {
            
            if (ad.hasSubAds()) {
                subads.add(ad);
            }
        }

        // With nothing to resolve, the callback gets the response synchronously and no chain
        // starts.
        if (subads.size() == 0) {
            callback.onSuccess(mresp);
            return;
        }

        // Ads are resolved one after another, never in parallel.
        chainAds(subads, 0, new ChainFinisher(callback, mresp));
    }
    
    /**
     * Requires 0 <= index < ads.size(). finisher must be a ChainFinisher; both outcomes cast it.
     */
    public void chainAds(final List<com.velmenix.pulse.Ad> ads, final int index, final ChainListener finisher) {
        final com.velmenix.pulse.Ad ad = ads.get(index);
        startWrapperResolve(ad, ad.duration, System.nanoTime(), new com.velmenix.pulse.AdRequester.AdRequestCallback() {

            @Override
            public void onSuccess(final com.velmenix.pulse.Ad ad) {
                // After the last ad succeeds, the whole response goes to the callback.
                if (index+1 < ads.size()) {
                    chainAds(ads, index+1, finisher);
                }
                else {
                    ((ChainFinisher) finisher).callback.onSuccess(((ChainFinisher) finisher).response);
                }
            }

            @Override
            public void onError(final com.velmenix.pulse.AdError ex) {
                // On failure, each ad after this one is settled with its last sub-ad, merged only
                // if that sub-ad has no further redirectUrl. It is marked ready before the error is
                // passed on. subAds must be non-empty, or get(size - 1) throws.
                for (int i=index+1; i<ads.size(); i++) {
                    com.velmenix.pulse.Ad mad = ads.get(i);
                    com.velmenix.pulse.Ad submad = mad.subAds.get(mad.subAds.size() - 1);
                    mad.subAds.clear();
                    
                    if (submad != null && submad.redirectUrl == null) {
                        mergeAd(submad, mad, true);
                        copyAdFields(submad, mad);
                    }
                    
                    mad.ready = true;
                }
                
                ((ChainFinisher) finisher).callback.onError(ex);
            }
        });
    }
    
    /**
     * Overwrites the scalar fields. The loop runs over from.creatives but indexes both getCreatives() lists, so
     * to.getCreatives() needs at least as many entries.
     */
    public static void copyAdFields(final com.velmenix.pulse.Ad from, final com.velmenix.pulse.Ad to) {
        to.id = from.id;
        to.type = from.type;
        to.variant = from.variant;
        to.customAid = from.customAid;
        to.cid = from.cid;
        to.customCid = from.customCid;
        to.gid = from.gid;
        to.customGid = from.customGid;
        to.allowLinearModeChange = from.allowLinearModeChange;
        to.exclusive = from.exclusive;
        to.countdown = from.countdown;
        to.sequence = from.sequence;
        
        for (int i=0, l=from.creatives.size(); i<l; i++) {
            final com.velmenix.pulse.MediaConfig mfrom = (com.velmenix.pulse.MediaConfig) from.getCreatives().get(i);
            final com.velmenix.pulse.MediaConfig to_mediaConfig = (com.velmenix.pulse.MediaConfig) to.getCreatives().get(i);
            to_mediaConfig.copyFrom(mfrom);
        }
    }
    
    /**
     * Lists are always appended, while scalar values are copied only when isOriginal. Passing the
     * same ad twice does nothing.
     */
    public static void mergeAd(final com.velmenix.pulse.Ad m_from, final com.velmenix.pulse.Ad m_to, final boolean isOriginal) {
        if (m_from == m_to)
            return;
        
        m_to.state = m_from.state;
        m_to.trackingState.addAll(m_from.trackingState);
        
        // An INVENTORY target takes only state and the trackingState trackers.
        if (m_to.type != com.velmenix.pulse.Ad.AdType.INVENTORY) {
        
            for (int i = 0, l = m_from.getCreatives().size(); i < l; i++) {
                final com.velmenix.pulse.MediaConfig mfrom = (com.velmenix.pulse.MediaConfig) m_from.getCreatives().get(i);
                
                // Source entries past the end of the target's list are moved over with ad pointed
                // at the target.
                if (i >= m_to.getCreatives().size()) {
                    mfrom.ad = m_to;
                    m_to.creatives.add(mfrom);
                } else {
                    final com.velmenix.pulse.MediaConfig mto = (com.velmenix.pulse.MediaConfig) m_to.getCreatives().get(i);
                    mto.trackingState.addAll(mfrom.trackingState);
                    mto.mediaFiles.addAll(mfrom.mediaFiles);
                    if (isOriginal) {
                        mto.duration = mfrom.duration;
                        mto.clickThroughUrl = mfrom.clickThroughUrl;
                        mto.creativeId = mfrom.creativeId;
                        mto.sequence = mfrom.sequence;
                        mto.universalAdId.setIdRegistry(mfrom.universalAdId.getIdRegistry());
                        mto.universalAdId.setIdValue(mfrom.universalAdId.getIdValue());
                    }
                }
            }

            if (m_from.listeners.size() > 0) {
                m_to.listeners.addAll(m_from.listeners);
            }
            
            if (m_from.insertionPoints.size() > 0) {
                List<AdCreative> ips = m_to.insertionPoints;
                for (AdCreative ip : m_from.insertionPoints) {
                    ip.ad = m_to;
                    ips.add(ip);
                }
            }
        }
        
        if (isOriginal) {
            m_to.title = m_from.title;
            m_to.description = m_from.description;
            if (m_from.adSystem != null) {
                m_to.adSystem.setKey(m_from.adSystem.getKey());
                m_to.adSystem.setValue(m_from.adSystem.getValue());
            }
            
            // Media files are appended, not replaced.
            if (m_from.mediaFiles.size() > 0) {
                List<com.velmenix.pulse.MediaFile> mfiles = m_to.mediaFiles;
                for (com.velmenix.pulse.MediaFile file : m_from.mediaFiles) {
                    mfiles.add(file);
                }
            }
            m_to.advertiser = m_from.advertiser;
            m_to.categories = m_from.categories;
            if (m_from.pricing != null) {
                m_to.pricing.setPrice(m_from.pricing.getPrice());
                m_to.pricing.setCurrency(m_from.pricing.getCurrency());
                m_to.pricing.setModel(m_from.pricing.getModel());
            }
            
            if (m_from.companions.size() > 0) {
                List<com.velmenix.pulse.AdTrackingListener> eas = m_to.companions;
                for (com.velmenix.pulse.AdTrackingListener ea : m_from.companions) {
                    eas.add(ea);
                }
            }
            
        }
        
    }
    
    /**
     * Never negative. Example: timeout 5 s with 2.5e9 ns elapsed gives 2.5 s.
     */
    public float remainingTime(final float timeout, final long start) {
        return Math.max(0.0f, timeout - ((System.nanoTime() - start) / 1e9f));
    }
    
    /**
     * Always resolves mad.subAds's first entry. passback is set when the remaining budget is no larger
     * than that sub-ad's own duration. Example: 3 s left and duration = 5 gives passback true and a 3 s hop.
     */
    public void startWrapperResolve(final com.velmenix.pulse.Ad mad, final float timeout, final long startTickNs, final com.velmenix.pulse.AdRequester.AdRequestCallback callback) {
        
        final com.velmenix.pulse.Ad submad = mad.subAds.get(0);
        final float duration = submad.duration;
        final boolean passback = remainingTime(timeout, startTickNs) <= duration;
        
        resolveWrapper(submad, Math.min(remainingTime(timeout, startTickNs), duration), System.nanoTime(), new ResolveCallback(this, mad, submad, callback, timeout, startTickNs, passback));
    }
    
    /**
     * resolver must be a ResolveCallback. When redirectUrl is null the chain has ended: the parent drops
     * its first sub-ad, takes this ad's data, and is marked ready.
     */
    public void resolveWrapper(final com.velmenix.pulse.Ad mad, final float timeout, final long startTickNs, final Resolver resolver) {
        if (mad.redirectUrl == null) {
            ResolveCallback res = (ResolveCallback) resolver;
            res.parent.subAds.remove(0);
            mergeAd(mad, res.parent, true);
            copyAdFields(res.sub, res.parent);
            res.parent.ready = true;
            
            // An INVENTORY result keeps no adImpression trackers.
            if (res.parent.type == com.velmenix.pulse.Ad.AdType.INVENTORY) {
                res.parent.trackingState.removeEvent(TrackingEvent.adImpression);
            }
            
            res.callback.onSuccess(res.parent);
            return;
        }
        
        // Every fetched URL is kept in urls and passed along with dispatched events.
        if (urls == null) {
            urls = new ArrayList<>();
        }
        
        urls.add(mad.redirectUrl);
        
        // The remaining time is recomputed from startTickNs, so all hops share one budget.
        load(mad.redirectUrl, remainingTime(timeout, startTickNs), new com.velmenix.pulse.RequestLauncher.RequestCallback() {

            @Override
            public void onError(final com.velmenix.pulse.AdError ex) {
                com.velmenix.pulse.AdErrorType.VastErrorCode vec = com.velmenix.pulse.AdErrorType.VastErrorCode.WRAPPER_ERROR;
                
                // While cancelled is set, every failure is reported as UNDEFINED_ERROR.
                if (WrapperChain.this.cancelled) {
                    vec = com.velmenix.pulse.AdErrorType.VastErrorCode.UNDEFINED_ERROR;
                } else {
                    // Only this exact code pair counts as a timeout; every other failure stays
                    // WRAPPER_ERROR.
                    if (ex.getCode() == com.velmenix.pulse.AdError.GeneralErrorCodes.TIMEOUT_ERROR && ex.getComponent().equals(com.velmenix.pulse.AdError.ErrorComponent.REQUEST_COMPONENT)) {
                        vec = com.velmenix.pulse.AdErrorType.VastErrorCode.WRAPPER_TIMEOUT_ERROR;
                    }
                }
                mad.trackingState.replaceErrorCode(vec);
                ((ResolveCallback) resolver).onWrapperError(mad, ex, vec);
            }

            @Override
            public void onSuccess(final String data) {
                com.velmenix.pulse.Ad submad;
                try {
                    final VASTParser parser = new VASTParser();
                    submad = parser.parse(data, validateXml);
                } catch (final SessionException ex) {
                    // A parse failure is dispatched, then tracked as XML_PARSING_ERROR. It falls
                    // back with a null vec, so onWrapperError tracks no wrapper error for it.
                    WrapperChain.this.dispatcher.dispatch(new com.velmenix.pulse.PulseEvent(com.velmenix.pulse.PulseEvent.EventSource.AD, com.velmenix.pulse.PulseEvent.EventType.INVALID_RESPONSE, ex.error, WrapperChain.this.urls));
                    mad.trackingState.replaceErrorCode(com.velmenix.pulse.AdErrorType.VastErrorCode.XML_PARSING_ERROR);
                    sharedTracker.trackError(com.velmenix.pulse.AdErrorType.InternalErrorCode.XML_PARSING_ERROR, mad, mad.loadCount);
                    ((ResolveCallback) resolver).onWrapperError(mad, ex.error, null);
                    return;
                }
                // For an empty response, the wrapper's trackers move into the INVENTORY ad. That
                // ad, not the wrapper, is handed to the fallback.
                if (submad.type == com.velmenix.pulse.Ad.AdType.INVENTORY) {
                    final AdTrackingRegistry r = submad.trackingState;
                    r.addAll(mad.trackingState);
                    r.replaceErrorCode(com.velmenix.pulse.AdErrorType.VastErrorCode.NO_VAST_RESPONSE_ERROR);
                    sharedTracker.trackError(com.velmenix.pulse.AdErrorType.InternalErrorCode.NO_VAST_RESPONSE_ERROR, mad, mad.loadCount);
                    final com.velmenix.pulse.AdError mer = new com.velmenix.pulse.AdError(com.velmenix.pulse.AdError.ErrorComponent.CORE_COMPONENT, com.velmenix.pulse.AdError.ErrorCodes.CODE_20, "No ads in VAST response.");
                    WrapperChain.this.dispatcher.dispatch(new com.velmenix.pulse.PulseEvent(com.velmenix.pulse.PulseEvent.EventSource.AD, com.velmenix.pulse.PulseEvent.EventType.NO_AD_RESPONSE, mer, WrapperChain.this.urls));
                    ((ResolveCallback) resolver).onWrapperError(submad, mer, null);
                    return;
                }
                // Not original, so the new ad keeps its own values and only gains the wrapper's
                // lists. Trackers accumulate down the chain.
                mergeAd(mad, submad, false);
                // The same timeout and startTickNs are passed on, so deeper hops do not reset the
                // budget.
                resolveWrapper(submad, timeout, startTickNs, resolver);
            }

        });
    }
    
}
