/*
 * Robolectric test that plays live channels through TvPlayback.playChannel and checks the player's
 * message_container for notice text from the backend: NEWS1 must show a title, a body and a
 * button, and SPORT2 must not show the NEWS1 title.
 */
package com.seltetor.now.android.ui.leanback.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;

import com.note.stopwatch.PlayServicesDevice;
import com.note.stopwatch.R;
import com.note.stopwatch.WidevineDevice;
import com.seltetor.now.android.Waits;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.backend.BackendServer;

/** A live channel that the popup flag lists shows its notice (title, text, button) when it starts. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "television", shadows = {PlayServicesDevice.class, WidevineDevice.class})
public class ChannelNoticeTest {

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

    // findViewsWithText matches text case-insensitively as a substring anywhere under the
    // container, so true means some view below it contains the text.
    private static boolean shows(View container, String text) {
        ArrayList<View> found = new ArrayList<>();
        container.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }

    @Test
    public void aListedChannelShowsItsNotice() throws Exception {
        TvPlayerActivity player = TvPlayback.playChannel("NEWS1");
        View notice = player.findViewById(R.id.message_container);
        // The notice arrives after playback starts, so the test waits on its title text rather
        // than on visibility.
        Waits.until(() -> shows(notice, "News One is moving"));

        assertEquals(View.VISIBLE, notice.getVisibility());
        assertEquals(true, shows(notice, "From next month News One is on channel 102."));
        assertEquals(true, shows(notice, "Got it"));
        // Another channel, not listed, shows none.
        View other = TvPlayback.playChannel("SPORT2").findViewById(R.id.message_container);
        assertFalse(shows(other, "News One is moving"));
    }
}
