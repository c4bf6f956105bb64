/*
 * Model location reached over http or https. Its name is the decoded last URI segment, its display
 * name is the full URI text, and it has no directory.
 */
package com.zentaria.util.location.impl;

import com.zentaria.util.classes.CsURI;
import com.zentaria.util.location.IModelSaveLocation;

public class HttpLocation implements IModelSaveLocation {

    private final CsURI uri;
    
    public HttpLocation(CsURI uri) {
        this.uri = uri;
    }

    @Override
    public LocationType getType() {
        return LocationType.HTTP;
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
        // The last segment is decoded, so escaped characters such as %20 show as plain text in the
        // name.
        return CsURI.decode(uri.getLastSegment());
    }

    
    @Override
    public String getDisplayName() {
        return uri.toString();
    }
    
}
