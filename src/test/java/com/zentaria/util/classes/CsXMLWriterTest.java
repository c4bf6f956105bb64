/*
 * Drives the XML writer through a whole typed record and checks the exact text it produces. The
 * tests also cover how comment lines replace hyphen pairs and how string arrays are quoted.
 */
package com.zentaria.util.classes;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.BufferedWriter;
import java.io.StringWriter;

import org.junit.jupiter.api.Test;

class CsXMLWriterTest {

	@Test
	void writesTypedRecord() {
		StringWriter out = new StringWriter();
		CsXMLWriter w = new CsXMLWriter(new BufferedWriter(out));
		// A fixed "\n" keeps the expected text the same on every platform, since the writer would
		// otherwise use the system line separator.
		w.setLineSeparator("\n");
		w.startDocument();
		w.startRecord("r");
		w.writeString("a<b");
		w.writeIntArray(new int[] {1, 2});
		w.writeCommentLine("x--y");
		w.endSection();
		w.endDocument();
		// Expected text: "<" is escaped as &lt;, the int array sits in braces on its own indented
		// line, the "--" in the comment becomes two U+2212 minus signs because XML forbids "--"
		// inside comments, and endDocument adds a trailing blank line.
		assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<RECORD LABEL=\"r\">\n  <STRING>a&lt;b</STRING>\n"
				+ "  <INTEGERARRAY>\n    {1,2}\n  </INTEGERARRAY>\n  <!-- x\u2212\u2212y -->\n</RECORD>\n\n", out.toString());
	}

	@Test
	void commentHyphenRunsAfterAHyphenOrAtTheStartAreReplaced() {
		StringWriter out = new StringWriter();
		CsXMLWriter w = new CsXMLWriter(new BufferedWriter(out));
		w.setLineSeparator("\n");
		// In "a-b--c" the lone hyphen stays and only the pair is replaced, and in "--d" a pair at
		// the very start is replaced too.
		w.writeCommentLine("a-b--c");
		w.writeCommentLine("--d");
		// flush is needed because no endDocument is called and the BufferedWriter would otherwise
		// hold the text back.
		w.flush();
		assertEquals("<!-- a-b\u2212\u2212c -->\n<!-- \u2212\u2212d -->\n", out.toString());
	}

	@Test
	void stringArrayEntriesAreQuotedAndSeparated() {
		StringWriter out = new StringWriter();
		CsXMLWriter w = new CsXMLWriter(new BufferedWriter(out));
		w.writeStringArray(new String[] {"a", "b"});
		w.flush();
		// skip(1) drops the opening element line, and trim removes the indentation of the
		// bracketed line.
		assertEquals("{\"a\",\"b\"}", out.toString().lines().skip(1).findFirst().get().trim());
	}
}
