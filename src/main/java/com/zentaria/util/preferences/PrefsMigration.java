package com.zentaria.util.preferences;

import com.zentaria.systemutils.StringListCodec;
import com.zentaria.systemutils.SystemUtil;
import com.zentaria.util.logger.FlLogger;
import com.zentaria.util.methods.FileUtils;
import com.zentaria.util.methods.FlFileUtil;
import com.zentaria.util.methods.FlStringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class PrefsMigration {

    // Hard coded file names in migratable files.
    private static final String dbDirName = "db";
    private static final String dbFileName = "comsolserver.db";
    public static final PrefsMigration noMigration = new PrefsMigration();

    private static final String migrationLogName = "migration.log";
    private static final String loginPropertiesName = "login.properties";

    /**
     * Files and folders migrated together with server.prefs.
     */
    private final static String[] serverPrefsFiles = {
            dbDirName + File.separator + dbFileName,
            "service" + File.separator + "favorites.properties",
            "service" + File.separator + "roles.properties",
            "service" + File.separator + "web-user-preferences.properties",
            "service" + File.separator + "group-preferences.properties",
            "service" + File.separator + "moderated-groups.properties",
            "service" + File.separator + "appearance",
            "tomcat" + File.separator + "static",
            "applications",
            "prefskeyserver.properties"
    };
    /**
     * Files and folders migrated together with zentariaserver.prefs.
     */
    private static final String[] zentariaServerPrefsFiles = {
            "colortables",
            "colors",
            dbDirName,
            "prefskeyserver.properties"
    };
    /**
     * Files and folders migrated together with zentaria.prefs.
     */
    private static final String[] zentariaPrefsFiles = {
            "addins",
            "materials",
            "colortables",
            "colors",
            dbDirName,
            "recent",
            "reporttemplates",
            "prefskeyserver.properties",
            "shellhistory"
    };
    /**
     * Files whose permissions are restricted after copying.
     */
    private static final String[] localUserKeyFiles = {
            "localuser.key"
    };
    /**
     * Files that are never copied during migration.
     */
    private static final String[] graphCycleColorFiles = { "graphcyclecolors.txt" };

    private final File prefsFile;
    private final Versions version;
    private final boolean migrationAllowed;
    private boolean migrated = false;
    private final List<String> fileNames;
    private StringBuilder log = new StringBuilder();
    private final StringBuilder fileLog = new StringBuilder();
    private final File markerFile;

    public enum Versions {
        V51("v51"),
        V51SERVER("v51server"),
        V52("v52"),
        V52SERVER("v52server"),
        V52A("v52a"),
        V52ASERVER("v52aserver"),
        V53("v53"),
        V53SERVER("v53server"),
        V53A("v53a"),
        V53ASERVER("v53aserver"),
        V54("v54"),
        V54SERVER("v54server"),
        V55("v55"),
        V55SERVER("v55server"),
        V56("v56"),
        V56SERVER("v56server"),
        V60("v60"),
        V60SERVER("v60server"),
        V61("v61"),
        V61SERVER("v61server"),
        V62("v62"),
        V62SERVER("v62server");

        /**
         * Filled once at class initialisation. Names not listed here map to null, which the
         * constructor keeps as an unknown version.
         */
        private final static Map<String,Versions> versionsByName = new HashMap<>();
        static {
            for (Versions versions : values()) {
                versionsByName.put(versions.versionName, versions);
            }
        }
        private Versions(String versionName) {
            this.versionName = versionName;
        }
        private final String versionName;
        public String getVersionName() {
            return versionName;
        }

        private static Versions fromName(String versionName) {
            return versionsByName.get(versionName);
        }

        /**
         * Scans constants in reverse declaration order and keeps only those whose name contains
         * "server" when running as a service, or the rest otherwise.
         */
        public static List<Versions> availableVersions() {
            boolean isServer = SystemUtil.isService();
            Versions[] availableVersions = Versions.values();
            List<Versions> internalVersions = new ArrayList<>();
            for (int i = availableVersions.length - 1; i >= 0; i--) {
                boolean sameType = availableVersions[i].getVersionName().contains("server") == isServer;
                if (sameType) {
                    internalVersions.add(availableVersions[i]);
                }
            }
            return internalVersions;
        }
    }

    /**
     * Function the prefs object uses to indicate that no migration is needed.
     */
    private PrefsMigration() {
        // Shared instance returned for every non-migratable file: migration disallowed, no prefs
        // file, no marker, no file list.
        this(null, false, PrefsMigration.Versions.V51.getVersionName(), null, null);
    }

    /**
     * Instance that only tracks the marker file.
     * @param markerFile Reference to marker file.
     */
    private PrefsMigration(File markerFile) {
        // Version stays null, so applyPolicies on this instance drops every version-specific
        // policy.
        this(null, false, null, markerFile, null);
    }

    /**
     * General constructor for actual migration.
     * @param prefsFile prefs file of the previous version.
     * @param markerFile File indicating if this or higher version has migrated or not.
     * @param versionString String indicating previous version to migrate from.
     */
    private PrefsMigration(File prefsFile, File markerFile, String versionString) {
        // The file list depends only on the prefs file name; see getMigrationFiles.
        this(prefsFile, true, versionString, markerFile, getMigrationFiles(prefsFile));
    }

    /**
     * @param prefsFile File to migrate settings of.
     * @param versionString Version prefsFile is instantiated from.
     */
    private PrefsMigration(File prefsFile, String versionString) {
        this(prefsFile, true, versionString, null, null);
    }

    /**
     * @param versionString String indicating previous version to migrate from.
     */
    private PrefsMigration(String versionString) {
        // Without a prefs file, applyPolicies compares paths against the parent of the current
        // settings directory, and renames send no events to PreferenceStore.
        this(null, true, versionString, null, null);
    }

    /**
     * General private constructor.
     *
     * @param prefsFile The prefs file in the version to migrate from.
     * @param migrationAllowed If Migration is turned on/auto and if file is part of default settings.
     * @param versionString The version to migrate from.
     * @param markerFile The file indicating effort to migrate prefs
     * @param fileNames A list of preferences files to be migrated
     */
    private PrefsMigration(File prefsFile, boolean migrationAllowed, String versionString, File markerFile, List<String> fileNames) {
        this.prefsFile = prefsFile;
        this.migrationAllowed = migrationAllowed;
        // An unknown or null version string leaves version null, which later restricts migration
        // to version-independent policies.
        this.version = versionString == null ? null : PrefsMigration.Versions.fromName(versionString);
        this.markerFile = markerFile;
        this.fileNames = fileNames;
    }

    /**
     * login.properties always comes first. A prefs name other than the three known ones gets only
     * login.properties. The returned list cannot be modified.
     */
    private static List<String> getMigrationFiles(File prefsFile) {
        String curPrefsName = prefsFile.getName();

        List<String> migrationFiles = new ArrayList<>();
        migrationFiles.add(loginPropertiesName);
        if (curPrefsName.equals("zentaria.prefs")) {
            migrationFiles.addAll(Arrays.asList(zentariaPrefsFiles));
        } else if (curPrefsName.equals("server.prefs")) {
            migrationFiles.addAll(Arrays.asList(serverPrefsFiles));
        } else if (curPrefsName.equals("zentariaserver.prefs")) {
            migrationFiles.addAll(Arrays.asList(zentariaServerPrefsFiles));
        }
        return Collections.unmodifiableList(migrationFiles);
    }

    /**
     * True only for an allowed migration that has not yet finished applyPolicies on this instance.
     */
    protected boolean isMigrationPending() {
        boolean response = false;
        if (this.migrationAllowed
                && !this.migrated) {
            response = true;
        }
        return response;
    }

    protected boolean isMigrated() {
        return this.migrated;
    }

    protected File getPrefsFile() {
        return this.prefsFile;
    }

    String getVersionName() {
        return this.version != null ? this.version.getVersionName() : "unknown";
    }

    protected static PrefsMigration createForFile(File currentPrefsFile) {

        String curPrefsName = currentPrefsFile.getName();

        // Short-hand returns
        PrefsMigration noMigration = PrefsMigration.noMigration;
        if (!isMigratable(curPrefsName)) {
            return noMigration;
        }
        String migrType = SystemUtil.getMigrationMode();

        File oldDir = findPreviousVersionDir(currentPrefsFile);
        if (oldDir == null) {
            return noMigration;
        }

        // Try to migrate from the previous version.
        PrefsMigration migration;
        File oldPrefsFile = new File(oldDir, currentPrefsFile.getName());
        File migrationMarkerFile = new File(oldDir, getMigrFileName(currentPrefsFile.getName()));
        // The copy log name is the prefs name before its last dot with "files.migr" appended, kept
        // beside the marker in the old directory.
        String migrFilesName = FlStringUtil.subStringBeforeLast(currentPrefsFile.getName(), ".") + "files" + ".migr";
        File migrFilesLog = new File(oldDir, migrFilesName);
        // Only "on" and "auto" give an instance that may migrate. Any other mode value, including
        // null, yields a marker-only instance with migration disallowed.
        boolean migrateOnEachRun = "on".equals(migrType);
        boolean autoMigration = "auto".equals(migrType) && isAutoMigrationNeeded(oldDir, oldPrefsFile, currentPrefsFile, migrationMarkerFile);
        boolean referenceToPrefsFileAllowed = migrateOnEachRun || autoMigration;
        // Only reference the old prefs file if migration is allowed for the current file.
        migration = referenceToPrefsFileAllowed
                ? new PrefsMigration(oldPrefsFile, migrationMarkerFile, oldDir.getName())
                : new PrefsMigration(migrationMarkerFile);

        // Copy files and write logs if manual migration or no marker file exists yet.
        if (migrateOnEachRun || !migrationMarkerFile.exists()) {
            String start = currentTimestamp();
            migration.fileLog.append(start);
            migration.fileLog.append(System.lineSeparator());

            migration.log.append(start);
            migration.log.append(System.lineSeparator());
            // In "auto" mode the copy log in the old directory blocks a second copy. Mode "on"
            // copies again on every run.
            if (migration.isMigrationPending() && (!migrFilesLog.exists() || migrateOnEachRun)) {
                migration.copyFilesForPolicy(migrType);
                migration.writeCopyLog(migrFilesLog);
            }
            // For server.prefs and zentariaserver.prefs the marker is written here whenever this
            // branch runs. For zentaria.prefs it is written here only when the mode is neither
            // "auto" nor "on"; otherwise applyPolicies writes it.
            if (!curPrefsName.equals("zentaria.prefs")) {
                migration.writeMigrationLog();
            } else if (!"auto".equals(migrType) && !migrateOnEachRun) { // If not manually migrated or auto-migrated make sure the tombstone is written.
                migration.writeMigrationLog();
            }
        }
        return migration;
    }

    /**
     * All conditions must hold together: something old exists, no marker, and the current side is
     * still empty. Under ZENTARIA Server, an old or current database counts the same as the prefs
     * file.
     */
    private static boolean isAutoMigrationNeeded(File oldDir, File oldPrefsFile, File currentPrefsFile, File migrationMarkerFile) {
        if (SystemUtil.isZentariaServer()) {
            String dbRelative = dbDirName + File.separator + dbFileName;
            File oldDbFile = new File(oldDir, dbRelative);
            File currentDbFile = new File(currentPrefsFile.getParentFile(), dbRelative);
            if ((oldPrefsFile.exists() || oldDbFile.exists()) && !migrationMarkerFile.exists() && !currentDbFile.exists() && !currentPrefsFile.exists()) {
                // Current version is a clean install, unmigrated, and the previous version exists.
                return true; // Allow automigration
            }
        } else {
            // Current version is a clean install, unmigrated, and the previous version exists.
            if (oldPrefsFile.exists() && !migrationMarkerFile.exists() && !currentPrefsFile.exists()) {
                return true; // Allow automigration
            }
        }
        return false; // No automigraion needed.
    }

    /**
     *
     * @return true if this prefs file should be migrated, false otherwise.
     */
    public static boolean isMigratable(String currentPrefsFileName) {
        if (SystemUtil.isRuntimeMode()) {
            return false;
        }
        if (!SystemUtil.isApplicationServer() && SystemUtil.getNonCustomSettingsDirectoryFileName().equals(SystemUtil.getSettingsDirectoryFileName())) {
            if (SystemUtil.isService()) {
                return currentPrefsFileName.equals("server.prefs");
            } else {
                return currentPrefsFileName.equals("zentaria.prefs")
                        || currentPrefsFileName.equals("zentariaserver.prefs");
            }
        }
        return false;
    }

    /**
     * Overwrites the marker with the current log. If opening fails, the note stays only in memory.
     * Without a marker file (nothing to migrate) nothing is written.
     */
    protected void writeMigrationLog() {
        if (markerFile == null) {
            return;
        }
        PrintWriter pw = null;
        try {
            pw = new PrintWriter(markerFile);
        } catch (IOException e) {
            this.log.append("Failed to write marker File to ");
            this.log.append(markerFile.getAbsolutePath());
            this.log.append(System.lineSeparator());
            return;
        }

        pw.append(this.log.toString());
        pw.flush();
        pw.close();
    }

    /**
     * Overwrites the copy log with fileLog. If opening fails, the note stays only in memory.
     */
    protected void writeCopyLog(File migrFilesLog) {
        PrintWriter pw = null;
        try {
            pw = new PrintWriter(migrFilesLog);
        } catch (IOException e) {
            this.fileLog.append("Failed to write marker File to ");
            this.fileLog.append(migrFilesLog.getAbsolutePath());
            this.fileLog.append(System.lineSeparator());
            return;
        }

        pw.append(this.fileLog.toString());
        pw.flush();
        pw.close();
    }

    /**
     * Standard migration constructor for classes instantiated from Prefs framework
     * that does not contain tombstone and other logic from previous migration.
     * @return migration object
     */
    protected static PrefsMigration createForVersion(File prefsFileToMigrateTo, String versionString) {
        return new PrefsMigration(prefsFileToMigrateTo, versionString);
    }

    /**
     * Migrates the passed on properties and returns a new migrated object.
     * @param prefsToMigrate A Properties object with content from older versions
     * @param migrationList Migration policies
     * @return Properties object with migrated settings
     */
    public static Properties migrate(Properties prefsToMigrate, List<Map.Entry<String,MigrationPolicy>> migrationList) {
        // Legacy keys are renamed first, so the policies below see only the new names.
        PrefsMigration.renameLegacyKeys(prefsToMigrate); // Migrate only if a legacy key exist.
        // A missing prefs.version gives an unknown version and restricts migration to
        // version-independent policies.
        String oldversion = prefsToMigrate.getProperty("prefs.version");
        PrefsMigration migrObj = new PrefsMigration(oldversion);
        return migrObj.applyPolicies(migrationList, prefsToMigrate);
    }

    /**
     * Rename prefskeys that should always be migrated if a legacy key exist.
     * @param migrProps Properties to migrate settings on.
     */
    protected static void renameLegacyKeys(Properties migrProps) {
        // graphics.font.usesystem > graphics.fonts.usesystem
        String fontUseSystemLegacyKey = "graphics.font.usesystem";
        String fontUseSystemValue = migrProps.getProperty(fontUseSystemLegacyKey);
        if (fontUseSystemValue != null) {
            migrProps.remove(fontUseSystemLegacyKey);
            migrProps.put("graphics.fonts.usesystem", fontUseSystemValue);
        }

        // graphics.rendering.3drend
        String renderer3DPrefKey = "graphics.rendering.3drend";
        String renderer3D = "dx9";
        // Only the exact stored value "dx9" is rewritten; any other value or an absent key is left
        // as is.
        if (renderer3D.equals(migrProps.getProperty(renderer3DPrefKey))) {
            migrProps.put(renderer3DPrefKey, "ogl");
        }
    }

    /**
     * Applies the passed on policies to the version this object migrates from.
     * @param migrationList List of MigrationPolicy of current keys.
     * @param migrProps Properties to migrate.
     * @return migrated Properties object
     */
    protected Properties applyPolicies(List<Map.Entry<String,MigrationPolicy>> migrationList, Properties migrProps) {
        List<Map.Entry<String,MigrationPolicy>> migrListFiltered = migrationList;
        if (this.version == null) {
            // All migration types that is version specific are ignored if we do not know what version we came from.
            List<Map.Entry<String,MigrationPolicy>> newList = new ArrayList<>();
            for (Map.Entry<String,MigrationPolicy> migrationInstruction : migrationList) {
                boolean onDefaultMigr = migrationInstruction.getValue().isVersionIndependent();
                if (onDefaultMigr) {
                    newList.add(migrationInstruction);
                }
            }
            migrListFiltered = newList;
        }

        // The marker is written before the log is reset below, so it receives the text collected
        // so far (the timestamp appended in createForFile). In "auto" and "on" modes,
        // createForFile does not write the zentaria.prefs marker, so this is where it gets created.
        if (this.markerFile != null && !this.markerFile.exists()) {
            this.writeMigrationLog(); // Make sure tombstone is written
        }
        // Everything appended to log before this point is dropped from memory, including any note
        // of a failed marker write.
        log = new StringBuilder();
        log.append(String.format("%s %n", currentTimestamp()));
        log.append(String.format("Initialized migration of preferences from version: %s %n", getVersionName()));

        if (this.prefsFile != null) {
            log.append(String.format("File used for migration is: %s %n", this.prefsFile));
        }

        // Paths under this directory are treated as belonging to old settings and are not carried
        // over.
        String prefsDirName;
        if (this.prefsFile == null) {
            File currentDir = new File(SystemUtil.getSettingsDirName());
            prefsDirName = currentDir.getParentFile().getAbsolutePath();
        } else {
            prefsDirName = this.prefsFile.getParentFile().getAbsolutePath();
        }

        // Entries are applied in list order and later entries see earlier renames and removals, so
        // reordering the list changes the result.
        for (Map.Entry<String,MigrationPolicy> prop : migrListFiltered) {
            String name = prop.getKey();
            switch (prop.getValue()) {
                case NO_MIGRATION:
                    // Removes the key even when absent; the log then shows "null" as the value.
                    String value = migrProps.getProperty(name);
                    migrProps.remove(name);
                    logNotMigratedWithValue(name, value);
                    break;
                case DEFAULT_MIGRATION:
                case OUTSIDE_OF_FRAMEWORK:
                // These policies keep the value unchanged and only record it.
                case EARLY_MIGRATION: {
                    String val = migrProps.getProperty(name);
                    if (val == null) {
                        logNotMigrated(name);
                    } else {
                        logMigrated(name, val);
                    }
                    break;
                }
                case IF_PATH_OUTSIDE_PREFS_FOLDER:
                    migratePathOutsideFolder(name, migrProps, prefsDirName);
                    break;
                case IF_PATH_EXIST:
                    String path = migrProps.getProperty(name);
                    if (path == null) {
                        logNotMigrated(name);
                    } else {
                        // A relative path is resolved against the process working directory.
                        File file = new File(path);
                        if (!file.exists()) {
                            migrProps.remove(name);
                            logNotMigratedWithValue(name, path);
                        } else {
                            logMigrated(name, path);
                        }
                    }
                    break;
                case SPECIAL_MIGRATION:
                    applySpecialMigration(name, migrProps, prefsDirName);
                    break;
                default:
            }
        }

        // writeLogFile throws a RuntimeException if migration.log cannot be opened; migrated then
        // stays false and isMigrationPending keeps returning true.
        this.writeLogFile();
        this.migrated = true;
        return migrProps;
    }

    /**
     * The key is removed if its path lies inside the old prefs folder or does not exist.
     * @param name Name for tracking property
     * @param migrProps Actual Properties store
     * @param prefsDirName Name of prefs directory - used for comparisions.
     */
    private void migratePathOutsideFolder(String name, Properties migrProps, String prefsDirName) {
        String val = migrProps.getProperty(name);
        if (val == null) {
            logNotMigrated(name);
        } else {
            File file = new File(val);
            String fileLocation = file.getAbsolutePath();
            // This is a plain string prefix test on the absolute path. A key that points inside
            // the old directory, or to a path that does not exist, is removed. The log shows the
            // absolute path, not the stored value.
            if (fileLocation.startsWith(prefsDirName) || !file.exists()) {
                migrProps.remove(name);// Remove references to the old prefs dir.
                logNotMigratedWithValue(name, fileLocation);
            } else { // Key exist outside of old prefs dir. Migrate.
                logMigrated(name, migrProps.getProperty(name));
            }
        }
    }

    private void applySpecialMigration(String name, Properties migrProps, String prefsDirName) {
        // applyPolicies keeps only version-independent policies when the version is unknown, so
        // reaching this with a null version means a SPECIAL_MIGRATION entry claims version
        // independence.
        if (this.version == null) {
            throw new IllegalStateException("Internal error. Not allowed to apply special handling if oldversion is unknown");
        }
        // Cases fall through so that an older version also runs the steps of all later versions.
        switch (this.version) {
            case V51SERVER:
            case V52SERVER:
            case V52ASERVER:
            case V53SERVER:
                if (name.equals("server.theme.brandcoloraccent")) {
                    migrateUnlessDefault(migrProps, name, "#a51f51");
                } else if (name.equals("server.applications.launchonloginappkey")) {
                    migrateUnlessDefault(migrProps, name, "off");
                } else if (name.equals("application.server.allowexternallibraries")) {
                    copyProperty(migrProps, "application.server.allowexternalprocess", name);
                } else if (name.equals("application.server.allowexternalmatlab")) {
                    copyProperty(migrProps, "application.server.allowexternalprocess", name);
                }
            case V53ASERVER:
            case V54SERVER:
                // The accent is filled in before the theme comparison below, so an absent accent
                // is compared with this value rather than counting as missing.
                if (migrProps.getProperty("server.theme.brandcoloraccent") == null) {
                    migrProps.setProperty("server.theme.brandcoloraccent", "#79163b");
                    logMigrated("server.theme.brandcoloraccent", "#79163b");
                }
                if (name.equals("server.theme.brandcoloraccent")
                        || name.equals("server.theme.brandcolor")
                        || name.equals("server.theme.designpattern")) {
                    // hasDifferentValue counts a missing key as different, so all three theme keys
                    // must be present with the table values before they are replaced together.
                    if (!hasDifferentValue(migrProps, DefaultPreferenceTables.THEME_DEFAULTS)) {
                        // The theme still has the listed values: replace them.
                        migrProps.setProperty("server.theme.brandcoloraccent", "#66a5d4");
                        logMigrated("server.theme.brandcoloraccent", "#66a5d4");
                        migrProps.setProperty("server.theme.brandcolor", "#84c2ea");
                        logMigrated("server.theme.brandcolor", "#84c2ea");
                        migrProps.setProperty("server.theme.designpattern", "none");
                        logMigrated("server.theme.designpattern", "none");
                    } else if (!"#66a5d4".equals(migrProps.getProperty("server.theme.brandcoloraccent"))
                            || !"#84c2ea".equals(migrProps.getProperty("server.theme.brandcolor"))
                            || !"none".equals(migrProps.getProperty("server.theme.designpattern"))) {
                        logMigrated(name, migrProps.getProperty(name));
                    }
                }
            case V55SERVER:
                migrateEmailPassword(name, migrProps);
                // The server chain stops here and never runs the desktop steps that follow.
                break;
            case V51:
            case V52:
                if (name.equals("applicationbuilder.desktop.windows")) {
                    renameProperty(migrProps, "general.desktop.windows", name);
                } else if (name.equals("graphicsinteraction.selections.keyboard")) {
                    renameProperty(migrProps, "userinterface.selections.keyboard", name);
                }
            case V52A:
                if (name.equals("graphics.font.size")) {
                    migrateUnlessDefault(migrProps, name, "9");
                } else if (name.equals("general.browser.browser")) {
                    migrateUnlessSuffix(migrProps, name, "/bin/browser");
                } else if (name.equals("cluster.settings.specserverdir")) {
                    setOnIfEmpty(migrProps, name,
                            "cluster.settings.serverdir",
                            "cluster.settings.specserverdir");
                } else if (name.equals("cluster.settings.specbatchdir")) {
                    setOnIfEmpty(migrProps, name,
                            "cluster.settings.rundir",
                            "cluster.settings.specbatchdir");
                } else if (name.equals("remote.settings.remote")) {
                    // hasChangedValue counts an absent key as equal to its table value, so only an
                    // explicitly stored differing value switches remote on.
                    if (hasChangedValue(migrProps, DefaultPreferenceTables.REMOTE_SETTINGS_DEFAULTS)) {
                        String value = "on";
                        migrProps.setProperty(name, value);
                        logMigrated(name, value);
                    } else {
                        logNotMigrated(name);
                    }
                }
            case V53:
                if (name.equals("results.animation.avicodec")) {
                    renameProperty(migrProps, "graphics.animation.avicodec", name);
                } else if (name.equals("help.format.mode")) {
                    renameProperty(migrProps, "help.target.documentation", name);
                } else if (name.equals("help.format.pdftarget")) {
                    renameProperty(migrProps, "help.target.pdf", name);
                } else if (name.equals("security.zentaria.allowexternallibraries")) {
                    copyProperty(migrProps, "security.zentaria.allowexternalprocess", name);
                } else if (name.equals("security.zentaria.allowexternalmatlab")) {
                    copyProperty(migrProps, "security.zentaria.allowexternalprocess", name);
                }
            case V53A:
                if (name.equals("graphics.image.softwareimageexport")) {
                    migrateUnlessDefault(migrProps, name, "on");
                }
                if (name.equals("modelbuilder.grouping.definitions") || name.equals("modelbuilder.grouping.physics")) {
                    mapValue(migrProps, name, new String[] {"always", "never"}, new String[] {"on", "off"});
                }
            case V54:
                // This block and the unconditional renames below run for every key routed here,
                // not only for one name. A second run finds the source keys already removed;
                // renameProperty and copyToAll then leave the targets alone and only log "Not
                // migrated".
                for (String exportType : new String[] {"image", "print"}) {
                    for (String suffix : new String[] {"unit", "resolution", "width", "height", "lockratio"}) {
                        if (name.equals("general.custom." + exportType + "." + suffix)) {
                            String customsizeType = migrProps.getProperty("general.custom." + exportType + ".size");
                            // Example: general.custom.image.width with general.custom.image.size =
                            // "manualweb" moves to general.custom.image.webwidth. With any other
                            // size value, the key keeps its old name.
                            String newParent = "manualweb".equals(customsizeType) ? "web" : "manualprint".equals(customsizeType) ? "print" : null;
                            if (newParent != null) {
                                String newName = "general.custom." + exportType + "." + newParent + suffix;
                                renameProperty(migrProps, newName, "general.custom." + exportType + "." + suffix);
                            }
                        }
                    }
                    copyToAll(migrProps, "general.custom." + exportType + ".axes", new String[] {"general.custom." + exportType + ".axes1d", "general.custom." + exportType + ".axes2d"});
                    copyToAll(migrProps, "general.custom." + exportType + ".legend", new String[] {"general.custom." + exportType + ".legend1d", "general.custom." + exportType + ".legend2d",
                            "general.custom." + exportType + ".legend3d"});
                    copyToAll(migrProps, "general.custom." + exportType + ".logo", new String[] {"general.custom." + exportType + ".logo1d", "general.custom." + exportType + ".logo2d",
                            "general.custom." + exportType + ".logo3d"});
                    copyToAll(migrProps, "general.custom." + exportType + ".title", new String[] {"general.custom." + exportType + ".title1d", "general.custom." + exportType + ".title2d",
                            "general.custom." + exportType + ".title3d"});
                }
                for (String showMoreOption : new String[] {"showequationsections", "showequationview", "overridecontribution", "showstabilization", "showadvancedresults"}) {
                    renameProperty(migrProps, "modelbuilder.builder." + showMoreOption, "showmoreoptions.showmoreoptions." + showMoreOption);
                }
                copyToAll(migrProps, "modelbuilder.builder.showadvancedphysics", new String[] {"showmoreoptions.showmoreoptions.showadvancedphysics", "showmoreoptions.showmoreoptions.extradim",
                        "showmoreoptions.showmoreoptions.equationbased"});
                copyToAll(migrProps, "modelbuilder.builder.showadvancedstudy", new String[] {"showmoreoptions.showmoreoptions.batchandcluster", "showmoreoptions.showmoreoptions.reducedmodeling",
                        "showmoreoptions.showmoreoptions.sensitivity", "showmoreoptions.showmoreoptions.multigridlevel",
                        "showmoreoptions.showmoreoptions.solverandjob"});
            case V55:
                renameProperty(migrProps, "graphics.rendering.colortheme", "colorthemes.colorthemes.graphicstheme");
                mapValue(migrProps, "colorthemes.colorthemes.graphicstheme", new String[] {"Default", "Dark", "Light"}, new String[] {"inherit", "DarkSelection", "LightSelection"});
                for (String type : new String[] {"select", "deselect"}) {
                    renameProperty(migrProps, "graphics.selections." + type + "boxinside", "graphics.selections." + type + "boxtype");
                    mapValue(migrProps, "graphics.selections." + type + "boxtype", new String[] {"on", "off"}, new String[] {"inside", "intersect"});
                }
                for (String graphicsInteraction : new String[] {"rotation.auto", "rotation.manual", "rotation.visibility", "mouse.3dmouse", "selections.keyboard"}) {
                    if (name.equals("graphicsinteraction." + graphicsInteraction)) {
                        renameProperty(migrProps, "graphics." + graphicsInteraction, "graphicsinteraction." + graphicsInteraction);
                    }
                }
                if (name.equals("methodeditor.highlighting.syntaxtheme")) {
                    mapValue(migrProps, "methodeditor.highlighting.syntaxtheme", new String[] {"light"}, new String[] {"inherit"});
                }
                migrateEmailPassword(name, migrProps);
                if (name.equals("geometry.constrdim.default")) {
                    mapValue(migrProps, "geometry.constrdim.default", new String[] {"on"}, new String[] {"off"});
                }
                if (name.equals("methodeditor.settings.generatewith")) {
                    mapValue(migrProps, "methodeditor.settings.generatewith", new String[] {"on"}, new String[] {"off"});
                }
                if (name.equals("reports.general.usertemplatesdirectory")) {
                    renameProperty(migrProps, "results.report.usertemplatesdirectory", name);
                }
                if (name.equals("reports.report.directory")) {
                    renameProperty(migrProps, "results.report.directory", name);
                }
                if (name.equals("reports.report.alwaysask")) {
                    renameProperty(migrProps, "results.report.alwaysask", name);
                }
                if (name.equals("reports.report.format")) {
                    renameProperty(migrProps, "results.report.format", name);
                }
                if (name.equals("reports.report.reportstyle")) {
                    renameProperty(migrProps, "results.report.reportstyle", name);
                }
                if (name.equals("reports.report.reporttemplate")) {
                    renameProperty(migrProps, "results.report.reporttemplate", name);
                }
                if (name.equals("reports.report.logo")) {
                    renameProperty(migrProps, "results.report.logo", name);
                }
                if (name.equals("reports.report.company")) {
                    renameProperty(migrProps, "results.report.company", name);
                }
                if (name.equals("reports.report.imagesize")) {
                    renameProperty(migrProps, "results.report.imagesize", name);
                }
                if (name.equals("reports.report.imageresolution")) {
                    renameProperty(migrProps, "results.report.imageresolution", name);
                }
                if (name.equals("reports.report.htmlquality")) {
                    renameProperty(migrProps, "results.report.htmlquality", name);
                }
                if (name.equals("reports.report.dirtytoc")) {
                    renameProperty(migrProps, "results.report.dirtytoc", name);
                }
            case V56:
                if (name.equals("file.recent.migr")) {
                    String value = "off";
                    migrProps.setProperty(name, value);
                    logMigrated(name, value);
                }
                migrateQuickAccessItems(migrProps, name);
                if (name.equals("save.saving.optimize")) {
                    renameProperty(migrProps, "tempfiles.saving.optimize", name);
                }
            case V60:
            case V61:
                if (name.equals("general.auxiliarydata.onlylistwithlocation")) {
                    renameProperty(migrProps, "general.auxiliarydata.onlylistwithsource", name);
                }
            default:
                break;
        }
        // This runs for every version after the switch. For V55 and older it sees the value just
        // renamed from results.report.usertemplatesdirectory.
        if (name.equals("reports.general.usertemplatesdirectory")) {
            migratePathOutsideFolder(name, migrProps, prefsDirName);
        }
    }

    /**
     * Migrates if the key only diverges from the given defaultValue. If the value is
     * equal to the defaultvalue the key is removed.
     * @param migrProps Properties to migrate.
     * @param name Name of key
     * @param defaultValue String value of default value
     */
    private void migrateUnlessDefault(Properties migrProps, String name, String defaultValue) {
        // An absent key is treated as the default, so it is logged with the default value and
        // nothing is stored.
        String firstProperty = migrProps.getProperty(name, defaultValue);
        if (firstProperty.equals(defaultValue)) {
            migrProps.remove(name);
            logNotMigratedWithValue(name, firstProperty);
        } else {
            logMigrated(name, firstProperty);
        }
    }

    /**
     * Do not migrate if key ends with the given suffix. Remove the key.
     * @param migrProps Properties to migrate.
     * @param name Name of key.
     * @param suffix String value of default path.
     */
    private void migrateUnlessSuffix(Properties migrProps, String name, String suffix) {
        // An absent key reads as the suffix itself and is therefore logged as not migrated.
        String value = migrProps.getProperty(name, suffix);
        if (value.endsWith(suffix)) {
            migrProps.remove(name);
            logNotMigratedWithValue(name, value);
        } else {
            logMigrated(name, value);
        }
    }

    /**
     * When a key has been renamed migrate from old key to new key and then
     * remove old key.
     *
     * When a key is no longer present add no value to the key.
     */
    private void renameProperty(Properties migrProps, String oldKey, String newKey) {
        // The old key is removed even when absent. If it was absent, an existing value under the
        // new key is kept. The event is sent whether or not a value moved, and only when a prefs
        // file is known.
        String val = migrProps.getProperty(oldKey);
        migrProps.remove(oldKey);
        if (val == null) {
            logNotMigrated(newKey);
        } else {
            migrProps.setProperty(newKey, val);
            logMigrated(newKey, val);
        }
        if (this.prefsFile != null)
            PreferenceStore.getInstance().onMigrationEvent(this.prefsFile, oldKey, newKey);
    }

    private void copyToAll(Properties migrProps, String name, String[] names) {
        String val = migrProps.getProperty(name);
        // The source key is removed. When it is absent, the targets keep whatever they hold. Only
        // the first target is reported to PreferenceStore.
        migrProps.remove(name);
        if (val == null) {
            for (String key : names) {
                logNotMigrated(key);
            }
        } else {
            for (String key : names) {
                migrProps.setProperty(key, val);
                logMigrated(key, val);
            }
        }
        if (this.prefsFile != null && names.length > 0)
            PreferenceStore.getInstance().onMigrationEvent(this.prefsFile, name, names[0]);
    }

    /**
     * Map the values of a key to new values and replace the old value with the new value.
     * @param migrProps Properties to migrate.
     * @param name Name of property
     * @param oldValues Old values to search.
     * @param newValues Mapped values.
     */
    private void mapValue(Properties migrProps, String name, String[] oldValues, String[] newValues) {
        String value = migrProps.getProperty(name);
        if (value == null) {
            logNotMigrated(name);
        } else {
            // oldValues and newValues are matched by index, so newValues must be at least as long.
            // Example: "never" in {"always","never"} becomes "off" from {"on","off"}. Unmatched
            // values stay unchanged.
            int changeIndex = FlStringUtil.indexOf(oldValues, value);
            if (changeIndex >= 0) {
                migrProps.setProperty(name, newValues[changeIndex]);
                logMigrated(name, newValues[changeIndex]);
            } else {
                logNotMigrated(name);
            }
        }
    }

    /**
     * Unlike renameProperty the source key is kept, so one source can feed several targets, as
     * allowexternalprocess does here.
     */
    private void copyProperty(Properties migrProps, String oldName, String newName) {
        String oldValue = migrProps.getProperty(oldName);
        if (oldValue == null) {
            logNotMigrated(newName);
        } else {
            migrProps.setProperty(newName, oldValue);
            logMigrated(newName, oldValue);
        }
    }

    /**
     * If any of the keys of a given list has a different value than the one
     * specified in the list indicate that a migration is needed.
     * @param migrProps Properties to migrate.
     * @param defaultEntries List of key,value pairs for all predefined versions of default values.
     * @return true if any of the keys has a different value than described, false otherwise.
     */
    private boolean hasChangedValue(Properties migrProps, List<AbstractMap.SimpleImmutableEntry<String,String>> defaultEntries) {
        String key;
        String value;
        String propertyValue;
        for (AbstractMap.SimpleImmutableEntry<String,String> entry : defaultEntries) {
            key = entry.getKey();
            value = entry.getValue();
            // A missing key reads as its table value here, so it never counts as changed, unlike
            // hasDifferentValue.
            propertyValue = migrProps.getProperty(key, value);
            if (!value.equals(propertyValue)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Iterate through all entries and check if any property differs from the entry's value.
     * A missing property counts as different.
     * @param properties Properties to migrate.
     * @param entriesWithDefaultValues List of key,value pairs for all predefined versions of default values
     * @return true if any property differs from its listed value, false otherwise.
     */
    private boolean hasDifferentValue(Properties properties, List<AbstractMap.SimpleImmutableEntry<String, String>> entriesWithDefaultValues) {
        for (AbstractMap.SimpleImmutableEntry<String,String> entry : entriesWithDefaultValues) {
            String key = entry.getKey();
            String value = entry.getValue();
            String currentValue = properties.getProperty(key);
            if (!value.equals(currentValue)) {
                return true;
            }
        }
        return false;
    }

    /**
     * If the key checkEmptyKey has an empty value set targetKey to off else set targetKey to on.
     * @param migrProps Properties to migrate.
     * @param origKey Name of original key that caused this change.
     * @param checkEmptyKey Name of key that is checked for empty value.
     * @param targetKey Name of key that will get its value assigned.
     */
    private void setOnIfEmpty(Properties migrProps, String origKey, String checkEmptyKey, String targetKey) {
        // Only an explicitly empty value gives "off". An absent key gives "on". The log entry uses
        // origKey, not targetKey.
        if ("".equals(migrProps.getProperty(checkEmptyKey))) {
            String val = "off";
            migrProps.setProperty(targetKey, val);
            logMigrated(origKey, val);
        } else {
            String val = "on";
            migrProps.setProperty(targetKey, val);
            logMigrated(origKey, val);
        }
    }

    private void migrateEmailPassword(String name, Properties migrProps) {
        if (name.equals("email.smtp.password")) {
            String val = migrProps.getProperty(name);
            if (val == null) {
                logNotMigrated(name);
            } else if (!val.isEmpty()) {
                logNotMigrated(name);
                migrProps.remove(name);
            } else { // Store it even if it is empty.
                logMigrated(name, val);
            }
        }
    }

    private void migrateQuickAccessItems(Properties migrProps, String name) {
        if (name.equals("general.custom.quickaccessitems")) {
            String val = migrProps.getProperty(name);
            if (val == null) {
                logNotMigrated(name);
            } else {
                // Each "saveas" entry gets "savedraft" and "saveasversion" inserted right after
                // it; all other items keep their order.
                String[] toolbarItems = StringListCodec.split(val);
                List<String> newItems = new ArrayList<>();
                for (String item : toolbarItems) {
                    newItems.add(item);
                    if (item.equals("saveas")) { // Add the new save toolbar items after save as.
                        newItems.add("savedraft");
                        newItems.add("saveasversion");
                    }
                }
                String migratedQAItems = StringListCodec.join(newItems.toArray(new String[0]));
                logMigrated(name, migratedQAItems);
                migrProps.setProperty(name, migratedQAItems);
            }
        }
    }

    private void logMigrated(String key, String val) {
        log.append(String.format("Migrated:     %s (%s) %n", key, val));
    }

    private void logNotMigrated(String key) {
        log.append(String.format("Not migrated: %s %n", key));
    }

    private void logNotMigratedWithValue(String key, String val) {
        log.append(String.format("Not migrated: %s (%s) %n", key, val));
    }

    private void writeLogFile() {
        PrintWriter logWriter = null;
        File logfile = new File(SystemUtil.getSettingsDirName(), migrationLogName);
        try {
            // Opened in append mode, so each migration adds a block to migration.log in the
            // current settings directory.
            logWriter = new PrintWriter(new FileOutputStream(logfile, true));
            logWriter.println(log.toString());
            logWriter.flush();
        } catch (IOException e) {
            throw new RuntimeException("Could not open migration log file. File was " + logfile.toPath(), e);
        } finally {
            if (logWriter != null)
                logWriter.close();
        }
    }

    private static String currentTimestamp() {
        // Minute resolution in the default time zone; no seconds and no zone offset are written.
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm").format(new Date());
    }

    /**
     * Only createForFile calls this, on an instance built with a prefs file and file list. An
     * IOException stops the remaining copies, and its message goes to log, which is what the
     * marker receives.
     */
    private void copyFilesForPolicy(String migrType) {
        File currPrefsDir = new File(SystemUtil.getSettingsDirName());
        File oldPrefsDir = this.prefsFile.getParentFile();

        try {
            copyFiles(fileNames, oldPrefsDir, currPrefsDir, migrType, fileLog, "File at %s was migrated to %s. %n", "Failed to copy file from %s to %s. %n");
        } catch (IOException ioException) {
            log.append(String.format("The migration of files was stopped due to an IO exception: %s %n", ioException.getMessage()));
        }
    }

    private static String getMigrFileName(String prefsFileName) {
        return FlFileUtil.changeExtension(prefsFileName, ".migr");
    }

    /**
     * The version folders are looked up as siblings of the current settings directory. The first
     * existing folder in availableVersions order wins, and null means there is no previous
     * version.
     */
    public static File findPreviousVersionDir(File currentPrefsFile) {
        File versionsInstallationDir = currentPrefsFile.getParentFile().getParentFile();
        for (Versions otherVersion : Versions.availableVersions()) {
            File possibleVersionDir = new File(versionsInstallationDir, otherVersion.getVersionName());
            if (possibleVersionDir.exists()) {
                return possibleVersionDir;
            }
        }
        return null;
    }

    private void copyFiles(List<String> fileNames, File oldPrefsDir, File currPrefsDir,
                              String migrationPolicy, StringBuilder copyingLog,
                              String successfulCopyOperationFormattedString, String failedCopyOperationFormattedString)
            throws IOException {
        List<File> copiedFiles = new ArrayList<>();
        for (String fname : fileNames) {
            File oldFile = new File(oldPrefsDir, fname);
            // The exclusion compares only the last name component, so graphcyclecolors.txt is
            // skipped at any depth of a copied directory.
            if (oldFile.exists() && !FlStringUtil.contains(graphCycleColorFiles, oldFile.getName())) {
                File newFile = new File(currPrefsDir, fname);
                if (oldFile.isDirectory()) {
                    List<String> filesInSubDirs = new ArrayList<>();
                    File[] filesAndFolders = oldFile.listFiles();
                    // listFiles returns null when the directory cannot be read; that case is
                    // treated as an empty directory.
                    if (filesAndFolders != null) {
                        for (File file : filesAndFolders) {
                            filesInSubDirs.add(file.getName());
                        }
                    }
                    // The recursive call is outside the try, so an exception from a subdirectory
                    // passes straight up without reverting this level's files.
                    copyFiles(filesInSubDirs, oldFile, newFile, migrationPolicy, copyingLog,
                            successfulCopyOperationFormattedString, failedCopyOperationFormattedString);
                    // A directory never gets a success line of its own; only its plain files are
                    // logged.
                    continue;
                } else {
                    try {
                        // migrationPolicy must be non-null here. It is, because copying only runs
                        // when migration is allowed, which requires mode "on" or "auto".
                        if (loginPropertiesName.equals(fname) && newFile.exists() && !migrationPolicy.equals("on")) {
                            // Never overwrite login properties unless explicit.
                            continue;
                        } else {
                            // The target is recorded before the copy starts, so a revert also
                            // deletes a target whose own copy threw part way.
                            copiedFiles.add(newFile);
                            SystemUtil.copyFile(oldFile, newFile);
                        }
                        // Restrict permissions of the local user key.
                        if (FlStringUtil.contains(localUserKeyFiles, newFile.getName())) {
                            FileUtils.restrictToOwner(newFile.toPath());
                        }
                        // This runs only when the copy happened, since an existing
                        // login.properties in non-"on" mode was skipped above.
                        if (loginPropertiesName.equals(fname)) { // Keep the original timestamp of login.properties.
                            newFile.setLastModified(oldFile.lastModified());
                        }
                    } catch (IOException ioException) {
                        FlLogger.warningFormatted(String.format("Internal Error: Failed to copy file from %s to %s. %n", oldFile.getAbsolutePath(), newFile.getAbsolutePath()), ioException);
                        copyingLog.append(String.format(failedCopyOperationFormattedString, oldFile.getAbsolutePath(), newFile.getAbsolutePath()));
                        // Only exceptions whose message starts with "Failed_to_copy_file_X" count
                        // as a single-file failure. Any other IOException deletes the files listed
                        // in copiedFiles and rethrows. That list is local to this invocation, so
                        // only files of the directory level being copied are removed.
                        if (!ioException.getMessage().startsWith("Failed_to_copy_file_X")) { // Unexpected exception: revert and stop copying.
                            revertCopies(copiedFiles, copyingLog);
                            throw ioException;
                        }
                        continue; // Skip if failed to copy but continue attempting to copy files.
                    }
                }
                copyingLog.append(String.format(successfulCopyOperationFormattedString, oldFile.getAbsolutePath(), newFile.getAbsolutePath()));
            }
        }
    }

    private void revertCopies(List<File> copiedFiles, StringBuilder copyingLog) {
        for (File file : copiedFiles) {
            boolean fileDeleted = file.delete();
            if (fileDeleted)
                copyingLog.append(String.format("Reverted copying of file %s. %n", file.getAbsolutePath()));
        }
    }
}
