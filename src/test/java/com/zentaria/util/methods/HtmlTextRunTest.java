/*
 * Checks how HTML is split into styled runs: overlapping b and i combine, br flags a line-break
 * run, &lt; becomes a literal <, a font color sets the run color, and an escaped < before a tag
 * name stays text.
 */
package com.zentaria.util.methods;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class HtmlTextRunTest {

	@Test
	void parseRunsAppliesTags() {
		HtmlTextRun[] runs = HtmlTextRun.parseRuns("<html>a<b>b<i>c</b>d</i><br>e&lt;<font color=#ff0000>f</font>");
		assertEquals(6, runs.length);
		assertTrue(runs[2].isBold() && runs[2].isItalic());
		assertTrue(runs[4].isLineBreak());
		assertEquals("e<", runs[4].getText());
		assertEquals(255, runs[5].getTextColor().getRed());
	}

	@Test
	void parseRunsKeepsEscapedLessThanBeforeTagName() {
		HtmlTextRun[] runs = HtmlTextRun.parseRuns("x&lt;b");
		assertEquals(1, runs.length);
		assertEquals("x<b", runs[0].getText());
	}
}
