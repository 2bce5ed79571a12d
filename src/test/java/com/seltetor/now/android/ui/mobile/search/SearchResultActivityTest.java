/*
 * Opens search from a screen's options menu, submits a query through its SearchView, and checks
 * the tab titles and empty messages as well as the screen that a tapped result opens, against a
 * per-test backend. The starting tab depends on the screen that search came from: from My List the
 * pager starts on catch-up, page 0, and from the Live TV tab it starts on live TV, page 1. The
 * views are found through the ListScreens helpers, which look through the window's decor view.
 */
package com.seltetor.now.android.ui.mobile.search;

import com.note.stopwatch.R;
import static com.seltetor.now.android.ui.mobile.ListScreens.find;
import static com.seltetor.now.android.ui.mobile.ListScreens.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.note.stopwatch.WidevineDevice;
import com.seltetor.now.android.ui.mobile.Ids;
import com.seltetor.now.android.ui.mobile.ListScreens;
import com.seltetor.now.android.ui.mobile.MainActivity;
import com.seltetor.now.android.ui.mobile.PhoneScreens;
import com.seltetor.now.android.ui.mobile.catchup.showpages.ShowPagesActivity;
import com.seltetor.now.android.ui.mobile.tvguide.TvGuideItemDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.Shadows;

import stubs.backend.BackendServer;

/** The search that a screen's search menu opens, its catch-up and live TV tabs, against the stand-in's search. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidevineDevice.class)
public class SearchResultActivityTest {

    /**
     * A fresh backend per test; its search data decides the counts asserted below.
     */
    private BackendServer server;

    @Before
    public void startBackend() throws Exception {
        server = BackendServer.start();
        System.setProperty("app.server", server.baseUrl());
        PhoneScreens.signIn();
    }

    @After
    public void stopBackend() {
        System.clearProperty("app.server");
        server.close();
    }

    @Test
    public void myListsSearchFindsCatchUpTitlesAndChannels() {
        Activity search = searchFrom(myList());
        // Opened from My List, search starts on the catch-up page.
        assertEquals(0, pager(search).getCurrentItem());

        submit(search, "news");

        // Two catch-up titles and one channel have "news" in their names.
        assertTrue(shows(search, "Search catchup (2)"));
        // Each tab's title carries its result count in parentheses.
        assertTrue(shows(search, "Search tvguide (1)"));
        // No text is given, so the type alone picks which view find returns.
        RecyclerView titles = find(search.getWindow().getDecorView(), RecyclerView.class, null);
        // Both titles must be laid out before the first one can be clicked.
        ListScreens.until(() -> titles.getChildCount() == 2);
        titles.getChildAt(0).performClick();
        // The first catch-up title leads to the show page with that title's video id as
        // "video_id".
        Intent showPage = PhoneScreens.nextIntent(search);
        assertEquals(ShowPagesActivity.class.getName(), showPage.getComponent().getClassName());
        assertEquals("v-news-1", showPage.getStringExtra("video_id"));
    }

    @Test
    public void liveTvsSearchOpensOnTheLiveTabAndAChannelOpensItsGuide() {
        Activity home = PhoneScreens.home();
        Activity search = searchFrom(PhoneScreens.tab(home, home.getString(R.string.nav_livetv)));
        // Opened from the Live TV tab, search starts on the live page, index 1.
        assertEquals(1, pager(search).getCurrentItem());

        submit(search, "sport");

        // "sport" matches no catch-up title; the catch-up tab still shows its count, 0.
        assertTrue(shows(search, "Search catchup (0)"));
        // A live result is listed under its channel tag (the item's title field holds the id).
        assertTrue(shows(search, "SPORT2"));
        ((View) find(search.getWindow().getDecorView(), TextView.class, "SPORT2").getParent()).performClick();
        // Clicking the tag label's parent clicks the whole result row, which opens the guide's
        // detail with the channel tag as "main_content_id".
        Intent guide = PhoneScreens.nextIntent(search);
        assertEquals(TvGuideItemDetailActivity.class.getName(), guide.getComponent().getClassName());
        assertEquals("SPORT2", guide.getStringExtra("main_content_id"));
    }

    @Test
    public void aSearchWithoutResultsSaysSoOnBothTabs() {
        Activity search = searchFrom(myList());

        submit(search, "zzz");

        assertTrue(shows(search, "Search empty catchup: zzz"));
        // The live TV tab's empty message is checked only after switching to page 1; each tab's
        // message repeats the query.
        pager(search).setCurrentItem(1);
        assertTrue(shows(search, "Search empty tvguide: zzz"));
    }

    private static Activity myList() {
        MainActivity home = PhoneScreens.home();
        return PhoneScreens.more(home, home.getString(R.string.nav_my_list));
    }

    /** Taps the search item of the screen's menu. */
    private static Activity searchFrom(Activity screen) {
        // performIdentifierAction runs the search menu item as if it had been tapped, and next
        // returns the screen it started.
        Shadows.shadowOf(screen).getOptionsMenu().performIdentifierAction(Ids.menu_search, 0);
        return PhoneScreens.next(screen);
    }

    private static void submit(Activity search, String query) {
        // Passing true to setQuery submits the query at once, as the keyboard's search key would.
        find(search.getWindow().getDecorView(), SearchView.class, null).setQuery(query, true);
    }

    private static ViewPager pager(Activity search) {
        return search.findViewById(Ids.search_results_view_pager);
    }
}
