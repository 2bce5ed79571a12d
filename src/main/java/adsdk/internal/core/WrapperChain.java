package adsdk.internal.core;

import com.velmenix.pulse.VASTParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Resolves wrapper ads hop by hop: each ad's w is fetched, parsed, and merged until an ad with no
 * w remains. That final ad is merged back into the parent.
 */
public class WrapperChain extends com.velmenix.pulse.e0 {

    public interface ChainListener {
        
    }
    
    public interface Resolver {
    }

    /**
     * Ends a chain started for a whole response by handing the response or the error to its callback.
     */
    public static class ChainFinisher implements ChainListener {
        final com.velmenix.pulse.d_2.b_2 callback;
        final AdResponse response;

        ChainFinisher(final com.velmenix.pulse.d_2.b_2 callback, final AdResponse response) {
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

    public WrapperChain(final com.velmenix.pulse.a mad, final com.velmenix.pulse.d_2.a cb, EventDispatcher re) {
        super(re, com.velmenix.pulse.o.b_2.AD);
        validateXml = true;

        if (sharedTracker == null) {
            sharedTracker = new EventTracker();
        }

        // The ad's own j is the total time budget, counted from this moment.
        startWrapperResolve(mad, mad.j, System.nanoTime(), cb);
    }
    
    public WrapperChain(final AdResponse mresp, final com.velmenix.pulse.d_2.b_2 cb, EventDispatcher re, boolean validateXML) {
        super(re, com.velmenix.pulse.o.b_2.AD);
        validateXml = validateXML;
        
        if (sharedTracker == null) {
            sharedTracker = new EventTracker();
        }
        
        // Only ads whose c() is true are resolved; the rest stay in the response untouched.
        final List<com.velmenix.pulse.a> subads = new ArrayList<com.velmenix.pulse.a>();
        for (com.velmenix.pulse.a ad : mresp.getAdList()) {
            
            if (ad.c()) {
                subads.add(ad);
            }
        }

        // With nothing to resolve, the callback gets the response synchronously and no chain
        // starts.
        if (subads.size() == 0) {
            cb.b(mresp);
            return;
        }

        // Ads are resolved one after another, never in parallel.
        chainAds(subads, 0, new ChainFinisher(cb, mresp));
    }
    
    /**
     * Requires 0 <= index < ads.size(). cl must be a ChainFinisher, because both outcomes cast it.
     */
    public void chainAds(final List<com.velmenix.pulse.a> ads, final int index, final ChainListener cl) {
        final com.velmenix.pulse.a ad = ads.get(index);
        startWrapperResolve(ad, ad.j, System.nanoTime(), new com.velmenix.pulse.d_2.a() {

            @Override
            public void b(final com.velmenix.pulse.a ad) {
                // After the last ad succeeds, the whole response goes to the callback.
                if (index+1 < ads.size()) {
                    chainAds(ads, index+1, cl);
                }
                else {
                    ((ChainFinisher) cl).callback.b(((ChainFinisher) cl).response);
                }
            }

            @Override
            public void a(final com.velmenix.pulse.j_2 ex) {
                // On failure, each ad after this one is settled with its last sub-ad, merged only
                // if that sub-ad has no further w. It is marked u before the error is passed on. v
                // must be non-empty, or get(size - 1) throws.
                for (int i=index+1; i<ads.size(); i++) {
                    com.velmenix.pulse.a mad = ads.get(i);
                    com.velmenix.pulse.a submad = mad.v.get(mad.v.size() - 1);
                    mad.v.clear();
                    
                    if (submad != null && submad.w == null) {
                        mergeAd(submad, mad, true);
                        copyAdFields(submad, mad);
                    }
                    
                    mad.u = true;
                }
                
                ((ChainFinisher) cl).callback.a(ex);
            }
        });
    }
    
    /**
     * Overwrites the scalar fields. The loop runs over from.g but indexes both b() lists, so
     * to.b() needs at least as many entries.
     */
    public static void copyAdFields(final com.velmenix.pulse.a from, final com.velmenix.pulse.a to) {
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
            final com.velmenix.pulse.n mfrom = (com.velmenix.pulse.n) from.b().get(i);
            final com.velmenix.pulse.n to_mediaConfig = (com.velmenix.pulse.n) to.b().get(i);
            to_mediaConfig.c(mfrom);
        }
    }
    
    /**
     * Lists are always appended, while scalar values are copied only when isOriginal. Passing the
     * same ad twice does nothing.
     */
    public static void mergeAd(final com.velmenix.pulse.a m_from, final com.velmenix.pulse.a m_to, final boolean isOriginal) {
        if (m_from == m_to)
            return;
        
        m_to.i = m_from.i;
        m_to.F.addAll(m_from.F);
        
        // An INVENTORY target takes only i and the F trackers.
        if (m_to.a != com.velmenix.pulse.a.a_2.INVENTORY) {
        
            for (int i = 0, l = m_from.b().size(); i < l; i++) {
                final com.velmenix.pulse.n mfrom = (com.velmenix.pulse.n) m_from.b().get(i);
                
                // Source entries past the end of the target's list are moved over with c pointed
                // at the target.
                if (i >= m_to.b().size()) {
                    mfrom.c = m_to;
                    m_to.g.add(mfrom);
                } else {
                    final com.velmenix.pulse.n mto = (com.velmenix.pulse.n) m_to.b().get(i);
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
    public void startWrapperResolve(final com.velmenix.pulse.a mad, final float timeout, final long startTickNs, final com.velmenix.pulse.d_2.a callback) {
        
        final com.velmenix.pulse.a submad = mad.v.get(0);
        final float duration = submad.j;
        final boolean passback = remainingTime(timeout, startTickNs) <= duration;
        
        resolveWrapper(submad, Math.min(remainingTime(timeout, startTickNs), duration), System.nanoTime(), new ResolveCallback(this, mad, submad, callback, timeout, startTickNs, passback));
    }
    
    /**
     * re must be a ResolveCallback. When w is null the chain has ended: the parent drops its first
     * sub-ad, takes this ad's data, and is marked u.
     */
    public void resolveWrapper(final com.velmenix.pulse.a mad, final float timeout, final long startTickNs, final Resolver re) {
        if (mad.w == null) {
            ResolveCallback res = (ResolveCallback) re;
            res.parent.v.remove(0);
            mergeAd(mad, res.parent, true);
            copyAdFields(res.sub, res.parent);
            res.parent.u = true;
            
            // An INVENTORY result keeps no adImpression trackers.
            if (res.parent.a == com.velmenix.pulse.a.a_2.INVENTORY) {
                res.parent.F.removeEvent(TrackingEvent.adImpression);
            }
            
            res.callback.b(res.parent);
            return;
        }
        
        // Every fetched URL is kept in e and passed along with dispatched events.
        if (e == null) {
            e = new ArrayList<>();
        }
        
        e.add(mad.w);
        
        // The remaining time is recomputed from startTickNs, so all hops share one budget.
        b(mad.w, remainingTime(timeout, startTickNs), new com.velmenix.pulse.l_2.d_2() {

            @Override
            public void a(final com.velmenix.pulse.j_2 ex) {
                com.velmenix.pulse.i0.b_2 vec = com.velmenix.pulse.i0.b_2.WRAPPER_ERROR;
                
                // While d is set, every failure is reported as UNDEFINED_ERROR.
                if (WrapperChain.this.d) {
                    vec = com.velmenix.pulse.i0.b_2.UNDEFINED_ERROR;
                } else {
                    // Only this exact code pair counts as a timeout; every other failure stays
                    // WRAPPER_ERROR.
                    if (ex.a() == com.velmenix.pulse.j_2.c_2.b && ex.b().equals(com.velmenix.pulse.j_2.b_2.b)) {
                        vec = com.velmenix.pulse.i0.b_2.WRAPPER_TIMEOUT_ERROR;
                    }
                }
                mad.F.replaceErrorCode(vec);
                ((ResolveCallback) re).onWrapperError(mad, ex, vec);
            }

            @Override
            public void b(final String data) {
                com.velmenix.pulse.a submad;
                try {
                    final VASTParser parser = new VASTParser();
                    submad = parser.a(data, validateXml);
                } catch (final VastParseException ex) {
                    // A parse failure is dispatched, then tracked as XML_PARSING_ERROR. It falls
                    // back with a null vec, so onWrapperError tracks no wrapper error for it.
                    WrapperChain.this.b.dispatch(new com.velmenix.pulse.o(com.velmenix.pulse.o.b_2.AD, com.velmenix.pulse.o.a.INVALID_RESPONSE, ex.error, WrapperChain.this.e));
                    mad.F.replaceErrorCode(com.velmenix.pulse.i0.b_2.XML_PARSING_ERROR);
                    sharedTracker.trackError(com.velmenix.pulse.i0.a.XML_PARSING_ERROR, mad, mad.l);
                    ((ResolveCallback) re).onWrapperError(mad, ex.error, null);
                    return;
                }
                // For an empty response, the wrapper's trackers move into the INVENTORY ad. That
                // ad, not the wrapper, is handed to the fallback.
                if (submad.a == com.velmenix.pulse.a.a_2.INVENTORY) {
                    final AdTrackingRegistry r = submad.F;
                    r.addAll(mad.F);
                    r.replaceErrorCode(com.velmenix.pulse.i0.b_2.NO_VAST_RESPONSE_ERROR);
                    sharedTracker.trackError(com.velmenix.pulse.i0.a.NO_VAST_RESPONSE_ERROR, mad, mad.l);
                    final com.velmenix.pulse.j_2 mer = new com.velmenix.pulse.j_2(com.velmenix.pulse.j_2.b_2.a, com.velmenix.pulse.j_2.a.q, "No ads in VAST response.");
                    WrapperChain.this.b.dispatch(new com.velmenix.pulse.o(com.velmenix.pulse.o.b_2.AD, com.velmenix.pulse.o.a.NO_AD_RESPONSE, mer, WrapperChain.this.e));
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
