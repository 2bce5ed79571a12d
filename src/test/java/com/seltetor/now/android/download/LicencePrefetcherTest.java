/*
 * Drives DashDownloadService through Robolectric against a local BackendServer to see how an
 * offline licence request ends. Each test stores download "d1" for the signed-in user through
 * DownloadDao and builds the service. It then polls the download store until the licence state is
 * 3, the value both tests expect, and checks the error message stored on the download. If the
 * session is cleared after the service is created, the sign-in text is stored and shown in
 * notification 1. A viewer over the device limit gets the settings' limit message, after the
 * key-meta and entitlement-session requests.
 */
package com.seltetor.now.android.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.note.stopwatch.SignedIn;
import com.note.stopwatch.WidevineDevice;
import com.seltetor.now.android.AppComponents;
import com.seltetor.now.android.api.DownloadStore;
import com.seltetor.now.android.download.storage.DownloadDao;
import com.seltetor.now.android.presentation.video.exo.VideoMetadata;
import com.seltetor.now.android.repository.impl.dashdownloadservice.DashDownloadService;
import com.seltetor.now.android.repository.realm.data.Download;
import com.velraro.android.connectlitecontrols.domain.SharedPreferencesUserSession;

import app.core.di.modules.registry.ModuleRegistry;
import app.resources.values.ids.Strings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import stubs.backend.BackendServer;

/** The offline licence that the download service asks the licence prefetcher for. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidevineDevice.class)
public class LicencePrefetcherTest {

    private BackendServer server;

    @Before
    public void startBackend() throws Exception {
        server = BackendServer.start();
        System.setProperty("app.server", server.baseUrl());
        // The system's download provider, as a device has it.
        PackageInfo provider = new PackageInfo();
        provider.packageName = "com.android.providers.downloads";
        // Robolectric's package manager lists only the packages installed into it, so the provider
        // is added explicitly.
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(provider);
    }

    @After
    public void stopBackend() {
        System.clearProperty("app.server");
        server.close();
    }

    @Test
    public void aLicenceAskedForAfterSigningOutIsRefusedWithTheSignInText() throws Exception {
        SignedIn.viewer("viewer@example.com", "secret-1");
        // The download is stored in state 2, with no licence requested yet.
        storeDownload(2);
        // create() only runs the service's creation. The session is cleared between creation and
        // the command below, so the licence request is made signed out.
        ServiceController<DashDownloadService> service = Robolectric.buildService(DashDownloadService.class).create();
        new SharedPreferencesUserSession(RuntimeEnvironment.getApplication()).clearSession();

        // The intent names download "d1", matching the stored row. startCommand passes flags 0 and
        // start id 1.
        service.withIntent(new Intent().putExtra("ARG_ACTION", 11).putExtra("ARG_DOWNLOAD_ID", "d1")).startCommand(0, 1);
        Download download = awaitLicenceOutcome();

        String text = RuntimeEnvironment.getApplication().getString(Strings.download_error_login);
        assertEquals(3, download.getLicenseState());
        assertEquals(text, download.getLicenseErrorMessage());
        NotificationManager notifications = (NotificationManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The sign-in notification follows the licence result.
        for (int wait = 0; wait < 100 && Shadows.shadowOf(notifications).getNotification(1) == null; wait++) {
            // Waits up to 100 rounds of 50 ms, about five seconds. If the notification never
            // appears, getNotification returns null and reading its text fails the test.
            Thread.sleep(50);
        }
        Notification signIn = Shadows.shadowOf(notifications).getNotification(1);
        assertEquals(text, Shadows.shadowOf(signIn).getContentText().toString());
    }

    @Test
    public void aLicenceForADeviceOverTheAccountsLimitIsRefusedWithTheLimitText() throws Exception {
        SignedIn.viewer("full@example.com", "secret-3");
        // This viewer's download is stored in state 5.
        storeDownload(5);

        // No command is sent; the test expects service creation alone to lead to a licence outcome
        // for the stored download.
        Robolectric.buildService(DashDownloadService.class).create();
        Download download = awaitLicenceOutcome();

        assertEquals(3, download.getLicenseState());
        assertEquals(ModuleRegistry.appModule.getSettingsRepository().getMaxDeviceLimitMessage(),
                download.getLicenseErrorMessage());
        // The request log holds exact method-and-path strings, so contains matches only these full
        // entries.
        assertTrue(server.requests().contains("GET /key-meta/v1_ext"));
        assertTrue(server.requests().contains("POST /api/vod-auth/entitlement/session"));
    }

    /** A download of the signed-in viewer, in {@code state}, whose licence has not been asked for. */
    private static void storeDownload(int state) {
        Download download = new Download();
        download.setDownloadServerId("d1");
        download.setDownloadState(state);
        // The user id is the current access token, which ties the row to the viewer signed in at
        // that moment.
        download.setUserId(AppComponents.getAppManager().getSessionManager().getAccessToken());
        // Only the item id and title are set on the metadata; the licence flow works from these
        // and the server id "d1".
        download.setVideoMetadata(new VideoMetadata.VideoMetadataBuilder().withManItemId("v1").withTitle("Episode 1").build());
        new DownloadDao().insertDownload(download);
    }

    private static Download awaitLicenceOutcome() throws InterruptedException {
        DownloadStore downloads = AppComponents.getAppManager().createDownloadStore();
        // Waits up to 200 rounds of 50 ms, about ten seconds. Each round idles the main looper so
        // that work posted to it runs. The download is returned whatever its state, so a timeout
        // shows up as a failed state assertion.
        for (int wait = 0; wait < 200 && downloads.findDownloadById("d1").getLicenseState() != 3; wait++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return downloads.findDownloadById("d1");
    }
}
