/*
 * Checks that a comma-separated argument string yields a string, string array or string matrix
 * depending on brace depth, and that an array mixing plain and nested elements, in either order,
 * is refused with FlException.
 */
package com.zentaria.util.format;

import static org.junit.jupiter.api.Assertions.*;

import com.zentaria.util.exceptions.FlException;
import org.junit.jupiter.api.Test;

class ValueFormatterTest {

	@Test
	void parsesArgumentsAndRejectsMixedArrays() {
		Object[] args = ValueFormatter.parseArguments("a, {1, 2}, {{3, 4}, {5}}", "Argument");
		assertEquals("a", args[0]);
		assertArrayEquals(new String[] {"1", "2"}, (String[]) args[1]);
		assertArrayEquals(new String[][] {{"3", "4"}, {"5"}}, (String[][]) args[2]);
		// The message key carries the argument name passed in, here Argument.
		assertEquals("Invalid_Argument_value", assertThrows(FlException.class, () -> ValueFormatter.parseArguments("{1, {2}}", "Argument")).getMessage());
		assertThrows(FlException.class, () -> ValueFormatter.parseArguments("{{1}, 2}", "Argument"));
	}
}
