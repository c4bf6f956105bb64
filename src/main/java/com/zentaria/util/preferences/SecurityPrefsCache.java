package com.zentaria.util.preferences;

import com.zentaria.systemutils.SystemUtil;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Contains the logic for loading the Security Preferences from the installation's
 * security preferences file.
 * The class provides access to the stored security preferences,
 * presented as a map, and the path to the file.
 */
public class SecurityPrefsCache {
    
    /** Cache for holding the security preferences to be read only once. */
    /*package*/ static Map<String, String> cachedSecurityPrefs = null;
    
    /** Some security settings can be overwritten during the current session. */
    private static Map<String, String> sessionSecurityPrefs = null;
    
    /**
     * Checks if security changes are allowed in the current deployment:
     * the application runs in single-process mode or security changes are allowed.
     * 
     * @return {@code true} if security changes are allowed in the current deployment,
     *     {@code false} otherwise.
     */
    public static boolean isSecurityChangeAllowed() {
        // True when either condition holds. Both are re-evaluated on every call, not cached.
        return SystemUtil.isSingleProcess() || SystemUtil.allowSecurityChanges();
    }
    
    /**
     * Returns the session security settings, if security changes are not allowed
     * and session settings exist, or the cached security preferences otherwise.
     * 
     * @return session security preferences or cached security preferences.
     */
    private static Map<String, String> getSessionOrCachedPrefs() {
        // Session prefs are returned only when changes are not allowed and a session map exists.
        // Otherwise the file-backed cache is returned.
        return isSecurityChangeAllowed() || sessionSecurityPrefs == null ?
                loadSecurityPrefs() :
                sessionSecurityPrefs;
    }

    /**
     * Returns a reference to the read-only map holding the current set of (possibly empty)
     * security preferences.
     * 
     * @return Map with preference keys and values.
     */
    public static Map<String, String> getSecurityPrefs() {
        // When changes are allowed and session prefs exist, the session prefs are returned.
        return isSecurityChangeAllowed() && sessionSecurityPrefs != null ?
            sessionSecurityPrefs : getSessionOrCachedPrefs();
    }

    /**
     * Returns a reference to the read-only map holding the current set of security preferences.
     * The first attempt caches the prefs file to avoid multiple filesystem accesses and parsing
     * operations. Note that this means that later changes to the file are not captured.
     * @return Map containing the security preference keys and values.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Map<String, String> loadSecurityPrefs() {
        // Get preferences from disk if not yet loaded
        if (cachedSecurityPrefs == null) {
            // Set to the empty map before reading, so a missing or unreadable file is cached as
            // well and never retried.
            cachedSecurityPrefs = Collections.emptyMap();
            File spf = getSecurityPrefsFile();
            if (spf.exists()) {
                // A null result leaves the empty map in place. Otherwise the raw cast exposes the
                // Properties table as a Map<String, String>, with the String values produced by
                // Properties.load.
                Properties props = PreferenceStore.getInstance().readPropertiesQuietly(spf);
                // Use empty map instead of (probably half-loaded) properties in exceptional
                // case:
                if (props != null)
                    cachedSecurityPrefs = Collections.unmodifiableMap((Map) props);
            }
        }

        return cachedSecurityPrefs;
    }
    
    /**
     * Sets a session security preference, if security changes are allowed.
     * Values from the security preferences file take precedence.
     * 
     * @param key Security preference key.
     * @param value Security preference value.
     */
    public static void setSessionSecurityPref(String key, String value) {
        if (isSecurityChangeAllowed()) {
            Map<String, String> nextSessionPrefs = new HashMap<>();
            if (sessionSecurityPrefs != null)
                nextSessionPrefs.putAll(sessionSecurityPrefs);
            
            // The key is put before the file values, so a key that is present in the security
            // prefs file keeps the file's value.
            nextSessionPrefs.put(key, value);
            nextSessionPrefs.putAll(loadSecurityPrefs());
            
            // Each call swaps in a new unmodifiable map, so maps handed out earlier never change.
            sessionSecurityPrefs = Collections.unmodifiableMap(nextSessionPrefs);
        }
    }

    /**
     * Returns {@code true} if any of the given security prefs appears in the security preferences.
     *
     * @param keys String security preference keys.
     * @return {@code true} if provided in the config.
     */
    public static boolean hasSecurityPref(String... keys) {
        final Map<String, String> p = getSecurityPrefs();
        // Returns false when no keys are given.
        return Arrays.stream(keys).anyMatch(k -> p.containsKey(k));
    }

    /**
     * Returns {@code true} if any known security preference key is set.
     *
     * @return {@code true} if at least one {@link SecurityPreference} key is present.
     */
    public static boolean hasAnySecurityPref() {
        // Checks preference keys only, not the system property keys of SecurityPreference.
        return hasSecurityPref(Arrays.stream(SecurityPreference.values()).map(preference -> preference.name).toArray(String[]::new));
    }


    /**
     * Returns the full path to the security prefs file.
     *
     * @return path to the security prefs file.
     */
    public static File getSecurityPrefsFile() {
        // Root and file name both come from SystemUtil, and the returned file need not exist.
        String fileRoot = SystemUtil.getInstallSecurityPrefsRoot();
        return new File(fileRoot, SystemUtil.getInstallSecurityPrefsFileName());
    }
}
