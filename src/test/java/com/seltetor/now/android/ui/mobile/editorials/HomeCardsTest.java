/*
 * Checks what the phone home's cards, and the continue-watching card's overflow menu, open, with
 * each test using its own local backend reached through the app.server system property. Tests sign
 * in, may seed a bookmark so that a continue-watching row appears, and open the home. They then
 * find a row's cards by title through HomeRows, click, and read the next started intent, the
 * backend's request log or the latest toast. Live-card checks take the expected event from the
 * backend's channel schedule through LiveChannelsTest.slotOnNow.
 */
package com.seltetor.now.android.ui.mobile.editorials;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.JsonNode;
import com.note.stopwatch.R;
import com.note.stopwatch.WidevineDevice;
import com.note.stopwatch.SignedIn;
import com.seltetor.now.android.AppComponents;
import com.seltetor.now.android.TestLogin;
import com.seltetor.now.android.presentation.video.exo.VideoMetadata;
import com.seltetor.now.android.ui.mobile.HomeRows;
import com.seltetor.now.android.ui.mobile.ListScreens;
import com.seltetor.now.android.ui.mobile.MainActivity;
import com.seltetor.now.android.ui.mobile.PhoneScreens;
import com.seltetor.now.android.ui.mobile.catchup.showpages.ShowPagesActivity;
import com.seltetor.now.android.ui.mobile.channels.ChannelsUIGridActivity;
import com.seltetor.now.android.ui.mobile.livetv.LiveChannelsTest;
import com.seltetor.now.android.ui.mobile.player.LiveTvPlayerActivity;
import com.seltetor.now.android.ui.mobile.player.PlayerActivity;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.Shadows;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.BackendServer;

/** The phone home's cards: what a tap on a card, or on its menu, opens. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidevineDevice.class)
public class HomeCardsTest {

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

    /** The home with a continue-watching card: the viewer is 5 minutes into Monday's news. */
    private MainActivity homeWithNewsStarted() throws Exception {
        PhoneScreens.signIn();
        // The bookmark repository is called before the home opens, which is what puts the title in
        // the continue-watching row. blockingGet waits for that call to finish, so the home loads
        // after it.
        AppComponents.getAppManager().createSaveBookmarkRepository().getBookmark("v-news-1", "g-news-1", 300).blockingGet();
        return PhoneScreens.home();
    }

    /** Taps the continue-watching card's menu button and then the menu's item. */
    private static void menu(MainActivity home, int item) {
        // Expects the row's first card to be the seeded title; its more button opens a popup menu
        // that Robolectric adds as a new window.
        RecyclerView cards = HomeRows.cards(home, "Continue Watching");
        cards.getChildAt(0).findViewById(R.id.imgBtnMore).performClick();
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(home.getWindowManager())).getViews();
        // The popup is the most recently added window, so the last view in the window manager's
        // list is searched for its ListView.
        ListView items = ListScreens.find(windows.get(windows.size() - 1), ListView.class, null);
        // Waits for all three menu entries to be laid out, because the click below passes the
        // child view at the same index as the adapter position.
        PhoneScreens.settle(() -> items.getChildCount() == 3);
        for (int i = 0; i < items.getCount(); i++) {
            if (((MenuItem) items.getItemAtPosition(i)).getItemId() == item) {
                items.performItemClick(items.getChildAt(i), i, items.getItemIdAtPosition(i));
            }
        }
    }

    @Test
    public void watchResumesTheContinueWatchingTitleInThePlayer() throws Exception {
        MainActivity home = homeWithNewsStarted();
        menu(home, R.id.cw_meta_data);

        Intent player = PhoneScreens.nextIntent(home);
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        VideoMetadata video = player.getParcelableExtra("arg_video");
        // The player is expected to receive the manifest URL of the bookmarked video on the local
        // backend.
        assertEquals(server.baseUrl() + "/media/v-news-1/manifest.mpd", video.getVideoUrl());
    }

    @Test
    public void moreInfoOpensTheContinueWatchingTitlesShowPage() throws Exception {
        MainActivity home = homeWithNewsStarted();
        menu(home, R.id.cw_more_info);

        Intent page = PhoneScreens.nextIntent(home);
        assertEquals(ShowPagesActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("v-news-1", page.getStringExtra("video_id"));
    }

    @Test
    public void removeTakesTheTitleOffContinueWatching() throws Exception {
        MainActivity home = homeWithNewsStarted();
        menu(home, R.id.cw_remove);

        // The removal goes out asynchronously, so the test waits for the DELETE to appear in the
        // server's request log before asserting it.
        PhoneScreens.settle(() -> server.requests().contains("DELETE /api/dstv_now/continue_watching/v-news-1"));
        assertTrue(server.requests().toString(), server.requests().contains("DELETE /api/dstv_now/continue_watching/v-news-1"));
        // The home opened afresh has no continue-watching row.
        assertEquals(List.of("Live Now", "Popular Movies", "For the Kids", "Channel Groups"), HomeRows.titles(PhoneScreens.home()));
    }

    @Test
    public void aLiveChannelCardPlaysTheChannel() throws Exception {
        PhoneScreens.signIn();
        MainActivity home = PhoneScreens.home();
        RecyclerView cards = HomeRows.cards(home, "Live Now");
        TextView number = cards.getChildAt(0).findViewById(R.id.tvChannelChannelNo);
        // Waits for the first card to show channel number 101 before reading its times and
        // clicking it.
        PhoneScreens.settle(() -> "101".contentEquals(number.getText()));
        // The card shows the hours of the event on now, in the device's time zone.
        JsonNode slot = LiveChannelsTest.slotOnNow(server, "NEWS1");
        // The expected text is built from the slot's UTC start on today's UTC date, shown as hours
        // in the device's zone. For example, a slot at 09:00 lasting 30 minutes, on a device at
        // UTC+2, reads 11:00 - 11:30.
        OffsetDateTime start = LocalDate.now(ZoneOffset.UTC).atTime(LocalTime.parse(slot.path("time").asText())).atOffset(ZoneOffset.UTC);
        DateTimeFormatter hours = DateTimeFormatter.ofPattern("HH:mm").withZone(ZoneId.systemDefault());
        assertEquals(hours.format(start) + " - " + hours.format(start.plusMinutes(slot.path("minutes").asInt())),
                ((TextView) cards.getChildAt(0).findViewById(R.id.tvChannelItemEventTime)).getText().toString());
        cards.getChildAt(0).performClick();

        Intent player = PhoneScreens.nextIntent(home);
        assertEquals(LiveTvPlayerActivity.class.getName(), player.getComponent().getClassName());
        VideoMetadata channel = player.getParcelableExtra("arg_video");
        assertEquals(server.baseUrl() + "/media/NEWS1/manifest.mpd", channel.getVideoUrl());
    }

    @Test
    public void aChannelOutsideTheAccountsPackagesHasNoStreamToPlay() throws Exception {
        // The family account's package does not carry Sport Two (202), the row's second channel.
        SignedIn.viewer("family@example.com", "secret-2");
        TestLogin.selectProfile(0);
        MainActivity home = PhoneScreens.home();
        RecyclerView cards = HomeRows.cards(home, "Live Now");
        PhoneScreens.settle(() -> cards.getChildCount() > 1
                && "202".contentEquals(((TextView) cards.getChildAt(1).findViewById(R.id.tvChannelChannelNo)).getText()));
        cards.getChildAt(1).performClick();

        // The click should show the no-stream error toast and start nothing; assertNull confirms
        // that no activity intent was queued.
        assertEquals(home.getString(R.string.error_editorials_no_stream_url), ShadowToast.getTextOfLatestToast());
        assertNull(Shadows.shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void aChannelGroupCardOpensItsGrid() throws Exception {
        PhoneScreens.signIn();
        MainActivity home = PhoneScreens.home();
        // The first channel-group card is expected to be the News group, passed on as id and name
        // extras in the form ChannelsGridTest feeds them.
        HomeRows.cards(home, "Channel Groups").getChildAt(0).performClick();

        Intent grid = PhoneScreens.nextIntent(home);
        assertEquals(ChannelsUIGridActivity.class.getName(), grid.getComponent().getClassName());
        assertEquals("news", grid.getStringExtra("channelId"));
        assertEquals("News", grid.getStringExtra("channelName"));
    }
}
