/*
 * Robolectric test that plays NEWS1 with the ad request of its current EPG event and checks three
 * things: the player's pulseAdController becomes active, the backend received a distributor
 * request, and ExoPlayer's current item is not the channel's own stream.
 */
package com.seltetor.now.android.ui.leanback.player;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.note.stopwatch.PlayServicesDevice;
import com.note.stopwatch.WidevineDevice;
import com.seltetor.now.android.Waits;
import com.seltetor.now.android.utils.PulseAdManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import stubs.backend.BackendServer;

/** A channel played with its event's ad request opens an ad session (PulseAdManager) at the ad server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "television", shadows = {PlayServicesDevice.class, WidevineDevice.class})
public class PulseAdsTest {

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
    public void aChannelWithAnAdRequestPlaysItsPreRoll() throws Exception {
        TvPlayerActivity player = TvPlayback.playChannel("NEWS1", true);
        // The ad manager is a private field of the player, so it is read by reflection.
        PulseAdManager ads = ReflectionHelpers.getField(player, "pulseAdController");
        assertNotNull(ads);
        // isPlaybackActive is polled because the ad session starts after the player is set up.
        Waits.until(ads::isPlaybackActive);

        // The pre-roll that the ad server chose plays in the player before the channel.
        assertTrue(server.requests().stream().anyMatch(r -> r.startsWith("GET /proxy/distributor/v2")));
        assertTrue(ads.isPlaybackActive());
        // The path of the item ExoPlayer holds now must lie under /media/ but not under
        // /media/NEWS1/, which means media other than the channel is loaded.
        String playing = TvPlayback.presenter(player).getPlayer().getPlayer().getCurrentMediaItem().localConfiguration.uri.getPath();
        // The path is used as the assertion message, so a failure shows what was playing.
        assertTrue(playing, playing.startsWith("/media/") && !playing.startsWith("/media/NEWS1/"));
    }
}
