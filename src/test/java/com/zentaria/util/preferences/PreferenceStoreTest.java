/*
 * Checks preference storage with settings and install folders pointed at a temp folder: a first
 * load migrates settings and files from v62, renames an old key, merges security settings from the
 * install bin folder, and a save then reload keeps changes.
 */
package com.zentaria.util.preferences;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PreferenceStoreTest {

	@Test
	void migratesFromThePreviousVersionThenReadsAndWritesItsOwn(@TempDir Path dir) throws Exception {
		Files.createDirectories(dir.resolve("v62/colors"));
		Files.writeString(dir.resolve("v62/zentaria.prefs"), "general.language.language=de_DE\ngraphics.font.usesystem=on\n");
		Files.writeString(dir.resolve("v62/colors/theme.txt"), "x");
		Files.createDirectories(dir.resolve("root/bin"));
		Files.writeString(dir.resolve("root/bin/security.prefs"), "security.external.enable=off\n");
		// The previous values are kept so finally can restore them for the rest of the run.
		String prefsDir = System.getProperty("cs.prefsdir"), root = System.getProperty("cs.root");
		System.setProperty("cs.prefsdir", dir.resolve("v63").toString());
		System.setProperty("cs.root", dir.resolve("root").toString());
		// Clearing the cached security settings makes the load read the security.prefs just
		// written.
		SecurityPrefsCache.cachedSecurityPrefs = null;
		try {
			Properties p = new PreferenceStore() {}.loadPrefs(true);
			assertEquals("de_DE", p.getProperty("general.language.language"));
			// The old key graphics.font.usesystem comes back as graphics.fonts.usesystem.
			assertEquals("on", p.getProperty("graphics.fonts.usesystem"));
			assertEquals("off", p.getProperty("security.external.enable"));
			assertTrue(Files.exists(dir.resolve("v63/colors/theme.txt")));
			// Migration also writes a zentariafiles.migr file into the old v62 folder.
			assertTrue(Files.exists(dir.resolve("v62/zentariafiles.migr")));

			p.setProperty("general.language.language", "en_US");
			new PreferenceStore() {}.savePrefs(true, p);
			assertEquals("en_US", new PreferenceStore() {}.loadPrefs(true).getProperty("general.language.language"));
		} finally {
			restore("cs.prefsdir", prefsDir);
			restore("cs.root", root);
			SecurityPrefsCache.cachedSecurityPrefs = null;
		}
	}

	@Test
	void aFirstStartWithNothingToMigrateFinishes(@TempDir Path dir) {
		File prefs = dir.resolve("zentaria.prefs").toFile();
		PreferenceStore store = new PreferenceStore() {};
		// With no file and nothing to migrate, loading and finishing must still end the path
		// migration.
		store.loadMergedPrefs(prefs, null);
		store.finishMigration(prefs);
		assertFalse(store.needsPathMigration(prefs));
	}

	private static void restore(String key, String value) {
		if (value == null)
			System.clearProperty(key);
		else
			System.setProperty(key, value);
	}
}
