package com.seltetor.now.android.core.realm.migrations;

import com.seltetor.now.android.core.realm.Migration;

import io.realm.b1;
import io.realm.n;

class AirDateMigration extends Migration {

    AirDateMigration() {
        super(14L);
    }

    @Override
    protected void migrate(n realm) {
        b1 videoMetadataSchema = realm.F().f("VideoMetadata");
        // Step 14 to 15. The two dates are kept as nullable Strings, not numbers.
        videoMetadataSchema.a("airDate", String.class);
        videoMetadataSchema.a("expiryDate", String.class);
        videoMetadataSchema.a("ageRestriction", String.class);
    }
}
