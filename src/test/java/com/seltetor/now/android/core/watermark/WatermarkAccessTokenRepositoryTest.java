/*
 * Fetches watermark access tokens through the app's watermark API, with MediaDrm shadowed by
 * WidevineDevice, after signing in a viewer. One test checks the token's channel prefix. One
 * advances the backend clock so the session expires and counts the play_stream calls around the
 * refresh. One asks for an unknown channel and counts the tries before the 404 reaches the
 * subscriber.
 */
package com.seltetor.now.android.core.watermark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.note.stopwatch.SignedIn;
import com.note.stopwatch.WidevineDevice;
import com.seltetor.now.android.AppComponents;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import retrofit2.HttpException;
import stubs.backend.BackendServer;

/** The watermark token of a live channel; after a 401 the session is refreshed; a failing call is tried three times. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidevineDevice.class)
public class WatermarkAccessTokenRepositoryTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start();
        System.setProperty("app.server", server.baseUrl());
        SignedIn.viewer("viewer@example.com", "secret-1");
    }

    @After
    public void tearDown() {
        System.clearProperty("app.server");
        server.close();
    }

    @Test
    public void theChannelsTokenIsFetched() {
        String token = SignedIn.await(AppComponents.getInstance().getWatermarkApi().fetchAccessToken("NEWS1", "p-main"))
                .getAccess_token();

        assertTrue(token, token.startsWith("vw01.NEWS1."));
    }

    @Test
    public void anExpiredSessionIsRefreshedAndTheTokenFetched() {
        // Two hours on the backend's clock makes the signed-in session expire there. The first
        // play_stream call is therefore refused and the session is refreshed before the call is
        // made again.
        server.advanceClock(java.time.Duration.ofHours(2));

        SignedIn.await(AppComponents.getInstance().getWatermarkApi().fetchAccessToken("NEWS1", "p-main"));

        // Exactly two play_stream requests means the refused call plus one retry after the
        // refresh.
        assertEquals(2, server.requests().stream().filter(r -> r.contains("play_stream")).count());
        assertTrue(server.requests().contains("POST /connect/connect-authtoken/v2/accesstoken/refresh"));
    }

    @Test
    public void aFailingCallIsTriedThreeTimes() {
        // test() subscribes a TestObserver, and awaitTerminalEvent blocks until the call errors or
        // completes.
        io.reactivex.observers.TestObserver<?> result =
                AppComponents.getInstance().getWatermarkApi().fetchAccessToken("NO-SUCH", "p-main").test();
        result.awaitTerminalEvent();

        assertEquals(404, ((HttpException) result.errors().get(0)).code());
        // The 404 is not returned at once. Three play_stream requests means the first try plus two
        // retries, and only the last error reaches the observer.
        assertEquals(3, server.requests().stream().filter(r -> r.contains("play_stream")).count());
    }
}
