/*
 * Holds a color theme: named palette colors, colors per CsColorClass, colors for a few canvas
 * backgrounds (OtherColor) and color cycles. A theme without a path gets its built-in colors at
 * once. A theme with a path reads its file lazily the first time any getter calls ensureLoaded.
 * The file is split into sections by lines starting with "%" (palette, theme colors, graphics
 * colors, graph cycle colors). After reading, anything missing is filled from the parent theme or
 * from built-in defaults.
 */
package com.zentaria.util.methods;

import com.zentaria.util.classes.DoubleList;
import com.zentaria.util.classes.IntList;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.stream.Collectors;

/**
 * Data the file reads goes into the four maps and lists; parent is read only through its getters.
 */
public class CsColorTheme {
	private String name;
	private String displayName;
	private String path;

	/**
	 * Set once per instance, even when reading fails, so a file is never read twice.
	 */
	private boolean loaded = false;

	private CsColorTheme parent;
	/**
	 * A LinkedHashMap keeps file order, which getColors and getColorNames return; a repeated name
	 * replaces the value but keeps its first position.
	 */
	private Map<String, CsColor> colors = new LinkedHashMap<>();
	private Map<CsColorClass, CsColor> classColors = new HashMap<>();
	private Map<OtherColor, CsColor> otherColors = new HashMap<>();
	private List<ColorCycle> cycles = new ArrayList<>();

	public static final String DEFAULT_THEME = ThemeColorFactory.defaultTheme.name();

	public CsColorTheme(String name) {
		this(name, null, null);
	}

	public CsColorTheme(String name, String path, CsColorTheme parent) {
		this.name = name;
		this.path = path;
		this.parent = parent;
		// With no path there is no file to read, so the defaults go in now and ensureLoaded
		// returns at once.
		if (path == null) {
			// Add default theme elements
			addDefaultColors();
			loaded = true;
		}
	}

	private void addDefaultColors() {
		colors.put("Red", new CsColor(255, 0, 0));
		colors.put("Green", new CsColor(0, 255, 0));
		colors.put("Blue", new CsColor(0, 0, 255));
		colors.put("Yellow", new CsColor(255, 255, 0));
		colors.put("Cyan", new CsColor(0, 255, 255));
		colors.put("Magenta", new CsColor(255, 0, 255));
		colors.put("Spring green", new CsColor(0, 255, 123));
		colors.put("Orange", new CsColor(255, 127, 0));
		colors.put("Violet", new CsColor(123, 0, 255));
		colors.put("Azure", new CsColor(0, 127, 255));
		colors.put("Rose", new CsColor(255, 0, 123));
		colors.put("Chartreuse", new CsColor(123, 255, 0));
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getDisplayName() {
		// Falls back to the internal name when no display name was set.
		if (displayName == null) {
			return name;
		} else {
			return displayName;
		}
	}

	public String getPath() {
		return path;
	}

	private void ensureLoaded() {
		if (path == null || loaded) {
			return;
		}
		File themeFile = new File(path);
		BufferedReader in = null;
		try {
			// An unreadable file reads nothing; the finally still takes the parent's or the
			// default colors and cycles.
			if (themeFile.isDirectory() || !themeFile.canRead()) {
				return;
			}
			// Lines before any "%" section header count as theme colors.
			ReadingState state = ReadingState.THEME;
			List<CycleData> cycles = new ArrayList<>();
			Map<String, CsColor> paletteColors = new HashMap<>();

			in = FlFileUtil.openReader(themeFile);

			while (true) {
				String line = in.readLine();
				if (line == null) {
					parseCycles(cycles);
					break;
				}
				if (line.trim().length() == 0) {
					continue;
				}
				// Case and all whitespace are dropped for header matching, so "% Palette" matches
				// "%palette"; values are still taken from the original line.
				String ciLine = line.toLowerCase(Locale.ENGLISH).replaceAll("\\s+", "").trim();
				if (ciLine.startsWith("%")) {
					String PALETTE = "%palette";
					String THEME_COLORS = "%themecolors";
					String GRAPHICS_COLORS = "%graphicscolors";
					String CYCLE = "%graphcyclecolors";
					if (ciLine.startsWith(PALETTE)) {
						state = ReadingState.PALETTE;
						continue;
					}
					if (ciLine.startsWith(GRAPHICS_COLORS)) {
						state = ReadingState.GRAPHICS;
						continue;
					}
					if (ciLine.startsWith(THEME_COLORS)) {
						state = ReadingState.THEME;
						continue;
					}
					if (ciLine.startsWith(CYCLE)) {
						state = ReadingState.CYCLE;
						cycles.add(new CycleData());
						continue;
					}
					// A cycle's "%name:" or "%tag:" value is the text after the first ':' of the
					// original line, trimmed, so "%name: Warm" gives "Warm"; it applies to the
					// most recent cycle header.
					if (state == ReadingState.CYCLE) {
						if (ciLine.startsWith("%name:")) {
							int index = line.indexOf(':');
							cycles.get(cycles.size() - 1).name = line.substring(index + 1).trim();
						}
						if (ciLine.startsWith("%tag:")) {
							int index = line.indexOf(':');
							cycles.get(cycles.size() - 1).tag = line.substring(index + 1).trim();
						}
					}
					continue;
				}
				// A CYCLE state is only entered after a CycleData was added, so the last element
				// always exists here.
				if (state == ReadingState.CYCLE) {
					CycleData currentCycle = cycles.get(cycles.size() - 1);
					boolean invalidRow = false;
					// A cycle row is either a palette name or numbers; one non-numeric token drops
					// the whole row, while rows of the wrong length are kept here and rejected
					// later in parseCycles.
					if (!paletteColors.containsKey(line.trim())) {
						StringTokenizer st = new StringTokenizer(line);
						DoubleList values = new DoubleList();
						while (st.hasMoreTokens()) {
							try {
								values.add(Double.parseDouble(st.nextToken()));
							} catch (NumberFormatException nfe) {
								invalidRow = true;
							}
						}
						if (!invalidRow) {
							currentCycle.rows.add(values.toArray());
						}
					} else {
						CsColor cycleColor = paletteColors.get(line.trim());
						double[] rgb = ArrayUtil.toDoubles(cycleColor.getRGBComponents());
						// Scaled by 255 and cut to three components so palette rows have the same
						// form as numeric rows, which parseCycles divides by 255 again.
						double[] color = ArrayUtil.scaled(rgb, 255.0);
						currentCycle.rows.add(ArrayUtil.subarray(color, 0, 3));
					}
					continue;
				}
				String name = null;
				CsColor csColor = null;
				boolean invalid = false;
				final int index = line.indexOf('=');
				// Skips lines ending in '='. A line with no '=' gets no name and is parsed whole
				// as numbers.
				if (index + 1 >= line.length()) {
					// ignore invalid line
					continue;
				}
				if (index > 0) {
					name = line.substring(0, index);
					line = line.substring(index + 1);
					// A value that matches a palette name exactly after trimming reuses that
					// palette color instead of being parsed.
					if (paletteColors.containsKey(line.trim())) {
						csColor = paletteColors.get(line.trim());
					}
				}
				if (csColor == null) {
					// Needs three or four integers in 0..255, split by whitespace, commas or
					// semicolons; for "Sky = 0, 127, 255" the value is 0,127,255. A line starting
					// with '=' keeps the '=' in its first token, which fails to parse.
					StringTokenizer st = new StringTokenizer(line, " \t\n\r\f,;");
					IntList rgbValues = new IntList();
					while (st.hasMoreTokens()) {
						try {
							int value = Integer.parseInt(st.nextToken());
							if (value < 0 || value > 255) {
								invalid = true;
							} else {
								rgbValues.add(value);
							}
						} catch (NumberFormatException nfe) {
							invalid = true;
						}
					}
					invalid = invalid || rgbValues.size() < 3 || rgbValues.size() > 4;
					if (!invalid) {
						csColor = new CsColor(rgbValues.toArray());
					}
				}
				if (invalid) {
					continue;
				}
				switch (state) {
				case PALETTE:
					if (name != null) {
						paletteColors.put(name.trim(), csColor);
					}
					break;
				case GRAPHICS:
					String key = null;
					if (name != null) {
						// An OtherColor line must spell the enum constant with underscores:
						// "canvas_background_2d" becomes "CANVAS_BACKGROUND_2D", is tried as a
						// class, then lowercased back to match BY_NAME.
						key = name.toUpperCase(Locale.ENGLISH).replaceAll("\\s+", "").trim();
					}
					CsColorClass colorClass = CsColorClass.forName(key);
					if (colorClass != null) {
						classColors.put(colorClass, csColor);
						break;
					} 
					String colorName = null;
					if (key != null) {
						colorName = key.toLowerCase(Locale.ENGLISH);
					}
					if (OtherColor.BY_NAME.containsKey(colorName)) {
						otherColors.put(OtherColor.BY_NAME.get(colorName), csColor);
					}
					break;
				case THEME:
					if (name == null) {
						// An unnamed theme color is numbered after the colors already held; with
						// two colors stored the next is the localized "Color" plus " 3".
						name = FlLocale.getString("Color") + " " + (colors.size() + 1);
					}
					colors.put(name.trim(), csColor);
					break;
				case CYCLE:
					// Cycle lines always continue earlier, so this branch is not reached.
					throw new IllegalStateException("Should not get here when reading state = CYCLE.");
				}
			}

		} catch (IOException ioe) {
			// keep whatever was read before the error
		} finally {
			FlFileUtil.closeQuietly((Closeable) in);
			loaded = true;
			// Parent colors are copied only when the file gave none; class colors below are merged
			// per class, and cycles again only when there are none.
			if (colors.size() == 0) {
				// Use the parent theme colors or the defaults
				if (parent != null) {
					String[] colorNames = parent.getColorNames();
					CsColor[] csColors = parent.getColors();
					for (int i = 0; i < colorNames.length; i++) {
						colors.put(colorNames[i], csColors[i]);
					}
				} else {
					addDefaultColors();
				}
			}
			if (parent != null) {
				Map<CsColorClass, CsColor> parentClassColors = parent.getClassColors();
				for (CsColorClass colorClass : CsColorClass.values()) {
					if (!classColors.containsKey(colorClass) && parentClassColors.containsKey(colorClass)) {
						classColors.put(colorClass, parentClassColors.get(colorClass));
					}
				}
			}
			if (cycles.size() == 0) {
				if (parent != null) {
					Collections.addAll(cycles, parent.getCycles());
				} else {
					// Assume default theme
					ColorCycle colorCycle = new ColorCycle("default", "Default", new CsColor(18, 57, 243), new CsColor(40, 185, 62), new CsColor(210, 5, 5));
					cycles.add(colorCycle);
				}
			}
		}
	}

	/**
	 * Rebuilds the cycle list. A cycle is dropped if any row lacks exactly three values in 0..255
	 * or if it has fewer than three colors. A missing or repeated name or tag gets the lowest free
	 * "Cycle n" or "cycleN" not declared by any cycle. For example, an unnamed cycle followed by
	 * one named "Cycle 1" gets "Cycle 2".
	 */
	private void parseCycles(List<CycleData> processingCycles) {
		cycles.clear();
		Set<String> allNames = processingCycles.stream().map(c -> c.name).filter(n -> n != null).collect(Collectors.toSet());
		Set<String> allTags = processingCycles.stream().map(c -> c.tag).filter(t -> t != null).collect(Collectors.toSet());
		Set<String> assignedNames = new HashSet<>();
		Set<String> assignedTags = new HashSet<>();
		for (CycleData rawData : processingCycles) {
			boolean valid = true;
			List<CsColor> processingColors = new ArrayList<>();
			for (double[] rawColor : rawData.rows) {
				valid = valid && rawColor.length == 3;
				for (double point : rawColor) {
					if (point < 0 || point > 255) {
						valid = false;
					}
				}
				if (!valid) {
					break;
				}
				double[] newColor = ArrayUtil.scaled(rawColor, 1.0 / 255.0);
				processingColors.add(new CsColor(newColor));
			}
			if (!valid || processingColors.size() <= 2) {
				continue;
			}
			String name = rawData.name;
			if (name == null || assignedNames.contains(name)) {
				int ordinal = 0;
				do {
					name = "Cycle " + ++ordinal;
				} while (assignedNames.contains(name) || allNames.contains(name));
			}
			String tag = rawData.tag;
			if (tag == null || assignedTags.contains(tag)) {
				int ordinal = 0;
				do {
					tag = "cycle" + ++ordinal;
				} while (assignedTags.contains(tag) || allTags.contains(tag));
			}
			cycles.add(new ColorCycle(tag, name, processingColors.stream().toArray(CsColor[]::new)));
			// Only accepted cycles reserve their name and tag.
			assignedNames.add(name);
			assignedTags.add(tag);
		}
	}

	/**
	 * Unlike class colors, other colors are not copied from the parent while loading; they are
	 * looked up through the parent chain here, ending at the enum's built-in color.
	 */
	public CsColor getOtherColor(OtherColor otherColor) {
		ensureLoaded();
		CsColor val = otherColors.get(otherColor);
		if (val == null) {
			val = parent != null ? parent.getOtherColor(otherColor) : otherColor.getColor();
		}
		return val;
	}

	/**
	 * Arrays match getColorNames index for index, since both follow the same map order.
	 */
	public CsColor[] getColors() {
		ensureLoaded();
		return colors.values().toArray(new CsColor[colors.size()]);
	}

	public String[] getColorNames() {
		ensureLoaded();
		return colors.keySet().toArray(new String[colors.size()]);
	}

	public ColorCycle[] getCycles() {
		ensureLoaded();
		return cycles.stream().toArray(ColorCycle[]::new);
	}

	/**
	 * A read-only view of the live map.
	 */
	public Map<CsColorClass, CsColor> getClassColors() {
		ensureLoaded();
		return Collections.unmodifiableMap(classColors);
	}

	public CsColor getColor(CsColorClass colorClass) {
		ensureLoaded();

		CsColor result = classColors.get(colorClass);
		// Parent class colors were already merged while loading, so a missing class here gives
		// black rather than a parent lookup.
		if (result == null) {
			result = CsColor.BLACK;
		}
		return result;
	}

	public ColorValue getThemeColor(CsThemeColor.ThemeColor color) {
		ensureLoaded();

		// The theme comes from this theme's name, then the parent's name, then the default.
		ThemeColorFactory.Theme theme = ThemeColorFactory.parseTheme(name);
		if (theme == null && parent != null) {
			theme = ThemeColorFactory.parseTheme(parent.getName());
		}
		if (theme == null) {
			theme = ThemeColorFactory.Theme.Default;
		}
		return ThemeColorFactory.getColor(color, theme);
	}

	public static enum OtherColor {
		canvas_background_2d(CsColor.WHITE),
		top_canvas_background_3d(new CsColor(250, 251, 255)),
		bottom_canvas_background_3d(new CsColor(230, 242, 255));

		private CsColor color;

		/**
		 * Keyed by the constant names, e.g. "canvas_background_2d", which the graphics section
		 * lookup produces.
		 */
		private static Map<String, OtherColor> BY_NAME = new HashMap<>();
		static {
			for (OtherColor otherColor : OtherColor.values()) {
				BY_NAME.put(otherColor.name(), otherColor);
			}
		}

		private OtherColor(CsColor color) {
			this.color = color;
		}

		public CsColor getColor() {
			return color;
		}
	}

	/**
	 * Raw cycle data collected while reading; rows are validated only in parseCycles.
	 */
	private static class CycleData {
		public List<double[]> rows = new ArrayList<>();
		public String tag;
		public String name;
	}

	private static enum ReadingState {
		PALETTE, GRAPHICS, THEME, CYCLE
	}
}
