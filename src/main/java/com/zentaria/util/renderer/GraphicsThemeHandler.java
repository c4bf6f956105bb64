/*
 * Tracks, by tag, whether graphics need a theme refresh, and supplies the color theme.
 */
package com.zentaria.util.renderer;

import com.zentaria.util.methods.CsColorTheme;

public interface GraphicsThemeHandler {
	
	boolean updateGraphicsThemeNeeded(String themeTag);
	void markGraphicsThemeAsUpdated(String themeTag);
	CsColorTheme getColorTheme();

}
