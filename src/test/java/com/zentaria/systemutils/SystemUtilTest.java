package com.zentaria.systemutils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.zentaria.util.application.CommandLineArgs;

class SystemUtilTest {

	@AfterEach
	void clearProperties() {
		for (String key : new String[] {"cs.cluster", "cs.cmdparsed", "cs.tmpdir", "cs.prefsdir"})
			System.clearProperty(key);
	}

	@Test
	void modeSetByParseArgsIsReadBack() {
		CommandLineArgs.parseArgs(new String[] {"-cluster"});
		assertTrue(SystemUtil.isCluster());
		CommandLineArgs.parseArgs(new String[] {"-cluster", "off"});
		assertFalse(SystemUtil.isCluster());
	}

	@Test
	void tempAndSettingsPathsLieUnderTheGivenFolders(@TempDir Path tmp, @TempDir Path prefs) throws Exception {
		System.setProperty("cs.tmpdir", tmp.toString());
		System.setProperty("cs.prefsdir", prefs.toString());
		assertEquals(tmp.toFile().getAbsolutePath(), SystemUtil.getTempDir());
		assertEquals(tmp.toFile(), SystemUtil.createTempFile(".txt").getParentFile());
		File named = new File(SystemUtil.getNamedTempFilePath("a b.mph"));
		assertEquals("a b.mph", named.getName());
		assertEquals(tmp.toFile(), named.getParentFile().getParentFile());
		File modelFile = new File(SystemUtil.getTempFilePathForModel("model1", ".tmp"));
		assertTrue(modelFile.getParentFile().isDirectory());
		SystemUtil.removeTmpDirForModel("model1");
		assertFalse(modelFile.getParentFile().exists());
		assertEquals(prefs.toFile().getAbsolutePath(), SystemUtil.getSettingsDirName());
		assertEquals(prefs.resolve("logs").toFile(), new File(SystemUtil.getLogFilePath()).getParentFile());
	}

	@Test
	void environmentVariableSetIsReadBack() {
		SystemUtil.setEnvironmentVariable("ZENTARIA_TEST_VARIABLE", "a=b c");
		assertEquals("a=b c", SystemUtil.getEnvironmentVariable("ZENTARIA_TEST_VARIABLE"));
		SystemUtil.setEnvironmentVariable("ZENTARIA_TEST_VARIABLE", null);
		assertEquals(null, SystemUtil.getEnvironmentVariable("ZENTARIA_TEST_VARIABLE"));
	}

	@Test
	void busyPortIsNotAvailable() throws Exception {
		try (ServerSocket busy = new ServerSocket(0)) {
			assertFalse(NetUtil.isPortAvailable(busy.getLocalPort()));
		}
	}
}
