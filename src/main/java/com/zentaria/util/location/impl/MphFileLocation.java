package com.zentaria.util.location.impl;

import com.zentaria.util.classes.CsURI;
import com.zentaria.util.classes.FileManagerUtil;
import com.zentaria.util.location.IModelSaveLocation;

/**
 * Model stored in a file. Its display name is the client path computed in getDirectory.
 */
public class MphFileLocation implements IModelSaveLocation {

    private final CsURI uri;
    
    public MphFileLocation(CsURI uri) {
        this.uri = uri;
    }

    @Override
    public LocationType getType() {
        return LocationType.MPHFILE;
    }

    @Override
    public String getDirectory() {
        // Converted from the full URI string, not just its parent, and reused as the display name.
        return FileManagerUtil.getClientPath(uri.toString());
    }

    @Override
    public CsURI getUri() {
        return uri;
    }

    @Override
    public String getName() {
        return CsURI.decode(uri.getLastSegment());
    }

    @Override
    public String getDisplayName() {
        return getDirectory();
    }
    
}
