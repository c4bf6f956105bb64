package com.zentaria.systemutils;

/**
 * Read-only view of the system properties. Reads go to the live properties, so values set after
 * the view was made are seen.
 */
public final class SystemProperties {

    SystemProperties() {
    }

    public String getProperty(String key, String def) {
        return System.getProperty(key, def);
    }
}
