/*
 * Fetches VAST documents from the backend's ad endpoints and feeds them to VASTParser. It checks
 * the parsed ad's id, type, media file, impression and tracking URLs, the wrapper redirect and
 * cache-buster handling, and the SessionException messages for malformed tickets. With true as
 * parse's second argument, VAST 2.0 tracking URLs gain a cache-busting parameter; with false they
 * stay as served. It also checks that parsing leaves the static event logger's listener count
 * unchanged.
 */
package com.velmenix.pulse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import adsdk.internal.core.SessionException;
import adsdk.internal.core.TrackingEvent;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.backend.BackendServer;

/** The ad server's VAST 2.0, 3.0 and 4.1 documents, inline and wrapper, and the parser's rejections. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VASTParserTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start();
    }

    @After
    public void tearDown() {
        server.close();
    }

    /**
     * Reads the raw XML for a named creative from the server's VAST endpoint.
     */
    private String vast(String creative) throws Exception {
        try (InputStream in = new URL(server.baseUrl() + "/proxy/vast/" + creative).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void inlineAdHasItsCreativeMediaAndTracking() throws Exception {
        // Both inline creatives must parse to the same shape: id equal to the creative name, a
        // standard spot, media at /media/<name>/ad.wav.
        for (String creative : new String[] {"spring-sale", "city-cars"}) {
            Ad ad = new VASTParser().parse(vast(creative), true);

            assertEquals(creative, ad.id);
            assertEquals(Ad.AdType.STANDARD_SPOT, ad.type);
            MediaConfig linear = (MediaConfig) ad.getCreatives().get(0);
            assertEquals(server.baseUrl() + "/media/" + creative + "/ad.wav", linear.getMediaFiles().get(0).getUri().toString());
            // Compared as URL objects, so the query, ad=<name>, must match exactly.
            assertEquals(new URL(server.baseUrl() + "/proxy/pixel/impression?ad=" + creative),
                    ad.trackingState.getEvent(TrackingEvent.adImpression).getUrls().get(0));
            // Midpoint tracking sits on the linear creative, not on the ad.
            assertTrue(linear.trackingState.hasEvent(TrackingEvent.creativeMidPoint));
        }
        // Parsed with false, spring-sale's linear duration is exactly 10 seconds, with zero delta.
        assertEquals(10f, ((MediaConfig) new VASTParser().parse(vast("spring-sale"), false).getCreatives().get(0)).duration, 0f);
    }

    @Test
    public void vast2TrackingGetsCacheBustersWhenAsked() throws Exception {
        Ad wrapper = new VASTParser().parse(vast("fresh-juice"), true);
        Ad vast3 = new VASTParser().parse(vast("city-cars"), true);

        // A wrapper's redirectUrl points at the next document in its chain, here spring-sale.
        assertEquals(new URL(server.baseUrl() + "/proxy/vast/spring-sale"), wrapper.redirectUrl);
        // With true, the VAST 2.0 start URL gains rnd with the URL-encoded [CACHEBUSTING] macro.
        assertEquals(new URL(server.baseUrl() + "/proxy/pixel/start?ad=fresh-juice&rnd=%5BCACHEBUSTING%5D"), start(wrapper));
        // city-cars gets no parameter even with true.
        assertEquals(new URL(server.baseUrl() + "/proxy/pixel/start?ad=city-cars"), start(vast3));
        // With false, the same fresh-juice document keeps its start URL unchanged.
        assertEquals(new URL(server.baseUrl() + "/proxy/pixel/start?ad=fresh-juice"), start(new VASTParser().parse(vast("fresh-juice"), false)));
    }

    /**
     * First URL of the start event on the first creative's tracking.
     */
    private static URL start(Ad ad) {
        return ((MediaConfig) ad.getCreatives().get(0)).trackingState.getEvent(TrackingEvent.creativeStart).getUrls().get(0);
    }

    @Test
    public void badTicketsAreRejected() throws Exception {
        assertEquals("VAST root missing.", failure("<html/>"));
        // The regex removes Impression elements that open and close on one line.
        assertEquals("Ad has no impression tracking.", failure(vast("city-cars").replaceAll("<Impression>.*</Impression>", "")));
        // Inserting a second Ad after the first triggers the one-ad rule.
        assertEquals("Only one ad per ticket is allowed.", failure(vast("city-cars").replace("</Ad>", "</Ad><Ad id=\"x\"/>")));
    }

    @Test
    public void parsesLeaveNoListenerOnTheSharedLogger() throws Exception {
        // The count must be back to this value after one successful and one failing parse.
        int listeners = VASTParser.eventLogger.listeners.size();
        new VASTParser().parse(vast("city-cars"), false);
        failure("<html/>");
        assertEquals(listeners, VASTParser.eventLogger.listeners.size());
    }

    /**
     * Returns the SessionException message, or null if parse succeeds, so a wrongly accepted
     * document fails the comparison with the expected message.
     */
    private static String failure(String xml) {
        try {
            new VASTParser().parse(xml, false);
            return null;
        } catch (SessionException e) {
            return e.getMessage();
        }
    }
}
