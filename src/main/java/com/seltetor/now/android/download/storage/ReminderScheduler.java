/*
 * Keeps event reminders in the app's ReminderStore, looked up by event id, cancels their alarms
 * and tells local listeners when a reminder changes. Lookups and removals go straight to the
 * store, and getAllReminders returns a sorted copy of its values, which removeExpiredReminders
 * walks. cancelReminder ties these together: it cancels the matching AlarmManager broadcast, drops
 * the store entry, shows a toast and broadcasts the change. saveReminder only stores a reminder
 * and schedules no alarm.
 */
package com.seltetor.now.android.download.storage;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.seltetor.now.android.AppComponents;
import com.seltetor.now.android.pojos.Reminder;
import com.seltetor.now.android.receiver.ReminderAlarmReceiver;
import com.seltetor.now.android.utils.ReminderStore;

import core.ui.res.strings.AppStrings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.threeten.bp.ZonedDateTime;

public class ReminderScheduler {

    private final Context context;
    private final ReminderStore reminderStore;

    public ReminderScheduler(Context context) {
        this.context = context;
        // The store is fetched once at construction, so every method of this instance works on the
        // same store.
        this.reminderStore = AppComponents.getAppManager().getReminderStore();
    }

    public static void broadcastReminderChange(Context context, String id, boolean isSet) {
        // TextUtils.isEmpty covers both null and empty ids, so such calls only log and send
        // nothing.
        if (TextUtils.isEmpty(id)) {
            timber.log.Timber.d("EventDto id is null");
            return;
        }
        timber.log.Timber.d("Broadcasting reminder action: %s", id);
        Intent intent = new Intent();
        intent.setAction("broadcastReminderAction");
        intent.putExtra("broadcast_event_id", id);
        intent.putExtra("is_set", isSet);
        // The intent is sent through LocalBroadcastManager, so only receivers registered for this
        // action inside the app process get it.
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    private boolean hasReminder(String key) {
        HashMap<String, Reminder> reminders = reminderStore.getReminders();
        return reminders.containsKey(key);
    }

    private void removeReminder(String eventId) {
        reminderStore.removeReminder(eventId);
    }

    public static List<Reminder> getAllReminders() {
        HashMap<String, Reminder> eventReminders
                = AppComponents.getAppManager().getReminderStore().getReminders();
        List<Reminder> allEventReminders = new ArrayList<>(eventReminders.values());
        // Collections.sort uses Reminder's own ordering. The list is a new copy, so removing
        // entries from the store while walking it does not disturb the loop.
        Collections.sort(allEventReminders);
        return allEventReminders;
    }

    public boolean isReminderSet(String id) {
        return hasReminder(id);
    }

    public void removeExpiredReminders(ZonedDateTime now) {
        List<Reminder> reminders = getAllReminders();
        for (Reminder reminder : reminders) {
            ZonedDateTime isInPastDateTime = reminder.getEventStartTime()
                    .plus(reminder.getReminderDuration());
            // A reminder is removed once the event start plus the reminder duration lies strictly
            // before now. For example, a start of 18:00 with a 30-minute duration gives 18:30: a
            // now of 18:31 removes it, while exactly 18:30 keeps it.
            if (isInPastDateTime.isBefore(now))
                removeReminder(reminder.getEventId());
        }
    }

    public void cancelReminder(Reminder reminder) {
        // When the id is not in the store, nothing happens: no alarm call, no toast and no
        // broadcast.
        if (isReminderSet(reminder.getEventId())) {
            Intent alarmIntent = new Intent(context, ReminderAlarmReceiver.class);
            // AlarmManager.cancel removes only alarms whose PendingIntent matches this one,
            // meaning the same request code (the event id's hashCode) and an equal intent; extras
            // are not compared.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(
                    context,
                    reminder.getEventId().hashCode(),
                    alarmIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
            );
            final AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (am != null) {
                am.cancel(pendingIntent);
            }
            removeReminder(reminder.getEventId());
            Toast.makeText(
                    context,
                    context.getString(AppStrings.reminder_about) + " "
                            + reminder.getEventTitle() + " "
                            + context.getString(AppStrings.reminder_removed),
                    Toast.LENGTH_LONG
            ).show();
            broadcastReminderChange(context, reminder.getEventId(), false);
        }
    }

    public void saveReminder(Reminder reminder) {
        // Only persists the reminder, after which isReminderSet reports it.
        reminderStore.addReminder(reminder);
    }


}
