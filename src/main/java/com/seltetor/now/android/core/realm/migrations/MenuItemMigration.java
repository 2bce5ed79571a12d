package com.seltetor.now.android.core.realm.migrations;

import com.seltetor.now.android.core.realm.Migration;

import io.realm.b1;
import io.realm.d1;
import io.realm.n;
import io.realm.q;

class MenuItemMigration extends Migration {

    MenuItemMigration() {
        super(16L);
    }

    @Override
    protected void migrate(n realm) {
        d1 schema = realm.F();
        // If MenuItem already exists nothing is changed, but the version still moves from 16 to
        // 17.
        if (!schema.c("MenuItem")) {
            b1 menuItemSchema = schema.d("MenuItem");
            // id is the primary key. visible, ranking and icon are required; title may be null.
            menuItemSchema.a("id", String.class, q.PRIMARY_KEY);
            menuItemSchema.a("visible", Boolean.class, q.REQUIRED);
            menuItemSchema.a("ranking", Integer.class, q.REQUIRED);
            menuItemSchema.a("title", String.class);
            menuItemSchema.a("icon", Integer.class, q.REQUIRED);
        }
    }
}
