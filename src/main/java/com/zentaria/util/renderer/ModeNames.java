/*
 * Holds three string constants naming modes: auto, engineering and scientific.
 */
package com.zentaria.util.renderer;

public class ModeNames {

	public static final String MODE_AUTO = "auto";
	public static final String MODE_ENGINEERING = "engineering";
	public static final String MODE_SCIENTIFIC = "scientific";
}
