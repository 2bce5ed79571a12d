/*
 * Step 11 to 12 changes nothing in the schema; its only effect is to keep the chain unbroken from
 * 11 to 12.
 */
package com.seltetor.now.android.core.realm.migrations;

import com.seltetor.now.android.core.realm.Migration;

import io.realm.DynamicRealm;

class NoOpMigrationV11 extends Migration {

    NoOpMigrationV11() {
        super(11L);
    }

    @Override
    protected void migrate(DynamicRealm realm) {
        // Nothing to do
    }
}
