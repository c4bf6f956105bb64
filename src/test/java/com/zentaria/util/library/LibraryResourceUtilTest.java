/*
 * Covers reading a model's title and description as plain text, and the bookkeeping of computation
 * times and memory per library model: recording runs, merging their history, and parsing and
 * formatting the figures.
 */
package com.zentaria.util.library;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.zentaria.util.classes.FileManagerUtil.DescriptionResource;

class LibraryResourceUtilTest {

	@Test
	void modelDescriptionComesAsPlainText(@TempDir Path dir) throws Exception {
		Path mph = dir.resolve("busbar.mph");
		try (ZipOutputStream zos = new ZipOutputStream(Files.newOutputStream(mph))) {
			zos.putNextEntry(new ZipEntry("modelinfo.xml"));
			// The attribute holds escaped tags, so the XML parser yields real markup that
			// getLibraryDescription must strip, leaving "H2O is hot".
			zos.write("<modelinfo title=\"Busbar\" description=\"H&lt;sub&gt;2&lt;/sub&gt;O is &lt;b&gt;hot&lt;/b&gt;\"/>".getBytes());
		}
		assertTrue(LibraryResourceUtil.containsMarkup("A <b>bold</b> word"));
		// A < with spaces around it and no tag name does not count as markup.
		assertFalse(LibraryResourceUtil.containsMarkup("a < b > c"));
		assertArrayEquals(new String[] { "Busbar", "H2O is hot" },
				LibraryResourceUtil.getLibraryDescription(mph.toString(), false, DescriptionResource.MODEL));
	}

	@Test
	void firstRunIsRecordedMergedAndFormatted() {
		Map<String, Map<String, Queue<String[]>>> history = new HashMap<>();
		history.put("acdc", new HashMap<>());
		Map<String, Map<String, List<Long>>> memory = new HashMap<>();
		Set<String> remaining = new HashSet<>(Set.of("acdc/busbar"));
		// The key after modelinfo_ names folder and model; the times list two solvers, and of the
		// two memory figures only 705 is kept.
		LibraryResourceUtil.recordComputationData(history, memory, remaining, new HashSet<>(),
				"modelinfo_acdc/busbar=TIMES: sol1,60# sol2,30;  MEMORY: 691#  705");
		assertEquals(1, history.get("acdc").get("busbar").size());
		assertEquals(List.of(705L), memory.get("acdc").get("busbar"));
		LibraryResourceUtil.recordComputationData(history, memory, remaining, new HashSet<>(),
				"modelinfo_acdc/busbar=TIMES: sol1,50;  MEMORY: 650");
		// After the second record for the model, it is no longer in the remaining set.
		assertFalse(remaining.contains("acdc/busbar"));

		Map<String, Map<String, String[]>> best = new HashMap<>();
		LibraryResourceUtil.mergeComputationData(best, history);
		assertEquals("1", best.get("acdc").get("busbar")[0]);
		// The total sums the seconds after each comma: 60 + 30 = 90.
		assertEquals(90, LibraryResourceUtil.parseTotalTime("TIMES: sol1,60# sol2,30"));
		// 90061 comes back as 90000, dropping the 61 below a full second.
		assertEquals(90000, LibraryResourceUtil.roundDuration(90061));
		// 90 seconds split into 1 minute and 30 seconds, with a no-break space between each number
		// and its unit.
		assertEquals("1\u00A0minute, 30\u00A0seconds", LibraryResourceUtil.formatDurationText(90, false));
		assertEquals("702 B", LibraryResourceUtil.formatFileSize(702));
		assertTrue(LibraryResourceUtil.getMachineDescription().endsWith("\u00A0RAM"), LibraryResourceUtil.getMachineDescription());
	}
}
