/*
 * Robolectric test of the next-event popup on the Live TV page. Once the single channel row is
 * laid out, focusing it reveals the On Next button. Clicking that button attaches an
 * ExtendedEventInfoFragment to the page's child fragment manager, and its view is checked for the
 * channel number, the event title and the hidden no-event notice.
 */
package com.seltetor.now.android.ui.leanback.livetv;

import static com.seltetor.now.android.ui.leanback.TvScreens.open;
import static com.seltetor.now.android.ui.leanback.TvScreens.section;
import static com.seltetor.now.android.ui.leanback.TvScreens.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.note.stopwatch.PlayServicesDevice;
import com.note.stopwatch.WidevineDevice;
import com.seltetor.now.android.ui.leanback.IdRes;
import com.seltetor.now.android.ui.leanback.MainActivity;
import com.seltetor.now.android.ui.leanback.TvScreens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.backend.BackendServer;

/** "On Next" on the Live TV page opens the channel's next-event popup. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "television", shadows = {PlayServicesDevice.class, WidevineDevice.class})
public class EventInfoTest {

    private BackendServer server;

    @Before
    public void startBackend() throws Exception {
        server = BackendServer.start();
        System.setProperty("app.server", server.baseUrl());
        TvScreens.signIn(server);
    }

    @After
    public void stopBackend() {
        System.clearProperty("app.server");
        server.close();
    }

    @Test
    public void onNextShowsTheNextEvent() throws Exception {
        MainActivity main = open("LIVE TV");
        RecyclerView channels = main.findViewById(IdRes.channels_current_events);
        // The channel data holds one channel, so one laid-out row marks the list as loaded.
        settle(() -> channels.getChildCount() == 1);
        // Focusing the row is what reveals its next-event button, and settle waits until it is
        // visible.
        channels.getChildAt(0).requestFocus();
        View onNext = main.findViewById(IdRes.channels_next_event_more_button);
        settle(() -> onNext.getVisibility() == View.VISIBLE);
        onNext.performClick();
        Fragment page = section(main);
        // The popup belongs to the Live TV fragment's child fragment manager, not the activity's,
        // so it is looked up there.
        settle(() -> popup(page) != null && popup(page).getView() != null);
        View popup = popup(page).getView();
        // News One (101), and the event that On Next names (the one after the current one in channels.json)
        assertEquals("101", ((TextView) popup.findViewById(IdRes.tv_channel_item_extended_channel_no)).getText().toString());
        String next = ((TextView) popup.findViewById(IdRes.tv_channel_item_extended_event_title)).getText().toString();
        // The button's label ends with ": " and the next event's title, so the popup must show the
        // event the button named; the length check keeps an empty title from passing.
        assertTrue(next.length() > 0 && ((TextView) onNext).getText().toString().endsWith(": " + next));
        // A GONE no-event notice means the popup had an event to show.
        assertEquals(View.GONE, popup.findViewById(IdRes.tv_channel_item_extended_event_no_event_info).getVisibility());
    }

    private static Fragment popup(Fragment page) {
        return page.getChildFragmentManager().findFragmentByTag("ExtendedEventInfoFragment");
    }
}
