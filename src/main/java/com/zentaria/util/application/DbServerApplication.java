/*
 * Starts the model manager database server from the command line. main parses the arguments with
 * CommandLineArgs.parseArgs, then checks the cs.help and cs.version properties and only prints
 * when either is set. Otherwise it fixes the port mode, fills in default log directory and file
 * prefix properties, and extends jdk.logger.packages. It then passes the remaining arguments to
 * startServer on a new instance, whose overrides supply the port, server home and help and version
 * output.
 */
package com.zentaria.util.application;

import com.zentaria.systemutils.SystemUtil;
import com.zentaria.util.classes.FlVersion;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

public class DbServerApplication extends ServerApplication {

	@Override
	public void doDisplayHelp(StringWriter sw) {
		// The supplied writer is not used; the usage text goes straight to standard output.
		printUsage();
	}

	@Override
	public void doDisplayVersion(StringWriter sw) {
		printVersionInfo();
	}

	@Override
	public int getPort() {
		// Defaults to 8181; a non-empty cs.port property replaces it, so cs.port=9000 gives 9000.
		// A non-numeric value makes Integer.parseInt throw NumberFormatException.
		int defaultPort = 8181;
		String portProp = System.getProperty("cs.port");
		if (portProp != null && portProp.length() > 0)
			defaultPort = Integer.parseInt(portProp);
		return defaultPort;
	}


	@Override
	protected Path getServerHome() throws IOException {
		// Resolves to bin/servers/dbserver under the root returned by SystemUtil.getCsRoot.
		return Paths.get(SystemUtil.getCsRoot(), "bin", "servers", "dbserver");
	}

    public static void main(String[] args) {
        try {
            List<String> realArgs = CommandLineArgs.parseArgs(args);
            // Help and version are read from system properties after parseArgs, not from args.
            // Each one prints and returns without starting the server, and help wins when both are
            // set.
            if ((System.getProperty("cs.help") != null) || (System.getProperty("cs.h") != null)) {
				printUsage();
				return;
            }
            if ((System.getProperty("cs.version") != null) || (System.getProperty("cs.v") != null)) {
                printVersionInfo();
                return;
            }
            System.setProperty("cs.fixedport", "on");
            // Each default applies only when the property is unset, so an explicit value wins. The
            // default log directory is the logs folder under the path from getPrefsPath.
            if (System.getProperty("cs.modelmanager.server.logdir") == null) {
                Path prefsPath = getPrefsPath();
                Path logPath = prefsPath.resolve("logs");
                System.setProperty("cs.modelmanager.server.logdir", logPath.toString());
            }
            if (System.getProperty("cs.modelmanager.server.logfileprefix") == null) {
                System.setProperty("cs.modelmanager.server.logfileprefix", "modelmanagerserver.");
            }
			// Runs before startServer so the extended logger package list is already set when the
			// server starts.
			addJdkLoggerPackages();
            new DbServerApplication().startServer(realArgs.toArray(new String[0]));
        } catch (IllegalStateException ise) {
			ise.printStackTrace();
		} catch (Throwable t) {
            t.printStackTrace();
        }
    }

	private static Path getPrefsPath() {
		String prefsDir = System.getProperty("cs.prefsdir");
		// cs.prefsdir may be null and is passed on unchanged together with the server settings
		// type.
		String absolutePath = SystemUtil.getSettingsDirName(SystemUtil.SettingsDirectoryType.MODEL_MANAGER_SERVER, prefsDir);
        return Paths.get(absolutePath);
	}

	public static void addJdkLoggerPackages() {
        String currentValue = System.getProperty("jdk.logger.packages");
		// Appends to any existing value instead of replacing it. For example, "a.b" becomes
		// "a.b,com.zentaria.dbutil.services,…,com.sun.proxy".
		currentValue = currentValue != null ? currentValue + "," : "";
        currentValue += "com.zentaria.dbutil.services,com.zentaria.dbutil.serviceregistry,com.zentaria.dbserver.servletbridge.platform.services,com.sun.proxy";
        System.setProperty("jdk.logger.packages", currentValue);
    }

    private static void printUsage() {
		// The text is built in a StringWriter and printed with one call. Only the command name in
		// the usage line depends on SystemUtil.isWindows.
		StringWriter usage = new StringWriter();
		try (PrintWriter ps = new PrintWriter(usage)) {
			ps.println();
			if (SystemUtil.isWindows)
				ps.println("Usage: zentariamodelmanagerserver [options]");
			else
				ps.println("Usage: zentaria modelmanagerserver [options]");
			ps.println();
			ps.println("Options: ");
			ps.println();
			ps.println("   -c             Path to license file");
			ps.println("   -comsolinifile Path to ini-file to use when launching");
			ps.println("   -h, -help      Show this help message");
			ps.println("   -port          Port number used by the server");
			ps.println("   -prefsdir      Path to preference directory");
			ps.println("   -tmpdir        Path to temporary file directory");
			ps.println("   -v, -version   Show version information");
		}
		System.out.println(usage.toString());
    }

    private static void printVersionInfo() {
		System.out.println(FlVersion.currentVersion().getProductFullName("Model Manager Server"));
    }
}
