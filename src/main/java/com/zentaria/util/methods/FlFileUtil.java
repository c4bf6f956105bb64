package com.zentaria.util.methods;

import com.zentaria.util.exceptions.FlException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * File helpers of the program. Text is read and written as UTF-8 unless an encoding is given.
 */
public class FlFileUtil {

    public static final FileFilter DIRECTORY_FILTER = File::isDirectory;

    public static BufferedReader openReader(File file) throws IOException {
        return new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8));
    }

    public static BufferedReader openReader(String path) throws IOException {
        return openReader(new File(path));
    }

    public static BufferedReader newBufferedReader(File file) throws IOException {
        return openReader(file);
    }

    /** Creates or overwrites the file. */
    public static PrintWriter openWriter(String path) throws IOException {
        return new PrintWriter(openBufferedWriter(path));
    }

    public static BufferedWriter openBufferedWriter(String path) throws IOException {
        return Files.newBufferedWriter(Paths.get(path), StandardCharsets.UTF_8);
    }

    public static String[] readLines(File file) throws IOException {
        List<String> lines = new ArrayList<>();
        try (BufferedReader reader = openReader(file)) {
            for (String line; (line = reader.readLine()) != null; ) {
                lines.add(line);
            }
        }
        return lines.toArray(new String[0]);
    }

    /** Overwrites the file; each line ends with the system line separator. */
    public static void writeLines(File file, String[] lines) throws IOException {
        write(file, System.lineSeparator(), lines, false, StandardCharsets.UTF_8);
    }

    public static void writeLines(File file, String lineSeparator, String[] lines) {
        try {
            write(file, lineSeparator, lines, false, StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new FlException(e);
        }
    }

    /** A null encoding writes UTF-8. */
    public static void writeLines(String path, String[] lines, boolean append, String encoding) {
        try {
            write(new File(path), System.lineSeparator(), lines, append,
                  encoding == null ? StandardCharsets.UTF_8 : Charset.forName(encoding));
        } catch (IOException e) {
            throw new FlException(e);
        }
    }

    public static void appendLines(File file, String[] lines) {
        try {
            write(file, System.lineSeparator(), lines, true, StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new FlException(e);
        }
    }

    /** Creates the missing parent folders first. */
    private static void write(File file, String separator, String[] lines, boolean append, Charset charset) throws IOException {
        createDirectories(file.getAbsoluteFile().getParentFile());
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file, append), charset)) {
            for (String line : lines) {
                writer.write(line);
                writer.write(separator);
            }
        }
    }

    /** Closes a stream that may be null; a failure comes as FlException. */
    public static void close(Closeable c) {
        try {
            if (c != null) {
                c.close();
            }
        } catch (IOException e) {
            throw new FlException(e);
        }
    }

    /** Closes a stream that may be null and ignores a failure. */
    public static void closeQuietly(Closeable c) {
        try {
            if (c != null) {
                c.close();
            }
        } catch (IOException e) {
            // ignored
        }
    }

    public static void copyFile(File from, File to) throws IOException {
        Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    public static void copyUrlToFile(URL url, File file) throws IOException {
        try (InputStream in = url.openStream()) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /** Copies a file, or a folder with everything below it. */
    public static void copyRecursive(File from, File to) throws IOException {
        if (!from.isDirectory()) {
            copyFile(from, to);
            return;
        }
        Files.createDirectories(to.toPath());
        for (File child : list(from)) {
            copyRecursive(child, new File(to, child.getName()));
        }
    }

    public static void createFile(File file) {
        try {
            file.createNewFile();
        } catch (IOException e) {
            throw new FlException(e);
        }
    }

    public static boolean deleteFile(File file) {
        return file.delete();
    }

    /** True when the folder exists afterwards. */
    public static boolean createDirectories(File dir) {
        return dir.isDirectory() || dir.mkdirs();
    }

    public static void ensureDirectory(String path) {
        createDirectories(new File(path));
    }

    /**
     * The file services call this for "can copy/move": it creates the folder and its parents and
     * tells whether the path exists afterwards.
     */
    public static boolean canTransfer(String path) {
        File file = new File(path);
        return file.exists() || file.mkdirs();
    }

    /** Deletes the contents of the recovery folder. */
    public static void cleanup() {
        File[] children = new File(getRecoveryDir()).listFiles();
        if (children != null) {
            for (File child : children) {
                cleanUp(child);
            }
        }
    }

    /** Deletes a file, or a folder with everything below it; links are not followed. */
    public static void cleanUp(File file) {
        File[] children = Files.isSymbolicLink(file.toPath()) ? null : file.listFiles();
        if (children != null) {
            for (File child : children) {
                cleanUp(child);
            }
        }
        file.delete();
    }

    /**
     * Absolute paths of the folders (dirs) and/or files (files) anywhere below dir that match one
     * of the patterns and one of the types; null patterns or types accept all.
     */
    public static String[] listFiles(String dir, boolean dirs, boolean files, String[] patterns, FileFilter[] types) {
        return listFiles(dir, true, dirs, files, patterns, types);
    }

    /** As listFiles above; without recursive only the entries directly in dir. */
    public static String[] listFiles(String dir, boolean recursive, boolean dirs, boolean files, String[] patterns, FileFilter[] types) {
        List<String> result = new ArrayList<>();
        addFiles(new File(dir).getAbsoluteFile(), recursive, dirs, files, patterns, types, result);
        return result.toArray(new String[0]);
    }

    private static void addFiles(File dir, boolean recursive, boolean dirs, boolean files, String[] patterns, FileFilter[] types, List<String> result) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File f : children) {
            boolean isDir = f.isDirectory();
            if ((isDir ? dirs : files) && (patterns == null || matchesPattern(f.getPath(), patterns))
                    && (types == null || Arrays.stream(types).anyMatch(t -> t.accept(f)))) {
                result.add(f.getPath());
            }
            if (isDir && recursive) {
                addFiles(f, true, dirs, files, patterns, types, result);
            }
        }
    }

    /** [0] the files, [1] the subfolders of dir. */
    public static File[][] listFilesAndFolders(File dir) throws IOException {
        List<File> files = new ArrayList<>();
        List<File> folders = new ArrayList<>();
        for (File f : list(dir)) {
            (f.isDirectory() ? folders : files).add(f);
        }
        return new File[][] { files.toArray(new File[0]), folders.toArray(new File[0]) };
    }

    private static File[] list(File dir) throws IOException {
        File[] children = dir.listFiles();
        if (children == null) {
            throw new IOException("Cannot list " + dir);
        }
        return children;
    }

    /**
     * Adds the entries that the filter accepts, down to depth levels below start (a negative depth
     * has no limit), as paths relative to start; sort orders each folder by name.
     */
    public static void collectFiles(File start, boolean sort, int depth, FileFilter filter, List<String> result) {
        collectFiles(start, "", sort, depth, filter, result);
    }

    private static void collectFiles(File dir, String prefix, boolean sort, int depth, FileFilter filter, List<String> result) {
        File[] children = depth == 0 ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        if (sort) {
            Arrays.sort(children);
        }
        for (File f : children) {
            String path = prefix + f.getName();
            if (filter == null || filter.accept(f)) {
                result.add(path);
            }
            if (f.isDirectory()) {
                collectFiles(f, path + File.separator, sort, depth - 1, filter, result);
            }
        }
    }

    /** True when the file name or the whole path matches one of the wildcard (* and ?) patterns. */
    public static boolean matchesPattern(String path, String[] patterns) {
        String name = getFileName(path);
        for (String pattern : patterns) {
            String regex = "\\Q" + pattern.replace("*", "\\E.*\\Q").replace("?", "\\E.\\Q") + "\\E";
            if (name.matches(regex) || path.matches(regex)) {
                return true;
            }
        }
        return false;
    }

    public static boolean matchesAnyPattern(String path, String[] patterns) {
        return matchesPattern(path, patterns);
    }

    public static String getFileName(String path) {
        return path.substring(Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\')) + 1);
    }

    /** The file name without its extension. */
    public static String getBaseName(String path) {
        return replaceExtension(getFileName(path), "");
    }

    /** The extension with its dot, "" when there is none. */
    public static String getFileExtension(String name) {
        String fileName = getFileName(name);
        int dot = fileName.lastIndexOf('.');
        return dot > 0 ? fileName.substring(dot) : "";
    }

    public static String getSuffix(String path) {
        return getFileExtension(path);
    }

    /** The callers pass a file URI here and get back the local path (see urlToPath). */
    public static String stripExtension(String name) {
        return urlToPath(name);
    }

    /** ext with or without its dot; "" removes the extension. */
    public static String replaceExtension(String name, String ext) {
        String base = name.substring(0, name.length() - getFileExtension(name).length());
        return ext.isEmpty() || ext.startsWith(".") ? base + ext : base + "." + ext;
    }

    public static String changeExtension(String name, String ext) {
        return replaceExtension(name, ext);
    }

    /** The local path of a file: URL; any other text is returned as it is. */
    public static String urlToPath(String url) {
        if (!url.startsWith("file:")) {
            return url;
        }
        try {
            return new File(new URI(url)).getPath();
        } catch (URISyntaxException | IllegalArgumentException e) {
            return url.substring("file:".length());
        }
    }

    /** The absolute file of a client path, with its parent folders created. */
    public static File resolveFile(String clientPath) {
        File file = normalizeFile(new File(urlToPath(clientPath)));
        createDirectories(file.getParentFile());
        return file;
    }

    public static File normalizeFile(File file) {
        return file.toPath().toAbsolutePath().normalize().toFile();
    }

    /** The folder set by cs.recoverydir, else "recovery" in the temp folder (cs.tmpdir). */
    public static String getRecoveryDir() {
        return System.getProperty("cs.recoverydir",
                new File(System.getProperty("cs.tmpdir", System.getProperty("java.io.tmpdir")), "recovery").getPath());
    }

    public static boolean isReadable(File file) {
        return file.canRead();
    }

    public static boolean isReadable(String path) {
        return isReadable(new File(path));
    }

    /** An existing file that may be written. */
    public static boolean isWritable(String path) {
        return new File(path).canWrite();
    }

    public static boolean isWritableDirectory(File dir) {
        return dir.isDirectory() && dir.canWrite();
    }
}
