/*
 * Migration numbered 21 that adds a Long endCreditsTimeStamp field to VideoMetadata, and does
 * nothing when that class is missing from the schema.
 */
package com.seltetor.now.android.core.realm.migrations

import com.seltetor.now.android.core.realm.Migration
import io.realm.DynamicRealm

class VideoMetadataRealmMigration : Migration(21) {

    override fun migrate(dynamicRealm: DynamicRealm?) {
        val schema = dynamicRealm!!.schema
        val videoMetadataSchema = schema.get("VideoMetadata")

        videoMetadataSchema?.addField("endCreditsTimeStamp", Long::class.java)
    }
}
