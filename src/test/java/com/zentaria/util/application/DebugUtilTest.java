package com.zentaria.util.application;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class DebugUtilTest {

	@Test
	void parsesAndFormatsDebuggerValues() throws Exception {
		String text = "a\"b\\c\n\u0001";
		assertEquals("\"a\"b\\\\c\\n\\u0001\"", DebugUtil.quote(text));
		assertEquals(text, DebugUtil.parseString(DebugUtil.quote(text)));
		assertTrue(DebugUtil.parseBoolean("On"));
		assertEquals('\t', DebugUtil.parseChar("\\t"));
		assertEquals("app_integer_matrix_data.png", DebugUtil.iconName(DebugUtil.parseType("java.lang.Integer"), 2, true));
		assertThrows(DebugUtil.DebugParseException.class, () -> DebugUtil.parseByte("128"));
	}
}
