package adsdk.internal.core;

import android.os.Handler;

/**
 * Hands a session response the requester already holds to a session callback once, as if the
 * request had just finished: posted on the handler when asked, else delivered at once.
 */
public class ResponseDelivery implements Runnable {
    public final AdResponse response;
    public final com.velmenix.pulse.AdRequester.SessionRequestCallback callback;

    public ResponseDelivery(AdResponse response, com.velmenix.pulse.AdRequester.SessionRequestCallback callback, Handler handler, boolean post) {
        this.response = response;
        this.callback = callback;
        if (post && handler != null) {
            handler.post(this);
        } else {
            run();
        }
    }

    @Override
    public void run() {
        callback.onSuccess(response);
    }
}
