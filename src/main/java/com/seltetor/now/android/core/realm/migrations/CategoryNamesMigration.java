/*
 * Step 13 to 14: adds nullable String fields categoryNames and subcategoryNames to VideoMetadata,
 * which this step expects the step from version 10 to have created.
 */
package com.seltetor.now.android.core.realm.migrations;

import com.seltetor.now.android.core.realm.Migration;

import io.realm.RealmObjectSchema;
import io.realm.DynamicRealm;

class CategoryNamesMigration extends Migration {

    CategoryNamesMigration() {
        super(13L);
    }

    @Override
    protected void migrate(DynamicRealm realm) {
        RealmObjectSchema videoMetadataSchema = realm.getSchema().get("VideoMetadata");
        videoMetadataSchema.addField("categoryNames", String.class);
        videoMetadataSchema.addField("subcategoryNames", String.class);
    }
}
