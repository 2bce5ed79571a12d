package com.seltetor.now.android.ui.mobile.tvguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.fasterxml.jackson.databind.JsonNode;
import com.note.stopwatch.R;
import com.note.stopwatch.WidevineDevice;
import com.seltetor.now.android.AppComponents;
import com.seltetor.now.android.common.events.EventBus2;
import com.seltetor.now.android.deeplinks.DeepLinkActivity;
import com.seltetor.now.android.download.storage.ReminderScheduler;
import com.seltetor.now.android.ui.mobile.ListScreens;
import com.seltetor.now.android.ui.mobile.PhoneScreens;
import com.seltetor.now.android.ui.mobile.livetv.LiveChannelsTest;

import app.network.di.AnalyticsConfigHolder;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import stubs.backend.BackendServer;

/** The phone's TV guide (list and grid), its filters, an event's detail and its reminder. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidevineDevice.class)
public class TvGuideTest {

    private BackendServer server;

    @Before
    public void startBackend() throws Exception {
        server = BackendServer.start();
        System.setProperty("app.server", server.baseUrl());
        // The app's event bus replays its last event to the detail screen; a new process has none,
        // so another test's event is covered by one the detail ignores.
        EventBus2.getSharedSubject().onNext(new Object());
    }

    @After
    public void stopBackend() {
        System.clearProperty("app.server");
        server.close();
    }

    /** The TV guide tab of the signed-in phone home (menu as the splash keeps it); a phone opens the list. */
    static Activity guide() throws Exception {
        PhoneScreens.signIn();
        Activity home = PhoneScreens.home();
        Activity guide = PhoneScreens.tab(home, home.getString(R.string.nav_tvguide));
        RecyclerView events = guide.findViewById(R.id.tv_guide_list);
        PhoneScreens.settle(() -> events.getChildCount() > 0);
        return guide;
    }

    /** The titles of a stand-in channel's schedule, in order. */
    private List<String> schedule(String tag) {
        List<String> titles = new ArrayList<>();
        for (JsonNode channel : server.data().file("channels")) {
            if (channel.path("tag").asText().equals(tag)) {
                channel.path("schedule").forEach(slot -> titles.add(slot.path("title").asText()));
            }
        }
        return titles;
    }

    /** The texts of the list's rows on screen. */
    private static List<String> titles(RecyclerView list, int id) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return titles;
    }

    /** Opens tomorrow's guide (every event still to come) and the detail of the first channel's event with this title. */
    private Activity detailOfTomorrows(Activity guide, String title) throws Exception {
        RecyclerView events = guide.findViewById(R.id.tv_guide_list);
        ((RecyclerView) guide.findViewById(R.id.dayOfWeekHorizontalListView)).getChildAt(1).performClick();
        String day = LocalDate.now(ZoneOffset.UTC).plusDays(1).toString();
        PhoneScreens.settle(() -> server.requests().stream().anyMatch(r -> r.contains("channelTag=NEWS1;date=" + day)) && events.getChildCount() > 0);
        // The event's row, scrolled to as a viewer would.
        View[] text = new View[1];
        int[] next = {0};
        PhoneScreens.settle(() -> {
            text[0] = ListScreens.find(events, TextView.class, title);
            if (text[0] == null) {
                events.scrollToPosition(next[0]++ % events.getAdapter().getItemCount());
            }
            return text[0] != null;
        });
        View row = events.findContainingItemView(text[0]);
        row.performClick();
        Activity detail = PhoneScreens.next(guide);
        PhoneScreens.settle(() -> detail.findViewById(R.id.activity_tv_guide_loading).getVisibility() == View.GONE);
        return detail;
    }

    /** The list shows the first channel's events of the day; another channel of the strip shows its own. */
    @Test
    public void theListShowsTheChosenChannelsEvents() throws Exception {
        Activity guide = guide();
        RecyclerView channels = guide.findViewById(R.id.tvGuideHorizontalChannelList);
        RecyclerView events = guide.findViewById(R.id.tv_guide_list);

        assertEquals(TvGuideListActivity.class, guide.getClass());
        assertEquals(3, channels.getAdapter().getItemCount());
        assertEquals(schedule("NEWS1").size(), events.getAdapter().getItemCount());
        assertTrue(schedule("NEWS1").containsAll(titles(events, R.id.eventTitle)));

        channels.getChildAt(1).performClick();
        PhoneScreens.settle(() -> events.getAdapter().getItemCount() == schedule("SPORT2").size());
        assertEquals(schedule("SPORT2"), titles(events, R.id.eventTitle));
    }

    /**
     * The menu switches the list to the grid, which shows every channel's event on now
     * (a cell opens its detail), and back.
     */
    @Test
    public void theGridShowsEveryChannelsEventOnNowAndSwitchesBack() throws Exception {
        Activity list = guide();
        Shadows.shadowOf(list).clickMenuItem(R.id.display_grid);
        assertTrue(list.isFinishing());
        Activity grid = PhoneScreens.next(list);
        assertEquals(TvGuideGridActivity.class, grid.getClass());
        RecyclerView cells = grid.findViewById(R.id.TvGuideView);
        PhoneScreens.settle(() -> cells.getChildCount() >= 3);

        List<String> shown = titles(cells, R.id.cellTitle);
        assertTrue(shown.toString(), shown.containsAll(List.of(
                LiveChannelsTest.onNow(server, "NEWS1"), LiveChannelsTest.onNow(server, "SPORT2"), LiveChannelsTest.onNow(server, "KIDS3"))));
        assertEquals(View.VISIBLE, grid.findViewById(R.id.tvGuideTimeIndicator).getVisibility());
        cells.getChildAt(0).performClick();
        Intent detail = PhoneScreens.nextIntent(grid);
        assertEquals(TvGuideItemDetailActivity.class.getName(), detail.getComponent().getClassName());

        Shadows.shadowOf(grid).clickMenuItem(R.id.display_list);
        assertTrue(grid.isFinishing());
        assertEquals(TvGuideListActivity.class.getName(), PhoneScreens.nextIntent(grid).getComponent().getClassName());
    }

    /** The guide's grid, once its channels show, with its filter menu clicked. */
    private static Activity gridWithItsFilters() throws Exception {
        Activity list = guide();
        Shadows.shadowOf(list).clickMenuItem(R.id.display_grid);
        Activity grid = PhoneScreens.next(list);
        RecyclerView channels = grid.findViewById(R.id.TvGuideChannels);
        PhoneScreens.settle(() -> channels.getChildCount() == 3);
        Shadows.shadowOf(grid).clickMenuItem(R.id.menu_filter_menu);
        return grid;
    }

    /**
     * The filter drawer narrows the guide to a genre, then to a package; a package without
     * such channels shows the no-channels panel, whose retry opens the filters again.
     */
    @Test
    public void theFiltersNarrowTheGuideUntilNoChannelsAreLeft() throws Exception {
        Activity grid = gridWithItsFilters();
        RecyclerView channels = grid.findViewById(R.id.TvGuideChannels);
        ViewGroup genres = grid.findViewById(R.id.tv_guide_filter_channel_genres);
        CheckBox sport = genres.findViewWithTag("sport");
        sport.performClick();
        PhoneScreens.settle(() -> channels.getAdapter().getItemCount() == 1);
        assertEquals(1, channels.getAdapter().getItemCount());

        Spinner packages = grid.findViewById(R.id.tv_guide_channel_package_filter_spinner);
        assertEquals("Compact", packages.getAdapter().getItem(1).toString());
        packages.setSelection(1);
        View panel = grid.findViewById(R.id.guide_retry_screen);
        PhoneScreens.settle(() -> panel.getVisibility() == View.VISIBLE);
        assertEquals(grid.getString(R.string.tv_guide_no_channels), ((TextView) panel.findViewById(R.id.retry_message)).getText().toString());
        assertEquals(View.INVISIBLE, grid.findViewById(R.id.TvGuideView).getVisibility());
    }

    /** Opening the filter drawer reports the filters without picking a genre, so none is saved. */
    @Test
    public void openingTheFiltersPicksNoGenre() throws Exception {
        Activity grid = gridWithItsFilters();
        // The guide's root (the fragment tag gives it its own id).
        View root = grid.findViewById(R.id.TvGuideChannels);
        while (!(root instanceof DrawerLayout)) {
            root = (View) root.getParent();
        }
        DrawerLayout drawer = (DrawerLayout) root;
        PhoneScreens.settle(() -> {
            // The drawer slides in as frames are drawn (Robolectric draws none).
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            drawer.computeScroll();
            return drawer.isDrawerOpen(GravityCompat.END);
        });

        InstrumentationRegistry.getInstrumentation().callActivityOnPause(grid);
        assertEquals("", AnalyticsConfigHolder.getSettings().getSessionToken());
    }

    /** An event of the list opens its detail: title, channel, and its other airings this week. */
    @Test
    public void anEventsDetailShowsItsChannelAndOtherAirings() throws Exception {
        Activity detail = detailOfTomorrows(guide(), "Evening News");
        ViewGroup airings = detail.findViewById(R.id.linear_layout_other_airings);
        PhoneScreens.settle(() -> airings.getChildCount() > 0);

        assertEquals("Evening News", ((TextView) detail.findViewById(R.id.activity_tv_guide_event_title)).getText().toString());
        assertEquals("The main bulletin.", ((TextView) detail.findViewById(R.id.activity_tv_guide_event_synopsis)).getText().toString());
        assertEquals("101", ((TextView) detail.findViewById(R.id.activity_tv_guide_channel)).getText().toString());
        // The stand-in's airings of the programme after now: daily at 18:00 (UTC) over the week.
        assertEquals(LocalTime.now(ZoneOffset.UTC).isBefore(LocalTime.of(18, 0)) ? 7 : 6, airings.getChildCount());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.activity_tv_guide_other_airings_heading).getVisibility());
    }

    /** A link to an event the guide does not have says it could not be found. */
    @Test
    public void aLinkToAnUnknownEventSaysItWasNotFound() throws Exception {
        PhoneScreens.signIn();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://guide.example/event/NEWS1-2020-01-01-0130?mainGroupId=news"));
        Activity dispatcher = Robolectric.buildActivity(DeepLinkActivity.class, link).setup().get();
        Activity detail = PhoneScreens.next(dispatcher);
        assertEquals(TvGuideItemDetailActivity.class, detail.getClass());
        View retry = detail.findViewById(R.id.tvguide_retry);
        PhoneScreens.settle(() -> retry.getVisibility() == View.VISIBLE);

        assertEquals(detail.getString(R.string.event_retrieval_failed), ((TextView) retry.findViewById(R.id.retry_message)).getText().toString());
    }

    /** An upcoming event's reminder is set for a chosen time before it, then cancelled. */
    @Test
    public void aReminderIsSetAndCancelled() throws Exception {
        Activity detail = detailOfTomorrows(guide(), "Evening News");
        TextView reminder = detail.findViewById(R.id.activity_tv_guide_reminder);
        assertEquals(detail.getString(R.string.reminder_set), reminder.getText().toString());

        reminder.performClick();
        PhoneScreens.settle(() -> ShadowDialog.getLatestDialog() != null);
        ListView options = list(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        options.performItemClick(options.getChildAt(0), 0, 0);
        PhoneScreens.settle(() -> reminder.getText().toString().equals(detail.getString(R.string.reminder_cancel)));

        assertEquals(detail.getString(R.string.reminder_cancel), reminder.getText().toString());
        assertEquals("Evening News", ReminderScheduler.getAllReminders().get(0).getEventTitle());
        assertEquals(5, ReminderScheduler.getAllReminders().get(0).getReminderBeforeTime().toMinutes());

        reminder.performClick();
        PhoneScreens.settle(() -> reminder.getText().toString().equals(detail.getString(R.string.reminder_set)));
        assertEquals(detail.getString(R.string.reminder_set), reminder.getText().toString());
        assertTrue(ReminderScheduler.getAllReminders().isEmpty());
    }

    static ListView list(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = list(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
