/*
 * Stores and reads third-party data usages in the tpd_usages table for Room. On write, the time
 * becomes a millisecond timestamp through DateConverters and the nested query map becomes JSON
 * through JsonMapCodec; read reverses both. getUsages re-runs its query each time the table
 * changes, so every insert, delete or clear reaches its subscribers. insertUsage adds a row and
 * trims the table to the newest limit rows inside one transaction.
 */
package com.welredor.android.usage.tpd;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.welredor.android.common.room.converter.DateConverters;
import com.welredor.android.common.room.converter.JsonMapCodec;
import com.welredor.android.thirdpartydata.db.model.PendingUsage;

import io.reactivex.Flowable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * [TpdUsageDao] over the `tpd_usages` table (id, time in ms, userId, queryUsages as JSON).
 */
public final class TpdUsageDao_Impl implements TpdUsageDao {
    /**
     * Shared by every method: it compiles the statements, opens the transactions and is what the
     * Flowable watches for table changes.
     */
    private final RoomDatabase database;

    /**
     * Built once in the constructor and reused for each insert; its INSERT has no id column, so
     * SQLite assigns the id and PendingUsage.id is ignored on write.
     */
    private final EntityInsertionAdapter<PendingUsage> insertAdapter;

    public TpdUsageDao_Impl(RoomDatabase database) {
        this.database = database;
        this.insertAdapter = new EntityInsertionAdapter<PendingUsage>(database) {
            @Override
            public String createQuery() {
                return "INSERT INTO `tpd_usages` (`time`,`userId`,`queryUsages`) VALUES (?,?,?)";
            }

            @Override
            @SuppressWarnings("unchecked")
            public void bind(SupportSQLiteStatement stmt, PendingUsage value) {
                stmt.bindLong(1, DateConverters.toTimestamp(value.getTime()));
                stmt.bindString(2, value.getUserId());
                // Casting through a wildcard lets the nested Map of Maps of Lists pass as
                // Map<String, Object>, which flatten takes and serializes whole as JSON.
                stmt.bindString(3, JsonMapCodec.INSTANCE.flatten((Map<String, Object>) (Map<String, ?>) value.getQueryUsages()));
            }
        };
    }

    @Override
    public Flowable<List<PendingUsage>> getUsages() {
        // createFlowable watches the tpd_usages table name and calls the callable again after each
        // change to it, so one subscriber can see many lists.
        return RxRoom.createFlowable(database, new String[]{"tpd_usages"}, () -> {
            // Ordering by time and then by id gives rows with equal times a fixed order, lowest id
            // first.
            final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM tpd_usages ORDER BY time ASC, id ASC", 0);
            final Cursor cursor = DBUtil.query(database, query, false, null);
            try {
                // An empty table gives an empty list, not null.
                final List<PendingUsage> result = new ArrayList<>(cursor.getCount());
                while (cursor.moveToNext()) {
                    result.add(read(cursor));
                }
                return result;
            } finally {
                // The cursor is closed and the query handed back to its pool even when reading a
                // row throws.
                cursor.close();
                query.release();
            }
        });
    }

    @SuppressWarnings("unchecked")
    private static PendingUsage read(Cursor cursor) {
        // Columns are found by name, so the column order of SELECT * doesn't matter; a missing
        // column throws.
        final Map<String, ?> usages = JsonMapCodec.INSTANCE.fromJson(cursor.getString(cursor.getColumnIndexOrThrow("queryUsages")));
        // The cast is unchecked: the nested types are taken on trust from how bind wrote the JSON.
        return new PendingUsage(
                cursor.getLong(cursor.getColumnIndexOrThrow("id")),
                DateConverters.toDate(cursor.getLong(cursor.getColumnIndexOrThrow("time"))),
                cursor.getString(cursor.getColumnIndexOrThrow("userId")),
                (Map<String, Map<String, List<String>>>) usages);
    }

    /**
     * Used inside finally blocks, where an IOException from close would otherwise replace the
     * outcome of the statement.
     */
    private static void closeQuietly(SupportSQLiteStatement stmt) {
        try {
            stmt.close();
        } catch (IOException ignored) {
        }
    }

    @Override
    public List<Long> insertUsage(int limit, PendingUsage usage) {
        // Throws if called inside a suspending transaction, which this blocking transaction can't
        // join.
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            // The row goes in before the trim, so it counts toward limit. If it is older than
            // limit other rows, the trim deletes it again.
            final long id = insertAdapter.insertAndReturnId(usage);
            final SupportSQLiteStatement stmt = database.compileStatement(
                    "DELETE FROM tpd_usages WHERE id NOT IN (SELECT id FROM tpd_usages ORDER BY time DESC, id DESC LIMIT ?)");
            try {
                stmt.bindLong(1, limit);
                stmt.executeUpdateDelete();
            } finally {
                closeQuietly(stmt);
            }
            // Marked successful only after both steps. If either step throws, endTransaction rolls
            // back, and the insert is undone too.
            database.setTransactionSuccessful();
            return Collections.singletonList(id);
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void delete(PendingUsage usage) {
        database.assertNotSuspendingTransaction();
        // Only the id is matched; if no row has that id, nothing changes.
        final SupportSQLiteStatement stmt = database.compileStatement("DELETE FROM tpd_usages WHERE id = ?");
        stmt.bindLong(1, usage.getId());
        database.beginTransaction();
        try {
            stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            closeQuietly(stmt);
            database.endTransaction();
        }
    }

    @Override
    public void clear() {
        database.assertNotSuspendingTransaction();
        // With no WHERE clause every row goes, and getUsages subscribers then get an empty list.
        final SupportSQLiteStatement stmt = database.compileStatement("DELETE FROM tpd_usages");
        database.beginTransaction();
        try {
            stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            closeQuietly(stmt);
            database.endTransaction();
        }
    }
}
