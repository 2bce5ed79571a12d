/*
 * Fires a single tracking request as soon as it is constructed. Each constructor fills URL macros,
 * then loads the result with the default timeout and ignores both success and error. The first
 * constructor fills PULSE_ERROR, PASSBACK_INDEX and CACHEBUSTING for internal errors; the second
 * fills ERRORCODE and CACHEBUSTING for VAST errors.
 */
package adsdk.internal.core;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Used to submit a one-off http request against a URL.
 */
public class PixelTracker extends com.velmenix.pulse.AdRequest {
    public PixelTracker(URL url, com.velmenix.pulse.AdErrorType.InternalErrorCode statusCode, int index, EventDispatcher dispatcher) {
        super(dispatcher, com.velmenix.pulse.PulseEvent.EventSource.TRACKER);

        // Each macro is matched in literal or percent-encoded bracket form, and CACHEBUSTING gets
        // a fresh random number on every call.
        String urlReplace = url.toString().replaceAll("\\[PULSE_ERROR\\]|%5BPULSE_ERROR%5D", String.valueOf(statusCode.code)).
                replaceAll("\\[PASSBACK_INDEX\\]|%5BPASSBACK_INDEX%5D", String.valueOf(index)).
                replaceAll("\\[CACHEBUSTING\\]|%5BCACHEBUSTING%5D", UrlUtils.randomCacheBuster());;

        URL newURL;

        try {
            newURL = new URL(urlReplace);
        } catch (MalformedURLException e) {
            // If substitution makes the URL invalid, the original URL is requested with its macros
            // unfilled.
            newURL = url;

        }

        load(newURL, com.velmenix.pulse.AdRequest.defaultTimeout, new com.velmenix.pulse.RequestLauncher.RequestCallback() {
            @Override
            public void onSuccess(String payload) {

            }

            @Override
            public void onError(com.velmenix.pulse.AdError error) {

            }
        });
    }

    public PixelTracker(URL url, com.velmenix.pulse.AdErrorType.VastErrorCode statusCode, EventDispatcher dispatcher) {
        super(dispatcher, com.velmenix.pulse.PulseEvent.EventSource.TRACKER);
        String urlReplace = url.toString().replaceAll("\\[ERRORCODE\\]|%5BERRORCODE%5D", String.valueOf(statusCode.code)).
                replaceAll("\\[CACHEBUSTING\\]|%5BCACHEBUSTING%5D", UrlUtils.randomCacheBuster());;

        URL newURL;

        try {
            newURL = new URL(urlReplace);
        } catch (MalformedURLException e) {
            newURL = url;

        }

        load(newURL, com.velmenix.pulse.AdRequest.defaultTimeout, new com.velmenix.pulse.RequestLauncher.RequestCallback() {
            @Override
            public void onSuccess(String payload) {

            }

            @Override
            public void onError(com.velmenix.pulse.AdError error) {

            }
        });
    }
}
