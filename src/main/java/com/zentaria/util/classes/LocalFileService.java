package com.zentaria.util.classes;

import com.zentaria.systemutils.SystemUtil;
import com.zentaria.util.cluster.ClusterSupport;
import com.zentaria.util.exceptions.FlException;
import com.zentaria.util.file.FileAttributeUtil;
import com.zentaria.util.interfaces.FileScheme;
import com.zentaria.util.interfaces.FileSystemService;
import com.zentaria.util.interfaces.ValueSink;
import com.zentaria.util.internal.CsPlugin;
import com.zentaria.util.library.LibraryIndexer;
import com.zentaria.util.methods.FlFileUtil;
import com.zentaria.util.methods.FlStringUtil;
import com.zentaria.util.methods.ModelLauncher;
import com.zentaria.util.methods.PluginUtil;
import com.zentaria.util.methods.ZipUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Paths;
import java.nio.file.attribute.FileTime;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * Implementation of the {@link FileSystemService} interface that works
 * directly on the local file system.
 */
public class LocalFileService implements FileSystemService
{
  /**
   * Lazily created primary file service.
   */
  private static FileSystemService primaryInstance = null;

  /**
   * Lazily created secondary file service.
   */
  private static FileSystemService secondaryInstance = null;

  private static final String EQUATION_GENERATOR_PACKAGE = "com.zentaria.util.equationimagegenerator";
  private EquationImageFactory[] equationGenerators;

  /**
   * The registered file schemes; plugin:// is there from the start.
   */
  private final SchemeRegistry schemes = new SchemeRegistry();
  {
    schemes.register(PluginUtil.defaultService);
  }

  /**
   * Describes a single file system object as required by the
   * {@link FileSystemService#getFileDescriptor(String)} call.
   */
  public static class FileInfo
  {
    public String fileName;
    public String extension; // The file URI
    public String suffix; // file suffix
    public String parentPath; // The parent path, empty if there is none
    public String parentName; // The name of the parent directory, empty if there is none
    public String absolutePath;
    public long lastModified; // In milliseconds since January 1, 1970, 00:00:00 GMT, -1 if the file does not exist
    public long size; // -1 if there is no size
    public boolean isDirectory; // The descriptor points to a directory
    public boolean isEmptyDirectory;
    public boolean isArchive;
    public boolean isReadOnly; // The file exists but cannot be opened for writing
    public boolean isSymbolicLink;
    public boolean isAbsolute; // The path is absolute

    /**
     * The -1 values mark a missing file or an unknown size. All string fields stay null until
     * getFileDescriptor fills them.
     */
    public FileInfo()
    {
      this.size = -1;
      this.isEmptyDirectory = false;
      this.lastModified = -1;
    }
  }

  /**
   * Returns the primary file service, creating a local one if none is set.
   */
  public static FileSystemService getInstance()
  {
    // Passing null to setInstance makes the next call create a fresh local service.
    if (LocalFileService.primaryInstance == null)
      LocalFileService.primaryInstance = new LocalFileService();
    return LocalFileService.primaryInstance;
  }

  /**
   * Sets the service instance returned by {@code getInstance()}.
   *
   * @param singleton
   */
  public static void setInstance(final FileSystemService singleton)
  {
    LocalFileService.primaryInstance = singleton;
  }

  /**
   * Returns the secondary file service, creating a local one if none exists.
   */
  public static FileSystemService getSecondaryInstance()
  {
    if (LocalFileService.secondaryInstance == null)
      LocalFileService.secondaryInstance = new LocalFileService();
    return LocalFileService.secondaryInstance;
  }

  /**
   * Gets whether the file with the client path {@code from} can be copied to the
   * file with client path {@code to}.
   */
  @Override
  public boolean canCopyFile(String from, String to)
  {
    // Only the source decides; the target path is not checked.
    return FlFileUtil.canTransfer(from);
  }

  /**
   * Gets whether the file with the client path {@code from} can be moved to the
   * file with client path {@code to}.
   */
  @Override
  public boolean canMoveFile(String from, String to)
  {
    return FlFileUtil.canTransfer(from);
  }

  /**
   * Returns a {@link File} for the client path.
   *
   * @param clientPath   The client path.
   * @param promptString This string will be displayed when prompting for additional
   *                     information needed to resolve the URL, such as a server password.
   */
  @Override
  public File getCachedFile(String clientPath, String promptString)
  {
    final FileScheme scheme = getFileScheme(clientPath, promptString);
    return scheme != null ? scheme.resolveFile(clientPath) : new File(clientPath);
  }

  /**
   * Returns a {@link File} for the client path.
   *
   * @param clientPath   A client path URL string
   * @param promptString This string will be displayed when prompting for additional
   *                     information needed to resolve the URL, such as a server password.
   * @param update       Indicates whether the file is to be updated as a result of a
   *                     write from outside.
   */
  @Override
  public File getOrCreateFile(String clientPath, String promptString, boolean update)
  {
    // Only an update resolves the path through FlFileUtil; otherwise the path is wrapped as given.
    if (update)
      return FlFileUtil.resolveFile(clientPath);
    else
      return getCachedFile(clientPath, promptString);
  }

  /**
   * Save a file to the location specified by the value of the {@code clientPath}
   * parameter.
   *
   * @param file         File to save.
   * @param clientPath   A client path URL string.
   * @param promptString This string will be displayed when prompting for additional
   *                     information needed to resolve the URL, such as a server password.
   */
  @Override
  public void saveFile(File file, String clientPath, String promptString)
  {
    saveFileWithFlag(file, clientPath, promptString, true);
  }

  /**
   * @param file         File to save.
   * @param clientPath   A client path URL string.
   * @param promptString This string will be displayed when prompting for additional
   *                     information needed to resolve the URL, such as a server password.
   * @param canKeepFile  if true, the source file is deleted after it has been copied.
   */
  @Override
  public void saveFileWithFlag(File file, String clientPath, String promptString, boolean canKeepFile)
  {
    saveFileWithFlags(file, clientPath, promptString, canKeepFile, false);
  }

  /**
   * @param file                File to save.
   * @param clientPath          A client path URL string.
   * @param promptString        This string will be displayed when prompting for
   *                            additional information needed to resolve the URL.
   * @param canKeepFile         Same semantics as {@code saveFileWithFlag's}
   * @param mustCopyToExternalDirs not used by the local implementation.
   */
  @Override
  public void saveFileWithFlags(File file, String clientPath, String promptString, boolean canKeepFile, boolean mustCopyToExternalDirs)
  {
    final FileScheme scheme = getFileScheme(clientPath, promptString);
    if (scheme != null)
    {
      scheme.saveFile(file, clientPath, canKeepFile, mustCopyToExternalDirs);
      return;
    }
    try
    {
      final File newFile = new File(new File(clientPath).getAbsolutePath());
      final File oldFile = new File(file.getAbsolutePath() );
      // Absolute forms are compared so that "a.txt" and its absolute path count as the same file.
      // Saving a file onto itself skips both the copy and the delete, so the only copy is never
      // removed.
      if (! (oldFile.equals (newFile)))
      {
        FlFileUtil.copyFile(file, newFile);
        if (canKeepFile)
          file.delete();
      }
    }
    catch (IOException e)
    {
      // The "#" prefix is kept in front of the I/O message.
      throw new FlException("#" + e.getMessage(), e);
    }
  }

  @Override
  public void saveFiles(List<Pair<String, File>> files, String promptString, boolean canKeepFile,
                        boolean mustCopyToExternalDirs)
  {
    for (Pair<String, File> file : files)
      saveFileWithFlags(file.second(), file.first(), promptString, canKeepFile, mustCopyToExternalDirs);
  }

  @Override
  public void setFileTimestamp(String clientPath, FileTime lastModifiedTime, String promptString)
  {
    Objects.requireNonNull(clientPath, "clientPath");
    Objects.requireNonNull(lastModifiedTime, "lastModifiedTime");
    try
    {
      Files.setLastModifiedTime(Paths.get(clientPath), lastModifiedTime);
    }
    catch (IOException e)
    {
      throw new FlException(e);
    }
  }

  @Override
  public void setFileTimestamps(Collection<Pair<String, FileTime>> clientPaths, String modelTag)
  {
    Objects.requireNonNull(clientPaths, "clientPaths");
    Objects.requireNonNull(modelTag, "modelTag");
    // modelTag is passed on as the prompt string of each single call. One failure stops the loop,
    // and earlier timestamps stay changed.
    for (Pair<String, FileTime> e : clientPaths)
      setFileTimestamp(e.first(), e.second(), modelTag);
  }

  @Override
  public boolean deleteFile(String clientPath, String promptString)
  {
    File f = new File(clientPath);
    boolean fileRes;
    if (f.isFile())
    {
      if (f.delete())
        fileRes = true;
      else
        fileRes = false;
    }
    else
    {
      fileRes = false;
    }
    return fileRes;
  }

  /**
   * Store data in a file that can be accessed at {@code clientPath}.
   *
   * @param clientPath   A client path URL string.
   * @param data         Data to write to the file.
   * @param promptString This string will be displayed when prompting for additional
   *                     information needed to resolve the URL, such as a server password.
   * @param append       Set to true to append , that is, write the data to the end of any
   *                     existing file.
   */
  @Override
  public void writeLines(String clientPath, String[] data, String promptString, boolean append)
  {
    FlFileUtil.writeLines(clientPath,data,append,null);
  }

  /**
   * Store data in a file that can be accessed at {@code clientPath}.
   *
   * @param clientPath   A client path URL string.
   * @param data         Data to write to the file.
   * @param promptString This string will be displayed when prompting for additional
   *                     information needed to resolve the URL, such as a server password.
   * @param append       Set to true to append , that is, write the data to the end of any
   *                     existing file.
   * @param encoding     Encoding used, might be null
   */
  @Override
  public void writeLinesWithEncoding(String clientPath, String[] data, String promptString, boolean append, String encoding)
  {
    FlFileUtil.writeLines(clientPath,data,append,encoding);
  }

  @Override
  public File getModelFile(String clientPath, String promptString, boolean external)
  {
    return getModelFileWithOptions(clientPath, promptString, external, true);
  }

  /**
   * Returns a local file for reading. Files with non-ASCII paths are copied to a
   * temporary file with an ASCII name.
   */
  @Override
  public File getModelFileWithOptions(String clientPath, String promptString, boolean external, boolean transfer)
  {
    File file = null;
    final FileScheme scheme = getFileScheme(clientPath, promptString);
    if (scheme != null)
      return scheme.getExistingFile(clientPath, transfer);
    try
    {
      if (external)
        file = SystemUtil.resolveExternalFile(clientPath, null, null, true);
      else if (new File(clientPath).isFile())
        file = new File(clientPath);
      // The caller then gets a copy: writes to the returned file do not reach the original. The
      // file stays null when external is false and the path is not an existing regular file.
      if (file != null && FlStringUtil.isNonAscii(file.getAbsolutePath()))
      {
        try
        {
          File asciiFile = SystemUtil.createTempFile(FlStringUtil.removeNonAscii(file.getName()));
          FlFileUtil.copyFile(file, asciiFile);
          file = asciiFile;
        }
        catch (IOException e)
        {
          throw new FlException(e);
        }
      }
    }
    finally
    {
      // Cluster transfer runs in the finally block, after any ASCII copy, so it acts on the file
      // that is returned.
      if (transfer && SystemUtil.isCluster())
        file = ClusterSupport.transferFile(file);
    }
    return file;
  }

  @Override
  public File downloadFileToRecoveryFolder(String clientPath, ValueSink sink)
  {
    throw new UnsupportedOperationException("downloadFileToRecoveryFolder can only be used in client/server mode.");
  }

  /**
   * Resolves the client path to an absolute file path.
   *
   * @param clientPath     The client path.
   * @param template       This string will be displayed when prompting for additional information
   *                       needed to resolve the URL.
   * @param defaultName    A default name for the path.
   * @param defaultDirName A default directory for the path.
   * @param forceSketchy   Passed on when resolving the file.
   * @return The absolute path, or null if the file could not be resolved.
   */
  @Override
  public String buildFilePath(String clientPath, String template, String defaultName, String defaultDirName,
                              boolean forceSketchy)
  {
    final File file = SystemUtil.resolveExternalFile(clientPath, template, defaultName, forceSketchy);
    return file != null ? file.getAbsolutePath() : null;
  }

  /**
   * @param clientPath
   * @param write
   * @param promptString
   * @return always true.
   */
  @Override
  public boolean checkFileAccess(String clientPath, boolean write, boolean promptString)
  {
    return true;
  }

  /**
   * Always true
   */
  @Override
  public boolean isAvailable()
  {
    return true;
  }

  /**
   * Returns the user home directory.
   */
  @Override
  public String getDefaultDirectory()
  {
    return SystemUtil.getUserHome();
  }

  /**
   * Returns the name of the settings directory.
   */
  @Override
  public String getModelDirectory()
  {
    return SystemUtil.getSettingsDirName();
  }

  /**
   * Returns the default root directory of the local databases.
   */
  @Override
  public String getWorkingDirectory()
  {
    return SystemUtil.getDefaultLocalDatabasesDirRoot();
  }

  /**
   * Get things that are file system specific in a well defined order.
   */
  @Override
  public FileInfo getFileDescriptor(String file)
  {
    final FileInfo desc = new FileInfo();
    // ok is false for a null path and when a security manager denies the existence check. The
    // existence-based fields below then keep their "missing" values.
    boolean ok = file != null;

    if (ok)
    {
      try
      {
        ok = new File(file).exists();
      }
      catch (java.lang.SecurityException e)
      {
        ok = false;
      }
    }

    // Fields are filled from other methods of this service, so a subclass override changes the
    // descriptor too.
    desc.absolutePath = getDisplayPath(file, FileSystemService.NO_CONTEXT_SCHEMES_MSG);
    desc.isArchive = isFileWritable(file, FileSystemService.NO_CONTEXT_SCHEMES_MSG);
    desc.isAbsolute = isSameLocation(file, FileSystemService.NO_CONTEXT_SCHEMES_MSG);
    // The directory and read-only flags are only computed for an existing path.
    desc.isDirectory = ok && isFileInside(file, FileSystemService.NO_CONTEXT_SCHEMES_MSG);
    desc.isEmptyDirectory = ok && isTemporaryFile(file);
    desc.isReadOnly = ok && isFileSchemeAllowed(file, FileSystemService.NO_CONTEXT_SCHEMES_MSG);
    desc.fileName = resolvePath(file, FileSystemService.NO_CONTEXT_SCHEMES_MSG);
    desc.parentName = getShortFileName(file, FileSystemService.NO_CONTEXT_SCHEMES_MSG);
    desc.parentPath = getLocalizedFileName(file, FileSystemService.NO_CONTEXT_SCHEMES_MSG);
    // Size and modification time stay -1 for a missing path, matching the FileInfo defaults.
    desc.size = ok ? getFileSizeIn(file, FileSystemService.NO_CONTEXT_SCHEMES_MSG) : -1;
    desc.extension = getDirectoryName(file);
    final File theFile = new File(file);
    desc.lastModified = ok ? theFile.lastModified() : -1;
    if (!desc.isDirectory)
    {
      // The suffix is taken from the name after its last dot. A leading dot yields no suffix:
      // "a.txt" gives "txt", "x.tar.gz" gives "gz", ".bashrc" gives "". For directories suffix
      // stays null.
      int pos = desc.fileName.lastIndexOf('.');
      desc.suffix = pos > 0 ? desc.fileName.substring(pos+1) : "";
    }

    return desc;
  }

  /**
   * Returns the test URL when set in a test run.
   */
  @Override
  public String getFileBaseName(String file)
  {
    // In a test run with this system property set, the property value is returned for every file.
    if (SystemUtil.isRunningTest() && System.getProperty("cs.testmodelfileinterneturl") != null)
      return System.getProperty("cs.testmodelfileinterneturl");
    else
      return FlFileUtil.getBaseName(file);
  }

  /**
   * Get the number of bytes in a file.
   *
   * @return Number of bytes. -1 if there is no value.
   */
  @Override
  public long getFileSizeIn(String clientPath, String promptString)
  {
    final File f = new File(clientPath);
    if (f.exists())
      return f.length();
    else
      return -1;
  }

  @Override
  public String getParentDirectory(final String absolutePath, final String promptString)
  {
    return FlStringUtil.getExtension(absolutePath, FileType.IOType.FILE);
  }

  @Override
  public String getRelativePath(final String absolutePath, final String promptString)
  {
    final File f = new File(absolutePath);
    if (f.exists())
      return FlStringUtil.getExtension(f);
    else
      return null;
  }

  /**
   * Returns true if the file exists but cannot be opened for writing.
   *
   * @param clientPath
   * @param promptString
   * @return
   */
  @Override
  public boolean isFileSchemeAllowed(final String clientPath, final String promptString)
  {
    // Existence is read before the open below on purpose. Opening in "rw" mode creates a missing
    // file, so a path that did not exist beforehand still gives false.
    boolean canWrite = false;
    boolean exists;
    final File f = new File(clientPath);
    RandomAccessFile raf = null;
    try
    {
      exists = f.exists();
    }
    catch (java.lang.SecurityException e)
    {
      return false;
    }

    // Test writability by opening the file for reading and writing
    try
    {
      raf = new RandomAccessFile(f, "rw");
      canWrite = true;
    }
    catch (FileNotFoundException fileNotFoundException)
    {
      canWrite = false;
    }
    catch (java.lang.SecurityException e)
    {
      // Writing is denied by the security manager, so an existing file counts as read-only.
      return exists;
    }
    finally
    {
      if (raf != null)
      {
        try
        {
          raf.close();
        }
        catch (IOException e)
        {
        }
      }
    }

    // True only for a file that existed before the call and could not be opened for reading and
    // writing.
    return !canWrite && exists;
  }

  /**
   * Check if a path is absolute.
   *
   * @param path
   * @param promptString
   * @return
   */
  @Override
  public boolean isSameLocation(final String path, final String promptString)
  {
    return new File(path).isAbsolute();
  }

  @Override
  public String getDisplayPath(String clientPath, String promptString)
  {
    return new File(clientPath).getAbsolutePath();
  }

  @Override
  public String joinPath(String parent, String name, String promptString)
  {
    // A null name gives the parent's absolute path alone.
    return name != null ? new File(parent, name).getAbsolutePath() : new File(parent).getAbsolutePath();
  }

  /**
   * Returns the name of the file.
   *
   * @param clientPath
   * @return
   */
  @Override
  public String resolvePath(String clientPath, String promptString)
  {
    return new File(clientPath).getName();
  }

  /**
   * Returns the path unchanged.
   *
   * @param absolutePath
   * @param template
   * @return the given path
   */
  @Override
  public String getModelRelativePath(String absolutePath, String template)
  {
    return absolutePath;
  }

  /**
   * Returns the parent path, or an empty string if there is none.
   */
  @Override
  public String getLocalizedFileName(String clientPath, String promptString)
  {
    // A path without a parent, such as "a.txt", gives "". "/tmp/a.txt" gives "/tmp".
    String retVal = clientPath != null ? new File(clientPath).getParent() : null;
    if (retVal == null)
      retVal = "";
    return retVal;
  }

  /**
   * Returns the name of the parent directory, or an empty string if there is none.
   *
   * @param clientPath
   * @param promptString
   * @return
   */
  @Override
  public String getShortFileName(String clientPath, String promptString)
  {
    // "/tmp/a.txt" gives "tmp"; a path without a parent gives "".
    final File temp = clientPath != null ? new File(clientPath).getParentFile() :null;
    String shortPath = temp!=null ? temp.getName() :null;
    if(shortPath == null)
       shortPath = "";
    return shortPath;
  }

  /**
   * URI for the file specified.
   *
   * @param absolutePath a file
   * @return the URI as a string
   */
  @Override
  public String getDirectoryName(final String absolutePath)
  {
    // Resolve the URI inside a privileged block.
    CsPermission.check(CsPermission.DO_PRIVILEGED);
    final String toUri = absolutePath;
    // The URI is built inside a privileged block, after the permission check above. An existing
    // directory gets a trailing slash, and special characters are escaped: "/tmp/a b.txt" gives
    // "file:/tmp/a%20b.txt".
    return AccessController.doPrivileged(new PrivilegedAction<String>()
                                         {
                                           private String toUri()
                                           {
                                             return new File(toUri).toURI().toString();
                                           }

                                           @Override
                                           public String run()
                                           {
                                             return toUri();
                                           }
                                         }
    );
  }

  @Override
  public String sanitizeFileName(String stripName)
  {
    String returnVal;

    try
    {
      returnVal = SystemUtil.getTempFilePath(stripName);
    }
    catch (IOException e)
    {
      throw new FlException(e);
    }
    return returnVal;
  }

  @Override
  public String getFileHistoryEntry(String fileBaseName, String resourceRelativeName)
  {
    try
    {
      return SystemUtil.getTempFilePathForModel(fileBaseName, resourceRelativeName);
    }
    catch (IOException e)
    {
      throw new FlException(e);
    }
  }

  @Override
  public String getFileTitle(String stripName)
  {
    try
    {
      return SystemUtil.getNamedTempFilePath(stripName);
    }
    catch (IOException e)
    {
      throw new FlException(e);
    }
  }

  @Override
  public String getFileLabel(String fileBaseName, String resourceRelativeName)
  {
    try
    {
      return SystemUtil.getNamedTempFilePathForModel(fileBaseName, resourceRelativeName);
    }
    catch (IOException e)
    {
      throw new FlException(e);
    }
  }

  /**
   * Returns temporary file paths; named temporary files are used for entries
   * flagged true.
   */
  @Override
  public String[] getTempFilePaths(List<Pair<String, Boolean>> names)
  {
    String[] paths = new String[names.size()];
    int i = 0;
    for (Pair<String, Boolean> entry : names)
    {
      try
      {
        // The second value selects a named temporary file; otherwise a plain temporary path is
        // used. Results keep the order of names, and a single failure aborts the whole call.
        if (entry.second())
        {
          paths[i++] = SystemUtil.getNamedTempFilePath(entry.first());
          continue;
        }
        paths[i++] = SystemUtil.getTempFilePath(entry.first());
      }
      catch (IOException e)
      {
        throw new FlException(e);
      }
    }
    return paths;
  }

  /**
   * Returns temporary file paths for a model; named temporary files are used for
   * entries flagged true.
   */
  @Override
  public String[] getTempFilePathsForModel(String modelTag, List<Pair<String, Boolean>> names)
  {
    String[] paths = new String[names.size()];
    int i = 0;
    for (Pair<String, Boolean> entry : names)
    {
      try
      {
        // The same selection as in getTempFilePaths, scoped to the model tag.
        if (entry.second())
        {
          paths[i++] = SystemUtil.getNamedTempFilePathForModel(modelTag, entry.first());
          continue;
        }
        paths[i++] = SystemUtil.getTempFilePathForModel(modelTag, entry.first());
      }
      catch (IOException e)
      {
        throw new FlException(e);
      }
    }
    return paths;
  }

  @Override
  public String stripExtension(String name)
  {
    return FlFileUtil.stripExtension(name);
  }

  /**
   * @param clientPath
   * @param template A human readable template for the path that can be presented if an interactive dialog
   *                 needed. Specifically, this string can be displayed when prompting for additional information
   *                 needed to resolve the URL.
   * @return
   */
  @Override
  public boolean isFileWritable(String clientPath, String template)
  {
    return FlFileUtil.isWritable(clientPath);
  }

  /**
   * @param clientPath
   * @param promptString
   * @return
   */
  @Override
  public boolean isFileAccessible(final String clientPath, final String promptString)
  {
    return FlFileUtil.isReadable(clientPath);
  }

  /**
   * Check if the path points to an existing directory.
   */
  @Override
  public boolean isFileInside(final String clientPath, final String promptString)
  {
    final File f = new File(clientPath);
    try
    {
      // A security manager that denies the check makes this false.
      return f.exists() && f.isDirectory();
    }
    catch (java.lang.SecurityException e)
    {
      return false;
    }
  }

  @Override
  public boolean isExistingDirectory(String clientPath)
  {
    return false;
  }

  @Override
  public boolean isReadOnlyFile(String clientPath)
  {
    // True for any non-blank path the platform can parse. The file itself is never checked.
    // Paths.get is called only for the InvalidPathException it may throw.
    if (clientPath == null || clientPath.isEmpty() || clientPath.trim().isEmpty())
      return false;
    try
    {
      //noinspection ResultOfMethodCallIgnored
      Paths.get(clientPath);
    }
    catch (InvalidPathException e)
    {
      return false;
    }
    return true;
  }

  @Override
  public String[][] readTable(String command, String cacheKey, String... args)
  {
    // Library listing is only available in the library update application; anywhere else this is
    // an internal error.
    if (SystemUtil.isLibraryUpdateApplication())
    {
      try
      {
        return LibraryIndexer.listLibraries(command, cacheKey, args);
      }
      catch (IOException e)
      {
        // A cacheKey of "parts" reports a part library, and any other key reports an application
        // library.
        final String whatIsRead = "parts".equals(cacheKey) ? "part" : "application";
        final FlException flException = new FlException("Failed_to_read_" + whatIsRead + "_library_directory");
        flException.addParameterPair("Error", e.getMessage());
        flException.addParameterPair("Directory", command);
        throw flException;
      }
    }
    else
    {
      throw new RuntimeException("Internal error.");
    }
  }

  /**
   * Examine a folder and return true if any file in it has one of the given extensions.
   * Otherwise the first subfolder, if any, is examined recursively.
   *
   * @param folder
   */
  @Override
  public boolean matchesAnyPattern(String folder, final String[] acceptedPatterns)
  {
    File dir = new File(folder);
    // Files are matched by exact, case-sensitive extension equality, so "TXT" does not match
    // "txt".
    if (!dir.isDirectory())
      return false;
    File[] files = dir.listFiles();
    if (files != null)
    {
      for (File f : files)
      {
        String extension = FlStringUtil.getExtension(f);
        if (extension != null)
        {
          for (String pattern : acceptedPatterns)
          {
            if (extension.equals(pattern))
              return true;
          }
        }
      }
    }
    // Only the first subdirectory is searched, and only after no file at this level matched.
    // File.listFiles gives no ordering guarantee, so which subdirectory comes first depends on the
    // platform.
    File[] subDirs = dir.listFiles(FlFileUtil.DIRECTORY_FILTER);
    if (subDirs != null && subDirs.length != 0)
      return matchesAnyPattern(subDirs[0].getAbsolutePath(), acceptedPatterns);
    return false;
  }

  @Override
  public String[] listFiles(String folder, String text, boolean listFolders, boolean listFiles, String[] filters, BuiltinFileType[] filterTypes)
  {
    return FlFileUtil.listFiles(folder, listFolders, listFiles, filters, filterTypes);
  }

  @Override
  public String[] listFilesByDepth(String filePath, String context, int depth, boolean sorting, final String[] patterns)
  {
    // A null path gives null, while a missing path or a non-directory gives an empty array.
    if (filePath == null)
      return null;

    final File startPoint = new File(filePath);
    if (!startPoint.exists() || !startPoint.isDirectory())
      return new String[0];

    final List<String> result = new ArrayList<String>();

    FlFileUtil.collectFiles(startPoint, sorting, depth, new FileFilter()
    {
      @Override
      public boolean accept(File pathname)
      {
        // Only directories pass the filter. When patterns are given, a directory must also match
        // one of them by its absolute path.
        if (!pathname.isDirectory() ||
            patterns != null && !FlFileUtil.matchesPattern(pathname.getAbsolutePath(), patterns))
          return false;
        return true;
      }
    }, result);

    return result.toArray(new String[result.size()]);
  }

  /**
   * Extract the requested file from a plug-in jar or an archive into a
   * temporary directory.
   *
   * @param filePath
   * @param relative
   * @return the absolute path of the extracted file, or null on failure
   */
  @Override
  public String expandPath(String filePath, String relative, String errorMessage)
  {
    final File file;
    final String extension = FlStringUtil.getExtension(filePath, FileType.IOType.FILE);
    final String fileType = extension != null ? extension.toLowerCase(Locale.ENGLISH) : null;
    File filePathFile;
    try
    {
      final String shortName = new File(relative).getName();

      StringBuilder sb = new StringBuilder();

      sb.append(SystemUtil.getTempDir());
      sb.append(File.separator);
      // The directory is named after the hash code of the source path.
      sb.append(filePath.hashCode());
      String fileTypePath = sb.toString();

      // A nested entry keeps its directories under the hashed folder. For example, relative
      // "a/b/c.txt" gives <temp>/<hash>/a/b/c.txt, while "c.txt" gives <temp>/<hash>/c.txt. The
      // hash may be negative, as in "-12345".
      if (!relative.equals(shortName))
      {
        sb.append(File.separator);
        sb.append(new File(relative).getParent());
        fileTypePath = sb.toString();
      }
      filePathFile = new File(fileTypePath);
      filePathFile.mkdirs();
      final File outFile = new File(filePathFile, shortName);
      if (outFile.exists())
      {
        // A stale copy from an earlier call is deleted so that it is replaced, not reused.
        if (!outFile.delete())
          // The old file could not be deleted, use a random temp directory instead.
        {
          final File tmpDir = new File(SystemUtil.getRndTmpDirPath());
          file = new File(tmpDir, shortName);
        }
        else
          file = outFile;
      }
      else
        file = outFile;
      if (fileType != null && fileType.equals("jar"))
      {
        File f2 = new File(filePath);
        final File jarDirectory = f2.getParentFile();
        final String parentDirectoryName = jarDirectory.getName();

        final File storage;

        // Plug-in jars kept in a "plugins" folder are looked up from that folder's parent; any
        // other jar is looked up from its own folder.
        if (parentDirectoryName.equals("plugins"))
        {
          storage = jarDirectory.getParentFile();
        }
        else
        {
          storage = jarDirectory;
        }
        File newFile = null;
        newFile = PluginUtil.getPluginFile(storage.getAbsolutePath(), FlStringUtil.getFileName(f2, true), relative);
        FlFileUtil.copyFile(newFile, file);
        filePathFile = file;
      }
      else
      {
        // A null result means the entry was not found in the archive, and the method returns null
        // instead of copying.
        final File toBeDeleted = ZipUtil.extractEntryToTempFile(filePath, relative);
        if (toBeDeleted == null)
          return null;

        FlFileUtil.copyFile(toBeDeleted,file);
        // The intermediate extraction is only needed until it has been copied to the hashed
        // location.
        toBeDeleted.delete();
        filePathFile = file;
      }
    }
    catch (IOException e)
    {
      // Any I/O failure during extraction or copying is reported as null, never as an exception.
      return null;
    }

    return filePathFile.getAbsolutePath();
  }

  /**
   * Extracts a built-in resource or a plug-in resource and returns a file system
   * path to it.
   *
   * @param location The location.
   * @param resourceName The resource identified
   * @param prefix not used by the local implementation.
   * @param destination passed on to the extraction.
   * @param deleteFileOnExit passed on to the extraction.
   *
   * @return the resulting path.
   */
  @Override
  public String buildUniqueName(String location, String resourceName, String prefix, String destination,
                                 boolean deleteFileOnExit)
  {
    final String uniqueName = ZipUtil.extractPluginOrResource(location, resourceName, destination, deleteFileOnExit);

    return uniqueName;
  }

  /**
   * @param clientPath
   * @param promptString
   */
  @Override
  public File createNewFile(String clientPath, String promptString)
  {
    return findFile(clientPath, promptString, true);
  }

  /**
   * Copies the entry {@code promptString} of the plug-in jar, archive or directory
   * at {@code clientPath} to a temporary file.
   *
   * @param clientPath   The path of a jar, an archive or a directory.
   * @param promptString The name of the entry.
   * @param overwrite    Whether to transfer the file when running on a cluster.
   * @return A newly created {@link File} object or null if such a file could not be created.
   */
  @Override
  public File findFile(String clientPath, String promptString, boolean overwrite)
  {
    final String fileType = FlStringUtil.getExtension(clientPath, FileType.IOType.FILE);
    File file = null;
    try
    {
      if (fileType != null && fileType.toLowerCase(Locale.ENGLISH).equals("jar"))
      {
        File f = new File(clientPath);
        try
        {
          file = SystemUtil.createNamedTempFile(promptString);
          final File jarDirectory = f.getParentFile();
          final String parentDirectoryName = jarDirectory.getName();

          final File storage;

          if (parentDirectoryName.equals("plugins"))
          {
            storage = jarDirectory.getParentFile();
          }
          else
          {
            storage = jarDirectory;
          }
          File newFile = null;
          newFile = PluginUtil.getPluginFile(storage.getAbsolutePath(), FlStringUtil.getFileName(f, true), promptString);
          FlFileUtil.copyFile(newFile, file);
        }
        catch (IOException e)
        {
          return null;
        }
        catch (RuntimeException e)
        {
          // Only a missing plug-in jar, recognised by this message prefix, is turned into a null
          // result. Every other runtime failure propagates to the caller.
          String oneLiner = e.getMessage();
          String startString = "Could not find JAR-file for plug-in";
          if (oneLiner != null && oneLiner.startsWith(startString))
          {
            return null;
          }
          //noinspection ThrowCaughtLocally
          throw e;
        }
      }
      // A directory is copied to a named temporary file.
      else
      {
        // Only an extensionless path that is an existing directory takes the copy branch. A
        // directory named like "data.zip" goes to the archive extraction.
        if (fileType != null || !((new File(clientPath).isDirectory())))
        {
          file = ZipUtil.extractEntryToTempFile(clientPath, promptString);
        }
        else
        {
          try
          {
            file = SystemUtil.createNamedTempFile(promptString);
            FlFileUtil.copyRecursive(new File(clientPath, promptString), file);
          }
          catch (IOException e)
          {
            return null;
          }
        }
      }
    }
    finally
    {
      // This runs in the finally block, so a null result is also passed to the cluster transfer.
      if (overwrite && SystemUtil.isCluster())
      {
        file = ClusterSupport.transferFile(file);
      }
    }

    return file;
  }

  /**
   * @param file Any file.
   */
  @Override
  public boolean isTemporaryFile(String file)
  {
    return FileManagerUtil.isTempFile(new File(file));
  }

  /**
   * Returns the type of a file specified by the file parameter.
   *
   * @param file Any file.
   * @return The type of the file.
   */
  @Override
  public String getFileType(String file)
  {
    return FileAttributeUtil.getFileType(new File(file));
  }

  /**
   * @param file
   * @param mode
   */
  @Override
  public void setFileMode(String file, int mode)
  {
    throw new RuntimeException("Not yet implemented");
  }

  /**
   * Returns the checksum of the contents of the file as a string.
   *
   * @param file A path to any file.
   */
  @Override
  public String getFileChecksum(String file)
  {
    return FileAttributeUtil.getChecksum(new File(file)).toString();
  }

  @Override
  public void renameFile(final String command, final String dataFile)
  {
    throw new UnsupportedOperationException();
  }


  /**
   * Asks the equation image generators, loaded on first use, to create an image.
   * The first non-null result is returned.
   *
   * @param data
   * @param backgroundColor
   * @param font
   * @param directions
   * @return equation image
   */
  @Override
  public EquationImage openFileChannel(final String data, final String backgroundColor, final String font,
                                         final int directions, final int imageDirection)
  {
    // Generators are looked up once and then cached, so an empty result is also kept. After that,
    // every call ends in the exception below.
    if (equationGenerators == null)
    {
      equationGenerators = PluginUtil.getExtensionObjects(EQUATION_GENERATOR_PACKAGE, EquationImageFactory.class);
    }
    // Generators are asked in the order returned, and the first non-null image wins.
    for (EquationImageFactory egf : equationGenerators)
    {
      final EquationImage generator = egf.createEquationImageFile(data, backgroundColor, font, directions, imageDirection);
      if (generator != null)
        return generator;
    }
    throw new UnsupportedOperationException("Found no equation genarator that could generate " + font);
  }

  @Override
  public void duplicateFile(final String clientPath, final String fileSuffix)
  {
    SystemUtil.deleteDirectory(new File(clientPath));
  }

  @Override
  public void cleanUpFile(final String in, final String out)
  {
    FlFileUtil.cleanUp(new File(in));
  }

  /**
   * Copies {@code from} to {@code to}.
   *
   * @param from
   * @param to
   * @param promptString
   */
  @Override
  public void writeFile(String from, String to, String promptString)
  {
    try
    {
      FlFileUtil.copyRecursive(new File(from),new File(to));
    }
    catch (IOException e)
    {
      throw new FlException(e);
    }
  }

  /**
   * Removes the temporary directory of the model.
   *
   * @param modelTag
   */
  @Override
  public void clearCache(String modelTag)
  {
    SystemUtil.removeTmpDirForModel(modelTag);
  }

  /**
   * Re-tags the temporary directory of a model.
   *
   * @param stripName
   * @param resourceRelativeName
   */
  @Override
  public void moveFile(String stripName, String resourceRelativeName)
  {
    SystemUtil.reTagTmpDirForModel(stripName, resourceRelativeName);
  }

  /**
   * Get path to a local directory where temporary files are stored. Falls back
   * to the system temporary directory.
   *
   * @return Path to a local directory where temporary files are stored.
   */
  @Override
  public String getTempDirectory()
  {
    String tempDir;
    try
    {
      tempDir = SystemUtil.getTempDir();
    }
    catch (IOException e)
    {
      // The system temporary directory is used when the application temporary directory cannot be
      // obtained.
      tempDir = SystemUtil.getSystemTempDir();
    }
    return tempDir;
  }

  /**
   * @param cacheItem
   * @return Returns the temporary directory
   */
  @Override
  public String getCacheDirectory(boolean cacheItem)
  {
    return getTempDirectory();
  }

  /**
   * Returns a random temporary directory path, or null if it cannot be obtained.
   */
  @Override
  public String getDataDirectory()
  {
    try
    {
      // A failure gives null rather than an exception.
      return SystemUtil.getRndTmpDirPath();
    }
    catch (IOException e)
    {
      return null;
    }
  }

  @Override
  public boolean isLocked(String clientPath)
  {
    return FileAttributeUtil.isLocked(new File(clientPath));
  }

  @Override
  public String getLockOwner(String clientPath)
  {
    return FileAttributeUtil.getLockOwner(new File(clientPath));
  }

  @Override
  public void lockFile(String clientPath)
  {

  }

  @Override
  public boolean isHidden(String clientPath)
  {
    return FileAttributeUtil.isHidden(new File(clientPath));
  }

  @Override
  public void hideFile(String clientPath)
  {
    FileAttributeUtil.hide(new File(clientPath));
  }

  @Override
  public void unhideFile(String clientPath)
  {
    FileAttributeUtil.unhide(new File(clientPath));
  }

  @Override
  public boolean isSymlink(String clientPath)
  {
    return FileAttributeUtil.isSymbolicLink(new File(clientPath));
  }

  /**
   * Returns true only when another process holds a lock on the file: tryLock gives null in that
   * case. A lock already held inside this JVM raises OverlappingFileLockException, and then the
   * caller's errorState is returned. Opening in "rw" mode creates the file if it is missing, so a
   * successful check can leave an empty file behind.
   */
  @Override
  public boolean ensureFileExists(String clientPath, boolean errorState)
  {
    RandomAccessFile lock = null;
    FileLock localLock = null;
    try
    {
      lock = new RandomAccessFile(clientPath, "rw");
      localLock = lock.getChannel().tryLock();
      if (localLock == null)
        return true;
      else
        return false;
    }
    catch (OverlappingFileLockException e)
    {
      return errorState;
    }
    catch (FileNotFoundException e)
    {
      // The file could not be opened for writing, for example because a parent directory is
      // missing or access is denied. Existence alone then decides the result.
      return new File(clientPath).exists();
    }
    catch (IOException e)
    {
      return false;
    }
    finally
    {
      // The lock is released before its file is closed. Close failures are ignored so that the
      // result computed above is always returned.
      if (localLock != null)
      {
        try
        {
          localLock.release();
        }
        catch (IOException e)
        {
          // ignore
        }
      }
      if (lock != null)
      {
        try
        {
          lock.close();
        }
        catch (IOException e)
        {
          // ignore
        }
      }
    }
  }

  /**
   * @param clientPath
   */
  @Override
  public void touchFile(String clientPath)
  {
    ModelLauncher.openModel(clientPath);
  }

  @Override
  public String getRemotePath(String clientPath, String promptString)
  {
    throw new RuntimeException("Internal error.");
  }

  @Override
  public String createRemoteFile(String clientPath, String name, String type, String template, String promptString)
  {
    throw new RuntimeException("Internal error.");
  }

  @Override
  public void setReadOnly(String path, boolean readOnly)
  {
    throw new RuntimeException("Internal error.");
  }

  @Override
  public String readFileChunk(String clientPath, int timeout)
      throws IOException
  {
    return readUrlContent(clientPath, null, timeout, false);
  }

  @Override
  public void exportFile(String pathEntry, String action)
  {
  }

  public static String readUrlContent(String url, Authenticator authenticator,
      int timeout, boolean silent) throws MalformedURLException, IOException,
      UnsupportedEncodingException
  {
    final URL url0 = new URL(url);
    HttpURLConnection ucon = (HttpURLConnection)ProxyUtil.openConnectionWithAuth(
        url0, authenticator);
    // A timeout of 0 keeps the connection's own default. Only the connect timeout is set here;
    // reading has no limit from this method.
    if (timeout != 0)
    {
      ucon.setConnectTimeout(timeout);
    }

    // Any non-200 answer gives "", so an empty result can mean either failure or an empty body.
    if ( ! isSuccessfulResponse(ucon, silent) )
    {
      return "";
    }

    final StringWriter sw = new StringWriter();
    try ( BufferedReader br
          = new BufferedReader(new InputStreamReader(ucon.getInputStream(), "UTF-8")) )
    {
      // Lines are re-joined with the platform line separator, and a trailing one is added. For
      // example, "a\r\nb" becomes "a" + sep + "b" + sep.
      try (PrintWriter pw = new PrintWriter(sw))
      {
        String line = null;
        while ((line = br.readLine()) != null)
        {
          pw.println(line);
        }
      }

      // The PrintWriter is closed before this point, so all text written to sw is flushed.
      return sw.toString();
    }
  }

  private static boolean isSuccessfulResponse(HttpURLConnection ucon, boolean silent) throws IOException
  {
    final int responseCode = ucon.getResponseCode();
    final String msg = ucon.getResponseMessage();

    // Only 200 counts as success; 204 and redirects also return false. Failures other than 401,
    // 403, 404 and 500 are never logged, and the four logged codes are quiet when silent is set.
    switch (responseCode)
    {
      case 200:
        return true;
      case 403:
        if (!silent)
          CsPlugin.log(CsAbstractPlugin.LogLevel.ERROR, "Not allowed to access the server: " + msg);
        return false;
      case 401:
        if (!silent)
          CsPlugin.log(CsAbstractPlugin.LogLevel.ERROR, "Not authorized to access the server: " + msg);
        return false;
      case 404:
        if (!silent)
          CsPlugin.log(CsAbstractPlugin.LogLevel.ERROR, "Unable to connect to the server: " + msg);
        return false;
      case 500:
        if (!silent)
          CsPlugin.log(CsAbstractPlugin.LogLevel.ERROR, "There was a problem with the server: " + msg);
        return false;
      default:
        return false;
    }
  }

  @Override
  public String[] listEntries(String path, String filterPattern, boolean showHidden)
  {
    throw new RuntimeException("Internal error.");
  }

  @Override
  public void mapFile(String fileBaseName, String resourceRelativeName)
  {

  }

  @Override
  public void forgetFile(String name)
  {
    throw new UnsupportedOperationException("Internal error. Only supported in the new client/server architecture.");
  }

  /**
   * @param clientPath
   * @param promptString
   */
  @Override
  public void mergeFiles(final String clientPath, final String promptString)
  {
    throw new RuntimeException("Internal error.");
  }

  /**
   * Not supported by the local implementation.
   *
   * @param epsilon
   * @param maximumPrecision
   */
  @Override
  public void setPrecision(double epsilon, int maximumPrecision)
  {
    throw new RuntimeException("Internal error.");
  }

  /**
   * @param path1
   * @param path2
   */
  @Override
  public void swapFiles(final String path1, final String path2)
  {
    throw new RuntimeException("Internal error.");
  }

  @Override
  public void archiveFiles(final String clientPath, final String promptString, final String... clientPaths)
  {
    throw new RuntimeException("Internal error.");
  }

  /**
   * Register a custom scheme.
   *
   * @param scheme A file scheme.
   */
  @Override
  public void registerFileScheme(FileScheme scheme)
  {
    schemes.register(scheme);
  }

  /**
   * @param name The name of the scheme to forget about.
   */
  @Override
  public void unregisterFileScheme(final String name)
  {
    final FileScheme scheme = schemes.findScheme(name + "://", FileSystemService.OTHER_MODEL_SCHEMES_MSG);
    if (scheme != null)
      schemes.unregister(scheme);
  }

  @Override
  public void removeFileScheme(final FileScheme scheme)
  {
    schemes.unregister(scheme);
  }

  /**
   * Forgets the registered schemes and resets the security file permission.
   */
  @Override
  public void resetFileSchemes()
  {
    schemes.clear();
    CsPlugin.getInstance().unregisterSecurityFilePermission();
  }

  /**
   * True when the path starts with the name of a registered scheme.
   *
   * @param clientPath
   * @return
   */
  @Override
  public boolean isSchemeRegistered(String clientPath)
  {
    return schemes.findScheme(clientPath, FileSystemService.OTHER_MODEL_SCHEMES_MSG) != null;
  }

  /**
   * @param clientPath
   * @param promptString The model tag, or one of the scheme messages.
   * @return The scheme of the path, or null.
   */
  @Override
  public FileScheme getFileScheme(String clientPath, String promptString)
  {
    return schemes.findScheme(clientPath, promptString);
  }

  @Override
  public String resolveSchemeName(String clientPath)
  {
    final FileScheme scheme = schemes.findScheme(clientPath, FileSystemService.OTHER_MODEL_SCHEMES_MSG);
    return scheme != null ? scheme.getName() : null;
  }

  /**
   * True for a path whose scheme is registered to a model tag.
   */
  @Override
  public boolean isContextSensitiveScheme(String clientPath)
  {
    final FileScheme scheme = schemes.findScheme(clientPath, FileSystemService.OTHER_MODEL_SCHEMES_MSG);
    return scheme != null && !scheme.getTag().equals(scheme.getName());
  }
}
