/*
 * Indexes a library folder holding a subfolder and a model archive, checks the listing rows and
 * the listings file written under the client settings directory, then extracts search keywords
 * from the archive and from an application file. Saving clears the dirty flag, and a save after
 * only touching the archive leaves the file line unchanged.
 */
package com.zentaria.util.library;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.zentaria.systemutils.SystemUtil;

class LibraryIndexerTest {

	@Test
	void listsLibraryFoldersAndKeepsTheListingsFile(@TempDir Path dir) throws Exception {
		Files.createDirectories(dir.resolve("heat"));
		// The archive holds a modelinfo.xml with node type, runnable flag and keywords, and an
		// index.txt of two words; the indexer and the keyword extraction below read both.
		Path mph = LibraryUpdateInstallerTest.zip(dir.resolve("busbar.mph"), "modelinfo.xml",
				"<modelinfo nodeType=\"compact\" isRunnable=\"true\" keywords=\"joule+heating\"/>".getBytes(),
				"index.txt", "busbar\nconductor\n".getBytes()).toPath();
		String[][] listing = LibraryIndexer.listLibraries(dir.toString(), "applications");
		// A folder row is flagged true and carries its path, its name and zero in the two numeric
		// columns.
		assertArrayEquals(new String[] { "true", dir.resolve("heat").toString(), "heat", "0", "0" }, listing[0]);
		// An archive row is flagged false and carries the node type compact and its size in bytes;
		// column 6 holds the runnable flag.
		assertEquals(List.of("false", mph.toString(), "busbar", "compact", String.valueOf(Files.size(mph))),
				Arrays.asList(listing[1]).subList(0, 5));
		assertEquals("true", listing[1][6]);
		assertTrue(LibraryIndexer.isDirty());
		LibraryIndexer.saveListingsFile();
		assertFalse(LibraryIndexer.isDirty());
		long read = mph.toFile().lastModified();
		// The line joins path, modification time, node type and runnable flag with #, followed by
		// six empty fields.
		assertEquals(List.of(mph + "#" + read + "#compact#true######"),
				Files.readAllLines(Path.of(SystemUtil.getClientSettingsDir(), "libraries", "libraryinfo.txt")));
		assertTrue(mph.toFile().setLastModified(read + 60000));
		LibraryIndexer.saveListingsFile();
		assertEquals(List.of(mph + "#" + read + "#compact#true######"),
				Files.readAllLines(Path.of(SystemUtil.getClientSettingsDir(), "libraries", "libraryinfo.txt")));

		List<String> keywords = Arrays.asList(LibraryIndexer.extractKeywords(mph.toString(), false));
		// Keywords from modelinfo come both tagged with @keyword: and bare, along with the words
		// of index.txt.
		assertTrue(keywords.containsAll(List.of("@keyword:joule+heating", "joule+heating", "busbar", "conductor")), keywords.toString());
		Path app = Files.writeString(dir.resolve("app.xml"), "<entityComments>Copper busbar, 3D.</entityComments>\n");
		keywords = Arrays.asList(LibraryIndexer.readKeywordsFromFile(app.toFile(), new String[] { "Form1" }, new String[] { "busbar" }));
		// Form1 comes out as form, then the given keyword tagged with @keyword:, then the words of
		// entityComments in lower case, with 3D giving 3d.
		assertEquals(List.of("form", "@keyword:busbar"), keywords.subList(0, 2));
		assertTrue(keywords.containsAll(List.of("copper", "busbar", "3d")), keywords.toString());
	}
}
