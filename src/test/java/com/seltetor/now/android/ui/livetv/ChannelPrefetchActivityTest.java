/*
 * Checks that opening a channel by id on a TV goes through ChannelPrefetchActivity, which then
 * starts TvPlayerActivity with that channel's metadata and finishes. The navigator is driven from
 * a bare FragmentActivity, the recorded intent is replayed into a built prefetch activity, and
 * Waits.until holds until that activity finishes. The backend is started for each test with its
 * URL in app.server. Unlike the other TV tests here, the sign-in happens inside the test through
 * SignedIn.viewer.
 */
package com.seltetor.now.android.ui.livetv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.note.stopwatch.PlayServicesDevice;
import com.note.stopwatch.SignedIn;
import com.note.stopwatch.WidevineDevice;
import com.seltetor.now.android.AppComponents;
import com.seltetor.now.android.Waits;
import com.seltetor.now.android.presentation.video.exo.VideoMetadata;
import com.seltetor.now.android.ui.leanback.player.TvPlayerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import stubs.backend.BackendServer;

/** On a TV, a channel opened by id (a deep link or shortcut) loads its metadata, starts its playback and closes. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "television", shadows = {PlayServicesDevice.class, WidevineDevice.class})
public class ChannelPrefetchActivityTest {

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
    public void anOpenedChannelIsPlayedAndThePrefetchCloses() throws Exception {
        // The viewer is signed in before any navigation happens.
        SignedIn.viewer("viewer@example.com", "secret-1");
        // A plain resumed FragmentActivity is enough to act as the screen the navigator starts
        // from.
        FragmentActivity screen = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AppComponents.getAppManager().getNavigator(screen).openChannel("SPORT2");
        Intent open = Shadows.shadowOf(screen).getNextStartedActivity();
        assertEquals(ChannelPrefetchActivity.class.getName(), open.getComponent().getClassName());

        // Robolectric records started activities without launching them, so the prefetch activity
        // is built from the recorded intent.
        ChannelPrefetchActivity prefetch = Robolectric.buildActivity(ChannelPrefetchActivity.class, open).setup().get();
        // The prefetch finishes only after its load and the player start, so the test waits for
        // that.
        Waits.until(prefetch::isFinishing);

        assertTrue(prefetch.isFinishing());
        Intent play = Shadows.shadowOf(prefetch).getNextStartedActivity();
        assertEquals(TvPlayerActivity.class.getName(), play.getComponent().getClassName());
        VideoMetadata metadata = play.getParcelableExtra("arg_video");
        // The media id in arg_video must match the channel id passed to openChannel.
        assertEquals("SPORT2", metadata.getMediaId());
    }
}
