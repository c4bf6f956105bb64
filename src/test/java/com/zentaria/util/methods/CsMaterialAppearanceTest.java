/*
 * Checks that a default material appearance is invalid and prints only its model, then prints
 * every default slot once a lighting model is set.
 */
package com.zentaria.util.methods;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class CsMaterialAppearanceTest {

	@Test
	void defaultsFillEverySlot() {
		CsMaterialAppearance a = CsMaterialAppearance.defaults();
		assertFalse(a.isValid());
		assertEquals("Model=Invalid", a.toString());
		// The setters chain, and once a model is set the printed form lists all slots, with
		// metallic still 0.0.
		String s = a.setModel(CsMaterialAppearance.LightingModel.CookTorrance).setRoughness(0.3).toString();
		assertTrue(s.contains("Ambient=[255 255 255] Diffuse=[255 255 255] Specular=[255 255 255] NoiseColor=[0 0 0]"), s);
		assertTrue(s.contains(" Roughness=0.3 Metallic=0.0 ") && s.contains(" BasisY=(0.0, 1.0, 0.0) "), s);
	}
}
