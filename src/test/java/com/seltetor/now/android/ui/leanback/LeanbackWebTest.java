/*
 * Starts the web TV host the way another activity would and checks the URL its WebView loaded for
 * the device parameters. It then calls the page's JavaScript bridge to sign in, as the page's
 * script would. The user session must then hold that access token and report a valid OTP.
 */
package com.seltetor.now.android.ui.leanback;

import static com.seltetor.now.android.ui.leanback.TvScreens.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.webkit.WebView;

import com.note.stopwatch.PlayServicesDevice;
import com.note.stopwatch.WidevineDevice;
import com.velraro.android.connectlitecontrols.domain.SharedPreferencesUserSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import stubs.backend.BackendServer;

/** The web TV UI host loads the leanback page for this device and keeps the session its page signs in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "television", shadows = {PlayServicesDevice.class, WidevineDevice.class})
public class LeanbackWebTest {

    private BackendServer server;

    @Before
    public void startBackend() throws Exception {
        server = BackendServer.start();
        System.setProperty("app.server", server.baseUrl());
    }

    @After
    public void stopBackend() {
        System.clearProperty("app.server");
        server.close();
    }

    @Test
    public void thePageLoadsForThisDeviceAndItsSignInIsKept() throws Exception {
        // started as the router's openHome starts it when the web UI is on
        android.app.Activity from = Robolectric.buildActivity(android.app.Activity.class).create().get();
        LeanbackWebActivity.launch(from);
        // Built from the intent launch started, so it sees the extras the launch helper sets.
        LeanbackWebActivity web = Robolectric.buildActivity(LeanbackWebActivity.class,
                Shadows.shadowOf(from).getNextStartedActivity()).setup().get();
        WebView view = web.findViewById(IdRes.web_view);
        String url = Shadows.shadowOf(view).getLastLoadedUrl();
        // All three parameters must be present; on failure the assertion message is the URL
        // itself.
        assertTrue(url, url.contains("os=Android") && url.contains("app_ver=3.0.0") && url.contains("drm=widevine"));

        // The bridge is the object the activity registered on its WebView under that name, as the
        // shadow returns it.
        Object bridge = Shadows.shadowOf(view).getJavascriptInterface("android_javascript_interface");
        java.lang.reflect.Method onLoginSuccess = bridge.getClass().getMethod("onLoginSuccess", String.class);
        // Reflection reaches the method without naming the bridge's class; setAccessible lets it
        // be invoked even if that class is not public.
        onLoginSuccess.setAccessible(true);
        // the page's sign-in, as its script calls the bridge
        onLoginSuccess.invoke(bridge, "{\"accessToken\":\"token-1\",\"idToken\":\"\"}");
        SharedPreferencesUserSession session = new SharedPreferencesUserSession(web);
        // Settles until the token is stored, since the bridge may save it after the call returns.
        settle(() -> "token-1".equals(session.getAccessToken()));
        assertEquals("token-1", session.getAccessToken());
        assertTrue(session.isOtpValid());
    }
}
