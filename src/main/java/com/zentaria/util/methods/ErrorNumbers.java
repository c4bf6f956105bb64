package com.zentaria.util.methods;

import com.zentaria.util.classes.CsAbstractPlugin;
import com.zentaria.util.classes.FlVersion;
import com.zentaria.util.exceptions.FlException;
import com.zentaria.util.internal.CsPlugin;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Iterator;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

/**
 * A singleton that contains the set of all the error numbers, read from
 * resources/general/ZentariaErrorNumber.properties in com.zentaria.resources.
 * The bundle maps message ids to error numbers, and may also contain a
 * template for the URL of the error number support page.
 */
public class ErrorNumbers {

    /**
     * Ensures singleton state.
     */
    private static final ErrorNumbers INSTANCE = new ErrorNumbers();

    /**
     * Returned for unknown ids, non-numeric values and negative numbers. Any value of 0 or more is
     * valid.
     */
    public static final int INVALID_NUMBER = -1;

    /**
     * Every construction reloads the shared static urlTemplate, not only the one built for
     * INSTANCE.
     */
    public ErrorNumbers() {
        loadTemplate();
    }

    /**
     * These are compile-time constants, so they are already set while INSTANCE is built, even
     * though they are declared after it.
     */
    private static final String BUNDLE_NAME = "com.zentaria.resources";
    private static final String BUNDLE_PATH = "resources/general/ZentariaErrorNumber.properties";

    private ResourceBundle bundle;

    private void loadTemplate() {

        // openBundle throws instead of returning null. A missing or unreadable bundle therefore
        // makes the constructor fail, and with it the initialisation of this class.
        bundle = openBundle(BUNDLE_NAME, BUNDLE_PATH);
        if (bundle != null && bundle.containsKey("Error_number_url_template")) {
            urlTemplate = bundle.getString("Error_number_url_template");
            // Resolves the local variables of the template url.
            final FlVersion version = FlVersion.currentVersion();
            final String flVersionName = version.name();
            // Takes the last three characters of the version name, so name() must have at least
            // three. For a name ending "520" with major 2 and build 9, ${version} becomes
            // "520.2.9".
            final String shortBuild = flVersionName.substring(flVersionName.length() - 3,
                    flVersionName.length());
            final String shortVersion = shortBuild + "." + version.major() + "."
                    + version.build();

            final String lang = FlLocale.getLocale().getLanguage();
            urlTemplate = urlTemplate.replace("${lang}", lang);
            urlTemplate = urlTemplate.replace("${version}", shortVersion);
        }
    }

    /**
     * Obtain an error number if found in the error number catalog
     * @param id
     * @return code number or INVALID
     */
    public static int getErrorNumber(String id) {
        // Drops a "#" comment before the lookup. id must not be null.
        id = stripComment(id);
        return INSTANCE.parseErrorNumber(id);
    }


    public static boolean isValidErrorNumber(int messageId) {
        return messageId >= 0;
    }

    public static String getErrorUrl(int errorNumber) {
        // Creates a URL to a support page with the given error number
        final String url;
        if (isValidErrorNumber(errorNumber) && urlTemplate != null) {
            url = urlTemplate.replace("${messageid}", String.valueOf(errorNumber));
        } else {
            url = MediaPlayerHtml.getDocumentationBaseUrl() + "support";
        }
        return url;
    }

    /**
     * Must stay without an initializer. The INSTANCE constructor runs earlier in textual order and
     * sets this field, so an explicit "= null" here would clear it afterwards.
     */
    private static String urlTemplate;

    /**
     * Looks up the error number of a message id in the error number bundle.
     * 
     * @param id - the message id
     * @return code number or INVALID
     */
    public int parseErrorNumber(String id) {
        if (bundle != null && bundle.containsKey(id)) {
            final String eroMessageID = bundle.getString(id);

            int errorMessageNumber;
            try {
                errorMessageNumber = Integer.parseInt(eroMessageID);

                if (errorMessageNumber < 0)
                    return INVALID_NUMBER;

                return errorMessageNumber;
            } catch (NumberFormatException ex) {
                // swallow
                CsPlugin.log(CsAbstractPlugin.LogLevel.ERROR, ex.getMessage());
                return INVALID_NUMBER;
            }
        }
        return INVALID_NUMBER;
    }

    /**
     * Opens a resource bundle from the searching paths.
     */
    private static PropertyResourceBundle openBundle(String baseName, String resourcePath)
            throws MissingResourceException {

        // A null url makes openStream throw, and the Throwable branch turns that into a
        // RuntimeException. I/O failures become a MissingResourceException.
        final URL url = PluginUtil.getResource(baseName, resourcePath);
        final InputStream openStream;
        try {
            openStream = url.openStream();

            try {
                return new PropertyResourceBundle(openStream);
            } finally {
                openStream.close();
            }
        } catch (IOException e) {
            throw new MissingResourceException("Cannot locate resource bundle.",
                    PropertyResourceBundle.class.getSimpleName(), resourcePath);
        } catch (Throwable t) {
            CsPlugin.log(CsAbstractPlugin.LogLevel.ERROR, t.getMessage());
            throw new RuntimeException("Error loading resource bundle: " + url);
        }
    }

    /**
     * Tries the main message first, then each of getMessages() in order, and returns the first
     * valid number.
     */
    public static int getErrorNumberOf(FlException ex) {
        int errorNumber = getErrorNumber(ex.getMessage());
        if (errorNumber != INVALID_NUMBER)
            return errorNumber;

        // search for error number.
        final Iterator iterator = ex.getMessages().iterator();
        while (iterator.hasNext()) {
            errorNumber = getErrorNumber((String) iterator.next());
            if (errorNumber != INVALID_NUMBER)
                return errorNumber;
        }
        return INVALID_NUMBER;
    }
    
    
    /**
     * "#abc" gives "abc" and "abc#note" gives "abc". "#a#b" gives "a#b", because only the leading
     * "#" is removed in that case.
     */
    private static String stripComment(String id) {
        if (id.startsWith("#")) {
            // a leading "#" is dropped
            return id.substring(1);
        }
        // text after a "#" is a comment
        int i = id.indexOf("#");
        if (i == -1) {
            return id;
        }
        return id.substring(0, i);
    }
}
