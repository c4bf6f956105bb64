/*
 * Checks path handling in the local file service. A custom scheme is registered on the singleton
 * service, and its URIs must resolve to files under a root folder. Listing its children and
 * storing files through it must work, and it is removed again afterwards. Further tests cover
 * recognising the plugin scheme, qualifying tags and picking a file type from a file's extension.
 */
package com.zentaria.util.classes;

import static com.zentaria.util.interfaces.FileSystemService.NO_CONTEXT_SCHEMES_MSG;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.zentaria.util.interfaces.FileScheme;
import com.zentaria.util.interfaces.FileSystemService;

class LocalFileServiceTest {

    @TempDir
    Path dir;

    @Test
    void resolvesAndWritesPathsOfARegisteredScheme() throws Exception {
        final File file = Files.writeString(Files.createDirectory(dir.resolve("sub")).resolve("a.txt"), "x").toFile();
        final FileSystemService fs = LocalFileService.getInstance();
        final FileScheme data = new LocalFileAuthority("data", null, dir.toFile(), null);
        fs.registerFileScheme(data);
        // The service is a shared singleton, so the finally block removes the scheme even if an
        // assertion fails, and later tests do not see it.
        try {
            assertEquals(CsURI.fromFile(file.getPath()), FileManagerUtil.toUri("data:///sub/a.txt", NO_CONTEXT_SCHEMES_MSG, null));
            assertArrayEquals(new String[] { "data:///sub/a.txt" }, data.listChildren("data:///sub", false, false, null, null));
            // Listing the root with the third flag set yields the sub folder, while a.txt lies
            // inside it.
            assertArrayEquals(new String[] { "data:///sub" }, data.listChildren("data:///", false, true, null, null));
            // Storing to a scheme path whose folder new does not exist yet is expected to create
            // that folder under the root.
            FileManagerUtil.storeFileOverwrite(file, "data:///new/b.txt", NO_CONTEXT_SCHEMES_MSG, false);
            assertEquals("x", Files.readString(dir.resolve("new/b.txt")));
        }
        finally {
            fs.removeFileScheme(data);
        }
        // Once removed, the scheme no longer counts as registered for its own URIs.
        assertFalse(fs.isSchemeRegistered("data:///sub/a.txt"));
    }

    @Test
    void onlyThePluginSchemeCountsAsPlugin() {
        assertTrue(CsURI.parse("plugin://com.x/a.txt").isPlugin());
        // Only the exact plugin scheme counts, and a similar name such as plug does not.
        assertFalse(CsURI.parse("plug://com.x/a.txt").isPlugin());
        // The tag is prefixed by the model id and a dot.
        assertEquals("m1.p", SchemeRegistry.qualifyTag("p", "m1"));
    }

    @Test
    void findsTheFileTypeByExtension() {
        // The extension match ignores case (.MPH), and part.prt.3 shows that a numeric suffix
        // after the extension is still recognised.
        assertEquals(BuiltinFileType.ZENTARIA, BuiltinFileType.findFileType(new File("busbar.MPH"), FileType.IOType.FILE));
        assertEquals(BuiltinFileType.PROE, BuiltinFileType.findFileType(new File("part.prt.3"), FileType.IOType.FILE));
        // A name with no extension falls back to ALLFILES.
        assertEquals(BuiltinFileType.ALLFILES, BuiltinFileType.findFileType(new File("README"), FileType.IOType.FILE));
        assertEquals(BuiltinFileType.DIRECTORY, BuiltinFileType.findFileType(dir.toFile(), FileType.IOType.DIRECTORY));
    }
}
