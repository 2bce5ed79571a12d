/*
 * Step 17 to 18: creates FreshChatRestoreID keyed by a String userName, with a nullable restoreId.
 * Creation is skipped when the class already exists, and the version still advances.
 */
package com.seltetor.now.android.core.realm.migrations;

import com.seltetor.now.android.core.realm.Migration;

import io.realm.RealmObjectSchema;
import io.realm.RealmSchema;
import io.realm.DynamicRealm;
import io.realm.FieldAttribute;

class FreshChatRestoreIdMigration extends Migration {

    FreshChatRestoreIdMigration() {
        super(17L);
    }

    @Override
    protected void migrate(DynamicRealm realm) {
        RealmSchema schema = realm.getSchema();
        if (!schema.contains("FreshChatRestoreID")) {
            RealmObjectSchema objectSchema = schema.create("FreshChatRestoreID");
            objectSchema.addField("userName", String.class, FieldAttribute.PRIMARY_KEY);
            objectSchema.addField("restoreId", String.class);
        }
    }
}
