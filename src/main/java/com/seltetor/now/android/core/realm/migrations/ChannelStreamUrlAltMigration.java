/*
 * Step 1 to 2, the first in the chain: adds a nullable String streamUrlAlt field to the existing
 * Channel class.
 */
package com.seltetor.now.android.core.realm.migrations;

import com.seltetor.now.android.core.realm.Migration;

import io.realm.RealmObjectSchema;
import io.realm.DynamicRealm;

class ChannelStreamUrlAltMigration extends Migration {

    ChannelStreamUrlAltMigration() {
        // 1 is the only starting version MigrationSchema accepts for the first step.
        super(1);
    }

    @Override
    protected void migrate(DynamicRealm realm) {
        final RealmObjectSchema channelObjectSchema = realm.getSchema().get("Channel");
        channelObjectSchema.addField("streamUrlAlt", String.class);
    }
}
