/*
 * Robolectric tests that drive the TV home's LIVE TV page against a local backend, which is
 * started before each test and closed after it. Each test opens the page with TvScreens.open and
 * then polls with settle until the channel list or the error panel reaches the state it checks.
 * The backend's base URL goes out through the app.server system property, which is set before
 * sign-in and cleared before the server closes.
 */
package com.seltetor.now.android.ui.leanback.livetv;

import static com.seltetor.now.android.ui.leanback.TvScreens.childWithText;
import static com.seltetor.now.android.ui.leanback.TvScreens.open;
import static com.seltetor.now.android.ui.leanback.TvScreens.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.note.stopwatch.PlayServicesDevice;
import com.note.stopwatch.WidevineDevice;
import com.seltetor.now.android.presentation.video.exo.VideoMetadata;
import com.seltetor.now.android.ui.leanback.IdRes;
import com.seltetor.now.android.ui.leanback.MainActivity;
import com.seltetor.now.android.ui.leanback.TvScreens;
import com.seltetor.now.android.ui.leanback.player.TvPlayerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import stubs.backend.BackendServer;

/**
 * The Live TV page lists the channels of the chosen genre and plays the one clicked.
 * When the backend can't be reached, the page shows the error panel.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "television", shadows = {PlayServicesDevice.class, WidevineDevice.class})
public class LiveTvTest {

    private BackendServer server;

    @Before
    public void startBackend() throws Exception {
        server = BackendServer.start();
        // Set before sign-in and before any screen opens, so every request the test triggers can
        // use this server's URL.
        System.setProperty("app.server", server.baseUrl());
        TvScreens.signIn(server);
    }

    @After
    public void stopBackend() {
        // Cleared before the server closes, so a following test class does not see the address of
        // a closed server.
        System.clearProperty("app.server");
        server.close();
    }

    @Test
    public void choosingAGenreListsItsChannels() throws Exception {
        MainActivity main = open("LIVE TV");
        RecyclerView channels = main.findViewById(IdRes.channels_current_events);
        // the first section by rank, News, holds one channel; All channels holds three
        settle(() -> channels.getAdapter().getItemCount() == 1);
        // Clicking the filter entry labelled All channels swaps the list, and settle waits for the
        // count to go from 1 to 3.
        childWithText(main.findViewById(IdRes.channel_genre_filter), "All channels").performClick();
        settle(() -> channels.getAdapter().getItemCount() == 3);
        assertEquals(3, channels.getAdapter().getItemCount());
    }

    @Test
    public void clickingAChannelPlaysItLive() throws Exception {
        MainActivity main = open("LIVE TV");
        RecyclerView channels = main.findViewById(IdRes.channels_current_events);
        // This waits on laid-out children rather than the adapter count, so a row exists before
        // getChildAt(0) is clicked.
        settle(() -> channels.getChildCount() == 1);
        channels.getChildAt(0).performClick();
        // The click starts an activity instead of playing in place, and Robolectric records its
        // intent for the test to read back.
        Intent play = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(TvPlayerActivity.class.getName(), play.getComponent().getClassName());
        // arg_video is the extra that carries the VideoMetadata, and isLive separates a channel
        // from on-demand video.
        VideoMetadata video = play.getParcelableExtra("arg_video");
        assertTrue(video.isLive());
    }

    @Test
    public void anUnreachableBackendShowsTheErrorPanel() throws Exception {
        // Closing the server before the page opens makes its requests fail, and that failure is
        // what brings up the retry panel.
        server.close();
        MainActivity main = open("LIVE TV");
        View panel = main.findViewById(IdRes.channels_retry_screen);
        settle(() -> panel.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, panel.getVisibility());
        // While the retry panel shows, the channel content is INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, main.findViewById(IdRes.channels_constraint_layout).getVisibility());
    }
}
