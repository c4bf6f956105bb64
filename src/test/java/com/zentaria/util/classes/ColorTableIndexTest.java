/*
 * Registers three color tables with sort weights and categories, then uses the index as a
 * comparator, expecting order by weight first and then by name. Localized names come from parallel
 * arrays.
 */
package com.zentaria.util.classes;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class ColorTableIndexTest {

	@Test
	@SuppressWarnings("unchecked")
	void sortsByWeightThenNameAndLocalizes() {
		ColorTableIndex index = new ColorTableIndex();
		index.register("Rainbow", "color_table_Rainbow.png", new String[] {"Rainbow"}, 2);
		index.register("viridis", "color_table_Viridis.png", new String[] {"Linear"}, 1);
		index.register("Cividis", "color_table_Cividis.png", new String[] {"Linear"}, 1);
		String[] names = index.getNames();
		Arrays.sort(names, index);
		assertArrayEquals(new String[] {"Cividis", "viridis", "Rainbow"}, names);
		index.setLocalizations(new String[] {"Rainbow"}, new String[] {"Regenbogen"}, new String[] {"d"});
		assertEquals("Regenbogen", index.getLocalizedName("Rainbow"));
		// A name with no localization comes back with a leading # instead of failing.
		assertEquals("#Wave", index.getLocalizedName("Wave"));
	}
}
