/*
 * Step 18 to 19: creates the Reminder class and copies rows from the reminder table of the app's
 * SQLite database into it. It also schedules an alarm through ReminderManager for each copied
 * reminder. The read opens the SQLite file read-only, checks sqlite_master for the table and maps
 * each row through column helpers that return null or 0 for absent columns. An exception while
 * reading is logged, and the reminders read before it are still migrated.
 */
package com.seltetor.now.android.core.realm.migrations;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.seltetor.now.android.AppComponents;
import com.seltetor.now.android.core.realm.Migration;
import com.seltetor.now.android.pojos.Reminder;
import com.seltetor.now.android.utils.ReminderManager;

import io.realm.RealmObjectSchema;
import io.realm.RealmSchema;
import io.realm.DynamicRealm;
import io.realm.DynamicRealmObject;
import io.realm.FieldAttribute;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.threeten.bp.Duration;
import org.threeten.bp.Instant;
import org.threeten.bp.ZonedDateTime;

public class RemindersMigration extends Migration {

    RemindersMigration() {
        super(18L);
    }

    private List<Reminder> readRemindersFromDatabase() {
        final List<Reminder> reminders = new ArrayList<>();

        // getDatabasePath resolves the fixed file name inside the app's database directory.
        final String dbPath = AppComponents.getAppManager()
                .getContext()
                .getDatabasePath("dstv.db")
                .getPath();
        // Opened read-only and closed by try-with-resources. A missing file makes openDatabase
        // throw, which the catch below logs, leaving an empty list.
        try (final SQLiteDatabase sqLiteDb = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READONLY)) {
            if (hasRemindersTable(sqLiteDb)) {
                final Cursor cursor = sqLiteDb.rawQuery("select * from reminder", null);

                try {
                    while (cursor.moveToNext()) {
                        Reminder reminder = new Reminder();
                        reminder.setEventId(getStringColumn(cursor, "event_id"));
                        reminder.setChannelTag(getStringColumn(cursor, "channel_tag"));
                        reminder.setChannelName(getStringColumn(cursor, "channel"));
                        reminder.setEventTitle(getStringColumn(cursor, "event_title"));
                        // A missing starts_at column yields null and requireNonNull then throws,
                        // ending the read while keeping the rows already added.
                        reminder.setEventStartTime(Objects.requireNonNull(getDateTimeColumn(cursor, "starts_at")));
                        // Units differ per column: reminder_before_time is read as minutes and
                        // reminder_event_duration as seconds, so 15 becomes a 15-minute lead and
                        // 3600 a one-hour duration.
                        reminder.setReminderBeforeTime(Duration.ofMinutes(getIntColumn(cursor, "reminder_before_time")));
                        reminder.setReminderDuration(Duration.ofSeconds(getIntColumn(cursor, "reminder_event_duration")));

                        reminders.add(reminder);
                    }
                } finally {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            timber.log.Timber.w(e, "Sqlite DB does not exists");
        }

        timber.log.Timber.v("Reminders to migrate: %s", reminders.size());

        return reminders;
    }

    /**
     * Treats the column as epoch milliseconds in the device's default zone, so 60000 is one minute
     * past the epoch in that zone.
     */
    private static ZonedDateTime getDateTimeColumn(Cursor cursor, String columnName) {
        int index = cursor.getColumnIndex(columnName);
        if (index != -1) {
            return ZonedDateTime.ofInstant(Instant.ofEpochMilli(cursor.getLong(index)), org.threeten.bp.ZoneId.systemDefault());
        } else {
            return null;
        }
    }

    /**
     * Returns 0 for an absent column, so a missing duration becomes zero length.
     */
    private static int getIntColumn(Cursor cursor, String columnName) {
        int index = cursor.getColumnIndex(columnName);
        if (index != -1) {
            return cursor.getInt(index);
        } else {
            return 0;
        }
    }

    private static String getStringColumn(Cursor cursor, String columnName) {
        int index = cursor.getColumnIndex(columnName);
        if (index != -1) {
            return cursor.getString(index);
        } else {
            return null;
        }
    }

    /**
     * Counts sqlite_master rows of type table named reminder using bound arguments. A null or
     * closed database, or an empty result, reports false.
     */
    private boolean hasRemindersTable(SQLiteDatabase database) {
        boolean tableExists = false;

        if (database != null && database.isOpen()) {
            Cursor cursor = database
                    .rawQuery("SELECT COUNT(*)" +
                            " FROM sqlite_master" +
                            " WHERE type = ? AND name = ?", new String[]{"table", "reminder"});

            if (!cursor.moveToFirst()) {
                cursor.close();
                return false;
            }

            int count = cursor.getInt(0);
            cursor.close();
            tableExists = count > 0;
        }
        return tableExists;
    }

    @Override
    protected void migrate(DynamicRealm realm) {
        final RealmSchema schema = realm.getSchema();
        final Context context = AppComponents.getAppManager().getContext();
        // An existing Reminder class ends the step before the SQLite read, so no rows are copied
        // and no alarms are scheduled.
        if (schema.contains("Reminder")) {
            return;
        }
        final RealmObjectSchema remindersSchema = schema.create("Reminder");
        remindersSchema.addField("eventId", String.class, FieldAttribute.PRIMARY_KEY);
        remindersSchema.addField("eventTitle", String.class);
        remindersSchema.addField("channelTag", String.class);
        remindersSchema.addField("channelName", String.class);
        // Times are stored as Long numbers: the start in epoch milliseconds, the lead time in
        // minutes and the duration in seconds, matching the conversions below.
        remindersSchema.addField("eventStartTime", Long.class, FieldAttribute.REQUIRED);
        remindersSchema.addField("reminderBeforeTimeInMinutes", Long.class, FieldAttribute.REQUIRED);
        remindersSchema.addField("reminderDurationInSeconds", Long.class, FieldAttribute.REQUIRED);
        remindersSchema.addField("longSynopsis", String.class);
        remindersSchema.addField("eventImageThumb", String.class);

        final List<Reminder> reminders = readRemindersFromDatabase();
        for (Reminder reminder : reminders) {
            timber.log.Timber.v("Migrating: %s", reminder.getEventId());
            // The event id becomes the primary key, so two SQLite rows sharing an event_id would
            // collide on the second createObject.
            final DynamicRealmObject reminderObject = realm.createObject("Reminder", reminder.getEventId());
            reminderObject.set("eventTitle", reminder.getEventTitle());
            reminderObject.set("channelTag", reminder.getChannelTag());
            reminderObject.set("channelName", reminder.getChannelName());
            // Converted back to the same units it was read in, so a start read as 1000 millis is
            // stored as 1000, and minutes and seconds round-trip the same way.
            reminderObject.set("eventStartTime", reminder.getEventStartTime().toInstant().toEpochMilli());
            reminderObject.set("reminderBeforeTimeInMinutes", reminder.getReminderBeforeTime().toMinutes());
            reminderObject.set("reminderDurationInSeconds", reminder.getReminderDuration().getSeconds());
            // longSynopsis and eventImageThumb are not read from SQLite above, so they carry
            // whatever the new Reminder object holds.
            reminderObject.set("longSynopsis", reminder.getLongSynopsis());
            reminderObject.set("eventImageThumb", reminder.getEventImageThumb());

            // Alarms are scheduled during the migration itself, before the realm open that
            // triggered it has finished.
            ReminderManager.scheduleAlarm(reminder, context);
        }

        timber.log.Timber.v("Migration complete");
    }
}
