/*
 * Starts a signed-in phone from the splash against a local backend and checks, in order, the
 * screens it opens. A fresh BackendServer is started before each test and its base URL is put in
 * the app.server system property; after the test the property is cleared and the server closed.
 * StartupRouteTest.answerUntilFinished answers each screen the splash starts with RESULT_OK until
 * the splash finishes. The third recorded intent is then opened as a real screen so its rows can
 * be looked at.
 */
package com.seltetor.now.android.ui.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;

import com.note.stopwatch.PlayServicesDevice;
import com.note.stopwatch.SignedIn;
import com.note.stopwatch.WidevineDevice;
import com.seltetor.now.android.ui.leanback.TvScreens;
import com.seltetor.now.android.ui.mobile.MainActivity;
import com.seltetor.now.android.ui.mobile.PhoneScreens;
import com.seltetor.now.android.ui.mobile.profiles.ProfileSelectionActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

import stubs.backend.BackendServer;

/** A phone (no leanback feature) that is signed in starts through the checks and the profile choice to the mobile home. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PlayServicesDevice.class, WidevineDevice.class})
public class PhoneStartTest {

    private BackendServer server;

    @Before
    public void startBackend() throws Exception {
        server = BackendServer.start();
        // Set only after start(), since the base URL comes from the running server.
        System.setProperty("app.server", server.baseUrl());
    }

    @After
    public void stopBackend() {
        System.clearProperty("app.server");
        server.close();
    }

    @Test
    public void aSignedInPhoneEndsOnTheMobileHome() throws Exception {
        // Stored before the splash is built, so the splash starts already signed in.
        SignedIn.viewer("viewer@example.com", "secret-1");
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Intents come back in the order they were started, so index 2 below is the home.
        List<Intent> screens = StartupRouteTest.answerUntilFinished(splash);
        assertEquals(Arrays.asList(FirstTimeNoDataActivity.class.getName(), ProfileSelectionActivity.class.getName(), MainActivity.class.getName()),
                StartupRouteTest.names(screens));
        // The home's rows come from the stand-in's home page.
        Activity home = PhoneScreens.open(screens.get(2));
        androidx.recyclerview.widget.RecyclerView rows = home.findViewById(com.note.stopwatch.R.id.rvLists);
        assertNotNull(TvScreens.childWithText(rows, "Popular Movies"));
    }
}
