/*
 * Points ContextHelp and CompletionData at files written to a temp folder through system
 * properties. It then checks topic lookup and which completion files are read.
 */
package com.zentaria.util.classes;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ContextHelpTest {

	@Test
	void looksUpTopicsAndCompletionDataFromTheGivenFiles(@TempDir Path dir) throws Exception {
		File help = dir.resolve("physicsfeatures.xml").toFile();
		Files.writeString(help.toPath(), "<features><Wall id='w'><physics ids='spf ht'/><description>Wall help</description></Wall></features>");
		System.setProperty("cs.helpcontextsfile", help.getAbsolutePath());
		ContextHelp ch = ContextHelp.getInstance();
		// PairWall2 with ht3 is expected to find the Wall entry and give spf, the first of its
		// physics ids. A physics id that Wall does not list comes back unchanged.
		assertEquals("spf", ch.getTopic("PairWall2", "ht3"));
		assertEquals("Wall help", ch.getTopicDescription("Wall", "spf"));
		assertEquals("other", ch.getTopic("Wall", "other"));

		Path data = Files.createDirectories(dir.resolve("completion"));
		Files.writeString(data.resolve("a.XML"), "<ZENTARIACompletionData><f name='sin'/></ZENTARIACompletionData>");
		Files.writeString(data.resolve("b.xml"), "<ZENTARIACompletionData><f name='cos'/></ZENTARIACompletionData>");
		Files.writeString(data.resolve("c.txt"), "<ZENTARIACompletionData><f name='tan'/></ZENTARIACompletionData>");
		System.setProperty("cs.completiondatadir", data.toString());
		// Only the two xml files count, whatever the case of the extension, so the txt file's
		// element is not loaded.
		assertEquals(2, CompletionData.get().getElementsByTagName("f").getLength());
	}
}
