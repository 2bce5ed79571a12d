package com.seltetor.now.android.core.realm.migrations;

import com.seltetor.now.android.core.realm.Migration;

import io.realm.b1;
import io.realm.d1;
import io.realm.n;
import io.realm.q;

class GenreRankMigration extends Migration {

    GenreRankMigration() {
        super(4L);
    }

    @Override
    protected void migrate(n realm) {
        d1 schema = realm.F();
        b1 genreObjectSchema = schema.f("Genre");
        // Step 4 to 5. rank is a required Integer, so it cannot be null.
        genreObjectSchema.a("rank", Integer.class, q.REQUIRED);
    }
}
