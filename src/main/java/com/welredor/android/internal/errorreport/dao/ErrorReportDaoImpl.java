/*
 * Room data access for the `errors` table, built on the abstract ErrorReportDao. Every method
 * sends its SQL through the shared RoomDatabase. Writes run through CoroutinesRoom.execute and
 * wrap their statement in an explicit transaction, the count runs as a cancellable suspending
 * read, and observeAll returns a Flow that re-runs its query whenever the table changes. Rows map
 * to ErrorEntity column by column: Platform and HostApp are stored as strings through their
 * converters, dates as epoch milliseconds and isPublished as 0 or 1. pruneAndInsert runs the base
 * class's own implementation inside one Room transaction.
 */
package com.welredor.android.internal.errorreport.dao;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomDatabaseKt;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;

import androidx.sqlite.db.SupportSQLiteStatement;

import com.welredor.android.common.room.converter.DateConverters;
import com.welredor.android.common.room.converter.PlatformConverter;
import com.welredor.android.internal.errorreporting.db.model.ErrorEntity;
import com.welredor.android.internal.errorreporting.db.model.HostApp;
import com.welredor.android.internal.errorreporting.db.model.HostAppConverter;
import com.welredor.android.platform.Platform;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.flow.Flow;

public final class ErrorReportDaoImpl extends ErrorReportDao {
    /**
     * The database that every query, statement and transaction in this class runs against.
     */
    private final RoomDatabase __db;
    /**
     * Prepared INSERT for one ErrorEntity; the bind order in bind must match the column list in
     * createQuery.
     */
    private final EntityInsertionAdapter<ErrorEntity> __insertionAdapterOfErrorEntity;
    /**
     * Reusable delete-by-age statement; each use must pair acquire with release so the shared
     * compiled statement is handed back for the next call.
     */
    private final SharedSQLiteStatement __deleteOlderStatement;

    public ErrorReportDaoImpl(final RoomDatabase database) {
        this.__db = database;
        this.__insertionAdapterOfErrorEntity = new EntityInsertionAdapter<ErrorEntity>(database) {
            @Override
            public String createQuery() {
                // INSERT OR ABORT makes a constraint conflict fail the insert instead of replacing
                // the row; nullif(?, 0) writes an id of 0 as NULL rather than as 0.
                return "INSERT OR ABORT INTO `errors` (`id`,`platform`,`sdkVersion`,`qlRuntimeVersion`,`welredorJavascriptVersion`,`timeStamp`,`userId`,`errorMessage`,`stackTrace`,`additionDetails`,`hostApp`,`device`,`isPublished`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, ErrorEntity value) {
                // Parameters are 1-based and follow the column order above, from id at 1 to
                // isPublished at 13.
                statement.bindLong(1, value.getId());
                // Platform is stored as the converter's string form, and a null result becomes SQL
                // NULL.
                final String _tmp =
                        PlatformConverter.instance.serialize(value.getPlatform());
                if (_tmp == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, _tmp);
                }
                if (value.getSdkVersion() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, value.getSdkVersion());
                }
                if (value.getQlRuntimeVersion() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, value.getQlRuntimeVersion());
                }
                if (value.getWelredorJavascriptVersion() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, value.getWelredorJavascriptVersion());
                }
                // The timestamp is stored as epoch milliseconds; for example, a Date 1500 ms after
                // the epoch binds 1500, and a null Date binds NULL.
                final Long _tmp_1 =
                        DateConverters.instance.toTimestamp(value.getTimeStamp());
                if (_tmp_1 == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindLong(6, _tmp_1);
                }
                if (value.getUserId() == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, value.getUserId());
                }
                if (value.getErrorMessage() == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, value.getErrorMessage());
                }
                if (value.getStackTrace() == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, value.getStackTrace());
                }
                if (value.getAdditionDetails() == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindString(10, value.getAdditionDetails());
                }
                // HostApp is stored as its converter's string form, or as NULL when the converter
                // returns null.
                final String _tmp_2 =
                        HostAppConverter.instance.serialize(value.getHostApp());
                if (_tmp_2 == null) {
                    statement.bindNull(11);
                } else {
                    statement.bindString(11, _tmp_2);
                }
                if (value.getDevice() == null) {
                    statement.bindNull(12);
                } else {
                    statement.bindString(12, value.getDevice());
                }
                // SQLite has no boolean type, so the flag is stored as 1 for true and 0 for false;
                // observeAll reads any nonzero value back as true.
                final int _tmp_3 = value.isPublished() ? 1 : 0;
                statement.bindLong(13, _tmp_3);
            }
        };
        // The delete-all statement is created but never kept or used.
        new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "\n        DELETE FROM errors\n    ";
            }
        };
        // Deletes every row whose timeStamp is earlier than the bound epoch-millisecond value; the
        // statement is compiled once and shared across calls to deleteBefore.
        this.__deleteOlderStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "\n        DELETE FROM errors\n        WHERE id IN ( SELECT id\n                      FROM errors\n                      WHERE timeStamp < ?)\n    ";
            }
        };
    }

    /**
     * Reports no converter classes for the database to supply, because the converters here are
     * reached directly through their instance fields.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.<Class<?>>emptyList();
    }

    /**
     * Counts the rows whose timeStamp is at or after the given date and returns the count through
     * the coroutine continuation.
     */
    @Override
    protected Object countBefore(final Date before, final Continuation<? super Integer> continuation) {
        // The comparison is >=, so a row stamped exactly at `before` is counted; a null date binds
        // NULL, and no row matches a comparison with NULL, so the count is 0.
        final String _sql = "\n        SELECT count(*) FROM errors\n        WHERE timeStamp >= ?\n        ";
        // Acquires a pooled query with one argument slot; it is released in the finally block
        // after the cursor is read, so each call uses it only once.
        final RoomSQLiteQuery _statement =
            RoomSQLiteQuery.acquire(_sql, 1);
        final Long _tmp = DateConverters.instance.toTimestamp(before);
        if (_tmp == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindLong(1, _tmp);
        }
        // The signal lets cancelling the calling coroutine cancel the running query; passing false
        // opens no transaction around this read.
        final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
        return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                final Cursor _cursor =
                        DBUtil.query(__db, _statement, false, null);
                try {
                    Integer _result;
                    // count(*) returns exactly one row, so the null results are reached only when
                    // the cursor is empty or the value is NULL.
                    if (_cursor.moveToFirst()) {
                        if (_cursor.isNull(0)) {
                            _result = null;
                        } else {
                            _result = _cursor.getInt(0);
                        }
                    } else {
                        _result = null;
                    }
                    return _result;
                } finally {
                    // Closing the cursor and then releasing the statement frees both even when
                    // reading throws.
                    _cursor.close();
                    _statement.release();
                }
            }
        }, continuation);
    }

    /**
     * Delegates to the base class implementation inside withTransaction, so all of its database
     * work commits together, or rolls back together if it throws; the lambda receives the
     * transaction's own continuation.
     */
    @Override
    public Object pruneAndInsert(final ErrorEntity entity,
                                 final Date before, final int maxItems,
                                 final Continuation<? super Long> continuation) {
        return RoomDatabaseKt.withTransaction(__db, new Function1<Continuation<? super Long>, Object>() {
            @Override
            public final Object invoke(Continuation<? super Long> it) {
                return ErrorReportDaoImpl.super.pruneAndInsert(entity, before, maxItems, it);
            }
        }, continuation);
    }

    /**
     * Removes rows older than `before` through the shared prepared statement, inside its own
     * transaction on Room's write path.
     */
    @Override
    protected Object deleteBefore(final Date before, final Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                final SupportSQLiteStatement _stmt =
                        __deleteOlderStatement.acquire();
                // A null date binds NULL, and timeStamp < NULL is never true in SQL, so nothing is
                // deleted; with before at 2000 ms, a row at 1999 is deleted and a row at 2000 is
                // kept.
                final Long _tmp = DateConverters.instance.toTimestamp(before);
                if (_tmp == null) {
                    _stmt.bindNull(1);
                } else {
                    _stmt.bindLong(1, _tmp);
                }
                // The transaction starts after binding; endTransaction in the finally block rolls
                // back unless setTransactionSuccessful was reached.
                __db.beginTransaction();
                try {
                    _stmt.executeUpdateDelete();
                    __db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    __db.endTransaction();
                    // Releasing hands the compiled statement back for the next call, and it runs
                    // even if the delete throws.
                    __deleteOlderStatement.release(_stmt);
                }
            }
        }

        , continuation);
    }

    /**
     * Inserts one entity and returns the new row id from insertAndReturnId; a conflict makes the
     * insert abort with an exception, and the transaction then rolls back.
     */
    @Override
    protected Object insert(final ErrorEntity entity, final Continuation<? super Long> continuation) {
        return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
            @Override
            public Long call() throws Exception {
                __db.beginTransaction();
                try {
                    final long _result = __insertionAdapterOfErrorEntity.insertAndReturnId(entity);
                    __db.setTransactionSuccessful();
                    return _result;
                } finally {
                    __db.endTransaction();
                }
            }
        }

        , continuation);
    }

    /**
     * Marks the listed ids as published by setting isPublished to 1, leaving the rows in the
     * table; marked rows then drop out of observeAll.
     */
    @Override
    public Object deleteByIds(final long[] ids, final Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                // The SQL is built on each call because the number of placeholders equals
                // ids.length; for example, ids {4, 7} yields IN (?,?) with 4 bound at index 1 and
                // 7 at index 2.
                final StringBuilder _stringBuilder =
                        StringUtil.newStringBuilder();
                _stringBuilder.append("\n");
                _stringBuilder.append("        UPDATE errors SET isPublished = 1");
                _stringBuilder.append("\n");
                _stringBuilder.append("        WHERE id IN (");
                final int _inputSize = ids.length;
                StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
                _stringBuilder.append(")");
                _stringBuilder.append("\n");
                _stringBuilder.append("        ");
                final String _sql = _stringBuilder.toString();
                // Compiled directly rather than from a shared statement, because the SQL text
                // changes with the array length.
                final SupportSQLiteStatement _stmt =
                        __db.compileStatement(_sql);
                int _argIndex = 1;
                for (long _item : ids) {
                    _stmt.bindLong(_argIndex, _item);
                    _argIndex++;
                }
                __db.beginTransaction();
                try {
                    _stmt.executeUpdateDelete();
                    __db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    __db.endTransaction();
                }
            }
        }

        , continuation);
    }

    /**
     * Emits the list of unpublished rows, and emits again whenever Room reports a change to the
     * errors table; each run reads inside a transaction.
     */
    @Override
    public Flow<java.util.List<ErrorEntity>> observeAll() {
        final String _sql = "\n        SELECT * FROM errors\n        WHERE isPublished = 0\n        ";
        // Acquired once for the life of the Flow and reused on every re-query, so it is not
        // released after each read.
        final RoomSQLiteQuery _statement =
            RoomSQLiteQuery.acquire(_sql, 0);
        return CoroutinesRoom.createFlow(__db, true, new String[] {
            "errors"
        }

    , new Callable<java.util.List<ErrorEntity>>() {
            @Override
            public java.util.List<ErrorEntity> call() throws Exception {
                __db.beginTransaction();
                try {
                    final Cursor _cursor =
                            DBUtil.query(__db, _statement, false, null);
                    try {
                        // Column positions are looked up by name on each run, so the mapping holds
                        // whatever column order SELECT * returns; a missing column throws.
                        final int _cursorIndexOfId =
                                CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                        final int _cursorIndexOfPlatform =
                                CursorUtil.getColumnIndexOrThrow(_cursor, "platform");
                        final int _cursorIndexOfSdkVersion =
                                CursorUtil.getColumnIndexOrThrow(_cursor, "sdkVersion");
                        final int _cursorIndexOfQlRuntimeVersion =
                                CursorUtil.getColumnIndexOrThrow(_cursor, "qlRuntimeVersion");
                        final int _cursorIndexOfWelredorJavascriptVersion =
                                CursorUtil.getColumnIndexOrThrow(_cursor, "welredorJavascriptVersion");
                        final int _cursorIndexOfTimeStamp =
                                CursorUtil.getColumnIndexOrThrow(_cursor, "timeStamp");
                        final int _cursorIndexOfUserId =
                                CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
                        final int _cursorIndexOfErrorMessage =
                                CursorUtil.getColumnIndexOrThrow(_cursor, "errorMessage");
                        final int _cursorIndexOfStackTrace =
                                CursorUtil.getColumnIndexOrThrow(_cursor, "stackTrace");
                        final int _cursorIndexOfAdditionDetails =
                                CursorUtil.getColumnIndexOrThrow(_cursor, "additionDetails");
                        final int _cursorIndexOfHostApp =
                                CursorUtil.getColumnIndexOrThrow(_cursor, "hostApp");
                        final int _cursorIndexOfDevice =
                                CursorUtil.getColumnIndexOrThrow(_cursor, "device");
                        final int _cursorIndexOfIsPublished =
                                CursorUtil.getColumnIndexOrThrow(_cursor, "isPublished");
                        final java.util.List<ErrorEntity> _result =
                                new ArrayList<ErrorEntity>(_cursor.getCount());
                        // Each row is rebuilt field by field; nullable columns are checked with
                        // isNull first because getLong would return 0 for NULL and cannot signal
                        // it.
                        while (_cursor.moveToNext()) {
                            final ErrorEntity _item;
                            final long _tmpId;
                            _tmpId = _cursor.getLong(_cursorIndexOfId);
                            final Platform _tmpPlatform;
                            final String _tmp;
                            if (_cursor.isNull(_cursorIndexOfPlatform)) {
                                _tmp = null;
                            } else {
                                _tmp = _cursor.getString(_cursorIndexOfPlatform);
                            }
                            // Platform is rebuilt from its stored string, null included, by the
                            // same converter used on insert.
                            _tmpPlatform =
                                    PlatformConverter.instance.deserialize(_tmp);
                            final String _tmpSdkVersion;
                            if (_cursor.isNull(_cursorIndexOfSdkVersion)) {
                                _tmpSdkVersion = null;
                            } else {
                                _tmpSdkVersion = _cursor.getString(_cursorIndexOfSdkVersion);
                            }
                            final String _tmpQlRuntimeVersion;
                            if (_cursor.isNull(_cursorIndexOfQlRuntimeVersion)) {
                                _tmpQlRuntimeVersion = null;
                            } else {
                                _tmpQlRuntimeVersion = _cursor.getString(_cursorIndexOfQlRuntimeVersion);
                            }
                            final String _tmpWelredorJavascriptVersion;
                            if (_cursor.isNull(_cursorIndexOfWelredorJavascriptVersion)) {
                                _tmpWelredorJavascriptVersion = null;
                            } else {
                                _tmpWelredorJavascriptVersion = _cursor.getString(_cursorIndexOfWelredorJavascriptVersion);
                            }
                            final Date _tmpTimeStamp;
                            final Long _tmp_1;
                            if (_cursor.isNull(_cursorIndexOfTimeStamp)) {
                                _tmp_1 = null;
                            } else {
                                _tmp_1 = _cursor.getLong(_cursorIndexOfTimeStamp);
                            }
                            // Epoch milliseconds are turned back into a Date, and a NULL column
                            // yields a null Date.
                            _tmpTimeStamp =
                                    DateConverters.instance.toDate(_tmp_1);
                            final String _tmpUserId;
                            if (_cursor.isNull(_cursorIndexOfUserId)) {
                                _tmpUserId = null;
                            } else {
                                _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
                            }
                            final String _tmpErrorMessage;
                            if (_cursor.isNull(_cursorIndexOfErrorMessage)) {
                                _tmpErrorMessage = null;
                            } else {
                                _tmpErrorMessage = _cursor.getString(_cursorIndexOfErrorMessage);
                            }
                            final String _tmpStackTrace;
                            if (_cursor.isNull(_cursorIndexOfStackTrace)) {
                                _tmpStackTrace = null;
                            } else {
                                _tmpStackTrace = _cursor.getString(_cursorIndexOfStackTrace);
                            }
                            final String _tmpAdditionDetails;
                            if (_cursor.isNull(_cursorIndexOfAdditionDetails)) {
                                _tmpAdditionDetails = null;
                            } else {
                                _tmpAdditionDetails = _cursor.getString(_cursorIndexOfAdditionDetails);
                            }
                            final HostApp _tmpHostApp;
                            final String _tmp_2;
                            if (_cursor.isNull(_cursorIndexOfHostApp)) {
                                _tmp_2 = null;
                            } else {
                                _tmp_2 = _cursor.getString(_cursorIndexOfHostApp);
                            }
                            _tmpHostApp =
                                    HostAppConverter.instance.deserialize(_tmp_2);
                            final String _tmpDevice;
                            if (_cursor.isNull(_cursorIndexOfDevice)) {
                                _tmpDevice = null;
                            } else {
                                _tmpDevice = _cursor.getString(_cursorIndexOfDevice);
                            }
                            final boolean _tmpIsPublished;
                            final int _tmp_3;
                            // Any nonzero stored value reads as published.
                            _tmp_3 = _cursor.getInt(_cursorIndexOfIsPublished);
                            _tmpIsPublished = _tmp_3 != 0;
                            _item = new ErrorEntity(_tmpId, _tmpPlatform, _tmpSdkVersion, _tmpQlRuntimeVersion, _tmpWelredorJavascriptVersion, _tmpTimeStamp, _tmpUserId, _tmpErrorMessage, _tmpStackTrace, _tmpAdditionDetails, _tmpHostApp, _tmpDevice, _tmpIsPublished);
                            _result.add(_item);
                        }
                        // Marks this read-only transaction successful so that it ends with a
                        // commit rather than a rollback.
                        __db.setTransactionSuccessful();
                        return _result;
                    } finally {
                        _cursor.close();
                    }
                } finally {
                    __db.endTransaction();
                }
            }

            // Releases the shared query when the Callable is garbage-collected, because the Flow
            // may run call() any number of times before then.
            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }
}
