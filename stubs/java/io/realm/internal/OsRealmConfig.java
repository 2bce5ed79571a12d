// Stands in for Realm Java (io.realm.internal.OsRealmConfig): only the durability levels that
// RealmConfiguration.getDurability reports.
package io.realm.internal;

public class OsRealmConfig {
    public enum Durability {
        FULL,
        MEM_ONLY
    }
}
