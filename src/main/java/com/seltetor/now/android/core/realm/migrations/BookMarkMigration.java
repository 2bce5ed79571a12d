package com.seltetor.now.android.core.realm.migrations;

import com.seltetor.now.android.core.realm.Migration;

import io.realm.b1;
import io.realm.d1;
import io.realm.n;
import io.realm.q;

class BookMarkMigration extends Migration {

    BookMarkMigration() {
        super(3L);
    }

    @Override
    protected void migrate(n realm) {
        d1 schema = realm.F();
        // Skipped when BookMark exists, but the version still moves from 3 to 4.
        if (!schema.c("BookMark")) {
            b1 bookMarkSchema = schema.d("BookMark");
            bookMarkSchema.a("genref", String.class);
            bookMarkSchema.a("profileNumber", String.class);
            bookMarkSchema.a("timeInSeconds", Long.class, q.REQUIRED);
            // videoId is the primary key, so there is one bookmark per video.
            bookMarkSchema.a("videoId", String.class, q.PRIMARY_KEY);
            bookMarkSchema.a("timestamp", Long.class, q.REQUIRED);
        }
    }
}
