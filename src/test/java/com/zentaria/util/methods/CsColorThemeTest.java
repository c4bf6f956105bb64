/*
 * Loads a parent theme from a file with a palette, theme colors and one graph cycle, and a child
 * theme that sets only graphics colors, then checks which values the child reads itself and which
 * it takes from the parent. A theme whose file does not exist takes all its names and cycles from
 * the parent.
 */
package com.zentaria.util.methods;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CsColorThemeTest {

	@Test
	void childThemeFallsBackToParentFile(@TempDir Path dir) throws Exception {
		// Palette names can be used on later lines, so "Blue sky=Sky" resolves to 0 127 255, and a
		// color may also be written with commas.
		Path dark = Files.writeString(dir.resolve("dark.txt"), "% Palette\nSky = 0 127 255\n% Theme colors\nBlue sky=Sky\n"
				+ "Dark=10, 20, 30\n% Graph cycle colors\n% Name: Warm\n255 0 0\nSky\n0 0 0\n");
		Path child = Files.writeString(dir.resolve("child.txt"), "% Graphics colors\nAxis=1 2 3\ncanvas_background_2d=4 5 6\n");
		CsColorTheme parent = new CsColorTheme("Dark", dark.toString(), null);
		CsColorTheme theme = new CsColorTheme("Mine", child.toString(), parent);

		assertArrayEquals(new String[] {"Blue sky", "Dark"}, theme.getColorNames());
		assertEquals(new CsColor(0, 127, 255), theme.getColors()[0]);
		assertEquals(new CsColor(1, 2, 3), theme.getColor(CsColorClass.AXIS));
		assertEquals(new CsColor(4, 5, 6), theme.getOtherColor(CsColorTheme.OtherColor.canvas_background_2d));
		// Neither file sets TextForeground, yet the child returns red 240, while the Global theme
		// below returns 0.
		assertEquals(240, theme.getThemeColor(CsThemeColor.ThemeColor.TextForeground).getRed());
		CsColorTheme missing = new CsColorTheme("Gone", dir.resolve("gone.txt").toString(), parent);
		assertArrayEquals(parent.getColorNames(), missing.getColorNames());
		// The one cycle is Warm, with three colors, one of them given by the palette name Sky.
		assertEquals(1, missing.getCycles().length);
		assertEquals(0, new CsColorTheme("Global").getThemeColor(CsThemeColor.ThemeColor.TextForeground).getRed());
	}
}
