package com.zentaria.util.interfaces;

import com.zentaria.util.classes.BuiltinFileType;

import java.io.File;
import java.nio.file.attribute.FileTime;

/**
 * A named file scheme through which files are accessed.
 */
public interface FileScheme {
    /**
     * Name and tag together identify a scheme to FileSystemService.getFileScheme.
     */
    public String getName();
    public String getTag();
    
    /** Check if the file exists in this scheme.
     * @param aFileName     the file name
     * @param aMapIfAbsent  map the file
     */
    public boolean fileExists(String aFileName, boolean aMapIfAbsent);
    
    /** Return true if the file is writable by this scheme.
     * @param aFileName    the file name
     */
    public boolean fileCanWrite(String aFileName);
    
    /** Return the file that belongs to the scheme.
     * @param aFileName     the file name
     */
    public File getExistingFile(String aFileName);
    
    /** @see #getExistingFile(String)
     * @param aFileName  file name
     * @param mapIfAbsent if true, a file will be mapped as possible
     */
    public File getExistingFile(String aFileName, boolean mapIfAbsent);
    
    public File resolveFile(String aFileName);
    
    public File createFile(String aFileName);
    
    /**
     * @param aSource  source file
     * @param aTarget  target file name (handle)
     * @param aReadOnly  readonly flag
     * @param aHideWarnings  hide warning flag
     */
    public void saveFile(File aSource, String aTarget, boolean aReadOnly, boolean aHideWarnings);
    
    public void setLastModifiedTime(String aName, FileTime aTime);
    
    /**
     * @param aName name of file to delete
     */
    public boolean deleteFile(String aName);
    
    public void deleteDirectory(String aName);
    
    /**
     * Appends the lines to the file specified by aName.
     * @param aName name of the file containing the lines.
     * @param aLines lines to append
     */
    public void appendToFile(String aName, String[] aLines, boolean appendNewline);
    
    /**
     * Appends the lines to the file specified by aName.
     * @param aName name of the file containing the lines.
     * @param aLines lines to append
     * @param aCharset charset to write lines with
     */
    public void appendToFile(String aName, String[] aLines, boolean appendNewline, String aCharset);

    /** Check if the <code>name</code> corresponds to a directory for the scheme. */
    public boolean isDirectory(String aName);
    
    public boolean createDirectory(String aName);

    public String getFilename(String aName);

    /** Return a filename for displaying to the user */
    public String getClientFileDisplayName(String aName);
    
    public void openDocument(String aName,
                             FileSystemService fileSystemService);
    
    /**
     * Same as the two-argument form, with extra arguments passed as varargs.
     */
    public void openDocument(String aName,
                             FileSystemService fileSystemService,
                             String ... aArgs);
    
    public void playSound(String aName,
                          FileSystemService fileSystemService);

    public String createPath(String parentPath, String relativePath);
    
    public String getParentName(String aName);
    
    /**
     * Return the parent directory of the provided path.
     * @param aName valid name in the scheme
     * @return parent directory of aName.
     */
    public String getParentPath(String aName);
    
    public boolean isReadOnly(String aName);
    
    public long getFileSize(String aName);
    
    public String getFileExtension(String fileName);
    
    public String[] listSubdirectories(String path, int timeout, boolean recursive, String[] options);
    
    public String[] listChildren(String path, boolean recursive, boolean includeHidden, String[] filters, BuiltinFileType[] fileTypes);
    
    public void validateForWriting(String file);
    
    /**
     * The ExcelFileAccess is passed as the last argument.
     */
    public File readExcelSheet(String file, String sheet, String header, String encoding, ExcelFileAccess access);
    
    /**
     * The ExcelFileAccess is the last argument here too, under the name encoding; access is a
     * separate string.
     */
    public void writeExcelSheet(String target, String access, String text, String newline, String format, boolean append, ExcelFileAccess encoding);
    
    // Prepares a file for cluster export
    public void clusterExportPrepare(String aName);
}
