/*
 * Stores settings as strings keyed by name, converting on the way in and out so that booleans,
 * ints, longs and doubles share one map. A second map holds arbitrary objects under its own keys.
 * The typed getters throw when a key is absent, while getObject returns whatever the object map
 * gives. copyTo swaps copies of both maps into another registry.
 */
package com.zentaria.util.classes;

public class SettingsRegistry {
    /**
     * putBoolean writes these same literals, and getBoolean compares against "on".
     */
    public static final String ON = "on";
    public static final String OFF = "off";
    private FlHashMap<String, String> values = new FlHashMap<>();
    /**
     * Objects live apart from values, so clear, checkKey, hasKey and toString never see them.
     */
    private FlHashMap<String, Object> objects = new FlHashMap<>();

    public SettingsRegistry() {
        this.clear();
    }

    /**
     * Empties only the string values; stored objects survive.
     */
    public void clear() {
        this.values.clear();
    }

    public void putString(String key, String value) {
        this.values.put(key, value);
    }

    public void putBoolean(String key, boolean value) {
        this.values.put(key, value ? "on" : "off");
    }

    public void putInt(String key, int value) {
        this.values.put(key, String.valueOf(value));
    }

    public void putLong(String key, long value) {
        this.values.put(key, String.valueOf(value));
    }

    public void putDouble(String key, double value) {
        this.values.put(key, String.valueOf(value));
    }

    public boolean getBoolean(String key) {
        this.checkKey(key);
        // True only for exactly "on"; any other stored string, including "true", reads as false.
        return this.values.get(key).equals("on");
    }

    public int getInt(String key) {
        this.checkKey(key);
        // Parsing follows the stored text, so a value stored with putDouble such as "3.5", or a
        // long beyond int range, throws NumberFormatException here.
        return Integer.parseInt(this.values.get(key));
    }

    public long getLong(String key) {
        this.checkKey(key);
        return Long.parseLong(this.values.get(key));
    }

    public double getDouble(String key) {
        this.checkKey(key);
        return Double.parseDouble(this.values.get(key));
    }

    public String getString(String key) {
        this.checkKey(key);
        return this.values.get(key);
    }

    public void putObject(String key, Object value) {
        this.objects.put(key, value);
    }

    public Object getObject(String key) {
        return this.objects.get(key);
    }

    public void copyTo(SettingsRegistry reg) {
        // The target's own maps are replaced outright, so its earlier entries are dropped rather
        // than merged.
        reg.values = this.values.copy();
        reg.objects = this.objects.copy();
    }

    /**
     * Protected, so subclasses can reuse the same missing-key error, which names the key.
     */
    protected void checkKey(String key) {
        if (!this.values.containsKey(key)) {
            throw new RuntimeException("No key '" + key + "' in registry.");
        }
    }

    public boolean hasKey(String key) {
        return this.values.containsKey(key);
    }

    public String toString() {
        return this.values.toString();
    }
}
