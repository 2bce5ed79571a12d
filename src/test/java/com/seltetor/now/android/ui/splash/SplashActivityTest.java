package com.seltetor.now.android.ui.splash;

import static org.junit.Assert.assertEquals;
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
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import stubs.backend.BackendServer;

/**
 * T2: the splash's integrity gate, then the outage check, against the backend stand-in; T6: on a
 * device without Google Play services the start-up checks end in the exit dialog.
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
        for (int wait = 0; wait < 50 && server.requests().size() < 3; wait++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        assertEquals(Arrays.asList("POST /api/android_integrity/nonce",
                "POST /api/android_integrity/verifyToken", "GET /godzilla.json"), server.requests());
    }

    @Test
    public void withoutPlayServicesTheExitDialogClosesTheApp() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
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
}
