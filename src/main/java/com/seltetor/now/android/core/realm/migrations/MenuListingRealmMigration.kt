/*
 * Migration numbered 20 that creates a Listing class with three string fields. It then gives
 * MenuItem boolean internal and string endpoint fields, plus a list of links to Listing.
 */
package com.seltetor.now.android.core.realm.migrations

import com.seltetor.now.android.core.realm.Migration
import io.realm.DynamicRealm

class MenuListingRealmMigration : Migration(20) {

    override fun migrate(dynamicRealm: DynamicRealm?) {
        val schema = dynamicRealm!!.schema
        val menuItemSchema = schema.get("MenuItem")
        // Listing is created unconditionally, while the MenuItem changes are skipped when that
        // class is absent from the schema.
        val listingSchema = schema.create("Listing")

        listingSchema.addField("listingType", String::class.java)
        listingSchema.addField("method", String::class.java)
        listingSchema.addField("url", String::class.java)

        menuItemSchema?.let {
            it.addField("internal", Boolean::class.java)
            it.addField("endpoint", String::class.java)
            // "listing" field linked to the Listing schema
            it.addRealmListField("listing", listingSchema)
        }
    }
}
