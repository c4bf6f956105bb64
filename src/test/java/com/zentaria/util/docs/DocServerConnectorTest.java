/*
 * Covers the help-documentation server helpers: when a documentation root counts as present, how a
 * command sent to a port with no listener is reported, and how stopping all servers clears a
 * server directory. Two tests change system properties or System.out and restore them in finally
 * blocks, so later tests see the defaults.
 */
package com.zentaria.util.docs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DocServerConnectorTest {
	@Test
	void aDocRootIsAvailableOnlyWithItsHelpPages(@TempDir Path docRoot) throws Exception {
		assertFalse(DocServerConnector.isDocAvailable(docRoot.toString()));
		// The root counts as available only once this nested help path exists, and getDocPath ends
		// in it with a trailing slash.
		Files.createDirectories(docRoot.resolve("help/wtpwebapps/ROOT/doc"));
		assertTrue(DocServerConnector.getDocPath(docRoot.toString()).endsWith("help/wtpwebapps/ROOT/doc/"));
		assertTrue(DocServerConnector.isDocAvailable(docRoot.toString()));
	}

	@Test
	void aFailedCommandIsLoggedWithItsName() throws Exception {
		// Binding port 0 picks a free port, and closing the socket at once leaves a port that
		// nothing listens on, so the command cannot connect.
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("cs.docport", "" + closed.getLocalPort());
		}
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		try {
			DocServerConnector.clearMessages();
			// The failed command returns an empty string instead of throwing; its failure shows
			// only in the captured console output checked below.
			assertEquals("", DocServerConnector.runCommand("refresh"));
		} finally {
			System.setOut(out);
			System.clearProperty("cs.docport");
		}
		assertTrue(buf.toString().contains("for command 'refresh'."), buf.toString());
	}

	@Test
	void stopAllWithoutADocPortRemovesStalePidFiles(@TempDir Path dir) throws Exception {
		Path stale = Files.createFile(dir.resolve("pid8091.txt"));
		System.setProperty("cs.docserverdir", dir.toString());
		try {
			// With the stop-all flag set and port -1, the stale pid file in the cs.docserverdir
			// directory must still be deleted.
			HelpServer.controlDocServer(true, -1);
		} finally {
			System.clearProperty("cs.docserverdir");
		}
		assertFalse(Files.exists(stale));
	}
}
