/*
 * Drives whole ad sessions of the Pulse SDK against a backend server's ad and tracking endpoints.
 * Every listener callback goes into events as a short token, and tests check that sequence, the
 * server's request log and the pixels the server has received. session builds content metadata and
 * request settings with the given midroll positions, await idles the main looper while polling a
 * condition, and playAd plays the ad last handed to onProgress. The listener, events and current
 * are shared by all helpers, so each test plays ads strictly one after another.
 */
package com.velmenix.pulse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.backend.BackendServer;

/**
 * An ad session for content, as PulseAdManager opens it, against the ad server
 * of the backend stand-in (stubs/data/ads.json).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PulseSessionTest {

    private BackendServer server;
    /**
     * Callback tokens in arrival order; several tests compare the whole list.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * The ad last handed over by onProgress; playAd clears it so the next handover can be
     * detected.
     */
    private ContentPlayer current;

    /**
     * Tokens the assertions compare: content after onAdFinished, end after onAdSkipped, the state
     * and getDuration value on onAdLoaded, and the first creative's URI path on onProgress, which
     * also stores the ad in current.
     */
    private final AdEventListener listener = new AdEventListener() {
        @Override public void onAdFinished() { events.add("content"); }
        @Override public void onAdSkipped() { events.add("end"); }
        @Override public void onAdLoaded(PlayerState state) { events.add(state.getState() + " " + state.getDuration()); }
        @Override public void onAdEvent(AdHandle ad) { events.add("pause ad"); }
        @Override public void onProgress(ContentPlayer ad, float timeout) { current = ad; events.add("ad " + ad.getCreatives().get(0).getUri().getPath()); }
        @Override public void onError(AdError error) { events.add("error " + error.getMessage()); }
    };

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start();
        // The SDK is initialized with the server's base URL before any session is created.
        Pulse.initialize(server.baseUrl(), "android", null);
    }

    @After
    public void tearDown() {
        server.close();
    }

    /**
     * breaks are playback positions for midrolls; with none, only the before-content and
     * content-end triggers can start a break.
     */
    private AdPlayer session(float... breaks) {
        ContentMetadata content = new ContentMetadata();
        content.setContentId("NEWS1-event");
        content.setKeywords(new ArrayList<>(Arrays.asList("news")));
        AdRequestSettings settings = new AdRequestSettings();
        List<Float> positions = new ArrayList<>();
        for (float at : breaks) {
            positions.add(at);
        }
        settings.setLinearPositions(positions);
        settings.setPlayPolicy(AdRequestSettings.PlayPolicy.IGNORE);
        settings.setPlaybackTriggers(new ArrayList<>(Arrays.asList(AdRequestSettings.PlaybackTrigger.ON_BEFORE_CONTENT,
                AdRequestSettings.PlaybackTrigger.PLAYBACK_POSITION, AdRequestSettings.PlaybackTrigger.ON_CONTENT_END)));
        AdPlayer player = Pulse.createSession(content, settings);
        // The listener is attached right after creation; callers then await the preroll's
        // handover.
        player.setEventListener(listener);
        return player;
    }

    /**
     * Up to 500 rounds of idling the main looper and sleeping 10 ms, then asserts the condition,
     * with the events and request log in the message so a timeout shows how far the session got.
     */
    private void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out; events " + events + ", requests " + server.requests(), done.getAsBoolean());
    }

    /** Plays the ad handed over last to its end, as the player does. */
    private void playAd() throws InterruptedException {
        // current is cleared before playing so the wait below can tell a new handover from the ad
        // just played.
        ContentPlayer ad = current;
        current = null;
        ad.play();
        // stop follows play at once, so no playback time passes between them.
        ad.stop();
        // The break has moved on once another ad is handed over or the last token is content or
        // end; events can't be empty here because the onProgress that set current added a token.
        await(() -> current != null || events.get(events.size() - 1).equals("content") || events.get(events.size() - 1).equals("end"));
    }

    /**
     * Reads the server's record of received tracking pixels as text; assertions look for quoted
     * substrings in it.
     */
    private String pixels() throws Exception {
        try (java.io.InputStream in = new java.net.URL(server.baseUrl() + "/proxy/pixels").openStream()) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
    }

    private void awaitPixels(String... expected) throws Exception {
        // Fetches the record each round through pixelsUnchecked, because the lambda can't throw a
        // checked exception.
        for (int i = 0; i < 500 && !Arrays.stream(expected).allMatch(p -> pixelsUnchecked().contains(p)); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Checks each pixel again so a failure names the missing one alongside the full record.
        for (String pixel : expected) {
            assertTrue(pixel + " in " + pixels(), pixels().contains(pixel));
        }
    }

    private String pixelsUnchecked() {
        try {
            return pixels();
        } catch (Exception e) {
            // Any I/O failure is rethrown as an AssertionError so it fails the test from inside
            // the lambda.
            throw new AssertionError(e);
        }
    }

    @Test
    public void prerollBreakFromTheAdServerPlaysBeforeContent() throws Exception {
        // No midroll positions, so only the preroll and postroll triggers can fire.
        session();
        await(() -> current != null);
        playAd();
        // Two playAd calls because the preroll holds two ads; after the second, onAdFinished adds
        // content.
        playAd();

        assertEquals(Arrays.asList("PREROLL 2", "ad /media/spring-sale/ad.wav", "ad /media/city-cars/ad.wav", "content"), events);
        // The wrapper chain: the session's wrapper, the VAST 2.0 wrapper and the VAST 4.1 inline ad.
        assertTrue(server.requests().containsAll(Arrays.asList("GET /proxy/distributor/v2",
                "GET /proxy/vast/fresh-juice", "GET /proxy/vast/spring-sale", "GET /proxy/vast/city-cars")));
    }

    /** Playing an ad fires the impression and quartile pixels of every level of its wrapper chain. */
    @Test
    public void playedAdFiresItsTrackingPixels() throws Exception {
        session();
        await(() -> current != null);
        playAd();

        // One played ad must yield pixels from both the fresh-juice wrapper level and the
        // spring-sale inline level.
        awaitPixels("\"impression fresh-juice\"", "\"impression spring-sale\"", "\"start spring-sale\"",
                "\"midpoint fresh-juice\"", "\"complete spring-sale\"");
    }

    /** A midroll whose first ad gets a VAST without an ad reports error 303 and passes back to the next ad. */
    @Test
    public void failedWrapperPassesBackToTheNextAd() throws Exception {
        // A midroll at 30 seconds of content.
        AdPlayer player = session(30f);
        await(() -> current != null);
        playAd();
        playAd();
        // After the preroll, play starts content; setVolume(30f) matches the 30f midroll, as
        // setVolume(20f) matches the 20f midroll in the extension test.
        player.play();
        player.setVolume(30f);
        await(() -> current != null);

        // Indexes 0 to 3 hold the preroll's load, its two ads and content, so index 4 is the
        // midroll's load and 5 the ad handed over after the failed one.
        assertEquals("MIDROLL 1", events.get(4));
        assertEquals("ad /media/city-cars/ad.wav", events.get(5));
        // The failed ad's report reaches the server as a pixel naming sold-out, code 303 and a
        // trailing 1.
        awaitPixels("\"report sold-out 303 1\"");
    }

    /** Calls out of order are reported and change nothing; content end plays the postroll and ends the session. */
    @Test
    public void sessionReportsIllegalCallsAndEndsAfterThePostroll() throws Exception {
        AdPlayer player = session();
        await(() -> current != null);
        // This play() comes after the first ad's handover, during the preroll, so it only adds an
        // error token.
        player.play();
        playAd();
        playAd();
        player.play();
        // resume() after content has started is followed by the postroll's load in the expected
        // events.
        player.resume();
        await(() -> current != null);
        playAd();
        // play() after the session has ended adds the second error and nothing else.
        player.play();

        assertEquals(Arrays.asList("PREROLL 2", "ad /media/spring-sale/ad.wav",
                "error Did not expect content to start playing while inside an ad break",
                "ad /media/city-cars/ad.wav", "content", "POSTROLL 1", "ad /media/spring-sale/ad.wav", "end",
                "error Did not expect content to start playing after session completed."),
                events);
    }

    /** Settings that fail validation send no request; the error is reported and content plays without ads. */
    @Test
    public void invalidSettingsStartContentWithoutAds() throws Exception {
        List<String> reported = new ArrayList<>();
        // A global Pulse listener collects reported errors and is reset to null before the
        // assertions.
        Pulse.setListener(e -> reported.add(e.toString()));
        AdRequestSettings settings = new AdRequestSettings();
        // A negative width fails validation.
        settings.setWidth(-1);
        Pulse.createSession(new ContentMetadata(), settings).setEventListener(listener);
        // Only one event is expected, so waiting for the first suffices.
        await(() -> !events.isEmpty());
        Pulse.setListener(null);

        assertEquals(Arrays.asList("content"), events);
        assertTrue(reported.toString(), reported.get(0).contains("requestSettings width must be a positive value."));
        // No request at all reached the server.
        assertEquals(Arrays.asList(), server.requests());
    }

    /** An extension request is merged with the session's settings and adds the midroll it asks for. */
    @Test
    public void extensionAddsTheRequestedMidroll() throws Exception {
        AdPlayer player = session();
        await(() -> current != null);
        playAd();
        playAd();
        // Preroll done and content playing before the extension is loaded.
        player.play();
        boolean[] extended = {false};
        AdRequestSettings more = new AdRequestSettings();
        more.setLinearPositions(new ArrayList<>(Arrays.asList(20f)));
        more.setPlaybackTriggers(new ArrayList<>(Arrays.asList(AdRequestSettings.PlaybackTrigger.PLAYBACK_POSITION)));
        // The extension asks for a 20-second midroll through the position trigger alone; the
        // callback sets extended once the load finishes.
        player.load(new ContentMetadata(), more, () -> extended[0] = true);
        await(() -> extended[0]);
        player.setVolume(20f);
        await(() -> current != null);

        assertEquals("MIDROLL 1", events.get(4));
        // The distributor endpoint is hit twice: once for the session and once for the extension.
        assertEquals(2, server.requests().stream().filter(r -> r.equals("GET /proxy/distributor/v2")).count());
    }

    /** With an OMID session set, an ad's playback is reported to it and its end finishes the session. */
    @Test
    public void omidSessionFollowsTheAdAndEndsWithIt() throws Exception {
        List<String> omid = new ArrayList<>();
        PulseManager manager = PulseManager.getInstance();
        // The manager's OMID fields are replaced with recording fakes before the session starts.
        manager.session = new com.iab.omid.library.adsession.AdSession() {
            @Override public void error(com.iab.omid.library.adsession.ErrorType type, String message) { omid.add(type + " " + message); }
            @Override public void finish() { omid.add("finish"); }
        };
        manager.adSession = new com.iab.omid.library.adsession.AdEvents() {
            @Override public void impressionOccurred() { omid.add("impression"); }
        };
        manager.mediaEvents = new com.iab.omid.library.adsession.media.MediaEvents() {
            @Override public void start(float duration, float volume) { omid.add("start " + duration); }
            @Override public void complete() { omid.add("complete"); }
        };
        // Reported before any session exists; it becomes the first OMID entry, as type and reason.
        manager.reportError(AdErrorReason.REQUEST_FAILED);
        session();
        await(() -> current != null);
        playAd();

        // 10.0 matches the spring-sale ad's duration; finish comes after the ad completes.
        assertEquals(Arrays.asList("GENERIC REQUEST_FAILED", "impression", "start 10.0", "complete", "finish"), omid);
        // Once the session has finished, the manager's static instance field is null.
        assertTrue(PulseManager.instance == null);
    }
}
