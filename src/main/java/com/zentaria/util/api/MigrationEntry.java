/*
 * Immutable record pairing a version number with a value of type T and an IApiMigrator. The
 * protected constructor limits creation to this package and subclasses.
 */
package com.zentaria.util.api;

public class MigrationEntry<T> {
    private final int version;
    private final T value;
    private final IApiMigrator migrator;

    protected MigrationEntry(int version, T value, IApiMigrator migrator) {
        this.version = version;
        this.value = value;
        this.migrator = migrator;
    }

    public T getValue() {
        return value;
    }

    public int getVersion() {
        return version;
    }

    public IApiMigrator getMigrator() {
        return migrator;
    }
}
