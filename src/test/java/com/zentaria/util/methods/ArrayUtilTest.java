/*
 * Checks small array helpers for joining, slicing, transposing, min and max, boxing, and parsing a
 * bracketed string matrix, plus the numbering of graph components.
 */
package com.zentaria.util.methods;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class ArrayUtilTest {

	@Test
	void arraysAreJoinedCutTransposedAndParsed() {
		assertArrayEquals(new int[] {1, 2, 3}, ArrayUtil.concat(new int[] {1}, 2, 3));
		// subarray takes a start inclusive and an end exclusive: indexes 1 and 2 of {1, 2, 3} give
		// {2, 3}.
		assertArrayEquals(new double[] {2, 3}, ArrayUtil.subarray(new double[] {1, 2, 3}, 1, 3));
		assertArrayEquals(new double[][] {{1, 3}, {2, 4}}, ArrayUtil.transpose(new double[][] {{1, 2}, {3, 4}}));
		assertEquals(-1, ArrayUtil.min(new double[] {3, -1, 2}));
		assertEquals(3, ArrayUtil.max(3, 1));
		assertArrayEquals(new Integer[] {1, 2}, ArrayUtil.boxIntegers(new int[] {1, 2}));
		assertArrayEquals(new String[][] {{"1", "2"}, {"3", "4"}}, ArrayUtil.parseStringMatrix("[[1, 2], [3, 4]]"));
	}

	@Test
	void graphComponentsAreNumberedByLowestNode() {
		assertArrayEquals(new int[] {0, 0, 1, 2, 2}, GraphUtil.connectedComponents(5, new int[][] {{3, 0}, {4, 1}}));
	}
}
