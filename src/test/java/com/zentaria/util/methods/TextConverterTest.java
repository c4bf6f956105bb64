/*
 * Checks that XML text is parsed into a node tree and written back indented, and that HTML
 * normalization closes an unclosed paragraph.
 */
package com.zentaria.util.methods;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.BufferedWriter;
import java.io.StringReader;
import java.io.StringWriter;

import com.zentaria.util.classes.CsXMLWriter;
import com.zentaria.util.interfaces.CsXMLTreeNode;
import com.zentaria.util.interfaces.TreeNode2;

import org.junit.jupiter.api.Test;

class TextConverterTest {

	@Test
	void parsesIntoTreeAndWritesItBack() {
		CsXMLTreeNode root = new CsXMLTreeNode("xml-root", null);
		TextConverter.parse(new StringReader("<m a=\"1\"><v>3 &lt; 4</v><w/></m>"), root);
		TreeNode2 m = root.getAllChildren()[0];
		assertEquals("1", m.get("a"));
		// Text sits in its own child node under the TEXTTAG key, with &lt; already decoded to <.
		assertEquals("3 < 4", m.getAllChildren()[0].getAllChildren()[0].get(CsXMLTreeNode.TEXTTAG));

		StringWriter out = new StringWriter();
		CsXMLWriter w = new CsXMLWriter(new BufferedWriter(out));
		// A fixed separator keeps the expected string the same on every platform.
		w.setLineSeparator("\n");
		TextConverter.writeTree(w, m, true);
		w.flush();
		assertEquals("<m a=\"1\">\n  <v>3 &lt; 4</v>\n  <w/>\n</m>\n", out.toString());
	}

	@Test
	void normalizeHtmlClosesParagraphAfterAClosedOne() {
		// The p before b is closed where the next p opens.
		assertEquals("<p>a</p><p>b</p><p>c</p>", TextConverter.normalizeHtml("<p>a</p><p>b<p>c</p>"));
	}
}
