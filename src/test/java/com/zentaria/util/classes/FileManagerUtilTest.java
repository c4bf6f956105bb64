/*
 * Exercises the file manager's path operations against a temporary folder. One test sets up two
 * subfolders, moves a file into one and stores a second copy in the other. It then copies the tree
 * with an exclusion, lists and reads the copy, and deletes a file and the whole tree. It also
 * covers temp file names and per-model cache folders. A second test builds a small zip archive and
 * reads its modelinfo.xml entry back as a tree.
 */
package com.zentaria.util.classes;

import static com.zentaria.util.interfaces.FileSystemService.NO_CONTEXT_SCHEMES_MSG;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.zentaria.util.interfaces.TreeNode2;

class FileManagerUtilTest {

    /**
     * JUnit creates a fresh temporary folder for each test and deletes it afterwards, so the
     * relative paths below never collide.
     */
    @TempDir
    Path dir;

    @Test
    void movesCopiesListsAndDeletesFilesThroughTheFileService() throws IOException {
        final File src = Files.writeString(dir.resolve("a.txt"), "x").toFile();
        final String tree = dir.resolve("tree").toString();
        // The test expects both subfolder paths to be accepted before any file has been stored in
        // them.
        assertTrue(FileManagerUtil.isLinkedPath(tree + "/keep", NO_CONTEXT_SCHEMES_MSG));
        assertTrue(FileManagerUtil.isLinkedPath(tree + "/skip", NO_CONTEXT_SCHEMES_MSG));
        FileManagerUtil.storeFile(src, tree + "/keep/b.txt", NO_CONTEXT_SCHEMES_MSG);
        FileManagerUtil.storeFileOverwrite(FileManagerUtil.findFile(tree + "/keep/b.txt", NO_CONTEXT_SCHEMES_MSG, false), tree + "/skip/c.txt", NO_CONTEXT_SCHEMES_MSG, false);
        // The source is gone after storeFile, but keep/b.txt is still there after
        // storeFileOverwrite, because the copy below finds it. So storeFile moves the file here
        // and storeFileOverwrite copies it.
        assertFalse(src.exists());

        final String copy = dir.resolve("copy").toString();
        // The "skip/" exclusion leaves skip/c.txt out of the copy, so the listing of the copy
        // holds only keep/b.txt.
        FileManagerUtil.copyFiles(tree, copy, new String[] { "skip/" }, false);
        assertArrayEquals(new String[] { new File(copy, "keep/b.txt").getPath() }, FileManagerUtil.listFiles(copy, NO_CONTEXT_SCHEMES_MSG, false, true, null, null));
        assertEquals("x", Files.readString(Path.of(copy, "keep", "b.txt")));

        assertTrue(FileManagerUtil.isDirectoryPath(copy, NO_CONTEXT_SCHEMES_MSG));
        assertFalse(FileManagerUtil.isDirectoryPath(copy + "/keep/b.txt", NO_CONTEXT_SCHEMES_MSG));
        FileManagerUtil.deletePath(copy + "/keep/b.txt");
        assertFalse(new File(copy, "keep/b.txt").exists());
        // Unlike deletePath on a single file, removePath is expected to remove the whole tree,
        // folders included.
        FileManagerUtil.removePath(tree, NO_CONTEXT_SCHEMES_MSG);
        assertFalse(new File(tree).exists());

        final String fresh = FileManagerUtil.createTempFile("tmp", ".xml", dir.toString(), LocalFileService.getInstance());
        // createTempFile is expected to return an unused name that ends in the given suffix,
        // without creating the file.
        assertTrue(fresh.endsWith(".xml") && !new File(fresh).exists());

        final String tmp = FileManagerUtil.getFileTitleInDir("model1", "img.png", new File("img.png"));
        LocalFileService.getInstance().clearCache("model1");
        // clearCache for the model id is expected to remove the folder in which getFileTitleInDir
        // placed the file.
        assertFalse(new File(tmp).getParentFile().exists());
    }

    @Test
    void readsModelInfoOutOfAModelArchive() throws IOException {
        final File mph = dir.resolve("m.mph").toFile();
        // A zip holding only a modelinfo.xml entry is enough for getModelInfo, and
        // try-with-resources closes the archive before it is read.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(mph))) {
            zip.putNextEntry(new ZipEntry("modelinfo.xml"));
            zip.write("<modelinfo><title>Busbar</title></modelinfo>".getBytes(StandardCharsets.UTF_8));
        }
        final TreeNode2 info = FileManagerUtil.getModelInfo(mph.getPath());
        // The root element name becomes the node type, and its child elements can be fetched by
        // tag name.
        assertEquals("modelinfo", info.getType());
        assertEquals(1, info.getChildrenOfType("title").length);
    }
}
