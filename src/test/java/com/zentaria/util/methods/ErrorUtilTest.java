/*
 * Checks that the unwrapper finds an FlException inside nested causes, and that formatting looks
 * up the English text for each message key, lists parameter pairs under the first message and puts
 * the appended message on its own line.
 */
package com.zentaria.util.methods;

import static org.junit.jupiter.api.Assertions.*;

import com.zentaria.util.exceptions.FlException;
import org.junit.jupiter.api.Test;

class ErrorUtilTest {

	@Test
	void unwrapsAndFormatsWithTheEnglishTexts() {
		FlException e = new FlException("No_filename_given").addParameterPair("Filename", "a.txt");
		e.appendMessage("Unit_syntax_error");
		assertSame(e, ErrorUtil.unwrapError(new RuntimeException(new IllegalStateException(e))));
		assertEquals("No filename given." + System.lineSeparator() + " - Filename: a.txt" + System.lineSeparator() + "Unit syntax error.",
				ErrorUtil.formatMessage(e, null));
		assertEquals("Out of memory.", ErrorUtil.getErrorMessage(new OutOfMemoryError()));
	}
}
