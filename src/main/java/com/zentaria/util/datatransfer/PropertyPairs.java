/*
 * Collects string key/value pairs in one shared, lazily created map through static calls, and
 * hands them out once as a flat array. The map is a LinkedHashMap, so pairs come out in
 * first-insertion order, and adding an existing key replaces its value without moving it.
 * drainToArray drops the shared instance, so the next addEntry starts an empty collection. Calling
 * it before anything was added returns null.
 */
package com.zentaria.util.datatransfer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PropertyPairs {
    private static PropertyPairs instance = null;
    private LinkedHashMap<String, String> entries;

    private PropertyPairs() {
    }

    private static PropertyPairs getInstance() {
        if (instance == null) {
            instance = new PropertyPairs();
        }
        return instance;
    }

    public static PropertyPairs addEntry(String key, String value) {
        PropertyPairs.getEntries().put(key, value);
        return PropertyPairs.getInstance();
    }

    private static Map<String, String> getEntries() {
        if (PropertyPairs.getInstance().entries == null) {
            PropertyPairs.getInstance().entries = new LinkedHashMap<String, String>();
        }
        return PropertyPairs.getInstance().entries;
    }

    // Returns the collected pairs as key, value, key, value, ... and resets the collection.
    public static String[] drainToArray() {
        if (instance == null || instance.entries == null) {
            return null;
        }
        // The array needs two slots per pair, so three pairs give 6 strings, and toArray fills the
        // presized array exactly.
        int length = 2 * PropertyPairs.getInstance().entries.size();
        List<String> prepare = new ArrayList<String>(length);
        for (Map.Entry<String, String> entry : PropertyPairs.getInstance().entries.entrySet()) {
            prepare.add(entry.getKey());
            prepare.add(entry.getValue());
        }
        String[] toReturn = prepare.toArray(new String[length]);
        instance = null;
        return toReturn;
    }
}
