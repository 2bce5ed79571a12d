// Stands in for Realm Java (io.realm.Case): string comparison mode of RealmQuery.equalTo.
package io.realm;

public enum Case {
    SENSITIVE,
    INSENSITIVE
}
