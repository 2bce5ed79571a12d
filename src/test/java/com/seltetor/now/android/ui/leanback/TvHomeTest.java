package com.seltetor.now.android.ui.leanback;

import static com.seltetor.now.android.ui.leanback.TvScreens.open;
import static com.seltetor.now.android.ui.leanback.TvScreens.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.firebase.FirebaseApp;
import com.note.stopwatch.PlayServicesDevice;
import com.note.stopwatch.WidevineDevice;
import com.seltetor.now.android.ui.splash.SplashActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import app.events.EventBus;
import app.events.NetworkEvent;
import stubs.backend.BackendServer;

/** T10: a network event logs the TV out and restarts at the splash. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PlayServicesDevice.class, WidevineDevice.class})
public class TvHomeTest {

    private BackendServer server;

    @Before
    public void startBackend() throws Exception {
        // The manifest's FirebaseInitProvider does this on a device; Robolectric starts no providers.
        FirebaseApp.clearInstancesForTest();
        FirebaseApp.initializeApp(RuntimeEnvironment.getApplication());
        server = BackendServer.start();
        System.setProperty("app.server", server.baseUrl());
        TvScreens.signIn(server);
    }

    @After
    public void stopBackend() {
        System.clearProperty("app.server");
        server.close();
    }

    @Test
    public void aNetworkEventLogsOutAndRestartsAtTheSplash() throws Exception {
        // a TV whose downloads app is switched off: nothing to flush first
        PackageInfo downloads = new PackageInfo();
        downloads.packageName = "com.android.providers.downloads";
        PackageManager packages = RuntimeEnvironment.getApplication().getPackageManager();
        Shadows.shadowOf(packages).installPackage(downloads);
        packages.setApplicationEnabledSetting(downloads.packageName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
        MainActivity main = open("HOME");
        EventBus.getInstance().post(new NetworkEvent());
        settle(main::isFinishing);
        Intent restart = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(main.isFinishing());
    }
}
