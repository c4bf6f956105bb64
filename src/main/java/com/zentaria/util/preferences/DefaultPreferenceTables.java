/*
 * Holds two fixed, ordered tables of default preference key/value pairs: one for remote settings
 * and one for server theme settings. Each table is built once, in a static initializer when the
 * class loads. Each is assembled in a local mutable list and then wrapped as unmodifiable, so
 * callers can read it but cannot add, remove or replace entries. The private constructor keeps the
 * class a pure holder of these package-visible constants.
 */
package com.zentaria.util.preferences;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DefaultPreferenceTables {
    /**
     * The preference properties table with the default property values of remote settings.
     */
    static final List<AbstractMap.SimpleImmutableEntry<String, String>> REMOTE_SETTINGS_DEFAULTS;

    static {
        // Insertion order here is the order callers iterate. Keys are not checked for duplicates,
        // so a repeated key would appear twice instead of replacing the earlier entry.
        List<AbstractMap.SimpleImmutableEntry<String, String>> element = new ArrayList<>();

        element.add(new AbstractMap.SimpleImmutableEntry<>("remote.settings.remotecmd", "none"));
        element.add(new AbstractMap.SimpleImmutableEntry<>("remote.settings.sshcmd", "ssh"));
        element.add(new AbstractMap.SimpleImmutableEntry<>("remote.settings.sshusercmd", ""));
        element.add(new AbstractMap.SimpleImmutableEntry<>("remote.settings.sshpath", ""));
        element.add(new AbstractMap.SimpleImmutableEntry<>("remote.settings.sshkey", ""));
        element.add(new AbstractMap.SimpleImmutableEntry<>("remote.settings.sshports", ""));
        element.add(new AbstractMap.SimpleImmutableEntry<>("remote.settings.sshporthost", ""));
        element.add(new AbstractMap.SimpleImmutableEntry<>("remote.settings.sshargs", ""));
        element.add(new AbstractMap.SimpleImmutableEntry<>("remote.settings.sshuser", ""));
        element.add(new AbstractMap.SimpleImmutableEntry<>("remote.settings.remoteusercmd", ""));
        element.add(new AbstractMap.SimpleImmutableEntry<>("remote.settings.filetransfercmd", "none"));
        element.add(new AbstractMap.SimpleImmutableEntry<>("remote.settings.scpcmd", "scp"));
        element.add(new AbstractMap.SimpleImmutableEntry<>("remote.settings.scpusercmd", ""));
        element.add(new AbstractMap.SimpleImmutableEntry<>("remote.settings.scppath", ""));
        element.add(new AbstractMap.SimpleImmutableEntry<>("remote.settings.scpkey", ""));
        element.add(new AbstractMap.SimpleImmutableEntry<>("remote.settings.scpargs", ""));
        element.add(new AbstractMap.SimpleImmutableEntry<>("remote.settings.scpuser", ""));
        element.add(new AbstractMap.SimpleImmutableEntry<>("remote.settings.filetransferfromusercmd", ""));
        element.add(new AbstractMap.SimpleImmutableEntry<>("remote.settings.remotehosts", ""));
        element.add(new AbstractMap.SimpleImmutableEntry<>("remote.settings.remoteos", "native"));
        
        // The unmodifiable view wraps a list that nothing else can reach once this block ends, so
        // the table cannot change after class initialization.
        REMOTE_SETTINGS_DEFAULTS = Collections.unmodifiableList(element);
    }

    /**
     * The preference properties table with the default values for server themes.
     */
    static final List<AbstractMap.SimpleImmutableEntry<String, String>> THEME_DEFAULTS;

    static {
        List<AbstractMap.SimpleImmutableEntry<String, String>> element = new ArrayList<>();
        // Colors are stored as hex strings with a leading '#', and no format check is made here.
        element.add(new AbstractMap.SimpleImmutableEntry<>("server.theme.brandcolor", "#bf245e"));
        element.add(new AbstractMap.SimpleImmutableEntry<>("server.theme.brandcoloraccent", "#79163b"));
        element.add(new AbstractMap.SimpleImmutableEntry<>("server.theme.brandcolortext", "#ffffff"));
        element.add(new AbstractMap.SimpleImmutableEntry<>("server.theme.designpattern", "pulse"));

        // This table is wrapped the same way as the remote table, so it is equally read-only.
        THEME_DEFAULTS = Collections.unmodifiableList(element);
    }


    // No instantiation.
    private DefaultPreferenceTables() {}
}
