package com.seltetor.now.android.core.realm.migrations;

import com.seltetor.now.android.core.realm.Migration;

import io.realm.b1;
import io.realm.n;

class EditorialItemChannelMigration extends Migration {

    EditorialItemChannelMigration() {
        super(5L);
    }

    @Override
    protected void migrate(n realm) {
        final b1 editorialItemObjectSchema = realm.F().f("EditorialItem");
        // Here channelNumber is a String, unlike the Long of the same name in VideoMetadata.
        editorialItemObjectSchema.a("channelNumber", String.class);
        editorialItemObjectSchema.a("channelLogo", String.class);
    }
}
