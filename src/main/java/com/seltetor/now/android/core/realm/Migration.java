/*
 * Base for one schema step that moves a Realm from a fixed version to the next. runMigration logs
 * the step to Crashlytics, applies the subclass's migrate and returns the new version.
 */
package com.seltetor.now.android.core.realm;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import io.realm.DynamicRealm;

public abstract class Migration {
    private final long version;

    public Migration(long version) {
        this.version = version;
    }

    protected abstract void migrate(DynamicRealm realm);

    public long getFromVersion() {
        return version;
    }

    public long getToVersion() {
        // Each step advances exactly one version, so a step built with 15 reports 16 here.
        return version + 1;
    }

    public long runMigration(DynamicRealm realm) {
        FirebaseCrashlytics.getInstance().log("Migrating from: " + getFromVersion() + ", to: " + getToVersion());
        migrate(realm);

        return getToVersion();
    }
}
