/*
 * Picks the icon file name for a database entity. A draft or recovery workflow gets its own icon
 * whatever the version type. Otherwise the version type selects an icon from an unmodifiable map
 * filled by makeDefaultIcons. getIconFor reads both types from a model descriptor, defaulting a
 * missing workflow type to NORMAL and a missing version type to MODEL.
 */
package com.zentaria.util.database;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class DatabaseIcons {
	
	public static final String TAG_VERSIONS_ICON = "db_tag_entity_versions.png";
	public static final String MODEL_VERSIONS_ICON = "db_model_entity_versions.png";
	public static final String FILE_VERSIONS_ICON = "db_file_entity_versions.png";
	public static final String DRAFT_VERSIONS_ICON = "db_draft_entity_versions.png";
	public static final String RECOVERY_VERSIONS_ICON = "db_recovery_entity_versions.png";
	
	public static final String TAG_ICON = "db_tag.png";
	public static final String MODEL_ICON = "db_model_entity.png";
	public static final String APPLICATION_ICON = "db_application_entity.png";
	public static final String PHYSICS_BUILDER_ICON = "db_physics_builder_entity.png";
	public static final String FILE_ICON = "db_file_entity.png";
	public static final String FILESET_ICON = "db_fileset_entity.png";
	public static final String DRAFT_ICON = "db_draft_entity.png";
	public static final String RECOVERY_ICON = "db_recovery_entity.png";

	/**
	 * This is an unmodifiable view of the map built during class initialization, so callers cannot
	 * add or replace entries.
	 */
	public static final Map<DatabaseEntityVersionType, String> ICONS_BY_VERSION_TYPE = Collections.unmodifiableMap(makeDefaultIcons());
	
	public static String getIconFor(DatabaseModelDescriptor descriptor) {
		
		DatabaseEntityWorkflowType workflowType = descriptor.getWorkflowType().orElse(DatabaseEntityWorkflowType.NORMAL);
		
		DatabaseEntityVersionType entityVersionType = descriptor.getVersionType().orElse(DatabaseEntityVersionType.MODEL);
		
		return getIcon(workflowType, entityVersionType);
	}
	
	/**
	 * The workflow is checked first, so DRAFT with FILE still gives DRAFT_ICON. With NORMAL and a
	 * null version type, the map lookup returns null and IllegalArgumentException is thrown.
	 */
	public static String getIcon(DatabaseEntityWorkflowType workflowType, DatabaseEntityVersionType entityVersionType) {
		
		if (workflowType == DatabaseEntityWorkflowType.DRAFT) {
			
			return DRAFT_ICON;
		}
		
		if (workflowType == DatabaseEntityWorkflowType.RECOVERY) {
			
			return RECOVERY_ICON;
		}
		
		String result = ICONS_BY_VERSION_TYPE.get(entityVersionType);
		if (result == null) {
			throw new IllegalArgumentException("Internal error. No icon filename was found for the given entity version type: " + entityVersionType);
		}
		
		return result;
	}
	
    /**
     * Every version-type constant gets an entry, so with a NORMAL workflow the lookup in getIcon
     * fails only for a null type.
     */
    private static Map<DatabaseEntityVersionType, String> makeDefaultIcons() {

		Map<DatabaseEntityVersionType, String> mapping = new HashMap<>();
		

		mapping.put(DatabaseEntityVersionType.TAG, TAG_ICON);
		mapping.put(DatabaseEntityVersionType.MODEL, MODEL_ICON);
		mapping.put(DatabaseEntityVersionType.APPLICATION, APPLICATION_ICON);
		mapping.put(DatabaseEntityVersionType.PHYSICS_BUILDER, PHYSICS_BUILDER_ICON);
		mapping.put(DatabaseEntityVersionType.FILE, FILE_ICON);
		mapping.put(DatabaseEntityVersionType.FILESET, FILESET_ICON);
		
		return mapping;
	}
}
