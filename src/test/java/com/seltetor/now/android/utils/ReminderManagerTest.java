/*
 * Adds a reminder through ReminderManager and checks that it is stored and that an alarm is set 15
 * minutes before the event start. It then cancels that alarm and runs SetAlarmsForRemindersWorker
 * to set it again from the stored reminders. Next it fires the alarm's saved intent at
 * ReminderAlarmReceiver, which posts a notification whose id is the event id's hashCode. A second
 * intent carrying a reminder for an event that started three hours ago posts nothing.
 */
package com.seltetor.now.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Intent;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import com.seltetor.now.android.AppComponents;
import com.seltetor.now.android.pojos.Reminder;
import com.seltetor.now.android.receiver.ReminderAlarmReceiver;
import com.seltetor.now.android.repository.worker.SetAlarmsForRemindersWorker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlarmManager;
import org.threeten.bp.Duration;
import org.threeten.bp.ZonedDateTime;

import java.util.Collections;
import java.util.UUID;

/**
 * A reminder sets an alarm its offset before the event, the alarms come back after a reboot,
 * and the alarm notifies, unless the event is over.
 */
@RunWith(RobolectricTestRunner.class)
public class ReminderManagerTest {

    /**
     * Every reminder built here reminds 15 minutes before its start and lasts 60 minutes; only the
     * id and the start differ.
     */
    private static Reminder reminder(String id, ZonedDateTime start) {
        Reminder reminder = new Reminder();
        reminder.setEventId(id);
        reminder.setEventTitle("Evening News");
        reminder.setChannelTag("NEWS1");
        reminder.setEventStartTime(start);
        reminder.setReminderBeforeTime(Duration.ofMinutes(15));
        reminder.setReminderDuration(Duration.ofMinutes(60));
        return reminder;
    }

    @Test
    public void alarmBeforeTheEventRescheduledAfterBootAndNotified() {
        AppComponents app = AppComponents.getInstance();
        ShadowAlarmManager alarms = Shadows.shadowOf(app.getSystemService(AlarmManager.class));
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        ZonedDateTime start = ZonedDateTime.now().plusHours(2);
        Reminder reminder = reminder("NEWS1-evening", start);

        new ReminderManager(app).addReminder(app, reminder);
        assertTrue(new ReminderManager(app).isStored(reminder));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // The trigger time is the start minus the 15-minute offset, in epoch milliseconds, so an
        // event two hours ahead gives an alarm one hour 45 minutes from now.
        assertEquals(start.minusMinutes(15).toInstant().toEpochMilli(), alarm.getTriggerAtMs());

        // Cancelling the alarm clears it from the alarm manager, as a reboot would, so the worker
        // below has to schedule it again.
        app.getSystemService(AlarmManager.class).cancel(alarm.operation);
        assertNull(alarms.getNextScheduledAlarm());
        ListenableWorker.Result result = new SetAlarmsForRemindersWorker(app, new WorkerParameters(UUID.randomUUID(), Data.EMPTY,
                Collections.emptyList(), new WorkerParameters.RuntimeExtras(), 0, Runnable::run, null, null, null, null)).doWork();
        assertEquals(ListenableWorker.Result.success(), result);
        alarm = alarms.getNextScheduledAlarm();
        assertEquals(start.minusMinutes(15).toInstant().toEpochMilli(), alarm.getTriggerAtMs());

        // The pending intent's saved intent is what the alarm would deliver to the receiver.
        Intent fired = Shadows.shadowOf(alarm.operation).getSavedIntent();
        new ReminderAlarmReceiver().onReceive(app, fired);
        assertNotNull(Shadows.shadowOf(notifications).getNotification("NEWS1-evening".hashCode()));
        assertTrue("the fired reminder stays stored", new ReminderManager(app).isStored(reminder));

        // The copy keeps the fired intent's action and target, but the reminder bundle is replaced
        // with one whose event began three hours ago.
        Intent past = new Intent(fired);
        android.os.Bundle bundle = new android.os.Bundle();
        bundle.putParcelable("reminder_arg", reminder("NEWS1-morning", ZonedDateTime.now().minusHours(3)));
        past.putExtra(Reminder.class.getName(), bundle);
        new ReminderAlarmReceiver().onReceive(app, past);
        assertNull(Shadows.shadowOf(notifications).getNotification("NEWS1-morning".hashCode()));
    }
}
