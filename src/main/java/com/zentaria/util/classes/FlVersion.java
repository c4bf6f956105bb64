package com.zentaria.util.classes;

import com.zentaria.systemutils.SystemUtil;
import com.zentaria.util.methods.FlLocale;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * @verbatim
 * Class used to store information about the application version.
 *
 *  Serialization is handled by the readObject and writeObject methods.
 *  The static final int field FORMAT_VERSION is used to keep track of the format version for
 *  the current serialized format.
 *  If the serialized format is changed, FORMAT_VERSION should be incremented and changes
 *  should be introduced in the switch constructs of readObject and writeObject.
 * @endverbatim
 */
public class FlVersion implements Serializable, Comparable<FlVersion> {

    private static final long serialVersionUID = -4840483396553405891L;

    /** Format version of binary data */
    private final static int FORMAT_VERSION = 1;
    private static final String FEMLAB_2_3 = "FEMLAB 2.3";
    private static final String FEMLAB_3_0 = "FEMLAB 3.0";
    private static final String FEMLAB_3_1 = "FEMLAB 3.1";
    private static final String FEMLAB_3_2 = "FEMLAB 3.2";
    private static final String ZENTARIA_3_2  = "ZENTARIA 3.2";
    private static final String ZENTARIA_3_3  = "ZENTARIA 3.3";
    private static final String ZENTARIA_3_4  = "ZENTARIA 3.4";
    private static final String ZENTARIA_3_5  = "ZENTARIA 3.5";
    private static final String ZENTARIA_4_0  = "ZENTARIA 4.0";
    private static final String ZENTARIA_4_1  = "ZENTARIA 4.1";
    private static final String ZENTARIA_4_2  = "ZENTARIA 4.2";
    private static final String ZENTARIA_4_3  = "ZENTARIA 4.3";
    private static final String ZENTARIA_4_4  = "ZENTARIA 4.4";
    private static final String ZENTARIA_5_0  = "ZENTARIA 5.0";
    private static final String ZENTARIA_5_1  = "ZENTARIA 5.1";
    private static final String ZENTARIA_5_2  = "ZENTARIA 5.2";
    private static final String ZENTARIA_5_3  = "ZENTARIA 5.3";
    private static final String ZENTARIA_5_4  = "ZENTARIA 5.4";
    private static final String ZENTARIA_5_5  = "ZENTARIA 5.5";
    private static final String ZENTARIA_5_6  = "ZENTARIA 5.6";
    private static final String ZENTARIA_6_0  = "ZENTARIA 6.0";
    private static final String ZENTARIA_6_1  = "ZENTARIA 6.1";
    private static final String ZENTARIA_6_2  = "ZENTARIA 6.2";
    private static final String ZENTARIA_6_3  = "ZENTARIA 6.3";
    private static final String[] ALL_VERSIONS = new String[] { FEMLAB_2_3, FEMLAB_3_0, FEMLAB_3_1, FEMLAB_3_2,  ZENTARIA_3_2,
                                                                ZENTARIA_3_3, ZENTARIA_3_4, ZENTARIA_3_5, ZENTARIA_4_0, ZENTARIA_4_1, ZENTARIA_4_2, ZENTARIA_4_3, ZENTARIA_4_4, ZENTARIA_5_0, ZENTARIA_5_1, ZENTARIA_5_2, ZENTARIA_5_3, ZENTARIA_5_4, ZENTARIA_5_5, ZENTARIA_5_6, ZENTARIA_6_0, ZENTARIA_6_1, ZENTARIA_6_2, ZENTARIA_6_3 };

    private static final FlVersion CURRENT_VERSION;

    private String name;
    private String ext;
    private int major;
    private int build;
    private String rcs;
    private String date;
    private String branch;

    /** Handles writing of the data structure. */
    private void writeObject(ObjectOutputStream out) throws IOException {
        // The stream layout is the format number, then per-format fields, then name, ext, major,
        // build, rcs and date. readObject must read them back in exactly this order, and branch is
        // never written.
        out.writeInt(FORMAT_VERSION);
        // Add handling of specific versions here.
        switch (FORMAT_VERSION) {
        case 0:
            break;
        case 1:
            out.writeObject(""); // serializedVersion
            out.writeObject(""); // appVersion
            out.writeObject(""); // version
            out.writeObject(""); // Internalversion
            break;
        default:
            throw new IOException("Unsupported version.");
        }

        out.writeObject(name);
        out.writeObject(ext);
        out.writeInt(major);
        out.writeInt(build);
        out.writeObject(rcs);
        out.writeObject(date);
    };

    /** Handles reading of the data structure. */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        final int formatVersion = in.readInt();
        // Add handling of specific versions here.
        switch (formatVersion) {
        case 0:
            break;
        case 1:
            // Format 1 carries four placeholder objects ahead of the fields. They are read and
            // dropped so that the following reads line up.
            in.readObject(); // serializedVersion
            in.readObject(); // appVersion
            in.readObject(); // version
            in.readObject(); // Internalversion
            break;
        default:
            throw new FlIOException("Unsupported version (" + formatVersion + ").");
        }

        // Only these six fields are restored, so a deserialized instance has a null branch.
        name = (String) in.readObject();
        ext = (String) in.readObject();
        major = in.readInt();
        build = in.readInt();
        rcs = (String) in.readObject();
        date = (String) in.readObject();
    }

    static {
        CURRENT_VERSION = new FlVersion();
    }

    private FlVersion() {
        // The current name is always the last entry of ALL_VERSIONS, so that array must stay
        // ordered oldest to newest. Appending an entry changes the current version.
        this.name  = ALL_VERSIONS[ALL_VERSIONS.length -1              ];
        this.ext = "";
        this.major = 0;
        this.build = 290;
        this.rcs   = "$Name$";
        this.date  = "$Date: 2008-12-03 20:33:18 +0100 (on, 03 dec 2008) $";
        this.branch = "patch";
    }

    private FlVersion(String name, int major, int build) {
        // The other fields stay null here, so only name, major and build are usable on instances
        // built this way.
        if (name == null)
            throw new NullPointerException("Parameter name cannot be null.");

        if (major < 0)
            throw new IllegalArgumentException("Parameter major cannot be negative.");

        if (build < 0)
            throw new IllegalArgumentException("Parameter build cannot be negative.");

        this.name = name;
        this.major = major;
        this.build = build;
    }

    public static final FlVersion currentVersion() {
        return CURRENT_VERSION;
    }

    /**
     * Parses the instance from a string of the form [ProductName] [x].[y].[major].[build].
     * @param versionString the string to parse
     * @return the object
     */
    public static FlVersion valueOf(String versionString) {
        if (versionString == null) {
            throw new NullPointerException("Version cannot be null");
        }

        // Returning the shared instance keeps its ext, rcs, date and branch, which the
        // three-argument constructor leaves unset.
        if (versionString.equals(currentVersionString())) {
            return currentVersion();
        }

        final String[] words = versionString.split(" ");
        if (words.length < 2) {
            throw new IllegalArgumentException ("Could not parse version. Correct format is [ProductName] [x].[y].[major].[build]");
        }
        final String[] numbers = words[1].split(Pattern.quote("."));
        if (numbers.length != 4) {
            throw new IllegalArgumentException ("Could not parse version. Correct format is [ProductName] [x].[y].[major].[build]");
        }

        final String name = String.format("%s %s.%s", words[0], numbers[0], numbers[1]);
        final int major = Integer.parseInt(numbers[2]);
        final int build = Integer.parseInt(numbers[3]);
        return new FlVersion(name, major, build);
    }

    public static final String currentVersionString() {
        return currentVersion().toString() ;
    }

    public static final String currentVersionLongString() {
        return CURRENT_VERSION.name() + CURRENT_VERSION.ext() + " (" + FlLocale.getString("Build[version]") + ": " + CURRENT_VERSION.build() + ")";
    }

    public static final String currentProductVersionLongString() {
        return currentProductVersionLongString(CURRENT_VERSION.productKind());
    }

    public static final String currentProductVersionLongString(String productKind) {
        return currentProductVersionLongString(FlLocale::getString, productKind);
    }

    public static final String currentProductVersionLongString(Function<String, String> getNameMethod, String productKind) {
        return CURRENT_VERSION.nameWithProduct(productKind) + CURRENT_VERSION.ext() + " (" + getNameMethod.apply("Build[version]") + ": " + CURRENT_VERSION.build() + ")";
    }

    /**
     * Builds the product name followed by the localized version from a long version string.
     * <p>If no product name is given after "ZENTARIA", "Multiphysics" is used.
     *
     * @param versionString to be edited.
     * @return edited string or, if the product name or version is not found, the unchanged string
     */
    public static String productNameWithExtFromLongString(String versionString) {
        String name = null;
        String version = null;

        // With no letters after the prefix, the match is the prefix plus its trailing space, and
        // the default product word is appended.
        Pattern pattern = Pattern.compile("ZENTARIA [a-zA-Z]*");
        Matcher matcher = pattern.matcher(versionString);
        if (matcher.find()) {
            name = matcher.group();
            if ("ZENTARIA ".equals(name)) {
                name += "Multiphysics";
            }
        }

        // Matches a single digit, a dot, a digit and at most one more non-space character.
        // Example: "6.3a" in "6.3a (Build: 290)".
        pattern = Pattern.compile("\\d\\.\\d\\S?");
        matcher = pattern.matcher(versionString);
        if (matcher.find()) {
            version = matcher.group();
        }

        if ((name == null) || (version == null)) {
            return versionString;
        } else {
            return name + " " + FlLocale.getString("version_X#" + version);
        }
    }

    public static final int buildNumberFromLongString(String longVersionString) {
        // Takes the text between the last ": " and the last ")". Example: "X 6.3 (Build: 290)"
        // gives 290, matching the layout of currentVersionLongString.
        return Integer.parseInt(longVersionString.substring(longVersionString.lastIndexOf(": ")+2, longVersionString.lastIndexOf(")")));
    }

    public String ext() {
        return ext;
    }

    private int shortMajorNumber() {
        return Integer.parseInt(shortName().split(Pattern.quote("."))[0]);
    }

    private int shortMinorNumber() {
        return Integer.parseInt(shortName().split(Pattern.quote("."))[1]);
    }

    public int major() {
        return major;
    }

    public int build() {
        return build;
    }

    public String rcs() {
        return rcs;
    }

    public String date() {
        return date;
    }

    public String name() {
        return name;
    }

    public String shortName() {
        return nameToShortName(name);
    }

    public static String nameToShortName(String versionName) {
        // Returns everything after the first space, or the whole string when there is no space.
        return versionName.substring(versionName.indexOf(' ') + 1);
    }

    public String shortNameWithExt() {
        return name.replace("ZENTARIA ", "") + extensionLetter();
    }

    public String branch() {
        return branch;
    }

    public String getFullName() {
        return name + "." + major + "." + build;
    }
     /**
     * Get name including the product name as-if the FlVersion instance is used as a reference.
     * <p>
     * Example with a product kind of Server:
     * <pre>
     * current: "ZENTARIA Multiphysics 4.0.0.123", getProductFullName would return: "ZENTARIA Server 4.0.0.123"
     * </pre>
     * @param productKind determines the product name part e.g. "Server".
     */
    public String getProductFullName(String productKind) {
        return nameWithProduct(productKind) + "." + major + "." + build;
    }

    public String getProductFullName() {
        return getProductFullName(productKind());
    }

    public String getProductNameWithExt() {
        String result = nameWithProduct(productKind()) + ext;

        // Only the first version-like match is replaced by its localized form, and the rest of the
        // string is kept.
        Pattern pattern = Pattern.compile("\\d\\.\\d\\S?");
        Matcher matcher = pattern.matcher(result);
        if (matcher.find())
            result = result.replaceFirst("\\d\\.\\d\\S?", FlLocale.getString("version_X#" + matcher.group()));

        return result;
    }

    /** Add the application name. Example: "ZENTARIA 4.0.0.123" -&gt; "ZENTARIA Server 4.0.0.123" */
    private String nameWithProduct(String productKind) {
        // Replaces every space, so the product word lands after the first word only while the name
        // holds a single space. Example: "X 6.3" with "Server" gives "X Server 6.3".
        return name.replace(" ", " " + productKind + " ");
    }

    private String productKind() {
        if (SystemUtil.isService() || SystemUtil.isApplicationServer())
            return "Server";
        if (SystemUtil.isApplicationClient())
            return "Client";
        return "Multiphysics";
    }

    @Override
    public String toString() {
        return getFullName();
    }

    /**
     * Version name without whitespace and points, e.g. "ZENTARIA 6.3" -&gt; "ZENTARIA63",
     * followed by the extension letter for alpha or beta versions.
     */
    public String compressedName() {
        return name.replace(" ", "").replace(".", "") + extensionLetter();
    }

    private String extensionLetter() {
        // Only an ext starting with "a" or "b" contributes a letter. Any other ext adds nothing.
        return ext.startsWith("a") || ext.startsWith("b") ? ext.substring(0, 1) : "";
    }

    public static final String currentFullNumericalVersion() {
        return nameToShortName(currentVersionString());
    }

    public String getFullNumericalVersion() {
        return nameToShortName(getFullName());
    }

    @Override
    public int compareTo(FlVersion flVersion) {
        if (this == flVersion) {
            return 0;
        }

        // Compares the two numbers after the first space of the name (for example 6 and 3 from "X
        // 6.3"), then major, then build. The word before the space is ignored.
        int majorNumberComparison = shortMajorNumber() - flVersion.shortMajorNumber();
        if (majorNumberComparison != 0) {
            return majorNumberComparison;
        }

        int shortMinorNumber = shortMinorNumber() - flVersion.shortMinorNumber();
        if (shortMinorNumber != 0) {
            return shortMinorNumber;
        }

        int majorComparison = this.major - flVersion.major;
        if (majorComparison != 0) {
            return majorComparison;
        }

        return this.build - flVersion.build;
    }

    public boolean equalWithinBuild(FlVersion flVersion, int nBuild) {
        // Names match case-insensitively and major must be equal. The builds may differ by up to
        // nBuild in either direction.
        if (name.equalsIgnoreCase(flVersion.name) && (this.major == flVersion.major)
                && (Math.abs(this.build - flVersion.build) <= nBuild)) {
            return true;
        }
        return false;
    }

    /**
     * Check if this version is later than the given version
     *
     * @param flVersion The version you want to check
     * @return <ul>
     *     <li><code>True</code> if this is indeed the later version,</li>
     *     <li><code>False</code> if not </li>
     *     </ul>
     */
    public boolean isLaterThan(FlVersion flVersion) {
        if (this.compareTo(flVersion) > 0) {
            return true;
        }
        return false;
    }

    /**
     * Outside development mode, remove the first " (xxx)" part from the versionString
     * when it is followed by another " (xxx)" part.
     */
    public static String removeVersionModifier(String versionString) {
        if (!SystemUtil.isDevelop() && versionString != null) {
            int firstParen = versionString.indexOf(" (");
            if (firstParen > 0) {
                // Example: "A (dev) (Build: 1)" becomes "A (Build: 1)". Text without a second ")
                // (" after the first " (" is returned unchanged, and a " (" at index 0 is left
                // alone.
                int secondParen = versionString.indexOf(") (");
                if (secondParen > firstParen)
                    versionString = versionString.substring(0, firstParen)
                            + versionString.substring(secondParen + 1);
            }
        }
        return versionString;
    }

}
