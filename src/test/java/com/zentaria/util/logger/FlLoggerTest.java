package com.zentaria.util.logger;

import static org.junit.jupiter.api.Assertions.*;

import com.zentaria.util.classes.CsAbstractPlugin.LogLevel;
import java.nio.file.Files;
import java.nio.file.Paths;
import org.junit.jupiter.api.Test;

class FlLoggerTest {

	@Test
	void writesThroughCsPluginToTheLogFile() throws Exception {
		FlLogger.info("info line");
		FlLogger.debug("debug line");
		FlLogger.errorFormatted("failed {} times", 3);
		FlLogger.setMessage("block", "Loading", LogLevel.WARNING);
		FlLogger.updateMessage("block", "Step", "one");
		FlLogger.flushMessage("block");
		FlLogger.markTimeStart("timer");
		FlLogger.stopTiming("timer");
		String log = Files.readString(Paths.get(System.getProperty("cs.logfile")));
		assertTrue(log.contains("info line"), log);
		assertFalse(log.contains("debug line"), log);
		assertTrue(log.contains("failed 3 times"), log);
		assertTrue(log.contains("Step: one"), log);
		assertTrue(log.contains("Elapsed time for timer: "), log);
	}
}
