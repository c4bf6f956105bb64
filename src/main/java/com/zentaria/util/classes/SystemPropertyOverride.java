package com.zentaria.util.classes;

import java.util.HashMap;
import java.util.Map;

/**
 * Intended for try-with-resources: close() restores every property touched through this object.
 */
public class SystemPropertyOverride implements AutoCloseable {
    public SystemPropertyOverride() { savedProperties = new HashMap<>(); }
    private final HashMap<String,String> savedProperties;

    public void setProperty (String name, String value) {
        String oldVal = System.getProperty(name);
        // Only the first set of a name is recorded, keeping the value from before the first override, so
        // repeated sets of the same name still restore the original. A stored null means the property was absent.
        if (!savedProperties.containsKey(name)) savedProperties.put(name, oldVal);
        if (value != null)
            System.setProperty(name, value);
        else System.clearProperty(name);
    }
    public void clearProperty (String name) {
        setProperty(name, null);
    }
    @Override
    public void close() {
        for (Map.Entry<String,String> kv : savedProperties.entrySet()) {
            String name = kv.getKey();
            String value = kv.getValue();
            // A property that was absent before is cleared again rather than set.
            if (value != null) System.setProperty(name, value);
            else System.clearProperty(name);
        }
    }
}
