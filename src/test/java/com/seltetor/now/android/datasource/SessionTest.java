/*
 * Tests the signed-in session against a local BackendServer. calls() reduces the server's request
 * log to each request's method and last path word. When the server clock moves two hours, the
 * token becomes expired: the device-list call is refused, the token is refreshed, the call is
 * retried once, and a new access token is left in SharedPreferencesUserSession. When a revoked
 * token's refresh is refused, the 401 reaches the caller and the session is flagged for
 * auto-logout. A third test checks that saveSession posts the login-error text as a notification
 * under the given id.
 */
package com.seltetor.now.android.datasource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import app.ui.common.res.AppStrings;

import com.note.stopwatch.SignedIn;
import com.note.stopwatch.WidevineDevice;
import com.seltetor.now.android.AppComponents;
import com.velraro.android.connectlitecontrols.domain.SharedPreferencesUserSession;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import retrofit2.HttpException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import stubs.backend.BackendServer;

/** The signed-in session: token refresh, retry after 401; the login-error notification. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidevineDevice.class)
public class SessionTest {

    private BackendServer server;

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
    public void anExpiredTokenIsRefreshedAndTheCallRetried() throws Exception {
        String token = SignedIn.viewer("viewer@example.com", "secret-1");
        // Only the server's clock moves, so the token issued at sign-in is expired as the server
        // sees it.
        server.advanceClock(Duration.ofHours(2));

        SignedIn.await(AppComponents.getAppManager().getUserDeviceApi().getUserDevices());

        // The expected order is the sign-in confirm, the refused getDevices, one refresh, and then
        // the successful retry.
        assertEquals(Arrays.asList("POST confirm", "GET getDevices", "POST refresh", "GET getDevices"), calls());
        // A new SharedPreferencesUserSession reads the stored preferences, so it sees whatever
        // token the refresh saved.
        assertNotEquals(token, new SharedPreferencesUserSession(RuntimeEnvironment.getApplication()).getAccessToken());
    }

    @Test
    public void aRefusedRefreshEndsTheRetriesAndFlagsTheSessionForLogout() throws Exception {
        SignedIn.viewer("viewer@example.com", "secret-1");
        SharedPreferencesUserSession session = new SharedPreferencesUserSession(RuntimeEnvironment.getApplication());
        // Overwriting the stored access token with "revoked" makes the next request carry a token
        // the server refuses.
        session.saveUserInfo(Collections.singletonMap("access_token", "revoked"));

        Throwable error = SignedIn.error(AppComponents.getAppManager().getUserDeviceApi().getUserDevices());

        // The error must be a retrofit HttpException; any other type fails here with a
        // ClassCastException before the code is checked.
        assertEquals(401, ((HttpException) error).code());
        // The same four calls as after a successful refresh: one retry after the refused refresh,
        // and no further attempts.
        assertEquals(Arrays.asList("POST confirm", "GET getDevices", "POST refresh", "GET getDevices"), calls());
        assertTrue(session.isAutoLogout());
    }

    @Test
    public void aLoginErrorIsNotified() {
        // Id 7 is the notification id that the check below reads back.
        AppComponents.getAppManager().getSessionManager().saveSession(7, null, android.R.drawable.stat_notify_error);

        // Robolectric's shadow NotificationManager keeps posted notifications by id, so the
        // notification saved under 7 can be read back.
        android.app.Notification shown = Shadows.shadowOf(RuntimeEnvironment.getApplication()
                .getSystemService(android.app.NotificationManager.class)).getNotification(7);
        assertEquals(RuntimeEnvironment.getApplication().getString(AppStrings.login_error_message),
                shown.extras.getCharSequence(android.app.Notification.EXTRA_TEXT).toString());
    }

    private List<String> calls() {
        // The regex replaces everything from the space through the last slash, keeping only the
        // letters that follow. For example, "GET /a/b/getDevices?x=1" becomes "GET getDevices".
        return server.requests().stream().map(r -> r.replaceAll(" .*/([a-zA-Z]+)[^/]*$", " $1")).collect(Collectors.toList());
    }
}
