/*
 * Holds shared values for the help system. Most are literals, but the version name and the web
 * bridge URL are computed once, when the interface is first initialized.
 */
package com.zentaria.util.interfaces;

import com.zentaria.util.classes.FlVersion;

public interface HelpConstants {
    
    /**
     * Not a compile-time constant: FlVersion.currentVersion() runs when this interface is
     * initialized, and the result is then fixed.
     */
    public final static String SHORT_VERSION_NAME = FlVersion.currentVersion().shortNameWithExt();
    public final static String HELP_DOC_PATH = "/help/wtpwebapps/ROOT/doc/";
    public final static String HELP_PACKAGE = "com.zentaria.help.";
    /**
     * Built by joining constants, so this is itself a compile-time constant ending in "models.".
     */
    public final static String HELP_MODELS_PACKAGE = HELP_PACKAGE + "models.";
    public final static String HELP_ADDINS_PACKAGE = HELP_PACKAGE + "addins.";
    /**
     * Reads the system properties cs.host and cs.port only once, when the interface is
     * initialized, so later changes to those properties do not show. With neither set, the host is
     * localhost, the port is 2036 and the path ends in /webbridge/.
     */
    public final static String WEB_BRIDGE_URL = "http://" + System.getProperty("cs.host", "localhost")
            + ':' + System.getProperty("cs.port", "2036") + '/' + "webbridge" + '/';
    
    public static final char DOLLAR_CHAR = '$';
    public static final String ESCAPE_MARK = "@@";
    public static final String PAGE_NOT_FOUND_URL = "/com.zentaria.help.zentaria/helpdesk/page_not_found.html";
    public static final String HANDLED_MARKER = "DSHANDLED";
    
    /**
     * A full HTML attribute with its own escaped quotes, ready to paste into a tag.
     */
    public final static String STYLE_ATTRIBUTE = "style=\"font-family: Segoe UI,Verdana,Arial,Helvetica;font-size: 9pt;\"";
    
}
