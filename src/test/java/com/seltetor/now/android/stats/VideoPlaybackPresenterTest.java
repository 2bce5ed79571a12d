package com.seltetor.now.android.stats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.google.android.exoplayer2.Player;
import com.note.stopwatch.PlayServicesDevice;
import com.note.stopwatch.WidevineDevice;
import com.seltetor.now.android.common.events.EventBus;
import com.seltetor.now.android.common.events.PlayerErrorEvent;
import com.seltetor.now.android.common.events.PlayerErrorType;
import com.seltetor.now.android.ui.leanback.player.TvPlayback;
import com.seltetor.now.android.ui.leanback.player.TvPlayerActivity;

import io.reactivex.observers.TestObserver;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import stubs.backend.BackendServer;

/** C36: the player presenter authorises and plays a live channel, and ends it after the inactivity timeout. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PlayServicesDevice.class, WidevineDevice.class})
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
        TestObserver<PlayerErrorEvent> errors = EventBus.getInstance().ofType(PlayerErrorEvent.class).test();
        TvPlayerActivity player = TvPlayback.playChannel("SPORT2");
        VideoPlaybackPresenter presenter = TvPlayback.presenter(player);
        assertEquals(Player.STATE_READY, presenter.getPlayer().getPlayer().getPlaybackState());

        // No key pressed for the setting's default timeout (minutes).
        int minutes = RuntimeEnvironment.getApplication().getResources().getInteger(com.note.stopwatch.R.integer.livetv_default_timeout);
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(minutes));

        assertNull(presenter.getPlayer().getPlayer());
        assertEquals(PlayerErrorType.TIMED_OUT_ERROR, errors.values().get(0).getErrorType());
        assertTrue(player.isFinishing());
    }
}
