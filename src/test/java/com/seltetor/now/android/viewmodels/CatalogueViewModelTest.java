/*
 * Reads the catch-up sections, then points CatalogueViewModel at the Kids tab's endpoint. It
 * checks that the first page holds three videos and was requested with page 0 and a page size of
 * 30. A loadMore after that page must send no further request. The second test checks that a
 * sections LiveData whose observer is removed and added again still ends with a selected section.
 * Each test starts a BackendServer, publishes its base URL in app.server and signs in.
 */
package com.seltetor.now.android.viewmodels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.seltetor.now.android.AppComponents;
import com.seltetor.now.android.TestLogin;
import com.seltetor.now.android.Waits;
import com.seltetor.now.android.pojos.CatchupDetails;
import com.seltetor.now.android.pojos.Section;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stubs.backend.BackendServer;

/** The catch-up tabs, then a tab's catalogue a page at a time until its total is loaded. */
@RunWith(RobolectricTestRunner.class)
public class CatalogueViewModelTest {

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
    public void aTabsCatalogueIsPagedUntilItsTotal() throws Exception {
        List<Section> tabs = AppComponents.getAppManager().createSectionRepository().getSections().blockingGet();
        List<String> names = new ArrayList<>();
        for (Section tab : tabs) {
            names.add(tab.getName());
        }
        assertEquals(List.of("Shows", "Sport", "Kids"), names);

        CatalogueViewModel model = new CatalogueViewModel();
        // An empty observer keeps the state LiveData active while the test reads its value.
        model.getState().observeForever(state -> { });
        // Index 2 is the Kids tab, the third of the sections just checked.
        model.setEndpoint(tabs.get(2).getEndPoint());
        Waits.until(() -> model.getState().getValue().isPageLoaded());
        List<String> videos = new ArrayList<>();
        for (CatchupDetails item : model.getState().getValue().getItems()) {
            videos.add(item.video.getId());
        }
        assertEquals(List.of("v-toons-1", "v-toons-2", "v-toons-3"), videos);
        assertEquals("GET /api/cs-mobile/now-content/v7/catalogueBySection;section=kids;page=0;pageSize=30",
                server.requests().get(server.requests().size() - 1));

        // This is the request count before loadMore; an equal count afterwards shows that no page
        // was fetched.
        int requests = server.requests().size();
        model.loadMore();
        Waits.until(() -> false);
        assertEquals(requests, server.requests().size());
    }

    /** Tabs whose first load was cut off while the screen was away load when it comes back. */
    @Test
    public void tabsCutOffWhileAwayLoadWhenTheScreenReturns() throws Exception {
        LiveData<SectionDataState> sections = new SectionsViewModel().getSections();
        Observer<SectionDataState> observer = state -> { };
        sections.observeForever(observer);
        // Removing and re-adding the observer makes the LiveData inactive and then active again,
        // as a screen going away and returning does.
        sections.removeObserver(observer);
        sections.observeForever(observer);
        Waits.until(() -> sections.getValue().getSelectedSection() != null);
        assertNotNull(sections.getValue().getSelectedSection());
    }
}
