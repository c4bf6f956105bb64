package com.zentaria.util.methods;

/**
 * Named cycle of colors from a theme's graph cycle section: its tag, its display name and its
 * colors in cycle order.
 */
public class ColorCycle {
	private final String tag;
	private final String name;
	private final CsColor[] colors;

	public ColorCycle(String tag, String name, CsColor... colors) {
		this.tag = tag;
		this.name = name;
		this.colors = colors;
	}
}
