/*
 * Handles the result of a queued request sent by processQueue. On success it stores the new
 * response, extends the scheduler and, for an EXTENSION_REQUESTED entry, calls the completion
 * listener. On any error other than the cancellation sentinel it marks the session cancelled. In
 * both cases it drains the next queued request.
 */
package adsdk.internal.core;

public class SessionRequestCallback implements com.velmenix.pulse.AdRequester.SessionRequestCallback {
    public final AdConfig request;
    public final ContentAdSession session;

    public SessionRequestCallback(ContentAdSession session, AdConfig request) {
        this.session = session;
        this.request = request;
    }

    @Override
    public void onSuccess(AdResponse response) {
        this.session.pendingRequest = null;
        this.session.adResponse = response;
        ((AdScheduler) this.session.playbackListener).extendSession(response);
        if (this.request.extension == AdConfig.ExtensionType.EXTENSION_REQUESTED && this.request.pulseConfig != null) {
            this.request.pulseConfig.onComplete();
        }
        ContentAdSession.processQueueFor(this.session);
    }

    @Override
    public void onError(com.velmenix.pulse.AdError error) {
        if (error != this.session.cancelledError) {
            this.session.cancelled = true;
            this.session.pendingRequest = null;
        }
        ContentAdSession.processQueueFor(this.session);
    }
}
