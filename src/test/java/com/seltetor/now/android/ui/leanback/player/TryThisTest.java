/*
 * Robolectric test of the TV player's Try This panel. With autoplay and recommendations on, a
 * non-live item is launched with an empty playlist, so the up-next point has no next episode to
 * offer. The test waits for the recommendations live data and the auto_play request, then for the
 * stream, sets the seek position, and waits for try_this_fragment. Clicking its first title must
 * post a TryThisShowPageEvent for that title's content id and finish the player. A TestObserver on
 * the EventBus, subscribed before launch, records the event.
 */
package com.seltetor.now.android.ui.leanback.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.note.stopwatch.PlayServicesDevice;
import com.note.stopwatch.SignedIn;
import com.note.stopwatch.WidevineDevice;
import com.seltetor.now.android.Waits;
import com.seltetor.now.android.api.AnalyticsListener;
import com.seltetor.now.android.common.events.EventBus;
import com.seltetor.now.android.common.events.TryThisShowPageEvent;
import com.seltetor.now.android.presentation.video.exo.VideoMetadata;
import com.seltetor.now.android.repository.realm.data.EditorialItem;
import com.seltetor.now.android.ui.leanback.IdRes;

import io.reactivex.observers.TestObserver;

import java.util.Collections;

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

/** At the end of the last episode the TV player offers "Try This"; choosing a title opens its page and closes the player. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "television", shadows = {PlayServicesDevice.class, WidevineDevice.class})
public class TryThisTest {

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
    public void choosingATitleOpensItsPageAndClosesThePlayer() throws Exception {
        SignedIn.viewer("viewer@example.com", "secret-1");
        // The stored flags: auto-play of the next episode and recommendations on.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("autoplay_enabled", true).putBoolean("recommendations_enabled", true).commit();
        // Subscribed before the player exists, so the event posted on click cannot be missed.
        TestObserver<TryThisShowPageEvent> opened = EventBus.getInstance().ofType(TryThisShowPageEvent.class).test();
        VideoMetadata last = new VideoMetadata.VideoMetadataBuilder().withMediaId("v-news-2").withGenRefId("g-news-2")
                .withTitle("Evening News: Tuesday").withSeriesId("evening-news").withLive(false)
                .withTimestamp(org.threeten.bp.Duration.ofSeconds(3600))
                .withVideoUrl(server.baseUrl() + "/media/v-news-2/manifest.mpd").build();
        FragmentActivity screen = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The empty playlist makes this the last item, so the player offers Try This instead of a
        // next episode.
        TvPlayerActivity.launchPlayer(screen, last, new AnalyticsListener.RequestParamsBuilder(), null,
                org.threeten.bp.Duration.ZERO, Collections.emptyList());
        TvPlayerActivity player = Robolectric.buildActivity(TvPlayerActivity.class,
                Shadows.shadowOf(screen).getNextStartedActivity()).setup().get();
        // Both conditions are needed. The live data must hold the recommendations, and the request
        // log must show the auto_play call, before the end point is reached.
        Waits.until(() -> player.getAutoPlayViewModel().getTryThisLiveData().getValue() != null
                && server.requests().stream().anyMatch(r -> r.contains("/auto_play")));

        // The episode plays (its stream is ready) before it nears its end.
        Waits.until(() -> TvPlayback.ready(player));
        // The player reaches the up-next point; there is no next episode.
        TvPlayback.presenter(player).getPlayer().seekPosition.setValue(10000L);
        // The fragment is added under the tag try_this_fragment when the end point is reached, so
        // it is looked up by that tag.
        Waits.until(() -> player.getSupportFragmentManager().findFragmentByTag("try_this_fragment") != null);
        RecyclerView titles = player.getSupportFragmentManager().findFragmentByTag("try_this_fragment")
                .requireView().findViewById(IdRes.try_this_rv);
        Waits.until(() -> titles.getChildCount() > 0);
        // Each row's tag holds its EditorialItem. It is read before the click, since handling the
        // click finishes the player.
        EditorialItem chosen = (EditorialItem) titles.getChildAt(0).getTag();
        titles.getChildAt(0).performClick();

        // The other news programme of the catalogue is offered; its page is asked for.
        assertTrue(server.requests().stream().anyMatch(r -> r.contains("getEditorialsForItem;") && r.contains("evening-news")));
        // The first event the observer saw must carry the clicked item's content id as its video
        // id.
        assertEquals(chosen.getContentId(), opened.values().get(0).getVideoId());
        assertTrue(player.isFinishing());
    }
}
