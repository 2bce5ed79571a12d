/*
 * Step 5 to 6: adds nullable String fields channelNumber and channelLogo to EditorialItem. The
 * step from version 2 creates that class and the step from version 9 removes it.
 */
package com.seltetor.now.android.core.realm.migrations;

import com.seltetor.now.android.core.realm.Migration;

import io.realm.RealmObjectSchema;
import io.realm.DynamicRealm;

class EditorialItemChannelMigration extends Migration {

    EditorialItemChannelMigration() {
        super(5L);
    }

    @Override
    protected void migrate(DynamicRealm realm) {
        final RealmObjectSchema editorialItemObjectSchema = realm.getSchema().get("EditorialItem");
        editorialItemObjectSchema.addField("channelNumber", String.class);
        editorialItemObjectSchema.addField("channelLogo", String.class);
    }
}
