package com.seltetor.now.android.core.realm.migrations;

import com.seltetor.now.android.core.realm.Migration;

import io.realm.d1;
import io.realm.n;

class GenreChannelsLinkMigration extends Migration {
    GenreChannelsLinkMigration() {
        super(6L);
    }

    @Override
    protected void migrate(n realm) {
        d1 schema = realm.F();
        // Adds the Genre.channels list, which step 7 fills.
        schema.f("Genre").b("channels", schema.f("Channel"));
    }
}
