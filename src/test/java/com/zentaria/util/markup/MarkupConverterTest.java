/*
 * Checks that toMarkup keeps the tags allowed for the target format, escapes everything else, and
 * for docx turns entities and symbols into characters and appends tag positions.
 */
package com.zentaria.util.markup;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class MarkupConverterTest {

	@Test
	void convertsTextToMarkup() {
		// Allowed tags pass through for appldescr, while the unknown <c>, the ampersand and the
		// quotes are escaped and the line break stays.
		assertEquals("<p>a<b>x</b> <a href='u'>l</a></p> &lt;c&gt; &amp; &quot;q&quot;\n", MarkupConverter.toMarkup("<p>a<b>x</b> <a href='u'>l</a></p> <c> & \"q\"\n", null, "appldescr"));
		// b, the entity nbsp and the symbol \alpha come from doc/docformat.xml of com.zentaria.resources.
		assertEquals("<i>y</i><b>z</b>&lt;c&gt;<br />", MarkupConverter.toMarkup("<i>y</i><b>z</b><c>\n", null, "html", "i"));
		// For docx, tag names are lowered, &nbsp; and \alpha become characters, and the suffix
		// lists each tag with its start and end offsets in the output: <b> at 0 to 3, </b> at 4 to
		// 8.
		assertEquals("<b>x</b>\u00A0\u03B1 &##__ELEMENTINFO__##b,0,3#/b,4,8#", MarkupConverter.toMarkup("<B>x</B>&nbsp;\\alpha &", null, "docx"));
	}

	@Test
	void closingTagWithoutNameIsKeptAsText() {
		assertEquals("a &lt;/&gt; b", MarkupConverter.toMarkup("a </> b", null, "html"));
	}
}
