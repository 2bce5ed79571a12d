/*
 * Persists reminders through ReminderScheduler and sets one alarm per reminder, which wakes
 * ReminderAlarmReceiver ahead of the event. Labels come from two parallel resource arrays, option
 * values in minutes and their display texts, matched by index, so both arrays need the same length
 * and order. Static helpers schedule a single alarm, purge expired reminders and re-arm every
 * stored reminder after boot.
 */
package com.seltetor.now.android.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.seltetor.now.android.download.storage.ReminderScheduler;
import com.seltetor.now.android.pojos.Reminder;
import com.seltetor.now.android.pojos.ReminderOption;
import com.seltetor.now.android.receiver.ReminderAlarmReceiver;

import app.res.shared.android.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import timber.log.Timber;
import org.threeten.bp.chrono.ChronoZonedDateTime;

public class ReminderManager {

    private final String reminderMessageFormat;
    private final String reminderSetFormat;
    /**
     * Must be sorted ascending, because formatReminderLabel and formatReminderBefore binary-search
     * it.
     */
    private final int[] reminderOptionValues;
    private final String[] reminderOptionTexts;

    protected final ReminderScheduler reminderDatabase;

    public ReminderManager(Context context) {
        reminderDatabase = new ReminderScheduler(context);
        reminderMessageFormat = context.getString(R.string.reminder_message_format);
        reminderSetFormat = context.getString(R.string.reminder_set_format);
        reminderOptionValues = context.getResources().getIntArray(R.array.reminder_options);
        reminderOptionTexts = context.getResources().getStringArray(R.array.reminder_options_text);
    }

    public static void scheduleAlarm(Reminder reminder, Context context) {
        // The alarm time is the event start minus the lead time. Example: an event at 20:00 with a
        // 15-minute lead fires from about 19:45.
        ChronoZonedDateTime startTime = reminder.getEventStartTime().minus(reminder.getReminderBeforeTime());
        Bundle bundle = new Bundle();
        bundle.putParcelable("reminder_arg", reminder);
        Intent intent = new Intent(context, ReminderAlarmReceiver.class);
        intent.putExtra(Reminder.class.getName(), bundle);
        // The request code is the event id's hash, so scheduling the same event again replaces its
        // pending alarm under FLAG_UPDATE_CURRENT instead of adding a second one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, reminder.getEventId().hashCode(), intent, PendingIntent.FLAG_IMMUTABLE|PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (am != null) {
            // setWindow lets the system deliver the alarm anywhere within one minute after
            // startTime.
            am.setWindow(AlarmManager.RTC_WAKEUP, startTime.toInstant().toEpochMilli(), 60 * 1000, pendingIntent);
            Timber.d("Created alarm for reminder: %s", reminder.getEventTitle());
        } else {
            Timber.e("AlarmManager not available. Cannot set reminder.");
        }
    }

    public static void deleteOldReminders(Context context) {

        Timber.d("Old reminders deleting function");
        ReminderScheduler reminderScheduler = new ReminderScheduler(context);
        reminderScheduler.removeExpiredReminders(org.threeten.bp.ZonedDateTime.now());
    }

    public static void rescheduleAllOnBoot(Context context) {
        // A null list from the scheduler only logs a warning, and no alarms are set.
        List<Reminder> reminders = ReminderScheduler.getAllReminders();
        if (reminders == null) {
            Timber.w("Couldn't load reminders");
        } else {
            Timber.i("Alarms, size in db: %s", reminders.size());
            for (Reminder reminder : reminders) {
                Timber.i("Setting alarm for Reminder from boot: %s", reminder.getEventTitle());
                ReminderManager.scheduleAlarm(reminder, context);
                Timber.i("Alarm scheduling: %s", reminder.getEventTitle());
            }
        }
    }

    public boolean isStillValid(org.threeten.bp.ZonedDateTime startTime) {
        // Example: an event starting in 30 seconds is already invalid, because one minute earlier
        // lies in the past.
        startTime = startTime.minusMinutes(1);
        return !startTime.isBefore(org.threeten.bp.ZonedDateTime.now());
    }

    @Deprecated
    public void addReminder(Context context, Reminder reminder) {
        Timber.d("Creating event for %s", reminder.getEventId());
        // The reminder is saved before its alarm is set, then the user sees a toast and a change
        // broadcast with a true flag goes out.
        reminderDatabase.saveReminder(reminder);
        scheduleAlarm(reminder, context);
        String alertMessage =  context.getString(R.string.reminder_you_will_be_reminded_about) + " "
                + reminder.getEventTitle() + " "
                + formatReminderBefore(reminder.getReminderBeforeTime().toMinutes()) + " "
                + context.getString(R.string.reminder_before_it_starts);
        Toast.makeText(context, alertMessage, Toast.LENGTH_LONG).show();
        ReminderScheduler.broadcastReminderChange(context, reminder.getEventId(), true);
    }

    public String formatReminderLabel(Reminder reminder) {
        // The lead time in minutes must equal one of the option values; otherwise binarySearch
        // returns a negative index and the text lookup throws.
        int position = Arrays.binarySearch(reminderOptionValues, (int)reminder.getReminderBeforeTime().toMinutes());
        return String.format(reminderMessageFormat, reminder.getEventTitle(), reminderOptionTexts[position]);
    }

    public ArrayList<ReminderOption> getSelectableOptions(org.threeten.bp.ZonedDateTime eventStartTime) {
        org.threeten.bp.ZonedDateTime now = org.threeten.bp.ZonedDateTime.now();

        ArrayList<ReminderOption> ret = new ArrayList<>();
        // Only options whose alarm time is still in the future are offered. Example: with values
        // 5, 15 and 60 and an event 20 minutes away, only 5 and 15 are kept.
        for (int i = 0; i < reminderOptionValues.length; i++) {
            int optionValue = reminderOptionValues[i];
            org.threeten.bp.ZonedDateTime alarmTime = eventStartTime.minusMinutes(optionValue);
            if (alarmTime.isAfter(now))
                ret.add(new ReminderOption(String.format(reminderSetFormat, reminderOptionTexts[i]).toUpperCase(), optionValue));
        }
        return ret;
    }

    public String formatReminderBefore(long timeOffset) {
        // The same lookup rule applies: timeOffset must be one of the option values.
        int position = Arrays.binarySearch(reminderOptionValues, (int)timeOffset);
        return String.format(reminderSetFormat, reminderOptionTexts[position]);
    }

    /**
     * Return whether a reminder is set for this reminder's event or not.
     */
    public boolean isStored(Reminder reminder) {
        return reminderDatabase.isReminderSet(reminder.getEventId());
    }

    public void saveReminder(Reminder reminder) {
        reminderDatabase.saveReminder(reminder);
    }
}
