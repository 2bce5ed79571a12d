/*
 * Robolectric tests of the TV home, each run against a BackendServer started in setup, with its
 * base URL in the app.server system property and a viewer signed in through TvScreens.signIn. Each
 * test opens MainActivity on its HOME section, then waits with settle, which idles the main looper
 * and sleeps between polls, because rows and cards arrive asynchronously. Two tests post a
 * NetworkEvent on the EventBus and check that the activity finishes and starts SplashActivity. The
 * others read the EditorialsBrowseFragment's row adapter, or click a card found by its text and
 * check which activity or section follows.
 */
package com.seltetor.now.android.ui.leanback;

import static com.seltetor.now.android.ui.leanback.TvScreens.open;
import static com.seltetor.now.android.ui.leanback.TvScreens.section;
import static com.seltetor.now.android.ui.leanback.TvScreens.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import androidx.leanback.widget.ListRow;

import com.google.firebase.FirebaseApp;
import com.note.stopwatch.PlayServicesDevice;
import com.seltetor.now.android.AppComponents;
import com.seltetor.now.android.api.AnalyticsListener;
import com.seltetor.now.android.pojos.CatchupDetails;
import com.seltetor.now.android.repositories.RepositoryHolder;
import com.note.stopwatch.WidevineDevice;
import com.seltetor.now.android.ui.leanback.cards.SeeAllCardView;
import com.seltetor.now.android.ui.leanback.catchup.VideoDetailActivity;
import com.seltetor.now.android.ui.leanback.player.TvPlayerActivity;
import com.seltetor.now.android.ui.leanback.watchlist.WatchlistGridFragment;
import com.seltetor.now.android.ui.splash.SplashActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

import app.events.EventBus;
import app.events.NetworkEvent;
import stubs.backend.BackendServer;

/**
 * A network event logs the TV out and restarts at the splash.
 * The home shows the editorial rows; a catch-up card opens its detail page, a channel card
 * plays the channel, My List's see-all card opens My List.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "television", shadows = {PlayServicesDevice.class, WidevineDevice.class})
public class TvHomeTest {

    private BackendServer server;

    // Firebase is set up first, then the server is started and its URL published before the
    // sign-in, so every screen a test opens is built after all three.
    @Before
    public void startBackend() throws Exception {
        // The manifest's FirebaseInitProvider does this on a device; Robolectric starts no providers.
        FirebaseApp.clearInstancesForTest();
        // clearInstancesForTest drops any app an earlier test created in this JVM, so
        // initializeApp does not meet an existing default instance.
        FirebaseApp.initializeApp(RuntimeEnvironment.getApplication());
        server = BackendServer.start();
        System.setProperty("app.server", server.baseUrl());
        TvScreens.signIn(server);
    }

    @After
    public void stopBackend() {
        // Clearing the property keeps a later test from reading the URL of a server that is gone.
        System.clearProperty("app.server");
        server.close();
    }

    @Test
    public void aNetworkEventLogsOutAndRestartsAtTheSplash() throws Exception {
        // a TV whose downloads app is switched off: nothing to flush first
        PackageInfo downloads = new PackageInfo();
        // The downloads provider is installed in the shadow package manager and then disabled
        // before the home opens.
        downloads.packageName = "com.android.providers.downloads";
        PackageManager packages = RuntimeEnvironment.getApplication().getPackageManager();
        Shadows.shadowOf(packages).installPackage(downloads);
        packages.setApplicationEnabledSetting(downloads.packageName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
        MainActivity main = open("HOME");
        // settle polls until the activity is finishing and gives up quietly after 150 tries of
        // about 100 ms, so the assertions below still run if the logout never happens.
        EventBus.getInstance().post(new NetworkEvent());
        settle(main::isFinishing);
        // Robolectric records started activities rather than launching them; the recorded one must
        // be the splash, with the CLEAR_TASK bit set, tested by mask so other flags may also be
        // present.
        Intent restart = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(main.isFinishing());
    }

    @Test
    public void aNetworkEventAfterTheHomeIsStoppedAndStartedAgainLogsOut() throws Exception {
        PackageInfo downloads = new PackageInfo();
        downloads.packageName = "com.android.providers.downloads";
        PackageManager packages = RuntimeEnvironment.getApplication().getPackageManager();
        Shadows.shadowOf(packages).installPackage(downloads);
        packages.setApplicationEnabledSetting(downloads.packageName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
        // the viewer leaves the app and comes back
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("launch_menu", "HOME")).setup();
        settle(() -> section(home.get()) != null);
        // Pausing, stopping, starting and resuming in this order mirrors leaving the app and
        // returning; the event posted afterwards must still reach the restarted home.
        home.pause().stop().start().resume();
        EventBus.getInstance().post(new NetworkEvent());
        settle(home.get()::isFinishing);
        assertTrue(home.get().isFinishing());
    }

    @Test
    public void theHomeShowsOneRowPerCatchUpSection() throws Exception {
        MainActivity main = open("HOME");
        EditorialsBrowseFragment home = (EditorialsBrowseFragment) section(main);
        // The count is asserted again after settle because settle returns quietly when its time
        // runs out.
        settle(() -> home.getAdapter().size() == 4);
        // catalogue.json's sections shows, sport and kids, with their titles as cards, then the channels
        assertEquals(4, home.getAdapter().size());
        // Row index 1 is the second row, sport, which holds one card.
        ListRow sport = (ListRow) home.getAdapter().get(1);
        assertEquals("sport", sport.getHeaderItem().getName());
        assertEquals(1, sport.getAdapter().size());
        assertNotNull(card(home, "Match Day: Final"));
    }

    @Test
    public void clickingACatchUpCardOpensItsDetail() throws Exception {
        MainActivity main = open("HOME");
        EditorialsBrowseFragment home = (EditorialsBrowseFragment) section(main);
        // card waits until the title is drawn and returns its clickable ancestor; the click must
        // start VideoDetailActivity with the video's id in video_id.
        card(home, "Evening News: Monday").performClick();
        Intent detail = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(VideoDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("v-news-1", detail.getStringExtra("video_id"));
    }

    @Test
    public void seeAllOnMyListOpensMyList() throws Exception {
        // The title goes on the watchlist before the home opens, so the home's first load includes
        // a My List row; toBlocking and blockingGet make both calls finish first.
        CatchupDetails details = AppComponents.getAppManager().createCatchupRepository().getCatchupDetails("v-match-1").toBlocking().value();
        RepositoryHolder.getInstance().createWatchlistRepository().addToWatchlist(details.preference.getWatchlistToggleEndpoint(),
                details.video, details.program, new AnalyticsListener.RequestParamsBuilder()).blockingGet();
        MainActivity main = open("HOME");
        EditorialsBrowseFragment home = (EditorialsBrowseFragment) section(main);
        // the three sections, My List (its title and a see-all card), the channels
        settle(() -> home.getAdapter().size() == 5);
        // Position 3 is My List, after the three sections; selecting it without smooth scrolling
        // brings that row and its see-all card into the laid-out view tree.
        home.setSelectedPosition(3, false);
        View[] seeAll = new View[1];
        settle(() -> (seeAll[0] = find(home.getView(), SeeAllCardView.class)) != null);
        seeAll[0].performClick();
        // The click replaces the main_fragment section with My List's grid, whose arguments carry
        // My List as the referrer.
        settle(() -> section(main) instanceof WatchlistGridFragment);
        assertEquals("My List", section(main).getArguments().getString("arg_referrer"));
    }

    @Test
    public void clickingAChannelCardPlaysIt() throws Exception {
        MainActivity main = open("HOME");
        EditorialsBrowseFragment home = (EditorialsBrowseFragment) section(main);
        settle(() -> home.getAdapter().size() == 4);
        // With no My List row, position 3 is the channels row, so News One's card is laid out
        // before it is looked up.
        home.setSelectedPosition(3, false);
        card(home, "News One").performClick();
        Intent play = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(TvPlayerActivity.class.getName(), play.getComponent().getClassName());
    }

    // Depth-first search that checks a view before its children and returns the first match, or
    // null; for a view that is not a ViewGroup the loop ends at once.
    private static View find(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The clickable card on the home that shows {@code title}. */
    private static View card(EditorialsBrowseFragment home, String title) throws InterruptedException {
        ArrayList<View> found = new ArrayList<>();
        settle(() -> {
            // findViewsWithText appends to the list, so it is emptied on each poll to keep views
            // from earlier polls out.
            found.clear();
            home.getView().findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT);
            return !found.isEmpty();
        });
        // If the title never appeared the list is empty and this get throws, failing the test
        // here.
        View card = found.get(0);
        // The matched text view may be a child of the card, so parents are walked until one
        // handles clicks.
        while (!card.hasOnClickListeners()) {
            card = (View) card.getParent();
        }
        return card;
    }
}
