/*
 * Step 14 to 15: adds nullable String fields airDate, expiryDate and ageRestriction to
 * VideoMetadata.
 */
package com.seltetor.now.android.core.realm.migrations;

import com.seltetor.now.android.core.realm.Migration;

import io.realm.RealmObjectSchema;
import io.realm.DynamicRealm;

class AirDateMigration extends Migration {

    AirDateMigration() {
        super(14L);
    }

    @Override
    protected void migrate(DynamicRealm realm) {
        // VideoMetadata is created by the step from version 10, so it is used here without a null
        // check.
        RealmObjectSchema videoMetadataSchema = realm.getSchema().get("VideoMetadata");
        videoMetadataSchema.addField("airDate", String.class);
        videoMetadataSchema.addField("expiryDate", String.class);
        videoMetadataSchema.addField("ageRestriction", String.class);
    }
}
