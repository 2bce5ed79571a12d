/*
 * Each test starts a backend, signs a viewer in with SignedIn.viewer, selects the first profile,
 * then reaches My List either through the phone home's More tab or through a link that
 * DeepLinkActivity turns into a WatchlistActivity intent. The list helper puts a video on the
 * profile's list by posting straight to the server's watchlist endpoint, so a test can begin with
 * items already there. Assertions check the titles shown and the request lines the server
 * recorded, e.g. "POST /api/cs-mobile/p-main/watchlist/movies/v-news-1" for an add by link.
 */
package com.seltetor.now.android.ui.mobile.watchlist;

import com.note.stopwatch.R;
import static com.seltetor.now.android.ui.mobile.ListScreens.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.note.stopwatch.SignedIn;
import com.seltetor.now.android.AppComponents;
import com.seltetor.now.android.TestLogin;
import com.seltetor.now.android.deeplinks.DeepLinkActivity;
import com.seltetor.now.android.ui.mobile.Ids;
import com.seltetor.now.android.ui.mobile.ListScreens;
import com.seltetor.now.android.ui.mobile.MainActivity;
import com.seltetor.now.android.ui.mobile.PhoneScreens;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import stubs.backend.BackendServer;

/** My List as the router opens it, and the links that add a title to it or take one off. */
@RunWith(RobolectricTestRunner.class)
public class WatchlistActivityTest {

    private BackendServer server;
    /**
     * The session token from sign-in, sent as the Authorization header when the list helper seeds
     * My List.
     */
    private String token;

    @Before
    public void startBackend() throws Exception {
        server = BackendServer.start();
        System.setProperty("app.server", server.baseUrl());
        token = SignedIn.viewer("viewer@example.com", "secret-1");
        // Profile index 0 is chosen before any screen opens, so the screens and the seeded list
        // both use the same profile.
        TestLogin.selectProfile(0);
    }

    @After
    public void stopBackend() {
        System.clearProperty("app.server");
        server.close();
    }

    @Test
    public void myListShowsTheProfilesTitles() throws Exception {
        // The title is seeded on the server before the home screen is built, so My List already
        // has it when opened.
        list("v-world-1");
        MainActivity home = PhoneScreens.home();

        // PhoneScreens.more opens the More tab's entry with the My List label and returns that
        // screen.
        assertTrue(shows(PhoneScreens.more(home, home.getString(R.string.nav_my_list)), "World Report"));
    }

    @Test
    public void aLinkAddsTheTitleToMyList() {
        Activity myList = opened("https://app.example/watchlist/movies/v-news-1/add");

        assertTrue(shows(myList, "Evening News"));
        // The server records each request as method and path, so the add is checked by the exact
        // line.
        assertTrue(server.requests().contains("POST /api/cs-mobile/p-main/watchlist/movies/v-news-1"));
    }

    @Test
    public void aLinksAddIsSentOnceWhenTheScreenIsMadeAgain() {
        // The controller is kept so the same activity can be recreated below.
        ActivityController<WatchlistActivity> myList = Robolectric.buildActivity(WatchlistActivity.class,
                linked("https://app.example/watchlist/movies/v-news-1/add")).setup();
        assertTrue(shows(myList.get(), "Evening News"));

        // Turning the screen makes it again; the finished add is not sent again.
        myList.recreate();
        assertTrue(shows(myList.get(), "Evening News"));
        assertEquals(1, server.requests().stream().filter("POST /api/cs-mobile/p-main/watchlist/movies/v-news-1"::equals).count());
    }

    @Test
    public void aLinkTakesTheTitleOffAndTheEmptyListSaysSo() throws Exception {
        list("v-news-1");

        Activity myList = opened("https://app.example/watchlist/movies/v-news-1/remove");

        View empty = myList.findViewById(Ids.empty_watchlist);
        // The empty view appears only after the remove and the reload finish, so the test waits
        // for it.
        ListScreens.until(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertTrue(server.requests().contains("DELETE /api/cs-mobile/p-main/watchlist/movies/v-news-1"));
    }

    /** The profile's My List on the stand-in holds this video. */
    private void list(String video) throws Exception {
        // Sent synchronously with the token and profile header; the response is read as a string
        // but not checked, so a failed add would show up only as a missing title later.
        HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(server.baseUrl() + "/api/cs-mobile/p-main/watchlist/movies/" + video))
                .header("Authorization", token).header("x-profile-id", "p-main")
                .POST(HttpRequest.BodyPublishers.noBody()).build(), HttpResponse.BodyHandlers.ofString());
    }

    /** My List as the link opens it (its task: the home, then My List). */
    private static Activity opened(String link) {
        Intent intent = linked(link);
        // null when the link started no WatchlistActivity; otherwise PhoneScreens.open starts that
        // intent and returns the screen.
        return intent == null ? null : PhoneScreens.open(intent);
    }

    /** The intent of My List that the link starts. */
    private static Intent linked(String link) {
        // setup runs the dispatcher through its lifecycle, during which it starts its activities.
        Robolectric.buildActivity(DeepLinkActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup();
        // Drains the application's queue of started activities in order, skipping any other screen
        // such as the home, and returns the first WatchlistActivity intent; the items it reads are
        // taken off the queue.
        for (Intent intent; (intent = Shadows.shadowOf(AppComponents.getInstance()).getNextStartedActivity()) != null; ) {
            if (intent.getComponent().getClassName().equals(WatchlistActivity.class.getName())) {
                return intent;
            }
        }
        // Reached when the queue empties without a WatchlistActivity intent.
        return null;
    }
}
