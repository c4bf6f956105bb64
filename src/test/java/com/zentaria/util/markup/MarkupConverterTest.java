package com.zentaria.util.markup;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class MarkupConverterTest {

	@Test
	void convertsTextToMarkup() {
		assertEquals("<p>a<b>x</b> <a href='u'>l</a></p> &lt;c&gt; &amp; &quot;q&quot;\n", MarkupConverter.toMarkup("<p>a<b>x</b> <a href='u'>l</a></p> <c> & \"q\"\n", null, "appldescr"));
		assertEquals("<i>y</i>&lt;b&gt;<br />", MarkupConverter.toMarkup("<i>y</i><b>\n", null, "html", "i"));
		assertEquals("a<b>&", MarkupConverter.toMarkup("a<b>&", null, "docx", "i"));
	}
}
