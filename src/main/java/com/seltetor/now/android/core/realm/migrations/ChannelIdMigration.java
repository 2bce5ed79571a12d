/*
 * Step 12 to 13: adds a nullable String channelId field to VideoMetadata, which this step expects
 * to exist because the step from version 10 creates it.
 */
package com.seltetor.now.android.core.realm.migrations;

import com.seltetor.now.android.core.realm.Migration;

import io.realm.RealmObjectSchema;
import io.realm.RealmSchema;
import io.realm.DynamicRealm;

class ChannelIdMigration extends Migration {

    ChannelIdMigration() {
        super(12L);
    }

    @Override
    protected void migrate(DynamicRealm realm) {
        RealmSchema schema = realm.getSchema();
        RealmObjectSchema videoMetadataSchema = schema.get("VideoMetadata");
        videoMetadataSchema.addField("channelId", String.class);
    }
}
