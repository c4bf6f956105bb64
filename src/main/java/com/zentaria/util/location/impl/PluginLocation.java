/*
 * Model location for models read from a plugin, a bundle entry or a jar. It has no directory, and
 * its name and display name come from the description source, or from the standard untitled name
 * when there is none.
 */
package com.zentaria.util.location.impl;

import com.zentaria.util.classes.CsURI;
import com.zentaria.util.classes.FileManagerUtil;
import com.zentaria.util.location.IModelSaveLocation;

public class PluginLocation implements IModelSaveLocation {

    private final CsURI uri;
    private final DescriptionSource descriptionSource;
    
    public PluginLocation(CsURI uri, DescriptionSource descriptionSource) {
        this.uri = uri;
        this.descriptionSource = descriptionSource;
    }

    @Override
    public LocationType getType() {
        return LocationType.PLUGIN;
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
        // A present source is always used, even if it returns null or an empty string; the
        // untitled fallback applies only when no source was given.
        if (descriptionSource != null) {
            return this.descriptionSource.getDescription();
        } else {
            return FileManagerUtil.getUntitledName();
        }
    }

    @Override
    public String getDisplayName() {
        return getName();
    }
    
}
