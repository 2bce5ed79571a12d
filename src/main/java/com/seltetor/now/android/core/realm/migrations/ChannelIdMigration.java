package com.seltetor.now.android.core.realm.migrations;

import com.seltetor.now.android.core.realm.Migration;

import io.realm.b1;
import io.realm.d1;
import io.realm.n;

class ChannelIdMigration extends Migration {

    ChannelIdMigration() {
        super(12L);
    }

    @Override
    protected void migrate(n realm) {
        d1 schema = realm.F();
        b1 videoMetadataSchema = schema.f("VideoMetadata");
        // Step 12 to 13 adds a nullable channelId String to VideoMetadata.
        videoMetadataSchema.a("channelId", String.class);
    }
}
