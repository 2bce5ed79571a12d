/*
 * Step 15 to 16: adds a nullable String adTag field to VideoMetadata.
 */
package com.seltetor.now.android.core.realm.migrations;

import com.seltetor.now.android.core.realm.Migration;

import io.realm.RealmObjectSchema;
import io.realm.RealmSchema;
import io.realm.DynamicRealm;

class AdTagMigration extends Migration {

    AdTagMigration() {
        super(15L);
    }

    @Override
    protected void migrate(DynamicRealm realm) {
        RealmSchema schema = realm.getSchema();
        RealmObjectSchema videoMetadataSchema = schema.get("VideoMetadata");
        // The VideoMetadata schema may be missing
        if (videoMetadataSchema != null) {
            // Skipping the change when the class is absent still lets the runner reach 16, since
            // runMigration returns the next version either way.
            videoMetadataSchema.addField("adTag", String.class);
        }
    }
}
