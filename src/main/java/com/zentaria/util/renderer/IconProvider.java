/*
 * Supplies an icon as a string through its single method.
 */
package com.zentaria.util.renderer;

public interface IconProvider {

	String getUnpackedIcon();
}
