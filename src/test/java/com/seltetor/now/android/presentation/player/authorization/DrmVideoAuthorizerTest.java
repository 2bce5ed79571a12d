/*
 * Checks the authoriser that the app manager creates for playback. When a viewer is signed in, it
 * reports loading on, then loading off, then the DRM session. When signed out it reports only an
 * error. The callback records every call in one list in order, so booleans, the session object and
 * the throwable are checked by position.
 */
package com.seltetor.now.android.presentation.player.authorization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.note.stopwatch.SignedIn;
import com.note.stopwatch.WidevineDevice;
import com.seltetor.now.android.AppComponents;
import com.seltetor.now.android.repository.remote.json.session.DrmSessionDto;
import com.velraro.android.connectlitecontrols.exceptions.ConnectNotLoggedInException;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import stubs.backend.BackendServer;

/** The player's authoriser fetches the "streaming" DRM session before play. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidevineDevice.class)
public class DrmVideoAuthorizerTest {

    private BackendServer server;
    /**
     * Holds Booleans from setLoading, the DrmSessionDto, or the Throwable, in the order they were
     * called.
     */
    private final List<Object> calls = new ArrayList<>();
    private final VideoAuthorizer.Callback callback = new VideoAuthorizer.Callback() {
        @Override public void onSessionReceived(DrmSessionDto session) { calls.add(session); }
        @Override public void setLoading(boolean show) { calls.add(show); }
        @Override public void onError(Throwable error) { calls.add(error); }
    };

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start();
        System.setProperty("app.server", server.baseUrl());
    }

    @After
    public void tearDown() {
        System.clearProperty("app.server");
        server.close();
    }

    @Test
    public void aSignedInViewerGetsTheStreamingSessionBetweenLoadingOnAndOff() throws Exception {
        SignedIn.viewer("viewer@example.com", "secret-1");

        authorize();

        // Exactly three calls: the loader is turned off before the session is handed over.
        assertEquals(3, calls.size());
        assertEquals(true, calls.get(0));
        assertEquals(false, calls.get(1));
        assertTrue(((DrmSessionDto) calls.get(2)).isValidDrmSession());
        assertTrue(server.requests().contains("POST /api/vod-auth/entitlement/session"));
    }

    @Test
    public void aSignedOutViewerIsRefusedWithoutLoading() throws Exception {
        // There is no SignedIn call here, so the authoriser fails at once, without first reporting
        // setLoading(true).
        authorize();

        assertEquals(1, calls.size());
        assertTrue(calls.get(0) instanceof ConnectNotLoggedInException);
    }

    private void authorize() throws InterruptedException {
        AppComponents.getAppManager().createAuthorizationPresenter(RuntimeEnvironment.getApplication(), callback).authorize();
        // The loop keeps waiting while nothing has arrived or the last entry is true, meaning a
        // request is still in flight. It gives up after 50 rounds of 100 ms. A single error or a
        // trailing false ends it.
        for (int i = 0; i < 50 && (calls.isEmpty() || Boolean.TRUE.equals(calls.get(calls.size() - 1))); i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
    }
}
