// Stands in for Realm Java (io.realm.RealmMigration): the migration entry point of a configuration.
package io.realm;

public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
