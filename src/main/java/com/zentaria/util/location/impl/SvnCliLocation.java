/*
 * Model location for URIs with the svncli scheme. Its name is the decoded last URI segment, its
 * display name is the whole URI text, and it has no directory.
 */
package com.zentaria.util.location.impl;

import com.zentaria.util.classes.CsURI;
import com.zentaria.util.location.IModelSaveLocation;

public class SvnCliLocation implements IModelSaveLocation {

    private final CsURI uri;
    
    public SvnCliLocation(CsURI uri) {
        this.uri = uri;
    }

    @Override
    public LocationType getType() {
        return LocationType.SVNCLI;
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
        return CsURI.decode(uri.getLastSegment());
    }

    @Override
    public String getDisplayName() {
        return uri.toString();
    }
}
