// Stands in for Realm Java (io.realm.internal.RealmObjectProxy): the interface of Realm's generated
// proxy classes. The in-memory stand-in generates no proxies, so no model object implements it.
package io.realm.internal;

public interface RealmObjectProxy {
    void realm$injectObjectContext();
}
