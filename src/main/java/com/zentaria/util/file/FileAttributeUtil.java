package com.zentaria.util.file;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.DosFileAttributeView;
import java.util.zip.CRC32;

/**
 * File attributes for the local file service: hidden flag, symbolic links, locks, type and
 * checksum.
 */
public class FileAttributeUtil {

    public static boolean isHidden(File file) {
        try {
            return Files.isHidden(file.toPath());
        }
        catch (IOException e) {
            return false;
        }
    }

    public static void hide(File file) {
        setHidden(file, true);
    }

    public static void unhide(File file) {
        setHidden(file, false);
    }

    /**
     * Sets the DOS hidden attribute where the file system has one; elsewhere a file is hidden by a
     * leading dot in its name, so the file is renamed.
     */
    private static void setHidden(File file, boolean hidden) {
        final Path path = file.toPath();
        try {
            final DosFileAttributeView dos = Files.getFileAttributeView(path, DosFileAttributeView.class);
            if (dos != null) {
                dos.setHidden(hidden);
                return;
            }
            final String name = file.getName();
            if (hidden && !name.startsWith(".")) {
                Files.move(path, path.resolveSibling("." + name));
            }
            else if (!hidden && name.startsWith(".") && name.length() > 1) {
                Files.move(path, path.resolveSibling(name.substring(1)));
            }
        }
        catch (IOException e) {
            throw new IllegalStateException("Failed to change the hidden state of " + file, e);
        }
    }

    public static boolean isSymbolicLink(File file) {
        return Files.isSymbolicLink(file.toPath());
    }

    /**
     * True when the file exists and a lock on it is held, by another process or inside this JVM.
     */
    public static boolean isLocked(File file) {
        if (!file.isFile()) {
            return false;
        }
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
            final FileLock lock = raf.getChannel().tryLock();
            if (lock == null) {
                return true;
            }
            lock.release();
            return false;
        }
        catch (OverlappingFileLockException e) {
            return true;
        }
        catch (IOException e) {
            return false;
        }
    }

    /**
     * The owner of a locked file, or null when the file is not locked.
     */
    public static String getLockOwner(File file) {
        if (!isLocked(file)) {
            return null;
        }
        try {
            return Files.getOwner(file.toPath()).getName();
        }
        catch (IOException e) {
            return null;
        }
    }

    /**
     * The content type the platform reports for the file, or null when it is unknown.
     */
    public static String getFileType(File file) {
        try {
            return Files.probeContentType(file.toPath());
        }
        catch (IOException e) {
            return null;
        }
    }

    /**
     * CRC-32 of the file contents.
     */
    public static Long getChecksum(File file) {
        final CRC32 crc = new CRC32();
        try (InputStream in = Files.newInputStream(file.toPath())) {
            final byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                crc.update(buffer, 0, n);
            }
        }
        catch (IOException e) {
            throw new IllegalStateException("Failed to read " + file, e);
        }
        return crc.getValue();
    }
}
