package com.zentaria.util.location;

import com.zentaria.util.classes.CsURI;

/**
 * Where a model is saved. Each implementation returns one fixed LocationType, so isMphFile and
 * isDatabase work without being overridden.
 */
public interface IModelSaveLocation {

    public enum LocationType {
        UNSAVED,
        MPHFILE,
        PLUGIN,
        DATABASE,
        HTTP,
        SVNCLI
    }

    /**
     * Supplies a model name for locations that cannot take one from the URI. The database, plugin
     * and unsaved locations use it.
     */
    public interface DescriptionSource {
        /**
         * Returns a description of the model, used if the model location description is not available.
         * @return Returns a model description or <code>null</code> if no description is available
         */
        String getDescription();
    }

    public default boolean isMphFile() {
        return (getType() == LocationType.MPHFILE);
    }

    public default boolean isDatabase() {
        return (getType() == LocationType.DATABASE);
    }

    /**
     * Returns the location type.
     * @return Returns the location type.
     */
    public LocationType getType();

    /**
     * Returns the model save location directory
     * @return Returns the model save location directory or an empty string if no directory is associated with this location.
     */
    public String getDirectory();

    /**
     * Returns the model URI
     * @return Returns the model URI or <code>null</code> if this location is of type <code>LocationType.UNSAVED</code>.
     */
    public CsURI getUri();

    /**
     * Returns the model name.
     * If this location is of type <code>LocationType.UNSAVED</code> it returns 
     * either the optional model name description obtained from external sources,
     * or a default value.
     * @return Returns the model name
     */
    public String getName();

    /**
     * Returns a model name for display purposes.     
     * If this location is of type <code>LocationType.UNSAVED</code> it returns 
     * the same as the <code>getName()</code> method.
     * @return Returns the model display name 
     */
    public String getDisplayName();
}
