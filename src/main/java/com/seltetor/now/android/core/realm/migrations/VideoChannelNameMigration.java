package com.seltetor.now.android.core.realm.migrations;

import com.seltetor.now.android.core.realm.Migration;

import io.realm.b1;
import io.realm.d1;
import io.realm.n;

public class VideoChannelNameMigration extends Migration {

    VideoChannelNameMigration() {
        super(19L);
    }

    @Override
    protected void migrate(n realm) {
        d1 schema = realm.F();
        b1 videoMetadataSchema = schema.f("VideoMetadata");
        // The VideoMetadata schema may be missing
        if (videoMetadataSchema != null) {
            // Step 19 to 20. When VideoMetadata is absent, the version still advances without
            // channelName.
            videoMetadataSchema.a("channelName", String.class);
        }
    }
}
