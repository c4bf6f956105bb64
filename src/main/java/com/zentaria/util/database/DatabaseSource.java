/*
 * Holds the key and label that identify a database source. Both must be non-null at construction,
 * toString prints them, and DatabaseFileDescriptor writes them as the databaseKey and
 * databaseLabel query values.
 */
package com.zentaria.util.database;

import java.util.Objects;
import java.util.UUID;

public class DatabaseSource {
	
	private final UUID key;
	private final String label;
	
	public DatabaseSource(UUID dbSourceKey, String dbSourceLabel) {

		key = Objects.requireNonNull(dbSourceKey, "dbSourceKey");
		label = Objects.requireNonNull(dbSourceLabel, "dbSourceLabel");
	}
	
	public UUID getKey() {

		return key;
	}
	
	public String getLabel() {

		return label;
	}

	@Override
	public String toString() {

		return String.format("[DbSourceKey = %s, DbSourceLabel = %s]", key, label);
	}
}
