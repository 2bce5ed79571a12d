/*
 * Checks that a boot broadcast enqueues the unique work named entitlement_refresh. It then checks
 * that running that work's worker ends in success after a POST to the entitlement session
 * endpoint. Each test starts its own BackendServer and publishes its base URL in the app.server
 * system property. The After method clears the property and closes the server, so nothing carries
 * into the next test. The worker is built by hand with the queued work's id and run on a separate
 * thread, while the test thread polls for its result.
 */
package com.seltetor.now.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import com.note.stopwatch.SignedIn;
import com.note.stopwatch.WidevineDevice;
import com.seltetor.now.android.AppComponents;
import com.seltetor.now.android.Waits;
import com.seltetor.now.android.receiver.BootCompleteReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

import stubs.backend.BackendServer;

/** After a reboot the entitlement refresh is queued; its work renews the streaming DRM session. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidevineDevice.class)
public class EntitlementRefreshTest {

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
    public void bootQueuesTheRefreshWhichRenewsTheDrmSession() throws Exception {
        SignedIn.viewer("viewer@example.com", "secret-1");
        AppComponents app = AppComponents.getInstance();
        new BootCompleteReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Unique work is looked up by name, and the first entry of the returned list is the work
        // the receiver enqueued.
        List<WorkInfo> queued = WorkManager.getInstance(app).getWorkInfosForUniqueWork("entitlement_refresh").get();
        assertEquals(WorkInfo.State.ENQUEUED, queued.get(0).getState());

        // WorkManager runs the queued work on its own thread, with these parameters.
        WorkerParameters parameters = new WorkerParameters(queued.get(0).getId(), Data.EMPTY, Collections.emptyList(),
                new WorkerParameters.RuntimeExtras(), 0, Runnable::run, null, null, null, null);
        // The AtomicReference hands the worker's result from its thread to the test thread. It
        // stays null until doWork returns, which is what the wait below polls for.
        AtomicReference<ListenableWorker.Result> result = new AtomicReference<>();
        new Thread(() -> result.set(new EntitlementRefreshManager.EntitlementRefreshWorker(app, parameters).doWork())).start();
        Waits.until(() -> result.get() != null);

        assertEquals(ListenableWorker.Result.success(), result.get());
        assertTrue(server.requests().contains("POST /api/vod-auth/entitlement/session"));
    }
}
