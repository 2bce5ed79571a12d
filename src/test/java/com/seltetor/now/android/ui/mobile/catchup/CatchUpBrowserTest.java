/*
 * Drives the Catch Up browser against a local backend that each test starts in @Before and stops
 * in @After. The test opens Catch Up from the home and selects the third of three section tabs. It
 * then opens the filter drawer from the toolbar and picks the A-Z sort. Finally it expects the
 * Kids page's first title to change and the backend to have received a request for that section
 * sorted a-z. firstTitle reads the first grid cell of the page whose arguments name the section.
 */
package com.seltetor.now.android.ui.mobile.catchup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.note.stopwatch.R;
import com.note.stopwatch.WidevineDevice;
import com.seltetor.now.android.ui.mobile.ListScreens;
import com.seltetor.now.android.ui.mobile.MainActivity;
import com.seltetor.now.android.ui.mobile.PhoneScreens;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import stubs.backend.BackendServer;

/** The Catch Up browser that the home's bottom bar opens: a tab per section, and its filter and sort drawer. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidevineDevice.class)
public class CatchUpBrowserTest {

    private BackendServer server;

    @Before
    public void startBackend() throws Exception {
        server = BackendServer.start();
        // The app takes its backend address from this system property; stopBackend clears it
        // again.
        System.setProperty("app.server", server.baseUrl());
    }

    @After
    public void stopBackend() {
        System.clearProperty("app.server");
        server.close();
    }

    @Test
    public void theDrawersSortOrdersTheSectionsTitles() throws Exception {
        PhoneScreens.signIn();
        MainActivity home = PhoneScreens.home();
        CatchUpActivity catchUp = (CatchUpActivity) PhoneScreens.tab(home, home.getString(R.string.nav_catchup));
        // One tab per section of the stand-in's catalogue; the viewer picks Kids.
        TabLayout tabs = catchUp.findViewById(R.id.sliding_tabs_genres);
        PhoneScreens.settle(() -> tabs.getTabCount() == 3);
        assertEquals("Kids", tabs.getTabAt(2).getText().toString());
        tabs.getTabAt(2).view.performClick();
        // Before any sort the Kids page lists The Kite first; after A-Z is picked it must list The
        // Boat first.
        assertEquals("Toon Time: The Kite", firstTitle(catchUp, "Kids"));

        ((Toolbar) catchUp.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.toggle_filter, 0);
        DrawerLayout drawer = catchUp.findViewById(R.id.fragment_browse_drawer);
        // A one-element array lets the lambda hand back the button it finds, because a lambda
        // cannot assign a local variable.
        RadioButton[] byTitle = new RadioButton[1];
        PhoneScreens.settle(() -> {
            // The drawer slides in as frames are drawn (Robolectric draws none).
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // computeScroll advances the drawer's settling slide by one step, so that together
            // with the idled looper repeated polls bring it to fully open.
            drawer.computeScroll();
            return drawer.isDrawerOpen(GravityCompat.END) && (byTitle[0] = ListScreens.find(catchUp.findViewById(R.id.filter_container), RadioButton.class, "A-Z")) != null;
        });
        byTitle[0].performClick();

        PhoneScreens.settle(() -> "Toon Time: The Boat".equals(firstTitle(catchUp, "Kids")));
        assertEquals("Toon Time: The Boat", firstTitle(catchUp, "Kids"));
        // The A-Z choice must reach the backend in the path parameters of the Kids catalogue
        // request.
        assertTrue(server.requests().stream().anyMatch(r -> r.contains("catalogueBySection;section=kids;sort=a-z")));
    }

    /** The first title of the section's page, once it shows one. */
    private static String firstTitle(CatchUpActivity catchUp, String section) {
        Fragment browser = catchUp.getSupportFragmentManager().findFragmentById(R.id.catchup_fragment);
        String[] title = new String[1];
        PhoneScreens.settle(() -> {
            // Each child fragment is one section's page. A page counts only when its arg_name
            // argument equals the section and its grid has bound a first item. That item's title
            // is stored in the one-element array and returned.
            for (Fragment page : browser.getChildFragmentManager().getFragments()) {
                RecyclerView grid = (RecyclerView) page.getView();
                if (section.equals(page.requireArguments().getString("arg_name")) && grid != null && grid.getChildCount() > 0) {
                    title[0] = ((TextView) grid.getChildAt(0).findViewById(R.id.video_item_title)).getText().toString();
                    return true;
                }
            }
            return false;
        });
        return title[0];
    }
}
