/*
 * Persists metrics and the contexts they belong to in a Room SQLite database, and exposes them as
 * counts, lookups and live Rx streams. MetricDao fills in the storage hooks of MetricsStore.
 * storeMetrics and recordMetric run the superclass logic inside one transaction. The protected
 * insert and update hooks each open their own transaction, which nests inside an outer one when
 * one is open. Every method shares the single RoomDatabase given to the constructor, and the three
 * statement adapters built there are reused for every write. The two observe methods return
 * Flowables that re-run their query whenever Room reports a change to the table they watch.
 */
package com.welredor.android.metrics.store;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.welredor.android.common.room.converter.DateConverters;
import com.welredor.android.common.room.converter.JsonMapCodec;
import com.welredor.android.metrics.model.MetricContextEntity;
import com.welredor.android.metrics.model.MetricEntity;

import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public final class MetricDao extends MetricsStore {
    /**
     * The single database handle used by every query, write and transaction in this class.
     */
    private final RoomDatabase database;
    /**
     * Each adapter compiles its SQL once and binds an entity's fields to it on each write; the
     * positions in bind follow the column list in createQuery.
     */
    private final EntityInsertionAdapter<MetricEntity> metricInsertionAdapter;
    private final EntityInsertionAdapter<MetricContextEntity> contextInsertionAdapter;
    private final EntityDeletionOrUpdateAdapter<MetricContextEntity> contextUpdateAdapter;

    /**
     * The statement adapters are built once here and reused for every write on this database.
     */
    public MetricDao(RoomDatabase database) {
        this.database = database;
        metricInsertionAdapter = new EntityInsertionAdapter<MetricEntity>(database) {
            @Override
            public String createQuery() {
                // nullif turns an id of 0 into NULL, so an entity not yet saved is inserted
                // without a literal 0 id; OR ABORT makes a constraint conflict throw and undo this
                // statement.
                return "INSERT OR ABORT INTO `metrics` (`id`,`name`,`value`,`time`,`contextId`,`dimensions`) VALUES (nullif(?, 0),?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, MetricEntity metric) {
                statement.bindLong(1, metric.getId());
                if (metric.getName() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, metric.getName());
                }
                statement.bindDouble(3, metric.getValue());
                // The Date is stored as the Long from DateConverters, and a null result is bound
                // as SQL NULL, so the column can hold no time.
                Long time = DateConverters.fromDate(metric.getTime());
                if (time == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindLong(4, time);
                }
                statement.bindLong(5, metric.getContextId());
                // The dimensions map is stored as one JSON text column; observeMetrics reads it
                // back through JsonMapCodec.fromJson.
                String dimensions = JsonMapCodec.toJson(metric.getDimensions());
                if (dimensions == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, dimensions);
                }
            }
        };
        contextInsertionAdapter = new EntityInsertionAdapter<MetricContextEntity>(database) {
            @Override
            public String createQuery() {
                // OR IGNORE skips a conflicting row without an error, so insertContext gets -1
                // instead of a new id in that case.
                return "INSERT OR IGNORE INTO `metric_contexts` (`id`,`eventCount`,`segmentCount`,`referrer`) VALUES (nullif(?, 0),?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, MetricContextEntity context) {
                statement.bindLong(1, context.getId());
                statement.bindLong(2, context.getEventCount());
                statement.bindLong(3, context.getSegmentCount());
                if (context.getReferrer() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, context.getReferrer());
                }
            }
        };
        contextUpdateAdapter = new EntityDeletionOrUpdateAdapter<MetricContextEntity>(database) {
            @Override
            public String createQuery() {
                // The id is both set and matched, bound to the same value at positions 1 and 5, so
                // the row keeps its id and only the other three columns change.
                return "UPDATE OR ABORT `metric_contexts` SET `id` = ?,`eventCount` = ?,`segmentCount` = ?,`referrer` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, MetricContextEntity context) {
                statement.bindLong(1, context.getId());
                statement.bindLong(2, context.getEventCount());
                statement.bindLong(3, context.getSegmentCount());
                if (context.getReferrer() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, context.getReferrer());
                }
                statement.bindLong(5, context.getId());
            }
        };
    }

    /**
     * Returns an empty list, so no extra type converters are declared for this DAO.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    /**
     * Deletes every metric, then every context left without metrics; returns the metrics deleted.
     */
    @Override
    public int deleteAndClean() {
        // Room's check throws if this is called from within a suspending transaction; the two
        // deletes then share one transaction, so a failure in the second rolls back the first.
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            SupportSQLiteStatement metrics = database.compileStatement("DELETE FROM metrics");
            int deleted = metrics.executeUpdateDelete();
            SupportSQLiteStatement contexts = database.compileStatement(
                    "DELETE FROM metric_contexts WHERE id NOT IN (SELECT contextId FROM metrics)");
            contexts.executeUpdateDelete();
            database.setTransactionSuccessful();
            // Only the count from the first delete is returned; removed contexts are not counted.
            return deleted;
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public int getMetricCount() {
        int count = 0;
        // The query object comes from Room's shared pool and must be released after use, which the
        // finally block does after closing the cursor.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("\n        SELECT count(*) from metrics\n        ", 0);
        database.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(database, query, false, null);
        try {
            // count(*) always yields one row, so the 0 fallback applies only when the cursor has
            // no row.
            return cursor.moveToFirst() ? cursor.getInt(0) : count;
        } finally {
            cursor.close();
            query.release();
        }
    }

    @Override
    public void storeMetrics(MetricContextEntity context, List<MetricEntity> metrics) {
        // Any nested transaction opened by the hooks joins this one, so a throw anywhere before
        // setTransactionSuccessful rolls back every write made during the call.
        database.beginTransaction();
        try {
            super.storeMetrics(context, metrics);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    protected int updateContext(MetricContextEntity context) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        int count;
        try {
            // handle returns the number of rows changed: 1 when a context with this id exists, 0
            // when none does.
            count = contextUpdateAdapter.handle(context) + 0;
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        return count;
    }

    @Override
    protected int insertMetrics(MetricEntity... metrics) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        int count;
        try {
            // The ids array has one entry per metric, so the count equals the number passed in (0
            // for none); a conflict throws under OR ABORT, and the transaction then rolls back all
            // of them.
            count = metricInsertionAdapter.insertAndReturnIdsArray(metrics).length;
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        return count;
    }

    @Override
    protected List<MetricContextEntity> queryContexts(int segmentNumber, int eventNumber, String referrer) {
        // LIMIT 1 means the list holds at most one context, the first that matches all three
        // values.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("\n        SELECT * from metric_contexts\n        WHERE segmentCount = ?\n        AND eventCount = ?\n        AND referrer = ?\n        LIMIT 1\n    ",
                3);
        query.bindLong(1, segmentNumber);
        query.bindLong(2, eventNumber);
        // A null referrer is bound as NULL, and referrer = NULL is never true in SQL, so that case
        // returns an empty list.
        if (referrer == null) {
            query.bindNull(3);
        } else {
            query.bindString(3, referrer);
        }
        database.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(database, query, false, null);
        List<MetricContextEntity> list;
        try {
            // Column positions are resolved by name once before the loop; a missing column throws
            // instead of reading the wrong field.
            int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            int eventCountIndex = CursorUtil.getColumnIndexOrThrow(cursor, "eventCount");
            int segmentCountIndex = CursorUtil.getColumnIndexOrThrow(cursor, "segmentCount");
            int referrerIndex = CursorUtil.getColumnIndexOrThrow(cursor, "referrer");
            list = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                long id = cursor.getLong(idIndex);
                int eventCount = cursor.getInt(eventCountIndex);
                int segmentCount = cursor.getInt(segmentCountIndex);
                // A NULL referrer column maps to a null field rather than an empty string.
                String rowReferrer = cursor.isNull(referrerIndex) ? null : cursor.getString(referrerIndex);
                list.add(new MetricContextEntity(id, eventCount, segmentCount, rowReferrer));
            }
        } finally {
            cursor.close();
            query.release();
        }
        return list;
    }

    @Override
    public Flowable<List<MetricEntity>> observeMetrics(long contextId) {
        // The query is bound once to contextId, and every later emission re-runs this same
        // statement for that id.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("\n        SELECT * from metrics\n        WHERE contextId = ?\n    ", 1);
        query.bindLong(1, contextId);
        // RxRoom re-runs the callable whenever Room marks the metrics table changed, emitting a
        // fresh full list for this context each time; changes to metric_contexts alone do not
        // trigger it.
        return RxRoom.createFlowable(database, new String[]{"metrics"}, new Callable<List<MetricEntity>>() {
            @Override
            public List<MetricEntity> call() throws Exception {
                // Reading inside a transaction gives each emission a consistent snapshot; marking
                // it successful commits a read that made no writes.
                MetricDao.this.database.beginTransaction();
                List<MetricEntity> list;
                try {
                    Cursor cursor = DBUtil.query(MetricDao.this.database, query, false, null);
                    try {
                        int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                        int nameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "name");
                        int valueIndex = CursorUtil.getColumnIndexOrThrow(cursor, "value");
                        int timeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "time");
                        int contextIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "contextId");
                        int dimensionsIndex = CursorUtil.getColumnIndexOrThrow(cursor, "dimensions");
                        list = new ArrayList<>(cursor.getCount());
                        while (cursor.moveToNext()) {
                            long id = cursor.getLong(idIndex);
                            String name = cursor.isNull(nameIndex) ? null : cursor.getString(nameIndex);
                            double value = cursor.getDouble(valueIndex);
                            // The time column is read as a nullable Long, so a NULL stays null
                            // through DateConverters.toDate rather than becoming 0.
                            Long timestamp = cursor.isNull(timeIndex) ? null : Long.valueOf(cursor.getLong(timeIndex));
                            Date time = DateConverters.toDate(timestamp);
                            long rowContextId = cursor.getLong(contextIdIndex);
                            String dimensionsJson = cursor.isNull(dimensionsIndex) ? null : cursor.getString(dimensionsIndex);
                            // The JSON text written by the insertion adapter is decoded back into
                            // the map; a NULL column passes null to the codec.
                            Map<String, Object> dimensions = JsonMapCodec.fromJson(dimensionsJson);
                            list.add(new MetricEntity(id, name, value, time, rowContextId, dimensions));
                        }
                        MetricDao.this.database.setTransactionSuccessful();
                    } finally {
                        cursor.close();
                    }
                } finally {
                    MetricDao.this.database.endTransaction();
                }
                return list;
            }

            // The query is shared by every emission, so it is only released once the callable is collected.
            @Override
            protected void finalize() {
                query.release();
            }
        });
    }

    @Override
    protected int countMetrics(long contextId) {
        // Same pooled-query pattern as getMetricCount, narrowed to one context; a context with no
        // metrics gives 0.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("\n        SELECT count(*) from metrics\n        WHERE contextId = ?\n    ", 1);
        query.bindLong(1, contextId);
        this.database.assertNotSuspendingTransaction();
        int count = 0;
        Cursor cursor = DBUtil.query(database, query, false, null);
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : count;
        } finally {
            cursor.close();
            query.release();
        }
    }

    @Override
    public void recordMetric(int eventCount, int segmentCount, String referrer, String name, double value,
                             Map<String, ?> dimensions, Date time) {
        // Wraps the superclass recording in one transaction, so any context and metric writes it
        // makes commit together or not at all.
        database.beginTransaction();
        try {
            super.recordMetric(eventCount, segmentCount, referrer, name, value, dimensions, time);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    protected long insertContext(MetricContextEntity context) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        long id;
        try {
            // Returns the new row id, or -1 when OR IGNORE skipped a conflicting row, so a caller
            // using the result as a contextId needs to handle -1.
            id = contextInsertionAdapter.insertAndReturnId(context);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        return id;
    }

    @Override
    protected long insertMetric(MetricEntity metric) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        long id;
        try {
            // Returns the new row id; a constraint conflict throws under OR ABORT instead of
            // returning.
            id = metricInsertionAdapter.insertAndReturnId(metric);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        return id;
    }

    @Override
    public Flowable<List<MetricContextEntity>> observeContexts() {
        // Rows are ordered by id ascending, so each emission lists contexts in id order.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("\n        SELECT * from metric_contexts\n        ORDER BY id ASC\n        ", 0);
        // Only changes to metric_contexts re-run the query; inserting or deleting metrics alone
        // emits nothing new.
        return RxRoom.createFlowable(database, new String[]{"metric_contexts"},
                new Callable<List<MetricContextEntity>>() {
            @Override
            public List<MetricContextEntity> call() throws Exception {
                MetricDao.this.database.beginTransaction();
                List<MetricContextEntity> list;
                try {
                    Cursor cursor = DBUtil.query(MetricDao.this.database, query, false, null);
                    try {
                        int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                        int eventCountIndex = CursorUtil.getColumnIndexOrThrow(cursor, "eventCount");
                        int segmentCountIndex = CursorUtil.getColumnIndexOrThrow(cursor, "segmentCount");
                        int referrerIndex = CursorUtil.getColumnIndexOrThrow(cursor, "referrer");
                        list = new ArrayList<>(cursor.getCount());
                        while (cursor.moveToNext()) {
                            long id = cursor.getLong(idIndex);
                            int eventCount = cursor.getInt(eventCountIndex);
                            int segmentCount = cursor.getInt(segmentCountIndex);
                            String referrer = cursor.isNull(referrerIndex) ? null : cursor.getString(referrerIndex);
                            list.add(new MetricContextEntity(id, eventCount, segmentCount, referrer));
                        }
                        MetricDao.this.database.setTransactionSuccessful();
                    } finally {
                        cursor.close();
                    }
                } finally {
                    MetricDao.this.database.endTransaction();
                }
                return list;
            }

            // The query is shared by every emission, so it is only released once the callable is collected.
            @Override
            protected void finalize() {
                query.release();
            }
        });
    }
}
