/*
 * Opens the channel-group grid straight from an intent carrying a group id and name, against a
 * local backend whose address the app reads from the app.server system property. It then checks
 * the sizes of the grid's two lists once loading has had time to finish. The property is set
 * before each test and cleared after it, so every test reaches only its own server instance.
 */
package com.seltetor.now.android.ui.mobile.channels;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.note.stopwatch.R;
import com.note.stopwatch.SignedIn;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import stubs.backend.BackendServer;

/** The channel-group grid that a home channel-group card opens: the strip of groups and the chosen group's titles. */
@RunWith(RobolectricTestRunner.class)
public class ChannelsGridTest {

    private BackendServer server;

    @Before
    public void startBackend() throws Exception {
        server = BackendServer.start();
        System.setProperty("app.server", server.baseUrl());
    }

    @After
    public void stopBackend() {
        System.clearProperty("app.server");
        server.close();
    }

    @Test
    public void theGroupStripAndTheGroupsTitlesAreShown() throws Exception {
        SignedIn.viewer("viewer@example.com", "secret-1");
        // As ChannelsUIGridActivity.start opens it for the home's "news" group.
        Intent opened = new Intent(RuntimeEnvironment.getApplication(), ChannelsUIGridActivity.class)
                .putExtra("channelId", "news").putExtra("channelName", "News");
        Activity grid = Robolectric.buildActivity(ChannelsUIGridActivity.class, opened).setup().get();
        // Forty rounds of 100 ms idle on the main looper, plus 50 ms of real sleep, give the app 4
        // s of looper time and about 2 s of wall time. This lets background network work post its
        // results before the adapter counts are read.
        for (int i = 0; i < 40; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }

        // The stand-in's channels make three groups; three catch-up titles are news.
        assertEquals(3, ((RecyclerView) grid.findViewById(R.id.rvChannels)).getAdapter().getItemCount());
        assertEquals(3, ((RecyclerView) grid.findViewById(R.id.rvChannelItems)).getAdapter().getItemCount());
    }
}
