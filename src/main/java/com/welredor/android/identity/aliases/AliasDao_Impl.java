/*
 * Implements AliasDao over the `aliases` table with Room. One EntityInsertionAdapter writes rows
 * as INSERT OR REPLACE, converting expiry through DateConverters. The read returns an RxRoom
 * Flowable that re-runs its query whenever the invalidation tracker reports a change to `aliases`.
 * Each write runs in its own transaction on the shared RoomDatabase, and statements are closed
 * quietly by closeStatement.
 */
package com.welredor.android.identity.aliases;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.welredor.android.alias.AliasEntity;
import com.welredor.android.common.room.converter.DateConverters;

import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * [AliasDao] over the `aliases` table (tag primary key, name, priority, expiry in ms).
 */
public final class AliasDao_Impl implements AliasDao {
    private final RoomDatabase database;

    /**
     * Because of OR REPLACE and the tag primary key, inserting an alias whose tag is already
     * stored replaces that row rather than failing.
     */
    private final EntityInsertionAdapter<AliasEntity> insertAdapter;

    public AliasDao_Impl(RoomDatabase database) {
        this.database = database;
        this.insertAdapter = new EntityInsertionAdapter<AliasEntity>(database) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `aliases` (`tag`,`name`,`priority`,`expiry`) VALUES (?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, AliasEntity value) {
                stmt.bindString(1, value.getTag());
                stmt.bindString(2, value.getName());
                // A null priority is stored as NULL; otherwise the Integer is unboxed into a long.
                if (value.getPriority() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindLong(3, value.getPriority());
                }
                // Aliases stored with a NULL expiry never match `expiry <= ?` in
                // removeExpiredAliases, since comparing NULL is never true.
                final Long expiry = DateConverters.toTimestamp(value.getExpiry());
                if (expiry == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindLong(4, expiry);
                }
            }
        };
    }

    @Override
    public Flowable<List<AliasEntity>> aliases() {
        return RxRoom.createFlowable(database, new String[]{"aliases"}, () -> {
            final RoomSQLiteQuery query = RoomSQLiteQuery.acquire(
                    "SELECT * FROM aliases ORDER BY expiry IS NULL, expiry ASC", 0);
            final Cursor cursor = DBUtil.query(database, query, false, null);
            try {
                final List<AliasEntity> result = new ArrayList<>(cursor.getCount());
                while (cursor.moveToNext()) {
                    result.add(new AliasEntity(
                            cursor.getString(cursor.getColumnIndexOrThrow("tag")),
                            cursor.getString(cursor.getColumnIndexOrThrow("name")),
                            cursor.isNull(cursor.getColumnIndexOrThrow("priority")) ? null : cursor.getInt(cursor.getColumnIndexOrThrow("priority")),
                            DateConverters.toDate(cursor.isNull(cursor.getColumnIndexOrThrow("expiry")) ? null : cursor.getLong(cursor.getColumnIndexOrThrow("expiry")))));
                }
                return result;
            } finally {
                // The finally block closes the cursor and releases the query back to Room's pool,
                // even when row mapping throws.
                cursor.close();
                query.release();
            }
        });
    }

    @Override
    public List<Long> insertAliases(AliasEntity... aliases) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            // The returned ids follow the order of the varargs; an empty call returns an empty
            // list.
            final List<Long> ids = insertAdapter.insertAndReturnIdsList(Arrays.asList(aliases));
            database.setTransactionSuccessful();
            return ids;
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void deleteAlias(String tag) {
        database.assertNotSuspendingTransaction();
        // Deleting a tag that is not stored changes zero rows and raises no error.
        final SupportSQLiteStatement stmt = database.compileStatement("DELETE FROM aliases WHERE tag = ?");
        stmt.bindString(1, tag);
        database.beginTransaction();
        try {
            stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            closeStatement(stmt);
        }
    }

    @Override
    public List<String> removeExpiredAliases(long time) {
        database.assertNotSuspendingTransaction();
        // The select and the delete use the same predicate inside one transaction, so they commit
        // or roll back together. With time 1000 and expiries 900, 1000, 1100 and NULL, the aliases
        // expiring at 900 and 1000 are returned and deleted.
        database.beginTransaction();
        try {
            final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT tag FROM aliases WHERE expiry <= ?", 1);
            query.bindLong(1, time);
            final List<String> tags = new ArrayList<>();
            final Cursor cursor = DBUtil.query(database, query, false, null);
            try {
                while (cursor.moveToNext()) {
                    // The query selects only tag, so it is column 0.
                    tags.add(cursor.getString(0));
                }
            } finally {
                cursor.close();
                query.release();
            }
            final SupportSQLiteStatement stmt = database.compileStatement("DELETE FROM aliases WHERE expiry <= ?");
            try {
                stmt.bindLong(1, time);
                stmt.executeUpdateDelete();
            } finally {
                closeStatement(stmt);
            }
            database.setTransactionSuccessful();
            return tags;
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Exceptions from close are swallowed, so a failing close cannot replace the method's result
     * or an exception already in flight.
     */
    private static void closeStatement(SupportSQLiteStatement stmt) {
        try {
            stmt.close();
        } catch (Exception ignored) {
        }
    }
}
