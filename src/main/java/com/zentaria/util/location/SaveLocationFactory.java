package com.zentaria.util.location;

import com.zentaria.util.classes.CsURI;
import com.zentaria.util.location.impl.DatabaseLocation;
import com.zentaria.util.location.impl.HttpLocation;
import com.zentaria.util.location.impl.MphFileLocation;
import com.zentaria.util.location.impl.PluginLocation;
import com.zentaria.util.location.impl.SvnCliLocation;
import com.zentaria.util.location.impl.UnsavedLocation;

public class SaveLocationFactory {
    /**
     * This scheme selects SvnCliLocation in create.
     */
    public static final String SVNCLI_SCHEME = "svncli";

    /**
     * Creates a save location from a model URI used by the model to identify 
     * where it is saved.
     * @param uri Model URI or <code>null</code> if the model is unsaved
     * @return Returns a model {@link IModelSaveLocation}.
     */
    public static IModelSaveLocation create(CsURI uri) {
        // Without a description source, the unsaved, database and plugin locations fall back to
        // their own default names.
        return create(uri, null);
    }

    /**
     * Creates a save location from a model URI used by the model to identify 
     * where it is saved. Optionally accepts a {@link IModelSaveLocation.DescriptionSource} which 
     * is a supplier of model description.
     * @param uri Model URI or <code>null</code> if the model is unsaved
     * @param descriptionSource Model description source or <code>null</code> if no source 
     * @return Returns a model {@link IModelSaveLocation}.
     */
    public static IModelSaveLocation create(CsURI uri, IModelSaveLocation.DescriptionSource descriptionSource) {
        // A null URI means the model is unsaved. The description source is kept so the unsaved
        // name can still come from it.
        if (uri == null) return new UnsavedLocation(descriptionSource);
        // Checks run in this order and the first match wins. Moving one changes the result for any
        // URI that satisfies more than one check.
        if (uri.isFile())
            return new MphFileLocation(uri);
        if (uri.isDbModel())
            return new DatabaseLocation(uri, descriptionSource);
        // String.equals is case-sensitive, so the scheme must be lower case to match here and
        // below.
        if ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme()))
            return new HttpLocation(uri);
        if ("bundleentry".equals(uri.getScheme()))
            return new PluginLocation(uri, descriptionSource);
        if ("jar".equals(uri.getScheme()))
            return new PluginLocation(uri, descriptionSource);
        if (uri.isPlugin()) {
            return new PluginLocation(uri, descriptionSource);
        }
        if ( SVNCLI_SCHEME.equals(uri.getScheme()))
            return new SvnCliLocation(uri);
        // Any URI matching no branch above ends here, so a new location kind needs its own branch.
        throw new IllegalArgumentException("Unknown save location: " + uri.toString());
    }

}
