/*
 * Step 19 to 20: adds a nullable String channelName field to VideoMetadata.
 */
package com.seltetor.now.android.core.realm.migrations;

import com.seltetor.now.android.core.realm.Migration;

import io.realm.RealmObjectSchema;
import io.realm.RealmSchema;
import io.realm.DynamicRealm;

public class VideoChannelNameMigration extends Migration {

    VideoChannelNameMigration() {
        super(19L);
    }

    @Override
    protected void migrate(DynamicRealm realm) {
        RealmSchema schema = realm.getSchema();
        RealmObjectSchema videoMetadataSchema = schema.get("VideoMetadata");
        // The VideoMetadata schema may be missing
        if (videoMetadataSchema != null) {
            // When VideoMetadata is absent nothing changes, yet runMigration still reports version
            // 20 as reached.
            videoMetadataSchema.addField("channelName", String.class);
        }
    }
}
