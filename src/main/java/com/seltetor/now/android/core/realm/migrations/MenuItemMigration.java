/*
 * Step 16 to 17: creates MenuItem keyed by a String id, with required visible, ranking and icon
 * fields and a nullable title.
 */
package com.seltetor.now.android.core.realm.migrations;

import com.seltetor.now.android.core.realm.Migration;

import io.realm.RealmObjectSchema;
import io.realm.RealmSchema;
import io.realm.DynamicRealm;
import io.realm.FieldAttribute;

class MenuItemMigration extends Migration {

    MenuItemMigration() {
        super(16L);
    }

    @Override
    protected void migrate(DynamicRealm realm) {
        RealmSchema schema = realm.getSchema();
        // Skipped when MenuItem already exists; the version still advances because runMigration
        // returns the next one regardless.
        if (!schema.contains("MenuItem")) {
            RealmObjectSchema menuItemSchema = schema.create("MenuItem");
            menuItemSchema.addField("id", String.class, FieldAttribute.PRIMARY_KEY);
            menuItemSchema.addField("visible", Boolean.class, FieldAttribute.REQUIRED);
            menuItemSchema.addField("ranking", Integer.class, FieldAttribute.REQUIRED);
            menuItemSchema.addField("title", String.class);
            menuItemSchema.addField("icon", Integer.class, FieldAttribute.REQUIRED);
        }
    }
}
