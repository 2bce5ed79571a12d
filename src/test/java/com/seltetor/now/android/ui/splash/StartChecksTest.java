/*
 * Each test shapes what the splash will find, either in the local backend's data or in device
 * settings, before building it, and then reads the prompt or the route it produces.
 * flagVersionStatus appends a version_status flag, with a title and message payload, to the
 * server's flags file. The version tests also store a signed-in session, since the prompt is for a
 * signed-in viewer. versionDialog waits for that prompt and text reads one of its fields. The TV
 * test collects the route by answering each started screen with RESULT_OK.
 */
package com.seltetor.now.android.ui.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.note.stopwatch.PlayServicesDevice;
import com.note.stopwatch.R;
import com.note.stopwatch.WidevineDevice;
import com.seltetor.now.android.ui.leanback.MainActivity;
import com.seltetor.now.android.ui.leanback.TvDateMessageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.HashSet;

import stubs.backend.BackendServer;

/**
 * The start's prompts: the app-version prompt that the remote flags ask a signed-in viewer for
 * (mandatory: only the Play Store; optional: can be skipped); an Android TV (which starts
 * without signing in) whose clock is not set automatically gets the date/time message before home.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PlayServicesDevice.class, WidevineDevice.class})
public class StartChecksTest {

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

    private void flagVersionStatus(String status) {
        // path returns a missing node when there is no configs field, so the cast fails unless the
        // flags file already holds a configs array. addObject appends, so any existing entries are
        // kept.
        ObjectNode flag = ((ArrayNode) server.data().file("flags").path("configs")).addObject();
        flag.put("flagKey", "version_status").put("flagValue", status);
        flag.putObject("payload").put("title", "New version").put("message", "Please update");
    }

    private static Dialog versionDialog() throws InterruptedException {
        // Waits up to about five seconds for a showing dialog. It returns the latest one even on
        // timeout, and that one may then be null or hidden.
        StartupRouteTest.settle(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, int id) {
        // The id has to name a TextView in the dialog, or this throws.
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void aMandatoryUpdateOnlyOpensThePlayStore() throws Exception {
        flagVersionStatus("HARD");
        StartupRouteTest.storeSignedInSession();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Dialog dialog = versionDialog();
        // Compared as sets, so the check holds whichever of the title and message views carries
        // which string.
        assertEquals(new HashSet<>(Arrays.asList("New version", "Please update")), new HashSet<>(Arrays.asList(
                text(dialog, R.id.title), text(dialog, R.id.message))));
        // The mandatory prompt hides the later button, leaving update as the only way out.
        assertEquals(View.GONE, dialog.findViewById(R.id.later).getVisibility());
        dialog.findViewById(R.id.update).performClick();
        Intent store = StartupRouteTest.next(Shadows.shadowOf(splash));
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store link is built from the app's package name, and the splash finishes after
        // starting it.
        assertEquals("https://play.google.com/store/apps/details?id=" + splash.getPackageName(), store.getDataString());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void anOptionalUpdateCanBeSkipped() throws Exception {
        flagVersionStatus("soft");
        StartupRouteTest.storeSignedInSession();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Dialog dialog = versionDialog();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.later).getVisibility());
        // Cancelling the optional prompt acts as skipping it, and the start goes on to the
        // first-run screen.
        dialog.cancel();
        assertEquals(FirstTimeNoDataActivity.class.getName(),
                StartupRouteTest.next(Shadows.shadowOf(splash)).getComponent().getClassName());
    }

    @Test
    public void aClockNotSetAutomaticallyGetsTheDateMessageBeforeHome() throws Exception {
        // The leanback feature makes this device a TV without the television qualifier.
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_LEANBACK, true);
        // Zero turns automatic time off, which puts the date message between the first-run screen
        // and home.
        Settings.Global.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Global.AUTO_TIME, 0);
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(Arrays.asList(FirstTimeNoDataActivity.class.getName(), TvDateMessageActivity.class.getName(),
                MainActivity.class.getName()), StartupRouteTest.names(StartupRouteTest.answerUntilFinished(splash)));
    }
}
