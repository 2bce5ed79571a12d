/*
 * Adds a toggle to ReminderManager. A reminder not yet stored opens ReminderOptionsDialog with the
 * options its start time allows, while a stored one is cancelled.
 */
package com.seltetor.now.android.ui.mobile.tvguide;

import android.app.FragmentManager;
import android.content.Context;
import android.text.TextUtils;

import com.seltetor.now.android.AppComponents;
import com.seltetor.now.android.analytics.tracking.AnalyticsEvent;
import com.seltetor.now.android.analytics.tracking.AppSection;
import com.seltetor.now.android.pojos.Reminder;
import com.seltetor.now.android.utils.ReminderManager;

import java.util.HashMap;

public class TvGuideReminderManager extends ReminderManager {

    /**
     * Package-private, so only classes in this package can create one.
     */
    TvGuideReminderManager(Context context) {
        super(context);
    }

    @Deprecated
    public void toggleReminder(FragmentManager fragmentManager, Reminder reminder) {
        if (!isStored(reminder)) {
            // If isStillValid rejects the start time, the call has no effect.
            if (isStillValid(reminder.getEventStartTime())) {
                ReminderOptionsDialog dialog = ReminderOptionsDialog.newInstance(reminder,
                        getSelectableOptions(reminder.getEventStartTime()));
                dialog.show(fragmentManager, "reminder_dialog");

            }

        } else {
            // Cancels through the inherited reminderDatabase, then tracks the removal only when
            // the reminder has a title, with an empty attribute map.
            reminderDatabase.cancelReminder(reminder);

            if (!TextUtils.isEmpty(reminder.getEventTitle())) {
                AppComponents.getAppManager().getAnalytics().trackEvent(AnalyticsEvent.REMINDME_REMOVE, AppSection.LIVETV, new HashMap<>());
            }
        }
    }
}
