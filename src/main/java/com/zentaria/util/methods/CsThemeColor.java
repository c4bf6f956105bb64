package com.zentaria.util.methods;

import com.zentaria.util.interfaces.ServiceRegistry;

/**
 * Color object used to specify elements of renderers to theme colors that change dynamically.
 */
public class CsThemeColor extends ColorBase {

	public enum ThemeColor {
		/** Color for borders in components. */
		BorderBrush,
		/** Color used on the background of the builder area. */
		BuilderAreaBackground,
		/** Color for error messages. */
		Error,
		/** Color for the header bar in expander sections. */
		ExpanderSectionHeader,
		/** Color used for variables in expressions. */
		ExpressionHighlightVariable,
		/** Color used for functions in expressions. */
		ExpressionHighlightFunction,
		/** Color used for numbers in expressions. */
		ExpressionHighlightNumber,
		/** Color used for units in expressions. */
		ExpressionHighlightUnit,
		/** Color used for strings in expressions. */
		ExpressionHighlightString,
		/** Color used for matched parentheses text in expressions. */
		ExpressionHighlightMatchedParen,
		/** Color used for background in matched parentheses in expressions. */
		ExpressionHighlightMatchedParenBackground,
		/** Color used for mismatched parentheses text in expressions. */
		ExpressionHighlightMismatchedParen,
		/** Color used for background in mismatched parentheses in expressions. */
		ExpressionHighlightMismatchedParenBackground,
		/** Color for matching results in find. */
		FindMatchForeground,
		/** Color for the background of matching results in find. */
		FindMatchBackground,
		/** Color for matching results in find and replace. */
		FindReplaceForeground,
		/** Color for the background of matching results in find and replace. */
		FindReplaceBackground,
		/** Color for find with no results. */
		FindNoResultForeground,
		/** Color for HistoryComment text. */
		HistoryComment,
		/** Color for links. */
		HyperlinkForeground,
		/** Needle color of gauges. */
		GaugeNeedleColor,
		/** Color used for background of images. */
		ImageBackground,
		/** Color for info text fields. */
		InfoTextField,
		/** Main color of knobs. */
		KnobMainColor,
		/** Secondary color of knobs. */
		KnobSecondaryColor,
		/** Needle color of knobs. */
		KnobNeedleColor,
		/** Ribbon tab background. */
		RibbonTabBackground,
		/** Background color of the settings panel. */
		SettingsPanelBackground,
		/** Active tab color. */
		TabActiveForeground,
		/** Default text color for labels, tabs etc. */
		TextForeground,
		/** Text color for disabled components */
		TextDisabledForegroundColor,
		/** Color for the background of thumbnails. */
		ThumbnailBackground,
		/** The warning color. */
		Warning,
		/** Color for the background of the warning banner. */
		WarningBannerBackground;

		/**
		 * Created on the first call to getColorWrapper and reused afterwards, so each constant
		 * hands out the same wrapper object every time.
		 */
		private CsThemeColor color;

		public CsThemeColor getColorWrapper() {
			if (color == null) {
				color = new CsThemeColor(this);
			}
			return color;
		}
	}

	protected final ThemeColor theme;


	/**
	 * Protected, so callers outside the package and its subclasses get instances through
	 * ThemeColor.getColorWrapper().
	 */
	protected CsThemeColor(ThemeColor theme) {
		this.theme = theme;
	}

	/**
	 * Each channel getter resolves the color again and stores no RGB, so the values follow
	 * whatever theme is active when the getter is called.
	 */
	@Override
	public int getRed() {
		return resolveColor().getRed();
	}

	@Override
	public int getGreen() {
		return resolveColor().getGreen();
	}

	@Override
	public int getBlue() {
		return resolveColor().getBlue();
	}

	@Override
	public int getAlpha() {
		return resolveColor().getAlpha();
	}

	/**
	 * The name is the enum constant's name, not a color value.
	 */
	@Override
	public String getName() {
		return theme.name();
	}

	/**
	 * A registered ColorThemeProvider wins, using its "automatic" desktop theme. Without one, the
	 * color comes from ThemeColorFactory's default theme.
	 */
	protected ColorValue resolveColor() {
		if(ServiceRegistry.instance.isRegistered(ColorThemeProvider.class)) {
			return ServiceRegistry.instance.lookup(ColorThemeProvider.class).
					getColorTheme("automatic", ColorThemeCategory.DESKTOP).getThemeColor(theme);
		}
		return ThemeColorFactory.getColor(theme, ThemeColorFactory.defaultTheme);
	}

	public ThemeColor getThemeColor() {
		return theme;
	}
}
