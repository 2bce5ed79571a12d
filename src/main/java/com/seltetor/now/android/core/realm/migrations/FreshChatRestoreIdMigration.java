package com.seltetor.now.android.core.realm.migrations;

import com.seltetor.now.android.core.realm.Migration;

import io.realm.b1;
import io.realm.d1;
import io.realm.n;
import io.realm.q;

class FreshChatRestoreIdMigration extends Migration {

    FreshChatRestoreIdMigration() {
        super(17L);
    }

    @Override
    protected void migrate(n realm) {
        d1 schema = realm.F();
        // Skipped when the schema already exists, but the version still moves from 17 to 18.
        if (!schema.c("FreshChatRestoreID")) {
            b1 objectSchema = schema.d("FreshChatRestoreID");
            // With userName as the primary key, each user name holds one restoreId.
            objectSchema.a("userName", String.class, q.PRIMARY_KEY);
            objectSchema.a("restoreId", String.class);
        }
    }
}
