/*
 * Drives the TV player on a television-qualified Robolectric device: a live channel, an episode
 * launched the way the screens launch it, and a heartbeat interval read from shared preferences.
 * The inactivity timeout is reached by advancing the main looper's clock by hand, not by waiting.
 * The bookmark test first syncs a position through BookmarkSyncWorker and then checks where
 * playback starts. setUp only starts the backend and points app.server at it, and a test that
 * needs a signed-in viewer signs in itself.
 */
package com.seltetor.now.android.stats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.fragment.app.FragmentActivity;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import com.google.android.exoplayer2.Player;
import com.note.stopwatch.PlayServicesDevice;
import com.note.stopwatch.SignedIn;
import com.note.stopwatch.WidevineDevice;
import com.seltetor.now.android.AppComponents;
import com.seltetor.now.android.Waits;
import com.seltetor.now.android.api.AnalyticsListener;
import com.seltetor.now.android.common.events.EventBus;
import com.seltetor.now.android.common.events.PlayerErrorEvent;
import com.seltetor.now.android.common.events.PlayerErrorType;
import com.seltetor.now.android.presentation.video.exo.VideoMetadata;
import com.seltetor.now.android.repository.worker.BookmarkSyncWorker;
import com.seltetor.now.android.ui.leanback.player.TvPlayback;
import com.seltetor.now.android.ui.leanback.player.TvPlayerActivity;

import io.reactivex.observers.TestObserver;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import stubs.backend.BackendServer;

/**
 * The player presenter authorises and plays a live channel, reports its window every heartbeat
 * and ends it after the inactivity timeout; an episode resumes from its bookmark.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "television", shadows = {PlayServicesDevice.class, WidevineDevice.class})
public class VideoPlaybackPresenterTest {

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

    @Test
    public void aLiveChannelLeftAloneStopsAfterTheInactivityTimeout() throws Exception {
        // Subscribed before playback starts, so the timeout's error event is caught; TestObserver
        // keeps every value it sees.
        TestObserver<PlayerErrorEvent> errors = EventBus.getInstance().ofType(PlayerErrorEvent.class).test();
        // The viewer's live stream timeout, as the settings list stores its choice "1 hour".
        android.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("pref_live_stream_timeout_int", "60").commit();
        TvPlayerActivity player = TvPlayback.playChannel("SPORT2");
        VideoPlaybackPresenter presenter = TvPlayback.presenter(player);
        // Checked first, so the null player later shows the timeout released a started player, not
        // that it never started.
        assertEquals(Player.STATE_READY, presenter.getPlayer().getPlayer().getPlaybackState());

        // No key pressed for that hour.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(60));

        // Advancing the main looper by the full hour runs every task posted with a delay up to
        // then, which is how the timeout fires. Afterwards the inner player is null, the first
        // error event is the time-out one and the activity is finishing.
        assertNull(presenter.getPlayer().getPlayer());
        assertEquals(PlayerErrorType.TIMED_OUT_ERROR, errors.values().get(0).getErrorType());
        assertTrue(player.isFinishing());
    }

    private TvPlayerActivity playEpisode() throws Exception {
        // The metadata carries a timestamp of 1320 s and a manifest URL on the local backend.
        VideoMetadata episode = new VideoMetadata.VideoMetadataBuilder().withMediaId("v-toons-1").withGenRefId("g-toons-1")
                .withTitle("Toon Time").withSeriesId("toon-time").withLive(false).withTimestamp(org.threeten.bp.Duration.ofSeconds(1320))
                .withVideoUrl(server.baseUrl() + "/media/v-toons-1/manifest.mpd").build();
        FragmentActivity screen = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Duration.ZERO, as the screens pass it, asks for the bookmark.
        TvPlayerActivity.launchPlayer(screen, episode, new AnalyticsListener.RequestParamsBuilder(), null,
                org.threeten.bp.Duration.ZERO, new ArrayList<>(List.of(episode)));
        // The player is built from the intent launchPlayer started, so it gets exactly the extras
        // the launching screen passes.
        TvPlayerActivity player = Robolectric.buildActivity(TvPlayerActivity.class,
                Shadows.shadowOf(screen).getNextStartedActivity()).setup().get();
        // Returns only once TvPlayback reports the player ready, so callers can read its position.
        Waits.until(() -> TvPlayback.ready(player));
        return player;
    }

    @Test
    public void anEpisodeResumesFromItsBookmark() throws Exception {
        SignedIn.viewer("viewer@example.com", "secret-1");
        // An earlier viewing's bookmark (300 s), synced as the player queues it.
        Data input = new Data.Builder().putString("video_id", "v-toons-1").putString("genref", "g-toons-1")
                .putLong("position_in_seconds", 300).build();
        // The worker runs on the test thread with a 300 s position for the same video and genref
        // the episode uses.
        assertEquals(ListenableWorker.Result.success(), new BookmarkSyncWorker(AppComponents.getInstance(),
                new WorkerParameters(UUID.randomUUID(), input, Collections.emptyList(), new WorkerParameters.RuntimeExtras(),
                        0, Runnable::run, null, null, null, null)).doWork());

        TvPlayerActivity player = playEpisode();

        // 300_000 ms is the bookmark's 300 s times 1000; the metadata's 1320 s would give
        // 1_320_000, so the position shows the bookmark is used when the launch duration is zero.
        assertEquals(300_000L, TvPlayback.presenter(player).getPlayer().getPlayer().getCurrentPosition());
    }

    @Test
    public void playbackReportsItsWindowEveryHeartbeat() throws Exception {
        // The flag's interval: one second.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putLong("player_heartbeat_seconds", 1).commit();
        // Synchronized because the tree may log from threads other than the one polling in
        // Waits.until.
        List<String> logged = Collections.synchronizedList(new ArrayList<>());
        timber.log.Timber.plant(new timber.log.Timber.Tree() {
            @Override
            protected void log(int priority, String tag, String message, Throwable t) {
                logged.add(message);
            }
        });
        // The finally block uproots every tree even when the wait or the assertion fails, so the
        // collecting tree does not keep logging into later tests.
        try {
            TvPlayback.playChannel("SPORT2");
            Waits.until(() -> logged.contains("trackPlaybackHeartbeat"));
            assertTrue(logged.contains("trackPlaybackHeartbeat"));
        } finally {
            timber.log.Timber.uprootAll();
        }
    }
}
