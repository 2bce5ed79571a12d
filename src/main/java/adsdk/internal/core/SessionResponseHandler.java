/*
 * Handles the distributor server's reply for a DistributorSession. A body that VastAdParser parses
 * is wrapped, together with the callback and the owner's dispatcher, in a WrapperChain stored on
 * the owner; the owner's cancel() then forwards errors to that chain. A parse failure dispatches
 * an INVALID_RESPONSE event and passes the error to the callback, and request errors go straight
 * to the callback.
 */
package adsdk.internal.core;

import com.velmenix.pulse.AdError;
import com.velmenix.pulse.RequestLauncher;
import com.velmenix.pulse.PulseEvent;

public class SessionResponseHandler implements RequestLauncher.RequestCallback {

    public final DistributorSession owner;
    public final com.velmenix.pulse.AdRequester.SessionRequestCallback callback;
    /**
     * Passed on to WrapperChain; DistributorSession sets it from isCacheBustingEnabled().
     */
    public final boolean enableExtension;

    public SessionResponseHandler(DistributorSession owner, com.velmenix.pulse.AdRequester.SessionRequestCallback callback, boolean enableExtension) {
        super();
        this.owner = owner;
        this.callback = callback;
        this.enableExtension = enableExtension;
    }

    @Override
    public void onError(AdError error) {
        callback.onError(error);
    }

    @Override
    public void onSuccess(String body) {
        VastAdParser parser = new VastAdParser();
        AdResponse session = null;
        try {
            session = parser.parseSession(body);
        } catch (SessionException e) {
            owner.dispatcher.dispatch(new PulseEvent(PulseEvent.EventSource.SESSION, PulseEvent.EventType.INVALID_RESPONSE, e.error));
            callback.onError(e.error);
            return;
        }

        // From here on, owner.cancel() forwards errors to this chain instead of its superclass.
        owner.session = new WrapperChain(session, callback, owner.dispatcher, enableExtension);
    }

}
