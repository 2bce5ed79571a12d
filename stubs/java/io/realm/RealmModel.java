// Stands in for Realm Java (io.realm.RealmModel): the marker of classes that the in-memory Realm
// stand-in stores.
package io.realm;

public interface RealmModel {
}
