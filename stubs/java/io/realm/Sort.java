// Stands in for Realm Java (io.realm.Sort): the order of RealmQuery.sort.
package io.realm;

public enum Sort {
    ASCENDING,
    DESCENDING
}
