package com.seltetor.now.android.ui.mobile.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.network.di.AnalyticsConfigHolder;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.note.stopwatch.R;
import com.note.stopwatch.SignedIn;
import com.note.stopwatch.WidevineDevice;
import com.seltetor.now.android.Waits;
import com.seltetor.now.android.presentation.video.exo.VideoMetadata;
import com.seltetor.now.android.ui.mobile.settings.ManageDevicesActivity;
import com.seltetor.now.android.utils.PulseAdManager;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import stubs.backend.BackendServer;

/**
 * The phone player (no Play services, so the router opens the mobile
 * activities) plays the stand-in's DASH streams with its controls and overlays.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidevineDevice.class)
public class MobilePlayerTest {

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

    /** A catch-up video is authorised, its manifest played, and the controls seek by the step. */
    @Test
    public void aVideoPlaysItsStandInManifestAndSeeks() throws Exception {
        SignedIn.viewer("viewer@example.com", "secret-1");
        VideoMetadata video = MobilePlayback.episode(server.baseUrl(), "toons", "Toon Time", 1);
        PlayerActivity player = MobilePlayback.playVideo(video, List.of(video));
        ExoPlayer exo = MobilePlayback.presenter(player).getPlayer().getPlayer();

        assertEquals(server.baseUrl() + "/media/v-toons-1/manifest.mpd", exo.getCurrentMediaItem().localConfiguration.uri.toString());
        List<String> requests = server.requests();
        assertTrue(requests.indexOf("POST /api/vod-auth/entitlement/session") < requests.indexOf("GET /media/v-toons-1/manifest.mpd"));
        // One step forward: the skip time of the settings (the default, 10 s, here).
        long step = AnalyticsConfigHolder.getPreferences().getZoneOffset().toMillis();
        player.findViewById(R.id.player_fast_forward).performClick();
        assertTrue(step > 0 && exo.getCurrentPosition() == step);
        player.findViewById(R.id.player_rewind).performClick();
        assertEquals(0, exo.getCurrentPosition());
    }

    /** An account at its device limit is refused the stream; the overlay says why and offers the devices. */
    @Test
    public void aFullAccountGetsTheDeviceLimitOverlay() throws Exception {
        SignedIn.viewer("full@example.com", "secret-3");
        LiveTvPlayerActivity player = MobilePlayback.playChannel("SPORT2");
        Waits.until(() -> player.findViewById(R.id.player_message_view).getVisibility() == View.VISIBLE);

        assertEquals(View.VISIBLE, player.findViewById(R.id.player_message_view).getVisibility());
        assertEquals("Device limit reached", ((TextView) player.findViewById(R.id.player_message_title)).getText().toString());
        player.findViewById(R.id.player_message_button1).performClick();
        assertEquals(ManageDevicesActivity.class.getName(), Shadows.shadowOf(player).getNextStartedActivity().getComponent().getClassName());
    }

    /** While a channel plays, browse channels opens the sheet of the stand-in's EPG; a card plays its channel. */
    @Test
    public void theChannelsSheetPlaysAnotherChannel() throws Exception {
        SignedIn.viewer("viewer@example.com", "secret-1");
        LiveTvPlayerActivity player = MobilePlayback.playChannel("SPORT2");

        player.findViewById(R.id.player_browse_channels).performClick();
        RecyclerView channels = player.findViewById(R.id.channels_events_current);
        Waits.until(() -> channels.getChildCount() > 0);
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, BottomSheetBehavior.from(player.findViewById(R.id.livetv_bottom_sheet)).getState());
        // The sheet opens on the first genre (news), which holds one channel.
        assertEquals(1, channels.getAdapter().getItemCount());
        channels.getChildAt(0).findViewById(R.id.tv_channel_item_event_image).performClick();
        Waits.until(() -> MobilePlayback.ready(player));

        ExoPlayer exo = MobilePlayback.presenter(player).getPlayer().getPlayer();
        assertEquals(server.baseUrl() + "/media/NEWS1/manifest.mpd?contentId=NEWS1-live", exo.getCurrentMediaItem().localConfiguration.uri.toString());
    }

    /** With picture-in-picture on, the controls' PiP button shrinks the player; stopping it then closes the player. */
    @Test
    public void thePipButtonEntersPictureInPicture() throws Exception {
        SignedIn.viewer("viewer@example.com", "secret-1");
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("picture_in_picture_enabled", true).commit();
        VideoMetadata video = MobilePlayback.episode(server.baseUrl(), "toons", "Toon Time", 1);
        PlayerActivity player = MobilePlayback.playVideo(video, List.of(video));

        player.findViewById(R.id.player_pip).performClick();

        assertTrue(player.isInPictureInPictureMode());
        MobilePlayback.fragment(player).onStop();
        assertTrue(player.isFinishing());
    }

    /** The channel NEWS1 played with its event's ad request, once the ad server's pre-roll plays (its media ready). */
    private LiveTvPlayerActivity playPreRoll() throws Exception {
        SignedIn.viewer("viewer@example.com", "secret-1");
        LiveTvPlayerActivity player = MobilePlayback.playChannel("NEWS1", true);
        Waits.until(() -> ReflectionHelpers.getField(MobilePlayback.fragment(player), "pulseAdHandler") != null);
        PulseAdManager ads = ReflectionHelpers.getField(MobilePlayback.fragment(player), "pulseAdHandler");
        // The ad's media loads on the player's thread, which runs on the clock.
        for (int i = 0; i < 40 && !Boolean.TRUE.equals(ReflectionHelpers.getField(ads, "adPlaying")); i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Thread.sleep(50);
        }
        assertTrue(server.requests().contains("GET /proxy/distributor/v2"));
        String playing = MobilePlayback.presenter(player).getPlayer().getPlayer().getCurrentMediaItem().localConfiguration.uri.getPath();
        assertTrue(playing, playing.startsWith("/media/") && !playing.startsWith("/media/NEWS1/"));
        return player;
    }

    /** A channel's pre-roll (PulseAdManager) plays first; its click-through opens the ad's landing page. */
    @Test
    public void aPreRollPlaysAndItsClickThroughOpensTheLandingPage() throws Exception {
        LiveTvPlayerActivity player = playPreRoll();

        TextView clickThrough = ReflectionHelpers.getField(MobilePlayback.fragment(player), "pulseClickThroughButton");
        clickThrough.performClick();

        Intent landing = Shadows.shadowOf(player).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, landing.getAction());
        assertTrue(landing.getDataString(), landing.getDataString().startsWith(server.baseUrl() + "/ads/landing/"));
    }

    /** Skip ends the pre-roll (its media no longer plays) and tells the ad server. */
    @Test
    public void skipEndsThePreRollAndTellsTheAdServer() throws Exception {
        LiveTvPlayerActivity player = playPreRoll();
        ExoPlayer exo = MobilePlayback.presenter(player).getPlayer().getPlayer();
        String ad = exo.getCurrentMediaItem().localConfiguration.uri.getPath();

        TextView skip = ReflectionHelpers.getField(MobilePlayback.fragment(player), "pulseSkipButton");
        assertTrue(skip.isEnabled());
        skip.performClick();
        Waits.until(() -> server.requests().stream().anyMatch(r -> r.startsWith("GET /proxy/pixel/skip")));

        assertTrue(server.requests().stream().anyMatch(r -> r.startsWith("GET /proxy/pixel/skip")));
        assertTrue(!ad.equals(exo.getCurrentMediaItem().localConfiguration.uri.getPath()));
    }
}
