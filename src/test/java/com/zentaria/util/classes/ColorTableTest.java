/*
 * Parses color tables from text whose comment headers give category and sort weight, then
 * resamples them and writes text and PNG files. A directory load is expected to skip bad tables
 * and take category names from categories.txt.
 */
package com.zentaria.util.classes;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import com.zentaria.util.exceptions.FlException;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ColorTableTest {

	@Test
	void readsResamplesAndWritesTables(@TempDir Path dir) throws Exception {
		ColorTable t = new ColorTableReader("BlueRed").parse("% Category: Linear\n% SortWeight: 2\n0 0 1\n1 0 0 3\n");
		assertEquals(2.0, t.getWeight());
		assertArrayEquals(new String[] {"Linear"}, t.getCategories());
		// resample returns one array per channel. Three samples take red from 0 through 0.5 to 1
		// and blue the other way.
		double[][] s = t.resample(3, 1);
		assertArrayEquals(new double[] {0, 0.5, 1}, s[0], 1e-12);
		assertArrayEquals(new double[] {1, 0.5, 0}, s[2], 1e-12);
		assertEquals(2, t.resample(2, 3)[0].length);

		File txt = dir.resolve("BlueRed.txt").toFile();
		t.writeTextFile(txt);
		assertArrayEquals(t.getTable(), new ColorTableReader("x").read(txt).getTable());
		File png = dir.resolve("t.png").toFile();
		t.writePng(png, 4, 1, false, 1);
		// The last pixel of a four-wide image must be pure red, the table's end color.
		assertEquals(0xff0000, ImageIO.read(png).getRGB(3, 0) & 0xffffff);

		ColorTable d = new ColorTableReader("d").parse("% Discrete\n1 1 1 1\n0 0 0 3\n");
		// With the Discrete header the values are not blended, so channel 1 reads 1 and then 0 for
		// the other three samples.
		assertArrayEquals(new double[] {1, 0, 0, 0}, d.resample(4, 1)[1], 1e-12);
		// The value 2 makes this table invalid, so parse must throw.
		assertThrows(FlException.class, () -> new ColorTableReader("bad").parse("0 0 2\n0 0 0\n"));
	}

	@Test
	void loadsDirectoryWithCategories(@TempDir Path dir) throws Exception {
		Files.writeString(dir.resolve("Gray.txt"), "0 0 0\n1 1 1\n");
		// A single row is not a usable table, so Broken is left out of keyNames, and the blank
		// line in categories.txt adds no category.
		Files.writeString(dir.resolve("Broken.txt"), "0 0 0\n");
		Files.writeString(dir.resolve("categories.txt"), "Linear\n\nWave\n");
		ColorTableList list = new ColorTableList();
		list.loadDirectory(dir.toFile());
		assertArrayEquals(new String[] {"Gray"}, list.keyNames());
		assertArrayEquals(new String[] {"Linear", "Wave"}, list.categoryNames());
	}
}
