/*
 * Robolectric test of the TV player's up-next countdown. It launches TvPlayerActivity through
 * launchPlayer with a two-episode playlist, waits until the stream is ready, then sets the
 * player's seek position to reach the point where the overlay appears. The overlay is taken as the
 * latest dialog, and its title and season/episode labels must match the second episode. Clicking
 * Watch must start a new TvPlayerActivity for that episode. A local backend runs for each test,
 * and its URL is used both through app.server and in each episode's manifest URL.
 */
package com.seltetor.now.android.ui.leanback.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.note.stopwatch.PlayServicesDevice;
import com.note.stopwatch.R;
import com.note.stopwatch.SignedIn;
import com.note.stopwatch.WidevineDevice;
import com.seltetor.now.android.Waits;
import com.seltetor.now.android.api.AnalyticsListener;
import com.seltetor.now.android.common.events.EventBus2;
import com.seltetor.now.android.presentation.video.exo.VideoMetadata;
import com.seltetor.now.android.ui.playlist.PlaylistEvent;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stubs.backend.BackendServer;

/** Near the end of an episode the TV player counts down to the next one; Watch plays it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "television", shadows = {PlayServicesDevice.class, WidevineDevice.class})
public class AutoPlayNextTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start();
        System.setProperty("app.server", server.baseUrl());
    }

    @After
    public void tearDown() {
        System.clearProperty("app.server");
        server.close();
    }

    // Builds episode number of series toon-time, season 2. The media and gen-ref ids carry the
    // number, so episode(2) gives g-toons-2, the id the last assertion expects. The 1320 s
    // timestamp and the manifest path on the test server follow the same pattern for every
    // episode.
    private VideoMetadata episode(int number) {
        return new VideoMetadata.VideoMetadataBuilder().withMediaId("v-toons-" + number).withGenRefId("g-toons-" + number)
                .withTitle("Toon Time").withSeriesId("toon-time").withSeasonNumber(2).withEpisodeNumber(number).withLive(false)
                .withTimestamp(org.threeten.bp.Duration.ofSeconds(1320))
                .withVideoUrl(server.baseUrl() + "/media/v-toons-" + number + "/manifest.mpd").build();
    }

    @Test
    public void theCountdownShowsTheNextEpisodeAndWatchPlaysIt() throws Exception {
        SignedIn.viewer("viewer@example.com", "secret-1");
        // The stored flags: auto-play of the next episode and recommendations on.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("autoplay_enabled", true).putBoolean("recommendations_enabled", true).commit();
        // A mutable list held by the test, so the size check after the playlist event looks at
        // this same object.
        List<VideoMetadata> playlist = new ArrayList<>(List.of(episode(1), episode(2)));
        // A plain FragmentActivity acts as the launching screen. Under Robolectric the started
        // activity is only recorded, so the player is built from that intent next.
        FragmentActivity screen = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        TvPlayerActivity.launchPlayer(screen, playlist.get(0), new AnalyticsListener.RequestParamsBuilder(), null,
                org.threeten.bp.Duration.ZERO, playlist);
        TvPlayerActivity player = Robolectric.buildActivity(TvPlayerActivity.class,
                Shadows.shadowOf(screen).getNextStartedActivity()).setup().get();
        // Waits until the player has taken up the stored autoplay flag before the playlist event
        // is posted.
        Waits.until(player::isAutoPlayEnabled);
        // A new intent's switch posts the player's own playlist again, which keeps it.
        EventBus2.getSharedSubject().onNext(new PlaylistEvent(playlist));
        // If handling its own playlist event had cleared or shrunk the list, this count of 2 would
        // fail.
        assertEquals(2, playlist.size());

        // The episode plays (its stream is ready) before it nears its end.
        Waits.until(() -> TvPlayback.ready(player));
        // The player reaches the up-next point, 10 s before the end.
        TvPlayback.presenter(player).getPlayer().seekPosition.setValue(10000L);
        // The overlay is a Dialog, so ShadowDialog returns the one shown most recently.
        Dialog overlay = ShadowDialog.getLatestDialog();
        assertTrue(overlay.isShowing());
        assertEquals("Toon Time", ((TextView) overlay.findViewById(R.id.episode_title)).getText().toString());
        // S2 E2 comes from episode(2): season 2, episode 2, the entry after the one playing.
        assertEquals("S2 E2", ((TextView) overlay.findViewById(R.id.season_episode_info_tv)).getText().toString());

        overlay.findViewById(R.id.watch_button).performClick();
        // Watch starts a fresh TvPlayerActivity rather than switching in place, and its arg_video
        // extra must name the second episode.
        Intent next = Shadows.shadowOf(player).getNextStartedActivity();
        assertEquals(TvPlayerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("g-toons-2", ((VideoMetadata) next.getParcelableExtra("arg_video")).getGenRefId());
    }
}
