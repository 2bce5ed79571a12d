/*
 * Step 2 to 3: creates three linked classes. EditorialImage has five nullable String size fields,
 * and EditorialItem holds one image link plus String identity fields. EditorialGroup has a
 * required rank and refreshTime, a name and type, and a list of items.
 */
package com.seltetor.now.android.core.realm.migrations;

import com.seltetor.now.android.core.realm.Migration;

import io.realm.RealmObjectSchema;
import io.realm.RealmSchema;
import io.realm.DynamicRealm;
import io.realm.FieldAttribute;

class EditorialMigration extends Migration {

    EditorialMigration() {
        super(2);
    }

    @Override
    protected void migrate(DynamicRealm realm) {
        final RealmSchema schema = realm.getSchema();
        // Only EditorialGroup is checked, and when it is absent all three classes are created. The
        // creation order is fixed because the image and item schemas must exist before the fields
        // linking to them can be added.
        if (!schema.contains("EditorialGroup")) {
            final RealmObjectSchema editorialImageObjectSchema = schema.create("EditorialImage");
            editorialImageObjectSchema.addField("medium", String.class);
            editorialImageObjectSchema.addField("large", String.class);
            editorialImageObjectSchema.addField("small", String.class);
            editorialImageObjectSchema.addField("xlarge", String.class);
            editorialImageObjectSchema.addField("thumb", String.class);

            final RealmObjectSchema editorialItemObjectSchema = schema.create("EditorialItem");
            // A single object link; an item without an image holds null here.
            editorialItemObjectSchema.addRealmObjectField("image", editorialImageObjectSchema);
            editorialItemObjectSchema.addField("itemType", String.class);
            editorialItemObjectSchema.addField("id", String.class);
            editorialItemObjectSchema.addField("title", String.class);
            editorialItemObjectSchema.addField("channelId", String.class);

            final RealmObjectSchema editorialGroupObjectSchema = schema.create("EditorialGroup");
            // REQUIRED makes rank and refreshTime non-nullable, unlike the String fields of all
            // three classes.
            editorialGroupObjectSchema.addField("rank", Integer.class, FieldAttribute.REQUIRED);
            editorialGroupObjectSchema.addField("refreshTime", Long.class, FieldAttribute.REQUIRED);
            editorialGroupObjectSchema.addField("name", String.class);
            editorialGroupObjectSchema.addField("editorialType", String.class);
            // A list of items; the step from version 9 removes all three classes again.
            editorialGroupObjectSchema.addRealmListField("items", editorialItemObjectSchema);
        }
    }
}
