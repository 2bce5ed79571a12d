/*
 * Loads catch-up details through the presenter the app manager creates and checks what reaches its
 * view. A known video gives its details, then an unknown video gives the not-found call. The view
 * records only not-found calls, errors and details in shown, in arrival order, so each index
 * answers one load. The viewer is signed in after the backend address is set, so the calls carry
 * the session.
 */
package com.seltetor.now.android.catchup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.seltetor.now.android.AppComponents;
import com.seltetor.now.android.TestLogin;
import com.seltetor.now.android.Waits;
import com.seltetor.now.android.pojos.CatchupDetails;
import com.seltetor.now.android.repository.realm.data.EditorialGroup;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stubs.backend.BackendServer;

/** A catch-up video's details with its programme; an unknown video is reported not found. */
@RunWith(RobolectricTestRunner.class)
public class CatchupPresenterTest {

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
    public void detailsOfAVideoOrNotFound() throws Exception {
        List<Object> shown = new ArrayList<>();
        CatchupPresenterContract presenter = AppComponents.getAppManager().createPlaybackTracker();
        presenter.attachView(new CatchupDetailsView() {
            public void showProgress(boolean show) { }
            public void showVideoNotFound() { shown.add("not found"); }
            public void showSimilarEditorials(List<EditorialGroup> editorialGroup) { }
            public void showError(Throwable error) { shown.add(error); }
            public void showDetailsError(Throwable error) { shown.add(error); }
            public void showCatchupDetails(CatchupDetails details) { shown.add(details); }
        });

        presenter.loadDetails("v-toons-2", null);
        // Waits.until idles the main looper until an entry arrives or about five seconds pass (100
        // rounds of 50 ms).
        Waits.until(() -> !shown.isEmpty());
        // If the first entry were an error instead of details, this cast would throw
        // ClassCastException rather than fail an assertion.
        CatchupDetails details = (CatchupDetails) shown.get(0);
        assertEquals("Toon Time: The Boat", details.video.getTitle());
        // The details carry both the video's title and its programme's title, so the programme
        // lookup is checked too.
        assertEquals("Toon Time", details.program.getTitle());

        presenter.loadDetails("no-such-video", null);
        // The second load has answered only once shown holds two entries. Its entry must be the
        // literal not found, not an error.
        Waits.until(() -> shown.size() > 1);
        assertEquals("not found", shown.get(1));
    }
}
