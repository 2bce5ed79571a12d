package adsdk.internal.core;

/**
 * While the chain's cancelled is set, the earlier error is reported even if the fallback succeeded.
 */
public class ChainCallback implements com.velmenix.pulse.AdRequester.AdRequestCallback {
    
    public final ResolveCallback resolve;
    public final com.velmenix.pulse.AdError error;
    
    public ChainCallback(ResolveCallback resolve, com.velmenix.pulse.AdError err) {
        this.resolve = resolve;
        error = err;
    }

    @Override
    public void onSuccess(com.velmenix.pulse.Ad ad) {
        if (resolve.chain.cancelled) {
            resolve.callback.onError(error);
        } else {
            resolve.callback.onSuccess(ad);
        }
    }

    @Override
    public void onError(com.velmenix.pulse.AdError ae) {
        resolve.callback.onError(ae);
    }
}
