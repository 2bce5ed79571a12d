/*
 * Adapts a MigrationSchema to Realm's migration callback, chaining steps from the file's stored
 * version up to the configured one.
 */
package com.seltetor.now.android.core.realm;

import io.realm.DynamicRealm;
import io.realm.RealmMigration;

import timber.log.Timber;
public class RealmMigrationRunner implements RealmMigration {
    private final MigrationSchema migrationSchema;

    public RealmMigrationRunner(MigrationSchema migrationSchema) {
        this.migrationSchema = migrationSchema;
    }

    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
        // Scans the steps in array order and runs each one whose fromVersion equals the version
        // reached so far. From 20, for example, the steps starting at 20 and 21 run and all others
        // are skipped. Ending at anything but newVersion throws, which fails the open.
        long migratedVersion = oldVersion;
        for (Migration migration : migrationSchema.getMigrations()) {
            if (migratedVersion == migration.getFromVersion()) {
                migratedVersion = migration.runMigration(realm);
            }
        }
        if (newVersion == migratedVersion) {
            Timber.v("Realm migrated from %s to %s", oldVersion, newVersion);
        } else {
            throw new IllegalStateException("Realm migration failed.");
        }
    }
}
