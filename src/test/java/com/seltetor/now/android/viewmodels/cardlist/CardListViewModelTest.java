package com.seltetor.now.android.viewmodels.cardlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.note.stopwatch.SignedIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.java.KoinJavaComponent;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import stubs.backend.BackendServer;

/** C13: the mobile home's view model, as Koin builds it, loads the page builder's card lists. */
@RunWith(RobolectricTestRunner.class)
public class CardListViewModelTest {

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
    public void theHomeCardListsArriveFromThePageBuilder() throws Exception {
        SignedIn.viewer("viewer@example.com", "secret-1");
        CardListViewModel home = KoinJavaComponent.get(CardListViewModel.class);
        for (int wait = 0; wait < 100 && home.getCardListsLiveData().getValue() == null; wait++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(server.data().file("pages").path("pages").path("home").size(), home.getCardListsLiveData().getValue().size());
        assertTrue(server.requests().stream().anyMatch(r -> r.matches("GET /api/[^/]+/pages/home")));
    }
}
