/*
 * Maps platform tags to architecture tags, checks whether a name uses only Latin characters, and
 * picks the compact-path ini file name for the running system.
 */
package com.zentaria.util.installer;

import com.zentaria.systemutils.SystemUtil;

public class PlatformUtil {

    /**
     * Tests substrings in a fixed order and returns the first match, so a tag containing both
     * "_glnxa64" and "_linux" yields only arch.glnxa64. "_linux" yields both Linux tags and
     * "_maclnx" all four Linux and Mac tags, while null or unmatched tags give an empty array.
     */
    public static String[] getArchitectureTags(String platformTag) {
        if (platformTag == null) {
            return new String[0];
        } else if (platformTag.contains("_glnxa64")) {
            return new String[]{"arch.glnxa64"};
        } else if (platformTag.contains("_glnxarm64")) {
            return new String[]{"arch.glnxarm64"};
        } else if (platformTag.contains("_linux")) {
            return new String[]{"arch.glnxa64", "arch.glnxarm64"};
        } else if (platformTag.contains("_macosx")) {
            return new String[]{"arch.maci64", "arch.macarm64"};
        } else if (platformTag.contains("_maci64")) {
            return new String[]{"arch.maci64"};
        } else if (platformTag.contains("_macarm64")) {
            return new String[]{"arch.macarm64"};
        } else if (platformTag.contains("_maclnx")) {
            return new String[]{"arch.glnxa64", "arch.glnxarm64", "arch.maci64", "arch.macarm64"};
        } else if (platformTag.contains("_win64")) {
            return new String[]{"arch.win64"};
        }
        return new String[0];
    }
    
    public static boolean isBasicLatin(String name) {
        // Null or blank names count as Latin; otherwise each char must lie in Basic Latin or
        // Latin-1 Supplement, so "é" passes but "ā" fails.
        if (name == null || name.trim().length() == 0) {
            return true;
        }
        Character.UnicodeBlock basicLatin =
                Character.UnicodeBlock.BASIC_LATIN;
        Character.UnicodeBlock latin =
                Character.UnicodeBlock.LATIN_1_SUPPLEMENT;

        for (int i = 0; i < name.length(); i++) {
            Character.UnicodeBlock curBlock = Character.UnicodeBlock.of(name.charAt(i));

            if (!curBlock.equals(basicLatin)
                    && !curBlock.equals(latin)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Query to get the proper ini file for the compact path
     * @return the name of the ini file
     */
    public static String getCompactPathIni() {
        // ARM64 Linux is checked before Rosetta, so it takes precedence if both hold.
        if (SystemUtil.isARM64Linux) {
            return "compactPath_glnxarm64.ini";
        } else if (SystemUtil.useRosetta()) {
            return "compactPath_i64.ini";
        } else {
            return "compactPath.ini";
        }
	}
}
