/*
 * Runs a library update end to end through the helper process against the packaged install root,
 * installs a one-model archive and checks the returned entries and the installer state. The
 * finally block restores both system properties, and shutDownAll stops the helper even when an
 * assertion fails.
 */
package com.zentaria.util.library;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/** The program starts the install helper (mode libraryupdateinstaller) on the install root 'mvn package' built, and installs through its MBean. */
class LibraryUpdateInstallerIT {

	@Test
	@Timeout(120)
	void theHelperProcessInstallsTheZip(@TempDir Path dir) throws Exception {
		// setProperty returns the previous cs.root, which the finally block puts back.
		String root = System.setProperty("cs.root", Path.of("target/zentaria").toAbsolutePath().toString());
		System.setProperty("cs.luelevated", "on");
		String lib = dir.resolve("applications").toString();
		File update = LibraryUpdateInstallerTest.zip(dir.resolve("update.zip"), "applications/", null,
				"applications/busbar.mph", "mph".getBytes());
		LibraryUpdateInstallerManager manager = LibraryUpdateInstallerManager.getInstance();
		try {
			// The two null arguments mean no documentation folder, unlike the unit test, which
			// passes one.
			LibraryUpdateInstaller installer = manager.getInstaller("application", lib, null, null);
			String[] installed = installer.installFiles(update, false);
			File mph = new File(lib, "busbar.mph");
			// The first entry joins the installed file's path and modification time with #@@#; the
			// count is "0" because this archive carries no documentation.
			assertEquals(mph + "#@@#" + mph.lastModified(), installed[0]);
			assertEquals("0", installed[1]);
			assertTrue(installer.isReady());
		} finally {
			manager.shutDownAll();
			System.setProperty("cs.root", root);
			System.clearProperty("cs.luelevated");
		}
	}
}
