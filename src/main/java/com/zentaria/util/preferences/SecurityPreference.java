package com.zentaria.util.preferences;

import java.util.Arrays;

/**
 * Set of software security preferences.
 * The enumeration includes preference names, default values for restricted environments and system property keys.
 */
public enum SecurityPreference {

    ZENTARIA_APPS("security.zentaria.allowapplications", "off", "cs.allowapplications"),

    ZENTARIA_BATCH("security.zentaria.allowbatch", "off", "cs.allowbatch"),

    ZENTARIA_FORMS("security.zentaria.allowforms", "off", "cs.allowforms"),
    
    ZENTARIA_LIBS("security.zentaria.allowexternallibraries", "off", "cs.allowexternallibraries"),

    ZENTARIA_MATLAB("security.zentaria.allowexternalmatlab", "off", "cs.allowexternalmatlab"),

    ZENTARIA_METHODS("security.zentaria.allowmethods", "off", "cs.allowmethods"),

    ZENTARIA_PROCESS("security.zentaria.allowexternalprocess", "off", "cs.allowexternalprocess"),

    /**
     * Unlike most entries, the restricted values here and for INTERNET_RESTRICT_FILES are "on",
     * and EXTERNAL_FILE uses "limited" rather than an on/off value.
     */
    EXTERNAL_ENABLED("security.external.enable", "on", "cs.enablesecurity"),

    EXTERNAL_FILE("security.external.filepermission", "limited", "cs.filepermission"),

    EXTERNAL_MODEL_MANAGER_DATABASE("security.external.modelmanagerdatabasepermission", "off", "cs.modelmanagerdatabasepermission"),

    EXTERNAL_NET("security.external.netpermission", "off", "cs.netpermission"),

    EXTERNAL_REFLECT("security.external.reflectpermission", "off", "cs.reflectpermission"),

    EXTERNAL_RUNTIME("security.external.runtimepermission", "off", "cs.runtimepermission"),

    EXTERNAL_RUNTIME_SECURITY("security.external.securitypermission", "off", "cs.securitypermission"),

    EXTERNAL_SOCKET("security.external.socketpermission", "off", "cs.socketpermission"),

    EXTERNAL_SYS_PROPS("security.external.propertypermission", "off", "cs.propertypermission"),

    INTERNET_RESTRICT_FILES("security.internet.restrictinternetfiles", "on", "cs.restrictinternetfiles"),

    INTERNET_TRUSTED("security.internet.trustedsites", "", "cs.trustedsites");


    /**
     * Preference key.
     */
    public final String name;

    /**
     * The preference value used in a restricted environment.
     */
    public final String restricted;

    /**
     * System property key for the preference.
     */
    public final String sysProp;

    /**
     * Each constant carries three strings: the preference key, the value used in a restricted
     * environment, and the system property key. Only the first is used by isKnownName.
     */
    private SecurityPreference(final String name, final String restricted, final String sysProp) {
        this.name = name;
        this.restricted = restricted;
        this.sysProp = sysProp;
    }

    /**
     * Indicates if {@code name} parameter is a known security preference key.
     * 
     * @param name preference key
     * @return 'true' if the {@code name} parameter is a known preference name.
     */
    public static boolean isKnownName(String name) {
        // This is an exact, case-sensitive match against preference keys only, so a system
        // property key such as "cs.allowbatch" gives false. A null name also gives false, since
        // equals(null) is false for every key.
        return Arrays.stream(values()).map(p -> p.name).anyMatch(k -> k.equals(name));
    }
}
