package com.zentaria.util.preferences;

import com.zentaria.systemutils.SystemUtil;
import com.zentaria.util.classes.CsAbstractPlugin;
import com.zentaria.util.internal.CsPlugin;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Reads and stores preferences in a specified location.
 */
public class PreferenceStore {

    /**
     * Guards both creation and replacement of the shared instance.
     */
    private static final Object LOCK = new Object();

    /**
     * The name of the ZENTARIA Desktop preferences file.
     */
    public static final String ZENTARIA_PREFS_FILE_NAME = "zentaria.prefs";
    /**
     * The name of the ZENTARIA Server preferences file.
     */
    public static final String ZENTARIA_SERVER_PREFS_FILE_NAME = "zentariaserver.prefs";
    /**
     * The name of the server preferences file.
     */
    public static final String SERVER_PREFS_FILE_NAME = "server.prefs";

    /**
     * Volatile, so the unlocked read in getInstance sees a fully constructed store that was
     * published under LOCK.
     */
    private static volatile PreferenceStore instance = null;

    /**
     * Holds the migration status for each preference file in the running process.
     */
    private final Map<File, PrefsMigration> migrations =
            Collections.synchronizedMap(new HashMap<File, PrefsMigration>());

    /**
     * The second null test inside the lock stops two threads that both saw null from each creating
     * a store.
     */
    public static PreferenceStore getInstance() {
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null)
                    instance = new PreferenceStore();
            }
        }

        return instance;
    }

    /**
     * Any store may be installed, including null, in which case the next getInstance call creates
     * a new default store.
     */
    public static void setInstance(PreferenceStore timingStore) {
        synchronized (LOCK) {
            instance = timingStore;
        }
    }

    /**
     * Protected, so subclasses can be created and installed through setInstance; other callers go
     * through getInstance.
     */
    protected PreferenceStore() {}

    public Properties loadPrefs(boolean isUserPrefs) {
        return loadPrefsByName(isUserPrefs ? ZENTARIA_PREFS_FILE_NAME : ZENTARIA_SERVER_PREFS_FILE_NAME);
    }

    /**
     * Returns preferences loaded from the specified file.
     *
     * @param prefFile the preference file to be loaded.
     * @return Preferences loaded from the specified file.
     * @throws IOException  when file reading error occurs.
     */
    public Properties readProperties(File prefFile) throws IOException {
        FileInputStream in = new FileInputStream(prefFile);
        try {
            Properties p = new Properties();
            p.load(in);
            return p;
        } 
        finally {
            if (in != null) {
                try {
                    in.close();
                }
                catch (IOException ex) {
                    CsPlugin.log(CsAbstractPlugin.LogLevel.WARNING, "Error closing preference input stream.", ex);
                }
            }
        }
    }

    /**
     * Returns preferences loaded from the specified file.
     *
     * @param prefFile the preference file to be loaded.
     * @return Preferences loaded from the specified file, or {@code null} if it cannot be read.
     */
    public Properties readPropertiesQuietly(File prefFile) {
        // A missing file returns null silently, while other read errors are logged at DEBUG and
        // also return null, so callers cannot tell the two cases apart.
        try {
            return readProperties(prefFile);
        }
        catch (FileNotFoundException ex) {
            // ignore if user file is not found
        }
        catch (IOException ex) {
            CsPlugin.log(CsAbstractPlugin.LogLevel.DEBUG,
                    "Preference file '" + prefFile.toString() + "' is not readable. Default preferences will be used.",
                    ex);
        }
        
        return null;
    }

    /**
     * Returns default preferences of the installation.
     *
     * @return system installation defaults, or {@code null} if there are none.
     */
    public Properties readInstallDefaults() {
        File defsFile = SystemUtil.getInstallDefaultPrefsFile();

        // A missing or non-regular defaults file yields null without any read attempt.
        return defsFile.isFile() ? readPropertiesQuietly(defsFile) : null;
    }

    /**
     * Stores preferences to specified file.
     *
     * @param isUserPrefs if false, zentariaserver.prefs file will be used. Otherwise, zentaria.prefs file will be used.
     * @param prefs Preferences to save.
     */
    public void savePrefs(boolean isUserPrefs, Properties prefs) {
        String fileName = isUserPrefs ? ZENTARIA_PREFS_FILE_NAME : ZENTARIA_SERVER_PREFS_FILE_NAME;
        savePrefs(fileName, prefs);
    }

    /**
     * Stores preferences to specified file.
     *
     * @param fileName the name of the preferences file the preference properties are saved to.
     *                 Cannot be <code>null</code>.
     * @param prefs Preferences to save.
     */
    public void savePrefs(String fileName, Properties prefs) {
        // On an application server nothing is written, and the call returns without logging.
        if (SystemUtil.isApplicationServer()) {
            return;
        }

        File prefFile = new File(SystemUtil.getSettingsDirName(), fileName);
        writeProperties(prefFile, prefs);
    }

    /**
     * Saves application settings to the specified file location.
     * The directory is created if it does't exist.
     * The previous content of the file will be overwritten.
     * Errors during the saving are logged.
     *
     * @param prefFile a preferences file to be written.
     * @param prefs a properties table to be written.
     */
    public void writeProperties(File prefFile, Properties prefs) {
        FileOutputStream fos = null;
        try {
            // Parent directories are created only for a file that does not exist yet. If they
            // cannot be created, the FileOutputStream below throws and the error is logged, not
            // passed on.
            if (!prefFile.exists()) {
                prefFile.getParentFile().mkdirs();
            }
            fos = new FileOutputStream(prefFile);
            // A null comment adds no header line of its own; Properties.store still writes its
            // date comment line.
            prefs.store(fos, null);
        }
        catch (Exception ex) {
            // Any exception, runtime ones included, is logged and swallowed, so callers get no
            // signal that the save failed.
            CsPlugin.log(CsAbstractPlugin.LogLevel.WARNING,
                    "Preference file '" + prefFile.toString() + "' is not writable. Preferences cannot be stored.", ex);
        }
        finally {
            if (fos != null) {
                try {
                    fos.close();
                }
                catch (IOException ex) {
                    CsPlugin.log(CsAbstractPlugin.LogLevel.WARNING, "Error closing preference output stream.", ex);
                }
            }
        }
    }

    /**
     * Returns the application preferences stored in the file with provided name
     * in the settings directory.
     *
     * @param prefFileName the name of the preferences file the preference
     *                properties are loaded from.
     *
     * @return loaded application preferences.
     *         Never returns {@code null}, even if no preferences are stored.
     */
    public Properties loadPrefsByName(String prefFileName) {
        File prefFile = new File(SystemUtil.getSettingsDirName(), prefFileName);

        return loadPrefsWithDefaults(prefFile);
    }

    /**
     * Returns application preferences from the specified file merged with
     * optional installation-wide defaults.
     * 
     * @param prefFile the file the preferences to be loaded from.
     * @return Preferences loaded from the file merged with optional
     *         installation defaults.
     */
    public Properties loadPrefsWithDefaults(File prefFile) {
        return loadMergedPrefs(prefFile, SystemUtil.getInstallDefaultPrefsFile());
    }

    /**
     * Returns application preferences from the input file merged with optional defaults
     * and the security preferences.
     *
     * @param prefFile the file the preferences to be loaded from.
     * @param defsFile the default preference configuration file or <code>null</code>.
     * @return Preferences loaded from the file merged with optional installation defaults.
     */
    public Properties loadMergedPrefs(File prefFile, File defsFile) {
        // Migration state is created once per File key and reused on later loads. File keys
        // compare by path, so two different path strings for one file are separate entries.
        ensureMigrationLoaded(prefFile);
        PrefsMigration migration = migrations.get(prefFile);
        
        // get stored preferences:
        Properties prefs;
        // While a migration is pending, preferences come from the migration source file with
        // legacy keys renamed, and prefFile itself is not read.
        if (migration.isMigrationPending()) {
            prefs = readPropertiesQuietly(migration.getPrefsFile());
            if(prefs != null)
                PrefsMigration.renameLegacyKeys(prefs);
        } 
        else prefs = readPropertiesQuietly(prefFile);      

        // get installation defaults:
        Properties defs = defsFile == null ? null : readPropertiesQuietly(defsFile);
        
        // The result is never null. Without readable preferences, the defaults table itself
        // becomes the result, and with neither file readable an empty table is used.
        if (prefs == null) {
            // nothing in preference file: use installation defaults or empty properties
            prefs = defs == null ? new Properties() : defs;
        }
        else if (defs != null) {
            // check same source
            String installerUUIDName = "installer.installer.uuid";
            String prefUUID = prefs.getProperty(installerUUIDName, "");
            String defUUID = defs.getProperty(installerUUIDName, "");
            // Defaults overwrite user values only when the installer UUIDs differ, and a missing
            // UUID counts as "". Copying the defaults' UUID into prefs means a later load of the
            // saved prefs with the same defaults keeps user edits.
            if (!prefUUID.equals(defUUID)) {
                // installation defaults overwrite user preferences.
                for (Enumeration<?> e = defs.propertyNames(); e.hasMoreElements();) {
                    String name = (String)e.nextElement();
                    String value = defs.getProperty(name);
                    prefs.setProperty(name, value);
                }
                // tag the properties as our installation defaults
                prefs.setProperty(installerUUIDName, defUUID);
            }
        }
        
        // Added last, so security preferences override both user preferences and installation
        // defaults.
        prefs.putAll(SecurityPrefsCache.getSecurityPrefs());
        
        return prefs;
    }

    /**
     * Fetches and stores the migration info for the specified file.
     * 
     * @param prefFile File to be loaded and migration info fetched.
     */
    public void ensureMigrationLoaded(File prefFile) {
        // An existing entry is kept, including one set by registerMigration.
        synchronized (migrations) {
            if (!migrations.containsKey(prefFile))
                migrations.put(prefFile, PrefsMigration.createForFile(prefFile));
        }
    }

    /**
     * The getters below require ensureMigrationLoaded or registerMigration to have run for the
     * same File first; otherwise they throw IllegalStateException.
     */
    public void checkMigrationLoaded(File prefFile) {
        if (!migrations.containsKey(prefFile))
            throw new IllegalStateException("Internal error: Preference file not loaded.");
    }

    /**
     * Tests if provided preferences file has a pending migration.
     */
    public boolean needsPathMigration(File prefFile) {
        checkMigrationLoaded(prefFile);
        return migrations.get(prefFile).isMigrationPending();
    }

    /**
     * Switches off preference file migration for provided file
     * if it was migrated.
     * 
     * @return {@code true} if provided file was migrated.
     */
    public boolean applyPendingMigration(File prefFile) {
        checkMigrationLoaded(prefFile);
        boolean migrated = migrations.get(prefFile).isMigrated();
        // Only a migrated entry is replaced by PrefsMigration.noMigration; any other entry is left
        // as it is.
        if (migrated)
            migrations.put(prefFile, PrefsMigration.noMigration);

        return migrated;
    }

    /**
     * Returns the version name of the migration registered for provided file.
     */
    public String getMigrationInfo(File prefFile) {
        checkMigrationLoaded(prefFile);
        return migrations.get(prefFile).getVersionName();
    }

    /**
     * Returns the location of the preferences file used for migration instead of provided file.
     */
    public File getMigrationSourceFile(File prefFile) {
        checkMigrationLoaded(prefFile);
        return migrations.get(prefFile).getPrefsFile();
    }

    /**
     * Returns processed preferences for provided policies.
     * Union of selected migration policies are aplied on preference properties.
     * 
     * @param prefFile Preferences file - key for migration metadata.
     * @param migrationPolicy Set of migration policies to be executed.
     * @param prefs The original preferences properties.
     * @return New properties table ready to write to new version of
     *     preferences format.
     */
    public Properties loadWithMigrationPolicies(File prefFile, List<Map.Entry<String, MigrationPolicy>> migrationPolicy, Properties prefs) {
        checkMigrationLoaded(prefFile);
        return migrations.get(prefFile).applyPolicies(migrationPolicy, prefs);
    }

    /**
     * Registers a migration of provided file from the given version
     * in the scope of the running session.
     * 
     * @param prefFile File-key for the migration metadata.
     * @param versionName The name of the version from which the preferences are migrated.
     */
    public void registerMigration(File prefFile, String versionName) {
        // Overwrites any entry already loaded for this File, without checking for one.
        migrations.put(prefFile, PrefsMigration.createForVersion(prefFile, versionName));
    }

    /** 
     * Writes the log of the migration made in the running process,
     * only for the zentaria.prefs file.
     * @param prefFile The preferences file, binded by the migration process.
     */
    public void finishMigration(File prefFile) {
        // Files with any other name are skipped before the loaded check, so they never throw here.
        if(prefFile.getName().equals(ZENTARIA_PREFS_FILE_NAME)) {
            checkMigrationLoaded(prefFile);
            migrations.get(prefFile).writeMigrationLog();
        }
    }

    /**
     * Callback method called at the event of a preference migration.
     * 
     * @param prefFile The preferences file, binded by the migration process.
     * @param fileName The registered information about preferences format.
     * @param migrationKind Kind of migration.
     */
    public void onMigrationEvent(File prefFile, String fileName, String migrationKind) {
        // Placeholder. No actions done.
    }
}
