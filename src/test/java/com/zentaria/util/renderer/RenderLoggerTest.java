/*
 * Checks that render log messages reach standard output or error with the logger's prefix and a
 * thread name in angle brackets.
 */
package com.zentaria.util.renderer;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import org.junit.jupiter.api.Test;

class RenderLoggerTest {

	@Test
	void logsEnabledCategoriesWithThePrefix() {
		// Both streams go to one buffer and are restored in finally, whichever stream each level
		// uses.
		PrintStream out = System.out, err = System.err;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		System.setErr(new PrintStream(buf, true));
		try {
			RenderLogger.info(RenderLogger.ContentType.View3D, "drawn");
			RenderLogger.error(RenderLogger.ContentType.Selection, "lost");
		} finally {
			System.setOut(out);
			System.setErr(err);
		}
		String log = buf.toString();
		assertTrue(log.contains(RenderLogger.PREFIX + " <main> drawn") && log.contains("lost"), log);
	}
}
