package com.zentaria.util.docs;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DocServerConnectorTest {
	@Test
	void aDocRootIsAvailableOnlyWithItsHelpPages(@TempDir Path docRoot) throws Exception {
		assertFalse(DocServerConnector.isDocAvailable(docRoot.toString()));
		Files.createDirectories(docRoot.resolve("help/wtpwebapps/ROOT/doc"));
		assertTrue(DocServerConnector.getDocPath(docRoot.toString()).endsWith("help/wtpwebapps/ROOT/doc/"));
		assertTrue(DocServerConnector.isDocAvailable(docRoot.toString()));
	}
}
