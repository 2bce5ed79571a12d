package com.seltetor.now.android.core.realm.migrations;

import com.seltetor.now.android.core.realm.Migration;

import io.realm.b1;
import io.realm.n;

/**
 * This is the first step; MigrationSchema requires it to start at version 1.
 */
class ChannelStreamUrlAltMigration extends Migration {

    ChannelStreamUrlAltMigration() {
        super(1);
    }

    @Override
    protected void migrate(n realm) {
        final b1 channelObjectSchema = realm.F().f("Channel");
        channelObjectSchema.a("streamUrlAlt", String.class);
    }
}
