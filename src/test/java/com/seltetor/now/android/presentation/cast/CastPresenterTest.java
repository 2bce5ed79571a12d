/*
 * Drives CastPresenter end to end under Robolectric against a local BackendServer, with shadowed
 * Play services, Widevine and Cast receiver devices. Each test signs in a viewer and builds a
 * presenter the way the player screen does. It may connect the shadow receiver, then asks the
 * presenter to load one title and waits for the view's castInitCompleted callback. A recording
 * view appends one label per callback to the shared calls list. Each test therefore checks both
 * what the receiver was given and the exact order of view callbacks.
 */
package com.seltetor.now.android.presentation.cast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastSession;
import com.note.stopwatch.CastReceiverDevice;
import com.note.stopwatch.PlayServicesDevice;
import com.note.stopwatch.SignedIn;
import com.note.stopwatch.WidevineDevice;
import com.seltetor.now.android.AppComponents;
import com.seltetor.now.android.api.AnalyticsListener;
import com.seltetor.now.android.presentation.video.exo.VideoMetadata;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.threeten.bp.Duration;

import stubs.backend.BackendServer;

/**
 * The mobile screens' cast presenter (a phone with Play services and a Cast receiver) loads the
 * title on the connected receiver with the DRM session from the backend and the stored id token.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PlayServicesDevice.class, WidevineDevice.class, CastReceiverDevice.class})
public class CastPresenterTest {

    // A fresh local backend for each test; its requests() log lets a test check which endpoints
    // the presenter called.
    private BackendServer server;
    // Labels of view callbacks in arrival order. JUnit 4 builds a new test instance for each test
    // method, so every test starts with an empty list.
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start();
        // Points the app at this test's backend. It is cleared in tearDown so a later test does
        // not inherit the address of a closed server.
        System.setProperty("app.server", server.baseUrl());
    }

    @After
    public void tearDown() {
        // The shadow receiver keeps its state statically (tests read CastReceiverDevice.loaded
        // directly), so it is reset after each test.
        CastReceiverDevice.reset();
        System.clearProperty("app.server");
        server.close();
    }

    @Test
    public void aConnectedReceiverLoadsTheTitleWithTheDrmSession() throws Exception {
        // The returned token is kept because the receiver's custom data is expected to carry it as
        // idToken, prefixed with "id-".
        String token = SignedIn.viewer("viewer@example.com", "secret-1");
        CastPresenter presenter = attachedPresenter();
        // The receiver connects only after the presenter has been resumed, which is why
        // applicationConnected comes first in the expected list.
        CastReceiverDevice.connect();

        assertTrue(presenter.isConnected());
        load(presenter);

        // Content id and title come from the VideoMetadata built in load(): the manifest URL on
        // this backend and "Episode 1".
        MediaInfo media = CastReceiverDevice.loaded.get(0);
        assertEquals(server.baseUrl() + "/media/v1/manifest.mpd", media.getContentId());
        assertEquals("Episode 1", media.getMetadata().getString(MediaMetadata.KEY_TITLE));
        // The custom data carries the DRM session: the id token, an access token of 32 lowercase
        // hex digits from the entitlement session, and the media id v1 as assetId.
        JSONObject data = CastReceiverDevice.loadOptions.get(0).getCustomData();
        assertEquals("id-" + token, data.getString("idToken"));
        assertTrue(data.getString("accessToken"), data.getString("accessToken").matches("[0-9a-f]{32}"));
        assertEquals("v1", data.getString("assetId"));
        assertTrue(server.requests().contains("POST /api/vod-auth/entitlement/session"));
        // After a connected load the view is told castInitCompleted and then startCastPlayer.
        assertEquals("[applicationConnected, castInitCompleted, startCastPlayer]", calls.toString());
    }

    @Test
    public void withoutAReceiverNothingIsLoaded() throws Exception {
        SignedIn.viewer("viewer@example.com", "secret-1");
        CastPresenter presenter = attachedPresenter();

        // With no receiver connected, init still completes, but nothing reaches the receiver and
        // the cast player is not started.
        load(presenter);

        assertTrue(CastReceiverDevice.loaded.isEmpty());
        assertEquals("[castInitCompleted]", calls.toString());
    }

    @Test
    public void anAccountAtItsDeviceLimitIsToldSoAndNothingIsLoaded() throws Exception {
        // The test expects this account to be at its device limit: the view gets
        // deviceLimitReached in place of startCastPlayer, and no media is loaded.
        SignedIn.viewer("full@example.com", "secret-3");
        CastPresenter presenter = attachedPresenter();
        CastReceiverDevice.connect();

        load(presenter);

        assertTrue(CastReceiverDevice.loaded.isEmpty());
        assertEquals("[applicationConnected, castInitCompleted, deviceLimitReached]", calls.toString());
    }

    /** As VodBaseVideoPlayerActivity joins it: the app's cast context, the screen as view, resumed. */
    private CastPresenter attachedPresenter() {
        CastPresenter presenter = new CastPresenter(AppComponents.getAppManager().createCastContext());
        presenter.attachView(view());
        // Resume is called before any test connects a receiver, mirroring the screen's own order.
        presenter.onResumeCastSessionManager();
        return presenter;
    }

    // Loads title v1 (30-minute timestamp, 60 seconds as the first argument), then waits for
    // castInitCompleted for at most 50 rounds of 100 ms. The loop can end by its limit, so each
    // test asserts on whatever had arrived by then.
    private void load(CastPresenter presenter) throws InterruptedException {
        VideoMetadata video = new VideoMetadata.VideoMetadataBuilder().withMediaId("v1").withGenRefId("g1")
                .withTitle("Episode 1").withVideoUrl(server.baseUrl() + "/media/v1/manifest.mpd")
                .withTimestamp(Duration.ofMinutes(30)).build();
        presenter.loadRemoteMedia(Duration.ofSeconds(60), video, new AnalyticsListener.RequestParamsBuilder(), null);
        for (int i = 0; i < 50 && !calls.contains("castInitCompleted"); i++) {
            // Robolectric does not run the main looper by itself, so each round idles it to
            // deliver posted callbacks before sleeping.
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
    }

    // Each callback appends a fixed label. showError adds the throwable's text, so an unexpected
    // failure shows up in the asserted list rather than passing silently.
    private CastContract.View view() {
        return new CastContract.View() {
            @Override public void showCastUnavailable() { calls.add("castUnavailable"); }
            @Override public void onCastInitCompleted() { calls.add("castInitCompleted"); }
            @Override public void onApplicationDisconnected() { calls.add("applicationDisconnected"); }
            @Override public void onApplicationConnected(CastSession session) { calls.add("applicationConnected"); }
            @Override public void showDeviceNotRegistered() { calls.add("deviceNotRegistered"); }
            @Override public void showDeviceRegisteredToAnotherUser() { calls.add("deviceRegisteredToAnotherUser"); }
            @Override public void showAccountStatusNotValid() { calls.add("accountStatusNotValid"); }
            @Override public void showDeviceLimitReached() { calls.add("deviceLimitReached"); }
            @Override public void showCountryBlocked() { calls.add("countryBlocked"); }
            @Override public void showNetworkError() { calls.add("networkError"); }
            @Override public void showLoginScreen() { calls.add("loginScreen"); }
            @Override public void showError(Throwable e) { calls.add("error " + e); }
            @Override public void showDeregistrationLimitReached() { calls.add("deregistrationLimitReached"); }
            @Override public void startCastPlayer() { calls.add("startCastPlayer"); }
        };
    }
}
