package com.seltetor.now.android.core.realm.migrations;

import com.seltetor.now.android.core.realm.Migration;

import io.realm.b1;
import io.realm.d1;
import io.realm.n;
import io.realm.q;

// Creates the VideoMetadata, DownloadRepresentationKey and Download schemas
class VideoMetadataMigration extends Migration {

    /**
     * Step 10 to 11. VideoMetadata gains more nullable String fields in steps 12 to 15 and in step
     * 19.
     */
    VideoMetadataMigration() {
        super(10L);
    }

    @Override
    protected void migrate(n realm) {
        final d1 schema = realm.F();
        final b1 videoMetadataSchema = schema.d("VideoMetadata");
        // id is the primary key. Plain String fields stay nullable.
        videoMetadataSchema.a("id", String.class, q.PRIMARY_KEY);
        videoMetadataSchema.a("manItemId", String.class);
        videoMetadataSchema.a("genRefId", String.class);
        videoMetadataSchema.a("category", String.class);
        videoMetadataSchema.a("title", String.class);
        videoMetadataSchema.a("description", String.class);
        videoMetadataSchema.a("bgImageUrl", String.class);
        videoMetadataSchema.a("cardImageUrl", String.class);
        videoMetadataSchema.a("videoUrl", String.class);
        videoMetadataSchema.a("studio", String.class);
        videoMetadataSchema.a("section", String.class);
        videoMetadataSchema.a("seriesTitle", String.class);
        videoMetadataSchema.a("seriesId", String.class);
        // REQUIRED makes these boxed types non-null.
        videoMetadataSchema.a("seasonNumber", Long.class, q.REQUIRED);
        videoMetadataSchema.a("episodeNumber", Long.class, q.REQUIRED);
        videoMetadataSchema.a("duration", Long.class, q.REQUIRED);
        videoMetadataSchema.a("isLive", Boolean.class, q.REQUIRED);
        videoMetadataSchema.a("downloaded", Boolean.class, q.REQUIRED);
        videoMetadataSchema.a("channelNumber", Long.class, q.REQUIRED);
        videoMetadataSchema.a("downloadUrl", String.class);

        final b1 representationKeySchema = schema.d("DownloadRepresentationKey");
        representationKeySchema.a("periodIndex", Integer.class, q.REQUIRED);
        representationKeySchema.a("adaptationSetIndex", Integer.class, q.REQUIRED);
        representationKeySchema.a("representationIndex", Integer.class, q.REQUIRED);
        representationKeySchema.a("type", Integer.class, q.REQUIRED);
        representationKeySchema.a("bitrate", Long.class, q.REQUIRED);

        // Created after the other two because its link fields take their schema objects.
        final b1 downloadSchema = schema.d("Download");
        downloadSchema.a("downloadServerId", String.class, q.PRIMARY_KEY);
        downloadSchema.a("genrefId", String.class);
        downloadSchema.a("downloadUrl", String.class);
        downloadSchema.a("licenseErrorMessage", String.class);
        downloadSchema.a("username", String.class);
        downloadSchema.a("userId", String.class);
        downloadSchema.a("downloadState", Integer.class, q.REQUIRED);
        downloadSchema.a("serverDownloadState", Integer.class, q.REQUIRED);
        downloadSchema.a("failReason", Integer.class, q.REQUIRED);
        downloadSchema.a("licenseState", Integer.class, q.REQUIRED);
        downloadSchema.a("downloadSize", Long.class, q.REQUIRED);
        downloadSchema.a("completeExpirySeconds", Long.class, q.REQUIRED);
        downloadSchema.a("playedExpirySeconds", Long.class, q.REQUIRED);
        // datePlayed is the only Long field here without REQUIRED, so it may be null.
        downloadSchema.a("datePlayed", Long.class);
        downloadSchema.a("dateExpiry", Long.class, q.REQUIRED);
        downloadSchema.a("downloadProgress", Float.class, q.REQUIRED);
        downloadSchema.a("drmLicenceKeysetId", byte[].class);
        // videoMetadata is a single link; downloadRepresentationKeys is a list.
        downloadSchema.c("videoMetadata", videoMetadataSchema);
        downloadSchema.b("downloadRepresentationKeys", representationKeySchema);
    }
}
