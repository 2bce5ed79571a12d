package com.seltetor.now.android.core.realm.migrations;

import com.seltetor.now.android.core.realm.Migration;

import io.realm.b1;
import io.realm.d1;
import io.realm.n;

class AdTagMigration extends Migration {

    AdTagMigration() {
        super(15L);
    }

    @Override
    protected void migrate(n realm) {
        d1 schema = realm.F();
        b1 videoMetadataSchema = schema.f("VideoMetadata");
        // The VideoMetadata schema may be missing
        if (videoMetadataSchema != null) {
            // When VideoMetadata is absent, the step still returns 16 and no adTag field is added.
            videoMetadataSchema.a("adTag", String.class);
        }
    }
}
