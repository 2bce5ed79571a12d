/*
 * Runs the splash on a television configuration with Play services and checks where the start-up
 * routing leads: after a TV sign-in, for a signed-in deep-link start, and for the sign-in's
 * failing outcomes. Before each test a local BackendServer is started, its base URL is put in the
 * app.server system property, and the TV web app flag is turned off, in that order. The class also
 * holds static helpers that the other splash tests share. settle polls the main looper, next waits
 * for and takes the splash's next started intent, and answerUntilFinished builds a route from
 * those intents. storeSignedInSession and withoutTheTvWebApp seed stored state.
 */
package com.seltetor.now.android.ui.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.note.stopwatch.PlayServicesDevice;
import com.note.stopwatch.WidevineDevice;
import com.seltetor.now.android.ui.leanback.IdRes;
import com.seltetor.now.android.ui.leanback.MainActivity;
import com.seltetor.now.android.ui.leanback.authentication.LoginActivity;
import com.seltetor.now.android.ui.leanback.profiles.ProfileSelectionActivity;
import com.velraro.android.connectlitecontrols.domain.SharedPreferencesUserSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubs.backend.BackendServer;

/**
 * On a TV with Play services the start-up state machine sends a signed-out viewer to the
 * TV sign-in; once the TV is signed in with its code it goes on through the first-run sync and the
 * profile choice to the home screen. The sign-in's other outcomes and a signed-in deep-link start
 * are the branches around it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "television", shadows = {PlayServicesDevice.class, WidevineDevice.class})
public class StartupRouteTest {

    private BackendServer server;

    @Before
    public void startBackend() throws Exception {
        server = BackendServer.start();
        System.setProperty("app.server", server.baseUrl());
        withoutTheTvWebApp();
    }

    /**
     * The stored flags turn the TV web app off (enable_leanback_streama, on until the flags say
     * otherwise): the TV then signs in on its own sign-in screen.
     */
    static void withoutTheTvWebApp() {
        // commit writes synchronously, so the value is stored before the splash is built.
        android.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putBoolean("enable_leanback_streama", false).commit();
    }

    @After
    public void stopBackend() {
        System.clearProperty("app.server");
        server.close();
    }

    @Test
    public void signingTheTvInLeadsThroughTheChecksToHome() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The sign-in's own intent is handed back with RESULT_OK, as if LoginActivity had returned
        // to the splash.
        Shadows.shadowOf(splash).receiveResult(signIn(splash), Activity.RESULT_OK, null);
        List<Intent> screens = answerUntilFinished(splash);
        assertEquals(Arrays.asList(FirstTimeNoDataActivity.class.getName(), ProfileSelectionActivity.class.getName(),
                MainActivity.class.getName()), names(screens));
        assertEquals("HOME", screens.get(2).getStringExtra("launch_menu"));
        // containsAll ignores order and any other requests, so these three calls only have to have
        // been made.
        assertTrue(server.requests().containsAll(Arrays.asList("POST /api/v1/remote_configs",
                "GET /api/navigation_menu", "GET /api/cs-mobile/v7/profiles")));
    }

    @Test
    public void aSignedInDeepLinkStartReturnsToItsCallerInsteadOfHome() throws Exception {
        storeSignedInSession();
        // With a stored session and the deep-link extra, the splash ends by setting RESULT_OK
        // instead of opening home.
        Activity splash = Robolectric.buildActivity(SplashActivity.class,
                new Intent().putExtra("is_deep_link_flag", true)).setup().get();
        List<Intent> screens = answerUntilFinished(splash);
        assertFalse(names(screens).contains(MainActivity.class.getName()));
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(splash).getResultCode());
    }

    @Test
    public void theSignInsOtherOutcomesCloseTheSplash() throws Exception {
        Activity cancelled = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Shadows.shadowOf(cancelled).receiveResult(next(Shadows.shadowOf(cancelled)), Activity.RESULT_CANCELED, null);
        assertTrue(cancelled.isFinishing());

        Activity failed = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // A result code other than RESULT_OK and RESULT_CANCELED counts as a failure; its error
        // extra is shown in a toast as the splash closes.
        Shadows.shadowOf(failed).receiveResult(next(Shadows.shadowOf(failed)), 2, new Intent().putExtra("error", "E42"));
        assertTrue(failed.isFinishing());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("E42"));
    }

    /** Stores the session that a verified sign-in leaves (the stand-in can't sign the id token that the app checks). */
    static void storeSignedInSession() {
        Map<String, String> session = new HashMap<>();
        session.put("id_token", "header.claims.signature");
        session.put("email", "viewer@example.com");
        session.put("tracking_id", "vw01");
        session.put("trackingId", "vw01");
        // The session is written through the app's SharedPreferencesUserSession, so the splash
        // reads a signed-in viewer without any sign-in.
        new SharedPreferencesUserSession(RuntimeEnvironment.getApplication()).saveUserInfo(session);
    }

    /**
     * Follows the splash to the TV sign-in and signs that TV in with its code, as a phone would;
     * returns the sign-in's intent.
     */
    private Intent signIn(Activity splash) throws Exception {
        Intent login = next(Shadows.shadowOf(splash));
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        Activity loginScreen = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        TextView code = loginScreen.findViewById(IdRes.tv_login_otp_text);
        // The wait ends once a five-character code shows, or after about five seconds.
        settle(() -> code.getText().length() == 5);

        HttpClient http = HttpClient.newHttpClient();
        // The credentials call goes without an Authorization header. sessionId is read from its
        // JSON reply and becomes an empty string if the field is missing.
        String session = new ObjectMapper().readTree(post(http, "/connect/connect-credentials/v1/confirm", null,
                "{\"username\":\"viewer@example.com\",\"password\":\"secret-1\"}").body()).path("sessionId").asText();
        // The code shown on the TV is sent as deviceId, authorized by that session, as a phone
        // would do.
        assertEquals(200, post(http, "/api/lean-back-otp/device/verification", session,
                "{\"deviceId\":\"" + code.getText() + "\"}").statusCode());
        // The login screen then finishes on its own, with RESULT_OK.
        settle(loginScreen::isFinishing);
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(loginScreen).getResultCode());
        // The returned intent is the one the splash started, so receiveResult matches it to that
        // request.
        return login;
    }

    private HttpResponse<String> post(HttpClient http, String path, String session, String body) throws Exception {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(server.baseUrl() + path))
                .POST(HttpRequest.BodyPublishers.ofString(body)).header("Content-Type", "application/json");
        // A null session leaves the header out, as for the credentials call.
        if (session != null) {
            request.header("Authorization", session);
        }
        return http.send(request.build(), HttpResponse.BodyHandlers.ofString());
    }

    /** Each screen the splash opens answers RESULT_OK, until the splash finishes. */
    static List<Intent> answerUntilFinished(Activity splash) throws InterruptedException {
        List<Intent> screens = new ArrayList<>();
        // next returns null if nothing is started within about five seconds, which gives an empty
        // list.
        Intent screen = next(Shadows.shadowOf(splash));
        while (screen != null) {
            screens.add(screen);
            // A screen started as the splash finishes is kept in the list but is not answered.
            if (splash.isFinishing()) {
                break;
            }
            Shadows.shadowOf(splash).receiveResult(screen, Activity.RESULT_OK, new Intent());
            screen = next(Shadows.shadowOf(splash));
        }
        return screens;
    }

    static List<String> names(List<Intent> screens) {
        List<String> names = new ArrayList<>();
        for (Intent screen : screens) {
            names.add(screen.getComponent().getClassName());
        }
        return names;
    }

    static Intent next(ShadowActivity shadow) throws InterruptedException {
        Intent[] found = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so each call yields the following
        // one. The array lets the lambda hand back what it took.
        settle(() -> (found[0] = shadow.getNextStartedActivity()) != null);
        return found[0];
    }

    static void settle(BooleanSupplier done) throws InterruptedException {
        // Runs up to 50 rounds of idling the main looper and sleeping 100 ms, about five seconds
        // in all; the sleep gives real time to work off the main thread. It returns quietly on
        // timeout, so callers make their assertions after it.
        for (int wait = 0; wait < 50 && !done.getAsBoolean(); wait++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
    }
}
