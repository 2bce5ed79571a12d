package com.seltetor.now.android.core.realm.migrations;

import com.seltetor.now.android.core.realm.Migration;

import io.realm.b1;
import io.realm.n;

class CategoryNamesMigration extends Migration {

    CategoryNamesMigration() {
        super(13L);
    }

    @Override
    protected void migrate(n realm) {
        b1 videoMetadataSchema = realm.F().f("VideoMetadata");
        // Step 13 to 14. Both fields are nullable Strings on VideoMetadata.
        videoMetadataSchema.a("categoryNames", String.class);
        videoMetadataSchema.a("subcategoryNames", String.class);
    }
}
