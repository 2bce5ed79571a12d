/*
 * Builds the Room database at schema version 1. A RoomOpenHelper delegate creates or drops the
 * seven tables, and the TABLES array also drives the invalidation tracker and clearAllTables, so a
 * new table must be added both to the SQL and to TABLES. On open, the delegate stores the handle
 * and starts invalidation tracking, which observable queries such as the alias Flowable need in
 * order to re-emit. Each accessor builds its DAO over this database on first call and returns that
 * same instance afterwards.
 */
package com.welredor.android.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.welredor.android.database.event.EventStore;
import com.welredor.android.database.event.RoomEventDao;
import com.welredor.android.identity.aliases.AliasDao;
import com.welredor.android.identity.aliases.AliasDao_Impl;
import com.welredor.android.internal.errorreport.dao.ErrorReportDao;
import com.welredor.android.internal.errorreport.dao.ErrorReportDaoImpl;
import com.welredor.android.metrics.store.MetricDao;
import com.welredor.android.metrics.store.MetricsStore;
import com.welredor.android.reporting.storage.ErrorDao;
import com.welredor.android.reporting.storage.ErrorDaoImpl;
import com.welredor.android.usage.tpd.TpdUsageDao;
import com.welredor.android.usage.tpd.TpdUsageDao_Impl;

/**
 * The tables the SDK's DAOs read and write, in the shape their SQL uses, and the DAOs over them.
 */
public final class WelredorDatabase_Impl extends WelredorDatabase {

    /**
     * Table names are spliced into SQL inside backticks, so each entry must be a plain table name;
     * drops and deletes run in this order.
     */
    static final String[] TABLES = {"events", "legacy_errors", "metrics", "metric_contexts", "aliases", "errors", "tpd_usages"};

    /**
     * The DAO fields are volatile so that the double-checked accessors below see a fully built
     * instance set by another thread; null means the DAO is not built yet.
     */
    private volatile EventStore eventDao;

    private volatile ErrorDao errorDao;

    private volatile MetricsStore metricDao;

    private volatile AliasDao aliasDao;

    private volatile ErrorReportDao errorReportDao;

    private volatile TpdUsageDao tpdUsageDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        final SupportSQLiteOpenHelper.Callback callback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase db) {
                // AUTOINCREMENT stops SQLite from reusing the ids of deleted rows, so a new event
                // never gets an id that an earlier row had.
                db.execSQL("CREATE TABLE IF NOT EXISTS `events` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `userId` TEXT, `name` TEXT NOT NULL, `time` INTEGER NOT NULL, `sessionId` TEXT, `visitId` TEXT, `segments` TEXT NOT NULL, `properties` TEXT NOT NULL, `welredorId` TEXT NOT NULL)");
                db.execSQL("CREATE TABLE IF NOT EXISTS `legacy_errors` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `time` INTEGER NOT NULL, `published` INTEGER NOT NULL, `userId` TEXT, `domain` TEXT, `url` TEXT, `referrer` TEXT, `errorMessage` TEXT, `stackTrace` TEXT, `additionalDetails` TEXT, `userAgent` TEXT)");
                db.execSQL("CREATE TABLE IF NOT EXISTS `metric_contexts` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `eventCount` INTEGER NOT NULL, `segmentCount` INTEGER NOT NULL, `referrer` TEXT NOT NULL)");
                // The unique index allows one row per (eventCount, segmentCount, referrer).
                // Inserting (3, 2, "x") again while that row exists conflicts, and the inserting
                // statement decides whether it fails or replaces.
                db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_metric_contexts` ON `metric_contexts` (`eventCount`, `segmentCount`, `referrer`)");
                // contextId is a plain INTEGER with no foreign key, so SQLite checks no link from
                // it to another table.
                db.execSQL("CREATE TABLE IF NOT EXISTS `metrics` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `value` REAL NOT NULL, `time` INTEGER NOT NULL, `contextId` INTEGER NOT NULL, `dimensions` TEXT NOT NULL)");
                db.execSQL("CREATE TABLE IF NOT EXISTS `errors` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `platform` TEXT NOT NULL, `sdkVersion` TEXT, `qlRuntimeVersion` TEXT, `welredorJavascriptVersion` TEXT, `timeStamp` INTEGER NOT NULL, `userId` TEXT, `errorMessage` TEXT, `stackTrace` TEXT, `additionDetails` TEXT, `hostApp` TEXT NOT NULL, `device` TEXT, `isPublished` INTEGER NOT NULL)");
                // tag is the primary key, so there is at most one alias per tag; priority and
                // expiry may be NULL.
                db.execSQL("CREATE TABLE IF NOT EXISTS `aliases` (`tag` TEXT PRIMARY KEY NOT NULL, `name` TEXT NOT NULL, `priority` INTEGER, `expiry` INTEGER)");
                db.execSQL("CREATE TABLE IF NOT EXISTS `tpd_usages` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `time` INTEGER NOT NULL, `userId` TEXT NOT NULL, `queryUsages` TEXT NOT NULL)");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase db) {
                // Room calls this on a destructive migration before createAllTables; IF EXISTS
                // lets it run on a file that lacks some tables.
                for (String table : TABLES) {
                    db.execSQL("DROP TABLE IF EXISTS `" + table + "`");
                }
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase db) {
            }

            @Override
            protected void onOpen(SupportSQLiteDatabase db) {
                // The tracker must be installed on the opened handle; without it, table changes
                // would never reach the RxRoom Flowables.
                mDatabase = db;
                internalInitInvalidationTracker(db);
            }

            @Override
            protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "welredor-1", "welredor-1");
        return configuration.sqliteOpenHelperFactory.create(
                SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                        .name(configuration.name)
                        .callback(callback)
                        .build());
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // A table missing from TABLES would never notify observers of its changes.
        return new InvalidationTracker(this, TABLES);
    }

    @Override
    public void clearAllTables() {
        // Rejects main-thread calls unless the database was built to allow them.
        assertNotMainThread();
        final SupportSQLiteDatabase db = getOpenHelper().getWritableDatabase();
        // Every DELETE runs in one transaction. If any of them throws, endTransaction runs without
        // setTransactionSuccessful and all tables keep their rows.
        beginTransaction();
        try {
            for (String table : TABLES) {
                db.execSQL("DELETE FROM `" + table + "`");
            }
            setTransactionSuccessful();
        } finally {
            endTransaction();
        }
    }

    @Override
    public EventStore eventDao() {
        // The outer check keeps later calls lock-free. The inner check, inside the lock on this
        // database, stops two threads that both saw null from each building a DAO. The accessors
        // below use the same pattern.
        if (eventDao == null) {
            synchronized (this) {
                if (eventDao == null) eventDao = new RoomEventDao(this);
            }
        }
        return eventDao;
    }

    @Override
    public ErrorDao errorDao() {
        if (errorDao == null) {
            synchronized (this) {
                if (errorDao == null) errorDao = new ErrorDaoImpl(this);
            }
        }
        return errorDao;
    }

    @Override
    public MetricsStore metricDao() {
        if (metricDao == null) {
            synchronized (this) {
                if (metricDao == null) metricDao = new MetricDao(this);
            }
        }
        return metricDao;
    }

    @Override
    public AliasDao aliasDao() {
        if (aliasDao == null) {
            synchronized (this) {
                if (aliasDao == null) aliasDao = new AliasDao_Impl(this);
            }
        }
        return aliasDao;
    }

    @Override
    public ErrorReportDao errorReportDao() {
        if (errorReportDao == null) {
            synchronized (this) {
                if (errorReportDao == null) errorReportDao = new ErrorReportDaoImpl(this);
            }
        }
        return errorReportDao;
    }

    @Override
    public TpdUsageDao tpdUsageDao() {
        if (tpdUsageDao == null) {
            synchronized (this) {
                if (tpdUsageDao == null) tpdUsageDao = new TpdUsageDao_Impl(this);
            }
        }
        return tpdUsageDao;
    }
}
