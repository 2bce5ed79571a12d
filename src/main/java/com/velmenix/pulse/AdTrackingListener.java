/*
 * Trackable whose tracking state is a registry created once per instance and returned by getState.
 * Every event callback except onSkipStateChanged has an empty body. It also holds an optional
 * verification parameters string.
 */
package com.velmenix.pulse;

import adsdk.internal.core.AdTrackingRegistry;
import adsdk.internal.core.Trackable;

import java.net.URL;

public class AdTrackingListener implements Trackable {
    /**
     * Final, so getState returns the same registry for the listener's whole lifetime.
     */
    public final AdTrackingRegistry tracker = new AdTrackingRegistry();

    @Override
    public AdTrackingRegistry getState() {
        return tracker;
    }

    public void onImpression(URL impressionUrl) {}

    public void onAdError(String errorMessage) {}

    public void onSkipStateChanged(Boolean stateChanged) {
        // Unboxes the argument, so passing null throws NullPointerException.
        stateChanged.booleanValue();
    }

    public void onEventTracked(String event) {}

    public void onCompanionClick(String link) {}

    public void onMediaFile(URL mediaUrl) {}

    public void onUrlTracked(String url) {}

    /**
     * The VerificationParameters text of this verification, or null.
     */
    public String verificationParameters;

    public void setVerificationParameters(String verificationParameters) {
        this.verificationParameters = verificationParameters;
    }
}
