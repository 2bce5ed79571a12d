/*
 * Exercises the watchlist repository against a local backend with a logged-in first profile. The
 * toggle endpoint comes from a title's catch-up details and is used to read, add and remove, so
 * the tests follow the server's own link. A bad endpoint yields a WatchlistError carrying the
 * server's message and HTTP status. The last test adds a title, then waits for the My List view
 * model to load its page.
 */
package com.seltetor.now.android.repositories.watchlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.junit.Assert.assertTrue;

import com.seltetor.now.android.AppComponents;
import com.seltetor.now.android.TestLogin;
import com.seltetor.now.android.Waits;
import com.seltetor.now.android.api.AnalyticsListener;
import com.seltetor.now.android.model.profiles.WatchlistError;
import com.seltetor.now.android.pojos.CatchupDetails;
import com.seltetor.now.android.repositories.RepositoryHolder;
import com.seltetor.now.android.viewmodels.watchlist.CatalogueWatchlistViewModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.backend.BackendServer;

/**
 * Add a title to the watchlist through the endpoint its details give, read the state, remove
 * it; a refusal comes as the server's reason. A listed title is in My List.
 */
@RunWith(RobolectricTestRunner.class)
public class WatchlistRepositoryImplTest {

    private BackendServer server;

    @Before
    public void startBackend() throws Exception {
        server = BackendServer.start();
        System.setProperty("app.server", server.baseUrl());
        TestLogin.logIn(server);
        TestLogin.selectProfile(0);
    }

    @After
    public void stopBackend() {
        System.clearProperty("app.server");
        server.close();
    }

    @Test
    public void addReadRemove() {
        // Details come first: they supply the endpoint and the video and program objects that add
        // and remove need.
        CatchupDetails details = AppComponents.getAppManager().createCatchupRepository().getCatchupDetails("v-toons-1").toBlocking().value();
        String endpoint = details.preference.getWatchlistToggleEndpoint();
        WatchlistRepository watchlist = RepositoryHolder.getInstance().createWatchlistRepository();

        // The title starts unlisted, so the add below is what changes the state.
        assertFalse(watchlist.getWatchlistInfo(endpoint).blockingGet().getPreferenceItem().isWatchlistItem());
        assertTrue(watchlist.addToWatchlist(endpoint, details.video, details.program, new AnalyticsListener.RequestParamsBuilder()).blockingGet().isWatchlistItem());
        assertTrue(watchlist.getWatchlistInfo(endpoint).blockingGet().getPreferenceItem().isWatchlistItem());
        // Remove returns the new state, expected to be unlisted.
        assertFalse(watchlist.removeFromWatchlist(endpoint, details.video, details.program).blockingGet().isWatchlistItem());
    }

    @Test
    public void anUnknownTitleGivesTheServersReason() {
        WatchlistRepository watchlist = RepositoryHolder.getInstance().createWatchlistRepository();
        try {
            // An endpoint built by hand for a show the server does not know; the expected 404 and
            // message come from the server.
            watchlist.getWatchlistInfo(server.baseUrl() + "/api/cs-mobile/v7/watchlist/program/no-such-show").blockingGet();
            // Reached only if no error was thrown.
            fail();
        } catch (WatchlistError error) {
            assertEquals("No such title: no-such-show", error.getErrorMessage());
            assertEquals(404, error.getErrorCode());
        }
    }

    @Test
    public void aListedTitleIsInMyList() throws Exception {
        CatchupDetails details = AppComponents.getAppManager().createCatchupRepository().getCatchupDetails("v-match-1").toBlocking().value();
        RepositoryHolder.getInstance().createWatchlistRepository()
                .addToWatchlist(details.preference.getWatchlistToggleEndpoint(), details.video, details.program, new AnalyticsListener.RequestParamsBuilder()).blockingGet();

        CatalogueWatchlistViewModel myList = new CatalogueWatchlistViewModel();
        // The no-op observer makes the LiveData active, which the test needs for the list to load.
        myList.observeForever(state -> { });
        // Waits until the page reports loaded, not just for a first value.
        Waits.until(() -> myList.getValue() != null && myList.getValue().isPageLoaded());
        // One item: the title added above, on a profile expected to have nothing else listed.
        assertEquals(1, myList.getValue().getItems().size());
        assertEquals("Match Day Live", myList.getValue().getItems().get(0).program.getTitle());
    }
}
