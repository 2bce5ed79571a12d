/*
 * Loads an event's details by id into EventDetailsLiveData and checks its title and long synopsis.
 * It then loads an id the server does not know and expects the published state to carry an
 * HttpException. The server is started per test with its base URL in app.server, and a viewer is
 * signed in.
 */
package com.seltetor.now.android.viewmodels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.seltetor.now.android.TestLogin;
import com.seltetor.now.android.Waits;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.note.stopwatch.WidevineDevice;

import java.time.LocalDate;
import java.time.ZoneOffset;

import retrofit2.HttpException;
import stubs.backend.BackendServer;

/** An event's details by id; an unknown id ends in the error state. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidevineDevice.class)
public class EventDetailsLiveDataTest {

    private BackendServer server;

    @Before
    public void startBackend() throws Exception {
        server = BackendServer.start();
        System.setProperty("app.server", server.baseUrl());
        TestLogin.logIn(server);
    }

    @After
    public void stopBackend() {
        System.clearProperty("app.server");
        server.close();
    }

    @Test
    public void eventDetailsOrTheErrorOfAnUnknownEvent() throws Exception {
        EventDetailsLiveData details = new EventDetailsLiveData();
        // The id joins the channel tag, today's ISO date taken in UTC, and the time 1800.
        details.loadEventDetails("NEWS1-" + LocalDate.now(ZoneOffset.UTC) + "-1800");
        Waits.until(() -> details.getValue() != null);
        assertNull(details.getValue().getError());
        assertEquals("Evening News", details.getValue().getEvent().getTitle());
        assertEquals("The main bulletin.", details.getValue().getEvent().getLongSynopsis());

        // Clearing the value makes the next wait see the unknown id's result rather than the
        // earlier event.
        details.setValue(null);
        details.loadEventDetails("NONE-2000-01-01-0000");
        Waits.until(() -> details.getValue() != null);
        // The assertion message shows the actual error when it is not an HttpException.
        assertTrue(String.valueOf(details.getValue().getError()), details.getValue().getError() instanceof HttpException);
    }
}
