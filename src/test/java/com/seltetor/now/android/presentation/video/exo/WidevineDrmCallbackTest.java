package com.seltetor.now.android.presentation.video.exo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.drm.ExoMediaDrm;
import com.note.stopwatch.SignedIn;
import com.note.stopwatch.WidevineDevice;
import com.seltetor.now.android.common.events.EventBus;
import com.seltetor.now.android.common.events.PlayerErrorEvent;
import com.seltetor.now.android.common.events.PlayerErrorType;

import io.reactivex.observers.TestObserver;

import java.util.concurrent.CompletableFuture;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import stubs.backend.BackendServer;

/**
 * The player's licence request (VideoKeyMetaService's licence call): it takes a DRM session, asks the
 * licence server with it, and a refusal (the stand-in issues no licences) gives no licence: the
 * error listener is told and, with error reporting on, a licence error goes to the player's event bus.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidevineDevice.class)
public class WidevineDrmCallbackTest {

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
    public void aRefusedLicenceIsReportedAsALicenceError() throws Exception {
        SignedIn.viewer("viewer@example.com", "secret-1");
        TestObserver<PlayerErrorEvent> playerErrors = EventBus.getInstance().ofType(PlayerErrorEvent.class).test();
        int[] errors = {0};
        WidevineDrmCallback callback = new WidevineDrmCallback(WidevineDrmCallback.buildLicenseUrl("c1"), null, false, () -> errors[0]++, null);

        CompletableFuture<byte[]> licence = CompletableFuture.supplyAsync(() -> {
            try {
                return callback.executeKeyRequest(C.WIDEVINE_UUID, new ExoMediaDrm.KeyRequest(new byte[] {1}, ""));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        // The session arrives on the main thread while the request waits for it.
        for (int i = 0; i < 300 && !licence.isDone(); i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }

        assertNull(licence.get());
        assertEquals(PlayerErrorType.WIDEVINE_LICENCE_ERROR, playerErrors.values().get(0).getErrorType());
        assertEquals(1, errors[0]);
        assertTrue(server.requests().contains("POST /api/vod-auth/entitlement/session"));
        assertTrue(server.requests().contains("POST /licenseServer/widevine/v1/afl/license"));
    }
}
