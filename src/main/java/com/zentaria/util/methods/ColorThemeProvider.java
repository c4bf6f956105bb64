/*
 * Declares a service listener that returns a color theme for a category name and category.
 */
package com.zentaria.util.methods;

import com.zentaria.util.interfaces.ServiceListener;

/**
 * Interface for providing color themes.
 */
public interface ColorThemeProvider extends ServiceListener {
	CsColorTheme getColorTheme(String categoryName, ColorThemeCategory category);
}
