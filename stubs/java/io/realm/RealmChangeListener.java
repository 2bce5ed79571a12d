// Stands in for Realm Java (io.realm.RealmChangeListener): called after a write transaction is
// committed, on the looper of the thread that registered it.
package io.realm;

public interface RealmChangeListener<T> {
    void onChange(T t);
}
