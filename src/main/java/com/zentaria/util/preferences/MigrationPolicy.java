/*
 * Lists the preference migration policies. Each constant carries a fixed flag saying whether it
 * migrates file paths, and only IF_PATH_OUTSIDE_PREFS_FOLDER and IF_PATH_EXIST set that flag.
 */
package com.zentaria.util.preferences;

public enum MigrationPolicy {
    DEFAULT_MIGRATION(false),

    NO_MIGRATION(false),

    IF_PATH_OUTSIDE_PREFS_FOLDER(true),

    IF_PATH_EXIST(true),

    SPECIAL_MIGRATION(false),

    EARLY_MIGRATION(false),

    OUTSIDE_OF_FRAMEWORK(false);

    private final boolean isFilePathMigration;

    MigrationPolicy(boolean isFilePathMigration) {
        this.isFilePathMigration = isFilePathMigration;
    }

    boolean isFilePathMigration() {
        return isFilePathMigration;
    }

    /** Only special migrations need to know the version migrated from. */
    boolean isVersionIndependent() {
        // Every constant except SPECIAL_MIGRATION returns true.
        return this != SPECIAL_MIGRATION;
    }

}
