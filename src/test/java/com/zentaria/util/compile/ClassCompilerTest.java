/*
 * Checks the compile tool: compile mode writes a class file next to its source, and running a
 * class with the wait flag hands the failure back to the caller. The tests change system
 * properties, and the AfterEach method restores or clears them after each test.
 */
package com.zentaria.util.compile;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zentaria.util.exceptions.FlException;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ClassCompilerTest {

	/**
	 * JUnit builds a new instance for each test, so this reads cs.root before the test changes it.
	 */
	private final String root = System.getProperty("cs.root");

	@AfterEach
	void restoreProperties() {
		// cs.root goes back to its earlier value, or is cleared if it had none. cs.classpath and
		// cs.run are always cleared.
		if (root == null)
			System.clearProperty("cs.root");
		else
			System.setProperty("cs.root", root);
		System.clearProperty("cs.classpath");
		System.clearProperty("cs.run");
	}

	@Test
	void compileModeWritesTheClassNextToTheSource(@TempDir Path dir) throws Exception {
		// An install root without plug-ins: javac gets no plug-in jars.
		System.setProperty("cs.root", "src/install");
		Path source = Files.writeString(dir.resolve("Hello.java"), "public class Hello {}");
		// One source path as the only argument selects compile mode.
		new CompileApplication().doStart(new String[] {source.toString()});
		assertTrue(Files.isRegularFile(dir.resolve("Hello.class")));
	}

	@Test
	void runClassWaitsForTheClassWhenAsked(@TempDir Path dir) throws Exception {
		// The base application cannot run external classes, so a waiting caller gets the failure.
		Path classFile = Files.createFile(dir.resolve("Run.class"));
		// The last argument is the wait flag, and with it set the failure must come back as an
		// FlException.
		assertThrows(FlException.class,
				() -> ClassRunner.runClass(new CompileApplication(), classFile.toString(), new String[0], true));
	}
}
