/*
 * Installs a library update archive holding a model and a zipped documentation plug-in, checks
 * where each lands, and checks that an archive with one entry escaping the library folder is
 * refused as a whole. The zip helper is shared with the other library tests.
 */
package com.zentaria.util.library;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.zentaria.util.exceptions.FlException;

class LibraryUpdateInstallerTest {

	/** A ZIP of the given entries: name, content (null for a folder). */
	static File zip(Path file, Object... entries) throws Exception {
		try (ZipOutputStream zos = new ZipOutputStream(Files.newOutputStream(file))) {
			// Entries come as name and content pairs, so the array length must be even; null
			// content writes a bare entry, used here for folder names ending in /.
			for (int i = 0; i < entries.length; i += 2) {
				zos.putNextEntry(new ZipEntry((String) entries[i]));
				if (entries[i + 1] != null)
					zos.write((byte[]) entries[i + 1]);
			}
		}
		return file.toFile();
	}

	@Test
	void installsModelsAndDocsAndCountsTheDocsLast(@TempDir Path dir) throws Exception {
		String lib = dir.resolve("applications").toString(), doc = dir.resolve("doc").toString();
		zip(dir.resolve("help.zip"), "index.html", "<html/>".getBytes());
		// The nested acdc.zip under doc/plugins is unpacked into the help web root under a folder
		// named acdc rather than copied as a zip.
		File update = zip(dir.resolve("update.zip"), "applications/", null, "applications/acdc/", null,
				"applications/acdc/busbar.mph", "mph".getBytes(), "doc/", null, "doc/plugins/", null,
				"doc/plugins/acdc.zip", Files.readAllBytes(dir.resolve("help.zip")));
		LibraryUpdateInstaller installer = LibraryUpdateInstallerManager.getInstance().getInstaller("application", lib, doc, null);
		String[] installed = installer.installFiles(update, true);

		String mph = lib + "/acdc/busbar.mph";
		String html = doc + "/help/wtpwebapps/ROOT/doc/acdc/index.html";
		// The result lists the model with its modification time, then the unpacked help page, and
		// last the count of documentation plug-ins, here 1.
		assertArrayEquals(new String[] { mph + "#@@#" + new File(mph).lastModified(), html, "1" }, installed);
		assertTrue(new File(html).isFile());
		assertFalse(new File(doc, "plugins/acdc.zip").exists());

		File slip = zip(dir.resolve("slip.zip"), "applications/", null, "applications/a.mph", "a".getBytes(),
				"applications/../../evil.txt", "x".getBytes());
		// The ../.. entry would land outside the library folder, so installFiles throws, and the
		// valid a.mph before it must not be left behind either.
		assertThrows(FlException.class, () -> installer.installFiles(slip, true));
		assertFalse(new File(lib, "a.mph").exists());
		assertFalse(dir.resolve("../evil.txt").toFile().exists());
	}
}
