/*
 * Robolectric tests of the catch-up grid, opened on the CATCHUP section, that read the
 * CatchupGridFragment's adapter against catalogue data held by the BackendServer. The filter test
 * clicks the category button, picks Sport in the TvFilterOptionSelectionFragment child dialog and
 * waits for the grid to hold the one sport title. The paging test adds titles to the server's
 * catalogue before opening the grid, then checks the total and the logged request for the second
 * page.
 */
package com.seltetor.now.android.ui.leanback.catchup;

import static com.seltetor.now.android.ui.leanback.TvScreens.childWithText;
import static com.seltetor.now.android.ui.leanback.TvScreens.open;
import static com.seltetor.now.android.ui.leanback.TvScreens.section;
import static com.seltetor.now.android.ui.leanback.TvScreens.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.note.stopwatch.PlayServicesDevice;
import com.note.stopwatch.WidevineDevice;
import com.seltetor.now.android.ui.leanback.IdRes;
import com.seltetor.now.android.ui.leanback.MainActivity;
import com.seltetor.now.android.ui.leanback.R;
import com.seltetor.now.android.ui.leanback.TvScreens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.backend.BackendServer;

/**
 * The catch-up grid shows the chosen category's titles; the category filter swaps them, and
 * a selection near the end loads the next page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "television", shadows = {PlayServicesDevice.class, WidevineDevice.class})
public class CatchupGridTest {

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
    public void theCategoryFilterSwapsTheGridsTitles() throws Exception {
        MainActivity main = open("CATCHUP");
        CatchupGridFragment grid = (CatchupGridFragment) section(main);
        settle(() -> grid.getAdapter().size() == 3);
        // the first section of catalogue.json, shows, holds three titles
        assertEquals(3, grid.getAdapter().size());
        // The first child of the horizontal list is the category button, labelled with the current
        // category.
        Button category = (Button) ((ViewGroup) main.findViewById(IdRes.horizontal_linear_list)).getChildAt(0);
        assertEquals("Shows", category.getText().toString());

        category.performClick();
        settle(() -> filter(grid) != null && filter(grid).getView() != null);
        RecyclerView options = filter(grid).getView().findViewById(R.id.catchup_filter_list);
        // childWithText finds the text view, and findContainingItemView climbs to its list item so
        // the click reaches the item's handler.
        options.findContainingItemView(childWithText(options, "Sport")).performClick();
        // Shows holds three titles and Sport one, so the size falling from 3 to 1 marks the swap,
        // after which the button reads Sport.
        settle(() -> grid.getAdapter().size() == 1);
        assertEquals(1, grid.getAdapter().size());
        assertEquals("Sport", category.getText().toString());
    }

    @Test
    public void aSelectionWithin40CardsOfTheEndLoadsTheNextPage() throws Exception {
        // forty more titles in shows: 43 in all, 30 a page
        ArrayNode catalogue = (ArrayNode) server.data().file("catalogue");
        // The titles are added to the server's data before the grid's first request, so they are
        // served with it.
        for (int i = 1; i <= 40; i++) {
            catalogue.addObject().put("id", "v-quiz-" + i).put("programId", "quiz-night").put("title", "Quiz Night " + i).put("section", "shows");
        }
        MainActivity main = open("CATCHUP");
        CatchupGridFragment grid = (CatchupGridFragment) section(main);
        // the grid selects its first card, which is within 40 of the end of the first page
        settle(() -> grid.getAdapter().size() == 43);
        assertEquals(43, grid.getAdapter().size());
        assertTrue(server.requests().stream().anyMatch(r -> r.contains("catalogueBySection;section=shows;page=1;pageSize=30")));
    }

    // Null until the category button's click has attached the filter dialog to the grid's child
    // fragment manager.
    private static DialogFragment filter(CatchupGridFragment grid) {
        return (DialogFragment) grid.getChildFragmentManager().findFragmentByTag("TvFilterOptionSelectionFragment");
    }
}
