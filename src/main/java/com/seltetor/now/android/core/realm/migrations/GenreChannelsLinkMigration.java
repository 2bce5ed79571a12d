/*
 * Step 6 to 7: adds a channels list on Genre linking to Channel; it starts empty and the next step
 * fills it.
 */
package com.seltetor.now.android.core.realm.migrations;

import com.seltetor.now.android.core.realm.Migration;

import io.realm.RealmSchema;
import io.realm.DynamicRealm;

class GenreChannelsLinkMigration extends Migration {
    GenreChannelsLinkMigration() {
        super(6L);
    }

    @Override
    protected void migrate(DynamicRealm realm) {
        RealmSchema schema = realm.getSchema();
        schema.get("Genre").addRealmListField("channels", schema.get("Channel"));
    }
}
