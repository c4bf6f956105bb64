/*
 * Offers static file helpers for the client. Most methods forward to the LocalFileService
 * singleton, and the File-based helpers use LocalFileService.getSecondaryInstance(). The remaining
 * methods combine those calls to copy, mirror or sync trees, move folder contents, read XML info
 * entries belonging to model files, place preview images and resolve localized description keys
 * through FlLocale. Paths whose scheme the service has registered are rebuilt with the service's
 * join, parent and name operations, while other paths are handled with java.io.File and the
 * client's separators. Apart from the two key patterns, no state is shared, and each call fetches
 * the service instance again.
 */
package com.zentaria.util.classes;

import com.zentaria.systemutils.SystemUtil;
import com.zentaria.util.exceptions.FlException;
import com.zentaria.util.interfaces.CsXMLTreeNode;
import com.zentaria.util.interfaces.ExcelFileAccess;
import com.zentaria.util.interfaces.FileSystemService;
import com.zentaria.util.interfaces.ServiceRegistry;
import com.zentaria.util.interfaces.TreeNode2;
import com.zentaria.util.library.LibraryResourceUtil;
import com.zentaria.util.license.LicenseType;
import com.zentaria.util.logger.FlLogger;
import com.zentaria.util.methods.FlFileUtil;
import com.zentaria.util.methods.FlLocale;
import com.zentaria.util.methods.FlStringUtil;
import com.zentaria.util.methods.PluginUtil;
import com.zentaria.util.methods.TextConverter;
import com.zentaria.util.methods.ZipUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.regex.Pattern;

public class FileManagerUtil {

    /**
     * Kinds of localized description resource, each identified by the key prefix it starts with.
     * getLocalizedDescription builds candidate keys from these prefixes by appending a product tag
     * and the tail of the key.
     */
    public enum DescriptionResource {
        ADDINLABEL("addinlabel_"),
        ADDINDOC("addindoc_"),
        APPLICATION("applicationdescr_"),
        MODEL("modeldescr_"),
        PART("partdescr_"),
        GEOMETRY("geomdescr_");

        /**
         * Holds APPLICATION, MODEL, PART and GEOMETRY, in declaration order. It is filled in the
         * static block because it is derived from values().
         */
        public static final DescriptionResource[] NON_ADDIN_RESOURCES;
        static {
            final List<DescriptionResource> resources = new ArrayList<>();
            for (final DescriptionResource r : DescriptionResource.values()) {
                if (!r.isAddinResource()) {
                    resources.add(r);
                }
            }
            NON_ADDIN_RESOURCES = resources.toArray(new DescriptionResource[resources.size()]);
        }

        private final String prefix;

        private DescriptionResource(final String prefix) {
            this.prefix = prefix;
        }

        public String getPrefix() {
            return this.prefix;
        }

        /**
         * True only for ADDINLABEL and ADDINDOC.
         */
        public boolean isAddinResource() {
            return this.prefix.startsWith("addin");
        }

        /**
         * Returns the first constant in declaration order whose prefix starts resourceName, so
         * "modeldescr_x/y" gives MODEL. When no prefix matches the result is null, and a null name
         * throws NullPointerException at startsWith.
         */
        public static DescriptionResource findResourceFor(final String resourceName) {
            for (final DescriptionResource resource : DescriptionResource.values()) {
                if (resourceName.startsWith(resource.getPrefix())) {
                    return resource;
                }
            }
            return null;
        }
    }

    /**
     * Names one preview image file from a prefix and a size flag: "image.png" is appended for the
     * small size and "image_large.png" for the large one.
     */
    public static class PreviewImageKind {
        public static final PreviewImageKind ADDIN_IMAGE = new PreviewImageKind("addin", false);
        public static final PreviewImageKind ADDIN_LARGE_IMAGE = new PreviewImageKind("addin", true);
        public static final PreviewImageKind MODEL_IMAGE = new PreviewImageKind("model", false);
        public static final PreviewImageKind MODEL_LARGE_IMAGE = new PreviewImageKind("model", true);

        private final String prefix;
        private final boolean large;

        public PreviewImageKind(final String prefix, final boolean large) {
            this.prefix = prefix;
            this.large = large;
        }

        /**
         * For example, MODEL_LARGE_IMAGE gives "modelimage_large.png" and ADDIN_IMAGE gives
         * "addinimage.png".
         */
        public String getImageName() {
            return this.large ? this.prefix + "image_large.png" : this.prefix + "image.png";
        }

        /**
         * The same prefix in the other size. extractImage uses it to build the counterpart image
         * beside the primary one.
         */
        public String getAltImageName() {
            return this.large ? this.prefix + "image.png" : this.prefix + "image_large.png";
        }
    }

    /**
     * Matches whole keys such as "modeldescr_abc/heat-sink". The key is one of the three kinds,
     * then lowercase letters only (digits are not allowed there), a slash, and word characters or
     * hyphens.
     */
    private static Pattern MODEL_DESCRIPTION_PATTERN = Pattern.compile("(model|application|part)descr_[a-z]*/[\\w-]+");
    /**
     * Matches "addinlabel_" or "addindoc_" keys of the same shape. The key may carry trailing
     * whitespace, or whitespace followed by a second addindoc key.
     */
    private static Pattern ADDIN_DESCRIPTION_PATTERN = Pattern.compile("addin(label|doc)_[a-z]*/[\\w-]+([\\s]*|[\\s]*addindoc_[a-z]*/[\\w-]+)");

    /**
     * Separates caption from body in a description; splitDescription uses the same "\n\n" literal.
     */
    public static final String PARAGRAPH_SEPARATOR = "\n\n";

    /**
     * Availability decides which matcher isFileInList uses and whether canonicalizePath tries a
     * java.io canonical path.
     */
    public static boolean isFileManagerActive() {
        return LocalFileService.getInstance().isAvailable();
    }

    public static boolean fileExists(final String filePath, final boolean checkRead, final boolean checkWritable) {
        return LocalFileService.getInstance().checkFileAccess(filePath, checkRead, checkWritable);
    }

    public static boolean isWritableFile(final String filePath, final String errorMessage) {
        return LocalFileService.getInstance().isFileWritable(filePath, errorMessage);
    }

    public static boolean isReadableFile(final String filePath, final String errorMessage) {
        return LocalFileService.getInstance().isFileAccessible(filePath, errorMessage);
    }

    /**
     * Also searches the default directory; failures are logged and come back as null.
     */
    public static File findFile(final String filePath, final String errorMessage, final boolean makeLocalCopy) {
        return findFileOrDefault(filePath, errorMessage, makeLocalCopy, true);
    }

    /**
     * Any Throwable from the service, not only an IOException, is logged and turned into null, so
     * callers must check the result. requireFileWithOption turns that null into an FlException.
     */
    public static File findFileOrDefault(final String filePath, final String errorMessage, final boolean makeLocalCopy, final boolean useDefaultDirectory) {
        File file = null;
        try {
            file = LocalFileService.getInstance().getModelFileWithOptions(filePath, errorMessage, makeLocalCopy, useDefaultDirectory);
        }
        catch (Throwable e) {
            FlLogger.error("Failed to get file '" + filePath + "'.", e);
        }
        return file;
    }

    /**
     * A path with a registered scheme takes its title from the name the service resolves with
     * OTHER_MODEL_SCHEMES_MSG. Any other path uses filePtr's name, so filePtr may be null only for
     * scheme paths.
     */
    public static String getFileTitle(final String fileName, final File filePtr) {
        String imageTitle;
        if (LocalFileService.getInstance().isSchemeRegistered(fileName)) {
            final String shortName = LocalFileService.getInstance().resolvePath(fileName, FileSystemService.OTHER_MODEL_SCHEMES_MSG);
            imageTitle = LocalFileService.getInstance().getFileTitle(shortName);
        }
        else {
            imageTitle = LocalFileService.getInstance().getFileTitle(filePtr.getName());
        }
        return imageTitle;
    }

    /**
     * Uses the same scheme split as getFileTitle, but asks the service for the label of the name
     * within modelDir.
     */
    public static String getFileTitleInDir(final String modelDir, final String fileName, final File filePtr) {
        String imageName;
        if (LocalFileService.getInstance().isSchemeRegistered(fileName)) {
            final String shortName = LocalFileService.getInstance().resolvePath(fileName, FileSystemService.OTHER_MODEL_SCHEMES_MSG);
            imageName = LocalFileService.getInstance().getFileLabel(modelDir, shortName);
        }
        else {
            imageName = LocalFileService.getInstance().getFileLabel(modelDir, filePtr.getName());
        }
        return imageName;
    }

    /**
     * Searches the default directory as well and throws instead of returning null.
     */
    public static File requireFile(final String filePath, final boolean makeLocalCopy, final String errorMessage) throws FlException {
        return requireFileWithOption(filePath, makeLocalCopy, errorMessage, true);
    }

    /**
     * An empty path fails before any lookup with "No_filename_given", and a null path throws
     * NullPointerException at length(). When the lookup yields null, the error key depends on
     * makeLocalCopy and the normalized path is attached as the "Filename" parameter.
     */
    public static File requireFileWithOption(final String filePath, final boolean makeLocalCopy, final String errorMessage, final boolean useDefaultDirectory) throws FlException {
        if (filePath.length() == 0) {
            throw new FlException("No_filename_given");
        }
        final File file = findFileOrDefault(filePath, errorMessage, makeLocalCopy, useDefaultDirectory);
        if (file == null) {
            final FlException e = new FlException(makeLocalCopy ? "File_not_found" : "File_does_not_exist");
            e.addParameterPair("Filename", getNormalizedPath(filePath, errorMessage));
            throw e;
        }
        return file;
    }

    public static File getFileForPath(final String filePath, final String errorMessage) {
        return LocalFileService.getInstance().getCachedFile(filePath, errorMessage);
    }

    public static File getFileInDirectory(final String fileName, final String absName, final boolean useTmpDir) {
        return LocalFileService.getInstance().getOrCreateFile(fileName, absName, useTmpDir);
    }

    public static void storeFile(final File absFile, final String fileName, final String errorMessage) {
        LocalFileService.getInstance().saveFile(absFile, fileName, errorMessage);
    }

    /**
     * Same effect as storeFile.
     */
    public static void saveFile(final File absFile, final String fileName, final String errorMessage) {
        storeFile(absFile, fileName, errorMessage);
    }

    public static void storeFileOverwrite(final File localFile, final String fileName, final String errorMessage, final boolean overwrite) {
        // The last argument is the overwrite flag; mirrorFiles passes false in the same position.
        LocalFileService.getInstance().saveFileWithFlag(localFile, fileName, errorMessage, overwrite);
    }

    public static void storeFileWithFlags(final File localFile, final String fileName, final String filePath, final boolean overwrite, final boolean ignoreIfAlreadyStored) {
        LocalFileService.getInstance().saveFileWithFlags(localFile, fileName, filePath, overwrite, ignoreIfAlreadyStored);
    }

    public static boolean isDirectoryPath(final String fullPath, final String errorMessage) {
        return LocalFileService.getInstance().isFileInside(fullPath, errorMessage);
    }

    public static void removePath(final String path, final String errorMessage) {
        LocalFileService.getInstance().duplicateFile(path, errorMessage);
    }

    /**
     * Same as copyFilesTo with a null tag.
     */
    public static void copyFiles(final String srcTreePath, final String destTreePath, final String[] listOfExcludePrefixes, final boolean skipIfFileStored) {
        copyFilesTo(srcTreePath, destTreePath, listOfExcludePrefixes, skipIfFileStored, null);
    }

    /**
     * Copies every file below srcTreePath to the same relative path below destTreePath. Files whose
     * relative path ('/'-separated) starts with one of the exclude prefixes are left out, and with
     * skipIfFileStored a file already present at the target is kept.
     */
    public static void copyFilesTo(final String srcTreePath, final String destTreePath, final String[] listOfExcludePrefixes, final boolean skipIfFileStored, final String internalFileTag) {
        final FileSystemService filesystem = LocalFileService.getInstance();
        // The substring below assumes each listed path starts with this absolute root followed by
        // one separator.
        final String srcRoot = new File(srcTreePath).getAbsolutePath();
        for (final String srcFile : filesystem.listFiles(srcRoot, internalFileTag, false, true, null, null)) {
            // For example, root "/a/src" and file "/a/src/img/x.png" give "img/x.png". Turning
            // separators into '/' lets the exclude prefixes be written the same way on every
            // platform.
            final String relPath = srcFile.substring(srcRoot.length() + 1).replace(File.separatorChar, '/');
            // A null array excludes nothing. The match is on the plain string, so the prefix "img"
            // also excludes "images/y.png".
            if (listOfExcludePrefixes != null && Arrays.stream(listOfExcludePrefixes).anyMatch(relPath::startsWith)) {
                continue;
            }
            final String destFile = filesystem.joinPath(destTreePath, relPath, internalFileTag);
            // Without skipIfFileStored every file is written, even when the target already exists.
            if (!skipIfFileStored || !filesystem.isFileAccessible(destFile, internalFileTag)) {
                // Before each write, canCopyFile is called on the value getLocalizedFileName gives
                // for the target, which is the call getParentPath wraps.
                filesystem.canCopyFile(filesystem.getLocalizedFileName(destFile, internalFileTag), internalFileTag);
                filesystem.writeFile(srcFile, destFile, internalFileTag);
            }
        }
    }

    public static boolean hasFiles(final String fullPath, final String errorMessage) {
        return LocalFileService.getInstance().isFileSchemeAllowed(fullPath, errorMessage);
    }

    public static long getFileSize(final String filePath, final String errorMessage) {
        return LocalFileService.getInstance().getFileSizeIn(filePath, errorMessage);
    }

    public static String getRelativePath(final String rootDir, final String absPath) {
        return LocalFileService.getInstance().getRelativePath(rootDir, absPath);
    }

    public static String getAbsolutePathOf(final String relPath, final String rootDir) {
        return LocalFileService.getInstance().getParentDirectory(relPath, rootDir);
    }

    public static boolean isRemotePath(final String relPathToCheck, final String rootDir) {
        return LocalFileService.getInstance().isSameLocation(relPathToCheck, rootDir);
    }

    public static String getCanonicalPathOf(final String relPathToCheck, final String rootDir) {
        return LocalFileService.getInstance().getDisplayPath(relPathToCheck, rootDir);
    }

    public static String resolvePath(final String baseDir, final String relPath, final String tag) {
        return LocalFileService.getInstance().joinPath(baseDir, relPath, tag);
    }

    public static String getNormalizedPath(final String path, final String tag) {
        return LocalFileService.getInstance().getModelRelativePath(path, tag);
    }

    /**
     * The path helpers here pass the tag to the service unchanged. buildFilePath, changeExtension
     * and resolveSiblingPath are built on getFileNameOf and getParentPath.
     */
    public static String getFileNameOf(final String path, final String tag) {
        return LocalFileService.getInstance().resolvePath(path, tag);
    }

    public static String getParentPath(final String path, final String tag) {
        return LocalFileService.getInstance().getLocalizedFileName(path, tag);
    }

    public static String getFolderOf(final String path, final String tag) {
        return LocalFileService.getInstance().getShortFileName(path, tag);
    }

    /**
     * Checks in this order. A sibling with a registered scheme is returned unchanged. For a scheme
     * path, the sibling is joined onto the path's parent, but it is returned as is when there is
     * no parent or isRemotePath holds for it, and the parent alone is returned when the sibling is
     * empty. Any other path is resolved through PathString.
     */
    public static String resolveSiblingPath(final String path, final String siblingPath, final String modelTag) {
        // All three arguments are required, even though modelTag is used only for scheme paths.
        Objects.requireNonNull(path, "path");
        Objects.requireNonNull(siblingPath, "siblingPath");
        Objects.requireNonNull(modelTag, "modelTag");
        
        if (LocalFileService.getInstance().isSchemeRegistered(siblingPath)) {
            return siblingPath;
        }
        
        if (LocalFileService.getInstance().isSchemeRegistered(path)) {
            final String parent = getParentPath(path, modelTag);
            if (parent == null) {
                return siblingPath;
            }
            if (isRemotePath(siblingPath, modelTag)) {
                return siblingPath;
            }
            if (siblingPath.isEmpty()) {
                return parent;
            }
            return LocalFileService.getInstance().joinPath(parent, siblingPath, modelTag);
        }
        
        return PathString.parse(path).resolve(siblingPath).toFullPath();
    }

    public static String getDefaultDirectory() {
        return LocalFileService.getInstance().getDefaultDirectory();
    }

    public static String getModelDirectory() {
        return LocalFileService.getInstance().getModelDirectory();
    }

    public static String getNormalizedClientPath(final String path) {
        return LocalFileService.getInstance().getDirectoryName(path);
    }

    public static String getClientPath(final String path) {
        return LocalFileService.getInstance().stripExtension(path);
    }

    public static boolean isAbsoluteFile(final String fileName, final String errorMessage) {
        return LocalFileService.getInstance().isFileInside(fileName, errorMessage);
    }

    public static boolean isExistingPath(final String path) {
        return LocalFileService.getInstance().isExistingDirectory(path);
    }

    public static boolean isLinkedPath(final String fullPath, final String errorMessage) {
        return LocalFileService.getInstance().canCopyFile(fullPath, errorMessage);
    }

    public static String[] listFiles(final String rootDirPath, final String tag, final boolean searchRecursively, final boolean includeExtension, final String[] fileNameOrWildCardFilters, final BuiltinFileType[] builtInTypeFilters) {
        return LocalFileService.getInstance().listFiles(rootDirPath, tag, searchRecursively, includeExtension, fileNameOrWildCardFilters, builtInTypeFilters);
    }

    /**
     * Base folder for the per-file image folders built in getOrCreateImage.
     */
    public static String getUserDirectory() {
        return LocalFileService.getInstance().getTempDirectory();
    }

    /**
     * Wraps the secondary instance's temp directory as a File; getModelImageFiles uses it as the
     * working folder.
     */
    public static File getWorkingDirectory() {
        return new File(LocalFileService.getSecondaryInstance().getTempDirectory());
    }

    public static String getHomeDirectory() {
        return LocalFileService.getInstance().getDataDirectory();
    }

    public static String getFileForExtension(final String extension, final String preferredFileName, final String errorMessage) {
        return LocalFileService.getInstance().expandPath(extension, preferredFileName, errorMessage);
    }

    /**
     * Same as buildFileNameOpt with guessExtension false.
     */
    public static String buildFileName(final String extension, final String preferedAbsFileName, final String affixMode, final String tagDirectory) {
        return buildFileNameOpt(extension, preferedAbsFileName, affixMode, tagDirectory, false);
    }

    public static String buildFileNameOpt(final String extension, final String preferedAbsFileName, final String affixModelFile, final String tagDirectory, final boolean guessExtension) {
        return LocalFileService.getInstance().buildUniqueName(extension, preferedAbsFileName, affixModelFile, tagDirectory, guessExtension);
    }

    /**
     * Passes the source path first and the requested name second, the same order extractImage uses
     * with buildFileNameOpt, with NO_CONTEXT_SCHEMES_MSG as the affix argument. A missing tag
     * directory is passed as null, and a null name becomes a null File.
     */
    public static File resolveFile(final File sourceFile, final String extension, final File tagDirectory, final boolean guessExtension) {
        final String sourceFileName = sourceFile.getAbsolutePath();
        final String tagDirectoryPath = (tagDirectory != null) ? tagDirectory.getAbsolutePath() : null;
        final String resultFileName = LocalFileService.getSecondaryInstance().buildUniqueName(sourceFileName, extension, FileSystemService.NO_CONTEXT_SCHEMES_MSG, tagDirectoryPath, guessExtension);
        if (resultFileName != null) {
            return new File(resultFileName);
        }
        return null;
    }

    public static File getFileFromModel(final String path, final String tag) {
        return LocalFileService.getInstance().createNewFile(path, tag);
    }

    /**
     * Uses the main service with silent errors.
     */
    public static CsXMLTreeNode readXmlTree(final String mphFileName, final String xmlFileName) {
        return readXmlTreeFrom(mphFileName, xmlFileName, LocalFileService.getInstance(), true);
    }

    /**
     * The service locates the entry xmlFileName for mphFileName, and only an existing, non-empty
     * file is parsed. The file is marked for deletion when the JVM exits. Parsed elements hang
     * under a synthetic "xml-root" node, so callers take its first child. If opening the reader
     * throws FileNotFoundException, that empty root is still returned.
     */
    public static CsXMLTreeNode readXmlTreeFrom(final String mphFileName, final String xmlFileName, final FileSystemService filesystem, final boolean silentErrors) {
        final File xmlFile = filesystem.findFile(mphFileName, xmlFileName, silentErrors);
        if (xmlFile != null && xmlFile.exists() && xmlFile.length() != 0L) {
            xmlFile.deleteOnExit();
            final CsXMLTreeNode node = new CsXMLTreeNode("xml-root", null);
            try {
                TextConverter.parse(new FileReader(xmlFile), node);
            }
            catch (FileNotFoundException ex) {}
            return node;
        }
        return null;
    }

    /**
     * The root element of the XML file at path, or null when there is no such file or it is empty.
     */
    public static TreeNode2 readTree(final String path) {
        final File xmlFile = new File(path);
        // isFile() rules out folders as well as missing paths.
        if (!xmlFile.isFile() || xmlFile.length() == 0L) {
            return null;
        }
        final CsXMLTreeNode node = new CsXMLTreeNode("xml-root", null);
        try {
            TextConverter.parse(new FileReader(xmlFile), node);
        }
        catch (FileNotFoundException ex) {
            return null;
        }
        // The document's root element is the first child of the synthetic node; when nothing was
        // parsed the result is null.
        final TreeNode2[] children = node.getAllChildren();
        return children.length > 0 ? children[0] : null;
    }

    /**
     * True for a file that lies inside the program's temporary folder.
     */
    public static boolean isTempFile(final File file) {
        try {
            // The appended separator keeps out a sibling folder whose name only begins with the
            // temp folder's name, e.g. "/tmp/app2/x" against "/tmp/app". An IOException from
            // getTempDir gives false.
            return file.getAbsolutePath().startsWith(new File(SystemUtil.getTempDir()).getAbsolutePath() + File.separator);
        }
        catch (IOException e) {
            return false;
        }
    }

    public static void deletePath(final String filePath) {
        // Uses NO_CONTEXT_SCHEMES_MSG as the tag.
        LocalFileService.getInstance().deleteFile(filePath, FileSystemService.NO_CONTEXT_SCHEMES_MSG);
    }

    public static void extractArchive(final String dirName, final String zipFileName, final String destDirName, final int compressionMethod) throws IOException {
        // Uses the main service.
        extractArchiveTo(dirName, zipFileName, destDirName, compressionMethod, LocalFileService.getInstance());
    }

    /**
     * Moves every file below dirName to the same relative place below the local folder named by
     * zipFileName, with destDirName passed as the tag of each service call. The folder list is
     * made absolute and dirName itself is put first. The files directly in each folder are copied
     * with FlFileUtil.copyFile, and each source is then deleted.
     */
    public static void extractArchiveTo(final String dirName, final String zipFileName, final String destDirName, final int compressionMethod, final FileSystemService filesystem) throws IOException {
        // Returns early when source and target are the same absolute folder, since each file would
        // otherwise be copied onto itself and then deleted. The shortcut applies only when the
        // service is available and dirName is absolute.
        if (filesystem.isAvailable() && new File(dirName).isAbsolute() && new File(dirName).getAbsolutePath().equals(new File(zipFileName).getAbsolutePath())) {
            return;
        }
        final String[] zipEntries = filesystem.listFilesByDepth(dirName, destDirName, compressionMethod, true, null);
        // The folders come back relative to dirName.
        Arrays.setAll(zipEntries, i -> filesystem.joinPath(dirName, zipEntries[i], destDirName));
        final String[] allZipEntries = FlStringUtil.concatArrays(new String[] { dirName }, zipEntries);
        for (final String zipEntry : allZipEntries) {
            final String[] files = filesystem.listFiles(zipEntry, destDirName, false, true, null, null);
            for (final String fileName : files) {
                // For example, dirName "/w/d" and file "/w/d/sub/a.txt" give "sub/a.txt";
                // backslashes become '/' before the java.io target is built. This assumes each
                // listed name starts with dirName plus one separator.
                final String shortFileName = fileName.substring(dirName.length() + 1).replace('\\', '/');
                final File destFile = new File(zipFileName, shortFileName);
                // Makes sure the target's folder exists before the copy.
                destFile.getParentFile().mkdirs();
                final File sourceFile = filesystem.getModelFile(fileName, destDirName, false);
                // A null from getModelFile skips that file, which then stays in the source.
                if (sourceFile != null) {
                    FlFileUtil.copyFile(sourceFile, destFile);
                    sourceFile.delete();
                }
            }
        }
    }

    /**
     * Walks the folders the same way as extractArchiveTo. Targets are built with the service's
     * joinPath and written through writeFile, the source files are not deleted, and separators are
     * not converted.
     */
    public static void copyArchiveEntries(final String dirName, final String zipFileName, final String destDirName, final int compressionMethod, final FileSystemService filesystem) {
        if (filesystem.isAvailable() && new File(dirName).isAbsolute() && new File(dirName).getAbsolutePath().equals(new File(zipFileName).getAbsolutePath())) {
            return;
        }
        final String[] zipEntries = filesystem.listFilesByDepth(dirName, destDirName, compressionMethod, true, null);
        // The folders come back relative to dirName.
        Arrays.setAll(zipEntries, i -> filesystem.joinPath(dirName, zipEntries[i], destDirName));
        final String[] allZipEntries = FlStringUtil.concatArrays(new String[] { dirName }, zipEntries);
        for (final String zipEntry : allZipEntries) {
            final String[] files = filesystem.listFiles(zipEntry, destDirName, false, true, null, null);
            for (final String fileName : files) {
                final String shortFileName = fileName.substring(dirName.length() + 1);
                final String destFileName = filesystem.joinPath(zipFileName, shortFileName, destDirName);
                // Skips a file whose computed target is its own path.
                if (!fileName.equals(destFileName)) {
                    filesystem.writeFile(fileName, destFileName, destDirName);
                }
            }
        }
    }

    public static boolean isFileInList(final String fileToCheck, final String[] fileNameOrWildCardFilters) {
        // When the service is not available its own matcher is used, otherwise FlFileUtil's; both
        // get the same filters.
        if (!isFileManagerActive()) {
            return LocalFileService.getInstance().matchesAnyPattern(fileToCheck, fileNameOrWildCardFilters);
        }
        return FlFileUtil.matchesAnyPattern(fileToCheck, fileNameOrWildCardFilters);
    }

    /**
     * Copies each listed entry from a java.io source tree to destTreePath through the given
     * service. An entry for which isSameLocation holds is taken as a path under destTreePath: its
     * tail after destTreePath is mapped back into srcTreePath. Any other entry is a '/'-separated
     * path relative to srcTreePath. A folder has its subfolders created through canCopyFile and
     * every file saved without overwrite; a single file is saved the same way.
     */
    public static void mirrorFiles(final String srcTreePath, final String destTreePath, final String tag, final String[] filePathsRelativeToSrc, final FileSystemService filesystem) {
        for (final String currentFilePathsRelativeToSrc : filePathsRelativeToSrc) {
            String currentSrcAbsPath;
            File currentSrcFile;
            // Computed for each entry, though it depends only on destTreePath.
            final boolean isDestRemote = filesystem.isSchemeRegistered(destTreePath);
            String[] allAbsoluteSeparators;
            if (isDestRemote) {
                // A scheme destination uses '/' only; otherwise every separator the client
                // recognizes is handled.
                allAbsoluteSeparators = new String[] { "/" };
            }
            else {
                allAbsoluteSeparators = SystemUtil.getAllClientFileSeparators();
            }
            final String destSeparator = isDestRemote ? "/" : SystemUtil.getClientFileSeparator();
            String currentSrcRelPath;
            if (filesystem.isSameLocation(currentFilePathsRelativeToSrc, tag)) {
                // Skips entries that do not start with destTreePath or are not longer than it.
                // With dest "/d", both "/d" and "/e/x" are skipped.
                if (!currentFilePathsRelativeToSrc.startsWith(destTreePath) || currentFilePathsRelativeToSrc.length() <= destTreePath.length()) {
                    continue;
                }
                // For example, dest "C:\d" and entry "C:\d\sub\a" leave "\sub\a", which becomes
                // "sub\a" after the strip below.
                currentSrcRelPath = currentFilePathsRelativeToSrc.substring(destTreePath.length());
                for (final String allAbsoluteSeparator : allAbsoluteSeparators) {
                    // Removes at most one leading character for each known separator. Nothing is
                    // stripped for a scheme destination, so the relative path keeps its leading
                    // "/".
                    if (!isDestRemote && currentSrcRelPath.startsWith(allAbsoluteSeparator)) {
                        currentSrcRelPath = currentSrcRelPath.substring(1);
                    }
                }
                String srcRelPath = currentSrcRelPath;
                for (final String allAbsoluteSeparator2 : allAbsoluteSeparators) {
                    srcRelPath = srcRelPath.replace(allAbsoluteSeparator2, File.separator);
                }
                currentSrcFile = new File(srcTreePath, srcRelPath);
                currentSrcAbsPath = currentSrcFile.getAbsolutePath();
            }
            else {
                // A relative entry has its '/' turned into the platform separator and is joined
                // onto srcTreePath by the secondary service.
                currentSrcAbsPath = LocalFileService.getSecondaryInstance().joinPath(srcTreePath, currentFilePathsRelativeToSrc.replace('/', File.separatorChar), tag);
                currentSrcFile = new File(currentSrcAbsPath);
                // The destination side uses the destination's separator.
                currentSrcRelPath = currentFilePathsRelativeToSrc.replace("/", destSeparator);
            }
            final String currentDestAbsPath = filesystem.joinPath(destTreePath, currentSrcRelPath, tag);
            if (currentSrcFile.isDirectory()) {
                filesystem.canCopyFile(currentDestAbsPath, tag);
                final String[] currentSrcFolderName = FlFileUtil.listFiles(currentSrcAbsPath, true, false, null, null);
                for (final String currentSrcFolder : currentSrcFolderName) {
                    // Folder targets are built by string concatenation: the source root is removed
                    // from each folder path and separators are swapped. Source root "/s/x", folder
                    // "/s/x/a/b" and destination "/d/x" give "/d/x/a/b".
                    filesystem.canCopyFile(currentDestAbsPath + currentSrcFolder.replace(currentSrcAbsPath, "").replace(File.separator, destSeparator), tag);
                }
                final String[] currentSrcAbsFilenames = FlFileUtil.listFiles(currentSrcAbsPath, false, true, null, null);
                for (final String currentSrcAbsFilename : currentSrcAbsFilenames) {
                    final String currentDestAbsFilename = currentDestAbsPath + currentSrcAbsFilename.replace(currentSrcAbsPath, "").replace(File.separator, destSeparator);
                    // The false is the flag storeFileOverwrite passes as overwrite.
                    filesystem.saveFileWithFlag(new File(currentSrcAbsFilename), currentDestAbsFilename, tag, false);
                }
            }
            else {
                filesystem.saveFileWithFlag(currentSrcFile, currentDestAbsPath, tag, false);
            }
        }
    }

    /**
     * Works like mirrorFiles, but entirely through the service: joins and listings use the
     * filesystem argument. isFileInside, the check isDirectoryPath wraps, decides whether an entry
     * is treated as a folder. Writes whose source and target paths are equal are skipped.
     */
    public static void syncFiles(final String srcTreePath, final String destTreePath, final String tag, final String[] filePathsRelativeToSrc, final FileSystemService filesystem) {
        for (final String currentFilePathsRelativeToSrc : filePathsRelativeToSrc) {
            final String currentSrcRelPath;
            String currentSrcPath;
            if (filesystem.isSameLocation(currentFilePathsRelativeToSrc, tag)) {
                // Same prefix rule as in mirrorFiles.
                if (!currentFilePathsRelativeToSrc.startsWith(destTreePath) || currentFilePathsRelativeToSrc.length() <= destTreePath.length()) {
                    continue;
                }
                // The remaining tail, including any leading separator, goes to joinPath unchanged.
                currentSrcRelPath = currentFilePathsRelativeToSrc.substring(destTreePath.length());
                currentSrcPath = filesystem.joinPath(srcTreePath, currentSrcRelPath, tag);
            }
            else {
                currentSrcRelPath = currentFilePathsRelativeToSrc;
                currentSrcPath = filesystem.joinPath(srcTreePath, currentFilePathsRelativeToSrc, tag);
            }
            final String currentDestPath = filesystem.joinPath(destTreePath, currentSrcRelPath, tag);
            if (filesystem.isFileInside(currentSrcPath, tag)) {
                filesystem.canCopyFile(currentDestPath, tag);
                final String[] currentSrcFolderName = filesystem.listFiles(currentSrcPath, tag, true, false, null, null);
                for (final String currentSrcFolder : currentSrcFolderName) {
                    filesystem.canCopyFile(filesystem.joinPath(currentDestPath, currentSrcFolder.replace(currentSrcPath, ""), tag), tag);
                }
                final String[] currentSrcAbsFilenames = filesystem.listFiles(currentSrcPath, tag, false, true, null, null);
                for (final String currentSrcAbsFilename : currentSrcAbsFilenames) {
                    final String currentDestAbsFilename = filesystem.joinPath(currentDestPath, currentSrcAbsFilename.replace(currentSrcPath, ""), tag);
                    if (!currentSrcAbsFilename.equals(currentDestAbsFilename)) {
                        filesystem.writeFile(currentSrcAbsFilename, currentDestAbsFilename, tag);
                    }
                }
            }
            else if (!currentSrcPath.equals(currentDestPath)) {
                filesystem.writeFile(currentSrcPath, currentDestPath, tag);
            }
        }
    }

    /**
     * Opens the file and compares the bytes of a single read of up to 50 bytes against the fixed
     * table. A shorter file, a read that returns fewer bytes, or any IOException (including a
     * missing file) gives false. The stream is closed in finally.
     */
    public static boolean isValidMphFile(final File absFilename) {
        boolean isFile = false;
        FileInputStream in = null;
        try {
            in = new FileInputStream(absFilename);
            final byte[] header = new byte[50];
            final int len = in.read(header);
            // Only a full 50-byte read is compared, and Arrays.equals then requires every byte to
            // match.
            if (len == header.length) {
                // Java serialization header of a model file
                final byte[] validHeader = {
                   // @formatter:off
                   -84, -19,   0,  5, 115, 114,   0, 33, 
                    99, 111, 109, 46, 102, 101, 109, 108,
                    97, 98,  46, 115, 101, 114, 118, 101, 
                   114, 46,  77, 111, 100, 101, 108,  70, 
                   105, 108, 101,  72, 101,  97, 100, 101, 
                   114, -81,   2,  68, -113, -17,  27, -45,
                    37,   3,
                   // @formatter:on
                };
                isFile = Arrays.equals(header, validHeader);
            }
        }
        catch (IOException ex) {
            // isFile is still false here, since nothing after the assignment can throw
            // IOException.
            return isFile;
        }
        finally {
            FlFileUtil.closeQuietly(in);
        }
        return isFile;
    }

    public static String getUntitledName() {
        // The second argument is true except on macOS clients.
        return FlLocale.getString("untitled", !SystemUtil.isMacOSXClient());
    }

    /**
     * Returns {caption, text}. "Title\n\nBody" gives {"Title", "Body"}, "Body only" gives {null,
     * "Body only"}, "Title\n\n" gives {"Title", ""}, and null gives {null, ""}. Only parts that
     * match the addin pattern are replaced by their FlLocale string.
     */
    public static String[] splitDescription(final String description) {
        String caption = null;
        String text = "";
        if (description != null) {
            final int sepPos = description.indexOf("\n\n");
            if (sepPos > -1) {
                caption = description.substring(0, sepPos).trim();
                if (isDescriptionKey(caption)) {
                    caption = FlLocale.getString(caption);
                }
                // Guards the substring when the description ends right at the separator.
                if (description.length() > sepPos + "\n\n".length()) {
                    text = description.substring(sepPos + "\n\n".length()).trim();
                    if (isDescriptionKey(text)) {
                        text = FlLocale.getString(text);
                    }
                }
            }
            else {
                text = description.trim();
            }
            // A body that still matches either key pattern is cleared to empty. This covers
            // untranslated addin keys and model, application or part keys, which are never
            // translated here.
            if (isDescriptionReference(text)) {
                text = "";
            }
        }
        return new String[] { caption, text };
    }

    public static String getProductTagFromPath(final String modelPath) {
        // Checks tokens from the second-to-last back to the first, so the last token is never
        // checked; the first one LicenseType maps to a non-empty tag wins. A path with a single
        // token gives "" because the loop starts at index -1.
        final String[] tokenArray = FlStringUtil.strSplit(modelPath, SystemUtil.getClientFileSeparator(), false);
        for (int i = tokenArray.length - 2; i >= 0; --i) {
            final String aProductTag = LicenseType.getProductTag(tokenArray[i]);
            if (!"".equals(aProductTag)) {
                return aProductTag;
            }
        }
        return "";
    }

    public static String[] getModelImagePaths(final String fileName, final String errorMessage) {
        // Temporary files get two null slots; slot 0 is for the small image and slot 1 for the
        // large one.
        if (LocalFileService.getInstance().isTemporaryFile(fileName)) {
            return new String[2];
        }
        // The working folder passed on is the getLocalizedFileName result for the label
        // getFileLabel gives for errorMessage and the model image name.
        final String extension = LocalFileService.getInstance().getFileLabel(errorMessage, PreviewImageKind.MODEL_IMAGE.getImageName());
        return extractImagePaths(fileName, LocalFileService.getInstance().getLocalizedFileName(extension, null));
    }

    public static File[] getModelImageFiles(final File abs) {
        // The File counterpart of getModelImagePaths: two nulls for temporary files, otherwise a
        // lookup in getWorkingDirectory().
        if (LocalFileService.getSecondaryInstance().isTemporaryFile(abs.getAbsolutePath())) {
            return new File[2];
        }
        return extractImageFiles(abs, getWorkingDirectory());
    }

    public static String getOrCreateImage(final String fileName, final PreviewImageKind imageKind) {
        if (LocalFileService.getInstance().isTemporaryFile(fileName)) {
            return null;
        }
        // Each model gets a folder named by its path's hash code under the user directory, e.g.
        // "<user dir>/-1234567". The home directory is used instead when isLinkedPath fails for
        // that folder.
        String workingDir = getUserDirectory() + SystemUtil.getClientFileSeparator() + fileName.hashCode();
        if (!isLinkedPath(workingDir, FileSystemService.NO_CONTEXT_SCHEMES_MSG)) {
            workingDir = getHomeDirectory();
        }
        return extractImage(fileName, imageKind, workingDir, false);
    }

    /**
     * Returns null when isWritableFile fails for fileName or isAbsoluteFile holds for it. The
     * primary image name is looked up in workingDir only when isLinkedPath holds.
     */
    private static String extractImage(final String fileName, final PreviewImageKind imageKind, final String workingDir, final boolean isLibrary) {
        if (!isWritableFile(fileName, FileSystemService.NO_CONTEXT_SCHEMES_MSG) || isAbsoluteFile(fileName, FileSystemService.NO_CONTEXT_SCHEMES_MSG)) {
            return null;
        }
        final String primaryFileName = imageKind.getImageName();
        final String secondaryFileName = imageKind.getAltImageName();
        String path = null;
        if (isLinkedPath(workingDir, FileSystemService.NO_CONTEXT_SCHEMES_MSG)) {
            path = buildFileNameOpt(fileName, primaryFileName, FileSystemService.NO_CONTEXT_SCHEMES_MSG, workingDir, isLibrary);
        }
        // Library mode has no fallback, so null can come back from it.
        if (!isLibrary && (path == null || path.length() == 0)) {
            path = getFileForExtension(fileName, primaryFileName, FileSystemService.NO_CONTEXT_SCHEMES_MSG);
        }
        // The alternate size is also built in the parent of the found path; that call's result is
        // not used.
        if (path != null) {
            final String parentDir = getParentPath(path, FileSystemService.NO_CONTEXT_SCHEMES_MSG);
            buildFileNameOpt(fileName, secondaryFileName, FileSystemService.NO_CONTEXT_SCHEMES_MSG, parentDir, isLibrary);
        }
        return path;
    }

    /**
     * Fills slot 0 with the small model image and slot 1 with the large one, with guessExtension
     * true. Both slots stay null when isLinkedPath fails for workingDir.
     */
    private static String[] extractImagePaths(final String fileName, final String workingDir) {
        if (!isWritableFile(fileName, FileSystemService.NO_CONTEXT_SCHEMES_MSG) || isAbsoluteFile(fileName, FileSystemService.NO_CONTEXT_SCHEMES_MSG)) {
            return new String[2];
        }
        final String primaryFileName = PreviewImageKind.MODEL_IMAGE.getImageName();
        final String secondaryFileName = PreviewImageKind.MODEL_LARGE_IMAGE.getImageName();
        final String[] paths = new String[2];
        if (isLinkedPath(workingDir, FileSystemService.NO_CONTEXT_SCHEMES_MSG)) {
            paths[0] = buildFileNameOpt(fileName, primaryFileName, FileSystemService.NO_CONTEXT_SCHEMES_MSG, workingDir, true);
            paths[1] = buildFileNameOpt(fileName, secondaryFileName, FileSystemService.NO_CONTEXT_SCHEMES_MSG, workingDir, true);
        }
        return paths;
    }

    /**
     * Same as extractImagePaths but with java.io checks: a missing file or a folder yields two
     * nulls, and a working folder that is not writable leaves both slots null.
     */
    private static File[] extractImageFiles(final File absFileName, final File workingDir) {
        if (!absFileName.exists() || absFileName.isDirectory()) {
            return new File[2];
        }
        final String primaryFileName = PreviewImageKind.MODEL_IMAGE.getImageName();
        final String secondaryFileName = PreviewImageKind.MODEL_LARGE_IMAGE.getImageName();
        final File[] files = new File[2];
        if (FlFileUtil.isWritableDirectory(workingDir)) {
            files[0] = resolveFile(absFileName, primaryFileName, workingDir, true);
            files[1] = resolveFile(absFileName, secondaryFileName, workingDir, true);
        }
        return files;
    }

    public static TreeNode2 getModelInfo(final String mphFileName) {
        // Errors are silent.
        return readModelInfo(mphFileName, true);
    }

    /**
     * Any Throwable while reading is logged as a warning and treated as no info. Otherwise the
     * first child of the synthetic root is returned.
     */
    public static TreeNode2 readModelInfo(final String mphFileName, final boolean silentErrors) {
        if (mphFileName != null) {
            CsXMLTreeNode xmlTree = null;
            try {
                xmlTree = readXmlTreeFrom(mphFileName, "modelinfo.xml", LocalFileService.getInstance(), silentErrors);
            }
            catch (Throwable e) {
                FlLogger.warning("Failed to read model-info from MPH-file '" + mphFileName + "'.");
            }
            if (xmlTree != null) {
                return xmlTree.getAllChildren()[0];
            }
        }
        return null;
    }

    /**
     * Unlike readModelInfo, the entry is extracted with ZipUtil into a temporary file, which
     * finally deletes on every path. Any Throwable, including an index error when no element was
     * parsed, is logged and gives null.
     */
    public static TreeNode2 readModelInfoFromMph(final String mphFileName) {
        File xmlFile = null;
        try {
            xmlFile = ZipUtil.extractEntryToTempFile(mphFileName, "modelinfo.xml");
            if (xmlFile == null || !xmlFile.exists() || xmlFile.length() == 0L) {
                return null;
            }
            final CsXMLTreeNode node = new CsXMLTreeNode("xml-root", null);
            try {
                TextConverter.parse(new FileReader(xmlFile), node);
            }
            catch (FileNotFoundException ex) {}
            return node.getAllChildren()[0];
        }
        catch (Throwable e) {
            FlLogger.warning("Failed to read model-info from MPH-file '" + mphFileName + "'.");
            return null;
        }
        finally {
            if (xmlFile != null) {
                xmlFile.delete();
            }
        }
    }

    /**
     * Same steps as readModelInfo for "addininfo.xml" through readXmlTree with silent errors; the
     * element is cast to CsXMLTreeNode.
     */
    public static CsXMLTreeNode readAddinInfo(final String mphFileName) {
        if (mphFileName != null) {
            CsXMLTreeNode xmlTree = null;
            try {
                xmlTree = readXmlTree(mphFileName, "addininfo.xml");
            }
            catch (Throwable e) {
                FlLogger.warning("Failed to read addin-info from MPH-file '" + mphFileName + "'.");
            }
            if (xmlTree != null) {
                return (CsXMLTreeNode) xmlTree.getAllChildren()[0];
            }
        }
        return null;
    }

    public static String getModelTitle(final String modelRelPath) {
        final String modelTitle = getTitleFromPath(modelRelPath);
        // Falls back to the localized "untitled" when the title is empty.
        return "".equals(modelTitle) ? getUntitledName() : modelTitle;
    }

    public static String getTitleFromPath(final String modelRelPath) {
        final String fileName = getFileNameOf(modelRelPath, FileSystemService.NO_CONTEXT_SCHEMES_MSG);
        // Takes the name the service resolves and drops its extension with replaceExtension(…,
        // ""). Underscores become spaces, so "heat_sink" reads "heat sink", before FlStringUtil
        // capitalizes it.
        return FlStringUtil.capitalize(FlFileUtil.replaceExtension(fileName, "").replace("_", " "));
    }

    public static boolean isLocalizationKey(final String key) {
        // matches() requires the whole string, so surrounding whitespace prevents a match; callers
        // trim first where needed.
        return MODEL_DESCRIPTION_PATTERN.matcher(key).matches();
    }

    public static boolean isDescriptionKey(final String key) {
        return ADDIN_DESCRIPTION_PATTERN.matcher(key).matches();
    }

    public static boolean isDescriptionReference(final String text) {
        return isLocalizationKey(text) || isDescriptionKey(text);
    }

    /**
     * For a text whose trimmed form is a key, the lookup order is: current-locale resource,
     * English resource, then variants built from each resource prefix and each product tag. A
     * found text passes through removeInternalDescription. A result that still looks like a key
     * becomes empty. For model, application or part keys, markup is reduced to plain text; if that
     * fails, the error is logged and the marked-up text is returned.
     */
    public static String getLocalizedDescription(String text) {
        final String key = text.trim();
        // Used only in the error message: it holds the last variant tried, or the untrimmed text
        // when none was built.
        String resource = text;
        final boolean isLocalizationKey = isLocalizationKey(key);
        // The addin check is skipped once the first pattern matched, so at most one flag is set.
        final boolean isDescriptionKey = !isLocalizationKey && isDescriptionKey(key);
        if (isLocalizationKey || isDescriptionKey) {
            if (FlLocale.hasResource(key)) {
                text = FlLocale.getString(key);
            }
            else if (FlLocale.hasEnglishResource(key)) {
                text = FlLocale.getEnglishString(key);
            }
            else {
                // Try the same key with the prefix of each resource kind and each product
                boolean resourceFound = false;
                for (final DescriptionResource descriptionResource : DescriptionResource.values()) {
                    // Gives the same index on every pass; a key where it is 0 or -1 gets no
                    // variants. Key "modeldescr_abc/heat" with the APPLICATION kind and a product
                    // tag t gives "applicationdescr_" + t + the key from that index on.
                    final int index = key.indexOf(47);
                    if (index > 0) {
                        for (final String productTag : LicenseType.getAllProducts()) {
                            resource = descriptionResource.getPrefix() + productTag + key.substring(index);
                            if (FlLocale.hasResource(resource)) {
                                text = FlLocale.getString(resource);
                                resourceFound = true;
                                // The break leaves the product loop, and the resourceFound check
                                // below then leaves the kind loop.
                                break;
                            }
                            if (FlLocale.hasEnglishResource(resource)) {
                                text = FlLocale.getEnglishString(resource);
                                resourceFound = true;
                                break;
                            }
                        }
                    }
                    if (resourceFound) {
                        break;
                    }
                }
            }
            // Also runs when nothing was found, in which case it works on the original text.
            text = FlLocale.removeInternalDescription(text);
        }
        // Clears a result that is still a bare key, e.g. when no resource existed.
        if (isLocalizationKey(text) || isDescriptionKey(text)) {
            text = "";
        }
        // Applies only to model, application or part keys.
        if (isLocalizationKey && LibraryResourceUtil.containsMarkup(text)) {
            try {
                return LibraryResourceUtil.extractPlainText(text);
            }
            catch (Throwable e) {
                FlLogger.error("Failed to extract library description text from resource '" + resource + "'.", e);
            }
        }
        return text;
    }

    public static String getJavaRoot() {
        // Takes the parent of the client root, appends "java" and lets SystemUtil map the result.
        // The path is returned only when isAbsoluteFile holds for it, otherwise null.
        final String zentariaRoot = getParentPath(SystemUtil.getClientRoot(), FileSystemService.NO_CONTEXT_SCHEMES_MSG);
        final String javaRoot = zentariaRoot + SystemUtil.getClientFileSeparator() + "java";
        final String tJavaRoot = SystemUtil.getTJavaRoot(javaRoot);
        return isAbsoluteFile(tJavaRoot, FileSystemService.NO_CONTEXT_SCHEMES_MSG) ? tJavaRoot : null;
    }

    /**
     * Builds candidates of prefix, a random number below 100000 and suffix, e.g. "tmp4821.xml",
     * and returns the first one that names no existing file.
     */
    public static String createTempFile(final String prefix, final String suffix, final String directory, final FileSystemService filesystem) {
        final int maxSuffix = 100000;
        int count = 0;
        final SecureRandom random = new SecureRandom();
        String filePath;
        // The do/while always builds one candidate and repeats while isFileAccessible holds for
        // it. Only the path is returned; no file is created here.
        do {
            final String number = String.valueOf(random.nextInt(maxSuffix));
            filePath = filesystem.joinPath(directory, prefix + number + suffix, FileSystemService.NO_CONTEXT_SCHEMES_MSG);
            // Gives up after 100000 tries. Random draws can repeat, so not every number is
            // necessarily tried.
            if (++count > maxSuffix) {
                throw new RuntimeException("Failed to create temp file in " + directory);
            }
        }
        while (filesystem.isFileAccessible(filePath, FileSystemService.NO_CONTEXT_SCHEMES_MSG));
        return filePath;
    }

    /**
     * Appends "." plus extension, so "a/b" with "txt" gives "a/b.txt", and an existing extension
     * is kept: "a.mph" gives "a.mph.txt". Null arguments throw NullPointerException naming the
     * argument. A blank path throws FlException and a blank extension throws
     * IllegalStateException.
     */
    public static String buildFilePath(final String clientPath, final String extension, final String tag) {
        Objects.requireNonNull(clientPath, "clientPath");
        Objects.requireNonNull(extension, "extension");
        if (clientPath.trim().isEmpty()) {
            throw new FlException("The_filename_is_invalid");
        }
        if (extension.trim().isEmpty()) {
            throw new IllegalStateException("Internal error. File extension must not be empty.");
        }
        final String baseName = getFileNameOf(clientPath, tag);
        // An empty base name throws FlException with the path attached as "Path".
        if (baseName.isEmpty()) {
            final FlException e = new FlException("The_filename_is_invalid");
            e.addParameterPair("Path", clientPath);
            throw e;
        }
        // A scheme path is rebuilt from its parent and base name through the service.
        if (LocalFileService.getInstance().isSchemeRegistered(clientPath)) {
            return resolvePath(getParentPath(clientPath, tag), baseName + "." + extension, tag);
        }
        return clientPath + "." + extension;
    }

    /**
     * A null or blank path, or a null extension, returns pathName unchanged, and an empty
     * extension only removes the current one. A scheme path is rebuilt from its parent, with the
     * base name cut before its last ".".
     */
    public static String changeExtension(final String pathName, final String extension, final String tag) {
        if (pathName == null || pathName.trim().length() == 0 || extension == null) {
            return pathName;
        }
        final String baseName = getFileNameOf(pathName, tag);
        if (baseName.isEmpty()) {
            return pathName;
        }
        if (LocalFileService.getInstance().isSchemeRegistered(pathName)) {
            final String parent = getParentPath(pathName, tag);
            final String baseNameWithoutExt = FlStringUtil.subStringBeforeLast(baseName, ".");
            final String extensionOfNewName = extension.isEmpty() ? "" : "." + extension;
            return resolvePath(parent, baseNameWithoutExt + extensionOfNewName, tag);
        }
        String result;
        // The path is shortened so that it ends at this index of the base name: a 9-character base
        // name with index 5 drops the last 4 characters before the new extension is appended. A
        // base name where the index is negative keeps the whole path.
        final int indexOfDot = baseName.lastIndexOf(46);
        if (indexOfDot < 0) {
            result = pathName;
        }
        else {
            result = pathName.substring(0, pathName.length() - (baseName.length() - indexOfDot));
        }
        if (extension.length() > 0) {
            result = result + "." + extension;
        }
        return result;
    }

    /**
     * Null or blank paths are returned as they are. The service's getDirectoryName is tried first.
     * On any Throwable, the java.io canonical path is tried if the service is available;
     * SystemUtil's standardized form is used otherwise, or when that attempt throws IOException.
     */
    public static String canonicalizePath(final String path) {
        if (path != null && !"".equals(path.trim())) {
            try {
                return getNormalizedClientPath(path);
            }
            catch (Throwable e) {
                if (isFileManagerActive()) {
                    try {
                        return new File(path).getCanonicalPath();
                    }
                    catch (IOException ex) {}
                }
                return SystemUtil.standardizeClientPath(path);
            }
        }
        return path;
    }

    /**
     * Checks in this order. With a tag, a scheme path must exist (tag serves as requireFile's
     * message argument) and becomes a server-file URI. Any string with a scheme is parsed. An
     * absolute descriptor or one with an empty file name parses the descriptor's extension field.
     * With a tag, the file comes from the plugin or requireFile. Otherwise path becomes a plain
     * file URI.
     */
    public static CsURI toUri(final String path, final String tag, final String parent) {
        if (tag != null && LocalFileService.getInstance().isSchemeRegistered(path)) {
            final File file = requireFile(path, false, tag);
            return CsURI.fromFile(file.getAbsolutePath()).markAsServerFile();
        }
        if (CsURI.hasScheme(path)) {
            return CsURI.parse(path);
        }
        final LocalFileService.FileInfo fi = LocalFileService.getInstance().getFileDescriptor(path);
        if (fi.isAbsolute || fi.fileName.isEmpty()) {
            return CsURI.parse(fi.extension);
        }
        if (tag != null) {
            // When no ExcelFileAccess is registered, or the lookup is null, requireFile with a
            // local copy is used, and it throws FlException for a missing file.
            final File file2 = getFileProviderPlugin().map(plugin -> plugin.getExistingFile(path, tag, parent, true))
                    .orElseGet(() -> requireFile(path, true, tag));
            return CsURI.fromFile(file2.getAbsolutePath()).markAsServerFile();
        }
        return CsURI.fromFile(path);
    }

    public static void setPath(final String path, final String reference) {
        LocalFileService.getInstance().mapFile(path, reference);
    }

    /**
     * Plugins are initialized before the lookup only when SystemUtil reports a Java application; a
     * null lookup becomes an empty Optional.
     */
    private static Optional<ExcelFileAccess> getFileProviderPlugin() {
        if (ServiceRegistry.instance.isRegistered(ExcelFileAccess.class)) {
            if (SystemUtil.isJavaApplication()) {
                PluginUtil.initializePlugins();
            }
            return Optional.ofNullable(ServiceRegistry.instance.lookup(ExcelFileAccess.class));
        }
        return Optional.empty();
    }

}
