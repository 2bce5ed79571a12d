/*
 * Reads and writes rows of the events table in a Room database on behalf of the EventStore base
 * class. Writes bind EventEntity fields to SQL through an insert adapter, an update adapter and
 * three reusable shared statements, and each single-statement write runs inside a transaction of
 * its own. Reads come back in one of two forms: a Single that maps every cursor row back to an
 * EventEntity in time order, or an RxRoom Flowable that reruns a count query whenever the events
 * table changes. The queries group rows by userId and welredorId: rows with no userId are pending,
 * rows marked 'UNPUBLISHED' with a userId are ready to send, and 'INVALID' rows are left out of
 * per-user reads. Several public methods wrap base-class logic in one transaction, so its inserts
 * and deletes commit or roll back together.
 */
package com.welredor.android.database.event;

import android.database.Cursor;

import androidx.room.SharedSQLiteStatement;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;

import androidx.sqlite.db.SupportSQLiteStatement;

import com.welredor.android.common.room.converter.DateConverters;
import com.welredor.android.common.room.converter.IntListCodec;
import com.welredor.android.common.room.converter.JsonMapCodec;
import com.welredor.android.database.event.model.EventEntity;

import io.reactivex.Flowable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Final subclass of EventStore that runs every operation against the events table of the
 * RoomDatabase passed to the constructor.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class RoomEventDao extends EventStore {
  // Database that every statement, cursor and transaction in this class runs on; it is also handed
  // to RxRoom so that the Flowables learn of changes to the events table.
  private final RoomDatabase database;

  // Builds and binds the INSERT for EventEntity rows; only insertEvents uses it, and it rebinds
  // the same compiled statement for each entity in a call.
  private final EntityInsertionAdapter<EventEntity> insertAdapter;

  // Binds the UPDATE that rewrites every column of the row matched by id; only updateEvents uses
  // it.
  private final EntityDeletionOrUpdateAdapter<EventEntity> updateAdapter;

  // Reusable DELETE by userId. In every method that uses one of these shared statements, each
  // acquire is paired with a release in a finally block, so a failed write still gives the
  // statement back.
  private final SharedSQLiteStatement deleteByUserQuery;

  // Reusable UPDATE of welredorId and time for one row by id; only updateEventTime uses it.
  private final SharedSQLiteStatement updateWelredorIdQuery;

  // Reusable DELETE of the oldest rows by time; only deleteOldest uses it.
  private final SharedSQLiteStatement deleteOldestQuery;

  // Only creates the adapters and statements; the SQL text comes from createQuery when Room first
  // compiles each statement.
  public RoomEventDao(final RoomDatabase database) {
    this.database = database;
    this.insertAdapter = new EntityInsertionAdapter<EventEntity>(database) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so an entity built with id 0 is inserted with
        // no id of its own. OR ABORT makes a conflicting row fail the statement instead of
        // replacing the existing row. Column order here fixes the bind indexes 1 to 9 in bind().
        return "INSERT OR ABORT INTO `events` (`id`,`userId`,`name`,`time`,`sessionId`,`visitId`,`segments`,`properties`,`welredorId`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, EventEntity value) {
        // Index 1 is always bound, even when the id is 0; the nullif in the SQL, not this code, is
        // what turns 0 into NULL.
        stmt.bindLong(1, value.getId());
        // Each nullable String column goes through bindNull when its field is null, so a null
        // field is stored as NULL rather than passed to bindString.
        if (value.getUserId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getUserId());
        }
        if (value.getName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getName());
        }
        // DateConverters turns the Date into a Long for the time column, and a null result stores
        // NULL; the readers below turn it back with toDate.
        final Long _tmp = DateConverters.INSTANCE.toTimestamp(value.getTime());
        if (_tmp == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, _tmp);
        }
        if (value.getSessionId() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getSessionId());
        }
        if (value.getVisitId() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getVisitId());
        }
        // Segments and properties are each stored as one string made by IntListCodec.join and
        // JsonMapCodec.flatten; the readers undo this with parse and unflatten, so the two sides
        // must change together.
        final String _tmp_1 = IntListCodec.INSTANCE.join(value.getSegments());
        if (_tmp_1 == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, _tmp_1);
        }
        final String _tmp_2 = JsonMapCodec.INSTANCE.flatten(value.getProperties());
        if (_tmp_2 == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, _tmp_2);
        }
        if (value.getWelredorId() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getWelredorId());
        }
      }
    };
    // Used by updateEvents; each entity rewrites the row that carries its own id.
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<EventEntity>(database) {
      @Override
      public String createQuery() {
        // With OR ABORT, an update that breaks a constraint throws, and updateEvents then rolls
        // back every update made in the same batch.
        return "UPDATE OR ABORT `events` SET `id` = ?,`userId` = ?,`name` = ?,`time` = ?,`sessionId` = ?,`visitId` = ?,`segments` = ?,`properties` = ?,`welredorId` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, EventEntity value) {
        // Index 1 sets id to the same value that index 10 matches in the WHERE, so this update
        // never changes the id of a row.
        stmt.bindLong(1, value.getId());
        if (value.getUserId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getUserId());
        }
        if (value.getName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getName());
        }
        final Long _tmp = DateConverters.INSTANCE.toTimestamp(value.getTime());
        if (_tmp == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, _tmp);
        }
        if (value.getSessionId() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getSessionId());
        }
        if (value.getVisitId() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getVisitId());
        }
        final String _tmp_1 = IntListCodec.INSTANCE.join(value.getSegments());
        if (_tmp_1 == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, _tmp_1);
        }
        final String _tmp_2 = JsonMapCodec.INSTANCE.flatten(value.getProperties());
        if (_tmp_2 == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, _tmp_2);
        }
        if (value.getWelredorId() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getWelredorId());
        }
        // Binds the WHERE id. An entity whose id matches no row updates nothing and adds 0 to the
        // count that handleMultiple returns.
        stmt.bindLong(10, value.getId());
      }
    };
    // Deletes every row whose userId equals the bound value.
    this.deleteByUserQuery = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final StringBuilder _sqlBuilder = new StringBuilder();
        _sqlBuilder.append("\n");
        _sqlBuilder.append("        DELETE FROM events");
        _sqlBuilder.append("\n");
        _sqlBuilder.append("        WHERE userId = ?");
        _sqlBuilder.append("\n");
        _sqlBuilder.append("        ");
        return _sqlBuilder.toString();
      }
    };
    // Binds 1 welredorId, 2 time, 3 id.
    this.updateWelredorIdQuery = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final StringBuilder _sqlBuilder = new StringBuilder();
        _sqlBuilder.append("\n");
        _sqlBuilder.append("        UPDATE events");
        _sqlBuilder.append("\n");
        // Although the query is named for welredorId, it also overwrites time. Bind order is 1
        // welredorId, 2 time, 3 id.
        _sqlBuilder.append("        SET welredorId = ?, time = ?");
        _sqlBuilder.append("\n");
        _sqlBuilder.append("        WHERE id = ?");
        _sqlBuilder.append("\n");
        _sqlBuilder.append("        ");
        return _sqlBuilder.toString();
      }
    };
    // Deletes the N rows with the smallest time, where N is bound to the LIMIT. Rows with equal
    // times can be picked in any order, and SQLite sorts a NULL time before every value, so such
    // rows are deleted first.
    this.deleteOldestQuery = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final StringBuilder _sqlBuilder = new StringBuilder();
        _sqlBuilder.append("\n");
        _sqlBuilder.append("        DELETE FROM events");
        _sqlBuilder.append("\n");
        _sqlBuilder.append("        WHERE id IN ( SELECT id");
        _sqlBuilder.append("\n");
        _sqlBuilder.append("                      FROM events");
        _sqlBuilder.append("\n");
        _sqlBuilder.append("                      ORDER BY time ASC");
        _sqlBuilder.append("\n");
        _sqlBuilder.append("                      LIMIT ?)");
        _sqlBuilder.append("\n");
        _sqlBuilder.append("    ");
        return _sqlBuilder.toString();
      }
    };
  }

  @Override
  protected List<Long> insertEvents(EventEntity... events) {
    // Throws if called inside a suspending Room transaction; the inserts then run inside one
    // transaction opened on this thread.
    this.database.assertNotSuspendingTransaction();
    this.database.beginTransaction();
    try {
      // Returns one id per entity, in the order given, so three entities give three ids. If any
      // insert aborts, the exception skips setTransactionSuccessful, and endTransaction rolls back
      // the rows this call already inserted.
      List<Long> _result = this.insertAdapter.insertAndReturnIdsList(events);
      this.database.setTransactionSuccessful();
      return _result;
    } finally {
      this.database.endTransaction();
    }
  }

  @Override
  public int updateEvents(List<EventEntity> events) {
    // Starts at 0 and takes the sum that handleMultiple returns, which is the rows changed across
    // all entities; for example, 3 entities of which 1 has no matching row give 2.
    int _total = 0;
    this.database.assertNotSuspendingTransaction();
    this.database.beginTransaction();
    try {
      _total +=this.updateAdapter.handleMultiple(events);
      this.database.setTransactionSuccessful();
      return _total;
    } finally {
      this.database.endTransaction();
    }
  }

  @Override
  public void deleteUserEvents(String userId) {
    this.database.assertNotSuspendingTransaction();
    // The parameter is bound before the transaction opens, and the statement is released in
    // finally, so it can be acquired again even after a failed delete.
    final SupportSQLiteStatement _stmt = this.deleteByUserQuery.acquire();
    int _argIndex = 1;
    // A null userId binds NULL, and userId = NULL is never true in SQL, so nothing is deleted.
    if (userId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, userId);
    }
    this.database.beginTransaction();
    try {
      // The number of rows deleted is not returned to the caller.
      _stmt.executeUpdateDelete();
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
      this.deleteByUserQuery.release(_stmt);
    }
  }

  @Override
  public Flowable<Integer> observeEventCount() {
    // count(*) gives exactly one row holding the total, even on an empty table, so reading the
    // first row is enough.
    final String _sql = "\n        SELECT count(*) from events\n        ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // RxRoom reruns call() and emits again each time the events table is invalidated, so
    // subscribers see each new total; every run queries the same _statement.
    return RxRoom.createFlowable(this.database, new String[]{"events"}, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final Integer _result;
          if (_cursor.moveToFirst()) {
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

      // _statement is shared by every run of call() and is only passed to release() here, never after a
      // single query.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Runs synchronously on the calling thread, unlike observeEventCount, and gives 0 through the
  // else branch if no row comes back.
  @Override
  public int getEventCount() {
    final String _sql = "\n        SELECT count(*) from events\n        ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    this.database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
    try {
      final int _result;
      if (_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      // This statement is used only once, so it is passed to release() right after the cursor closes.
      _statement.release();
    }
  }

  @Override
  public Flowable<Integer> observeEventCountChanges() {
    // Counts the rows ready to send, meaning those marked 'UNPUBLISHED' that also have a userId;
    // for example, three 'UNPUBLISHED' rows, one of them with no userId, give 2.
    final String _sql = "\n        SELECT COUNT(*) from events\n        WHERE welredorId = 'UNPUBLISHED'\n        AND userId is not NULL\n        ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Emits after any change to the events table, so a subscriber can receive the same count more
    // than once.
    return RxRoom.createFlowable(this.database, new String[]{"events"}, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final Integer _result;
          if (_cursor.moveToFirst()) {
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

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Runs the base implementation inside a single transaction.
  @Override
  public int deleteByIds(List<Long> eventIds) {
    // If super throws, setTransactionSuccessful is skipped, and endTransaction rolls back every
    // delete that super made during this call.
    this.database.beginTransaction();
    try {
      final int _result = super.deleteByIds(eventIds);
      this.database.setTransactionSuccessful();
      return _result;
    } finally {
      this.database.endTransaction();
    }
  }

  @Override
  protected int deleteOldest(int numberToTrim) {
    this.database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = this.deleteOldestQuery.acquire();
    int _argIndex = 1;
    // numberToTrim becomes the LIMIT of the subquery, and SQLite treats a negative limit as no
    // limit, so every row would be selected for deletion.
    _stmt.bindLong(_argIndex, numberToTrim);
    this.database.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      this.database.setTransactionSuccessful();
      return _result;
    } finally {
      this.database.endTransaction();
      this.deleteOldestQuery.release(_stmt);
    }
  }

  @Override
  protected int deleteBatch(List<Long> eventIds) {
    this.database.assertNotSuspendingTransaction();
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("\n");
    _stringBuilder.append("        DELETE FROM events");
    _stringBuilder.append("\n");
    _stringBuilder.append("        WHERE id IN (");
    final int _inputSize = eventIds.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    _stringBuilder.append("\n");
    _stringBuilder.append("        ");
    final String _sql = _stringBuilder.toString();
    // Compiled directly rather than through a SharedSQLiteStatement, because the SQL text changes
    // with the number of ids.
    final SupportSQLiteStatement _stmt = this.database.compileStatement(_sql);
    int _argIndex = 1;
    for (Long _item : eventIds) {
      // A null element binds NULL, which matches no row because id IN (NULL) is never true.
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, _item);
      }
      _argIndex++;
    }
    this.database.beginTransaction();
    try {
      // Returns the number of rows removed, so ids with no matching row and repeated ids add
      // nothing to it.
      final int _result = _stmt.executeUpdateDelete();
      this.database.setTransactionSuccessful();
      return _result;
    } finally {
      this.database.endTransaction();
    }
  }

  @Override
  protected Flowable<Integer> hasUnprocessedEventsAsInt() {
    // LIMIT 1 caps the result rows, and COUNT(*) already returns exactly one, so the value emitted
    // is the full number of rows with no userId; for example, 5 such rows emit 5, not 1.
    final String _sql = "\n        SELECT COUNT(*) FROM events\n        WHERE userId is NULL\n        LIMIT 1\n        ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Reruns and emits again after every change to the events table, with the same filter that
    // getPendingEvents reads.
    return RxRoom.createFlowable(this.database, new String[]{"events"}, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final Integer _result;
          if (_cursor.moveToFirst()) {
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

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Runs the base implementation inside a single transaction.
  @Override
  public List<Long> insertWithLimit(int limit, EventEntity... events) {
    this.database.beginTransaction();
    try {
      // Everything super writes during this call commits only if it returns normally; an exception
      // leaves the transaction unmarked, and endTransaction undoes it all, including any nested
      // transaction that super opens.
      final List<Long> _result = super.insertWithLimit(limit, events);
      this.database.setTransactionSuccessful();
      return _result;
    } finally {
      this.database.endTransaction();
    }
  }

  // Runs the base implementation inside a single transaction.
  @Override
  public void trimToSize(int targetSizeLimit) {
    this.database.beginTransaction();
    try {
      // Any rows super removes are committed together, or, if it throws, all of them are restored
      // by the rollback in endTransaction.
      super.trimToSize(targetSizeLimit);
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }
  }

  @Override
  public Single<List<EventEntity>> getEventsForUser(String userId) {
    // The != test also drops rows whose welredorId is NULL, since NULL != 'INVALID' is not true.
    // A null userId matches no row, so the list comes back empty.
    final String _sql = "\n        SELECT * from events\n        WHERE userId = ?\n        AND welredorId != 'INVALID'\n        ORDER BY time ASC\n        ";
    // The userId is bound once, when this method is called and not when the Single is subscribed,
    // so every subscription reruns the query with that same value.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    // Single.fromCallable runs call() anew on each subscription, on whichever scheduler the caller
    // subscribes on.
    return Single.fromCallable(new Callable<List<EventEntity>>() {
      @Override
      public List<EventEntity> call() throws Exception {
        // The read runs inside a transaction that is committed only after every row has been
        // mapped; if mapping throws, the transaction is ended without success instead.
        database.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(database, _statement, false, null);
          try {
            // Column indexes are looked up by name and throw if a column is missing, so renaming a
            // column in the schema breaks this read at run time rather than yielding nulls.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
            final int _cursorIndexOfSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "sessionId");
            final int _cursorIndexOfVisitId = CursorUtil.getColumnIndexOrThrow(_cursor, "visitId");
            final int _cursorIndexOfSegments = CursorUtil.getColumnIndexOrThrow(_cursor, "segments");
            final int _cursorIndexOfProperties = CursorUtil.getColumnIndexOrThrow(_cursor, "properties");
            final int _cursorIndexOfWelredorId = CursorUtil.getColumnIndexOrThrow(_cursor, "welredorId");
            // getCount sets the list's starting capacity to the number of rows the query found.
            final List<EventEntity> _result = new ArrayList<EventEntity>(_cursor.getCount());
            while (_cursor.moveToNext()) {
              final EventEntity _item;
              final long _tmpId;
              // id is read as a primitive long, while every other column is checked with isNull
              // first, so a NULL comes back as a null field.
              _tmpId = _cursor.getLong(_cursorIndexOfId);
              final String _tmpUserId;
              if (_cursor.isNull(_cursorIndexOfUserId)) {
                _tmpUserId = null;
              } else {
                _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
              }
              final String _tmpName;
              if (_cursor.isNull(_cursorIndexOfName)) {
                _tmpName = null;
              } else {
                _tmpName = _cursor.getString(_cursorIndexOfName);
              }
              final Date _tmpTime;
              final Long _tmp;
              if (_cursor.isNull(_cursorIndexOfTime)) {
                _tmp = null;
              } else {
                _tmp = _cursor.getLong(_cursorIndexOfTime);
              }
              // toDate receives null for a NULL time, the reverse of toTimestamp in the insert
              // binding.
              _tmpTime = DateConverters.INSTANCE.toDate(_tmp);
              final String _tmpSessionId;
              if (_cursor.isNull(_cursorIndexOfSessionId)) {
                _tmpSessionId = null;
              } else {
                _tmpSessionId = _cursor.getString(_cursorIndexOfSessionId);
              }
              final String _tmpVisitId;
              if (_cursor.isNull(_cursorIndexOfVisitId)) {
                _tmpVisitId = null;
              } else {
                _tmpVisitId = _cursor.getString(_cursorIndexOfVisitId);
              }
              final List<Integer> _tmpSegments;
              final String _tmp_1;
              if (_cursor.isNull(_cursorIndexOfSegments)) {
                _tmp_1 = null;
              } else {
                _tmp_1 = _cursor.getString(_cursorIndexOfSegments);
              }
              // parse and unflatten receive null for NULL columns; they are the reverse of join
              // and flatten in bind().
              _tmpSegments = IntListCodec.INSTANCE.parse(_tmp_1);
              final Map<String, Object> _tmpProperties;
              final String _tmp_2;
              if (_cursor.isNull(_cursorIndexOfProperties)) {
                _tmp_2 = null;
              } else {
                _tmp_2 = _cursor.getString(_cursorIndexOfProperties);
              }
              _tmpProperties = JsonMapCodec.INSTANCE.unflatten(_tmp_2);
              final String _tmpWelredorId;
              if (_cursor.isNull(_cursorIndexOfWelredorId)) {
                _tmpWelredorId = null;
              } else {
                _tmpWelredorId = _cursor.getString(_cursorIndexOfWelredorId);
              }
              // Argument order must match the EventEntity constructor: id, userId, name, time,
              // sessionId, visitId, segments, properties, welredorId, the same order as the
              // insert columns.
              _item = new EventEntity(_tmpId,_tmpUserId,_tmpName,_tmpTime,_tmpSessionId,_tmpVisitId,_tmpSegments,_tmpProperties,_tmpWelredorId);
              _result.add(_item);
            }
            database.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
          }
        } finally {
          database.endTransaction();
        }
      }

      @Override
      protected void finalize() {
        // Runs only when this Callable is garbage collected, so one acquired query serves every
        // subscription of the returned Single.
        _statement.release();
      }
    });
  }

  @Override
  public void updateEventTime(long eventId, Date time, String welredorId) {
    this.database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = this.updateWelredorIdQuery.acquire();
    int _argIndex = 1;
    if (welredorId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, welredorId);
    }
    _argIndex = 2;
    // The Date goes through the same DateConverters conversion that the insert uses, so both paths
    // store time in one form.
    final Long _tmp = DateConverters.INSTANCE.toTimestamp(time);
    if (_tmp == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindLong(_argIndex, _tmp);
    }
    _argIndex = 3;
    _stmt.bindLong(_argIndex, eventId);
    this.database.beginTransaction();
    try {
      // The count of rows changed is not returned to the caller.
      _stmt.executeUpdateDelete();
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
      // Released in finally after the transaction ends, so a failed update still gives the
      // statement back.
      this.updateWelredorIdQuery.release(_stmt);
    }
  }

  @Override
  public Single<List<EventEntity>> getPendingEvents() {
    // Selects rows that have no userId yet, the same rows hasUnprocessedEventsAsInt counts;
    // change both together.
    final String _sql = "\n        SELECT * FROM events\n        WHERE userId is NULL\n        ORDER BY time ASC\n        ";
    // The query takes no parameters, so the statement is acquired with 0 arguments.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Each subscription reads the rows that are pending at that moment, oldest time first.
    return Single.fromCallable(new Callable<List<EventEntity>>() {
      @Override
      public List<EventEntity> call() throws Exception {
        database.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(database, _statement, false, null);
          try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
            final int _cursorIndexOfSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "sessionId");
            final int _cursorIndexOfVisitId = CursorUtil.getColumnIndexOrThrow(_cursor, "visitId");
            final int _cursorIndexOfSegments = CursorUtil.getColumnIndexOrThrow(_cursor, "segments");
            final int _cursorIndexOfProperties = CursorUtil.getColumnIndexOrThrow(_cursor, "properties");
            final int _cursorIndexOfWelredorId = CursorUtil.getColumnIndexOrThrow(_cursor, "welredorId");
            final List<EventEntity> _result = new ArrayList<EventEntity>(_cursor.getCount());
            while (_cursor.moveToNext()) {
              final EventEntity _item;
              final long _tmpId;
              _tmpId = _cursor.getLong(_cursorIndexOfId);
              final String _tmpUserId;
              if (_cursor.isNull(_cursorIndexOfUserId)) {
                _tmpUserId = null;
              } else {
                _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
              }
              final String _tmpName;
              if (_cursor.isNull(_cursorIndexOfName)) {
                _tmpName = null;
              } else {
                _tmpName = _cursor.getString(_cursorIndexOfName);
              }
              final Date _tmpTime;
              final Long _tmp;
              if (_cursor.isNull(_cursorIndexOfTime)) {
                _tmp = null;
              } else {
                _tmp = _cursor.getLong(_cursorIndexOfTime);
              }
              _tmpTime = DateConverters.INSTANCE.toDate(_tmp);
              final String _tmpSessionId;
              if (_cursor.isNull(_cursorIndexOfSessionId)) {
                _tmpSessionId = null;
              } else {
                _tmpSessionId = _cursor.getString(_cursorIndexOfSessionId);
              }
              final String _tmpVisitId;
              if (_cursor.isNull(_cursorIndexOfVisitId)) {
                _tmpVisitId = null;
              } else {
                _tmpVisitId = _cursor.getString(_cursorIndexOfVisitId);
              }
              final List<Integer> _tmpSegments;
              final String _tmp_1;
              if (_cursor.isNull(_cursorIndexOfSegments)) {
                _tmp_1 = null;
              } else {
                _tmp_1 = _cursor.getString(_cursorIndexOfSegments);
              }
              _tmpSegments = IntListCodec.INSTANCE.parse(_tmp_1);
              final Map<String, Object> _tmpProperties;
              final String _tmp_2;
              if (_cursor.isNull(_cursorIndexOfProperties)) {
                _tmp_2 = null;
              } else {
                _tmp_2 = _cursor.getString(_cursorIndexOfProperties);
              }
              _tmpProperties = JsonMapCodec.INSTANCE.unflatten(_tmp_2);
              final String _tmpWelredorId;
              if (_cursor.isNull(_cursorIndexOfWelredorId)) {
                _tmpWelredorId = null;
              } else {
                _tmpWelredorId = _cursor.getString(_cursorIndexOfWelredorId);
              }
              // Same argument order as in getEventsForUser, matching the EventEntity constructor.
              _item = new EventEntity(_tmpId,_tmpUserId,_tmpName,_tmpTime,_tmpSessionId,_tmpVisitId,_tmpSegments,_tmpProperties,_tmpWelredorId);
              _result.add(_item);
            }
            database.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
          }
        } finally {
          database.endTransaction();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Single<List<EventEntity>> getEventsToSend() {
    // Same filter as observeEventCountChanges. Rows with a NULL welredorId or NULL userId are
    // never returned.
    final String _sql = "\n        SELECT * from events\n        WHERE welredorId = 'UNPUBLISHED'\n        AND userId is not NULL\n        ORDER BY time ASC\n        ";
    // The query has no bind arguments, so nothing is captured at call time and each subscription
    // sees the current rows.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Rows come back oldest time first, and every one of them has both a userId and the
    // 'UNPUBLISHED' marker.
    return Single.fromCallable(new Callable<List<EventEntity>>() {
      @Override
      public List<EventEntity> call() throws Exception {
        database.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(database, _statement, false, null);
          try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
            final int _cursorIndexOfSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "sessionId");
            final int _cursorIndexOfVisitId = CursorUtil.getColumnIndexOrThrow(_cursor, "visitId");
            final int _cursorIndexOfSegments = CursorUtil.getColumnIndexOrThrow(_cursor, "segments");
            final int _cursorIndexOfProperties = CursorUtil.getColumnIndexOrThrow(_cursor, "properties");
            final int _cursorIndexOfWelredorId = CursorUtil.getColumnIndexOrThrow(_cursor, "welredorId");
            final List<EventEntity> _result = new ArrayList<EventEntity>(_cursor.getCount());
            while (_cursor.moveToNext()) {
              final EventEntity _item;
              final long _tmpId;
              _tmpId = _cursor.getLong(_cursorIndexOfId);
              final String _tmpUserId;
              if (_cursor.isNull(_cursorIndexOfUserId)) {
                _tmpUserId = null;
              } else {
                _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
              }
              final String _tmpName;
              if (_cursor.isNull(_cursorIndexOfName)) {
                _tmpName = null;
              } else {
                _tmpName = _cursor.getString(_cursorIndexOfName);
              }
              final Date _tmpTime;
              final Long _tmp;
              if (_cursor.isNull(_cursorIndexOfTime)) {
                _tmp = null;
              } else {
                _tmp = _cursor.getLong(_cursorIndexOfTime);
              }
              _tmpTime = DateConverters.INSTANCE.toDate(_tmp);
              final String _tmpSessionId;
              if (_cursor.isNull(_cursorIndexOfSessionId)) {
                _tmpSessionId = null;
              } else {
                _tmpSessionId = _cursor.getString(_cursorIndexOfSessionId);
              }
              final String _tmpVisitId;
              if (_cursor.isNull(_cursorIndexOfVisitId)) {
                _tmpVisitId = null;
              } else {
                _tmpVisitId = _cursor.getString(_cursorIndexOfVisitId);
              }
              final List<Integer> _tmpSegments;
              final String _tmp_1;
              if (_cursor.isNull(_cursorIndexOfSegments)) {
                _tmp_1 = null;
              } else {
                _tmp_1 = _cursor.getString(_cursorIndexOfSegments);
              }
              _tmpSegments = IntListCodec.INSTANCE.parse(_tmp_1);
              final Map<String, Object> _tmpProperties;
              final String _tmp_2;
              if (_cursor.isNull(_cursorIndexOfProperties)) {
                _tmp_2 = null;
              } else {
                _tmp_2 = _cursor.getString(_cursorIndexOfProperties);
              }
              _tmpProperties = JsonMapCodec.INSTANCE.unflatten(_tmp_2);
              final String _tmpWelredorId;
              if (_cursor.isNull(_cursorIndexOfWelredorId)) {
                _tmpWelredorId = null;
              } else {
                _tmpWelredorId = _cursor.getString(_cursorIndexOfWelredorId);
              }
              _item = new EventEntity(_tmpId,_tmpUserId,_tmpName,_tmpTime,_tmpSessionId,_tmpVisitId,_tmpSegments,_tmpProperties,_tmpWelredorId);
              _result.add(_item);
            }
            database.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
          }
        } finally {
          database.endTransaction();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Type converter classes this DAO requires: none.
  @Override
  public int deleteEventEntities(List<EventEntity> events) {
    // Reduces each entity to its id and matches rows by id alone, so the other fields play no
    // part; an empty list passes an empty id list on, and repeated entities give repeated ids.
    final List<Long> ids = new ArrayList<Long>(events.size());
    for (EventEntity event : events) {
      ids.add(event.getId());
    }
    // Calls this class's own deleteByIds override, so the delete runs inside that method's
    // transaction.
    return deleteByIds(ids);
  }

  // Returns an immutable empty list, so any attempt to add to it throws
  // UnsupportedOperationException.
  public static List<Class<?>> getEmptyClassList() {
      return Collections.emptyList();
  }
}
