package com.seltetor.now.android.core.realm.migrations;

import com.seltetor.now.android.core.realm.Migration;

import io.realm.b1;
import io.realm.d1;
import io.realm.n;
import io.realm.q;

class EditorialMigration extends Migration {

    EditorialMigration() {
        super(2);
    }

    @Override
    protected void migrate(n realm) {
        final d1 schema = realm.F();
        // Step 2 to 3. Only EditorialGroup is checked; if it exists, none of the three schemas is
        // created.
        if (!schema.c("EditorialGroup")) {
            final b1 editorialImageObjectSchema = schema.d("EditorialImage");
            editorialImageObjectSchema.a("medium", String.class);
            editorialImageObjectSchema.a("large", String.class);
            editorialImageObjectSchema.a("small", String.class);
            editorialImageObjectSchema.a("xlarge", String.class);
            editorialImageObjectSchema.a("thumb", String.class);

            // Created after EditorialImage because its image field links to that schema.
            final b1 editorialItemObjectSchema = schema.d("EditorialItem");
            editorialItemObjectSchema.c("image", editorialImageObjectSchema);
            editorialItemObjectSchema.a("itemType", String.class);
            editorialItemObjectSchema.a("id", String.class);
            editorialItemObjectSchema.a("title", String.class);
            editorialItemObjectSchema.a("channelId", String.class);

            // Its items list links to EditorialItem. All three schemas are removed again in step
            // 9.
            final b1 editorialGroupObjectSchema = schema.d("EditorialGroup");
            editorialGroupObjectSchema.a("rank", Integer.class, q.REQUIRED);
            editorialGroupObjectSchema.a("refreshTime", Long.class, q.REQUIRED);
            editorialGroupObjectSchema.a("name", String.class);
            editorialGroupObjectSchema.a("editorialType", String.class);
            editorialGroupObjectSchema.b("items", editorialItemObjectSchema);
        }
    }
}
