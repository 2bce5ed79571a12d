/*
 * Drives sign-in under Robolectric against a local backend started for each test. The splash
 * routes a signed-out device to ConnectLoginActivity, whose WebView loads the backend's sign-in
 * page, and the redirect the page returns decides how the login screen finishes. The backend's
 * address is published through the app.server property before the test body runs and cleared
 * afterwards. The second test skips the page and hands a redirect straight to the WebView's
 * client.
 */
package com.seltetor.now.android.ui.mobile.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.note.stopwatch.PlayServicesDevice;
import com.note.stopwatch.WebSignIn;
import com.note.stopwatch.WidevineDevice;
import com.seltetor.now.android.AppComponents;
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

import stubs.backend.BackendServer;

/**
 * A signed-out phone signs in on the identity provider's web page (the stand-in's); the page's
 * redirect ends the sign-in screen with the outcome that the splash reads.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PlayServicesDevice.class, WidevineDevice.class})
public class ConnectLoginTest {

    private BackendServer server;

    @Before
    public void startBackend() throws Exception {
        server = BackendServer.start();
        // The app is pointed at this server through app.server, so the property must be set before
        // the test builds any activity.
        System.setProperty("app.server", server.baseUrl());
    }

    @After
    public void stopBackend() {
        // Cleared before closing, so no later test picks up the address of a stopped server.
        System.clearProperty("app.server");
        server.close();
    }

    @Test
    public void theWebSignInsIdTokenIsCheckedAgainstTheIdentityProvidersKey() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // nextIntent gives the activity the splash started; a signed-out device must land on the
        // login screen.
        Intent login = PhoneScreens.nextIntent(splash);
        assertEquals(ConnectLoginActivity.class.getName(), login.getComponent().getClassName());
        Activity screen = PhoneScreens.open(login);
        WebView page = WebSignIn.webView(screen.getWindow().getDecorView());
        // A URL built on the backend's base address shows the login screen took its host from
        // app.server.
        assertTrue(Shadows.shadowOf(page).getLastLoadedUrl().startsWith(server.baseUrl() + "/registration/signin?"));

        String redirect = WebSignIn.submit(screen, "viewer@example.com", "secret-1");

        // Both tokens are present, so the refusal below comes from checking the id token rather
        // than from a missing one.
        assertTrue(redirect, redirect.startsWith("http://localhost:49152#access_token=") && redirect.contains("&id_token="));
        // The stand-in signs the id token with its own key: the app refuses it and keeps no session.
        assertTrue(screen.isFinishing());
        assertEquals(2, Shadows.shadowOf(screen).getResultCode());
        // The error extra names the token check as the cause; isLoggedIn staying false shows no
        // session was kept.
        assertEquals("jwt_verification_failed", Shadows.shadowOf(screen).getResultIntent().getStringExtra("error"));
        assertFalse(AppComponents.getAppManager().getSecondaryClass().isLoggedIn());
    }

    @Test
    public void aRedirectAskingToSignInAgainCancelsTheSignIn() {
        Activity screen = Robolectric.buildActivity(ConnectLoginActivity.class).setup().get();
        WebView page = WebSignIn.webView(screen.getWindow().getDecorView());

        // Calling the client directly delivers a login_required redirect without loading any page.
        Shadows.shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://localhost:49152?error=login_required");

        assertTrue(screen.isFinishing());
        // RESULT_CANCELED, not the code 2 of the token-check failure, is how this outcome is told
        // apart.
        assertEquals(Activity.RESULT_CANCELED, Shadows.shadowOf(screen).getResultCode());
    }
}
