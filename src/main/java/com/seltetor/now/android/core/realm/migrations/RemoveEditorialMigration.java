package com.seltetor.now.android.core.realm.migrations;

import com.seltetor.now.android.core.realm.Migration;

import io.realm.d1;
import io.realm.n;

class RemoveEditorialMigration extends Migration {

    RemoveEditorialMigration() {
        super(9L);
    }

    @Override
    protected void migrate(n realm) {
        d1 schema = realm.F();
        // Removal goes from the linking schema to the linked ones, the reverse of the order in
        // step 2.
        schema.r("EditorialGroup");
        schema.r("EditorialItem");
        schema.r("EditorialImage");
    }
}
