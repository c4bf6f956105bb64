package com.zentaria.util.methods;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class HtmlConverterTest {

	@Test
	void toHtmlEscapesAllButSimpleTags() {
		assertEquals("<html>a &lt; <b>raw</b><p>rest</p><u>l</u></html>", HtmlConverter.toHtml("a < <B>raw</B><p>rest</p><u>l</u>", true));
	}

	@Test
	void toLatexMarksTags() {
		assertEquals("\\textbf\fx\u000b\\newline y", HtmlConverter.toLatex("<b>x</b><br>y"));
	}
}
