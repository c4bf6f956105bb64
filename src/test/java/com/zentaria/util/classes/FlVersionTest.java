/*
 * Checks the current product version: its string form, the name variants derived from it, and how
 * versions compare by order and within a build tolerance.
 */
package com.zentaria.util.classes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class FlVersionTest {

	@Test
	void versionIdentityAndOrder() {
		FlVersion current = FlVersion.currentVersion();
		assertEquals("ZENTARIA 6.3.0.290", FlVersion.currentVersionString());
		// valueOf on the current version string must return the same instance, not just an equal
		// one.
		assertSame(current, FlVersion.valueOf(FlVersion.currentVersionString()));
		assertEquals("ZENTARIA Server 6.3.0.290", current.getProductFullName("Server"));
		assertEquals("ZENTARIA63", current.compressedName());
		// 6.10 ranks after 6.3, so the components are compared as numbers and not as text.
		assertTrue(FlVersion.valueOf("ZENTARIA 6.10.0.1").isLaterThan(current));
		assertTrue(current.isLaterThan(FlVersion.valueOf("ZENTARIA 6.3.0.289")));
		// The lowercase name still matches, and builds 300 and 290 differ by 10, which a tolerance
		// of 10 still accepts.
		assertTrue(current.equalWithinBuild(FlVersion.valueOf("zentaria 6.3.0.300"), 10));
	}
}
