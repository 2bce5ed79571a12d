/*
 * Step 10 to 11 sets up storage for videos and their downloads. VideoMetadata is keyed by a String
 * id and mixes nullable text fields with required numeric and boolean fields. Download is keyed by
 * downloadServerId and links to one VideoMetadata and a list of representation keys. The steps
 * starting at 12, 13, 14, 15 and 19 later add fields to VideoMetadata.
 */
package com.seltetor.now.android.core.realm.migrations;

import com.seltetor.now.android.core.realm.Migration;

import io.realm.RealmObjectSchema;
import io.realm.RealmSchema;
import io.realm.DynamicRealm;
import io.realm.FieldAttribute;

// Creates the VideoMetadata, DownloadRepresentationKey and Download schemas
class VideoMetadataMigration extends Migration {

    VideoMetadataMigration() {
        super(10L);
    }

    @Override
    protected void migrate(DynamicRealm realm) {
        final RealmSchema schema = realm.getSchema();
        // Created without a contains check, so none of the three classes may exist yet when the
        // file is at version 10.
        final RealmObjectSchema videoMetadataSchema = schema.create("VideoMetadata");
        videoMetadataSchema.addField("id", String.class, FieldAttribute.PRIMARY_KEY);
        videoMetadataSchema.addField("manItemId", String.class);
        videoMetadataSchema.addField("genRefId", String.class);
        videoMetadataSchema.addField("category", String.class);
        videoMetadataSchema.addField("title", String.class);
        videoMetadataSchema.addField("description", String.class);
        videoMetadataSchema.addField("bgImageUrl", String.class);
        videoMetadataSchema.addField("cardImageUrl", String.class);
        videoMetadataSchema.addField("videoUrl", String.class);
        videoMetadataSchema.addField("studio", String.class);
        videoMetadataSchema.addField("section", String.class);
        videoMetadataSchema.addField("seriesTitle", String.class);
        videoMetadataSchema.addField("seriesId", String.class);
        // REQUIRED makes these fields non-nullable, so every row holds a number or boolean for
        // them.
        videoMetadataSchema.addField("seasonNumber", Long.class, FieldAttribute.REQUIRED);
        videoMetadataSchema.addField("episodeNumber", Long.class, FieldAttribute.REQUIRED);
        videoMetadataSchema.addField("duration", Long.class, FieldAttribute.REQUIRED);
        videoMetadataSchema.addField("isLive", Boolean.class, FieldAttribute.REQUIRED);
        videoMetadataSchema.addField("downloaded", Boolean.class, FieldAttribute.REQUIRED);
        videoMetadataSchema.addField("channelNumber", Long.class, FieldAttribute.REQUIRED);
        videoMetadataSchema.addField("downloadUrl", String.class);

        // Has no primary key, so identical keys can be stored as separate rows; they are reached
        // through the list on Download.
        final RealmObjectSchema representationKeySchema = schema.create("DownloadRepresentationKey");
        representationKeySchema.addField("periodIndex", Integer.class, FieldAttribute.REQUIRED);
        representationKeySchema.addField("adaptationSetIndex", Integer.class, FieldAttribute.REQUIRED);
        representationKeySchema.addField("representationIndex", Integer.class, FieldAttribute.REQUIRED);
        representationKeySchema.addField("type", Integer.class, FieldAttribute.REQUIRED);
        representationKeySchema.addField("bitrate", Long.class, FieldAttribute.REQUIRED);

        final RealmObjectSchema downloadSchema = schema.create("Download");
        downloadSchema.addField("downloadServerId", String.class, FieldAttribute.PRIMARY_KEY);
        downloadSchema.addField("genrefId", String.class);
        downloadSchema.addField("downloadUrl", String.class);
        downloadSchema.addField("licenseErrorMessage", String.class);
        downloadSchema.addField("username", String.class);
        downloadSchema.addField("userId", String.class);
        downloadSchema.addField("downloadState", Integer.class, FieldAttribute.REQUIRED);
        downloadSchema.addField("serverDownloadState", Integer.class, FieldAttribute.REQUIRED);
        downloadSchema.addField("failReason", Integer.class, FieldAttribute.REQUIRED);
        downloadSchema.addField("licenseState", Integer.class, FieldAttribute.REQUIRED);
        downloadSchema.addField("downloadSize", Long.class, FieldAttribute.REQUIRED);
        downloadSchema.addField("completeExpirySeconds", Long.class, FieldAttribute.REQUIRED);
        downloadSchema.addField("playedExpirySeconds", Long.class, FieldAttribute.REQUIRED);
        // datePlayed is the only Long field in Download without REQUIRED, so it alone may be null
        // while dateExpiry may not.
        downloadSchema.addField("datePlayed", Long.class);
        downloadSchema.addField("dateExpiry", Long.class, FieldAttribute.REQUIRED);
        downloadSchema.addField("downloadProgress", Float.class, FieldAttribute.REQUIRED);
        // Raw bytes, left nullable.
        downloadSchema.addField("drmLicenceKeysetId", byte[].class);
        // The link fields come last because both target schemas must already exist when they are
        // added.
        downloadSchema.addRealmObjectField("videoMetadata", videoMetadataSchema);
        downloadSchema.addRealmListField("downloadRepresentationKeys", representationKeySchema);
    }
}
