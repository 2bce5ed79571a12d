/*
 * Deletes every object in the default realm inside one write transaction and closes the instance
 * afterwards through try-with-resources.
 */
package com.seltetor.now.android.core.realm;

import android.content.Context;

import io.realm.Realm;

public class RealmTransactor {

    public RealmTransactor(Context context) {

    }

    public void runTransaction() {
        try (Realm realm = Realm.getDefaultInstance()) {
            realm.executeTransaction(transactionRealm -> transactionRealm.deleteAll());
        }
    }
}
