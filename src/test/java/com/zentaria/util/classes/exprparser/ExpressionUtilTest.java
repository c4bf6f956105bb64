/*
 * Checks the expression parser end to end. It covers parse trees and their printing, caching of
 * parse results, error details held in FlException parameters, and the parser's console main. It
 * also covers renaming symbols, simplifying to prefix text and splitting comma-separated text into
 * character ranges.
 */
package com.zentaria.util.classes.exprparser;

import static org.junit.jupiter.api.Assertions.*;

import com.zentaria.util.classes.IntList;
import com.zentaria.util.exceptions.FlException;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import org.junit.jupiter.api.Test;

class ExpressionUtilTest {

	/**
	 * Turns the first parameter group of the exception into a map, so later pairs with the same
	 * name overwrite earlier ones.
	 */
	private static Map<String, String> params(FlException e) {
		Map<String, String> m = new HashMap<>();
		for (String[] p : e.getParameterPairs().get(0))
			m.put(p[0], p[1]);
		return m;
	}

	@Test
	void parsesCachesAndReportsErrors() {
		ExprNode2 tree = ExpressionUtil.parseExpression("sin(x)^2 >= 0", true);
		assertEquals(ExprParserConstants.REL, tree.getChildNode(0).getType());
		// Printing drops the spaces of the input text.
		assertEquals("sin(x)^2>=0", tree.toString());
		// With these four arguments the same text returns the same cached tree, while the
		// two-argument form returns a new tree on each call.
		assertSame(ExpressionUtil.parseExpression("a+b", false, false, false), ExpressionUtil.parseExpression("a+b", false, false, false));
		assertNotSame(ExpressionUtil.parseExpression("a+b", false), ExpressionUtil.parseExpression("a+b", false));

		FlException e = assertThrows(FlException.class, () -> ExpressionUtil.parseExpression("1 +", true));
		assertEquals("Syntax_error_in_expression", e.getMessage());
		assertEquals("1 +", params(e).get("Expression"));
		// The reported position 3 is the length of "1 +", the point where the missing operand was
		// expected.
		assertEquals("3", params(e).get("Position"));
		assertTrue(params(e).containsKey("Subexpression"));
		// Text made only of whitespace gives a separate error rather than a syntax error.
		assertEquals("Empty_expression", assertThrows(FlException.class, () -> ExpressionUtil.parseExpression(" ", true)).getMessage());
	}

	@Test
	void functionWithoutAlternativeGroupKeepsItsOwn() {
		assertEquals(BuiltInFunctions.Group.BasicFunctions, BuiltInFunctions.log.getGroup(false));
		assertEquals(BuiltInFunctions.Group.ParamOperator, BuiltInFunctions.d.getGroup(false));
	}

	@Test
	void mainPrintsTreeAndPrefix() {
		// main reads System.in and writes System.out, so both are swapped for buffers and put back
		// in finally, even if the parse fails.
		InputStream in = System.in;
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		try {
			System.setIn(new ByteArrayInputStream("{1, 2 3}\n".getBytes()));
			System.setOut(new PrintStream(buf, true));
			ExprParser.main(new String[0]);
		} finally {
			System.setIn(in);
			System.setOut(out);
		}
		assertTrue(buf.toString().contains(" Vector, Line: "), buf.toString());
		// The test expects the tree dump to name a Vector node and the output to end with the
		// prefix form of the parsed braces.
		assertTrue(buf.toString().endsWith("Prefix: (MAT) 3 1 2 3" + System.lineSeparator()), buf.toString());
	}

	@Test
	void printsRewritesAndMapsRanges() {
		ExprNode2 tree = ExpressionUtil.parseExpression("2*(x+y)/f(z)", true);
		// The left operand of a division is printed in explicit brackets.
		assertEquals("(2*(x+y))/f(z)", tree.toString());
		// Variable and function names are renamed through separate maps, so x becomes u and f
		// becomes g.
		assertEquals("(2*(u+y))/g(z)", tree.substitute(Map.of("x", "u"), Map.of("f", "g")).toString());
		StringBuilder sb = new StringBuilder();
		// appendWithMap renames only in its output, and the tree keeps y, as the symbol collection
		// below shows.
		tree.appendWithMap(sb, Map.of("y", "w"));
		assertEquals("(2*(x+w))/f(z)", sb.toString());
		Set<String> names = new TreeSet<>(), functions = new TreeSet<>();
		// Names and function names go into separate sets, and the TreeSets print them sorted.
		tree.collectSymbolsFlat(names, functions);
		assertEquals("[x, y, z][f]", names + "" + functions);

		assertEquals("/ * 2 x z", ExpressionUtil.simplifyToString("2*x/z", true, false));
		// The unary minus on 3 shows up as U- in the prefix text.
		assertEquals("< - ^ x 2 1 U- 3", ExpressionUtil.simplifyToString("x^2-1 < -3", true, false));

		IntList start = new IntList(), end = new IntList();
		// "ab" spans 0–2 and "c+d" spans 4–7 with exclusive ends, and the space after the comma is
		// left out of the second range.
		ExpressionUtil.parseRanges("ab, c+d", start, end);
		assertEquals("[0, 4][2, 7]", Arrays.toString(start.toArray()) + Arrays.toString(end.toArray()));
	}

	@Test
	void rangeSyntaxErrorIsPlacedInGivenText() {
		// The reported position 2 is where * stands in the given text, and the subexpression shown
		// starts one character earlier, at the +.
		FlException e = assertThrows(FlException.class, () -> ExpressionUtil.parseRanges("a+*b", new IntList(), new IntList()));
		assertEquals("2", params(e).get("Position"));
		assertEquals("+*b", params(e).get("Subexpression"));
	}
}
