/*
 * Searches through the presenter against the local backend and captures the SearchResults it hands
 * to the view. It then checks which items landed in the catch-up list and which landed in the
 * TV-guide list.
 */
package com.seltetor.now.android.search;

import static org.junit.Assert.assertEquals;

import com.seltetor.now.android.AppComponents;
import com.seltetor.now.android.TestLogin;
import com.seltetor.now.android.Waits;
import com.seltetor.now.android.repository.realm.data.EditorialItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stubs.backend.BackendServer;

/** Search results split into catch-up and TV-guide results by their group's type. */
@RunWith(RobolectricTestRunner.class)
public class SearchPresenterImplTest {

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

    /** The ids of the results: the mapper puts an item's id in its title. */
    private static List<String> ids(List<EditorialItem> items) {
        List<String> titles = new ArrayList<>();
        for (EditorialItem item : items) {
            titles.add(item.getTitle());
        }
        return titles;
    }

    @Test
    public void groupsAreSplitIntoCatchUpAndTvGuideResults() throws Exception {
        // A one-element array, since the anonymous view can only write through an effectively
        // final local; the results arrive later, so the test polls until the view has been given
        // one.
        SearchResults[] results = new SearchResults[1];
        SearchPresenter presenter = AppComponents.getAppManager().createSubscriptionProvider();
        presenter.attachView(new SearchView() {
            // Only showResults is recorded; error and progress callbacks do nothing here.
            public void showResults(SearchResults searchResults) { results[0] = searchResults; }
            public void showError(Throwable t) { }
            public void showProgress(boolean show) { }
        });
        presenter.search("news");
        Waits.until(() -> results[0] != null);
        assertEquals(List.of("v-news-1", "v-news-2"), ids(results[0].catchUpResults));
        assertEquals(List.of("NEWS1"), ids(results[0].tvGuideResults));
    }
}
