/*
 * Signs in against a fresh backend, opens the SHOWMAX section from the phone home through the
 * app's navigator, and checks the web view of the screen it starts. The expected address is the
 * app manager's web-view config value plus "?access_token=" and the access token that
 * SharedPreferencesUserSession holds, and the same token must also go in the "X-Access-Token"
 * header of that load.
 */
package com.seltetor.now.android.ui.mobile.showmax;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.webkit.WebView;

import com.note.stopwatch.R;
import com.note.stopwatch.WidevineDevice;
import com.seltetor.now.android.AppComponents;
import com.seltetor.now.android.ui.mobile.PhoneScreens;
import com.velraro.android.connectlitecontrols.domain.SharedPreferencesUserSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowWebView;

import stubs.backend.BackendServer;

/** The partner section, as the router opens it from the phone home, loads the partner page with the viewer's session. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidevineDevice.class)
public class PartnerPageTest {

    private BackendServer server;

    @Before
    public void startBackend() throws Exception {
        server = BackendServer.start();
        System.setProperty("app.server", server.baseUrl());
        PhoneScreens.signIn();
    }

    @After
    public void stopBackend() {
        System.clearProperty("app.server");
        server.close();
    }

    @Test
    public void thePartnerPageOpensWithTheViewersSession() {
        Activity home = PhoneScreens.home();
        AppComponents.getAppManager().getNavigator(home).openSection("SHOWMAX");
        Activity partner = PhoneScreens.next(home);

        ShadowWebView page = Shadows.shadowOf((WebView) partner.findViewById(R.id.show_max_webview));
        // Waits until the web view has loaded any URL, since the load can come after the screen is
        // created.
        PhoneScreens.settle(() -> page.getLastLoadedUrl() != null);
        // Read back through the same session class the app stores it with, so the test needs no
        // copy of the token.
        String session = new SharedPreferencesUserSession(RuntimeEnvironment.getApplication()).getAccessToken();
        assertEquals(AppComponents.getAppManager().createWebViewConfig().getValue() + "?access_token=" + session, page.getLastLoadedUrl());
        // The headers checked are the ones passed with the last load, the same call whose URL is
        // checked above.
        assertEquals(session, page.getLastAdditionalHttpHeaders().get("X-Access-Token"));
    }
}
