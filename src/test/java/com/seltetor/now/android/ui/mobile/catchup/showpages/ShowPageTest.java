/*
 * Exercises the Show Page against a local backend that is started before and stopped after each
 * test. The page is reached from a Catch Up title, from a home row card, or through a shared
 * link's deep link. toonTimeFromTheHome opens the page and waits for both the view model's resume
 * data and a bound episode list, which the watch, My List, download and share tests rely on.
 * Private members such as viewModel and playerPresenter are read by reflection. My List is checked
 * in the requests the backend received and in the list the backend stores.
 */
package com.seltetor.now.android.ui.mobile.catchup.showpages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Player;
import com.note.stopwatch.R;
import com.note.stopwatch.WidevineDevice;
import com.seltetor.now.android.AppComponents;
import com.seltetor.now.android.deeplinks.DeepLinkActivity;
import com.seltetor.now.android.ui.mobile.HomeRows;
import com.seltetor.now.android.ui.mobile.MainActivity;
import com.seltetor.now.android.ui.mobile.PhoneScreens;
import com.seltetor.now.android.ui.mobile.bindings.ShowPagesBinding;
import com.seltetor.now.android.ui.mobile.catchup.BitrateDialogFragment;
import com.seltetor.now.android.ui.mobile.catchup.CatchUpActivity;
import com.seltetor.now.android.ui.mobile.player.PlayerActivity;
import com.seltetor.now.android.stats.VideoPlaybackPresenter;

import app.network.di.NetworkModule;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.Shadows;
import org.robolectric.util.ReflectionHelpers;

import stubs.backend.BackendServer;

/**
 * The Show Page as the phone reaches it: from a Catch Up title, or from the home's card of
 * a show; watch or resume, My List, a download, a share.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidevineDevice.class)
public class ShowPageTest {

    private BackendServer server;

    @Before
    public void startBackend() throws Exception {
        server = BackendServer.start();
        // The app takes its backend address from this property; stopBackend clears it and closes
        // the server.
        System.setProperty("app.server", server.baseUrl());
    }

    @After
    public void stopBackend() {
        System.clearProperty("app.server");
        server.close();
    }

    /** The Show Page of Toon Time, opened from its card in the home's "For the Kids" row, once it is shown. */
    private static ShowPagesActivity toonTimeFromTheHome() throws Exception {
        MainActivity home = PhoneScreens.home();
        HomeRows.cards(home, "For the Kids").getChildAt(0).performClick();
        ShowPagesActivity page = (ShowPagesActivity) PhoneScreens.next(home);
        // viewModel is a private field, read by reflection. The page counts as ready only when the
        // resume value is set and the episode list has bound at least one row.
        CatchupPagesViewModel model = ReflectionHelpers.getField(page, "viewModel");
        PhoneScreens.settle(() -> model.getResumeLive().getValue() != null && episodes(page) != null && episodes(page).getChildCount() > 0);
        return page;
    }

    private static ShowPagesBinding binding(ShowPagesActivity page) {
        // The activity's layout is the first child of the content frame; getBinding returns the
        // data binding that inflated it.
        return DataBindingUtil.getBinding(((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0));
    }

    private static RecyclerView episodes(ShowPagesActivity page) {
        Fragment episodes = page.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof EpisodesFragment).findFirst().orElse(null);
        // Returns null while the episodes fragment is absent or its view is not yet created, so
        // callers can poll it inside settle.
        return episodes == null || episodes.getView() == null ? null : (RecyclerView) episodes.getView();
    }

    @Test
    public void aCatchUpTitleOpensItsShowPageWithItsEpisodesAndMoreLikeIt() throws Exception {
        PhoneScreens.signIn();
        MainActivity home = PhoneScreens.home();
        CatchUpActivity catchUp = (CatchUpActivity) PhoneScreens.tab(home, home.getString(R.string.nav_catchup));
        // The sections arrive from the backend; each gets a page of its own.
        Fragment catchUpFragment = catchUp.getSupportFragmentManager().findFragmentById(R.id.catchup_fragment);
        // Section pages appear only after the backend answers, so the test waits for at least one
        // child fragment and then for the first page's grid to bind.
        PhoneScreens.settle(() -> !catchUpFragment.getChildFragmentManager().getFragments().isEmpty());
        Fragment shows = catchUpFragment.getChildFragmentManager().getFragments().get(0);
        PhoneScreens.settle(() -> shows.getView() != null && ((RecyclerView) shows.getView()).getChildCount() > 0);
        ((RecyclerView) shows.getView()).getChildAt(0).performClick();

        ShowPagesActivity page = (ShowPagesActivity) PhoneScreens.next(catchUp);
        assertEquals("v-news-1", page.getIntent().getStringExtra("video_id"));
        ShowPagesBinding binding = binding(page);
        // Waits for two tabs and two bound episode rows before the details are read.
        PhoneScreens.settle(() -> binding.programTabs.getTabCount() == 2 && episodes(page) != null && episodes(page).getChildCount() == 2);
        // The title's details, its programme's two episodes, and a second tab of titles like it.
        assertEquals("Evening News", binding.toolbar.getTitle().toString());
        assertEquals("Monday's main bulletin.", binding.synopsis.getText().toString());
        assertEquals(2, episodes(page).getChildCount());
        assertEquals(page.getString(R.string.show_pages_more_like_this_tab_heading), binding.programTabs.getTabAt(1).getText().toString());
        binding.programTabs.getTabAt(1).view.performClick();
        // The More Like This fragment is looked up after its tab is selected; its list is polled
        // into a one-element array until it binds a row.
        Fragment moreLikeThis = page.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof MoreLikeThisFragment).findFirst().get();
        RecyclerView[] items = new RecyclerView[1];
        PhoneScreens.settle(() -> moreLikeThis.getView() != null
                && (items[0] = moreLikeThis.getView().findViewById(R.id.editorial_item_list_recyclerview)) != null && items[0].getChildCount() > 0);
        items[0].getChildAt(0).performClick();
        // Tapping a related title opens another Show Page, here for v-world-1.
        ShowPagesActivity worldReport = (ShowPagesActivity) PhoneScreens.next(page);
        assertEquals("v-world-1", worldReport.getIntent().getStringExtra("video_id"));
        // Its episode of 1800 seconds reads as minutes alone.
        PhoneScreens.settle(() -> episodes(worldReport) != null && episodes(worldReport).getChildCount() == 1);
        android.widget.TextView subheading = episodes(worldReport).getChildAt(0).findViewById(R.id.show_pages_episode_subheading);
        assertEquals("30 mins", subheading.getText().toString());
    }

    @Test
    public void watchResumesTheBookmarkedEpisodeInThePlayer() throws Exception {
        PhoneScreens.signIn();
        // The viewer stopped five minutes into the second episode.
        AppComponents.getAppManager().createSaveBookmarkRepository().getBookmark("v-toons-2", "g-toons-2", 300).blockingGet();
        ShowPagesActivity page = toonTimeFromTheHome();
        binding(page).watchButton.performClick();

        PlayerActivity player = (PlayerActivity) PhoneScreens.next(page);
        // The player fragment is found by its tag and its presenter is read by reflection; the
        // test then waits for ExoPlayer to reach STATE_READY.
        VideoPlaybackPresenter presenter = ReflectionHelpers.getField(player.getSupportFragmentManager().findFragmentByTag("player_fragment"), "playerPresenter");
        PhoneScreens.settle(() -> presenter.getPlayer().getPlayer() != null && presenter.getPlayer().getPlayer().getPlaybackState() == Player.STATE_READY);
        ExoPlayer exo = presenter.getPlayer().getPlayer();
        assertEquals(Player.STATE_READY, exo.getPlaybackState());
        assertEquals(server.baseUrl() + "/media/v-toons-2/manifest.mpd", exo.getCurrentMediaItem().localConfiguration.uri.toString());
        // ExoPlayer positions are in milliseconds: the 300-second bookmark is 300_000 ms, so
        // playback must start at or past it.
        assertTrue(exo.getCurrentPosition() >= 300_000);
    }

    @Test
    public void myListAddsTheShowAndTakesItOffAgain() throws Exception {
        PhoneScreens.signIn();
        ShowPagesActivity page = toonTimeFromTheHome();
        CatchupPagesViewModel model = ReflectionHelpers.getField(page, "viewModel");
        // Once the show's My List state has arrived, its button shows and the spinner does not.
        PhoneScreens.settle(() -> model.getWatchlistedLive().getValue() != null);
        // Data binding applies changes on a later frame; executePendingBindings applies them now,
        // so the visibility checks see the current state.
        binding(page).executePendingBindings();
        assertEquals(View.VISIBLE, binding(page).watchlistAction.getVisibility());
        assertEquals(View.GONE, binding(page).watchlistLoading.getVisibility());
        binding(page).watchlistAction.performClick();
        PhoneScreens.settle(() -> Boolean.TRUE.equals(model.getWatchlistedLive().getValue()));
        // [^/]+ matches the single path segment between cs-mobile and watchlist, whatever value
        // the app puts there.
        assertTrue(server.requests().stream().anyMatch(r -> r.matches("POST /api/cs-mobile/[^/]+/watchlist/program/toon-time")));
        // The backend's stored list must hold the show, not only have received the request.
        assertEquals(1, myList().size());
        // The added show's button is back, ready to take it off.
        binding(page).executePendingBindings();
        assertEquals(View.VISIBLE, binding(page).watchlistAction.getVisibility());

        binding(page).watchlistAction.performClick();
        PhoneScreens.settle(() -> Boolean.FALSE.equals(model.getWatchlistedLive().getValue()));
        assertTrue(server.requests().stream().anyMatch(r -> r.matches("DELETE /api/cs-mobile/[^/]+/watchlist/program/toon-time")));
        assertEquals(0, myList().size());
    }

    /** The viewer's My List as the stand-in keeps it. */
    private com.fasterxml.jackson.databind.JsonNode myList() {
        // Reads the backend's list under "watchlist:" plus the profile id from the app's settings,
        // for the account the tests sign in with.
        return server.data().list(server.data().account("viewer@example.com", "secret-1"),
                "watchlist:" + NetworkModule.AnalyticsConfigHolder.provideSettingsRepository().getProfileId());
    }

    @Test
    public void anEpisodesDownloadOffersItsQualities() throws Exception {
        PhoneScreens.signIn();
        ShowPagesActivity page = toonTimeFromTheHome();
        ((ShowPagesEpisodeAdapter.ShowPagesEpisodeViewHolder) episodes(page).findViewHolderForAdapterPosition(0)).getBinding().downloadButton.performClick();

        // The download button opens the quality picker as a BitrateDialogFragment on the page's
        // fragment manager.
        PhoneScreens.settle(() -> page.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof BitrateDialogFragment));
        assertTrue(page.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof BitrateDialogFragment));
    }

    @Test
    public void shareSendsTheShowsLink() throws Exception {
        PhoneScreens.signIn();
        ShowPagesActivity page = toonTimeFromTheHome();
        page.findViewById(R.id.show_pages_movies_share_button).performClick();

        Intent chooser = Shadows.shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real share intent in EXTRA_INTENT. Its text is "Check out Toon
        // Time" followed by the link.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("Toon Time", send.getStringExtra(Intent.EXTRA_SUBJECT));
        String link = "https://app.example/catchup/program/toon-time";
        assertEquals("Check out Toon Time " + link, send.getStringExtra(Intent.EXTRA_TEXT));

        // The link opens the programme's Show Page.
        Robolectric.buildActivity(DeepLinkActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup();
        // Started activities are read from the application's shadow. Intents for any other class
        // are skipped until the Show Page intent appears or none are left.
        Intent opened = Shadows.shadowOf(AppComponents.getInstance()).getNextStartedActivity();
        while (opened != null && !opened.getComponent().getClassName().equals(ShowPagesActivity.class.getName())) {
            opened = Shadows.shadowOf(AppComponents.getInstance()).getNextStartedActivity();
        }
        // The id matches the shared link's last path segment, toon-time.
        assertEquals("toon-time", opened.getStringExtra("program_id"));
    }
}
