package com.seltetor.now.android.ui.mobile.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.note.stopwatch.R;
import com.note.stopwatch.SignedIn;
import com.note.stopwatch.WidevineDevice;
import com.seltetor.now.android.Waits;
import com.seltetor.now.android.api.AnalyticsListener;
import com.seltetor.now.android.presentation.video.exo.VideoMetadata;
import com.seltetor.now.android.repository.realm.data.EditorialItem;
import com.seltetor.now.android.ui.mobile.catchup.showpages.CatchupPagesViewModel;
import com.seltetor.now.android.ui.mobile.catchup.showpages.ShowPagesActivity;
import com.seltetor.now.android.ui.mobile.loadstate.ViewModelFactory;
import com.seltetor.now.android.viewmodels.AutoPlayNextEpisodeViewModel;

import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stubs.backend.BackendServer;

/** Near the end of a catch-up episode the phone player counts down to the next one, or offers Try This. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidevineDevice.class)
public class EndOfEpisodeTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start();
        System.setProperty("app.server", server.baseUrl());
        SignedIn.viewer("viewer@example.com", "secret-1");
        // The stored flag that auto-play of the next episode reads.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("autoplay_enabled", true).commit();
    }

    @After
    public void tearDown() {
        // The show pages' Try This list is app-wide: the next test starts without it.
        CatchupPagesViewModel.Companion.setTryThisPair(new kotlin.Pair<>("Try This", Collections.emptyList()));
        System.clearProperty("app.server");
        server.close();
    }

    /** Plays {@code episode} with {@code playlist} and, once the next episode is known, brings it to the up-next point. */
    private PlayerActivity playToUpNext(VideoMetadata episode, List<VideoMetadata> playlist) throws Exception {
        PlayerActivity player = MobilePlayback.playVideo(episode, playlist);
        AutoPlayNextEpisodeViewModel next = new ViewModelProvider(player).get(AutoPlayNextEpisodeViewModel.class);
        // A playlist with a following episode waits for the stand-in to name it; a last episode has none.
        boolean last = playlist.size() == 1;
        Waits.until(() -> last ? server.requests().stream().anyMatch(r -> r.endsWith(episode.getGenRefId() + "/auto_play"))
                : next.getNextEpisodeLiveData().getValue() != null);
        MobilePlayback.presenter(player).getPlayer().seekPosition.setValue(10000L);
        return player;
    }

    /** The countdown names the next episode; Watch plays it. */
    @Test
    public void watchPlaysTheNextEpisode() throws Exception {
        VideoMetadata one = MobilePlayback.episode(server.baseUrl(), "toons", "Toon Time", 1);
        VideoMetadata two = MobilePlayback.episode(server.baseUrl(), "toons", "Toon Time", 2);
        PlayerActivity player = playToUpNext(one, List.of(one, two));
        Dialog overlay = ShadowDialog.getLatestDialog();
        assertTrue(overlay.isShowing());
        assertEquals("Toon Time", ((TextView) overlay.findViewById(R.id.episode_title)).getText().toString());

        overlay.findViewById(R.id.watch_button).performClick();
        Waits.until(() -> MobilePlayback.ready(player));

        assertFalse(overlay.isShowing());
        assertEquals(server.baseUrl() + "/media/v-toons-2/manifest.mpd",
                MobilePlayback.presenter(player).getPlayer().getPlayer().getCurrentMediaItem().localConfiguration.uri.toString());
    }

    /** Cancel closes the countdown and the episode plays on. */
    @Test
    public void cancelKeepsTheEpisode() throws Exception {
        VideoMetadata one = MobilePlayback.episode(server.baseUrl(), "toons", "Toon Time", 1);
        VideoMetadata two = MobilePlayback.episode(server.baseUrl(), "toons", "Toon Time", 2);
        PlayerActivity player = playToUpNext(one, List.of(one, two));
        Dialog overlay = ShadowDialog.getLatestDialog();

        overlay.findViewById(R.id.cancel_button).performClick();
        Waits.until(() -> false);

        assertFalse(overlay.isShowing());
        assertEquals(server.baseUrl() + "/media/v-toons-1/manifest.mpd",
                MobilePlayback.presenter(player).getPlayer().getPlayer().getCurrentMediaItem().localConfiguration.uri.toString());
    }

    /** With no next episode, the sheet offers the titles the show page loaded for the programme. */
    @Test
    public void withoutANextEpisodeTryThisIsOffered() throws Exception {
        // The show page of the programme loads its similar titles (as ShowPagesActivity's model does).
        CatchupPagesViewModel page = new ViewModelFactory(RuntimeEnvironment.getApplication()).create(CatchupPagesViewModel.class);
        page.handleIntent(new Intent().putExtra("program_id", "evening-news"), new AnalyticsListener.RequestParamsBuilder());
        page.loadCatchupDetails();
        Waits.until(() -> !CatchupPagesViewModel.Companion.getTryThisPair().getSecond().isEmpty());
        VideoMetadata last = MobilePlayback.episode(server.baseUrl(), "news", "Evening News", 2);
        PlayerActivity player = playToUpNext(last, List.of(last));

        Waits.until(() -> player.findViewById(R.id.try_this_recyclerview) != null
                && ((RecyclerView) player.findViewById(R.id.try_this_recyclerview)).getChildCount() > 0);
        RecyclerView titles = player.findViewById(R.id.try_this_recyclerview);
        assertEquals(View.VISIBLE, player.findViewById(R.id.livetv_bottom_sheet).getVisibility());
        EditorialItem chosen = (EditorialItem) titles.getChildAt(0).getTag();
        titles.getChildAt(0).performClick();
        Waits.until(() -> false);

        // Choosing a title opens its show page.
        Intent opened = Shadows.shadowOf(player).getNextStartedActivity();
        assertEquals(ShowPagesActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(chosen.getContentId(), opened.getStringExtra("video_id"));
    }
}
