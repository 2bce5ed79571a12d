/*
 * Opens the "MYDSTV" section from the phone home through the app navigator and checks both ways it
 * can go, depending on the self-service alert setting held by NetworkModule.AnalyticsConfigHolder.
 * With the alert on by default, a SelfServiceDialog appears inside the home and offers the store
 * page; the second test turns the alert off first, and then SelfServiceActivity starts and loads
 * the configured portal URL in its WebView with the session's access token as a header. Each test
 * signs in against its own backend.
 */
package com.seltetor.now.android.ui.mobile.selfservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.note.stopwatch.R;
import com.note.stopwatch.WidevineDevice;
import com.seltetor.now.android.AppComponents;
import com.seltetor.now.android.ui.mobile.PhoneScreens;
import com.seltetor.now.android.ui.mobile.selfservice2.SelfServiceDialog;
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

import app.network.di.NetworkModule;
import stubs.backend.BackendServer;

/**
 * The self-service section as the router opens it from the phone home: first the prompt
 * to open or install the self-service app; once the viewer turns the prompt off, the in-app
 * portal, signed in with the viewer's session.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidevineDevice.class)
public class SelfServiceTest {

    /**
     * A fresh backend per test, reached through the "app.server" property set before sign-in.
     */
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
    public void withoutTheAppThePromptOffersItsStorePage() {
        FragmentActivity home = PhoneScreens.home();
        AppComponents.getAppManager().getNavigator(home).openSection("MYDSTV");
        DialogFragment[] prompt = new DialogFragment[1];
        // The dialog shows up later, so this waits for it and for its view; the one-element array
        // lets the lambda hand the found dialog to the lines below, since a lambda can only
        // capture effectively final locals.
        PhoneScreens.settle(() -> (prompt[0] = prompt(home)) != null && prompt[0].getView() != null);
        Button action = prompt[0].getView().findViewById(R.id.go_download_action);
        // The action reads "download" here, which is the case in which the prompt links to the
        // store page.
        assertEquals(home.getString(R.string.download), action.getText().toString());

        // "Don't ask again", then the download.
        ((CheckBox) prompt[0].getView().findViewById(R.id.checkBox)).setChecked(true);
        // The checkbox is ticked first, so the click carries the "don't ask again" choice with it.
        action.performClick();

        // The click starts an intent whose data is the store's app details page.
        Uri store = PhoneScreens.nextIntent(home).getData();
        assertEquals("play.google.com", store.getHost());
        assertEquals("/store/apps/details", store.getPath());
        // After the ticked click, the app config reports external self-service as turned off.
        assertFalse(NetworkModule.AnalyticsConfigHolder.getAppConfig().isExternalSelfServiceEnabled());
    }

    /**
     * Looks through the home's support fragments for the prompt; null while it has not been added
     * yet, so settle goes on waiting.
     */
    private static DialogFragment prompt(FragmentActivity screen) {
        for (androidx.fragment.app.Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SelfServiceDialog) {
                return (DialogFragment) fragment;
            }
        }
        return null;
    }

    @Test
    public void withThePromptOffThePortalOpensSignedIn() {
        // As the prompt's "don't ask again" leaves it.
        NetworkModule.AnalyticsConfigHolder.getInstance().setSelfServiceAlertEnabled(false);
        Activity home = PhoneScreens.home();
        AppComponents.getAppManager().getNavigator(home).openSection("MYDSTV");
        // With the alert off there is no prompt: the next activity started from the home is the
        // portal.
        Activity portal = PhoneScreens.next(home);
        assertEquals(SelfServiceActivity.class, portal.getClass());

        ShadowWebView page = Shadows.shadowOf((WebView) portal.findViewById(R.id.self_service_webview));
        // The page loads after the activity starts, so this waits until a URL has been loaded.
        PhoneScreens.settle(() -> page.getLastLoadedUrl() != null);
        assertEquals(AppComponents.getAppManager().getSelfServiceConfig().getUrl(), page.getLastLoadedUrl());
        // The portal receives the viewer's access token as the "X-Access-Token" header, read from
        // the same SharedPreferencesUserSession that sign-in filled.
        assertEquals(new SharedPreferencesUserSession(RuntimeEnvironment.getApplication()).getAccessToken(),
                page.getLastAdditionalHttpHeaders().get("X-Access-Token"));
    }
}
