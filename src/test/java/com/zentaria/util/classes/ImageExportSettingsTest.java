package com.zentaria.util.classes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.zentaria.util.interfaces.DisplaySettings;
import com.zentaria.util.methods.CsColorTheme;

import org.junit.jupiter.api.Test;

class ImageExportSettingsTest {

	@Test
	void derivesCentimetresAndTakesThemeName() {
		DisplaySettings s = new ImageExportSettings(1200, 600, 300);
		assertEquals(10.16, s.getWidthCm(), 1e-12);
		assertEquals(5.08, s.getHeightCm(), 1e-12);
		s.setTheme(new CsColorTheme("Dark"));
		assertEquals("Dark", s.getThemeName());
		assertThrows(IllegalArgumentException.class, () -> new ImageExportSettings(1, 1, 0));
	}
}
