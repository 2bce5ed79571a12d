package com.seltetor.now.android.core.realm.migrations;

import com.seltetor.now.android.core.realm.Migration;

import io.realm.b1;
import io.realm.d1;
import io.realm.n;
import io.realm.q;

class SectionMigration extends Migration {

    SectionMigration() {
        super(8);
    }

    @Override
    protected void migrate(n realm) {
        d1 schema = realm.F();
        // Skipped when Section exists; Subsection is only checked through that.
        if (!schema.c("Section")) {
            final b1 subsectionObjectSchema = schema.d("Subsection");
            subsectionObjectSchema.a("id", String.class, q.PRIMARY_KEY);
            subsectionObjectSchema.a("rank", Integer.class, q.REQUIRED);
            subsectionObjectSchema.a("name", String.class);
            subsectionObjectSchema.a("permalink", String.class);

            // Created after Subsection because subSections links to it. Both schemas use id as the
            // primary key.
            final b1 sectionObjectSchema = schema.d("Section");
            sectionObjectSchema.a("id", String.class, q.PRIMARY_KEY);
            sectionObjectSchema.a("rank", Integer.class, q.REQUIRED);
            sectionObjectSchema.a("name", String.class);
            sectionObjectSchema.b("subSections", subsectionObjectSchema);
            sectionObjectSchema.a("viewType", String.class);
            sectionObjectSchema.a("endPoint", String.class);
            sectionObjectSchema.a("permalink", String.class);
        }
    }
}
