package com.zentaria.util.methods;

/**
 * Color abstraction stored in ThemeColorFactory's maps; CsColor values are put there as
 * ColorValue.
 */
public interface ColorValue {
	/**
	 * Returns the red component.
	 * @return the red component
	 */
	public int getRed();

	/**
	 * Returns the green component.
	 * @return the green component
	 */
	public int getGreen();

	/**
	 * Returns the blue component.
	 * @return the blue component
	 */
	public int getBlue();

	/**
	 * Returns the RGB value representing the color.
	 * @return the RGB value of the color
	 */
	public int getRGB();

	/**
	 * Returns the ARGB value representing the color.
	 * @return the ARGB value of the color
	 */
	public int getARGB();
	
	/**
	 * Returns the alpha channel.
	 * @return the alpha component of this color
	 */
	public int getAlpha();
	
	/**
 	 * Returns the color components in a float array.
 	 * 
 	 * @return the color components in an array of floats
 	 */
 	float[] getRGBComponents();
 	
 	/**
 	 * Returns the color name.
 	 * @return a string with the color name
 	 */
 	public String getName();
 	
 	/**
	 * Returns a clone of this color.
	 * @return a clone of this color
	 */
	Object clone();
	
	/**
	 * getStart and getEnd return ColorValue, so each end can itself be any ColorValue.
	 */
	boolean isGradient();
	
	ColorValue getStart();
	
	ColorValue getEnd();
}
