package com.zentaria.util.methods;

import com.zentaria.systemutils.SystemUtil;
import com.zentaria.util.classes.CsAbstractPlugin.LogLevel;
import com.zentaria.util.classes.FileManagerUtil;
import com.zentaria.util.classes.FileManagerUtil.DescriptionResource;
import com.zentaria.util.classes.IntList;
import com.zentaria.util.classes.ResourceCategory;
import com.zentaria.util.exceptions.FlException;
import com.zentaria.util.interfaces.FileSystemService;
import com.zentaria.util.interfaces.IResourceContributor;
import com.zentaria.util.interfaces.IUnitConverter;
import com.zentaria.util.internal.CsPlugin;
import com.zentaria.util.license.LicenseType;
import com.zentaria.util.preferences.PreferenceStore;

import org.osgi.framework.Bundle;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.SecureRandom;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * Provide internationalization services.
 *
 */
public class FlLocale {

    /**
     * A map of languages which currently lack translations for error messages.
     * <p>
     * The key is the locale ({@link #getLocaleName()}) which has no translation.
     * <p>
     * The value is the English name of the locale.
     */
    private static final HashMap<String, String> untranslatedErrorLocales = new HashMap<String, String>();

    static {
        // Error messages are shown in English for fr_FR.
        untranslatedErrorLocales.put("fr_FR", "French");
    }

    private static final HashMap<String, String> untranslatedTooltipLocales = new HashMap<String, String>();

    static {
        // Enhanced tooltips are shown in English for fr_FR.
        untranslatedTooltipLocales.put("fr_FR", "French");
    }

    /**
     * Basic String provider that delegates calls to the static FlLocale methods.
     */
    private static final LocaleStrings staticInstance = new FlLocaleStringProvider();

    /** The default (dynamic) instance, i.e. strings are looked up at execution time. */
    private static FlLocale instance;
    /** Used for the English fallback for non-English or missing resources. */
    private static FlLocale englishInstance;
    /** Used for tracking the origin of translations. */
    private static FlLocale prefixInstance;

    // This set records the names of missing resources already reported to the
    // log.
    //
    private static HashSet<String> missingKeys = new HashSet<String>();

    // True when resources are loaded from a separate resource plugin.
    private static boolean usingResourcePlugin = false;
    private static String resourcePackage = "com.zentaria.resources";

    private Locale locale;
    private FlLocaleLookup lookup;
    /* A mapping from ResourceBundle hashCode to filename prefix. Not null for prefixInstance, otherwise null. */
    private Map<Integer, String> filenamePrefixes;

    private FlLocaleCapitalization capitalization;

    // Caqched return value for getAvailableLocales
    private static Locale[] availableLocaleCache = null;

    // This is a testing flag which if true will make every call to
    // getString return a string of randomly selected letters.
    //
    private static boolean randomResources = false;

    // Defines how missing resources are reported by the locale system.
    //
    public static enum MISSINGMODE { SHOW_MISSING, STORE_MISSING,
        REPLACE_MISSING, KEEP_MISSING, ERROR_MISSING };
    private static MISSINGMODE missingMode = MISSINGMODE.REPLACE_MISSING;

    private static final Date currentDate = new Date();

    // Useful locale combinations.
    public static final String[] allLocales = { "zh_CN",
        "zh_TW", "en_US", "fr_FR", "de_DE", "it_IT", "ja_JP", "ko_KR", "es_ES" };

    private static Set<String> cjkLocales =
            new HashSet<String>(4);

    static {
        cjkLocales.add("zh_CN");
        cjkLocales.add("zh_TW");
        cjkLocales.add("ja_JP");
        cjkLocales.add("ko_KR");
    }

    // Used to keep track of the resources we do not find.
    //
    private static final String logDirectory =
        SystemUtil.getSettingsDirName() + File.separator + "logs";
    private static final File missingErrorFile =
         new File(logDirectory, "MissingError_en_US.properties");
    private static final File missingResourceFile =
         new File(logDirectory, "MissingResources_en_US.properties");

    static {
        // Start each session with empty missing-resource logs.
        missingErrorFile.delete();
        missingResourceFile.delete();

        // Runs while the class is loading, so the locale is set before any static getter can be
        // called.
        initialize(true);
    }

    public static void initialize(boolean ignoreGraphicalUser) {
        // Determine the chosen locale.
        Properties props = PreferenceStore.getInstance().loadPrefs(ignoreGraphicalUser);
        String locale = null;
        // Precedence: the runtime locale when in runtime mode and non-empty, then the cs.locale
        // system property, then the saved preference, then en_US.
        if (SystemUtil.isRuntimeMode() && !FlStringUtil.isNullOrEmpty(SystemUtil.getRuntimeLocale())){
            locale = SystemUtil.getRuntimeLocale();
        }else if (System.getProperty("cs.locale") != null){
            // Override from the system property.
            locale = System.getProperty("cs.locale");
        }else{
            // Change default to en_US if none found in general prefs
            locale = props.getProperty("general.language.language");
            if (locale == null)
                locale = "en_US";
        }

        // Show missing resources in development mode or when requested.
        //
        if (SystemUtil.isDevelop() ||
            !System.getProperty("cs.tshowmissingresources", "false").equalsIgnoreCase("false"))
            FlLocale.setResourceMissingMode(MISSINGMODE.SHOW_MISSING);

        // Check to see if we are running with a resource plugin installed.
        // If so we will use it instead of the default plugin location.
        //
        String pkg = ResourceCategory.install.getPlugIn();
        // The resource plugin is used only when cs.resourceplugin names exactly the install
        // category's plugin.
        if (pkg.equals(System.getProperty("cs.resourceplugin"))) {
            resourcePackage = pkg;
            usingResourcePlugin = true;
        }

        // The instance is assigned before loading because loading calls getLocaleName(), which
        // reads instance.locale.
        instance = new FlLocale();
        instance.loadLocale(createLocale(locale));
    }

    // Factory function for platform-independent code.
    //
    public static Locale createLocale(String locale) {
        // Create a locale instance for the specified locale.
        //
        Locale ll;
        // "de_DE" gives Locale("de","DE") and "de" gives Locale("de"). An empty string or "a_b_c"
        // gives en_US.
        StringTokenizer st = new StringTokenizer(locale, "_"); 
        if (st.countTokens() == 2) {
            String lang = st.nextToken();
            String country = st.nextToken();
            ll = new Locale(lang, country);
        } else if (st.countTokens() == 1) {
            String lang = st.nextToken();
            ll = new Locale(lang);
        } else {
            // Default locale.
            //
            ll = new Locale("en", "US");
        }
        return ll;
    }

    public static FlLocaleCapitalization getCapitalization(Locale locale) {
        // Only English has a real capitalization rule. Every other language keeps strings
        // unchanged.
        return locale.getLanguage().equals("en") ? FlLocaleEnglishCapitalization.INSTANCE : FlLocaleCapitalization.Identity.INSTANCE;
    }

    /**
     * Translates to the same Locale, thus causing all strings to be re-fetched
     * from resources.
     */
    public static void refreshLocale() {
        // forceReplace also reloads the library bundles, which are loaded only on refresh.
        instance.applyLocale(instance.locale, true);
    }

    public static void setLocale(Locale locale) {
        instance.applyLocale(locale, false);
    }

    private void loadLocale(Locale locale) {
        applyLocale(locale, false);
    }

    private void applyLocale(Locale local, boolean forceReplace) {
        // Locales are compared by reference, not equals(). An equal but distinct Locale object
        // still triggers a full reload.
        if (!forceReplace && local == locale) {
            return;
        }
        Locale.setDefault(local);
        // The FORMAT category is kept at en_US, so default number and date formatting does not
        // follow the UI language. now() passes the locale explicitly.
        Locale.setDefault(Locale.Category.FORMAT, Locale.US);

        this.locale = local;
        List<ResourceBundle> secondaryBundles = new ArrayList<ResourceBundle>();
        List<ResourceBundle> primaryBundles = new ArrayList<ResourceBundle>();
        
        // When refreshing, resource bundles for linked libraries are loaded first.
        if (forceReplace) {
            // Library bundles are loaded first, so they come before the package bundles in both
            // lists.
            loadLibraryBundles(secondaryBundles, primaryBundles, this.locale);
        }

        // Load the resource bundles of the resource package.
        if (!loadResourceBundles(secondaryBundles, primaryBundles, resourcePackage, this.locale, filenamePrefixes) && usingResourcePlugin) {
            // The resource plugin could not provide the bundles. Revert to en_US.
            if (!this.locale.toString().equals("en_US")) {
                // The recursion ends because a failed en_US load is not retried.
                loadLocale(new Locale("en", "US"));
            }
            return;
        }
        // When tracking filename prefixes, load the install category; otherwise load bundles of contributed plugins.
        if (filenamePrefixes != null) {
            // The prefix-tracking instance records the install category. Normal instances load the
            // contributed plugin bundles.
            loadResourceBundles(secondaryBundles, primaryBundles, ResourceCategory.install.getPlugIn(), this.locale, filenamePrefixes);
        } else {
            loadContributorBundles(secondaryBundles, primaryBundles, this.locale);
        }

        // After this, primaryBundles holds the error bundles followed by every non-error bundle,
        // while secondaryBundles holds only the non-error ones.
        for (int i = 0; i < secondaryBundles.size();++i) {
            primaryBundles.add(secondaryBundles.get(i));
        }
        capitalization = getCapitalization(this.locale);
        lookup = new FlLocaleLookup(secondaryBundles, primaryBundles, capitalization);
    }

    private static boolean loadResourceBundles(List<ResourceBundle> secondaryBundles, List<ResourceBundle> primaryBundles,
                                               String resourcePackage, Locale locale, Map<Integer, String> filenamePrefixes) {
        return loadCategoryBundles(secondaryBundles, primaryBundles, null, resourcePackage, locale, filenamePrefixes);
    }

    private static boolean loadCategoryBundles(List<ResourceBundle> secondaryBundles, List<ResourceBundle> primaryBundles,
                                               String baseDirectory, String resourcePackage, Locale locale, Map<Integer, String> filenamePrefixes) {
        // Becomes false if any bundle is missing. The remaining bundles are still loaded.
        boolean e = true;
        boolean trackFilename = filenamePrefixes != null;

        for (ResourceCategory category : ResourceCategory.values()) {
            // Only load resources that match our context.
            //
            if (!resourcePackage.equals(category.getPlugIn())) {
                continue;
            }
            for (String resourceName : category.getBundlePaths()) {
                try {
                    String filenamePrefix = category.getPrefix();
                    PropertyResourceBundle bundle;
                    if (ResourceCategory.isErrorName(resourceName)) {
                        filenamePrefix = filenamePrefix + "Error";
                        // The choice depends on the global instance's locale, not the locale being
                        // loaded. Error bundles fall back to en_US for locales listed in
                        // untranslatedErrorLocales.
                        bundle = openBundle(baseDirectory, resourcePackage, resourceName, translatesCurrentErrors() ? locale : new Locale("en", "US"));
                        primaryBundles.add(bundle);
                    } else {
                        bundle = openBundle(baseDirectory, resourcePackage, resourceName, locale);
                        secondaryBundles.add(bundle);
                    }
                    if (trackFilename) {
                        // The key is the bundle's identity hash, so lookups must pass the same
                        // bundle object.
                        filenamePrefixes.put(bundleKey(bundle), filenamePrefix);
                    }
                } catch (MissingResourceException ee) {
                    e = false;
                    if (usingResourcePlugin) {
                        // Something wrong with external localization resources. Fall back to English.
                        CsPlugin.log(LogLevel.ERROR, "Resource bundles for locale '" + locale.toString() + "' not found. Reverting to default locale.", ee);
                    } else {
                        // Missing built-in bundle.
                        CsPlugin.log(LogLevel.ERROR, "Resource bundle '" + resourcePackage + ":" + resourceName + "' for locale '" + locale.toString()
                                + "' not found.");
                    }
                }
            }
        }
        return e;
    }
    
    private static int bundleKey(ResourceBundle bundle) {
        // ResourceBundle does not override hashCode(), so this is an identity-based key.
        return bundle.hashCode();
    }

    /**
     * Load the library resource bundles, from a linked resource plug-in if one exists.
     */
    private static void loadLibraryBundles(List<ResourceBundle> secondaryBundles, List<ResourceBundle> primaryBundles, Locale locale) {
        final String libraryResourcePackage = ResourceCategory.libraryupdate.getPlugIn();
        // Try to load bundles found in a physically linked resource plug-in.
        final String linkedResourcePlugInPath = SystemUtil.getModelResourcesPlugInPath();
        boolean haveLinkedPlugIn = false;
        File model = null;
        if (linkedResourcePlugInPath != null) {
            model = new File(linkedResourcePlugInPath);
            if (model.exists()) {
                haveLinkedPlugIn = true;
            }
        }
        // Library categories are used only inside Eclipse when no linked plug-in exists on disk.
        boolean fromLibraryCategories = !haveLinkedPlugIn && SystemUtil.isEclipse();
        if (haveLinkedPlugIn) {
            try {
                // The linked plug-in is installed by reference from its location and started
                // transiently.
                CsPlugin.getInstance().getContext().installBundle("reference:" + model.toURI().toURL().toExternalForm()).start(Bundle.START_TRANSIENT);
            } catch (Throwable ee) {
                // A duplicate install means the plug-in is already present. It is recognised by
                // the exception's class name.
                if (ee.getClass().toString().endsWith("DuplicateBundleException")) {
                    fromLibraryCategories = SystemUtil.isEclipse(); // The plug-in is already installed
                } else {
                    CsPlugin.log(LogLevel.ERROR, "An error occurred when loading bundle '" + libraryResourcePackage + "' for locale '" + locale.toString() + "'.", ee);
                }
            }
        }
        try {
            if (fromLibraryCategories) {
                // Library resources are in the library category.
                loadResourceBundles(secondaryBundles, primaryBundles, libraryResourcePackage, locale, null);
            } else if (haveLinkedPlugIn) {
                // Load from the location of the linked plug-in.
                loadCategoryBundles(secondaryBundles, primaryBundles, new File(linkedResourcePlugInPath).getParentFile().getParent(), libraryResourcePackage, locale, null);
            }
            // else no library bundles to add.
        } catch (MissingResourceException ee) {
            // Ignore
        } catch (Throwable ee) {
            CsPlugin.log(LogLevel.ERROR, "An error occurred when loading bundle '" + libraryResourcePackage + "' for locale '" + locale.toString() + "'.", ee);
        }
    }
    
    private static void loadContributorBundles(List<ResourceBundle> secondaryBundles, List<ResourceBundle> primaryBundles, Locale locale) {
        IResourceContributor[] resourceContributors = PluginUtil.getExtensionObjects(
                "com.zentaria.util.resourcecontributor",
                IResourceContributor.class);
        for (int k = 0; k < resourceContributors.length; ++k) {
            String symbolicName = resourceContributors[k].getPluginName();
            String resource = resourceContributors[k].getResource();
            String errorResource = resourceContributors[k].getErrorResource();

            if (resource != null) {
                try {
                    secondaryBundles.add(openPluginBundle(symbolicName, resource, locale));
                } catch (MissingResourceException e) {
                    CsPlugin.log(LogLevel.ERROR, "Resource bundle '" + symbolicName + ":" + resource + "' for locale '" + locale.toString() + "' not found.");
                }
            }
            if (errorResource != null) {
                try {
                    primaryBundles.add(openPluginBundle(symbolicName, errorResource, translatesCurrentErrors() ? locale : new Locale("en", "US")));
                } catch (MissingResourceException e) {
                    CsPlugin.log(LogLevel.ERROR, "Resource bundle '" + symbolicName + ":" + errorResource + "' for locale '" + locale.toString() + "' not found.");
                }
            }
        }
    }

    private static PropertyResourceBundle openBundle(String file, String groupName, String localeName, Locale ll) throws MissingResourceException {
        // For example, localeName "a.b.Msg" with de_DE gives "a/b/Msg_de_DE.properties".
        String resourcePath = localeName.replace('.', '/') + "_" + ll.toString() + ".properties";
        URL url;
        if (file == null) {
            url = PluginUtil.getResource(groupName, resourcePath);
        } else {
            url = PluginUtil.resolveResource(file, groupName, resourcePath);
        }
        try {
            try (InputStream stream = url.openStream()) {
                return new PropertyResourceBundle(stream);
            }
        } catch (java.io.IOException e) {
            // An I/O failure becomes MissingResourceException, which callers treat as a missing
            // bundle. Any other failure becomes a RuntimeException, which loadCategoryBundles does
            // not catch.
            throw new MissingResourceException("Cannot locate resource bundle.", "PropertyResourceBundle", localeName);
        } catch (Throwable e) {
            CsPlugin.log(LogLevel.ERROR, e.getMessage());
            throw new RuntimeException("Error loading resource bundle: " + url);
        }
    }
    
    private static PropertyResourceBundle openPluginBundle(String groupName, String localeName, Locale ll) throws MissingResourceException {
        return openBundle(null, groupName, localeName, ll);
    }

    public static Locale getLocale() {
        return instance.locale;
    }

    public static String getLocaleName() {
        // A locale with no country gives a trailing underscore, for example Locale("de") gives
        // "de_".
        return getLocale().getLanguage() + '_' + getLocale().getCountry();
    }

    public static Character getMnemonic(String name) {
        // Only return mnemonics when there names resources.
        // Return null otherwise.
        // 
        if(name == null) {
            return null;
        } else if(name.length() > 1 && name.charAt(0) == '#') {
            return null;
        } else {
            String s = getString(name + "_mnemonic");
            // Only a single character other than '-' counts as a mnemonic. "-" marks an explicit
            // absence.
            if(s.length() == 1 && s.charAt(0)!='-')
                return s.charAt(0);
            else
                return null;
        }
    }

    public static String capitalize(String s, com.zentaria.util.interfaces.IUnitConverter converter) {
        return instance.capitalization.doCapitalize(s, converter);
    }

    public static String capitalize(String s) {
        return instance.capitalization.doCapitalize(s, null);
    }

    public static String getString(String name, boolean capitalize) {
        return getString(name, capitalize, true);
    }
    
    /**
     * Returns a capitalized or uncapitalized string. Behaviour is more complex
     * when withParameters is true
     * 
     * @param name               resource key
     * @param capitalize         true or false
     * @param withParameters     true or false
     * @return                   the localized string
     */
    public static String getString(String name, boolean capitalize, boolean withParameters) {
        if (capitalize) {
            if (withParameters) {
                return instance.lookupString(name, false, true, FlLocaleLookup.Capitalize.AFTERPARAMETERS);
            } else {
                return instance.lookupString(name, false, true, FlLocaleLookup.Capitalize.BEFOREPARAMETERS);
            }
        } else {
            return instance.lookupString(name, false, true, FlLocaleLookup.Capitalize.NEVER);
        }
    }

    /**
     * @param key  resource key
     * @return resource in the current locale if present, or otherwise the
     * corresponding englsh one;<br>
     * in further detail, the following logic is applied:<br>
     * <ul>
     * <li>if the current language is English, returns the english resource.</li>
     * <li>for all other locale cases:<br>
     * <ul>
     * <li>if there is a specific resource for the current locale, return it;</li>
     * <li>if the specific resource is NOT available, fall back on english and return it instead.</li>
     * </ul>
     * </li>
     * </ul>
     */
    public static String getCurrentLocaleOrEnglishString(String key) {
        return getAnyOfCurrentOrEnglishString(key, false);
    }

    public static String getAnyOfCurrentOrEnglishString(String key, boolean beverbose) {
        // When beverbose is true, a non-English locale always returns the English text, even if
        // the current locale has the key.
        if (!instance.locale.getLanguage().equals("en") && (beverbose || !hasResource(key))) {
            return englishInstance().lookupString(key, false, true, FlLocaleLookup.Capitalize.NEVER);
        } else {
            return getString(key);
        }
    }
    
    public static String getEnglishString(String key) {
        if (instance.locale.getLanguage().equals("en")) {
            return getString(key);
        } else {
            return englishInstance().lookupString(key, false, true, FlLocaleLookup.Capitalize.NEVER);
        }
    }

    /**
     * Created lazily, at most once, under the class lock.
     */
    private synchronized static FlLocale englishInstance() {
        if (englishInstance == null) {
            englishInstance = new FlLocale();
            englishInstance.loadLocale(createLocale("en_US"));
        }
        return englishInstance;
    }

    private synchronized static FlLocale getPrefixInstance() {
        if (prefixInstance == null) {
            prefixInstance = new FlLocale();
            // This must be set before loadLocale so that loading records each bundle's filename
            // prefix.
            prefixInstance.filenamePrefixes = new HashMap<Integer, String>();
            prefixInstance.loadLocale(createLocale("en_US"));
        }
        return prefixInstance;
    }

    public static String getString(String key) {
        // Make the string completely dynamic.
        //
        return instance.lookupString(key, false, true, FlLocaleLookup.Capitalize.NEVER);
    }

    /** returns an array of localized strings */
    public static String[] getString(String[] keys, boolean capitalize) {
        String[] strings = new String[keys.length];
        for (int n = 0; n < keys.length; n++) {
            strings[n] = getString(keys[n], capitalize);
        }
        return strings;
    }

    /** returns an array of localized strings */
    public static String[] getString(String[] keys) {
        String[] strings = new String[keys.length];
        for (int n = 0; n < keys.length; n++) {
            strings[n] = instance.lookupString(keys[n], false, true, FlLocaleLookup.Capitalize.NEVER);
        }
        return strings;
    }

    public static String getErrorString(String key) {
        return instance.lookupString(key, true, true, FlLocaleLookup.Capitalize.NEVER);
    }

    public static String getEnglishErrorString(String key) {
        if (instance.locale.getLanguage().equals("en")) {
            return getErrorString(key);
        } else {
            return englishInstance().lookupString(key, true, true, FlLocaleLookup.Capitalize.NEVER);
        }
    }

    /**
     * Reads a resource specified as a string that begins with the '%' character.
     * 
     * @param name  resource name (if null, then returns null)
     * @return      localized resource string
     */
    public static String localizeAfterPercent(String name) {
        if (name != null && name.startsWith("%")) {
            return getString(name.substring(1));
        }
        return name;
    }
    
    /**
     * Reads an error specified as a string that begins with the '%' character.
     * 
     * @param name  error name
     * @return      localized resource string
     */
    public static String localizeErrorAfterPercent(String name) {
        if (name.startsWith("%")) {
            return getErrorString(name.substring(1));
        }
        return name;
    }

    private String lookupString(String key, boolean isError, boolean parameterize, FlLocaleLookup.Capitalize capitalize){
        return lookupStringWithFallback(key, isError, parameterize, capitalize, false);
    }
    
    private String lookupStringWithFallback(String key, boolean isError, boolean parameterize, 
                                            FlLocaleLookup.Capitalize capitalize, boolean withEnglishFallback) {
        // A null key returns null without touching the missing-resource handling.
        if (key == null) {
            return null;
        }

        // If random resources are on, we return a randomly generated string.
        //
        if (randomResources) {
            return randomString(key);
        }
        // This callback runs when lookup2 cannot find the key. Its return value replaces the
        // missing text.
        return lookup.lookup2(key, isError, parameterize, capitalize, (name, paramCount) -> {
            switch (missingMode) {
            case SHOW_MISSING:
                // SHOW_MISSING and STORE_MISSING both fall through to the logging and
                // parameter-marker code below the switch.
                break;
            case STORE_MISSING:
                // Caching the names of missing resources via "append".
                //
                if (!name.endsWith("_mnemonic") && !missingKeys.contains(name)) {
                    if (isError) {
                        appendMissingEntry(missingErrorFile, name);
                    } else {
                        appendMissingEntry(missingResourceFile, name);
                    }
                }
                break;
            case REPLACE_MISSING:
                // The English fallback is tried only once. withEnglishFallback stops recursion.
                // For example, "mesh_size" becomes "mesh size".
                if (!withEnglishFallback && !"en".equals(getLocale().getLanguage())) {
                    return englishInstance().lookupStringWithFallback(name, isError, parameterize, capitalize, true);
                } else {
                    return name.replace('_', ' ');
                }
            case ERROR_MISSING:
                // Adding an error when the resource is missing.
                //
                if (!name.endsWith("_mnemonic")) {
                    if (isError) {
                        CsPlugin.log(LogLevel.INFO, "Missing error message (" + locale + "): " + name);
                        throw new FlException("##Missing error message:  " + name);
                    } else {
                        CsPlugin.log(LogLevel.INFO, "Missing resource (" + locale + "): " + name);
                        throw new FlException("##Missing resource:  " + name);
                    }
                }
                return  name;
            default:
                // KEEP_MISSING returns the bare name with no logging and no markers.
                return  name;
            }
            // Each missing name is logged only once per session. Mnemonic keys are never logged.
            if (!name.endsWith("_mnemonic") && !missingKeys.contains(name)) {
                missingKeys.add(name);
                if (isError) {
                    CsPlugin.log(LogLevel.INFO, "Missing error message (" + locale + "): " + name);
                } else {
                    CsPlugin.log(LogLevel.INFO, "Missing resource (" + locale + "): " + name);
                }
            }

            // With one parameter, an encoded "#" and a '#' are appended. With three parameters,
            // the pair is appended three times, followed by the index 0, 1 or 2.
            if (paramCount == 1) {
                name += encode("#") + '#';
            } else if (paramCount > 1) {
                for (int n = 0; n < paramCount; n++) {
                    name += encode("#") + '#' + n;
                }
            }
            return  name;
            }  // End lambda function.
        , 
        // No English fallback is needed when the current language is English.
        //
        !instance.locale.getLanguage().equals("en") ? (s -> englishInstance().lookupString(s, isError, parameterize, capitalize)) : null);

    }

    private static void appendMissingEntry(File file, String key) {
        FileWriter writer = null;
        try {
            // Opened in append mode. Each line reads like "mesh_size = mesh size".
            writer = new FileWriter(file, true);
            writer.append(key).append(" = ").append(key.replace('_', ' ')).append("\n");
        } catch(IOException e) {
           e.printStackTrace();
        }finally {
            FlFileUtil.closeQuietly(writer);
        }
    }

    /**
     * Returns the live set, not a copy.
     */
    public static Set<String> getMissing() {
        return missingKeys;
    }

    public static void setResourceMissingMode(MISSINGMODE mode) {
        missingMode = mode;
    }

    public static MISSINGMODE getResourceMissingMode() {
        return missingMode;
    }

    /* 
     * Instruct the FlLocale object to return RANDOM STRINGS instead of the
     * real corresponding localized resources.
     */
    public static void setRandomResource(boolean b) {
        randomResources = b;
    }

    private static String randomString(String s) {
        int valueStart = 64;
        int valueRange = 50;
        SecureRandom random = new SecureRandom(); 

        // The length ranges from 1 to 2n+1, so a key of 5 characters gives 1 to 11 characters.
        int stringLength =  random.nextInt((2 * s.length()) + 1) + 1;
        StringBuilder buf = new StringBuilder(stringLength);

        for (int n = 0; n < stringLength; ++n) {
            // Character codes range from 64 to 113.
            buf.append ((char) (random.nextInt(valueRange) + valueStart));
        }
        return buf.toString();
    }

    public synchronized static Locale[] getAvailableLocales() {
        if (availableLocaleCache == null) {
            Locale locales[] = { new Locale("zh", "CN"),
                                 new Locale("zh", "TW"),
                                 new Locale("en", "US"),
                                 new Locale("fr", "FR"),
                                 new Locale("de", "DE"),
                                 new Locale("it", "IT"),
                                 new Locale("ja", "JP"),
                                 new Locale("ko", "KR"),
                                 new Locale("es", "ES"),
                                 new Locale("sv", "SE"),
                                 new Locale("pt", "PT"),
                                 new Locale("nl", "NL"),
                                 new Locale("hi", "IN")
            };

            IntList available = new IntList();
            // Availability is probed through the general category file in com.zentaria.resources
            // only, whatever resourcePackage is set to.
            String prefix = ResourceCategory.general.getBundleBasePath() + '_';
            for (int aa = 0; aa < locales.length; ++aa) {
                try {
                    PluginUtil.getResource("com.zentaria.resources", prefix + locales[aa].toString() + ".properties");
                    // Only indexes are kept, so the result follows the order of the array above.
                    available.add(aa);
                } catch (MissingResourceException e) {
                    // not available.
                }
            }
            ArrayList<Locale> availableLocales = new ArrayList<Locale>();
            for (int aa = 0; aa < available.size(); ++aa) {
                availableLocales.add(locales[available.get(aa)]);
            }
            // Computed once per session. Later locale changes do not recheck the files.
            availableLocaleCache = availableLocales.toArray(new Locale[0]);
        }

        // Return a clone so that callers cannot modify the cache.
        return availableLocaleCache.clone();
    }

    private static HashSet<String> availableNames; // matched by languageDescriptions
    /**
     * Built once. Changing the locale later does not rebuild it.
     */
    private static synchronized HashSet<String> availableNameSet() {
        if (availableNames == null) {
            String[] knownNames = getResourceNamesAndDescrs()[0];
            availableNames = new HashSet<String>(knownNames.length);
            for (String name : knownNames) availableNames.add(name);
        }

        return availableNames;
    }

    public static boolean isAvailable(String localeName) {
        return availableNameSet().contains(localeName);
    }

    public static boolean isCJK() {
        return cjkLocales.contains(getLocaleName());
    }

    public static String[][] getResourceNamesAndDescrs() {
        Locale[] available = getAvailableLocales();
        String[] localeNames = new String[available.length];
        String[] localeDescrs = new String[available.length];
        Locale actualLocale = new Locale("en", "US");
        // Only an exact en_US match drops the English suffix. Other English locales still get one.
        boolean localeInEnglish = actualLocale.equals(getLocale());

        for (int aa = 0; aa < available.length; aa++) {
            String language = available[aa].getLanguage();
            String country = available[aa].getCountry();
            localeNames[aa] = language.concat("_").concat(country);
            String localeDescr = available[aa].getDisplayLanguage(actualLocale);
            // Chinese gets a variant suffix, so zh_TW becomes the key "Chinese_traditional" and
            // zh_CN becomes "Chinese_simplified".
            if ("zh".equals(language)) {
                localeDescr += "TW".equals(country) ? "_traditional" : "_simplified";
            }
            // Produces "#<localized name>" or "#<localized name> (<English name>)".
            localeDescrs[aa] = "#".concat(getString(localeDescr)).concat(localeInEnglish ? "" : " (".concat(getEnglishString(localeDescr)).concat(")"));
        }
        return new String[][] {localeNames, localeDescrs};
    }

    private static HashMap<String, String> languageDescriptions;
    public static synchronized String getLanguageDescription(String localeName) {
        // Descriptions are cached in the language active at the first call.
        if (languageDescriptions == null) {
            int n = getAvailableLocales().length;
            languageDescriptions = new HashMap<String, String>(n);
            String[][] namesAndDescrs = getResourceNamesAndDescrs();
            for (int k = 0; k < n; ++k) {
                languageDescriptions.put(namesAndDescrs[0][k], namesAndDescrs[1][k]);
            }
        }
        String descr = languageDescriptions.get(localeName);
        // Unknown locale names give an empty string, never null.
        return descr != null ? descr : "";
    }
    
    public static String now() {
        // One shared Date object is reused for every call.
        currentDate.setTime(System.currentTimeMillis());
        return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, getLocale()).format(currentDate);
    }

    // Routines used to escape special characters in resource messages.
    //
    public static String encode(String s) { return FlLocaleLookup.escapeMarkers(s); }
    public static String decode(String s) { return FlLocaleLookup.unescapeMarkers(s); }

    public static boolean hasAnyOfCurrentOrEnglishResource(String key, boolean determiningLocale) {
        // When determining the locale, only English resources are checked, since the current
        // locale may not be settled yet.
        return determiningLocale ? hasEnglishResource(key, false) : hasCurrentLocaleOrEnglishResource(key);
    }

    /**
     * Find out if english locale has this resource.
     * 
     * @param s  resource key
     * @return   true or false
     * 
     * @see hasEnglishResource(String, boolean)
     */   
    public static boolean hasEnglishResource(String s) {
        return hasEnglishResource(s, false);
    }
    
    /**
    * Find out if current locale or English locale has this resource.
    * 
    * @param s  resource key
    * @return   true or false
    * 
    * @see hasCurrentLocaleOrEnglishResource(String, boolean)
    */   
    public static boolean hasCurrentLocaleOrEnglishResource(String s) {
        return hasCurrentLocaleOrEnglishResource(s, false);
    }

    /**
     * Find out if english locale has this resource.
     * 
     * @param s          resource key
     * @param someMatch  if true, returns true if any parameter variants exist (e.g. for key value1, 
     *                   then it returns true if value1 exists, or if value1#0# exists etc)
     * @return           true or false
     */   
    public static boolean hasEnglishResource(String s, boolean someMatch) {
        if (instance.locale.getLanguage().equals("en")) {
            return hasResource(s, someMatch);
        } else {
            return englishInstance().lookup.hasTranslation(s, someMatch);
        }
    }
    
    /**
     * Find out if current locale or English locale has this resource.
     * 
     * @param s          resource key
     * @param someMatch  if true, returns true if any parameter variants exist (e.g. for key value1, 
     *                   then it returns true if value1 exists, or if value1#0# exists etc)
     * @return           true or false
     */   
    public static boolean hasCurrentLocaleOrEnglishResource(String s, boolean someMatch) {
        boolean hasResource = hasResource(s, someMatch);
        // English is consulted only when the current language is not English and the key is
        // missing.
        if (!hasResource && !instance.locale.getLanguage().equals("en")) {
            return englishInstance().lookup.hasTranslation(s, someMatch);
        }
        return hasResource;
    }

    /**
     * Find out if instance has this resource.
     * 
     * @param s          resource key
     * @return           true or false
     * 
     * @see hasResource(String, boolean)
     */   
    public static boolean hasResource(String s) {
        return instance.lookup.hasTranslation(s, false);
    }
    
    /**
     * Find out if instance has this resource.
     * 
     * @param s          resource key
     * @param someMatch  if true, returns true if any parameter variants exist (e.g. for key value1, 
     *                   then it returns true if value1 exists, or if value1#0# exists etc)
     * @return           true or false
     */   
    public static boolean hasResource(String s, boolean someMatch) {
        return instance.lookup.hasTranslation(s, someMatch);
    }

    public static String getUpperCaseString(String stringName) {
        String theUpperCase = getString(stringName);
        if (theUpperCase != null) {
            theUpperCase = theUpperCase.toUpperCase(getLocale());
        }
        return theUpperCase;
    }
    
    /**
     * Returns the title/description of a chosen model in a user library tree path name.
     * 
     * @param modelpath                 model tree path name in user library
     * @param descriptionResource       type of resource to load title or description for.
     * @param allowFallbackToEnglish    allow fallback to English strings if non-English strings 
     *                                  are missing.
     * @return the loaded string
     * 
     * @ see getModelResource(String, String, String, boolean)
     */
    public static String getUserLibraryDescriptionResource(String modelpath, DescriptionResource descriptionResource,
            boolean allowFallbackToEnglish) {
        final String modelName = FlStringUtil
                .subStringBeforeLast(FileManagerUtil.getFileNameOf(modelpath, FileSystemService.NO_CONTEXT_SCHEMES_MSG), ".");
        final String productTag = FileManagerUtil.getProductTagFromPath(modelpath);
        // Returns "" rather than null when no product has the key.
        return removeInternalDescription(getModelResource(descriptionResource.getPrefix(), productTag, modelName, allowFallbackToEnglish));
    }
    
    /**
     * Returns the title/description of a chosen model in a library tree path name. For
     * application descriptions that are not found, the model description is used.
     * 
     * @param modelpath                 model tree path name in Library
     * @param descriptionResource       type of resource to load title or description for.
     * @param allowFallbackToEnglish    allow fallback to English strings if non-English strings 
     *                                  are missing.
     * @return the loaded string
     * 
     * @ see getModelResource(String, String, String, boolean)
     */
    public static String getLibraryDescriptionResource(String modelpath, DescriptionResource descriptionResource,
            boolean allowFallbackToEnglish) {
        final String modelName = FlStringUtil.subStringBeforeLast(FileManagerUtil.getFileNameOf(modelpath, 
                FileSystemService.NO_CONTEXT_SCHEMES_MSG), ".");
        final String productTag = FileManagerUtil.getProductTagFromPath(modelpath);
        String desc = getModelResource(descriptionResource, productTag, modelName, allowFallbackToEnglish);
        // Only application descriptions fall back to the model description.
        if (desc.isEmpty() && descriptionResource == DescriptionResource.APPLICATION) {
            // Try to load from Model Library
            desc = getModelResource(DescriptionResource.MODEL.getPrefix(), productTag, modelName, allowFallbackToEnglish);
        }
        return removeInternalDescription(desc);
    }

    /**
     * Returns the title/description of a chosen file name without extension. Allows fallback to English
     * strings if non-English strings are missing. Will try different products.
     *
     * @param descriptionResource      Type of resource to load title or description for.
     * @param currentProduct           current product of selected model in tree
     * @param name                     Filename without extension of model file.
     * @param allowFallbackToEnglish   Allow fallback to English strings if non-English strings are missing.
     * @return the loaded string, possibly empty string if not found.
     */
    public static String getModelResource(DescriptionResource descriptionResource, String currentProduct, String name, boolean allowFallbackToEnglish) {
        return getModelResource(descriptionResource.getPrefix(), currentProduct, name, allowFallbackToEnglish);
    }
    
    /**
     * Returns the title/description of a chosen file name without extension. Allows fallback to English
     * strings if non-English strings are missing. Will try different products.
     *
     * @param resourcePrefix           Prefix to title of description.
     * @param currentProduct           current product of selected model in tree
     * @param name                     Filename without extension of model file.
     * @param allowFallbackToEnglish   Allow fallback to English strings if non-English strings are missing.
     * @return the loaded string, possibly empty string if not found.
     */
    public static String getModelResource(String resourcePrefix, String currentProduct, String name, boolean allowFallbackToEnglish) {
        String result = "";
        // The key has the form prefix + product + "/" + name.
        String key = resourcePrefix + currentProduct + "/" + name;
        if (hasResource(key) || (allowFallbackToEnglish && hasEnglishResource(key))) {
            result = hasResource(key) ? getString(key) : getEnglishString(key);
            return result;
        }
        // Could be a model in a Library "owned" by a different product. Try other products in case found that way.
        for (String product : LicenseType.getAllProducts()) {
            final String productResourceKey = resourcePrefix + product + "/" + name;
            if (hasResource(productResourceKey) || (allowFallbackToEnglish && hasEnglishResource(productResourceKey))) {
                result = hasResource(productResourceKey) ? getString(productResourceKey) : getEnglishString(productResourceKey);
                return result;
            }
        }
        // Not found in any product
        return result;
    }

    /**
     * @return true if the current locale has translations for error dialog
     *         messages
     */
    private static boolean translatesCurrentErrors() {
        return translatesErrorMessages(getLocaleName());
    }
    
    /**
     * @param tag  locale name
     * @return true if the locale with this tag has translations for error dialog
     *         messages
     */
    public static boolean translatesErrorMessages(String tag){
        return !untranslatedErrorLocales.containsKey(tag);
    }

    /**
     * @return true if enhanced tooltips should be displayed for the current locale
     */
    public boolean translatesEnhancedTooltips() {
        return translatesEnhancedTooltips(getLocaleName());
    }


    /**
     * @param tag Locale name for which enhanced tooltips are or are not translated properly.
     * @return true if enhanced tooltips should be displayed for the specified locale
     */
    public static boolean translatesEnhancedTooltips(String tag) {
        return !untranslatedTooltipLocales.containsKey(tag);
    }

    /**
     * Retrieve tooltip text or possibly enhanced tooltip text for the component
     * with the given identifier.
     *
     * @param key Locale resource identifier, such as "mf_GUI_xx_tooltip".
     * @return The localized tooltip for the given resource identifier, in
     *         English if translations aren't available in the current locale, or null
     *         if no tooltip has been set
     */
    public static String getTooltipResource(String key) {
        if(hasResource(key)){
            return getString(key);
        } else {
            // The English tooltip is used only for locales listed in untranslatedTooltipLocales.
            // Other locales get null when the key is missing.
            if(!translatesEnhancedTooltips(getLocaleName()) && hasEnglishResource(key)){
                return getEnglishString(key);
            }
            return null;
        }
    }
    
    /**
     * Removes a leading tag in square brackets from a description.
     *
     * @param str  model description text, might start with internal
     *             description tag
     * @return the description text, with possible leading internal marker
     *         removed
     */
    public static String removeInternalDescription(String str) {
        if (str != null) {
            int left = str.indexOf('[');
            int right = str.indexOf(']');
            // The tag must start at index 0. "[int] Text" gives " Text", keeping the space, and
            // "[int]" gives "".
            if (left == 0 && right > 0) {
                if (right + 1 < str.length()) {
                    // Free text description follows tag.
                    return str.substring(right + 1);
                } else {
                    // Tag but no description text.
                    return "";
                }
            }
        }
        return str;
    }

    public static LocaleStrings getStaticInstance() {
        return staticInstance;
    }

    /**
     * Returns the ResourceBundles of the English instance that tracks filename prefixes.
     *
     * @return collection of resource bundles.
     */
    public static Collection<ResourceBundle> getResourceBundles() {
        // Only the non-error bundles are returned. These are the en_US bundles of the
        // prefix-tracking instance.
        return getPrefixInstance().lookup.getSecondaryBundles();
    }

    /**
     * Returns filename prefix of the categorized component, or null if the
     * bundle was not found among the categories.
     *
     * @param bundle  resource bundle
     * @return filename prefix or null if not found
     *
     * @see #getResourceBundles()
     */
    public static String getResourceFilenamePrefix(ResourceBundle bundle) {
        // Only bundle objects obtained from getResourceBundles() match. An equal bundle loaded
        // elsewhere gives null.
        return getPrefixInstance().filenamePrefixes.get(bundleKey(bundle));
    }

    private static class FlLocaleStringProvider implements LocaleStrings {

        @Override
        public String getString(String key) {
            return FlLocale.getString(key);
        }

        @Override
        public String getString(String key, boolean capitalize) {
            return FlLocale.getString(key, capitalize);
        }

        @Override
        public String getString(String key, boolean capitalize, boolean withParameters) {
            return FlLocale.getString(key, capitalize, withParameters);
        }

        @Override
        public String[] getString(String[] keys) {
            return FlLocale.getString(keys);
        }

        @Override
        public String getErrorString(String key) {
            return FlLocale.getErrorString(key);
        }

        @Override
        public Character getMnemonic(String name) {
            return FlLocale.getMnemonic(name);
        }

        @Override
        public boolean isDynamic() {
            // Strings are fetched at call time through the static methods, not stored.
            return false;
        }

    }

} // FlLocale
