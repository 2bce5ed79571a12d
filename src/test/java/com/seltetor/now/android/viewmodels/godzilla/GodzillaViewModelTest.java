/*
 * Writes an outage JSON into a temporary folder, serves that folder from a backend server, and
 * checks the Koin-provided view model's fallback URL and its state, first with the server up and
 * then after it is closed. Order matters: state is fetched once while the server answers and again
 * after close.
 */
package com.seltetor.now.android.viewmodels.godzilla;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.seltetor.now.android.Waits;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.koin.java.KoinJavaComponent;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;

import stubs.backend.BackendServer;

/** The outage banner is on when the outage file says so, and off when the file can't be had. */
@RunWith(RobolectricTestRunner.class)
public class GodzillaViewModelTest {

    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    @After
    public void clearServer() {
        System.clearProperty("app.server");
    }

    @Test
    public void onDuringAnOutageOffWhenUnreachable() throws Exception {
        // The file goes into the folder that the server is started over on the next line.
        Files.writeString(data.getRoot().toPath().resolve("godzilla.json"), "{\"enabled\": true, \"heading\": \"Down\"}");
        BackendServer server = BackendServer.start(data.getRoot().toPath());
        System.setProperty("app.server", server.baseUrl());
        GodzillaViewModel model = KoinJavaComponent.get(GodzillaViewModel.class);
        // The fallback URL is the server's base URL plus a fixed page path, which relies on
        // app.server being set just above.
        assertEquals(server.baseUrl() + "/fallback/godzilla.html", model.getFallbackUrl());

        model.fetchGodzillaState();
        // The first fetch reads enabled true from the file, so the state becomes true once it is
        // non-null.
        Waits.until(() -> model.getState().getValue() != null);
        assertTrue(model.getState().getValue());

        // With the server closed, the second fetch can't reach the file, and the wait is for the
        // state to turn false.
        server.close();
        model.fetchGodzillaState();
        Waits.until(() -> !model.getState().getValue());
        assertFalse(model.getState().getValue());
    }
}
