/*
 * Signs a viewer in, waits for the menu's genre status, then builds the editorials view model from
 * the home URL held by the local database and checks its groups against the server's catalogue
 * data. The @Before starts a fresh backend server and publishes its base URL in the app.server
 * property before any test code runs, and @After clears that property before closing the server.
 */
package com.seltetor.now.android.viewmodels.cardlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.note.stopwatch.SignedIn;
import com.seltetor.now.android.AppComponents;
import com.seltetor.now.android.repository.realm.data.EditorialGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.List;

import app.network.di.NetworkModule;
import stubs.backend.BackendServer;

/**
 * The home editorial rows, from the home URL that the navigation menu hands out, come into the
 * editorials view model as groups with their titles and items.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorialsViewModelTest {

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
    public void theHomeRowsComeFromTheMenusHomeUrl() throws Exception {
        SignedIn.viewer("viewer@example.com", "secret-1");
        // The menu request must finish first, because the home URL handed to the view model is
        // read from the local database on the next statement.
        SignedIn.await(AppComponents.getAppManager().createMenuRepository().getGenreStatus().first().toSingle());
        EditorialsViewModel.EditorialsLiveData editorials =
                new EditorialsViewModel(NetworkModule.INSTANCE.provideLocalDatabase().getHomeUrl()).getEditorials();
        // A no-op observer gives the LiveData an active observer; it is never removed in this
        // test.
        editorials.observeForever(state -> { });
        // Up to 100 rounds of idling the main looper, so posted values get delivered, then
        // sleeping 50 ms: about five seconds in all, ending early once getGroups is non-null.
        for (int wait = 0; wait < 100 && (editorials.getValue() == null || editorials.getValue().getGroups() == null); wait++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        List<EditorialGroup> rows = editorials.getValue().getGroups();
        // Matched by prefix, since the logged request line goes on after the semicolon.
        assertTrue(server.requests().stream().anyMatch(r -> r.startsWith("GET /api/cs-mobile/editorial/v7/getEditorialsForHome;")));
        assertTrue(rows.size() > 0);
        assertTrue(rows.get(0).getItems().size() > 0);
        // The first row's name must equal the section field of the first catalogue entry, so row
        // order follows that data's order.
        assertEquals(server.data().file("catalogue").get(0).path("section").asText(), rows.get(0).getName());
    }
}
