/*
 * Placeholder location for a model that has not been saved. It has no URI and no directory, and
 * its name comes from the optional description source with a fixed fallback.
 */
package com.zentaria.util.location.impl;

import com.zentaria.util.classes.CsURI;
import com.zentaria.util.location.IModelSaveLocation;
import com.zentaria.util.methods.FlStringUtil;

public class UnsavedLocation implements IModelSaveLocation {

    private final DescriptionSource descriptionSource;
    
    public UnsavedLocation(DescriptionSource descriptionSource) {
        this.descriptionSource = descriptionSource;
    }

    @Override
    public LocationType getType() {
        return LocationType.UNSAVED;
    }

    @Override
    public String getDirectory() {
        return "";
    }

    @Override
    public CsURI getUri() {
        return null;
    }

    @Override
    public String getName() {        
        String modelName;
        // The null check runs first, so getDescription is only called when a source exists; the
        // assignment inside the condition keeps the fetched value for the return.
        if ((descriptionSource == null) ||
            FlStringUtil.isNullOrEmpty(modelName = descriptionSource.getDescription())) {
            // The fallback is used both when there is no source and when the source gives null or
            // an empty string.
            modelName = "Untitled.mph";
        }
        return modelName;
    }

    @Override
    public String getDisplayName() {
        return getName();
    }
    
}
