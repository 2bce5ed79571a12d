/*
 * Step 8 to 9: creates Subsection and Section. Each is keyed by a String id, with a required rank
 * and nullable String name and permalink. Section also holds a list of subsections plus viewType
 * and endPoint.
 */
package com.seltetor.now.android.core.realm.migrations;

import com.seltetor.now.android.core.realm.Migration;

import io.realm.RealmObjectSchema;
import io.realm.RealmSchema;
import io.realm.DynamicRealm;
import io.realm.FieldAttribute;

class SectionMigration extends Migration {

    SectionMigration() {
        super(8);
    }

    @Override
    protected void migrate(DynamicRealm realm) {
        RealmSchema schema = realm.getSchema();
        // Only Section is checked. Subsection is created first because the subSections list field
        // needs its schema.
        if (!schema.contains("Section")) {
            final RealmObjectSchema subsectionObjectSchema = schema.create("Subsection");
            subsectionObjectSchema.addField("id", String.class, FieldAttribute.PRIMARY_KEY);
            subsectionObjectSchema.addField("rank", Integer.class, FieldAttribute.REQUIRED);
            subsectionObjectSchema.addField("name", String.class);
            subsectionObjectSchema.addField("permalink", String.class);

            final RealmObjectSchema sectionObjectSchema = schema.create("Section");
            sectionObjectSchema.addField("id", String.class, FieldAttribute.PRIMARY_KEY);
            sectionObjectSchema.addField("rank", Integer.class, FieldAttribute.REQUIRED);
            sectionObjectSchema.addField("name", String.class);
            // A list link, so one section can hold any number of subsections.
            sectionObjectSchema.addRealmListField("subSections", subsectionObjectSchema);
            sectionObjectSchema.addField("viewType", String.class);
            sectionObjectSchema.addField("endPoint", String.class);
            sectionObjectSchema.addField("permalink", String.class);
        }
    }
}
