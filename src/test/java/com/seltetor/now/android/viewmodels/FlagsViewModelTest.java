/*
 * Observes FlagsViewModel's flags and checks the first published map. That map holds a key read
 * from the server, or is empty when the server was closed before the request. The flags helper
 * polls for that first value.
 */
package com.seltetor.now.android.viewmodels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.note.stopwatch.WidevineDevice;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import stubs.backend.BackendServer;

/** The remote-config screen's flags, as a map of key to value; an empty map when the service fails. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidevineDevice.class)
public class FlagsViewModelTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start();
        System.setProperty("app.server", server.baseUrl());
    }

    @After
    public void tearDown() {
        System.clearProperty("app.server");
        // aFailingServiceGivesNoFlags closes the server itself and sets it to null, so it must not
        // be closed twice.
        if (server != null) {
            server.close();
        }
    }

    @Test
    public void theFlagsArePublishedByKey() throws Exception {
        assertEquals("false", flags().get("picture_in_picture_enabled"));
    }

    @Test
    public void aFailingServiceGivesNoFlags() throws Exception {
        server.close();
        server = null;

        assertTrue(flags().isEmpty());
    }

    private static Map<String, String> flags() throws InterruptedException {
        List<Map<String, String>> values = new CopyOnWriteArrayList<>();
        new FlagsViewModel().getFlags().observeForever(values::add);
        // Polls up to 100 rounds of 50 ms, idling the main looper so the observer receives the
        // posted value. get(0) then throws if nothing arrived.
        for (int i = 0; i < 100 && values.isEmpty(); i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return values.get(0);
    }
}
