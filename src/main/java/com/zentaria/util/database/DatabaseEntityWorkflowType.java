/*
 * Enumerates the three workflow kinds, each with a text identifier and a type id from 1 to 3, and
 * resolves either value back to a constant through static maps built from values(); an unknown key
 * gives null.
 */
package com.zentaria.util.database;

import java.util.Arrays;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;

public enum DatabaseEntityWorkflowType {

	NORMAL("regular", 1),
	DRAFT("draft", 2),
	RECOVERY("recovery", 3);

	private static final Map<String, DatabaseEntityWorkflowType> BY_IDENTIFIER =
			Arrays.stream(values()).collect(Collectors.toMap(DatabaseEntityWorkflowType::getIdentifier, Function.identity()));

	/**
	 * A duplicate id or identifier would make Collectors.toMap throw during class initialization.
	 */
	private static final Map<Integer, DatabaseEntityWorkflowType> BY_TYPE_ID =
			Arrays.stream(values()).collect(Collectors.toMap(DatabaseEntityWorkflowType::getTypeId, Function.identity()));

	private final String identifier;
	private final int typeId;
	
	private DatabaseEntityWorkflowType(String identifier, int typeId) {

		this.identifier = Objects.requireNonNull(identifier, "identifier");
		
		this.typeId = typeId;
	}
	
	public String getIdentifier() {
		
		return identifier;
	}
	
	int getTypeId() {
		
		return typeId;
	}
	
	public static DatabaseEntityWorkflowType fromIdentifier(String identifier) {
		
		return BY_IDENTIFIER.get(identifier);
	}
	
	/**
	 * No range shift is applied here, so 1 gives NORMAL and 0 gives null.
	 */
	static DatabaseEntityWorkflowType fromTypeId(int typeId) {
		
		return BY_TYPE_ID.get(typeId);
	}
}
