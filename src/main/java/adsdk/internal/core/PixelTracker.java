package adsdk.internal.core;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Used to submit a one-off http request against a URL.
 */
public class PixelTracker extends com.velmenix.pulse.e0 {
    /**
     * Fills the error, passback-index and cache-buster placeholders in both literal and
     * percent-encoded forms. If the result is malformed, the original URL is requested with its
     * placeholders intact.
     */
    public PixelTracker(URL url, com.velmenix.pulse.i0.a statusCode, int index, EventDispatcher dispatcher) {
        super(dispatcher, com.velmenix.pulse.o.b_2.TRACKER);

        String urlReplace = url.toString().replaceAll("\\[PULSE_ERROR\\]|%5BPULSE_ERROR%5D", String.valueOf(statusCode.d)).
                replaceAll("\\[PASSBACK_INDEX\\]|%5BPASSBACK_INDEX%5D", String.valueOf(index)).
                replaceAll("\\[CACHEBUSTING\\]|%5BCACHEBUSTING%5D", UrlUtils.randomCacheBuster());;

        URL newURL;

        try {
            newURL = new URL(urlReplace);
        } catch (MalformedURLException e) {
            newURL = url;

        }

        // Fire and forget: both the response and any error are ignored.
        b(newURL, com.velmenix.pulse.e0.h, new com.velmenix.pulse.l_2.d_2() {
            @Override
            public void b(String payload) {

            }

            @Override
            public void a(com.velmenix.pulse.j_2 error) {

            }
        });
    }

    /**
     * Same as above, but fills the ERRORCODE placeholder instead of the error and index ones.
     */
    public PixelTracker(URL url, com.velmenix.pulse.i0.b_2 statusCode, EventDispatcher dispatcher) {
        super(dispatcher, com.velmenix.pulse.o.b_2.TRACKER);
        String urlReplace = url.toString().replaceAll("\\[ERRORCODE\\]|%5BERRORCODE%5D", String.valueOf(statusCode.d)).
                replaceAll("\\[CACHEBUSTING\\]|%5BCACHEBUSTING%5D", UrlUtils.randomCacheBuster());;

        URL newURL;

        try {
            newURL = new URL(urlReplace);
        } catch (MalformedURLException e) {
            newURL = url;

        }

        b(newURL, com.velmenix.pulse.e0.h, new com.velmenix.pulse.l_2.d_2() {
            @Override
            public void b(String payload) {

            }

            @Override
            public void a(com.velmenix.pulse.j_2 error) {

            }
        });
    }
}
