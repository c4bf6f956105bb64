/*
 * Checks the DOM helpers: parsing from a string, XPath selection, descendant and sibling
 * navigation, collecting hrefs, appending a text element, and a save and reload that keeps escaped
 * text.
 */
package com.zentaria.util.methods;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

class XmlUtilsTest {

	@Test
	void navigatesSelectsAndSaves(@TempDir Path dir) throws Exception {
		Document d = XmlUtils.parseDocumentFromString("<r><a href=\"x\">t<b n=\"1\"/></a><a/></r>");
		Element[] as = XmlUtils.selectElements(d, "//a");
		assertEquals(2, as.length);
		// Attribute names and values come back interleaved in one array.
		assertArrayEquals(new String[] {"n", "1"}, XmlUtils.getAttributeNamesAndValues(XmlUtils.findFirstDescendant(d.getDocumentElement(), "b")));
		assertEquals(as[1], XmlUtils.getNextSiblingElement(as[0]));
		// Each href value ends with a newline, so one link gives x\n.
		assertEquals("x\n", XmlUtils.extractHrefsFromDocument(d));
		XmlUtils.appendTextElement(d, as[1], "c", "v<");
		Path file = dir.resolve("d.xml");
		XmlUtils.saveDocumentToPath(file, d);
		Document back = XmlUtils.readDocumentFromPath(file);
		assertEquals("v<", XmlUtils.selectElements(back, "/r/a[2]/c")[0].getTextContent());
		// A malformed XPath yields an empty array rather than an exception.
		assertEquals(0, XmlUtils.selectElements(back, "//[").length);
	}

	@Test
	void anElementWithOneChildAfterBlankTextIsNotEmpty() throws Exception {
		Document d = XmlUtils.parseDocumentFromString("<PropSet>\n  <Property/>\n</PropSet>");
		// Whitespace text around the single Property child must not hide it, so the root is not
		// empty.
		assertFalse(XmlUtils.isEmptyElement(d.getDocumentElement()));
	}
}
