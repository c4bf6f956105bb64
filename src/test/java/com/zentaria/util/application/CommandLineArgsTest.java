/*
 * Checks that parseArgs turns dash options into cs. system properties and returns the plain words
 * in order. It prints a warning on standard output only for an option it does not know.
 */
package com.zentaria.util.application;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class CommandLineArgsTest {

	@AfterEach
	void clearProperties() {
		// Clearing these keys after each test keeps the properties set by parsing from leaking
		// into later tests in the same JVM.
		for (String key : new String[] {"cs.np", "cs.javadebug", "cs.noexit", "cs.foo", "cs.proxyconfig", "cs.cmdparsed"})
			System.clearProperty(key);
	}

	@Test
	void optionsBecomeCsPropertiesAndOnlyUnknownOnesAreReported() {
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// Output is captured so the warning can be compared, and the finally restores the real
		// stream even if parsing throws.
		System.setOut(new PrintStream(buf, true));
		List<String> words;
		try {
			// -javadebug (ThinClientLauncher), -proxyconfig (ProxyUtil) and cs.noExit are the program's own keys.
			words = CommandLineArgs.parseArgs(new String[] {"compile", "-np", "4", "-javadebug", "-Dcs.noExit=1", "-proxyconfig", "manual", "A.java", "-foo"});
		} finally {
			System.setOut(out);
		}
		assertEquals(List.of("compile", "A.java"), words);
		assertEquals("4", System.getProperty("cs.np"));
		assertEquals("on", System.getProperty("cs.javadebug"));
		// The -D option given as cs.noExit is expected under the lower-case key cs.noexit.
		assertEquals("1", System.getProperty("cs.noexit"));
		assertEquals("manual", System.getProperty("cs.proxyconfig"));
		assertEquals("Warning: Ignoring unknown application argument 'foo'.", buf.toString().trim());
	}
}
