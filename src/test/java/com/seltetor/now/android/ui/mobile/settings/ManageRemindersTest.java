/*
 * Stores a reminder straight into the app's reminder store, opens My reminders from the More tab's
 * settings list, and checks the listed row, the event it opens and its deletion. The reminder's
 * event id ties the row to the guide detail it opens, and deleting the row empties both the list
 * and the store. Sign-in happens inside the test, after a fresh backend has been started and its
 * address set.
 */
package com.seltetor.now.android.ui.mobile.settings;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceFragmentCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.note.stopwatch.R;
import com.note.stopwatch.WidevineDevice;
import com.seltetor.now.android.AppComponents;
import com.seltetor.now.android.pojos.Reminder;
import com.seltetor.now.android.ui.leanback.TvScreens;
import com.seltetor.now.android.ui.mobile.PhoneScreens;
import com.seltetor.now.android.ui.mobile.tvguide.TvGuideItemDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.threeten.bp.Duration;
import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalTime;
import org.threeten.bp.ZoneOffset;
import org.threeten.bp.ZonedDateTime;

import stubs.backend.BackendServer;

/** My reminders, from the settings list of the home's More tab: the reminders kept, one opened, one deleted. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidevineDevice.class)
public class ManageRemindersTest {

    /**
     * A fresh backend per test; this test signs in on its own rather than in setup.
     */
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
    public void aKeptReminderIsListedOpensItsEventAndIsDeleted() throws Exception {
        // Signing in happens before the reminder is stored and before home opens.
        PhoneScreens.signIn();
        // A reminder, as the guide's event detail keeps it, for tomorrow's Evening News on News One (18:00 UTC).
        LocalDate tomorrow = LocalDate.now(ZoneOffset.UTC).plusDays(1);
        Reminder kept = new Reminder();
        // LocalDate prints as ISO year-month-day, so the id reads channel tag, date, then "1800"
        // for the start time.
        kept.setEventId("NEWS1-" + tomorrow + "-1800");
        kept.setEventTitle("Evening News");
        kept.setLongSynopsis("The main bulletin.");
        kept.setChannelTag("NEWS1");
        kept.setChannelName("News One");
        kept.setEventStartTime(ZonedDateTime.of(tomorrow, LocalTime.of(18, 0), ZoneOffset.UTC));
        kept.setReminderDuration(Duration.ofMinutes(60));
        // A lead time of 15 minutes is what the row shows as "15 minutes before".
        kept.setReminderBeforeTime(Duration.ofMinutes(15));
        // Adding the reminder directly skips the guide's UI; the list reads it back from this same
        // store.
        AppComponents.getAppManager().getReminderStore().addReminder(kept);

        Activity home = PhoneScreens.home();
        Activity more = PhoneScreens.tab(home, home.getString(R.string.nav_more));
        // The More tab's settings are a preference fragment held in the mobile_more_content
        // container.
        PreferenceFragmentCompat settings = (PreferenceFragmentCompat) ((FragmentActivity) more).getSupportFragmentManager()
                .findFragmentById(R.id.mobile_more_content);
        RecyclerView rows = settings.getListView();
        String title = settings.findPreference("pref_manage_reminders").getTitle().toString();
        // Scrolling first makes sure the reminders row is bound, so that it can be found by its
        // title.
        settings.scrollToPreference("pref_manage_reminders");
        // The title is read from the preference itself, so the match follows the current string
        // resources.
        rows.findContainingItemView(TvScreens.childWithText(rows, title)).performClick();
        Activity reminders = PhoneScreens.next(more);
        assertEquals(ManageRemindersActivity.class, reminders.getClass());

        RecyclerView list = reminders.findViewById(R.id.recycler_view_manager_reminders);
        // The list fills after the screen opens; it must hold exactly the one stored reminder.
        PhoneScreens.settle(() -> list.getChildCount() == 1);
        View row = list.getChildAt(0);
        assertEquals("Evening News", ((TextView) row.findViewById(R.id.reminder_title)).getText().toString());
        assertEquals("15 minutes before", ((TextView) row.findViewById(R.id.text_view_time_reminder)).getText().toString());

        row.performClick();
        Intent event = PhoneScreens.nextIntent(reminders);
        assertEquals(TvGuideItemDetailActivity.class.getName(), event.getComponent().getClassName());
        // Tapping the row opens the guide's event detail with the stored event id as "event_id".
        assertEquals("NEWS1-" + tomorrow + "-1800", event.getStringExtra("event_id"));

        row.findViewById(R.id.reminder_image_button_delete).performClick();
        // The delete button removes the row, and the list becomes empty.
        PhoneScreens.settle(() -> list.getChildCount() == 0);
        // With no reminders left, the empty text is shown in place of the list.
        assertEquals(View.VISIBLE, reminders.findViewById(R.id.manage_reminders_empty_text).getVisibility());
        // Deleting from the list also removes the reminder from the store.
        assertEquals(0, AppComponents.getAppManager().getReminderStore().getReminders().size());
    }
}
