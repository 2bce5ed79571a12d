/*
 * Step 3 to 4: creates the BookMark class keyed by a String videoId. It has required Long fields
 * timeInSeconds and timestamp and nullable String fields genref and profileNumber.
 */
package com.seltetor.now.android.core.realm.migrations;

import com.seltetor.now.android.core.realm.Migration;

import io.realm.RealmObjectSchema;
import io.realm.RealmSchema;
import io.realm.DynamicRealm;
import io.realm.FieldAttribute;

class BookMarkMigration extends Migration {

    BookMarkMigration() {
        super(3L);
    }

    @Override
    protected void migrate(DynamicRealm realm) {
        RealmSchema schema = realm.getSchema();
        // When BookMark already exists the class is not created a second time, and the version
        // still advances.
        if (!schema.contains("BookMark")) {
            RealmObjectSchema bookMarkSchema = schema.create("BookMark");
            bookMarkSchema.addField("genref", String.class);
            bookMarkSchema.addField("profileNumber", String.class);
            bookMarkSchema.addField("timeInSeconds", Long.class, FieldAttribute.REQUIRED);
            bookMarkSchema.addField("videoId", String.class, FieldAttribute.PRIMARY_KEY);
            bookMarkSchema.addField("timestamp", Long.class, FieldAttribute.REQUIRED);
        }
    }
}
