/*
 * Captures System.out while the logger writes plain, formatted, block and timing messages, then
 * checks which reach the console and in what form. The original stream is put back in finally, so
 * a failure does not leave output captured.
 */
package com.zentaria.util.logger;

import static org.junit.jupiter.api.Assertions.*;

import com.zentaria.util.classes.CsAbstractPlugin.LogLevel;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import org.junit.jupiter.api.Test;

class FlLoggerTest {

	@Test
	void writesThroughCsPluginToTheConsole() {
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		try {
			FlLogger.info("info line");
			FlLogger.debug("debug line");
			FlLogger.errorFormatted("failed {} times", 3);
			FlLogger.setMessage("block", "Loading", LogLevel.WARNING);
			FlLogger.updateMessage("block", "Step", "one");
			FlLogger.flushMessage("block");
			FlLogger.markTimeStart("timer");
			FlLogger.stopTiming("timer");
		} finally {
			System.setOut(out);
		}
		String log = buf.toString();
		assertTrue(log.contains("INFO info line"), log);
		// The debug line must not reach the console here.
		assertFalse(log.contains("debug line"), log);
		// The {} placeholder takes the argument, so 3 yields "failed 3 times".
		assertTrue(log.contains("ERROR failed 3 times"), log);
		// The block prints its WARNING title on a line of its own, and the update as key, colon
		// and value.
		assertTrue(log.contains("WARNING Loading\n") && log.contains("Step: one"), log);
		assertTrue(log.contains("Elapsed time for timer: "), log);
	}
}
