package com.seltetor.now.android.core.realm;

import android.content.Context;

import io.realm.k0;

public class RealmTransactor {

    public RealmTransactor(Context context) {

    }

    public void runTransaction() {
        // Try-with-resources closes the instance even when the transaction throws.
        try (k0 realm = k0.G0()) {
            realm.B0(transactionRealm -> transactionRealm.l());
        }
    }
}
