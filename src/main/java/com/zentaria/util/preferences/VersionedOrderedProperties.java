package com.zentaria.util.preferences;

import com.zentaria.util.classes.OrderedProperties;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Versioned Properties.
 * The preference properties includes a special version property to identify
 * the file format.
 */
public class VersionedOrderedProperties extends OrderedProperties {

    /** Preference property key for the preferences file format version. */
    public static final String VERSION_KEY = "prefs.version";
    
    /**
     * Constructs a preference properties table with the a version identifier.
     * @param currentVersion preferences file format version identifier.
     * @throws NullPointerException if the {@code currentVersion} parameter is null.
     */
    public VersionedOrderedProperties(String currentVersion) {
        // Every instance holds the version entry from construction on, so a null version is
        // rejected here rather than stored.
        if (currentVersion == null) {
            throw new NullPointerException("Internal error. Parameter version cannot be null.");
        }
        setProperty(VERSION_KEY, currentVersion);
    }

    /**
     * Returns an enumeration of all the property keys in this table, where the version key is at the first position of the enumerated keys.
     */
    @Override
    public Enumeration<Object> keys() {
        Enumeration<Object> keys = super.keys();

        Vector<Object> result = new Vector<>();
        while (keys.hasMoreElements()) {
            Object k = keys.nextElement();
            // The version key moves to the front while the other keys keep the order super.keys()
            // returned. For example, [a, prefs.version, b] becomes [prefs.version, a, b].
            if (VERSION_KEY.equals(k)) {
                result.add(0, k);
            }
            else {
                result.add(k);
            }
        }

        // A new Vector is built on each call, so later changes to this table do not show in an
        // enumeration already handed out.
        return result.elements();
    }
}
