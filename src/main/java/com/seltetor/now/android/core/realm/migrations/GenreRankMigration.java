/*
 * Step 4 to 5: adds a required Integer rank field to Genre, so existing genre rows receive Realm's
 * non-null default for it.
 */
package com.seltetor.now.android.core.realm.migrations;

import com.seltetor.now.android.core.realm.Migration;

import io.realm.RealmObjectSchema;
import io.realm.RealmSchema;
import io.realm.DynamicRealm;
import io.realm.FieldAttribute;

class GenreRankMigration extends Migration {

    GenreRankMigration() {
        super(4L);
    }

    @Override
    protected void migrate(DynamicRealm realm) {
        RealmSchema schema = realm.getSchema();
        RealmObjectSchema genreObjectSchema = schema.get("Genre");
        genreObjectSchema.addField("rank", Integer.class, FieldAttribute.REQUIRED);
    }
}
