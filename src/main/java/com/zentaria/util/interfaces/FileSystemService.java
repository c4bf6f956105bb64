/*
 * Declares the file service. File schemes are registered, looked up by name and tag, and removed
 * here; most other methods take a file name, often with a scheme name beside it, to read, write,
 * save, list, move or describe files. Because the scheme travels as a string on each call, a
 * caller picks the scheme per operation rather than holding a FileScheme object. FileScheme's
 * openDocument and playSound take this service as an argument, so the two interfaces call into
 * each other. Results come back as File, strings, string arrays, LocalFileService.FileInfo or
 * EquationImage objects.
 */
package com.zentaria.util.interfaces;

import com.zentaria.util.classes.BuiltinFileType;
import com.zentaria.util.classes.EquationImage;
import com.zentaria.util.classes.LocalFileService;
import com.zentaria.util.classes.Pair;

import java.io.File;
import java.io.IOException;
import java.nio.file.attribute.FileTime;
import java.util.Collection;
import java.util.List;

/**
 * File access through registered file schemes.
 */
public interface FileSystemService {
    
    /**
     * Built with new String, so unlike a plain literal this is not a compile-time constant: it is
     * not inlined into other classes, and its reference differs from the interned literal with the
     * same text.
     */
    public static final String NO_CONTEXT_SCHEMES_MSG = new String("No context-sensitive file schemes");
    public static final String OTHER_MODEL_SCHEMES_MSG = new String("Allow file schemes from other models");
    
    /**
     * Interface fields are implicitly public, static and final; this int is a compile-time
     * constant, so callers compile its value in.
     */
    public static final int DEFAULT_RETRY_COUNT  = 3;
    public static final String MAX_EXCEEDED_MARKER = "<MAX EXCEEDED>";
    
    /** register a file scheme
     * @param aFileScheme  a new file scheme
     */
    public void registerFileScheme(FileScheme aFileScheme);
    
    /** Unregister a previously registered file scheme.
     * @param aName  the name of the scheme to unregister.
     */
    public void unregisterFileScheme(String aName);
    
    /**
     * Takes the scheme instance itself, whereas unregisterFileScheme takes only the scheme's name.
     */
    public void removeFileScheme(FileScheme aScheme);
    
    public void resetFileSchemes();
    
    /** Check if a scheme is registered.
     * @param aName the scheme name
     */
    public boolean isSchemeRegistered(String aName);
    
    /** Obtain a <code>FileScheme</code> instance by name and tag.
     * @param aName the scheme name
     * @param aTag  the scheme tag
     */
    public FileScheme getFileScheme(String aName, String aTag);
    
    /** Resolve a file scheme name.
     * @param aName the scheme name
     */
    public String resolveSchemeName(String aName);
    
    public boolean isContextSensitiveScheme(String aName);
    
    public File getModelFile(String aFileName, String aExt, boolean aLoadAndBlock);
    
    /**
     * Same inputs as getModelFile, plus one more flag, aCachedUrl.
     */
    public File getModelFileWithOptions(String aFileName, String aExt, boolean aLoadAndBlock, boolean aCachedUrl);
    
    public File downloadFileToRecoveryFolder(String aFileName, ValueSink aContext);
    
    public boolean isFileWritable(String aFileName, String aSchemeName);
    
    public boolean isFileAccessible(String aFileName, String aSchemeName);
    
    public String buildFilePath(String aName, String aPath, String aPrefix, String aSuffix, boolean aAppend);
    
    public File getCachedFile(String aFileName, String aSchemeName);
    
    public File getOrCreateFile(String fileName, String schemeName, boolean aReadOnly);
    
    /**
     * The three save methods form a ladder: each adds one flag (read-only, then hide-warnings) to
     * the same file, name and scheme arguments.
     */
    public void saveFile(File aFile, String aFileName, String aSchemeName);
    
    public void saveFileWithFlag(File aFile, String aFileName, String aSchemeName, boolean aReadOnly);
    
    public void saveFileWithFlags(File aFile, String aFileName, String aSchemeName, boolean aReadOnly, boolean aHideWarnings);
    
    /**
     * Saves a batch, where each Pair joins a name string with a File; the scheme and both flags
     * apply to the whole list.
     */
    public void saveFiles(List<Pair<String, File>> aFileList, String aSchemeName, boolean aReadOnly, boolean aHideWarnings);
    
    public void setFileTimestamp(String aFileName, FileTime aTimestamp, String aSchemeName);
    
    /**
     * Batch form of setFileTimestamp, with one scheme for every name and time pair.
     */
    public void setFileTimestamps(Collection<Pair<String, FileTime>> aTimestampCollection, String aSchemeName);
    
    public void writeLines(String aFileName, String[] aLines, String aSchemeName, boolean aAppend);
    
    /**
     * Same as writeLines, with an explicit encoding name added.
     */
    public void writeLinesWithEncoding(String aFileName, String[] aLines, String aSchemeName, boolean aAppend, String aEncoding);
    
    public boolean isAvailable();
    
    public boolean checkFileAccess(String aFileName, boolean aFileRead, boolean aAlert);
    
    public boolean isFileSchemeAllowed(String aFileName, String aPolicy);
    
    /**
     * Returns the FileInfo type nested in LocalFileService, not a java.io.File.
     */
    public LocalFileService.FileInfo getFileDescriptor(String aFileName);

    public String getFileBaseName(String aFileName);
    
    public long getFileSizeIn(String aFileName, String unit);
    
    public String getParentDirectory(String aFileName, String aSchemeName);
    
    public String getRelativePath(String filename, String toDirectory);
    
    public boolean isSameLocation(String toFolder, String locFromFolder);
    
    public String getDisplayPath(String filename, String baseFolder);
    
    public String getDirectoryName(String filename);
    
    public String stripExtension(String filename);
    
    public boolean isTemporaryFile(String filename);
    
    public String sanitizeFileName(String fileName);
    
    public String resolvePath(String relPath, String contextFolder);
    
    public String getFileTitle(String filePath);
    
    public String getModelRelativePath(String filePath, String context);
    
    public void clearCache(String locationPrefix);
    
    public String getLocalizedFileName(String fileName, String context);
    
    public void touchFile(String filePath);
    
    public String getShortFileName(String fileName, String whichFile);
    
    public boolean isFileInside(String filePath, String dirPath);
    
    public File createNewFile(String fileName, String title);
    
    public boolean canCopyFile(String filePath, String fileType);
    
    public boolean canMoveFile(String filePath, String schemeOrTag);
    
    public String getFileHistoryEntry(String filePath, String operation);
    
    public String getFileLabel(String filePath, String operation);
    
    public void moveFile(String targetDir, String source);
    
    public void duplicateFile(String source, String target);
    
    public void cleanUpFile(String src, String dest);
    
    public void swapFiles(String targetFolder, String sourceFolder);
    
    public void mergeFiles(String fromDir, String toDir);
    
    public void exportFile(String srcPattern, String targetDir);
    
    public String createRemoteFile(String filePath, String protocol, String host, String port, String options);
    
    /**
     * The only method here that returns an EquationImage; it takes two int arguments next to its
     * three strings.
     */
    public EquationImage openFileChannel(String filePath, String schemeId, String tableName, int d, int w);
    
    /**
     * The varargs tail lets a caller pass any number of extra strings, including none; the result
     * is a two-dimensional string table.
     */
    public String[][] readTable(String input, String inputType, String... args);
    
    public boolean matchesAnyPattern(String fileName, String[] patterns);
    
    public String joinPath(String dirPath, String filePath, String queryScheme);
    
    public String buildUniqueName(String baseDir, String baseName, String sourceScheme, String suffixOrLabel, boolean useUuid);
    
    public boolean isExistingDirectory(String dirName);
    
    public String expandPath(String basePath, String suffix, String secondBase);
    
    public File findFile(String aFileName, String aSchemeName, boolean aRequireExists);
    
    public void writeFile(String filename, String flags, String content);
    
    public void setFileMode(String filePath, int permissions);
    
    public boolean deleteFile(String filePath, String schemeOrLabel);
    
    public void setPrecision(double scale, int digits);

    public String[] listEntries(String schemeOrBackup, String searchPattern, boolean urlStyle);
    
    /**
     * Unlike most methods here, this one takes both string exclusion patterns and BuiltinFileType
     * values as filters.
     */
    public String[] listFiles(String path, String schemeName, boolean flag1, boolean flag2, String[] excludes, BuiltinFileType[] includes);
    
    public String[] listFilesByDepth(String aFile, String aSchemeName, int types, boolean recurse, String[] attrs);
    
    public String getCacheDirectory(boolean includeSubdirs);
    
    /**
     * Each Pair joins a path string with a Boolean; one path string comes back per call.
     */
    public String[] getTempFilePaths(List<Pair<String, Boolean>> files);
    
    public String[] getTempFilePathsForModel(String schemeName, List<Pair<String, Boolean>> includePattern);
    
    /**
     * Any number of source strings, including none, follow the destination folder and pattern.
     */
    public void archiveFiles(String destDir, String srcPattern, String... sources);
    
    /**
     * The only method that declares a checked IOException, so every caller must catch it or pass
     * it on.
     */
    public String readFileChunk(String aFileName, int aSize) throws IOException;
    
    public boolean ensureFileExists(String in, boolean recursive);
    
    public boolean isReadOnlyFile(String in);
    
    public boolean isSymlink(String file);
    
    public String getFileType(String in);
    
    public String getFileChecksum(String filePath);
    
    public boolean isHidden(String file);
    
    public void hideFile(String file);
    
    public void unhideFile(String file);
    
    public void lockFile(String filePath);
    
    public void renameFile(String oldName, String newName);
    
    public String getRemotePath(String filename, String handle);
    
    public void forgetFile(String fileName);
    
    public void mapFile(String filePath, String sourcePath);
    
    public boolean isLocked(String targetFile);
    
    public String getLockOwner(String fileSchemeId);
    
    public String getDefaultDirectory();
    
    public String getModelDirectory();
    
    public String getWorkingDirectory();
    
    public String getTempDirectory();
    
    public String getDataDirectory();
    
    /**
     * A single call sets or clears the read-only state, depending on the boolean.
     */
    public void setReadOnly(String filePath, boolean readOnly);

}
