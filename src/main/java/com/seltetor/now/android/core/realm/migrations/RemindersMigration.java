package com.seltetor.now.android.core.realm.migrations;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.seltetor.now.android.AppComponents;
import com.seltetor.now.android.core.realm.Migration;
import com.seltetor.now.android.pojos.Reminder;
import com.seltetor.now.android.utils.ReminderManager;

import io.realm.b1;
import io.realm.d1;
import io.realm.n;
import io.realm.p;
import io.realm.q;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.threeten.bp.c_2;
import org.threeten.bp.d_2;
import org.threeten.bp.s;

/**
 * Step 18 to 19 creates the Reminder schema and copies rows from the SQLite reminder table into
 * it.
 */
public class RemindersMigration extends Migration {

    RemindersMigration() {
        super(18L);
    }

    /**
     * Any failure, such as a missing database file, is logged and ends the read. The rows
     * collected so far are still returned.
     */
    private List<Reminder> readRemindersFromDatabase() {
        final List<Reminder> reminders = new ArrayList<>();

        final String dbPath = AppComponents.getAppManager()
                .getContext()
                .getDatabasePath("dstv.db")
                .getPath();
        // Opened read-only; this file is only read here.
        try (final SQLiteDatabase sqLiteDb = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READONLY)) {
            if (hasRemindersTable(sqLiteDb)) {
                final Cursor cursor = sqLiteDb.rawQuery("select * from reminder", null);

                while (cursor.moveToNext()) {
                    Reminder reminder = new Reminder();
                    reminder.setEventId(getStringColumn(cursor, "event_id"));
                    reminder.setChannelTag(getStringColumn(cursor, "channel_tag"));
                    reminder.setChannelName(getStringColumn(cursor, "channel"));
                    reminder.setEventTitle(getStringColumn(cursor, "event_title"));
                    // A missing starts_at column throws here, is caught below, and ends the read.
                    reminder.setEventStartTime(Objects.requireNonNull(getDateTimeColumn(cursor, "starts_at")));
                    reminder.setReminderBeforeTime(c_2.y(getIntColumn(cursor, "reminder_before_time")));
                    reminder.setReminderDuration(c_2.C(getIntColumn(cursor, "reminder_event_duration")));

                    reminders.add(reminder);
                }

                cursor.close();
            }
        } catch (Exception e) {
            timber.log.Timber.w(e, "Sqlite DB does not exists");
        }

        timber.log.Timber.v("Reminders to migrate: %s", reminders.size());

        return reminders;
    }

    /**
     * Returns null when the column is absent.
     */
    private static s getDateTimeColumn(Cursor cursor, String columnName) {
        int index = cursor.getColumnIndex(columnName);
        if (index != -1) {
            return s.k0(d_2.H(cursor.getLong(index)), org.threeten.bp.p.D());
        } else {
            return null;
        }
    }

    /**
     * A missing column reads as 0.
     */
    private static int getIntColumn(Cursor cursor, String columnName) {
        int index = cursor.getColumnIndex(columnName);
        if (index != -1) {
            return cursor.getInt(index);
        } else {
            return 0;
        }
    }

    /**
     * A missing column reads as null.
     */
    private static String getStringColumn(Cursor cursor, String columnName) {
        int index = cursor.getColumnIndex(columnName);
        if (index != -1) {
            return cursor.getString(index);
        } else {
            return null;
        }
    }

    /**
     * Counts sqlite_master entries of type table named reminder. Returns false when the database
     * is null or closed, or the query gives no row.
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
    protected void migrate(n realm) {
        final d1 schema = realm.F();
        final Context context = AppComponents.getAppManager().getContext();
        // If Reminder already exists, the SQLite rows are not read and no alarms are scheduled.
        if (schema.c("Reminder")) {
            return;
        }
        final b1 remindersSchema = schema.d("Reminder");
        // eventId is the primary key, so each event holds at most one reminder.
        remindersSchema.a("eventId", String.class, q.PRIMARY_KEY);
        remindersSchema.a("eventTitle", String.class);
        remindersSchema.a("channelTag", String.class);
        remindersSchema.a("channelName", String.class);
        remindersSchema.a("eventStartTime", Long.class, q.REQUIRED);
        remindersSchema.a("reminderBeforeTimeInMinutes", Long.class, q.REQUIRED);
        remindersSchema.a("reminderDurationInSeconds", Long.class, q.REQUIRED);
        remindersSchema.a("longSynopsis", String.class);
        remindersSchema.a("eventImageThumb", String.class);

        final List<Reminder> reminders = readRemindersFromDatabase();
        for (Reminder reminder : reminders) {
            timber.log.Timber.v("Migrating: %s", reminder.getEventId());
            // The object is created with the event id as its primary key value.
            final p reminderObject = realm.O("Reminder", reminder.getEventId());
            reminderObject.R1("eventTitle", reminder.getEventTitle());
            reminderObject.R1("channelTag", reminder.getChannelTag());
            reminderObject.R1("channelName", reminder.getChannelName());
            reminderObject.R1("eventStartTime", reminder.getEventStartTime().I().Y());
            reminderObject.R1("reminderBeforeTimeInMinutes", reminder.getReminderBeforeTime().O());
            reminderObject.R1("reminderDurationInSeconds", reminder.getReminderDuration().r());
            // The reader never sets longSynopsis or eventImageThumb, so these carry whatever a new
            // Reminder holds.
            reminderObject.R1("longSynopsis", reminder.getLongSynopsis());
            reminderObject.R1("eventImageThumb", reminder.getEventImageThumb());

            // The alarm is scheduled inside the migration, once per copied reminder.
            ReminderManager.scheduleAlarm(reminder, context);
        }

        timber.log.Timber.v("Migration complete");
    }
}
