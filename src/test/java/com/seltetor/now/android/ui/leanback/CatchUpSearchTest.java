/*
 * Opens the TV home after TvScreens.signIn and moves to the search section through the navigation
 * menu. It then checks the size of the first results row, once for a typed query and once for a
 * query answered through the speech recognizer. The section switch and each search complete later,
 * so settle waits until each condition holds.
 */
package com.seltetor.now.android.ui.leanback;

import static com.seltetor.now.android.ui.leanback.TvScreens.childWithText;
import static com.seltetor.now.android.ui.leanback.TvScreens.open;
import static com.seltetor.now.android.ui.leanback.TvScreens.section;
import static com.seltetor.now.android.ui.leanback.TvScreens.settle;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.speech.RecognizerIntent;

import androidx.leanback.widget.ListRow;
import androidx.recyclerview.widget.RecyclerView;

import com.note.stopwatch.PlayServicesDevice;
import com.note.stopwatch.WidevineDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;

import shared.core.ui.res.AppStrings;
import stubs.backend.BackendServer;

/** Catch-up search lists the titles that a typed or spoken query finds. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "television", shadows = {PlayServicesDevice.class, WidevineDevice.class})
public class CatchUpSearchTest {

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
    public void aTypedQueryListsTheCatchUpTitlesFound() throws Exception {
        MainActivity main = open("HOME");
        CatchUpSearchFragment search = openSearch(main);
        search.setSearchQuery("news", true);
        settle(() -> search.hasResults());
        // Evening News: Monday and Tuesday; the News channel found too is not shown
        assertEquals(2, ((ListRow) search.getResultsAdapter().get(0)).getAdapter().size());
    }

    @Test
    public void aSpokenQueryIsSearched() throws Exception {
        MainActivity main = open("HOME");
        CatchUpSearchFragment search = openSearch(main);
        // Clicking the speech orb starts the recognizer for a result; the test takes that intent
        // from the activity's shadow and answers it itself.
        search.getView().findViewById(R.id.lb_search_bar_speech_orb).performClick();
        Intent recognizer = Shadows.shadowOf(main).getNextStartedActivityForResult().intent;
        Intent spoken = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("kite")));
        // RESULT_OK with EXTRA_RESULTS holding kite is how a recognizer reports what it heard; the
        // fragment then searches it, and the first row holds one title.
        Shadows.shadowOf(main).receiveResult(recognizer, Activity.RESULT_OK, spoken);
        settle(() -> search.hasResults());
        assertEquals(1, ((ListRow) search.getResultsAdapter().get(0)).getAdapter().size());
    }

    private static CatchUpSearchFragment openSearch(MainActivity main) throws InterruptedException {
        // The menu entry is found by the search label's text rather than by position.
        RecyclerView menu = main.findViewById(IdRes.tv_navigation_menu_recycler_view);
        childWithText(menu, main.getString(AppStrings.nav_search)).performClick();
        // The cast below is done only once the shown section is the search fragment and its view
        // exists.
        settle(() -> section(main) instanceof CatchUpSearchFragment && section(main).getView() != null);
        return (CatchUpSearchFragment) section(main);
    }
}
