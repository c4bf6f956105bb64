/*
 * Runs the installed launcher script as a child process in several modes, with preferences under
 * target/it-prefs, and checks its exit status and merged output. run asserts the exit code with
 * the output as the failure message, so a mismatch shows what the launcher printed. The class-wide
 * timeout runs in a separate thread and ends a test whose child hangs.
 */
package com.zentaria.util.application;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.Timeout.ThreadMode;

/** Starts the program in Equinox through bin/zentaria, on the install root that 'mvn package' built. */
@Timeout(value = 60, threadMode = ThreadMode.SEPARATE_THREAD)
class ZentariaLauncherIT {
	private static final Path PREFS = Path.of("target/it-prefs");

	private static String run(int expectedStatus, String... args) throws Exception {
		return run(Map.of(), expectedStatus, args);
	}

	private static String run(Map<String, String> env, int expectedStatus, String... args) throws Exception {
		List<String> cmd = new ArrayList<>(List.of("bin/zentaria", "-prefsdir", PREFS.toString()));
		cmd.addAll(List.of(args));
		ProcessBuilder pb = new ProcessBuilder(cmd).redirectErrorStream(true);
		pb.environment().putAll(env);
		Process p = pb.start();
		// Reading all output before waitFor keeps the child from blocking on a full pipe.
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertEquals(expectedStatus, p.waitFor(), out);
		return out;
	}

	@Test
	void versionHelpAndLogFile() throws Exception {
		String version = run(0, "thinclient", "-version").trim();
		assertTrue(version.startsWith("ZENTARIA"), version);
		// The version call must also leave a log file under the prefs dir with a starting line.
		assertTrue(Files.readString(PREFS.resolve("logs/zentaria.log")).contains(" starting."));
		String help = run(0, "compile", "-help");
		assertTrue(help.startsWith("Usage: zentaria [mode] [options]") && help.contains("Compile options:"), help);
	}

	@Test
	void thinclientRunsTheClassInAChildJvm() throws Exception {
		String cp = Path.of("target/test-classes").toAbsolutePath().toString();
		// ExitStatus from the test classes runs in the child JVM. Status 0 passes quietly, while 4
		// makes the launcher print the start failure yet still exit with 0.
		run(0, "thinclient", "-classpathadd", cp, "com.zentaria.util.thinclient.ExitStatus", "0");
		assertTrue(run(0, "thinclient", "-classpathadd", cp, "com.zentaria.util.thinclient.ExitStatus", "4")
				.contains("ERROR: Failed to start ZENTARIA"));
	}

	@Test
	void clusterToolsPrintTheirHelp() throws Exception {
		assertTrue(run(0, "mpd").contains("MPD commands:"));
		assertTrue(run(0, "hydra").contains("zentaria hydra"));
	}

	@Test
	void serviceStartsTheBundleAndReturns() throws Exception {
		assertEquals("", run(0, "service").trim());
		String log = run(0, "service", "-loglevel", "debug", "-logoutput", "console");
		assertTrue(log.contains(" DEBUG Starting bundle 'com.zentaria.util'"), log);
	}

	@Test
	void underASecurityManagerTheStartWritesThePermissionTable() throws Exception {
		// As the README starts it; -clean makes the framework store its state, the table with it.
		run(Map.of("JAVA_OPTS", "-Djava.security.manager=allow -Declipse.security -Dorg.osgi.framework.security=osgi"), 0,
				"-clean", "service");
		// The framework's stored state is read as ISO-8859-1 so that any byte maps to one
		// character and the search cannot fail on decoding.
		Path info = Path.of("target/zentaria/configuration/org.eclipse.osgi/framework.info.1");
		assertTrue(new String(Files.readAllBytes(info), StandardCharsets.ISO_8859_1).contains("ZentariaPluginAllPermission"));
	}

	@Test
	void aModeWhoseBundleIsMissingNamesIt() throws Exception {
		// The batch mode's bundle is not in the install, so the output must name it while the exit
		// status stays 0.
		String out = run(0, "batch");
		assertTrue(out.contains("ERROR: Failed to start ZENTARIA") && out.contains("com.zentaria.batch"), out);
	}
}
