/*
 * Turns on the outage flag in the local backend's godzilla data before the splash starts, then
 * follows the splash to the next activity and checks that its web view loaded the backend's
 * fallback page. The page itself is then fetched over HTTP to show that the URL serves the
 * expected outage text.
 */
package com.seltetor.now.android.ui.mobile.godzilla;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.webkit.WebView;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.note.stopwatch.PlayServicesDevice;
import com.note.stopwatch.R;
import com.note.stopwatch.WidevineDevice;
import com.seltetor.now.android.ui.mobile.PhoneScreens;
import com.seltetor.now.android.ui.splash.SplashActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import stubs.backend.BackendServer;

/** During an outage (godzilla.json) the phone's splash opens the outage page, the stand-in's fallback page. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PlayServicesDevice.class, WidevineDevice.class})
public class GodzillaActivityTest {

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
    public void anOutageShowsTheFallbackPage() throws Exception {
        ((ObjectNode) server.data().file("godzilla")).put("enabled", true);
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        Activity outage = PhoneScreens.next(splash);

        // getLastLoadedUrl records the address passed to loadUrl; the Robolectric web view renders
        // nothing, which is why the page is fetched separately below.
        String url = Shadows.shadowOf((WebView) outage.findViewById(R.id.godzilla_web_view)).getLastLoadedUrl();
        assertEquals(server.baseUrl() + "/fallback/godzilla.html", url);
        String page = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(url)).build(),
                HttpResponse.BodyHandlers.ofString()).body();
        assertTrue(page, page.contains("We'll be back soon"));
    }
}
