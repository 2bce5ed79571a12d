/*
 * Loads one ad's third-party content through the AdRequester and holds listeners until that
 * content is ready. startAdBreak calls requestThirdParty for each loader of a break. whenReady
 * either answers at once or queues the listener and starts a load. onThirdPartyReady, run on
 * success, notifies the queued listeners in order and empties the queue.
 */
package adsdk.internal.core;

import java.util.ArrayList;
import java.util.Iterator;

public class ThirdPartyAdLoader {
    public com.velmenix.pulse.AdRequester session;
    public com.velmenix.pulse.Ad ad;
    public ArrayList<AdReadyListener> callbacks;
    public com.velmenix.pulse.AdRequest loadRequest;

    public interface AdReadyListener {
        void onAdReady(com.velmenix.pulse.Ad ad);
    }

    public void requestThirdParty() {
        // At most one load runs at a time. No load starts when ad.ready is already set.
        if (!this.ad.ready && this.loadRequest == null) {
            Logger.log("Ad is not ready. RequestThirdParty started.");
            this.loadRequest = this.session.requestAd(this.ad, new com.velmenix.pulse.AdRequester.AdRequestCallback() {
                @Override
                public void onSuccess(com.velmenix.pulse.Ad newAd) {
                    ThirdPartyAdLoader.this.onThirdPartyReady();
                }

                @Override
                public void onError(com.velmenix.pulse.AdError error) {
                    Logger.log("RequestThirdParty failed for ad:  " + ThirdPartyAdLoader.this.ad.toString());
                    // Queued listeners stay queued and are notified when a later load succeeds.
                    ThirdPartyAdLoader.this.loadRequest = null;
                }
            });
        }
    }

    public void whenReady(AdReadyListener callback) {
        // A listener is queued while the ad is not ready or while a load is in flight, so it is
        // answered together with that load's other listeners.
        if (!this.ad.ready || this.loadRequest != null) {
            this.callbacks.add(callback);
            requestThirdParty();
            return;
        }
        callback.onAdReady(this.ad);
    }

    public ThirdPartyAdLoader(com.velmenix.pulse.Ad ad, com.velmenix.pulse.AdRequester session) {
        this.ad = ad;
        this.session = session;
        this.callbacks = new ArrayList<>();
    }

    public final void onThirdPartyReady() {
        Logger.log("RequestThirdParty succeeded for ad:  " + this.ad.toString());
        // Clearing loadRequest first lets a later requestThirdParty start a new load.
        this.loadRequest = null;
        Iterator<AdReadyListener> it = this.callbacks.iterator();
        while (it.hasNext()) {
            AdReadyListener listener = it.next();
            listener.onAdReady(this.ad);
        }
        this.callbacks.clear();
    }
}
