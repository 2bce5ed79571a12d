/*
 * Gets CardListViewModel from Koin for a signed-in viewer and waits for its card lists. Their
 * count must match the home page in the server's pages data. The second test bookmarks v-news-1 so
 * that it leads the first row, then fetches that card's metadata. It then calls the card's removal
 * link and checks that the DELETE was sent and that the row is empty after the list is read again.
 * The await helper runs a suspend method on its own thread while the test thread keeps idling the
 * main looper.
 */
package com.seltetor.now.android.viewmodels.cardlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.note.stopwatch.SignedIn;
import com.seltetor.now.android.AppComponents;
import com.seltetor.now.android.TestLogin;
import com.seltetor.now.android.model.pageBuilder.CardList;

import java.util.concurrent.FutureTask;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.java.KoinJavaComponent;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import stubs.backend.BackendServer;

/** The mobile home's view model, as Koin builds it, loads the page builder's card lists. */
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
        // The expected count is the number of entries under pages.home in the server's pages data
        // file.
        assertEquals(server.data().file("pages").path("pages").path("home").size(), home.getCardListsLiveData().getValue().size());
        assertTrue(server.requests().stream().anyMatch(r -> r.matches("GET /api/[^/]+/pages/home")));
    }

    /** A continue-watching card's information, and Remove: its link takes the title off the row, which is read again. */
    @Test
    public void aTitleRemovedFromContinueWatchingLeavesTheRow() throws Exception {
        SignedIn.viewer("viewer@example.com", "secret-1");
        TestLogin.selectProfile(0);
        // A bookmark for v-news-1 puts that video into the continue-watching row the home page
        // reads.
        AppComponents.getAppManager().createSaveBookmarkRepository().getBookmark("v-news-1", "g-news-1", 300).blockingGet();
        CardListViewModel home = KoinJavaComponent.get(CardListViewModel.class);
        for (int wait = 0; wait < 100 && home.getCardListsLiveData().getValue() == null; wait++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        CardList row = home.getCardListsLiveData().getValue().get(0);
        assertEquals("vod_with_progress", row.getType());
        assertEquals("v-news-1", row.getItems().get(0).getId());
        // The card's information: the episode it stands at.
        await((scope, done) -> home.fetchContinueWatchingMetaData(row.getItems().get(0), done));
        assertEquals("Episode", row.getItems().get(0).getItemType());

        // As the card's menu does: the removal link, rewritten to the API path.
        String link = row.getItems().get(0).getLinks().get(1).getHref().replaceFirst("^virtual://([^/]+)_production/", "api/$1/");
        await((scope, done) -> home.deleteContinueWatchingItem(link, 0, 0, done));
        // The removal is followed by a fresh read of the continue-watching list, which this loop
        // waits for.
        for (int wait = 0; wait < 100 && server.requests().stream().noneMatch(r -> r.endsWith("/lists/continue-watching")); wait++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // One more idle lets the reread's result reach the row before the row is checked.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(server.requests().stream().anyMatch(r -> r.matches("DELETE /api/[^/]+/continue_watching/v-news-1")));
        assertTrue(row.getItems().isEmpty());
    }

    /** Runs a suspend call off the main thread, as a coroutine scope would, while the main looper runs what it posts. */
    private static void await(Function2<CoroutineScope, Continuation<? super Unit>, Object> call) throws Exception {
        // runBlocking passes its scope and continuation to the lambda, which hands that
        // continuation to the suspend method the way Kotlin calls it. task.get rethrows any
        // failure.
        FutureTask<Object> task = new FutureTask<>(() -> BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, call));
        new Thread(task).start();
        while (!task.isDone()) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        task.get();
    }
}
