/*
 * Drives a sign-out through the TV settings under Robolectric against a local backend, then checks
 * that the session ends, a toast confirms it and the splash is started with the task cleared.
 * setUp initialises Firebase, starts the backend, puts its URL in the app.server property, signs
 * in and registers a downloads provider package; tearDown clears the property and closes the
 * backend. The test clicks Log out, waits for the confirmation view and confirms. It then runs the
 * download service that the sign-out started, and waits for the activity to finish before
 * asserting.
 */
package com.seltetor.now.android.ui.leanback.settings;

import static com.seltetor.now.android.ui.leanback.TvScreens.childWithText;
import static com.seltetor.now.android.ui.leanback.TvScreens.open;
import static com.seltetor.now.android.ui.leanback.TvScreens.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.PackageInfo;

import com.google.firebase.FirebaseApp;
import com.note.stopwatch.PlayServicesDevice;
import com.note.stopwatch.WidevineDevice;
import com.seltetor.now.android.AppComponents;
import com.seltetor.now.android.repository.impl.dashdownloadservice.DashDownloadService;
import com.seltetor.now.android.ui.leanback.IdRes;
import com.seltetor.now.android.ui.leanback.MainActivity;
import com.seltetor.now.android.ui.leanback.TvScreens;
import com.seltetor.now.android.ui.splash.SplashActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.BackendServer;

/** Signing out from the TV settings logs the viewer out and restarts the app at the splash. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "television", shadows = {PlayServicesDevice.class, WidevineDevice.class})
public class SignOutTest {

    // A new backend is started for each test, and its base URL is handed to the app through the
    // app.server property.
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        // The manifest's FirebaseInitProvider does this on a device, from the app's google-services
        // values; Robolectric starts no providers.
        FirebaseApp.clearInstancesForTest();
        // clearInstancesForTest comes first so that a default FirebaseApp left by an earlier test
        // in the same process does not collide with this initializeApp call.
        FirebaseApp.initializeApp(RuntimeEnvironment.getApplication());
        server = BackendServer.start();
        // The property is set before TvScreens.signIn(server) runs and is cleared in tearDown, so
        // a later test class does not pick up a closed server's URL.
        System.setProperty("app.server", server.baseUrl());
        TvScreens.signIn(server);
        // The system's download provider, as a device has it.
        PackageInfo provider = new PackageInfo();
        provider.packageName = "com.android.providers.downloads";
        // Registering the package with the shadow package manager makes it visible to package
        // lookups made by this test's application.
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(provider);
    }

    @After
    public void tearDown() {
        System.clearProperty("app.server");
        // The property is cleared before the server closes, the reverse of the order setUp uses.
        server.close();
    }

    @Test
    public void signingOutRestartsAtTheSplash() throws Exception {
        MainActivity main = open("SETTINGS");
        // childWithText finds the row labelled Log out in the settings menu list, and clicking
        // that row brings up the sign-out confirmation.
        childWithText(main.findViewById(IdRes.tv_settings_item_list), "Log out").performClick();
        // The confirmation view may only appear after the looper runs, so the test waits for the
        // yes view to exist before it clicks.
        settle(() -> main.findViewById(IdRes.signout_yes_textView) != null);
        main.findViewById(IdRes.signout_yes_textView).performClick();
        // The device runs the download service that the sign-out started to flush the downloads.
        Intent flush = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // The intent that the sign-out queued is replayed with no flags and start id 1, so the
        // service does the work it would do on a device.
        Robolectric.buildService(DashDownloadService.class, flush).create().startCommand(0, 1);
        // isFinishing turns true once the sign-out flow ends the main activity; the assertions
        // below depend on reaching that point.
        settle(main::isFinishing);

        assertFalse(AppComponents.getAppManager().getSessionManager().isLoggedIn());
        assertEquals("Signout success", ShadowToast.getTextOfLatestToast());
        Intent restart = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        // The splash intent must carry FLAG_ACTIVITY_CLEAR_TASK so that the signed-in screens are
        // dropped from the back stack.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }
}
