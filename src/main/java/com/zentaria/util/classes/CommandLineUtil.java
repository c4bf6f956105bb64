package com.zentaria.util.classes;

import com.zentaria.systemutils.SystemUtil;

import java.io.File;
import java.util.Locale;

/**
 * Utility for forming command lines.
 * <p>
 * <i>All methods are static.</i>
 */
public class CommandLineUtil
{
    /**
     * Append a new entry, separated from previous entries by the path separator
     * and optionally quoted.
     */
    public static void appendArg(StringBuilder sb, String arg, boolean isFilePath)
    {
        // The separator goes only between entries. Example on Windows: appending a then b gives
        // "a";"b".
        if (0 < sb.length())
        {
            sb.append(File.pathSeparator);
        }
        if (isFilePath)
        {
            sb.append('\"');
        }
        sb.append(arg);
        if (isFilePath)
        {
            sb.append('\"');
        }
    }

    /**
     * As above, but quote only on Windows.
     */
    public static void appendArg(StringBuilder sb, String arg)
    {
        appendArg(sb, arg, SystemUtil.isWindows);
    }

    /**
     * Get the Java runtime executable path.
     */
    static public String getJavaExecutable()
    {
        StringBuilder sb = new StringBuilder();
        char separator = File.separatorChar;
        String javaRootPath = System.getProperty("cs.jreroot");
        // The property is used only when it names an existing directory; otherwise the path is
        // built under the install root.
        if (javaRootPath != null && new File(javaRootPath).isDirectory())
        {
            sb.append(javaRootPath);
        }
        else
        {
            // Lowercasing with Locale.ENGLISH keeps the arch name stable under locales with
            // special case rules.
            sb.append(SystemUtil.getCsRoot())
                .append(separator)
                .append("java")
                .append(separator)
                .append(SystemUtil.getArchName().toLowerCase(Locale.ENGLISH))
                .append(separator)
                .append("jre");
            // On Mac OS X the runtime home is under Contents/Home.
            if (SystemUtil.isMacOSX)
            {
                sb.append(separator)
                    .append("Contents")
                    .append(separator)
                    .append("Home");
            }
        }
        sb.append(separator)
            .append("bin")
            .append(separator)
            .append("java");
        if (SystemUtil.isWindows)
        {
            sb.append(".exe");
        }
        return sb.toString();
    }

    /**
     * Form the launcher executable command line from the launch directory.
     * @param flVersion the server version to be invoked
     */
    public static String[] getLauncherCommand(String flVersion) {
        return buildLauncherCommand(flVersion, SystemUtil.getLaunchDir());
    }

    /**
     * The launcher command that starts the given application.
     */
    public static String[] getZentariaCommand(String application) {
        return getLauncherCommand(application);
    }

    /**
     * Form a launcher command while providing an explicit path.
     * @param flVersion the server version to be invoked
     */
    public static String[] buildLauncherCommand(String flVersion, String path) {
        StringBuilder sb = new StringBuilder(path);
        sb.append(File.separator);
        // Windows puts the version in the executable name. Other systems pass it as a separate
        // argument, which is omitted when empty.
        if (SystemUtil.isWindows) {
            sb.append("zentaria").append(flVersion).append(".exe");
            return new String[]{sb.toString()};
        } else {
            sb.append("zentaria");
            if (flVersion.isEmpty()) {
                return new String[]{sb.toString()};
            } else {
                return new String[]{sb.toString(), flVersion};
            }
        }
    }
}
