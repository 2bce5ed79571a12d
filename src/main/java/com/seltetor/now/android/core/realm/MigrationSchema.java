/*
 * Describes the ordered migration chain and target schema version of a database. Construction
 * checks that the chain starts at version 1, has no gaps and ends at the declared version, and
 * throws IllegalStateException otherwise.
 */
package com.seltetor.now.android.core.realm;

public abstract class MigrationSchema {

    public MigrationSchema() {
        // The check runs from the constructor, so a subclass's getMigrations and getSchemaVersion
        // are called before that subclass's own fields are initialized.
        validateMigrations();
    }

    public abstract Migration[] getMigrations();

    public abstract long getSchemaVersion();

    private void validateMigrations() {
        final Migration[] migrations = getMigrations();
        if (migrations.length == 0) {
            if (getSchemaVersion() != 1L) {
                throw new IllegalStateException("Schema version has to be equal 1 if there are no migrations yet. Bad developer!");
            }
            return;
        }

        if (migrations[0].getFromVersion() != 1L) {
            throw new IllegalStateException("First migration has to migrate from version 1. Bad developer!");
        }

        final long migrationVersion = migrations[migrations.length - 1].getToVersion();
        if (getSchemaVersion() != migrationVersion) {
            throw new IllegalStateException("Migrations migrate to version: " + migrationVersion
                    + ", instead of: " + getSchemaVersion() + "! Bad developer!");
        }

        // Walks the chain: for steps starting at 1, 2 and 3 the expected version goes 1, 2, 3, 4,
        // and a step starting at 4 right after one ending at 3 passes while one starting at 5
        // throws.
        long i = 1L;
        for (Migration migration : migrations) {
            if (i != migration.getFromVersion()) {
                throw new IllegalStateException("No migration from version " + i +
                        " to: " + migration.getFromVersion() + "! Bad developer!");
            }
            i = migration.getToVersion();
        }
    }
}
