/*
 * Robolectric tests of the TV shell, MainActivity, against a BackendServer started per test with a
 * signed-in viewer. One test opens the LIVE TV section and clicks the settings entry of the
 * navigation menu. The others show a MessageDialogFragment and find it by its
 * TvMessageDialogFragment tag: choosing OK must run the matching action and close the dialog, and
 * recreating the activity must close it. TvScreens.settle covers the waits, because sections and
 * dialogs attach asynchronously.
 */
package com.seltetor.now.android.ui.leanback;

import static com.seltetor.now.android.ui.leanback.TvScreens.childWithText;
import static com.seltetor.now.android.ui.leanback.TvScreens.open;
import static com.seltetor.now.android.ui.leanback.TvScreens.section;
import static com.seltetor.now.android.ui.leanback.TvScreens.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.note.stopwatch.PlayServicesDevice;
import com.note.stopwatch.WidevineDevice;
import com.seltetor.now.android.ui.leanback.livetv.LiveTvFragment;
import com.seltetor.now.android.ui.leanback.settings.SettingsFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;

import shared.core.ui.res.AppStrings;
import stubs.backend.BackendServer;

/**
 * The TV shell opens the section its launch_menu names, and its navigation menu swaps sections.
 * A message dialog over it shows its actions and closes on one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "television", shadows = {PlayServicesDevice.class, WidevineDevice.class})
public class TvShellTest {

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
    public void theShellOpensTheLaunchSectionAndTheMenuSwapsIt() throws Exception {
        MainActivity main = open("LIVE TV");
        assertTrue(section(main) instanceof LiveTvFragment);

        RecyclerView menu = main.findViewById(IdRes.tv_navigation_menu_recycler_view);
        // childWithText waits until the menu has laid out a row showing the settings label, which
        // is then clicked.
        childWithText(menu, main.getString(AppStrings.nav_settings)).performClick();
        // Choosing an entry replaces the fragment tagged main_fragment, which is the one section
        // reads.
        settle(() -> section(main) instanceof SettingsFragment);
        assertTrue(section(main) instanceof SettingsFragment);
        // home, live TV, catch-up, my list from the menu, search always, settings
        assertEquals(6, menu.getAdapter().getItemCount());
    }

    @Test
    public void aMessageDialogRunsTheChosenActionAndCloses() throws Exception {
        MainActivity main = open("HOME");
        boolean[] chosen = {false};
        // Labels and actions pair by position: Later gets the first, empty action, and OK gets the
        // second, which sets the flag.
        MessageDialogFragment.show(main.getSupportFragmentManager(), "Title", "Message",
                Arrays.asList("Later", "OK"), Arrays.asList(v -> { }, v -> chosen[0] = true), null);
        // Both the fragment and its view must exist before the OK button can be searched.
        settle(() -> dialog(main) != null && dialog(main).getView() != null);
        ArrayList<View> ok = new ArrayList<>();
        dialog(main).getView().findViewsWithText(ok, "OK", View.FIND_VIEWS_WITH_TEXT);
        ok.get(0).performClick();
        // Waiting for the tag lookup to return null means the dialog has been removed; the flag
        // then shows OK's action ran.
        settle(() -> dialog(main) == null);
        assertTrue(chosen[0]);
        assertNull(dialog(main));
    }

    /** A message dialog open when the screen is made again (a configuration change) closes: its actions are not kept. */
    @Test
    public void aMessageDialogMadeAgainCloses() throws Exception {
        // An ActivityController is kept, unlike with open, so the same activity can be recreated
        // later.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("launch_menu", "HOME")).setup();
        settle(() -> section(home.get()) != null);
        MessageDialogFragment.show(home.get().getSupportFragmentManager(), "Title", "Message",
                Arrays.asList("OK"), Arrays.asList(v -> { }), null);
        settle(() -> dialog(home.get()) != null && dialog(home.get()).getView() != null);

        // recreate destroys the activity and builds a new one, so home.get() returns the new
        // instance from here on.
        home.recreate();
        settle(() -> dialog(home.get()) == null);
        assertNull(dialog(home.get()));
    }

    // Null while no dialog with this tag is attached.
    private static Fragment dialog(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentByTag("TvMessageDialogFragment");
    }
}
