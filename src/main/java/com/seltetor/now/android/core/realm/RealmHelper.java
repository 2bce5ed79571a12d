/*
 * Sets up the app's default Realm. initRealm builds the configuration from AppMigrationSchema and
 * compacts the file when it exceeds 128 MiB. It then opens the realm once through
 * handleRealmError. If that open fails with a "Permission denied" message, the realm is deleted
 * and deleteManagementFiles reopens it. If that reopen also fails the same way, it clears the
 * .management directory and .note file first. Any other failure is rethrown.
 */
package com.seltetor.now.android.core.realm;

import android.content.Context;
import android.text.TextUtils;

import com.seltetor.now.android.core.realm.migrations.AppMigrationSchema;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import io.realm.internal.OsRealmConfig;
import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.io.File;

import timber.log.Timber;
public class RealmHelper {

    /**
     * Opens the default realm only to close it. A failure whose message contains "Permission
     * denied" is handled by deleting the files under the .management directory and the .note file,
     * then opening again; a failure of that second open is not caught here.
     */
    private static void deleteManagementFiles() {
        Timber.i("deleteRealmManagementFilesIfNeeded");
        Realm realm;
        try {
            realm = Realm.getDefaultInstance();
        } catch (Throwable exception) {
            Timber.e(exception);
            final String message = exception.getMessage();
            // A null or empty message, or any other error text, is rethrown unchanged.
            if (TextUtils.isEmpty(message) || !message.contains("Permission denied")) {
                throw exception;
            }
            Timber.i("Caught permission denied error: %s", message);
            final RealmConfiguration configuration = Realm.getDefaultConfiguration();
            if (configuration != null) {

                // Both paths are derived from the realm file path: a realm at p gives p.management
                // and p.note.
                final File managementDir = new File(configuration.getPath() + ".management");
                final File noteFile = new File(configuration.getPath() + ".note");

                final File[] files = managementDir.listFiles();
                if (files != null) {
                    for (File file : files) {
                        //noinspection ResultOfMethodCallIgnored
                        file.delete();
                    }
                }
                //noinspection ResultOfMethodCallIgnored
                noteFile.delete();

                // Open again now that the stale files are gone
                realm = Realm.getInstance(configuration);
            } else {
                // Without a default configuration nothing could be opened, so nothing is closed
                // below.
                realm = null;
            }
        }
        if (realm != null) {
            realm.close();
        }
    }

    /**
     * Opens and immediately closes the default realm, which is when Realm applies a pending
     * migration or deleteRealmIfMigrationNeeded. On a "Permission denied" error it deletes the
     * realm files and retries through deleteManagementFiles.
     */
    private static void handleRealmError() {
        Timber.i("handleRealmError");
        final RealmConfiguration configuration = Realm.getDefaultConfiguration();
        if (configuration != null) {
            try {
                Timber.i(configuration.toString());
                Realm.getInstance(configuration).close();
            } catch (Throwable t) {
                Timber.e(t);
                final String message = t.getMessage();
                if (TextUtils.isEmpty(message) || !message.contains("Permission denied")) {
                    throw t;
                }
                Timber.i("Caught permission denied error: %s", message);
                // Deleting discards all stored data, and the configuration is set as default again
                // so that getDefaultInstance in deleteManagementFiles opens with it.
                Realm.deleteRealm(configuration);
                Realm.setDefaultConfiguration(configuration);
                RealmHelper.deleteManagementFiles();
            }
        }
    }

    /**
     * Realm.init runs first with the application context, then the default configuration is set,
     * because handleRealmError at the end reads it.
     */
    public static void initRealm(final Context appContext, boolean forceMigration) {
        Realm.init(appContext.getApplicationContext());
        MigrationSchema schema = new AppMigrationSchema();
        RealmMigrationRunner migrationRunner = new RealmMigrationRunner(schema);
        final RealmConfiguration.Builder builder = new RealmConfiguration.Builder();
        builder.allowWritesOnUiThread(true);
        // The version the runner must reach; with AppMigrationSchema this is 22.
        builder.schemaVersion(schema.getSchemaVersion());
        builder.migration(migrationRunner);

        // With forceMigration, a file at an older version is deleted and recreated instead of
        // migrated, so the runner does not run and stored data is lost.
        if (forceMigration) {
            builder.deleteRealmIfMigrationNeeded();
        }

        final RealmConfiguration realmConfiguration = builder.build();
        Realm.setDefaultConfiguration(realmConfiguration);

        // Compaction is only attempted when getDurability() reports FULL.
        if (realmConfiguration.getDurability().equals(OsRealmConfig.Durability.FULL)) {
            // An empty path returns from initRealm early, so handleRealmError is skipped as well.
            String realmPath = realmConfiguration.getPath();
            if (TextUtils.isEmpty(realmPath)) {
                Timber.d("Could not locate Realm! What a Terrible Failure.");
                return;
            }
            File realmFile = new File(realmPath);
            if (realmFile.exists() && realmFile.isFile()) {
                long realmFileLength = realmFile.length();
                Timber.d("Realm db file size in bytes: %s", realmFileLength);
                // The threshold is 134,217,728 bytes (128 MiB), and smaller files are left alone;
                // the compaction result is only logged, never acted on.
                if (realmFileLength > ((1024 * 1024) * 128)) {
                    boolean compacted = Realm.compactRealm(realmConfiguration);
                    FirebaseCrashlytics.getInstance().log("Compacting realm db file result: " + compacted);
                }
            }
        }

        // Forces the first open, and with it any migration, to happen here rather than at the
        // first later getDefaultInstance call.
        handleRealmError();
    }
}
