/*
 * Represents a path as an optional prefix (null when absent), the rest of the path and a PathType,
 * with parsing done by PathParser. resolve takes the parent of this path and resolves the parsed
 * argument against it by type. UNC and drive-absolute arguments replace the base, slash-rooted
 * ones take over the base's prefix, and relative ones are appended using a separator copied from
 * the base. Instances are immutable: each step builds a new PathString or reparses a combined
 * string, and toFullPath joins the prefix and path back together.
 */
package com.zentaria.util.classes;

import java.util.Arrays;
import java.util.Objects;
import java.util.StringJoiner;

/**
 * A path split into an optional prefix, the path itself and its path type,
 * which can be resolved against other paths.
 */
public class PathString {
    private final String prefix;
    private final String path;
    private final PathType type;

    /**
     * Package-private; prefix may be null, but path and type must not be.
     */
    PathString(final String prefix, final String path, final PathType type) {
        Objects.requireNonNull(path, "path");
        Objects.requireNonNull(type, "type");

        this.prefix = prefix;
        this.path = path;
        this.type = type;
    }

    public String getPrefix() {
        return this.prefix;
    }

    public String getPath() {
        return this.path;
    }

    public PathType getType() {
        return this.type;
    }

    /**
     * Resolves against the parent, not against this path itself; e.g. with null prefix and path
     * a/b/c, the parent path is a/b/, and an argument parsed as RELATIVE with path d yields a/b/d.
     * When there is no parent, the parsed argument is returned unchanged.
     */
    public PathString resolve(final String o) {
        Objects.requireNonNull(o, "other");
        final PathString parent = getParent();
        if (parent != null) {
            return parent.resolveAgainst(parse(o));
        } else {
            return parse(o);
        }
    }

    /**
     * An argument with no prefix and an empty path leaves the base unchanged in resolveAgainst.
     */
    private boolean isEmpty() {
        if (this.prefix == null && this.path.isEmpty()) {
            return true;
        }
        return false;
    }

    /**
     * Trailing separators are stripped before the last segment is dropped; e.g. a/b// becomes a/
     * with the separator kept. A bare segment with no prefix has no parent, while one with a
     * prefix gives that prefix with an empty path.
     */
    private PathString getParent() {
        if (this.path.isEmpty()) {
            // no parent
            return null;
        }
        final String shortenedPath = stripTrailingSeparators(this.path);
        final String newPath = parentPrefix(shortenedPath);
        if (newPath.isEmpty() && this.prefix == null) {
            // no parent
            return null;
        } else {
            return new PathString(this.prefix, newPath, this.type);
        }
    }

    private PathString resolveAgainst(final PathString o) {
        Objects.requireNonNull(o, "other");
        if (o.isEmpty()) {
            return this;
        }
        switch (o.type) {
            case UNC:
            case DRIVE_ABSOLUTE:
                return o;
            case DRIVE_RELATIVE:
                return resolveDriveRelative(o);
            case SLASH_ROOTED:
                return resolveSlashRooted(o);
            case RELATIVE:
                return resolveRelative(o);
            default:
                throw new IllegalArgumentException(
                        "Internal error. Unable to resolve for path type: " + o.type);
        }
    }

    /**
     * The last character of this prefix is removed before the case-insensitive comparison with the
     * other prefix. Only on a match is the other path appended as a relative path; otherwise it is
     * returned as is.
     */
    private PathString resolveDriveRelative(final PathString o) {
        if (o.type != PathType.DRIVE_RELATIVE) {
            throw new IllegalArgumentException("Internal error. Other path is not of drive relative type: " + o);
        }
        if (this.type == PathType.DRIVE_RELATIVE) {
            return o;
        }
        if (this.prefix == null) {
            return o;
        }
        if (!this.prefix.substring(0, this.prefix.length() - 1).equalsIgnoreCase(o.prefix)) {
            // no match on drive letters
            return o;
        }
        return resolveRelative(o);
    }

    private PathString resolveRelative(final PathString o) {
        if (!o.type.equals(PathType.RELATIVE) && !o.type.equals(PathType.DRIVE_RELATIVE)) {
            throw new IllegalArgumentException("Internal error. Other path is not of relative type: " + o);
        }

        // A combined string that begins with a double separator is reparsed after joining, rather
        // than built directly, so its type is determined again.
        final String combinedPath = (this.prefix != null ? this.prefix : "") + this.path;

        // did we end up with an UNC path?
        if (combinedPath.startsWith("\\\\") || combinedPath.startsWith("//")) {
            // simply concat the paths
            if (combinedPath.endsWith("\\") || combinedPath.endsWith("/")) {
                return parse(combinedPath + o.path);
            }
            final String filesep = lastSeparator(this.prefix + this.path);
            return parse(combinedPath + filesep + o.path);
        } else {
            // default: simply concat the paths, ensuring a path separator character
            if (combinedPath.endsWith("\\") || combinedPath.endsWith("/") || this.type == PathType.DRIVE_RELATIVE) {
                return new PathString(this.prefix, this.path + o.path, this.type);
            }
            // Uses this path's last separator, or / when it has none.
            final String filesep = lastSeparator(this.prefix + this.path);
            return new PathString(this.prefix, this.path + filesep + o.path, this.type);
        }
    }

    private PathString resolveSlashRooted(final PathString o) {
        if (o.type != PathType.SLASH_ROOTED) {
            throw new IllegalArgumentException("Internal error. Other path is not of slash rooted type: " + o);
        }
        // resulting path is drive absolute, if this path has the drive letter information
        if (this.type == PathType.DRIVE_RELATIVE) {// has drive letter part
            // Prefixes are joined and the result becomes DRIVE_ABSOLUTE, since the drive comes
            // from the base and the root comes from the other path.
            return new PathString(this.prefix + o.prefix, o.path, PathType.DRIVE_ABSOLUTE);
        }
        // include drive letter information from this path, if it exists
        if (this.type == PathType.DRIVE_ABSOLUTE || this.type == PathType.UNC) {
            return new PathString(this.prefix, o.path, this.type);
        }
        // other path is slash rooted, we don't have a preexisting path
        return o;
    }

    public String toFullPath() {
        final StringBuilder sb = new StringBuilder();
        sb.append(this.prefix != null ? this.prefix : "");
        sb.append(this.path);
        return sb.toString();
    }

    @Override
    @Deprecated
    public String toString() {
        // Produces e.g. [,a/b,RELATIVE] for a null prefix.
        final StringJoiner fields = new StringJoiner(",", "[", "]");
        fields.add(this.prefix != null ? this.prefix : "");
        fields.add(this.path);
        fields.add(this.type.name());
        return fields.toString();
    }

    public static PathString parse(final String path) {
        return PathParser.parse(path);
    }

    /**
     * Picks whichever of / or \ occurs last; e.g. a\b/c gives /. A path with neither also gives /.
     */
    private static String lastSeparator(final String path) {
        int index = -1;
        for (final String separator : Arrays.asList("/", "\\")) {
            index = Math.max(index, path.lastIndexOf(separator));
        }
        if (index == -1) {
            return "/";
        } else {
            return String.valueOf(path.charAt(index));
        }
    }

    /**
     * E.g. a/b\/ gives a/b; a string made only of separators gives the empty string.
     */
    private static String stripTrailingSeparators(final String path) {
        int i = path.length() - 1;
        while (i >= 0) {
            final char ch = path.charAt(i);
            if (ch != '/' && ch != '\\') {
                break;
            }
            i--;
        }
        return path.substring(0, i + 1);
    }

    /**
     * Keeps everything up to and including the last separator; e.g. a/b/c gives a/b/, and a string
     * with no separator gives the empty string.
     */
    private static String parentPrefix(final String path) {
        int i = path.length() - 1;
        while (i >= 0) {
            final char ch = path.charAt(i);
            if (ch == '/' || ch == '\\') {
                break;
            }
            i--;
        }
        return path.substring(0, i + 1);
    }

    public enum PathType {
        UNC, DRIVE_ABSOLUTE, DRIVE_RELATIVE, SLASH_ROOTED, RELATIVE
    }
}
