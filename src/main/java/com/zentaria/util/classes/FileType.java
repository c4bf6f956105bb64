package com.zentaria.util.classes;

import com.zentaria.util.methods.FlLocale;
import com.zentaria.util.methods.FlStringUtil;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;
import java.util.StringJoiner;
import java.util.function.BiFunction;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * The interface FileType represents a type of file with regard to its file
 * extensions. Additionally, methods for generating appropriate strings
 * based on the extensions, such as descriptions and filter strings, are provided.
 */
public interface FileType extends FileFilter {
  /**
   * I/O type of a {@link FileType}
   */
  enum IOType {
    /* The file type is designed for directories only */
    DIRECTORY,
    /* The file type is purely for files */
    FILE,
    /* The file type can match directories and/or files depending on the application */
    UNKNOWN
  }

  /**
   * Gets the name of this file type
   * @return The name (unlocalized)
   */
  String getName();

  /**
   * Gets the resource key used to figure out the appropriate localized name for this file type.
   * @return The resource key
   */
  String getResourceKey();

  /**
   * Gets the extensions belonging to this file type.
   * @return A list of file extensions.
   */
  Collection<String> getExtensions();

  /**
   * <p>Gets the compound extensions belonging to this file type.
   * </p><p>
   * Compound extensions are important in situations where multiple fake extensions
   * are placed at the front of the filename, such as when dealing with file archives, e.g. "tar.gz" files. A file named
   * filename.x.y.z will have file extension "z" and compound extension "x.y". An extension like "y.z"
   * is not a compound extension.
   * </p>
   * @return list of compound extensions
   */
  Collection<String> getCompoundExtensions();

  /**
   * Gets the I/O type
   * @return the I/O type
   */
  IOType getType();

  /**
   * Whether the type contains directories
   * @return {@code true} if the type can contain directories, {@code false} otherwise
   */
  boolean acceptsDirectories();

  /**
   * Gets the file type description (including patterns, if possible)
   *
   * @return A file type description such as {@code Java Source (*.java)}
   */
  default String getDescription() {
    // Patterns are shown by default, with the name localized.
    return getDescriptionWithPatterns(true);
  }

  /**
   * Gets the file type description (including patterns, if possible)
   *
   * @param localized controls if the name is localized
   * @return A file type description such as {@code Java Source (*.java)}
   */
  default String getDescriptionWithPatterns(boolean localized) {
    String name = getLocalizedName(localized);
    // Either kind of extension is enough to build a pattern list. Plain extensions are listed
    // first, then compound ones as "*.x.*".
    if (!getExtensions().isEmpty() || !getCompoundExtensions().isEmpty()) {
      // Set up the pattern string, cut off with "..." when it gets too long
      List<String> patterns = Stream
              .concat(
                      getExtensions().stream().map("*."::concat),
                      getCompoundExtensions().stream().map(ext -> "*." + ext + ".*"))
              .collect(Collectors.toList());
      // StringJoiner.length() counts the "(" and ")" too, so an empty joiner already has length 2.
      StringJoiner sj = new StringJoiner("; ", "(", ")");
      // This limits the name plus the pattern group, not the whole label.
      final int maxLabelLength = 42; // Maximum number of characters
      for (String str : patterns) {
        // The length is checked before each add, so the last pattern added can push the label past
        // 42 characters. "..." shows that later patterns were dropped. A name longer than 40
        // characters gets "(...)" straight away.
        if ((name.length() + sj.length()) > maxLabelLength) {
          sj.add("...");
          break;
        }
        sj.add(str);
      }

      name += ' ' + sj.toString();
    } else {
      // If no extensions, just attach wildcard
      name += " (*.*)";
    }
    return name;
  }

  /**
   * Gets the localized name of the file type
   * @param localized controls the name - if {@code false}, the names are in english, otherwise correct localized names are used
   * @return the (possibly) localized name
   * @see #getName()
   */
  default String getLocalizedName(boolean localized) {
    // The base lookup goes through FlLocale with the resource key. FileTypeImpl uses its own
    // localizer instead.
    return FlLocale.getString(getResourceKey(), localized);
  }

  /**
   * <p>Gets the primary (first) file extension belonging to this file type.</p>
   * <p>WARNING: The returned value is "*" if file extensions are absent (not to be used in a filename)!</p>
   * @return Any file extension belonging to this file type, without period '.' prefix.
   */
  default String getDefaultExtension() {
    // The first extension in collection order is used, so the order of getExtensions() decides the
    // default.
    return getExtensions().stream().findFirst().orElse("*");
  }

  /**
   * <p>Gets a filename combined with a default file extension.
   * The default extension is only added if the filename does not already end with an extension
   * (or contain a compound extension) belonging to this file type.</p>
   * @param filename A valid filename.
   * @return a filename guaranteed to have an extension belonging to this file type.
   */
  default String withDefaultExtension(String filename) {
    // With no extensions nothing is appended, so "*" never reaches a filename here.
    if ( getExtensions().isEmpty() ) {
      return filename;
    }
    // Matching ignores case. Locale.ENGLISH keeps case mapping independent of the user's default
    // locale.
    String lower = filename.toLowerCase(Locale.ENGLISH);
    // Check normal extensions
    boolean complete = getExtensions().stream().anyMatch(ext -> lower.endsWith("." + ext.toLowerCase(Locale.ENGLISH)));
    // Check compound extensions
    complete |= getCompoundExtensions().stream().anyMatch(str -> {
      // Use the last occurrence
      String ext = "." + str + ".";
      // A compound extension "x.y" is searched as ".x.y.", so it must be followed by a further
      // extension. For "a.tar.gz" and "tar", ".tar." is found at index 1. That is not 8 - 5 = 3,
      // so the name counts as complete. "a.tar." ends in the match and does not count.
      int idx = lower.lastIndexOf(ext);
      return idx != -1 && idx != lower.length() - ext.length();
    });
    if (complete) {
      return filename;
    }
    // The list is non-empty here, so this equals getDefaultExtension().
    String ext = getExtensions().iterator().next();
    return filename + '.' + ext;
  }

  /**
   * Gets the filter string to use for dialog boxes.
   * @return The filter string where multiple file extensions is separated by ';' characters.
   * Default is "*.*".
   */
  default String getFilterString() {
    // Patterns are joined with a bare ";", unlike the "; " used in the description.
    String str = Stream
            .concat(
                    getExtensions().stream().map("*."::concat),
                    getCompoundExtensions().stream().map(ext -> "*." + ext + ".*"))
            .collect(Collectors.joining(";"));
    return str.isEmpty() ? "*.*" : str;
  }

  /**
   * Returns the same type but with the provided extensions removed
   * @param others the FileTypes to subtract
   * @return a new type object if any extensions were removed, otherwise this type.
   */
  default FileType withoutExtensions(Collection<? extends FileType> others) {
    // An empty collection returns this same object rather than a copy.
    if (others.isEmpty()) {
      return this;
    }
    // Get a mutable list of the extensions
    List<String> exts = new ArrayList<>(getExtensions());
    List<String> compound = new ArrayList<>(getCompoundExtensions());
    for (FileType o : others) {
      // removeAll matches exactly, so case matters. It drops every duplicate of a removed
      // extension.
      exts.removeAll(o.getExtensions());
      compound.removeAll(o.getCompoundExtensions());
    }
    // A change is detected only by size, so a type whose lists shrink is always replaced.
    boolean changed = exts.size() != getExtensions().size() || compound.size() != getCompoundExtensions().size();
    // The result is always a FileTypeImpl, so it is FILE-typed and localizes through
    // FlLocale::getString, whatever this type did.
    return changed ? new FileTypeImpl(getName() + "_modified", getResourceKey(), exts, compound, FlLocale::getString) : this;
  }

  /**
   * Finds a file type which matches the provided file
   * @param file the file
   * @param type the type of the file, if {@link IOType#UNKNOWN} then all types are tested
   * @param types the file types to check
   * @return An file type that matches the provided file, if any
   */
  static Optional<FileType> findMatching(File file, IOType type, Stream<FileType> types) {
    // findFirst means the stream order decides which type wins when several match. UNKNOWN skips
    // the I/O type filter.
    return types
            .filter(typ -> (type == IOType.UNKNOWN || typ.getType() == type) && typ.accept(file))
            .findFirst();
  }

  /**
   * Finds a file type of any I/O type which matches the provided path
   * @param path the path to test
   * @param types the file types to check
   * @return An file type that matches the provided file, if any
   */
  static Optional<FileType> findMatchingPath(String path, Collection<FileType> types) {
    // Building a File from the path does not touch the file system, so the path need not exist.
    return findMatching(new File(path), IOType.UNKNOWN, types.stream());
  }

  /**
   * Finds a file type of any I/O type which matches the provided file
   * @param file the file to test
   * @param types the file types to check
   * @return An file type that matches the provided file, if any
   */
  static Optional<FileType> findMatchingFile(File file, Collection<FileType> types) {
    return findMatching(file, IOType.UNKNOWN, types.stream());
  }

  /**
   * Gets the index of the first type of a file type array which matches the filename
   * @param types The list of supported file types.
   * @param filename A filename
   * @return the index of the first match. Returns 0 if no extension exists or if no match could be found.
   */
  static int indexOfMatchingType(FileType[] types, String filename) {
    String ext = FlStringUtil.getExtension(filename, IOType.FILE);
    // A missing extension returns 0, the same as no match and as a match at index 0, so callers
    // cannot tell these apart.
    if (ext == null || ext.isEmpty()) {
      return 0;
    }
    for (int i = 0; i < types.length; ++i) {
      // contains matches exactly, so "JAVA" does not match a type listing "java".
      if (types[i].getExtensions().contains(ext)) {
        return i;
      }
    }

    return 0;
  }

  /**
   * Creates a new file type using the provided arguments
   * @param name the not localized name
   * @param resourceKey the resource key of the name
   * @param extensions the extensions without dot
   * @param localizer the localizer
   * @return a new FileType
   */
  static FileType create(
          String name,
          String resourceKey, List<String> extensions,
          BiFunction<String, ? super Boolean, String> localizer) {
    // Types made here never have compound extensions.
    return new FileTypeImpl(name, resourceKey, extensions, Collections.emptyList(), localizer);
  }

  /**
   * Implementation class for {@link FileType}
   */
  final class FileTypeImpl implements FileType {
    private final String name;
    private final String resourceKey;
    private final List<String> extensions;
    private final List<String> compoundExtensions;
    private final BiFunction<String, ? super Boolean, String> localizer;

    private FileTypeImpl(String name, String rsrc, List<String> extensions, List<String> compoundExtensions, BiFunction<String, ? super Boolean, String> localizer) {
      this.localizer = localizer;
      // A null name or resource key fails here with NullPointerException.
      this.name = Objects.requireNonNull(name);
      this.resourceKey = Objects.requireNonNull(rsrc);
      // Both lists are copied and wrapped, so later changes to the caller's lists do not reach
      // this type. The getters return read-only views.
      this.extensions = Collections.unmodifiableList(new ArrayList<>(extensions));
      this.compoundExtensions = Collections.unmodifiableList(new ArrayList<>(compoundExtensions));
    }

    @Override
    public String getName() {
      return name;
    }

    @Override
    public String getResourceKey() {
      return resourceKey;
    }

    @Override
    public String getLocalizedName(boolean localized) {
      // The stored resourceKey is passed to the localizer.
      return localizer.apply(resourceKey, localized);
    }

    public List<String> getExtensionList() {
      return extensions;
    }

    @Override
    public IOType getType() {
      // Instances are always FILE-typed and never accept directories.
      return IOType.FILE;
    }

    @Override
    public boolean acceptsDirectories() {
      return false;
    }

    public List<String> getCompoundExtensionList() {
      return compoundExtensions;
    }

    @Override
    public boolean accept(File pathname) {
      String str = FlStringUtil.getExtension(pathname, getType());
      // No extension means no match.
      if (str == null) {
        return false;
      }
      // Check normal
      if (getExtensionList().stream().anyMatch(str::equalsIgnoreCase)) {
        return true;
      }
      // Check extensions that contain a period against the end of the filename
      String filename = pathname.getName().toLowerCase(Locale.ENGLISH);
      // Dotted extensions such as "tar.gz" are tested against the end of the lower-cased name. The
      // extension itself is not lower-cased, so it matches only when stored in lower case.
      if (extensions.stream().anyMatch(ext -> ext.contains(".") && filename.endsWith("." + ext))) {
        return true;
      }
      // Check compound extensions, which must be followed by a further extension
      return compoundExtensions.stream().anyMatch(ext -> {
        String c = "." + ext.toLowerCase(Locale.ENGLISH) + ".";
        int idx = filename.lastIndexOf(c);
        return idx != -1 && idx != filename.length() - c.length();
      });
    }

    @Override
    public Collection getExtensions() {
      return getExtensionList();
    }

    @Override
    public Collection getCompoundExtensions() {
      return getCompoundExtensionList();
    }
  }
}
