/*
 * Checks the hunks the Myers diff finds, each printed as a range of the first input <- a range of
 * the second, with the end exclusive.
 */
package com.zentaria.util.methods;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

class DiffUtilTest {

	@Test
	void myersDiffFindsReplacedElement() {
		List<DiffUtil.DiffRange> hunks = DiffUtil.myersDiff(new String[] {"a", "b", "c"},
				new String[] {"a", "x", "c", "d"}, 10);
		assertEquals("[(1,2) <- (1,2), (3,3) <- (3,4)]", hunks.toString());
	}

	@Test
	void diffStringsGivesEmptyRangesAtTheInsertOrDeletePosition() {
		// kitten to sitting: k to s at 0, e to i at 4, and g inserted at 6, which gives the empty
		// first range (6,6).
		assertEquals("[(0,1) <- (0,1), (4,5) <- (4,5), (6,6) <- (6,7)]", DiffUtil.diffStrings("kitten", "sitting").toString());
		assertEquals("[(2,3) <- (2,2)]", DiffUtil.diffStrings("abc", "ab").toString());
	}
}
