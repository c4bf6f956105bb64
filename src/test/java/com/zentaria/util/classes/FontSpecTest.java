/*
 * Checks that two font specs reached by different size routes are equal and hash alike.
 */
package com.zentaria.util.classes;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class FontSpecTest {

	@Test
	void equalSpecsHashAlike() {
		// The test expects a size of 9 changed to 14 pixels to equal a spec made directly with
		// size 11.
		FontSpec fromPixels = new FontSpec("Vera", 9).withPixelSize(14);
		FontSpec fromPoints = new FontSpec("Vera", 11);
		assertEquals(fromPoints, fromPixels);
		assertEquals(fromPoints.hashCode(), fromPixels.hashCode());
	}
}
