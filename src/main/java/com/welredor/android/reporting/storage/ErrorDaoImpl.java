/*
 * Implements ErrorDao over a Room database table named legacy_errors. The constructor prepares an
 * insertion adapter and three reusable statements (delete all rows, delete rows older than a time,
 * mark one row published). Each write method acquires a statement, binds it, runs it inside a
 * transaction and then releases it. The two reads build a RoomSQLiteQuery and wrap a
 * cursor-mapping Callable in RxRoom.createFlowable. Dates are stored as Long timestamps and
 * converted through DateConverters in both directions.
 */
package com.welredor.android.reporting.storage;

import android.database.Cursor;

import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;

import androidx.sqlite.db.SupportSQLiteStatement;

import com.welredor.android.common.room.converter.DateConverters;
import com.welredor.android.error.ErrorEntity;

import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

public final class ErrorDaoImpl implements ErrorDao {
  /**
   * The database that every statement, transaction and query in this class runs against.
   */
  private final RoomDatabase __db;

  /**
   * Builds and binds the INSERT for an ErrorEntity; insert uses it to obtain the new row id.
   */
  private final EntityInsertionAdapter<ErrorEntity> __insertionAdapterOfErrorEntity;

  /**
   * Reusable statement: each use acquires it, executes it, and releases it in a finally block so
   * later calls can share it.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  /**
   * Reusable statement that takes one timestamp bound at index 1.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteBefore;

  /**
   * Reusable statement that takes one row id bound at index 1.
   */
  private final SharedSQLiteStatement __preparedStmtOfMarkPublished;

  /**
   * Creates the insertion adapter and the three shared statements around the given database, each
   * supplying its SQL through createQuery.
   */
  public ErrorDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfErrorEntity = new EntityInsertionAdapter<ErrorEntity>(__db) {
      @Override
      public String createQuery() {
        // The column order must match bind indices 1 to 11 in bind. nullif turns an id of 0 into NULL
        // instead of storing 0. OR ABORT makes a constraint conflict fail the insert.
        return "INSERT OR ABORT INTO `legacy_errors` (`id`,`time`,`published`,`userId`,`domain`,`url`,`referrer`,`errorMessage`,`stackTrace`,`additionalDetails`,`userAgent`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ErrorEntity value) {
        // Binding follows the column list: index 1 is id, 2 is time, 3 is published, and 4 to 11
        // are the nullable text fields.
        stmt.bindLong(1, value.getId());
        final Long _tmp;
        _tmp = DateConverters.INSTANCE.toTimestamp(value.getTime());
        // When the converter yields null, index 2 receives SQL NULL instead of a number.
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, _tmp);
        }
        final int _tmp_1;
        // published is stored as 1 or 0; reads treat any non-zero value as true.
        _tmp_1 = value.getPublished() ? 1 : 0;
        stmt.bindLong(3, _tmp_1);
        // Each nullable string is bound as NULL when absent and as text otherwise; indices 4 to 11
        // all repeat this pattern.
        if (value.getUserId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getUserId());
        }
        if (value.getDomain() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getDomain());
        }
        if (value.getUrl() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getUrl());
        }
        if (value.getReferrer() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getReferrer());
        }
        if (value.getErrorMessage() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getErrorMessage());
        }
        if (value.getStackTrace() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getStackTrace());
        }
        if (value.getAdditionalDetails() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getAdditionalDetails());
        }
        if (value.getUserAgent() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getUserAgent());
        }
      }
    };
    // Removes every row in legacy_errors; the surrounding whitespace in the SQL has no effect.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "\n"
                + "        DELETE FROM legacy_errors\n"
                + "    ";
        return _query;
      }
    };
    // Deletes rows whose time is earlier than the bound value, collecting their ids in a subquery
    // first. A row with a NULL time never matches, because NULL < ? is not true.
    this.__preparedStmtOfDeleteBefore = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "\n"
                + "        DELETE FROM legacy_errors\n"
                + "        WHERE id IN ( SELECT id\n"
                + "                      FROM legacy_errors\n"
                + "                      WHERE time < ?)\n"
                + "    ";
        return _query;
      }
    };
    // Sets published to 1 for the row with the bound id; an unknown id updates nothing.
    this.__preparedStmtOfMarkPublished = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "\n"
                + "        UPDATE legacy_errors SET published = 1\n"
                + "        WHERE id = ?\n"
                + "        ";
        return _query;
      }
    };
  }

  /**
   * Returns an empty list, because this DAO requires no extra converter classes.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public Flowable<List<ErrorEntity>> getUnpublishedErrors() {
    // Selects rows whose published flag is 0, the value bind writes for false.
    final String _sql = "\n"
            + "        SELECT * FROM legacy_errors\n"
            + "        WHERE published = 0\n"
            + "        ";
    // Zero bind arguments, since the query has no placeholders.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Because legacy_errors is the observed table, an insert, mark or delete on it makes the
    // Flowable rerun call and emit a fresh list.
    return RxRoom.createFlowable(__db, new String[]{"legacy_errors"}, new Callable<List<ErrorEntity>>() {
      @Override
      public List<ErrorEntity> call() throws Exception {
        // The read runs in a transaction. setTransactionSuccessful is reached only after the whole
        // cursor is mapped, and endTransaction in the outer finally runs even if mapping throws.
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
          try {
            // Column positions are looked up by name once, before the loop; a missing column
            // throws rather than letting the loop read a wrong index.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
            final int _cursorIndexOfPublished = CursorUtil.getColumnIndexOrThrow(_cursor, "published");
            final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
            final int _cursorIndexOfDomain = CursorUtil.getColumnIndexOrThrow(_cursor, "domain");
            final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
            final int _cursorIndexOfReferrer = CursorUtil.getColumnIndexOrThrow(_cursor, "referrer");
            final int _cursorIndexOfErrorMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "errorMessage");
            final int _cursorIndexOfStackTrace = CursorUtil.getColumnIndexOrThrow(_cursor, "stackTrace");
            final int _cursorIndexOfAdditionalDetails = CursorUtil.getColumnIndexOrThrow(_cursor, "additionalDetails");
            final int _cursorIndexOfUserAgent = CursorUtil.getColumnIndexOrThrow(_cursor, "userAgent");
            // The list is sized from the cursor row count; an empty result yields an empty list,
            // not null.
            final List<ErrorEntity> _result = new ArrayList<ErrorEntity>(_cursor.getCount());
            while (_cursor.moveToNext()) {
              final ErrorEntity _item;
              final long _tmpId;
              // id is read with getLong directly, with no null check, unlike the other columns.
              _tmpId = _cursor.getLong(_cursorIndexOfId);
              final Date _tmp;
              final Long _tmp_1;
              // A NULL time becomes a null Long before conversion, so the Date given to
              // ErrorEntity is whatever DateConverters.toDate returns for null.
              if (_cursor.isNull(_cursorIndexOfTime)) {
                _tmp_1 = null;
              } else {
                _tmp_1 = _cursor.getLong(_cursorIndexOfTime);
              }
              _tmp = DateConverters.INSTANCE.toDate(_tmp_1);
              final boolean _tmpPublished;
              final int _tmp_2;
              _tmp_2 = _cursor.getInt(_cursorIndexOfPublished);
              // Any non-zero integer counts as published; for example 1 gives true and 0 gives
              // false.
              _tmpPublished = _tmp_2 != 0;
              final String _tmpUserId;
              if (_cursor.isNull(_cursorIndexOfUserId)) {
                _tmpUserId = null;
              } else {
                _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
              }
              final String _tmpDomain;
              if (_cursor.isNull(_cursorIndexOfDomain)) {
                _tmpDomain = null;
              } else {
                _tmpDomain = _cursor.getString(_cursorIndexOfDomain);
              }
              final String _tmpUrl;
              if (_cursor.isNull(_cursorIndexOfUrl)) {
                _tmpUrl = null;
              } else {
                _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
              }
              final String _tmpReferrer;
              if (_cursor.isNull(_cursorIndexOfReferrer)) {
                _tmpReferrer = null;
              } else {
                _tmpReferrer = _cursor.getString(_cursorIndexOfReferrer);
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
              final String _tmpAdditionalDetails;
              if (_cursor.isNull(_cursorIndexOfAdditionalDetails)) {
                _tmpAdditionalDetails = null;
              } else {
                _tmpAdditionalDetails = _cursor.getString(_cursorIndexOfAdditionalDetails);
              }
              final String _tmpUserAgent;
              if (_cursor.isNull(_cursorIndexOfUserAgent)) {
                _tmpUserAgent = null;
              } else {
                _tmpUserAgent = _cursor.getString(_cursorIndexOfUserAgent);
              }
              // Arguments follow the ErrorEntity constructor order: id, time, published, then the
              // eight text fields.
              _item = new ErrorEntity(_tmpId,_tmp,_tmpPublished,_tmpUserId,_tmpDomain,_tmpUrl,_tmpReferrer,_tmpErrorMessage,_tmpStackTrace,_tmpAdditionalDetails,_tmpUserAgent);
              _result.add(_item);
            }
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            // The cursor closes before endTransaction, because this inner finally runs first.
            _cursor.close();
          }
        } finally {
          __db.endTransaction();
        }
      }

      // The same query is reused on every rerun, so it cannot be released after one call; it is
      // released only when the Callable is garbage collected.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Flowable<Integer> countErrorsSince(Date date) {
    // Counts rows whose time is at or after the bound timestamp; rows with a NULL time never
    // match.
    final String _sql = "\n"
            + "        SELECT count(*) FROM legacy_errors\n"
            + "        WHERE time >= ?\n"
            + "        ";
    // One bind argument, for the single placeholder.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    final Long _tmp;
    _tmp = DateConverters.INSTANCE.toTimestamp(date);
    // If the converter returns null, NULL is bound; time >= NULL matches no row, so the count is
    // then 0.
    if (_tmp == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindLong(1, _tmp);
    }
    return RxRoom.createFlowable(__db, new String[]{"legacy_errors"}, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        // No transaction here, because the read is a single aggregate statement.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          // count(*) without GROUP BY returns exactly one row, read from column 0; for example,
          // three matching rows give 3.
          if(_cursor.moveToFirst()) {
            final Integer _tmp;
            if (_cursor.isNull(0)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(0);
            }
            _result = _tmp;
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Same release-on-collection approach as the unpublished query, since this bound query is
      // also reused across reruns.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public long insert(ErrorEntity errorEntity) {
    // Room's guard against mixing this blocking call with a suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the new row id. Under OR ABORT a conflict throws before setTransactionSuccessful,
      // so endTransaction ends the transaction without committing.
      long _result = __insertionAdapterOfErrorEntity.insertAndReturnId(errorEntity);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void markPublished(final long id) {
    __db.assertNotSuspendingTransaction();
    // The statement is bound before the try; the finally calls release(_stmt) after endTransaction(), even when the
    // update throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfMarkPublished.acquire();
    _stmt.bindLong(1, id);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfMarkPublished.release(_stmt);
    }
  }

  @Override
  public void deleteBefore(Date date) {
    __db.assertNotSuspendingTransaction();
    // Acquired before the transaction begins and released in the finally after it ends, in the
    // same order as markPublished.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteBefore.acquire();
    final Long _tmp;
    // Example: if the Date converts to 1000, rows with time 999 or less are deleted and a row with
    // time 1000 is kept.
    _tmp = DateConverters.INSTANCE.toTimestamp(date);
    // If the converter yields null, NULL is bound; time < NULL matches nothing, so no row is
    // deleted.
    if (_tmp == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindLong(1, _tmp);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteBefore.release(_stmt);
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // No bind step, since this DELETE has no placeholders.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // Only setTransactionSuccessful commits; if executeUpdateDelete throws, endTransaction ends
      // the transaction without keeping the deletion.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }
}
