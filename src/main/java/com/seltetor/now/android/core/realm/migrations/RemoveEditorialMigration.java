/*
 * Step 9 to 10: removes EditorialGroup, EditorialItem and EditorialImage, in reverse of the order
 * the step from version 2 created them.
 */
package com.seltetor.now.android.core.realm.migrations;

import com.seltetor.now.android.core.realm.Migration;

import io.realm.RealmSchema;
import io.realm.DynamicRealm;

class RemoveEditorialMigration extends Migration {

    RemoveEditorialMigration() {
        super(9L);
    }

    @Override
    protected void migrate(DynamicRealm realm) {
        RealmSchema schema = realm.getSchema();
        schema.remove("EditorialGroup");
        schema.remove("EditorialItem");
        schema.remove("EditorialImage");
    }
}
