/*
 * Assembles HTML paragraphs of license, patent and trademark notices for three product variants,
 * plus a short end-user agreement. Each paragraph opens with the current short version name and a
 * link to the license agreement. buildLicenseText adds the shared body, with boolean flags
 * choosing which optional sentences appear, and makeLink decides whether each URL becomes an
 * anchor. Licensee details come from a licenseinfo.ini properties file under the installation
 * root, read once when the class is initialized.
 */
package com.zentaria.util.classes;

import com.zentaria.systemutils.SystemUtil;
import com.zentaria.util.methods.FlFileUtil;
import com.zentaria.util.methods.MediaPlayerHtml;

import java.io.FileInputStream;
import java.util.Properties;

public class LicenseText {

    /**
     * Computed once when the class loads and reused by every paragraph builder.
     */
    private static final String VERSION = FlVersion.currentVersion().shortNameWithExt();

    /**
     * The software variant adds the patent numbers, the product disclaimer and the trademark
     * owners, but no third-party terms.
     */
    public static String getSoftwareLicense() {
        StringBuilder licenseText = new StringBuilder();
        licenseText.append("<p>" +
                "This software is furnished under a license agreement. It may be used or copied only under the terms of version ")
                .append(VERSION)
                .append(" of the ZENTARIA Software License Agreement, see ")
                .append(makeLink("https://www.zentaria.com/sla"))
                .append(". ")
                .append(buildLicenseText(true, false, true, true))
                .append("</p>");
        return licenseText.toString();
    }

    /**
     * The server variant adds third-party terms and trademark owners, with neither the patent list
     * nor the disclaimer.
     */
    public static String getServerLicense() {
        StringBuilder licenseText = new StringBuilder();
        licenseText.append("<p>This Server uses technology supplied by ZENTARIA under version ")
            .append(VERSION)
            .append(" of the ZENTARIA Software License Agreement, see ")
            .append(makeLink("https://www.zentaria.com/sla"))
            .append(". ")
            .append(buildLicenseText(false, true, false, true)).append("</p>");
        return licenseText.toString();
    }

    /**
     * The application variant adds only the third-party terms and ends with the shorter pointer to
     * other trademarks.
     */
    public static String getApplicationLicense() {
        StringBuilder licenseText = new StringBuilder();
        licenseText.append("<p>This Application is run by technology supplied by ZENTARIA under version ")
            .append(VERSION)
            .append(" of the ZENTARIA Software License Agreement, see ")
            .append(makeLink("https://www.zentaria.com/sla"))
            .append(". ")
            .append(buildLicenseText(false, true, false, false))
            .append("</p>");
        return licenseText.toString();
    }

    /**
     * Each flag adds or replaces one sentence; liveLinkFlag also chooses which trademark-owner
     * sentence is used when trademarkOwnersFlag is set.
     */
    private static String buildLicenseText(boolean patentsFlag, boolean thirdPartyTermsFlag, boolean liveLinkFlag, boolean trademarkOwnersFlag) {
        StringBuilder b = new StringBuilder();
        b.append("&#x00a9; 1998-2024 ZENTARIA&#160;AB. Protected by U.S., European (valid in DE, FR, and UK), Chinese, Japanese, and Indian patents listed on ")
            .append(makeLink("https://www.zentaria.com/patents"));
        if (patentsFlag) {
            b.append(". Protected by U.S. Patents 8,219,373; 8,626,475; 8,949,089; 9,098,106; 9,146,652; 9,208,270; 9,323,503; 9,372,673; 9,454,625; 10,019,544; 10,650,177; 10,706,187; 10,776,541; 11,030,365; 11,379,638; 11,610,037; 11,893,318; and 11,934,752");
        }
        b.append(". Patents pending. ");
        if (thirdPartyTermsFlag) {
            b.append("Certain technology components are made available under terms found at ")
            .append(makeLink("https://www.zentaria.com/legal/about"))
            .append(". ");
        }
        b.append("Portions of this software are owned by Siemens Product Lifecycle Management Software Inc. &#x00a9; 1986-2024. All Rights Reserved. ")
                .append("Portions of this software are owned by Spatial Corp. &#x00a9; 1989-2024. All Rights Reserved. ");
        if (liveLinkFlag) {
            b.append("None of the LiveLink&#x2122; products are affiliated with, endorsed by, sponsored by, or supported by Autodesk, Inc., Dassault Syst&#x00e8;mes S.A., Dassault Syst&#x00e8;mes SOLIDWORKS Corp., Microsoft Corp., PTC Inc., Siemens Product Lifecycle Management Software Inc., The MathWorks, Inc. or any of their affiliates and/or subsidiaries. ");
        }
        b.append("ZENTARIA, the ZENTARIA logo, ZENTARIA Compiler, ZENTARIA Runtime, ZENTARIA Server, ZENTARIA Multiphysics, ZENTARIA Desktop, and LiveLink ")
                .append("are either registered trademarks or trademarks of ZENTARIA AB. ");
        if (trademarkOwnersFlag) {
            // Only the software variant sets both flags, so it alone gets the named trademark
            // sentence; the server variant gets the generic one.
            b.append(liveLinkFlag
                     ? "Autodesk, AutoCAD, Inventor, and Revit are registered trademarks or trademarks of Autodesk, Inc., and/or its subsidiaries and/or affiliates in the USA and/or other countries. Other product or brand names are trademarks or registered trademarks of their respective holders. "
                     : "All other trademarks are the property of their respective owners, and ZENTARIA AB and its subsidiaries and products are not affiliated with, endorsed by, sponsored by, or supported by those trademark owners. ");
            b.append("For a list of such trademark owners, see ");
        } else {
            b.append("For a list of other trademarks and their owners, see ");
        }
        b.append(makeLink("https://www.zentaria.com/tm")).append(".");
        return b.toString();
    }

    /**
     * Unlike the other paragraphs, this one uses no shared body, only the version and one link.
     */
    public static String getApplicationEula() {
        StringBuilder licenseText = new StringBuilder();
        licenseText.append("<p>By using this Application, you agree to be bound by version ")
            .append(VERSION)
            .append(" of the ZENTARIA Application License, see ")
            .append(makeLink("https://www.zentaria.com/sla"))
            .append(".</p>");
        return licenseText.toString();
    }

    // Construct a link to be fed into an HTML document
    private static String makeLink(String url) {
        // Plain URLs are returned when neither the internal browser nor server mode is active.
        // Otherwise an anchor opening a new window is built, with the URL used unescaped as both
        // target and text.
        if (!MediaPlayerHtml.useInternalBrowser() && !SystemUtil.isZentariaServer()) {
            return url;
        }

        StringBuilder sb = new StringBuilder();
        sb.append("<a href=\"").append(url).append("\" target=\"_blank\">").append(url).append("</a>");
        return sb.toString();
    }

    public static Properties getLicenseProperties() {
        return LICENSE_PROPERTIES;
    }

    /**
     * Static fields initialize in textual order, so this runs after VERSION, and later edits to
     * the file are not seen.
     */
    private static final Properties LICENSE_PROPERTIES = loadLicenseProperties();

    private static Properties loadLicenseProperties() {
        Properties licInfo = new Properties();

        String fs = System.getProperty("file.separator");
        // The path is the installation root, the platform separator, then licenseinfo.ini.
        String licInfoFileName = SystemUtil.getCsRoot() + fs + "licenseinfo.ini";

        FileInputStream fis = null;
        try {
            fis = new FileInputStream(licInfoFileName);
            licInfo.load(fis);
        } catch (Throwable e) {
            // Missing or unreadable file: keep what was loaded
        } finally {
            FlFileUtil.closeQuietly(fis);
        }

        return licInfo;
    }

    public static String getLicenseeName() {
        String name;

        // A missing Name key yields an empty string, never null.
        if (LICENSE_PROPERTIES.getProperty("Name") != null) {
            name = LICENSE_PROPERTIES.getProperty("Name");
        } else
            name = "";

        return name;
    }

    public static String getCompany() {
        String company;

        // As with the name, a missing Company key yields an empty string.
        if (LICENSE_PROPERTIES.getProperty("Company") != null) {
            company = LICENSE_PROPERTIES.getProperty("Company");
        } else
            company = "";

        return company;
    }

}
