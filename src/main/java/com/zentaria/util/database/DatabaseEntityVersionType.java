/*
 * Enumerates entity version kinds, each with a text identifier and a numeric type id, and resolves
 * either value back to its constant through two lookup maps built once from values(). The numeric
 * lookup also accepts the ids 1 to 3 by moving them into the 200 range before the map lookup.
 */
package com.zentaria.util.database;

import java.util.Arrays;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;

public enum DatabaseEntityVersionType {

	TAG("tag", 101),
	MODEL("model", 201),
	APPLICATION("application", 202),
	PHYSICS_BUILDER("physics", 203),
	FILE("file", 301),
	FILESET("fileset", 302);

	/**
	 * Collectors.toMap throws IllegalStateException on a duplicate key, so identifiers and type
	 * ids must each be unique or class initialization fails.
	 */
	private static final Map<String, DatabaseEntityVersionType> BY_IDENTIFIER =
			Arrays.stream(values()).collect(Collectors.toMap(DatabaseEntityVersionType::getIdentifier, Function.identity()));

	private static final Map<Integer, DatabaseEntityVersionType> BY_TYPE_ID =
			Arrays.stream(values()).collect(Collectors.toMap(DatabaseEntityVersionType::getTypeId, Function.identity()));

	private final String identifier;
	private final int typeId;
	
	private DatabaseEntityVersionType(String identifier, int typeId) {
		
		this.identifier = Objects.requireNonNull(identifier, "identifier");
		
		this.typeId = typeId;
	}
	
	public String getIdentifier() {

		return identifier;
	}
	
	int getTypeId() {

		return typeId;
	}
	
	public static DatabaseEntityVersionType fromIdentifier(String identifier) {

		return BY_IDENTIFIER.get(identifier);
	}
	
	/**
	 * Unknown ids give null. For example, 2 becomes 202 and resolves to APPLICATION, while 4 is
	 * left as is and returns null.
	 */
	static DatabaseEntityVersionType fromTypeId(int typeId) {

		// Type ids 1 to 3 are mapped to the 200 range.
		if (typeId >= 1 && typeId <= 3) {
			
			typeId += 200;
		}

		return BY_TYPE_ID.get(typeId);
	}
}
