/*
 * Turns a reminder alarm broadcast into a notification. It reads the Reminder from a bundle extra
 * keyed by the Reminder class name, saves it through ReminderManager, and stops if the reminder
 * window has already ended. Otherwise it builds a pending intent that opens the TV guide item for
 * the event and posts the notification. The event id's hash is used both as the pending intent
 * request code and as the notification id, so a later reminder for the same event replaces the
 * earlier one. Any exception is caught and logged, so the receiver never crashes.
 */
package com.seltetor.now.android.receiver;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.seltetor.now.android.AppComponents;
import com.seltetor.now.android.pojos.Reminder;
import com.seltetor.now.android.utils.ReminderManager;

import com.seltetor.now.resources.AppDrawables;
import com.seltetor.now.resources.AppStrings;

import timber.log.Timber;
import org.threeten.bp.ZonedDateTime;

/**
 * Shows the notification for a scheduled event reminder
 */
public class ReminderAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        try {
            Bundle bundle = intent.getBundleExtra(Reminder.class.getName());


            String appName = (String) context.getText(AppStrings.app_name);

            // A missing bundle or reminder throws a NullPointerException here, which the catch
            // block logs.
            Reminder reminder = bundle.getParcelable("reminder_arg");
            ReminderManager reminderManager = new ReminderManager(context);


            // The reminder is saved before the passed-event check, so it is stored even when no
            // notification is shown.
            reminderManager.saveReminder(reminder);

            // Example: a start of 20:00 with a 30-minute reminder duration is skipped only once
            // the current time is after 20:30.
            boolean eventHasPassed = reminder.getEventStartTime().plus(reminder.getReminderDuration()).isBefore(ZonedDateTime.now());
            // When eventHasPassed is true the method returns without posting a notification.
            if (eventHasPassed) {
                Timber.d("This event has already passed");
                return;
            }

            String content = reminderManager.formatReminderLabel(reminder);

            Intent resultIntent = AppComponents.getAppManager().getNavigator(context).createTvGuideItemIntent(reminder.getEventId());

            // With FLAG_UPDATE_CURRENT and the same request code, a repeat reminder for the event
            // updates the existing pending intent's extras.
            PendingIntent resultPendingIntent =
                    PendingIntent.getActivity(
                            context,
                            reminder.getEventId().hashCode(),
                            resultIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                    );

            // Gets an instance of the NotificationManager service
            NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // Builds the notification and issues it.
            NotificationCompat.Builder builder =
                    new NotificationCompat.Builder(context, context.getString(AppStrings.channel_default_id))
                            .setSmallIcon(AppDrawables.ic_action_live_tv)
                            .setContentTitle(appName)
                            .setContentText(content)
                            .setAutoCancel(true)
                            .setContentIntent(resultPendingIntent)
                            .setDefaults(7);

            // This uses the same hash as the pending intent, so each event has at most one
            // notification showing.
            mNotifyMgr.notify(reminder.getEventId().hashCode(), builder.build());
        } catch (Exception e) {
            Timber.e(e);
        }
    }

}
