/*
 * Model location backed by a file URI. The name is the decoded last URI segment, and the directory
 * is derived from the client-side display path rather than from the URI itself.
 */
package com.zentaria.util.location.impl;

import com.zentaria.util.classes.CsURI;
import com.zentaria.util.classes.FileManagerUtil;
import com.zentaria.util.interfaces.FileSystemService;
import com.zentaria.util.location.IModelSaveLocation;

/**
 * Model stored in a file. Its display name is the file's client path; getDirectory gives its folder.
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
        // The directory depends on getDisplayName, so a change to how the client path is built
        // also changes the directory returned here.
        return FileManagerUtil.getParentPath(getDisplayName(), FileSystemService.NO_CONTEXT_SCHEMES_MSG);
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
        return FileManagerUtil.getClientPath(uri.toString());
    }
    
}
