/*
 * Checks that an encoded exception decodes to the same subclass with its message keys and
 * parameters, and that its localized message and printed trace take the expected form.
 */
package com.zentaria.util.exceptions;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import org.junit.jupiter.api.Test;

class FlExceptionTest {

	@Test
	void decodesToTheSameSubclassWithItsMessages() {
		FlException e = new CsParserException("Syntax_error_in_expression").addParameterPair("Expression", "1 +");
		e.appendMessage("Unit_syntax_error");
		// The encoded string alone must restore the class, both message keys and the Expression
		// parameter pair.
		FlException d = FlException.decodeException(e.encodeException(), null, null);
		assertSame(CsParserException.class, d.getClass());
		assertEquals(e.getMessages(), d.getMessages());
		assertArrayEquals(e.getParameterPairs().get(0), d.getParameterPairs().get(0));
		// The first key, not the appended one, supplies the localized message:
		// "Syntax_error_in_expression" reads as "Syntax error in expression."
		assertEquals("Syntax error in expression.", d.getLocalizedMessage());
	}

	@Test
	void printedTraceEndsWithALineBreak() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new FlException("File_does_not_exist").printStackTrace(new PrintStream(out, true));
		// The trace must end with the platform line separator, so output printed after it starts
		// on a new line.
		assertTrue(out.toString().endsWith(System.lineSeparator()), out.toString());
	}
}
