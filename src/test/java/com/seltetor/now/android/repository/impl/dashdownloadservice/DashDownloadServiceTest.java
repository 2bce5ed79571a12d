/*
 * Starts the download service with a pause command for one stored download and waits for the row's
 * state to move from 1 (running) to 2 (paused). A shadow package for the system download provider
 * is installed first. The row belongs to the signed-in viewer; it is written through DownloadDao
 * and read back through the app's DownloadStore. The wait ends early once the state changes.
 */
package com.seltetor.now.android.repository.impl.dashdownloadservice;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.note.stopwatch.SignedIn;
import com.note.stopwatch.WidevineDevice;
import com.seltetor.now.android.AppComponents;
import com.seltetor.now.android.api.DownloadStore;
import com.seltetor.now.android.download.storage.DownloadDao;
import com.seltetor.now.android.presentation.video.exo.VideoMetadata;
import com.seltetor.now.android.repository.realm.data.Download;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import stubs.backend.BackendServer;

/** The download service pauses a running download that it is told to pause. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidevineDevice.class)
public class DashDownloadServiceTest {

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
    public void aRunningDownloadIsPaused() throws Exception {
        // The system's download provider, as a device has it.
        PackageInfo provider = new PackageInfo();
        provider.packageName = "com.android.providers.downloads";
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(provider);
        SignedIn.viewer("viewer@example.com", "secret-1");
        DownloadStore downloads = AppComponents.getAppManager().createDownloadStore();
        Download running = new Download();
        running.setDownloadServerId("d1");
        running.setDownloadState(1);
        // The row is tied to the session's access token, as in the other download tests.
        running.setUserId(AppComponents.getAppManager().getSessionManager().getAccessToken());
        running.setVideoMetadata(new VideoMetadata.VideoMetadataBuilder().withMediaId("v1").withTitle("Episode 1").build());
        new DownloadDao().insertDownload(running);

        // Action 2 is the pause command this test sends; ARG_DOWNLOAD_ID selects the row.
        Intent pause = new Intent(RuntimeEnvironment.getApplication(), DashDownloadService.class)
                .putExtra("ARG_ACTION", 2).putExtra("ARG_DOWNLOAD_ID", "d1");
        // create() then startCommand(flags 0, startId 1) runs onCreate and onStartCommand as a
        // start request would.
        Robolectric.buildService(DashDownloadService.class, pause).create().startCommand(0, 1);
        // Polls the store up to 100 times, 50 ms apart, idling the main looper each round. The
        // assert below fails if state 2 was not reached in about 5 seconds.
        for (int wait = 0; wait < 100 && downloads.findDownloadById("d1").getDownloadState() != 2; wait++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(2, downloads.findDownloadById("d1").getDownloadState());
    }
}
