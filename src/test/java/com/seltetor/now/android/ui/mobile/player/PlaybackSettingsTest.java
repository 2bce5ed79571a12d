package com.seltetor.now.android.ui.mobile.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentFactory;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.note.stopwatch.R;
import com.note.stopwatch.SignedIn;
import com.note.stopwatch.WidevineDevice;
import com.segment.analytics.Analytics;
import com.seltetor.now.android.Waits;
import com.seltetor.now.android.presentation.video.exo.VideoMetadata;

import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import stubs.backend.BackendServer;

/**
 * The player's settings button opens the playback settings; OK with another quality caps the
 * stream's video bitrate and reports "Video Quality Selected" (Segment sends it to the stand-in,
 * set before the app starts).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidevineDevice.class)
public class PlaybackSettingsTest {

    private static BackendServer server;

    @BeforeClass
    public static void startBackend() throws Exception {
        server = BackendServer.start();
        System.setProperty("app.server", server.baseUrl());
    }

    @AfterClass
    public static void stopBackend() {
        System.clearProperty("app.server");
        server.close();
    }

    @Test
    public void okWithAnotherQualityCapsTheBitrate() throws Exception {
        SignedIn.viewer("viewer@example.com", "secret-1");
        // The stored flag for the audio language tab.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("alternative_audio_enabled", true).commit();
        VideoMetadata video = MobilePlayback.episode(server.baseUrl(), "toons", "Toon Time", 1);
        PlayerActivity player = MobilePlayback.playVideo(video, List.of(video));

        player.findViewById(R.id.player_video_quality).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        PlaybackSettingsFragment settings = (PlaybackSettingsFragment) MobilePlayback.fragment(player).getChildFragmentManager().getFragments().get(0);
        TabLayout tabs = settings.requireView().findViewById(R.id.tabLayout);
        // A quality tab and, the stand-in's stream having an English track, an audio tab.
        assertEquals(2, tabs.getTabCount());
        assertEquals(player.getString(R.string.playback_settings_audio_title), tabs.getTabAt(1).getText());
        Fragment qualities = settings.getChildFragmentManager().findFragmentByTag("f0");
        RecyclerView rows = (RecyclerView) ((ViewGroup) qualities.requireView()).getChildAt(0);
        // The second row: 3 Mbit/s, while the stream runs at the stored bitrate.
        rows.getChildAt(1).performClick();
        settings.requireView().findViewById(R.id.playbackSettingsOkButton).performClick();

        assertEquals(3000000, MobilePlayback.presenter(player).getPlayer().getPlayer().getTrackSelectionParameters().maxVideoBitrate);
        Analytics.with(RuntimeEnvironment.getApplication()).flush();
        Waits.until(() -> server.data().file("segment").path("events").toString().contains("Video Quality Selected"));
        assertTrue(server.data().file("segment").path("events").toString().contains("Video Quality Selected"));
    }

    /** Cancelled settings take their pages with them, so each opening leaves none behind in the player. */
    @Test
    public void cancelledSettingsLeaveNoPagesBehind() throws Exception {
        SignedIn.viewer("viewer@example.com", "secret-1");
        VideoMetadata video = MobilePlayback.episode(server.baseUrl(), "toons", "Toon Time", 1);
        PlayerActivity player = MobilePlayback.playVideo(video, List.of(video));

        player.findViewById(R.id.player_video_quality).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        PlaybackSettingsFragment settings = (PlaybackSettingsFragment) MobilePlayback.fragment(player).getChildFragmentManager().getFragments().get(0);
        settings.requireView().findViewById(R.id.playbackSettingsCancelButton).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        assertNull(player.getSupportFragmentManager().findFragmentByTag("f0"));
    }

    /** The system makes the dialog again (a turn, a restored process) as the fragment framework does: with no arguments. */
    @Test
    public void theSystemCanMakeTheSettingsAgain() {
        Fragment again = new FragmentFactory().instantiate(PlaybackSettingsFragment.class.getClassLoader(), PlaybackSettingsFragment.class.getName());
        assertTrue(again instanceof PlaybackSettingsFragment);
    }
}
