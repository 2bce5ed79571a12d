/*
 * Each test builds the splash with Robolectric against a fresh local BackendServer, whose base URL
 * is put in the app.server system property before the test and cleared after it. Progress is
 * awaited by polling: the main looper is idled and the thread sleeps 100 ms, for at most 50
 * rounds, until the server has recorded enough requests, a dialog shows or a screen has started.
 * Only the database test adds the PlayServicesDevice and WidevineDevice shadows and the television
 * qualifier; the exit-dialog test depends on running without them.
 */
package com.seltetor.now.android.ui.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.note.stopwatch.PlayServicesDevice;
import com.note.stopwatch.R;
import com.note.stopwatch.WidevineDevice;
import com.seltetor.now.android.ui.leanback.authentication.LoginActivity;
import com.seltetor.now.android.ui.mobile.godzilla.GodzillaActivity;

import app.network.di.NetworkModule;
import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.util.Arrays;

import stubs.backend.BackendServer;

/**
 * The splash's integrity gate, then the outage check, against the backend stand-in, and a device
 * whose verdict failed is held at the blocking verification page; an
 * outage sends the viewer to the outage screen; on a device without Google Play services the
 * start-up checks end in the exit dialog; a local database that can't be opened asks to clear
 * the app's data, and clearing it lets the start go on.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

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
    public void aPassingVerdictLeadsToTheOutageCheck() throws Exception {
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Waits up to about five seconds for three recorded requests. The assertion needs exactly
        // these three in this order, so the nonce comes before the token check and the outage file
        // is fetched last.
        for (int wait = 0; wait < 50 && server.requests().size() < 3; wait++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        assertEquals(Arrays.asList("POST /api/android_integrity/nonce",
                "POST /api/android_integrity/verifyToken", "GET /godzilla.json"), server.requests());
    }

    @Test
    public void aFailedVerdictBlocksTheApp() throws Exception {
        // The verdict a failed check stored on this device.
        NetworkModule.AnalyticsConfigHolder.provideSettingsRepository().setSubtitleSize(2);
        // With the value stored above, the splash shows the verification dialog instead of
        // starting the integrity exchange.
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        StartupRouteTest.settle(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(splash.getString(R.string.verification_error_message),
                ((android.widget.TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs the work that the negative button's click posted before isFinishing is read.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.isFinishing());
        // The stored failure stops the gate before any nonce is asked for.
        assertFalse(server.requests().contains("POST /api/android_integrity/nonce"));
    }

    @Test
    public void withoutPlayServicesTheExitDialogClosesTheApp() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Without the Play services shadow, the start-up checks end in an AlertDialog; this waits
        // for it in the same way as the loop above.
        for (int wait = 0; wait < 50 && !(ShadowDialog.getLatestDialog() instanceof AlertDialog); wait++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(splash.getString(com.note.stopwatch.R.string.dialog_exit),
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.isFinishing());
    }

    @Test
    public void anOutageOpensTheOutageScreen() throws Exception {
        ((ObjectNode) server.data().file("godzilla")).put("enabled", true);
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(GodzillaActivity.class.getName(),
                StartupRouteTest.next(Shadows.shadowOf(splash)).getComponent().getClassName());
    }

    @Test
    @Config(qualifiers = "television", shadows = {PlayServicesDevice.class, WidevineDevice.class})
    public void aDatabaseThatCantOpenIsClearedOnRequest() throws Exception {
        // With the TV web app off, clearing the data leads to the TV's own LoginActivity.
        StartupRouteTest.withoutTheTvWebApp();
        // The stored database is newer than the app's schema, as after a downgrade.
        RealmConfiguration app = Realm.getDefaultConfiguration();
        // Opening and closing a realm under the app's file name, at one schema version above the
        // app's, leaves a stored file that the default configuration can't open.
        Realm.getInstance(new RealmConfiguration.Builder().name(app.getRealmFileName())
                .schemaVersion(app.getSchemaVersion() + 1).migration((realm, from, to) -> { }).build()).close();
        try {
            Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            StartupRouteTest.settle(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(splash.getString(R.string.error_clear_app_data_request),
                    ((android.widget.TextView) dialog.findViewById(android.R.id.message)).getText().toString());
            // Accepting the request clears the data, and the same splash then goes on to start its
            // next screen.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            assertEquals(LoginActivity.class.getName(),
                    StartupRouteTest.next(Shadows.shadowOf(splash)).getComponent().getClassName());
        } finally {
            // Runs even when an assertion fails, so the newer-version file doesn't break later
            // tests.
            Realm.deleteRealm(app);
        }
    }
}
