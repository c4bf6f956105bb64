package com.zentaria.util.methods;

import com.zentaria.systemutils.SystemUtil;
import com.zentaria.util.classes.FileType;
import com.zentaria.util.file.ModelFile;
import com.zentaria.util.interfaces.CsXMLTreeNode;
import com.zentaria.util.logger.FlLogger;

import de.schlichtherle.util.zip.ZipEntry;
import de.schlichtherle.util.zip.ZipFile;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Enumeration;
import java.util.Locale;

public class ZipUtil {
    /**
     * A mesh1.mphbin entry with fewer bytes than this counts as small in hasModelDataChecked.
     */
    public static final int     MIN_MODEL_SIZE = 500;   // 500 Bytes
    
    /**
     * Extracts a file from a zip file to a temp file. The name of the
     * temporary file is equal to the base name of entryName
     * @param   archivePath - the path and name of the archive
     * @param   entryName - the name of the file to extract
     * @return  Handle to the unzipped file, or null if the operation
     *          is unsuccessful.
     */
    public static File extractEntryToTempFile(String archivePath,
                                              String entryName)
    {
        File        tempFile    = null;
        ZipFile     zf          = null;
        try {
            zf = new ModelFile(new File(archivePath));
            ZipEntry    ze      = zf.getEntry(entryName);

            // A missing entry is not an error here: the method returns null, as it does when the
            // archive cannot be read.
            if (ze != null) {
                tempFile = copyEntryToTempFile(zf, ze);
                // The temp file is removed when the JVM exits unless a caller deletes it sooner.
                tempFile.deleteOnExit();
            }
        } catch (IOException e) {
            // do nothing
        } finally {
            // The archive is closed only after Files.copy has finished, so the entry stream is
            // fully read while zf is still open.
            try {
                if (zf != null) {
                    zf.close();
                }
            } catch (IOException e) {
                // do nothing
            }
        }
        return tempFile;
    }
    
    /**
     * The temp file is named after the last path segment of the entry, so entry "a/b/c.xml" gives
     * a temp file for "c.xml". The caller owns the returned file, and zf stays open.
     */
    public static File copyEntryToTempFile(ZipFile zf, ZipEntry ze)
        throws IOException
    {
        File sourceFile = new File(ze.getName());
        File tempFile = SystemUtil.createTempFile(sourceFile.getName());
        try (InputStream is = zf.getInputStream(ze)) {
            Files.copy(is, tempFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return tempFile;
    }
    
    /**
     * destinationFile must have a parent path because getParentFile() is dereferenced. Missing
     * parent folders are created, and an existing file is overwritten.
     */
    public static void extractEntry(ZipFile zf, ZipEntry ze,
                                     File destinationFile)
                                     throws IOException {
        destinationFile.getParentFile().mkdirs();
        try (InputStream is = zf.getInputStream(ze)) {
            Files.copy(is, destinationFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }
    
    /**
     * Scans the entries for an exact name match instead of calling getEntry. The first match is
     * extracted and true is returned, or false if nothing matches. The archive is closed on every
     * path, including the early return.
     */
    public static boolean extractNamedEntry(File zipFile, String entryName,
                                            File destinationFile)
                                            throws IOException {
        ZipFile zf = null;
        try {
            zf = new ModelFile(zipFile);
            Enumeration zipEntries = zf.entries();
            while (zipEntries.hasMoreElements()) {
                ZipEntry ze = (ZipEntry) zipEntries.nextElement();
                if (ze.getName().equals(entryName)) {
                    extractEntry(zf, ze, destinationFile);
                    return true;
                }
            }
        } finally {
            if (zf != null) {
                zf.close();
            }
        }
        return false;
    }
    
    public static void extractEntryToDir(ZipFile zf, ZipEntry ze,
                                         String directory)
                                         throws IOException {
        String name = ze.getName();
        checkEntryPath(name);
        // Only the first '/' splits the name. For "a/b/c.txt", folder "a" is made under directory
        // with mkdir and "b/c.txt" is passed on; extractEntry then creates "a/b".
        int pos = name.indexOf('/');
        File destinationFile;
        if (pos < 0) {
            destinationFile = new File(new File(directory), name);
        } else {
            File subdir = new File(new File(directory), name.substring(0,pos));
            subdir.mkdir();
            destinationFile = new File(subdir, name.substring(pos+1));
        }
        extractEntry(zf, ze, destinationFile);
    }
    
    /**
     * Splits on both '/' and backslash so either separator style is checked. "a/../b" is rejected,
     * but "a..b" and "..a" pass, because only a whole ".." segment counts.
     */
    private static void checkEntryPath(String name) throws IOException {
        for (String part : name.split("[/\\\\]")) {
            if (part.equals("..")) {
                throw new IOException("Invalid zip entry name: " + name);
            }
        }
    }

    public static void extractDirectory(String zipFile, String zipDirectory,
                                        File destination)
                                        throws IOException {
        // The trailing slash keeps "doc" from also matching entries under "docs/".
        if (! zipDirectory.endsWith("/")) {
            zipDirectory += "/";
        }
        ZipFile zf = null;
        try {
            zf = new ModelFile(new File(zipFile));
            Enumeration zipEntries = zf.entries();
            while (zipEntries.hasMoreElements()) {
                ZipEntry ze = (ZipEntry) zipEntries.nextElement();
                if (ze.getName().startsWith(zipDirectory)) {
                    String relativeName = ze.getName().substring(
                                  zipDirectory.length());
                    checkEntryPath(relativeName);
                    // For the entry of the directory itself, such as "doc/", the relative name is
                    // empty, so curdest is destination and is only mkdir'ed.
                    File curdest = new File(destination, relativeName);
                    if (ze.isDirectory()) {
                        //noinspection ResultOfMethodCallIgnored
                        curdest.mkdir();
                    } else {
                        if (!curdest.getParentFile().isDirectory()) {
                            curdest.getParentFile().mkdirs();
                        }
                        extractEntry(zf, ze, curdest);
                    }
                }
            }
        } finally {
            if (zf != null) {
                zf.close();
            }
        }
    }
    
    
    /**
     * Extracts an entry from a zip archive, or a resource from a plugin jar,
     * into a temporary directory. The name of the extracted file is equal
     * to the base name of entry
     * @param archive - the path and name of the archive
     * @param entry - the name of the file to extract
     * @param tempDir if null, a system provided temporary directory is used
     * @return the absolute path of the extracted file, or null if the
     * operation is unsuccessful.
     */
    public static String extractPluginOrResource(String archive, String entry,
                       String tempDir, boolean overwriteExisting)
    {
        // Determine whether this is an archive
        String extension = FlStringUtil.getExtension(archive, FileType.IOType.FILE);
        // Uses a fixed locale so "JAR" and "Jar" are recognised whatever the default locale is. A
        // null extension is handled as a zip archive.
        if (extension != null) {
            extension = extension.toLowerCase(Locale.ENGLISH);
        }
        
        // Set up destination
        String destDirStr;
        try {
            if (tempDir!=null) {
                destDirStr = tempDir;
            } else {
                // Without tempDir, each archive path gets its own folder under the temp dir, named
                // by its hash code, which may carry a minus sign.
                destDirStr = SystemUtil.getTempDir() + File.separator + archive.hashCode();
            }
        } catch (IOException e) {
            return null;
        }
        String fileName = new File(entry).getName();
        // An entry with a path keeps that path under the destination, so "img/a.png" is written to
        // destDirStr/img/a.png.
        if (!entry.equals(fileName)) {
            destDirStr += File.separator + new File(entry).getParent();
        }
        File destDir = new File(destDirStr);

        if (!destDir.isDirectory()) {
            try {
                destDir.mkdirs();
            } catch (Throwable e) {
                return null;
            }
        }
        File destFile = new File(destDir, fileName);

        try {
            // With overwriteExisting set, an existing file must be deleted first. If the delete
            // fails, null is returned and nothing is copied.
            if (overwriteExisting && destFile.exists() && !destFile.delete()) {
                return null;
            }
        } catch (Exception e) {
            return null;
        }
        
        // Check if this is an archive or a plugin
        if (extension != null && extension.equals("jar")) {
            // this is a plugin

            // set up source
            File pluginFile = new File(archive);
            File pluginParent = pluginFile.getParentFile();
            // A jar inside a folder named "plugins" is resolved against the folder above it.
            if (pluginParent.getName().equals("plugins")) {
                pluginParent = pluginParent.getParentFile();
            }
            // copy the file "entry" from the plugin "pluginParent"+"archive"
            // to the temp directory
            try {
                FlFileUtil.copyUrlToFile(PluginUtil.resolveResource(pluginParent.getAbsolutePath(),
                                FlStringUtil.getFileName(pluginFile, true), entry),
                            destFile);
            } catch (IOException e) {
                return null;
            } catch (RuntimeException e) {
                return null;
            }
            return destFile.getAbsolutePath();

        } else {
            // copy a file from the zip file to the temp directory
            File tempFile = extractEntryToTempFile(archive, entry);
            // Non-jar archives are extracted to an intermediate temp file first, which is then
            // copied to destFile.
            if (tempFile == null) {
                return null;
            }
            try {
                FlFileUtil.copyFile(tempFile, destFile);
                tempFile.delete(); // the intermediate temp file is no longer needed
            } catch (IOException e) {
                return null;
            }
            return destFile.getAbsolutePath();
        }
    }

    /**
     * Reads binary data from the specified ZIP entry into a byte array.
     * @param zf - the zip file
     * @param ze - the binary file
     * @return an array containing the binary data from the zip entry
     * @throws java.io.IOException if reading the data causes IOExceptions
     */
    public static byte[] readEntryBytes(ZipFile zf, ZipEntry ze)
        throws IOException
    {
        byte[] buffer = new byte[4096];
        InputStream is = zf.getInputStream(ze);
        
        // collect the data in memory
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        try {
            int r;
            // read returns -1 at end of stream. It returns 0 only for an empty buffer, which this
            // 4096-byte buffer never is.
            while ((r = is.read(buffer)) > 0) {
                os.write(buffer, 0, r);  // copy the buffer to the output
            }
        } finally {
            // Closing a ByteArrayOutputStream has no effect, so toByteArray still returns the
            // collected bytes.
            os.close();
            is.close();
        }
        return os.toByteArray();
    }

    /**
     * Extracts the entry to a temporary file and reads its XML tree
     * @param archivePath -the path and name of the archive
     * @param entryName - the name of the file to extract
     * @return Handle to the CsXMLTreeNode
     */
    public static CsXMLTreeNode readXmlTree(String archivePath, String entryName) {
        // Create a root node to which all data members are attached
        CsXMLTreeNode xmlRoot = new CsXMLTreeNode("xml-root", null);

        try {
            File tempFile;

            // Create temp file and convert to XMLTreeModel
            tempFile = extractEntryToTempFile(archivePath, entryName);
            // A missing, non-file or empty entry leaves xmlRoot empty. Any failure, including a
            // parse error, also yields the empty root, so callers never get null.
            if (tempFile!=null && tempFile.isFile() && tempFile.length()>0) {
                tempFile.deleteOnExit();
                TextConverter.parse(new FileReader(tempFile), xmlRoot);
            }
        } catch (Throwable e) {
            // return value initialized above
        }
        return xmlRoot;
    }

    /**
     * Reads the XML tree from the specified file
     * @param dir - the directory containing the File
     * @param fileName - the name of the file to extract
     * @return Handle to the CsXMLTreeNode
     */
    public static CsXMLTreeNode readXmlFile(String dir, String fileName) {
        // Create a root node to which all data members are attached
        CsXMLTreeNode xmlRoot = new CsXMLTreeNode("xml-root", null);

        File file = new File(dir, fileName);

        try {
            // Only a missing file is absorbed here, giving an empty root.
            TextConverter.parse(new FileReader(file), xmlRoot);
        } catch (FileNotFoundException e) {
            // return value initialized above
        }
        return xmlRoot;
    }

    public static boolean hasModelData(File file) {
        return hasModelDataChecked(file, false);
    }

    public static boolean hasModelDataChecked(File file, boolean checkingMeshTutorials)
    {
        // False if the file cannot be opened
        boolean hasModelData = false;
        // The non-short-circuit | evaluates the parent name even when checkingMeshTutorials is
        // true, so file must always have a parent directory. Files in a "Meshing_Tutorials" folder
        // always get the mesh check.
        boolean checkMesh = checkingMeshTutorials |
                file.getParentFile().getName().equals("Meshing_Tutorials");

        ZipFile zf = null;
        try {
            zf = new ModelFile(file);
            if (checkMesh) {
                // True when the mesh entry is missing or small
                ZipEntry meshEntry = zf.getEntry("mesh1.mphbin");
                hasModelData = (meshEntry==null)||(meshEntry.getSize()<MIN_MODEL_SIZE);
            } else {
                // True when no savepoint is stored in the file
                boolean foundSavepoint = false;
                try {
                    // Only savepoint1 to savepoint5 are looked at, each holding either model.zip
                    // or model.xml.
                    for (int i=1;i<=5;i++) {
                        if (zf.getEntry("savepoint"+i+"/"+"model.zip")!=null ||
                            zf.getEntry("savepoint"+i+"/"+"model.xml")!=null) {
                            foundSavepoint = true;
                            break;
                        }
                    }
                } catch (Throwable t) {
                    // ignore lookup errors
                }
                hasModelData = !foundSavepoint;
            }
        } catch (Throwable t) {
            // If the archive cannot be opened or read, the result stays false; the failure is
            // logged only in develop mode.
            if (SystemUtil.isDevelop())
                FlLogger.info("Failed to unzip the file "+file.getAbsolutePath());
        } finally {
            if (zf!=null)
                try{ zf.close(); } catch (IOException ioe){};
        }

        return hasModelData;
    }

    /**
     * Reads the text for recovery description in file recoveryDescription.txt.
     * @param dir - the directory containing the File
     * @return The first line, or <code>null</code>.
     */
    public static String readRecoveryDescription(String dir) {
        String pathAndFile = dir + File.separator + "recoveryDescription.txt";
        
        String describe = null;
        File file = new File (pathAndFile);
        if (file.exists() && FlFileUtil.isReadable(file)) {
            try {
                describe = FlFileUtil.readLines(file)[0];
            } catch (IOException e) {
            }
        }
        return describe;
    }
}
