/*
 * Maps paths of a named URI scheme onto server files and implements file operations on them:
 * existence and size queries, writing, deleting, listing, and opening documents or sounds for a
 * client. Subclasses supply the mapping through schemePathToServerPath and its Safe variant, and
 * the write rule through isForbidsWrite. The writing and deleting methods check that rule first
 * and throw createWriteException's result; createDirectory instead returns false. In RWT mode,
 * opening copies files into the app docs area and queues a URL through TransferPayload; otherwise
 * the files are staged through the given FileSystemService's cache.
 */
package com.zentaria.util.classes;

import com.zentaria.systemutils.SystemUtil;
import com.zentaria.util.cluster.ClusterSupport;
import com.zentaria.util.datatransfer.TransferPayload;
import com.zentaria.util.exceptions.FlException;
import com.zentaria.util.interfaces.ExcelFileAccess;
import com.zentaria.util.interfaces.FileSystemService;
import com.zentaria.util.internal.CsPlugin;
import com.zentaria.util.logger.FlLogger;
import com.zentaria.util.methods.FlFileUtil;
import com.zentaria.util.methods.FlStringUtil;

import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.nio.file.Files;
import java.nio.file.attribute.FileTime;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

import static com.zentaria.util.interfaces.FileSystemService.NO_CONTEXT_SCHEMES_MSG;
import static com.zentaria.util.interfaces.FileSystemService.OTHER_MODEL_SCHEMES_MSG;

/**
 * File system based URI scheme.
 */
public abstract class SchemeFileSystem extends AbstractUriScheme {

    private final String schemeName;
    /**
     * Keys are the scheme path followed by the absolute server path, so registerSecurity registers
     * each such pair with CsPlugin at most once per instance.
     */
    private final Set<String> registeredPaths = new HashSet<String>();

    public SchemeFileSystem(String schemeName) {

        this.schemeName = schemeName;
    }

    public String getName() {

        return schemeName;
    }

    /**
     * Used by the writing methods, which dereference the result without a null check.
     */
    protected abstract File schemePathToServerPath(String path);

    /**
     * Lookup form used by the query methods; most callers here treat null as an absent file and
     * answer false, -1 or an empty array.
     */
    protected abstract File schemePathToServerPathSafe(String path);

    // return true if given path can't be used for writing
    protected abstract boolean isForbidsWrite(String path);

    /**
     * Verifies that path can be used for writing
     */
    public void validateForWriting(String path) {

        if (isForbidsWrite(path)) {
            throw createWriteException(path);
        }
    }

    /**
     * Subclasses override this to supply the exception thrown on a forbidden write; the base
     * returns null, and in Java throwing null raises a NullPointerException.
     */
    protected FlException createWriteException(String path) {

        return null;
    }

    public boolean fileExists(String path, boolean transfer) {

        // With transfer set, ClusterSupport.transferFile is called even for an unresolvable path
        // (with null) before false is returned; the check below also rules out directories.
        File f = schemePathToServerPathSafe(path);
        if (f == null) {
            if (transfer)
                ClusterSupport.transferFile((File)null);
            return false;
        }
        if (transfer)
            ClusterSupport.transferFile(f);

        if (f.exists() && !f.isDirectory()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Answers false before any lookup when writing is forbidden; a path the subclass cannot
     * resolve counts as writable.
     */
    public boolean fileCanWrite(String path) {

        if (isForbidsWrite(path))
            return false;

        File serverFile = schemePathToServerPathSafe(path);
        if (serverFile == null) {
            // no path yet => can be written
            return true;
        }

        return FlFileUtil.isWritable(serverFile.getAbsolutePath());
    }

    public File getExistingFile(String path) {

        return getExistingFile(path, true);
    }

    /**
     * Returns the resolved file, or null when it does not exist. A path with non-ASCII characters
     * is replaced by a temporary copy under an ASCII-only name. With transfer set on a cluster,
     * the result is whatever ClusterSupport.transferFile returns for the chosen file.
     */
    public File getExistingFile(String path, boolean transfer) {

        File returnValue = null;
        File f = null;
        try {
            f = schemePathToServerPathSafe(path);
            if (f != null && !f.exists()) {
                f = null;
            }
            if (f != null && FlStringUtil.isNonAscii(f.getAbsolutePath())) {
                final File existing = f;
                // The DO_PRIVILEGED permission is checked before entering the privileged copy.
                CsPermission.check(CsPermission.DO_PRIVILEGED);
                f = AccessController.doPrivileged(new PrivilegedAction<File>() {

                    public File copyToTemp() {

                        try {
                            File tmp = SystemUtil.createTempFile(FlStringUtil.removeNonAscii(existing.getName()));
                            // If the file vanished after the exists check above, the empty temp
                            // file is deleted but still returned, so the caller gets a File that
                            // does not exist.
                            if (existing.exists()) {
                                FlFileUtil.copyFile(existing, tmp);
                            } else {
                                tmp.delete();
                            }

                            return tmp;
                        } catch (IOException e) {
                            throw new FlException(e);
                        }
                    }

                    public File run() {

                        return copyToTemp();
                    }

                });
            }
            returnValue = f;
        } finally {
            // This also runs when the copy throws, and the exception still propagates; the
            // transfer then gets the original file, because f was not yet replaced.
            if (transfer) {
                if (SystemUtil.isCluster())
                    returnValue = ClusterSupport.transferFile(f);
            } // end if transfer
        }
        return returnValue;
    }

    public File resolveFile(String path) {

        return schemePathToServerPathSafe(path);
    }

    public File createFile(String scheme_path) {

        if (isForbidsWrite(scheme_path)) {
            throw createWriteException(scheme_path);
        }
        // Only the write rule is checked; the mapped File is returned without any disk access
        // here.
        return schemePathToServerPath(scheme_path);
    }

    public void saveFile(File src, String scheme_path, boolean move, boolean show_dialog) {

        if (isForbidsWrite(scheme_path)) {
            throw createWriteException(scheme_path);
        }

        File dst = schemePathToServerPath(scheme_path);

        try {
            // When source and destination are the same file, the copy and the move's delete are
            // both skipped; otherwise the delete would remove the only copy.
            if (!src.equals(dst)) {
                SystemUtil.copyFile(src, dst);
                if (move) {
                    // The result of delete is ignored, so a failed move leaves both files in
                    // place.
                    src.delete();
                }
            }
        } catch (IOException e) {
            throw new FlException(e);
        }
    }

    public void setLastModifiedTime(String scheme_path, FileTime lastModifiedTime) {

        // Argument checks come before the write rule, so a missing argument is reported as such
        // rather than as a write error.
        if (scheme_path == null) {
            throw new NullPointerException("path");
        }
        if (lastModifiedTime == null) {
            throw new NullPointerException("lastModifiedTime");
        }

        if (isForbidsWrite(scheme_path)) {
            throw createWriteException(scheme_path);
        }

        File file = schemePathToServerPath(scheme_path);
        try {
            Files.setLastModifiedTime(file.toPath(), lastModifiedTime);
        } catch (IOException e) {
            throw new FlException("Error_updating_file", e);
        }
    }

    public boolean deleteFile(String file_name) {

        if (isForbidsWrite(file_name)) {
            throw createWriteException(file_name);
        }

        File f = schemePathToServerPathSafe(file_name);
        if (f == null)
            return false;

        // Directories are not deleted here and give false, as does a failed delete;
        // deleteDirectory handles folders.
        if (f.isFile() && f.delete()) {
            return true;
        } else {
            return false;
        }
    }

    public void deleteDirectory(String scheme_path) {

        if (isForbidsWrite(scheme_path)) {
            throw createWriteException(scheme_path);
        }

        File f = schemePathToServerPathSafe(scheme_path);
        // An unresolvable path is ignored silently.
        if (f != null) {
            SystemUtil.deleteDirectory(f);
        }
    }

    final public void appendToFile(String scheme_path, String[] lines, boolean append) {

        // A null encoding means PrintStream uses the platform's default charset.
        appendToFile(scheme_path, lines, append, null);
    }

    public void appendToFile(String scheme_path, String[] lines, boolean append, String encoding) {

        if (isForbidsWrite(scheme_path)) {
            throw createWriteException(scheme_path);
        }
        File f = schemePathToServerPath(scheme_path);

        PrintStream pf = null;
        try {
            // Parent folders are created only when overwriting; when appending, a missing folder
            // makes FileOutputStream throw FileNotFoundException.
            if (!append) {
                /* Verify and, if needed, create, the directory */
                File dir = new File(f.getParent());
                dir.mkdirs();
            }

            if (encoding == null) {
                pf = new PrintStream(new FileOutputStream(f, append));
            } else {
                pf = new PrintStream(new FileOutputStream(f, append), false, encoding);
            }
            for (String str : lines) {
                pf.println(str);
            }
            // PrintStream swallows IOExceptions, so checkError after writing is the only way a
            // failed write is detected.
            if (pf.checkError()) {
                throw new FlException("Error_writing_file");
            }
        } catch (FileNotFoundException e) {
            throw new FlException("Error_writing_file", e);
        } catch (UnsupportedEncodingException e) {
            throw new FlException("Error_writing_file", e);
        } finally {
            // Runs on every exit path; pf is still null here if opening the stream failed.
            FlFileUtil.close(pf);
        }
    }

    public boolean isDirectory(String scheme_dir_name) {

        File server_dir = schemePathToServerPathSafe(scheme_dir_name);
        if (server_dir != null && server_dir.exists()) {
            return (server_dir.isDirectory());
        } else {
            return false;
        }
    }

    public boolean createDirectory(String dirName) {

        // Unlike the other writers, a forbidden path returns false instead of throwing.
        if (isForbidsWrite(dirName))
            return false;

        File dir = schemePathToServerPathSafe(dirName);
        if (dir != null) {
            return FlFileUtil.createDirectories(dir);
        }

        return false;
    }

    public String getFilename(String scheme_path) {

        String[] parts = processURI(scheme_path);
        // Takes the last element of processURI's split as the name.
        return parts[parts.length - 1];
    }

    public void openDocument(String scheme_path,
                             FileSystemService fsvc) {

        openDocument(scheme_path, fsvc, new String[] {});
    }

    public void openDocument(String scheme_path,
                             FileSystemService fsvc,
                             String... aux_files) {

        List<String> arguments = new ArrayList<String>();
        // Query arguments after '?' are split off first; only "download=true" is looked at, and
        // only in RWT mode.
        String basepath = splitQuery(scheme_path, arguments);
        String[] queries = arguments.toArray(new String[arguments.size()]);

        File f = schemePathToServerPath(basepath);

        String fileName;
        if (SystemUtil.isRWT()) {
            try {
                // In RWT mode the server copies the document into the app docs area and then tells
                // the client what to fetch.
                copyMainDocumentToAppDocsArea(f);
            } catch (IOException e) {
                throw new FlException("Could_not_open_document_X#" + f.getName());
            }

            if (aux_files.length > 0) {
                copyAuxiliaryFilesToAppDocsArea(getAuxiliaryFileServerDirectoryPath(f), aux_files);
            }
            fileName = FlStringUtil.encodeURIPathSegment(f.getName());

            // A download sends only the encoded file name with the query; a normal open sends the
            // full app docs URL.
            if (FlStringUtil.contains(queries, "download=true")) {
                TransferPayload.add(fileName + "?" + "download=true");
            } else {
                TransferPayload.add(SystemUtil.getAppDocsURLPath() + "/" + fileName);
            }
        } else {
            final String lpath;
            final File lf;
            // When the service is available, the server path itself is the cache key; otherwise a
            // cached copy under the file title is made first.
            if (fsvc.isAvailable()) {
                lpath = f.getAbsolutePath();
                lf = fsvc.getCachedFile(lpath, NO_CONTEXT_SCHEMES_MSG);
            } else {
                fileName = fsvc.getFileTitle(f.getName());
                lpath = fileName;
                lf = fsvc.getCachedFile(lpath, NO_CONTEXT_SCHEMES_MSG);
                try {
                    SystemUtil.copyFile(f, lf);
                } catch (IOException ie) {
                    throw new FlException(ie);
                }
            }

            if (aux_files.length > 0) {
                copyAuxiliaryFiles(fsvc, getAuxiliaryFileServerDirectoryPath(f),
                                   fsvc.getLocalizedFileName(lpath, NO_CONTEXT_SCHEMES_MSG),
                                   aux_files);
            }
            // The file is saved under lpath before swapFiles is called on that same path.
            fsvc.saveFile(lf, lpath, NO_CONTEXT_SCHEMES_MSG);
            fsvc.swapFiles(lpath, NO_CONTEXT_SCHEMES_MSG);
        }
    }

    /**
     * Returns the part before '?' and adds each '&'-separated token after it to arguments. For
     * example, "a/b.pdf?download=true&x=1" returns "a/b.pdf" and adds "download=true" and "x=1";
     * StringTokenizer drops empty tokens.
     */
    private static String splitQuery(String path, List<String> arguments) {

        String basepath = path;
        if (path.indexOf('?') > -1) {
            String[] parts = FlStringUtil.strSplit(path, '?');
            basepath = parts[0];
            if (parts.length > 1) {
                StringTokenizer q = new StringTokenizer(parts[1], "&");
                while (q.hasMoreTokens())
                    arguments.add(q.nextToken());
            }
        }
        return basepath;
    }

    /**
     * Null by default, so both copy methods treat the aux paths as having no base directory.
     */
    protected String getAuxiliaryFileServerDirectoryPath(File serverPathOfMainDocument) {

        // To be overridden by deriving classes. The default implementation does nothing.
        return null;
    }

    /**
     * Find and prepare auxiliary files for opening, eg. importing linked files.
     *
     * @param fsvc file system service to use
     * @param absAuxFilesPath absolute path to where relative paths in extFPaths are resolved
     */
    protected void copyAuxiliaryFiles(FileSystemService fsvc,
                                      String absAuxFilesPath,
                                      String targetFolder,
                                      String[] extFPaths) {

        // Relative aux paths can only be resolved when this names an existing directory.
        boolean existsAbsAuxFilesPath =
            (absAuxFilesPath != null && new File(absAuxFilesPath).isDirectory());

        for (String extFPath : extFPaths) {
            String resolved_path = null;

            /* File passed below is mainly to allow up calls to have information about
             * the files, such as canonical paths and such. */
            File other_file = null;

            String relative_path = null;
            // Paths of a registered scheme go through this scheme's mapping; their relative target
            // is the URI segments, with blanks removed, joined by the client separator.
            if (fsvc.isSchemeRegistered(extFPath)) {
                other_file = schemePathToServerPath(extFPath);
                resolved_path = other_file.getAbsolutePath();
                String[] parts = processURI(extFPath);
                parts = FlStringUtil.removeBlanks(parts);
                relative_path = FlStringUtil.delimitedString(parts, SystemUtil.getClientFileSeparator());
            } else {
                // Plain relative paths need an existing base directory and isSameLocation to be
                // false; otherwise they are skipped with a warning.
                if (existsAbsAuxFilesPath
                    && !fsvc.isSameLocation(extFPath, NO_CONTEXT_SCHEMES_MSG)) {
                    resolved_path = LocalFileService.getSecondaryInstance().joinPath(absAuxFilesPath, extFPath.replace('/', File.separatorChar), NO_CONTEXT_SCHEMES_MSG);
                    other_file = new File(resolved_path);
                    relative_path = extFPath.replace("/", SystemUtil.getClientFileSeparator());
                } else {
                    FlLogger.warning("Failed to copy auxiliary file with path " + extFPath + ".");
                }
            }

            // relative_path stays null only for skipped entries, so other_file is always set when
            // this block runs.
            if (relative_path != null) {
                String absPathAux = fsvc.joinPath(targetFolder, relative_path, NO_CONTEXT_SCHEMES_MSG);
                if (other_file.isDirectory()) {
                    /* Copy files recursively if the aux file refers to a directory. */
                    fsvc.canCopyFile(absPathAux, NO_CONTEXT_SCHEMES_MSG);
                    /* First create the directories. */
                    String[] dirs = FlFileUtil.listFiles(resolved_path, true, false, null, null);
                    for (String dir : dirs) {
                        /* All is absolute but we only want the relative part. */
                        String rel_dir = dir.replace(resolved_path, "").replace(File.separator, SystemUtil.getClientFileSeparator());
                        // For example, with resolved_path "/s/aux" and dir "/s/aux/img" on a
                        // '/'-separated server, rel_dir is "/img", so the target becomes
                        // absPathAux + "/img".
                        fsvc.canCopyFile(absPathAux + rel_dir, NO_CONTEXT_SCHEMES_MSG);
                    }
                    /* Second copy the files. */
                    String[] files = FlFileUtil.listFiles(resolved_path, false, true, null, null);
                    for (String file : files) {
                        /* All is absolute but we only want the relative part. */
                        String rel_file = file.replace(resolved_path, "").replace(File.separator, SystemUtil.getClientFileSeparator());
                        String dstName = absPathAux + rel_file;
                        fsvc.saveFileWithFlag(new File(file), dstName,
                                              NO_CONTEXT_SCHEMES_MSG,
                                              false);
                    }
                } else {
                    fsvc.saveFileWithFlag(other_file, absPathAux,
                                          NO_CONTEXT_SCHEMES_MSG,
                                          false);
                }
            }
        }
    }

    /**
     * Copies the main document to the app docs area.
     *
     * @param f the main document.
     * @throws IOException
     */
    protected void copyMainDocumentToAppDocsArea(File f) throws IOException {

        final File file = f;
        final String fileName = f.getName();
        final String targetPath = FileManagerUtil.resolvePath(SystemUtil.getAppDocsPath(), fileName, NO_CONTEXT_SCHEMES_MSG);

        // In a single-process RWT session the file is stored with privileged access.
        if (SystemUtil.isSingleProcess() && SystemUtil.isRWT()) {
            CsPermission.check(CsPermission.DO_PRIVILEGED);
            // The action's Boolean result is discarded; storeFile failures show only as
            // exceptions.
            AccessController.doPrivileged(new PrivilegedAction() {

                public Boolean storeDocument() {

                    FileManagerUtil.storeFile(file, targetPath, NO_CONTEXT_SCHEMES_MSG);
                    return true;
                }

                @Override
                public Object run() {

                    return storeDocument();
                }

            });
        } else {
            FileManagerUtil.storeFile(file, targetPath, NO_CONTEXT_SCHEMES_MSG);
        }
    }

    /**
     * Copies auxiliary files to the app docs area.
     */
    protected void copyAuxiliaryFilesToAppDocsArea(String absAuxFilesPath, String... extFPaths) {

        boolean existsAbsAuxFilesPath = (absAuxFilesPath != null && new File(absAuxFilesPath).isDirectory());
        String[] targetPaths = new String[extFPaths.length];

        for (int i = 0; i < extFPaths.length; i++) {
            String schemePath = extFPaths[i];
            final String targetPath = schemePath.replace(getName() + "://", "appdocs://");
            targetPaths[i] = targetPath;
            // Without a base directory each file is mirrored on its own from its parent folder;
            // with one, all targets are mirrored in one call after the loop.
            if (!existsAbsAuxFilesPath) {
                File sourceFile = schemePathToServerPath(schemePath);

                // Store the auxiliary file.
                FileManagerUtil.mirrorFiles(sourceFile.getParent(), "appdocs:///",
                                            OTHER_MODEL_SCHEMES_MSG,
                                            new String[] {targetPath}, LocalFileService.getInstance());
            }
        }

        if (existsAbsAuxFilesPath) {
            // Store the auxiliary files.
            FileManagerUtil.mirrorFiles(absAuxFilesPath, "appdocs:///",
                                        OTHER_MODEL_SCHEMES_MSG,
                                        targetPaths, LocalFileService.getInstance());
        }
    }

    public void playSound(String scheme_path, FileSystemService fsvc) {

        String basepath = splitQuery(scheme_path, new ArrayList<String>());
        File wavFile = schemePathToServerPath(basepath);

        boolean isRWT = SystemUtil.isRWT();
        // Every service call below uses OTHER_MODEL flags in RWT mode and NO_CONTEXT flags
        // otherwise.
        String flags = isRWT ? OTHER_MODEL_SCHEMES_MSG : NO_CONTEXT_SCHEMES_MSG;
        if (isRWT) {
            final String fileName = wavFile.getName();

            String tmpFile = "appdocsaudio:///";
            tmpFile = fsvc.joinPath(tmpFile, fileName, flags);
            fsvc.writeFile(basepath, tmpFile, flags);
            // The client is told to play the file from the audio folder under the app docs URL.
            TransferPayload.add(SystemUtil.getAppDocsURLPath() + "/audio/" + FlStringUtil.encodeURIPathSegment(fileName) + "?" + "play=audio");
        } else {
            final String lpath = fsvc.sanitizeFileName(FlFileUtil.getFileName(wavFile.getAbsolutePath()));
            final File lchFile = fsvc.getCachedFile(lpath, flags);

            try {
                SystemUtil.copyFile(wavFile, lchFile);
            } catch (IOException ie) {
                throw new FlException(ie);
            }

            fsvc.saveFile(lchFile, lpath, flags);
            // Locally, the copy is saved to the cache path and then mergeFiles runs on it.
            fsvc.mergeFiles(lpath, flags);
        }
    }

    public boolean isReadOnly(String scheme_path) {

        File f = schemePathToServerPathSafe(scheme_path);
        // Missing or unresolvable files are not read-only; only an existing file without write
        // permission is.
        if (f != null && f.exists() && !f.canWrite()) {
            return true;
        } else {
            return false;
        }
    }

    public long getFileSize(String scheme_path) {

        // -1 marks a missing or unresolvable path; for directories File.length is unspecified.
        long size = -1;

        // Get the File from the URI
        File f = schemePathToServerPathSafe(scheme_path);

        // Do we need to get the file length?
        if (f != null && f.exists()) {
            size = f.length();
        }
        return (size);
    }

    public String getFileExtension(String scheme_path) {

        File f = schemePathToServerPathSafe(scheme_path);
        // f can be null here for an unresolvable path and is passed on unchanged.
        return FlStringUtil.getExtension(f);
    }

    public String[] listSubdirectories(String parent_uri, final int depth,
                                       boolean return_uri,
                                       final String[] pattern) {

        List<String> subdirectories = new ArrayList<String>();
        File f = schemePathToServerPathSafe(parent_uri);
        if (f == null) {
            return new String[0];
        }
        if (f.exists()) {
            // Keeps directories only, optionally filtered by pattern against the absolute path;
            // collectFiles walks down to depth.
            FileFilter ff = new FileFilter() {

                public boolean accept(File f) {

                    if (f.isDirectory() && (pattern == null || FlFileUtil.matchesPattern(f.getAbsolutePath(), pattern))) {
                        return true;
                    } else {
                        return false;
                    }
                }

            };

            FlFileUtil.collectFiles(f, false, depth, ff, subdirectories);
        }

        String[] dirs = new String[subdirectories.size()];
        for (int i = 0; i < subdirectories.size(); i++) {
            // Server separators become '/', and with return_uri each entry is joined to parent_uri
            // by createPath.
            dirs[i] = subdirectories.get(i).replace(File.separatorChar, '/');
            if (return_uri) {
                dirs[i] = createPath(parent_uri, dirs[i]);
            }
        }

        return dirs;
    }

    /**
     * Lists children (files, optionally also directories) of a directory,
     * optionally recursively.
     */
    public String[] listChildren(String dir, boolean recursively,
                                 boolean include_dirs,
                                 String[] pattern,
                                 BuiltinFileType[] file_types) {

        File f = schemePathToServerPathSafe(dir);
        if (f == null) {
            return new String[0];
        }
        String server_base_dir = f.getAbsolutePath();
        // The +1 also drops the separator after the base. For base "/srv/docs" (9 characters),
        // prefix_len is 10, so "/srv/docs/a/b.txt" becomes "a/b.txt" before createPath joins it to
        // dir.
        int prefix_len = server_base_dir.length() + 1;

        String[] remote_files = FlFileUtil.listFiles(server_base_dir,
                                                       recursively, include_dirs, true, pattern, file_types);

        String[] client_files = new String[remote_files.length];

        for (int i = 0; i < remote_files.length; i++) {
            client_files[i] = remote_files[i].substring(prefix_len).replace(File.separatorChar, '/');
            client_files[i] = createPath(dir, client_files[i]);
        }

        return client_files;
    }

    protected void registerSecurity(final String scheme_path, final File file) {

        if (file != null) {
            CsPermission.check(CsPermission.DO_PRIVILEGED);
            // The key joins the scheme path and the absolute server path with no separator between
            // them.
            final String fileName = scheme_path + AccessController.doPrivileged(new PrivilegedAction<Object>() {

                @Override
                public Object run() {

                    return file.getAbsolutePath();
                }
            });

            if (!registeredPaths.contains(fileName)) {
                // Write permission passed to CsPlugin follows the write rule at the time of first
                // registration.
                boolean canWrite = !isForbidsWrite(scheme_path);

                CsPermission.check(CsPermission.DO_PRIVILEGED);
                boolean isDir = AccessController.doPrivileged(new PrivilegedAction<Boolean>() {

                    public Boolean checkDirectory() {

                        return file.isDirectory();
                    }

                    public Boolean run() {

                        return checkDirectory();
                    }

                }).booleanValue();

                CsPlugin.getInstance().registerSecurityFilePermission(file, fileName, true, canWrite,
                                                                      canWrite, isDir, SystemUtil.allowExternalProcess(), false, false);
                registeredPaths.add(fileName);
            }
        }
    }

    public File readExcelSheet(String scheme_path, String sheet_name,
                               String min_range, String max_range,
                               ExcelFileAccess impl) {

        // The mapped path is dereferenced directly, so schemePathToServerPath must not return null
        // here.
        return impl.readExcelSheet(schemePathToServerPath(scheme_path).getAbsolutePath(),
            sheet_name, min_range, max_range, true, true);
    }

    public void writeExcelSheet(String contents,
                                String scheme_path,
                                String sheet_name,
                                String min_range,
                                String max_range,
                                boolean xls_format,
                                ExcelFileAccess impl) {

        impl.writeExcelSheet(contents,
                             schemePathToServerPath(scheme_path).getAbsolutePath(),
                             sheet_name, min_range, max_range,
                             xls_format, true, true);
    }
}
