package com.zentaria.util.classes;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Objects;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses a string into a {@link PathString}.
 * <p>
 * Can parse strings in one of the following formats:
 * <ul>
 * <li>A filesystem path rooted at a drive, e.g. <code>C:\foo\bar.txt</code>
 * <li>A drive-relative filesystem path, e.g. <code>C:foo\bar.txt</code>
 * <li>A filesystem path rooted at a path separator, e.g.
 * <code>\Windows\notepad.exe</code>
 * <li>A UNC path, e.g. <code>\\local-host\home-directory\</code>
 * <li>A relative filesystem path, e.g. <code>.\Users&#92;user</code>
 * </ul>
 */
public class PathParser {
    
    /**
     * A drive letter, a colon and either separator. The remainder may be empty, as in "C:\".
     */
    private static final Pattern DRIVE_ABSOLUTE_PATTERN = Pattern.compile("([a-zA-Z]:[/\\\\])(.*)");
    
    /**
     * The lookahead rejects drive-absolute input, so this only matches forms like "C:" or "C:foo".
     */
    private static final Pattern DRIVE_RELATIVE_PATTERN = Pattern.compile("(?![a-zA-Z]:[/\\\\])([a-zA-Z]:)(.*)");

    private static final Pattern SEPARATOR_PATTERN = Pattern.compile("\\\\|/");
    
    private PathParser(){}
    
    /**
     * Parses the string into a {@link PathString} object.
     *
     * @param path
     *            The path string to parse
     * @return A {@link PathString} object containing the parsed result
     */
    public static PathString parse( String path) {
        Objects.requireNonNull(path, "path");

        // Order matters. UNC must come before slash-rooted, since "\\host\share" also starts with
        // a separator. Drive-absolute comes before drive-relative.
        Iterator<Function<String,PathString>> iterator = Arrays.<Function<String,PathString>>asList(
                PathParser::parseUnc,
                PathParser::parseDriveAbsolute, 
                PathParser::parseDriveRelative, 
                PathParser::parseSlashRooted
                ).iterator();
        while (iterator.hasNext()) {
            PathString result = iterator.next().apply(path);
            if (result != null) {
                return result;
            }
        }
        
        // This fallback also covers the empty string.
        return new PathString(null, path, PathString.PathType.RELATIVE);
    }
    
    /**
     * Either separator type is accepted and they may be mixed. For example, "\\host\share\dir"
     * gives root "\\host\share\" and tail "dir". Here baseOffset goes 2, then 7 after the host
     * separator, then 13 after the share separator.
     */
    private static PathString parseUnc( String path) {
        int baseOffset = 0;
        String rest = path;
        int len = path.length();
        if (rest.startsWith("\\\\") || rest.startsWith("//")) {
            baseOffset += 2;
            rest = path.substring(2, path.length());
            int start = findStart(SEPARATOR_PATTERN, rest);
            if (start > -1) {
                baseOffset += (start + 1);
                if (baseOffset < len) {
                    char c = rest.charAt(start+1);
                    if (c == '/' || c == '\\') {
                        return null; // Following slash in UNC name
                    }
                }
                String sharePart = rest.substring(start + 1, rest.length());
                start = findStart(SEPARATOR_PATTERN, sharePart);
                if (start > -1) {
                    baseOffset += (start + 1);
                } else if (baseOffset == len) {
                    return null; // No share part, like \\host
                } else {
                    // This is "\\host\share", so the whole string is the root and the tail is
                    // empty.
                    baseOffset = len; // No separator after the share name
                }
                String root = path.substring(0, baseOffset);
                String tail = path.substring(baseOffset, len);
                return new PathString(root, tail, PathString.PathType.UNC);
            }
        }
        return null;
    }
    
    private static PathString parseDriveAbsolute( String path) {
        Matcher m = DRIVE_ABSOLUTE_PATTERN.matcher(path);
        if (m.matches()) {
            String drive = m.group(1);
            String rest = m.group(2);
            if (drive != null) {
                if (rest == null) {
                    rest = "";
                }
                return new PathString(drive, rest, PathString.PathType.DRIVE_ABSOLUTE);
            }
        }
        return null;
    }
    
    private static PathString parseDriveRelative(String path) {
        Matcher m = DRIVE_RELATIVE_PATTERN.matcher(path);
        if (m.matches()) {
            String drive = m.group(1);
            String rest = m.group(2);
            if (drive != null) {
                if (rest == null) {
                    rest = "";
                }
                return new PathString(drive, rest, PathString.PathType.DRIVE_RELATIVE);
            }
        }
        return null;
    }
    
    private static PathString parseSlashRooted(String path) {
        if (path.startsWith("\\") || path.startsWith("/")) {
            String root = path.substring(0, 1);
            String rest = path.substring(1, path.length());
            return new PathString(root, rest, PathString.PathType.SLASH_ROOTED);
        }
        return null;
    }
    
    /**
     * Returns the index of the first match, or -1 if there is none.
     */
    private static int findStart(Pattern p, CharSequence string) {
        Matcher m = p.matcher(string);
        if (m.find()) {
            return m.start();
        }
        return -1;
    }
    
}
