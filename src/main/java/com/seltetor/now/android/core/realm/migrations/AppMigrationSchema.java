/*
 * Declares the app's migration chain as twenty-one steps in ascending order from version 1, with a
 * target schema version of 22. Array order matters because MigrationSchema checks the chain for
 * gaps and RealmMigrationRunner runs steps in this order.
 */
package com.seltetor.now.android.core.realm.migrations;

import com.seltetor.now.android.core.realm.Migration;
import com.seltetor.now.android.core.realm.MigrationSchema;

public class AppMigrationSchema extends MigrationSchema {

    /**
     * Has no initializer on purpose. The base constructor calls getMigrations before subclass
     * field initializers run, so an initializer such as = null would wipe the array built at that
     * point.
     */
    private Migration[] migrations;

    @Override
    public Migration[] getMigrations() {
        // Built once and cached, so every call returns the same array and the same step instances.
        if (migrations == null) {
            migrations = new Migration[]{
                    new ChannelStreamUrlAltMigration(),
                    new EditorialMigration(),
                    new BookMarkMigration(),
                    new GenreRankMigration(),
                    new EditorialItemChannelMigration(),
                    new GenreChannelsLinkMigration(),
                    new PopulateGenreChannelsMigration(),
                    new SectionMigration(),
                    new RemoveEditorialMigration(),
                    new VideoMetadataMigration(),
                    new NoOpMigrationV11(),
                    new ChannelIdMigration(),
                    new CategoryNamesMigration(),
                    new AirDateMigration(),
                    // Ad Tag
                    new AdTagMigration(),
                    // Menu
                    new MenuItemMigration(),
                    // Restore Freshchat user name and restore id
                    new FreshChatRestoreIdMigration(),
                    // To migrate reminders from the old SQLite DB to new Realm DB
                    new RemindersMigration(),
                    // Store channel name of the video metadata in db
                    new VideoChannelNameMigration(),
                    new MenuListingRealmMigration(),
                    new VideoMetadataRealmMigration()
            };
        }
        return migrations;
    }

    @Override
    public long getSchemaVersion() {
        // Must equal the last step's toVersion or construction throws, so adding a step means
        // raising this by one.
        return 22L;
    }
}
