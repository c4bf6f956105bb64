/*
 * Holds two path helpers that share no state. restrictToOwner limits access to a file or folder to
 * its owner, trying POSIX permissions first and falling back to an ACL. copyDirectory walks a tree
 * and recreates it under another root, always adding REPLACE_EXISTING to the caller's copy
 * options.
 */
package com.zentaria.util.methods;

import java.io.IOException;
import java.nio.file.CopyOption;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.AclEntry;
import java.nio.file.attribute.AclEntryPermission;
import java.nio.file.attribute.AclEntryType;
import java.nio.file.attribute.AclFileAttributeView;
import java.nio.file.attribute.PosixFileAttributeView;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Stream;

/**
 * Path-based file helpers.
 */
public class FileUtils {

    /** Leaves access to the file or folder to its owner only (POSIX permissions, else an ACL). */
    public static void restrictToOwner(Path path) throws IOException {
        // getFileAttributeView returns null when the file system lacks that view, so each view is
        // tried in turn.
        PosixFileAttributeView posix = Files.getFileAttributeView(path, PosixFileAttributeView.class);
        if (posix != null) {
            // Folders keep the execute bit so the owner can still list and enter them; files get
            // read and write only.
            posix.setPermissions(PosixFilePermissions.fromString(Files.isDirectory(path) ? "rwx------" : "rw-------"));
            return;
        }
        AclFileAttributeView acl = Files.getFileAttributeView(path, AclFileAttributeView.class);
        if (acl != null) {
            // The whole ACL is replaced by one ALLOW entry granting the owner every permission, so
            // entries for other principals are dropped; with neither view, nothing changes.
            acl.setAcl(List.of(AclEntry.newBuilder().setType(AclEntryType.ALLOW).setPrincipal(acl.getOwner())
                    .setPermissions(AclEntryPermission.values()).build()));
        }
    }

    /** Copies the folder with everything below it into to, replacing files that are there. */
    public static void copyDirectory(Path from, Path to, CopyOption... options) throws IOException {
        // The options go into an array one longer and REPLACE_EXISTING fills the last slot, e.g.
        // {COPY_ATTRIBUTES} becomes {COPY_ATTRIBUTES, REPLACE_EXISTING}.
        CopyOption[] copyOptions = Arrays.copyOf(options, options.length + 1);
        copyOptions[options.length] = StandardCopyOption.REPLACE_EXISTING;
        // Files.walk yields a folder before its contents, so each target folder exists before
        // files are copied into it; try-with-resources closes the walk's open directory handles.
        try (Stream<Path> paths = Files.walk(from)) {
            for (Iterator<Path> it = paths.iterator(); it.hasNext(); ) {
                Path source = it.next();
                // Resolving the relative path as a string lets from and to lie on different file
                // systems; from itself relativizes to an empty path and maps to to.
                Path target = to.resolve(from.relativize(source).toString());
                if (Files.isDirectory(source)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(source, target, copyOptions);
                }
            }
        }
    }
}
