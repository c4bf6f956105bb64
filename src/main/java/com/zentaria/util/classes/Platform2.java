/*
 * Maps an architecture code to a display name, ignoring case. The Windows and Linux codes are
 * looked up through FlLocale, and the macOS codes get fixed English text. An unknown code throws,
 * and currentPlatformName catches that and returns the raw code instead.
 */
package com.zentaria.util.classes;

import com.zentaria.systemutils.SystemUtil;
import com.zentaria.util.methods.FlLocale;

/**
 * Utility methods for platform architecture names.
 */
public class Platform2 {
	public static String platformName (String architecture) {
		if (architecture.equalsIgnoreCase("glnxarm64")) return FlLocale.getString("X[platform]_arm64bit#Linux");
		if (architecture.equalsIgnoreCase("macarm64")) return "macOS, Apple silicon";
		if (architecture.equalsIgnoreCase("win64")) return FlLocale.getString("X[platform]_64bit#Windows");
		if (architecture.equalsIgnoreCase("winarm64")) return FlLocale.getString("X[platform]_arm64bit#Windows");
		if (architecture.equalsIgnoreCase("glnxa64")) return FlLocale.getString("X[platform]_64bit#Linux");
		if (architecture.equalsIgnoreCase("maci64")) return "macOS, Intel 64-bit";
		// Any code not matched above ends here, with the code itself as the exception message.
		throw new IllegalArgumentException(architecture);
	}
	public static String currentPlatformName () {
		try { return platformName(SystemUtil.getArchName()); }
		catch (IllegalArgumentException ex) { return SystemUtil.getArchName(); }
	}
}
