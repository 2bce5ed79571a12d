package adsdk.internal.core;

import com.velmenix.pulse.VASTParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Resolves wrapper ads hop by hop: each ad's w is fetched, parsed, and merged until an ad with no
 * w remains. That final ad is merged back into the parent.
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

    public WrapperChain(final com.velmenix.pulse.Ad mad, final com.velmenix.pulse.AdRequester.AdRequestCallback cb, EventDispatcher re) {
        super(re, com.velmenix.pulse.PulseEvent.EventSource.AD);
        validateXml = true;

        if (sharedTracker == null) {
            sharedTracker = new EventTracker();
        }

        // The ad's own j is the total time budget, counted from this moment.
        startWrapperResolve(mad, mad.j, System.nanoTime(), cb);
    }
    
    public WrapperChain(final AdResponse mresp, final com.velmenix.pulse.AdRequester.SessionRequestCallback cb, EventDispatcher re, boolean validateXML) {
        super(re, com.velmenix.pulse.PulseEvent.EventSource.AD);
        validateXml = validateXML;
        
        if (sharedTracker == null) {
            sharedTracker = new EventTracker();
        }
        
        // Only ads whose c() is true are resolved; the rest stay in the response untouched.
        final List<com.velmenix.pulse.Ad> subads = new ArrayList<com.velmenix.pulse.Ad>();
        for (com.velmenix.pulse.Ad ad : mresp.getAdList()) {
            
            if (ad.c()) {
                subads.add(ad);
            }
        }

        // With nothing to resolve, the callback gets the response synchronously and no chain
        // starts.
        if (subads.size() == 0) {
            cb.onSuccess(mresp);
            return;
        }

        // Ads are resolved one after another, never in parallel.
        chainAds(subads, 0, new ChainFinisher(cb, mresp));
    }
    
    /**
     * Requires 0 <= index < ads.size(). cl must be a ChainFinisher, because both outcomes cast it.
     */
    public void chainAds(final List<com.velmenix.pulse.Ad> ads, final int index, final ChainListener cl) {
        final com.velmenix.pulse.Ad ad = ads.get(index);
        startWrapperResolve(ad, ad.j, System.nanoTime(), new com.velmenix.pulse.AdRequester.AdRequestCallback() {

            @Override
            public void b(final com.velmenix.pulse.Ad ad) {
                // After the last ad succeeds, the whole response goes to the callback.
                if (index+1 < ads.size()) {
                    chainAds(ads, index+1, cl);
                }
                else {
                    ((ChainFinisher) cl).callback.onSuccess(((ChainFinisher) cl).response);
                }
            }

            @Override
            public void a(final com.velmenix.pulse.AdError ex) {
                // On failure, each ad after this one is settled with its last sub-ad, merged only
                // if that sub-ad has no further w. It is marked u before the error is passed on. v
                // must be non-empty, or get(size - 1) throws.
                for (int i=index+1; i<ads.size(); i++) {
                    com.velmenix.pulse.Ad mad = ads.get(i);
                    com.velmenix.pulse.Ad submad = mad.v.get(mad.v.size() - 1);
                    mad.v.clear();
                    
                    if (submad != null && submad.w == null) {
                        mergeAd(submad, mad, true);
                        copyAdFields(submad, mad);
                    }
                    
                    mad.u = true;
                }
                
                ((ChainFinisher) cl).callback.onError(ex);
            }
        });
    }
    
    /**
     * Overwrites the scalar fields. The loop runs over from.g but indexes both b() lists, so
     * to.b() needs at least as many entries.
     */
    public static void copyAdFields(final com.velmenix.pulse.Ad from, final com.velmenix.pulse.Ad to) {
        to.d = from.d;
        to.a = from.a;
        to.c = from.c;
        to.m = from.m;
        to.n = from.n;
        to.o = from.o;
        to.p = from.p;
        to.q = from.q;
        to.r = from.r;
        to.s = from.s;
        to.t = from.t;
        to.l = from.l;
        
        for (int i=0, l=from.g.size(); i<l; i++) {
            final com.velmenix.pulse.MediaConfig mfrom = (com.velmenix.pulse.MediaConfig) from.b().get(i);
            final com.velmenix.pulse.MediaConfig to_mediaConfig = (com.velmenix.pulse.MediaConfig) to.b().get(i);
            to_mediaConfig.c(mfrom);
        }
    }
    
    /**
     * Lists are always appended, while scalar values are copied only when isOriginal. Passing the
     * same ad twice does nothing.
     */
    public static void mergeAd(final com.velmenix.pulse.Ad m_from, final com.velmenix.pulse.Ad m_to, final boolean isOriginal) {
        if (m_from == m_to)
            return;
        
        m_to.i = m_from.i;
        m_to.F.addAll(m_from.F);
        
        // An INVENTORY target takes only i and the F trackers.
        if (m_to.a != com.velmenix.pulse.Ad.AdType.INVENTORY) {
        
            for (int i = 0, l = m_from.b().size(); i < l; i++) {
                final com.velmenix.pulse.MediaConfig mfrom = (com.velmenix.pulse.MediaConfig) m_from.b().get(i);
                
                // Source entries past the end of the target's list are moved over with c pointed
                // at the target.
                if (i >= m_to.b().size()) {
                    mfrom.c = m_to;
                    m_to.g.add(mfrom);
                } else {
                    final com.velmenix.pulse.MediaConfig mto = (com.velmenix.pulse.MediaConfig) m_to.b().get(i);
                    mto.e.addAll(mfrom.e);
                    mto.g.addAll(mfrom.g);
                    if (isOriginal) {
                        mto.f = mfrom.f;
                        mto.h = mfrom.h;
                        mto.b = mfrom.b;
                        mto.a = mfrom.a;
                        mto.d.c(mfrom.d.a());
                        mto.d.d(mfrom.d.b());
                    }
                }
            }

            if (m_from.E.size() > 0) {
                m_to.E.addAll(m_from.E);
            }
            
            if (m_from.h.size() > 0) {
                List<AdCreative> ips = m_to.h;
                for (AdCreative ip : m_from.h) {
                    ip.ad = m_to;
                    ips.add(ip);
                }
            }
        }
        
        if (isOriginal) {
            m_to.b = m_from.b;
            m_to.f = m_from.f;
            if (m_from.z != null) {
                m_to.z.c(m_from.z.a());
                m_to.z.d(m_from.z.b());
            }
            
            // Media files are appended, not replaced.
            if (m_from.A.size() > 0) {
                List<com.velmenix.pulse.b_2> mfiles = m_to.A;
                for (com.velmenix.pulse.b_2 file : m_from.A) {
                    mfiles.add(file);
                }
            }
            m_to.B = m_from.B;
            m_to.C = m_from.C;
            if (m_from.D != null) {
                m_to.D.f(m_from.D.c());
                m_to.D.d(m_from.D.a());
                m_to.D.e(m_from.D.b());
            }
            
            if (m_from.x.size() > 0) {
                List<com.velmenix.pulse.e_2> eas = m_to.x;
                for (com.velmenix.pulse.e_2 ea : m_from.x) {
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
     * Always resolves mad.v's first entry. passback is set when the remaining budget is no larger
     * than that sub-ad's own j. Example: 3 s left and j = 5 gives passback true and a 3 s hop.
     */
    public void startWrapperResolve(final com.velmenix.pulse.Ad mad, final float timeout, final long startTickNs, final com.velmenix.pulse.AdRequester.AdRequestCallback callback) {
        
        final com.velmenix.pulse.Ad submad = mad.v.get(0);
        final float duration = submad.j;
        final boolean passback = remainingTime(timeout, startTickNs) <= duration;
        
        resolveWrapper(submad, Math.min(remainingTime(timeout, startTickNs), duration), System.nanoTime(), new ResolveCallback(this, mad, submad, callback, timeout, startTickNs, passback));
    }
    
    /**
     * re must be a ResolveCallback. When w is null the chain has ended: the parent drops its first
     * sub-ad, takes this ad's data, and is marked u.
     */
    public void resolveWrapper(final com.velmenix.pulse.Ad mad, final float timeout, final long startTickNs, final Resolver re) {
        if (mad.w == null) {
            ResolveCallback res = (ResolveCallback) re;
            res.parent.v.remove(0);
            mergeAd(mad, res.parent, true);
            copyAdFields(res.sub, res.parent);
            res.parent.u = true;
            
            // An INVENTORY result keeps no adImpression trackers.
            if (res.parent.a == com.velmenix.pulse.Ad.AdType.INVENTORY) {
                res.parent.F.removeEvent(TrackingEvent.adImpression);
            }
            
            res.callback.onSuccess(res.parent);
            return;
        }
        
        // Every fetched URL is kept in e and passed along with dispatched events.
        if (e == null) {
            e = new ArrayList<>();
        }
        
        e.add(mad.w);
        
        // The remaining time is recomputed from startTickNs, so all hops share one budget.
        b(mad.w, remainingTime(timeout, startTickNs), new com.velmenix.pulse.RequestLauncher.RequestCallback() {

            @Override
            public void a(final com.velmenix.pulse.AdError ex) {
                com.velmenix.pulse.AdErrorType.VastErrorCode vec = com.velmenix.pulse.AdErrorType.VastErrorCode.WRAPPER_ERROR;
                
                // While d is set, every failure is reported as UNDEFINED_ERROR.
                if (WrapperChain.this.d) {
                    vec = com.velmenix.pulse.AdErrorType.VastErrorCode.UNDEFINED_ERROR;
                } else {
                    // Only this exact code pair counts as a timeout; every other failure stays
                    // WRAPPER_ERROR.
                    if (ex.a() == com.velmenix.pulse.AdError.GeneralErrorCodes.TIMEOUT_ERROR && ex.b().equals(com.velmenix.pulse.AdError.ErrorComponent.REQUEST_COMPONENT)) {
                        vec = com.velmenix.pulse.AdErrorType.VastErrorCode.WRAPPER_TIMEOUT_ERROR;
                    }
                }
                mad.F.replaceErrorCode(vec);
                ((ResolveCallback) re).onWrapperError(mad, ex, vec);
            }

            @Override
            public void b(final String data) {
                com.velmenix.pulse.Ad submad;
                try {
                    final VASTParser parser = new VASTParser();
                    submad = parser.a(data, validateXml);
                } catch (final SessionException ex) {
                    // A parse failure is dispatched, then tracked as XML_PARSING_ERROR. It falls
                    // back with a null vec, so onWrapperError tracks no wrapper error for it.
                    WrapperChain.this.b.dispatch(new com.velmenix.pulse.PulseEvent(com.velmenix.pulse.PulseEvent.EventSource.AD, com.velmenix.pulse.PulseEvent.EventType.INVALID_RESPONSE, ex.error, WrapperChain.this.e));
                    mad.F.replaceErrorCode(com.velmenix.pulse.AdErrorType.VastErrorCode.XML_PARSING_ERROR);
                    sharedTracker.trackError(com.velmenix.pulse.AdErrorType.InternalErrorCode.XML_PARSING_ERROR, mad, mad.l);
                    ((ResolveCallback) re).onWrapperError(mad, ex.error, null);
                    return;
                }
                // For an empty response, the wrapper's trackers move into the INVENTORY ad. That
                // ad, not the wrapper, is handed to the fallback.
                if (submad.a == com.velmenix.pulse.Ad.AdType.INVENTORY) {
                    final AdTrackingRegistry r = submad.F;
                    r.addAll(mad.F);
                    r.replaceErrorCode(com.velmenix.pulse.AdErrorType.VastErrorCode.NO_VAST_RESPONSE_ERROR);
                    sharedTracker.trackError(com.velmenix.pulse.AdErrorType.InternalErrorCode.NO_VAST_RESPONSE_ERROR, mad, mad.l);
                    final com.velmenix.pulse.AdError mer = new com.velmenix.pulse.AdError(com.velmenix.pulse.AdError.ErrorComponent.CORE_COMPONENT, com.velmenix.pulse.AdError.ErrorCodes.CODE_20, "No ads in VAST response.");
                    WrapperChain.this.b.dispatch(new com.velmenix.pulse.PulseEvent(com.velmenix.pulse.PulseEvent.EventSource.AD, com.velmenix.pulse.PulseEvent.EventType.NO_AD_RESPONSE, mer, WrapperChain.this.e));
                    ((ResolveCallback) re).onWrapperError(submad, mer, null);
                    return;
                }
                // Not original, so the new ad keeps its own values and only gains the wrapper's
                // lists. Trackers accumulate down the chain.
                mergeAd(mad, submad, false);
                // The same timeout and startTickNs are passed on, so deeper hops do not reset the
                // budget.
                resolveWrapper(submad, timeout, startTickNs, re);
            }

        });
    }
    
}
