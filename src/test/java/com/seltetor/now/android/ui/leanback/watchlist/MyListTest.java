/*
 * Checks the TV My List grid. Two titles are added through the watchlist repository in the way a
 * detail page adds them, then the MYLIST section is opened, and its adapter size and empty-list
 * message are checked. One card is found by its title and clicked, and it must start
 * VideoDetailActivity with that title's video id. settle is used to wait for the grid to fill and
 * for the cards to lay out.
 */
package com.seltetor.now.android.ui.leanback.watchlist;

import static com.seltetor.now.android.ui.leanback.TvScreens.open;
import static com.seltetor.now.android.ui.leanback.TvScreens.section;
import static com.seltetor.now.android.ui.leanback.TvScreens.settle;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import com.note.stopwatch.PlayServicesDevice;
import com.note.stopwatch.WidevineDevice;
import com.seltetor.now.android.AppComponents;
import com.seltetor.now.android.api.AnalyticsListener;
import com.seltetor.now.android.pojos.CatchupDetails;
import com.seltetor.now.android.repositories.RepositoryHolder;
import com.seltetor.now.android.ui.leanback.IdRes;
import com.seltetor.now.android.ui.leanback.MainActivity;
import com.seltetor.now.android.ui.leanback.TvScreens;
import com.seltetor.now.android.ui.leanback.catchup.VideoDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

import stubs.backend.BackendServer;

/** My List shows the profile's watchlist titles as a grid; a title opens its detail page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "television", shadows = {PlayServicesDevice.class, WidevineDevice.class})
public class MyListTest {

    // The backend is started and signed in to before each test and closed after it, with its URL
    // passed through app.server.
    private BackendServer server;

    @Before
    public void startBackend() throws Exception {
        server = BackendServer.start();
        System.setProperty("app.server", server.baseUrl());
        TvScreens.signIn(server);
    }

    @After
    public void stopBackend() {
        System.clearProperty("app.server");
        server.close();
    }

    @Test
    public void myListShowsTheWatchlistTitlesAndOpensOne() throws Exception {
        // Each add blocks until the backend answers, so both titles are on the watchlist before
        // the section opens.
        add("v-match-1");
        add("v-toons-1");
        MainActivity main = open("MYLIST");
        WatchlistGridFragment myList = (WatchlistGridFragment) section(main);
        // The adapter fills asynchronously, so the test waits for exactly two items.
        settle(() -> myList.getAdapter().size() == 2);
        assertEquals(2, myList.getAdapter().size());
        // When titles are present, the empty-list message is GONE.
        assertEquals(View.GONE, main.findViewById(IdRes.empty_watchlist_message_textview).getVisibility());
        ArrayList<View> card = new ArrayList<>();
        settle(() -> {
            // findViewsWithText appends to the list, so the loop ends as soon as any view shows
            // the title; the next assertion then requires exactly one match.
            myList.getView().findViewsWithText(card, "Toon Time: The Kite", View.FIND_VIEWS_WITH_TEXT);
            return !card.isEmpty();
        });
        assertEquals(1, card.size());

        View kite = card.get(0);
        // The matched text view may not have a click listener itself, so the test climbs through
        // its parents to the first view that does, which is the card.
        while (!kite.hasOnClickListeners()) {
            kite = (View) kite.getParent();
        }
        kite.performClick();
        Intent detail = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(VideoDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail intent carries the clicked title's id under video_id.
        assertEquals("v-toons-1", detail.getStringExtra("video_id"));
    }

    /** Adds a title to My List as its detail page does. */
    private static void add(String videoId) {
        // toBlocking().value() waits for this video's catchup details; their preference gives the
        // watchlist toggle endpoint that the add uses.
        CatchupDetails details = AppComponents.getAppManager().createCatchupRepository().getCatchupDetails(videoId).toBlocking().value();
        // blockingGet makes the add finish before the test moves on; the request params builder is
        // passed in empty.
        RepositoryHolder.getInstance().createWatchlistRepository().addToWatchlist(details.preference.getWatchlistToggleEndpoint(),
                details.video, details.program, new AnalyticsListener.RequestParamsBuilder()).blockingGet();
    }
}
