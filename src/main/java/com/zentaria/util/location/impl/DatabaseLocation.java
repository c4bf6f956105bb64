/*
 * Model location stored in a database, built from the URI and an optional description source. It
 * has no directory, and both its name and its display name come from the description source.
 */
package com.zentaria.util.location.impl;

import com.zentaria.util.classes.CsURI;
import com.zentaria.util.location.IModelSaveLocation;

public class DatabaseLocation implements IModelSaveLocation {

    private final CsURI uri;
    private final DescriptionSource descriptionSource;
    
    public DatabaseLocation(CsURI uri, DescriptionSource descriptionSource) {
        this.uri = uri;
        this.descriptionSource = descriptionSource;
    }

    @Override
    public LocationType getType() {
        return LocationType.DATABASE;
    }

    @Override
    public String getDirectory() {
        return "";
    }

    @Override
    public CsURI getUri() {
        return uri;
    }
    
    @Override
    public String getName() {
        // With no source the name is the empty string, and a source's result is returned as it is,
        // even when it is null.
        if (descriptionSource != null) {
            return this.descriptionSource.getDescription();
        } else {
            return "";
        }
    }

    @Override
    public String getDisplayName() {
        return getName();
    }
    
}
