package com.welredor.android.database;

import androidx.room.RoomDatabase;

import com.welredor.android.database.event.EventStore;
import com.welredor.android.identity.aliases.AliasDao;
import com.welredor.android.internal.errorreport.dao.ErrorReportDao;
import com.welredor.android.metrics.store.MetricsStore;
import com.welredor.android.usage.tpd.TpdUsageDao;
import com.welredor.android.reporting.storage.ErrorDao;

/**
 * The audience SDK's Room database: events, error reports (legacy and current), metrics and aliases. Built with
 * Room.databaseBuilder, which finds its implementation, WelredorDatabase_Impl, by name.
 */
public abstract class WelredorDatabase extends RoomDatabase {

    public abstract EventStore eventDao();

    public abstract ErrorDao errorDao();

    public abstract MetricsStore metricDao();

    public abstract AliasDao aliasDao();

    public abstract ErrorReportDao errorReportDao();

    public abstract TpdUsageDao tpdUsageDao();
}
