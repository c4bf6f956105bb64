/*
 * Resolves a display color from a theme and a color key through a static two-level table, and
 * turns names into themes. parseTheme compares a string with each Theme constant name and returns
 * the match or null. getColor fills the table through initColors on its first call, then takes the
 * theme's inner map, or the Default map when the theme has none, and returns the entry for the
 * key. The table sits in one static field that is shared by all callers and reused after its first
 * build.
 */
package com.zentaria.util.methods;

import com.zentaria.util.methods.CsThemeColor.ThemeColor;

import java.util.EnumMap;
import java.util.Map;

public class ThemeColorFactory {
   /**
    * Key of the map getColor reads when the requested theme has no map of its own, such as Global
    * or null.
    */
   public static final Theme defaultTheme = Theme.Default;
   /**
    * Null until the first getColor call; after that it holds inner maps for Default, Light and
    * Dark only, each keyed by ThemeColor.
    */
   private static Map<Theme, Map<ThemeColor, ColorValue>> themeColors;

   /**
    * Matching is exact and case-sensitive against the constant names: "Dark" gives Theme.Dark,
    * while "dark" or " Dark" gives null.
    */
   @SuppressWarnings("null")
   public static Theme parseTheme(String str) {
      // Returning early keeps str.equals from throwing on a null name.
      if(str == null) {
         return null;
      }
      var themes = Theme.values();
      int length = themes.length;

      for(int i = 0; i < length; ++i) {
         Theme theme = themes[i];
         if(str.equals(theme.name())) {
            return theme;
         }
      }

      // No constant matched; a caller that passes this null to getColor still gets Default colors,
      // through the fallback there.
      return null;
   }

   /**
    * Builds the table on first use. Only Default, Light and Dark are mapped; Global answers from
    * the default theme's map. A color key absent from the theme's map returns null.
    */
   public static ColorValue getColor(ThemeColor color, Theme theme) {
      // Lazy build: later calls skip straight to the lookup.
      if(ThemeColorFactory.themeColors == null) {
         ThemeColorFactory.initColors();
      }

      // EnumMap.get returns null for a null key without throwing, so a null theme also falls back
      // to the Default map, and a null color yields null; for example, getColor(ThemeColor.Error,
      // Theme.Global) reads the Default map and returns CsColor(216, 31, 42).
      return ThemeColorFactory.themeColors.getOrDefault(theme, ThemeColorFactory.themeColors.get(defaultTheme)).get(color);
   }

   /**
    * Each inner map is stored in themeColors before it is filled, and the later puts show through
    * getColor because the outer map holds those same map objects. Every key set here goes into all
    * three maps; a key added to only one would make getColor return null for the other themes.
    */
   @SuppressWarnings({"unchecked", "incomplete-switch"})
   private static void initColors() {
      ThemeColorFactory.themeColors = new EnumMap<Theme, Map<ThemeColor, ColorValue>>(Theme.class);
      Map<ThemeColor, ColorValue> map = (Map<ThemeColor, ColorValue>)new EnumMap<ThemeColor, ColorValue>(ThemeColor.class);
      ThemeColorFactory.themeColors.put(Theme.Default, map);
      Map<ThemeColor, ColorValue> map1 = (Map<ThemeColor, ColorValue>)new EnumMap<ThemeColor, ColorValue>(ThemeColor.class);
      ThemeColorFactory.themeColors.put(Theme.Light, map1);
      Map<ThemeColor, ColorValue> map2 = (Map<ThemeColor, ColorValue>)new EnumMap<ThemeColor, ColorValue>(ThemeColor.class);
      ThemeColorFactory.themeColors.put(Theme.Dark, map2);
      // Error uses the triple (216, 31, 42) in all three themes, and each put builds its own
      // CsColor instance.
      map.put(ThemeColor.Error, new CsColor(216, 31, 42));
      map1.put(ThemeColor.Error, new CsColor(216, 31, 42));
      map2.put(ThemeColor.Error, new CsColor(216, 31, 42));
      map.put(ThemeColor.Warning, CsColor.TEXT_WARNING);
      map1.put(ThemeColor.Warning, CsColor.TEXT_WARNING);
      map2.put(ThemeColor.Warning, CsColor.TEXT_WARNING);
      // Many keys share one value for Default and Light and differ only in Dark:
      // TabActiveForeground is (18, 145, 243) in Default and Light but (54, 140, 203) in Dark.
      map.put(ThemeColor.TabActiveForeground, new CsColor(18, 145, 243));
      map1.put(ThemeColor.TabActiveForeground, new CsColor(18, 145, 243));
      map2.put(ThemeColor.TabActiveForeground, new CsColor(54, 140, 203));
      map.put(ThemeColor.TextForeground, CsColor.BLACK);
      map1.put(ThemeColor.TextForeground, CsColor.BLACK);
      map2.put(ThemeColor.TextForeground, new CsColor(240, 240, 240));
      map.put(ThemeColor.TextDisabledForegroundColor, CsColor.GRAY);
      map1.put(ThemeColor.TextDisabledForegroundColor, CsColor.GRAY);
      map2.put(ThemeColor.TextDisabledForegroundColor, CsColor.GRAY);
      map.put(ThemeColor.HistoryComment, CsColor.GREENLOWHUE);
      map1.put(ThemeColor.HistoryComment, CsColor.GREENLOWHUE);
      map2.put(ThemeColor.HistoryComment, CsColor.GREENLOWHUE);
      map.put(ThemeColor.InfoTextField, new CsColor(245, 245, 245));
      map1.put(ThemeColor.InfoTextField, new CsColor(245, 245, 245));
      map2.put(ThemeColor.InfoTextField, new CsColor(23, 23, 25));
      map.put(ThemeColor.BuilderAreaBackground, new CsColor(205, 234, 247));
      map1.put(ThemeColor.BuilderAreaBackground, new CsColor(205, 234, 247));
      map2.put(ThemeColor.BuilderAreaBackground, new CsColor(205, 234, 247));
      map.put(ThemeColor.ThumbnailBackground, CsColor.WHITE);
      map1.put(ThemeColor.ThumbnailBackground, CsColor.WHITE);
      map2.put(ThemeColor.ThumbnailBackground, new CsColor(41, 43, 45));
      // SettingsPanelBackground has three distinct values: CsColor.DEFAULT for Default, (254, 254,
      // 254) for Light and (23, 23, 25) for Dark.
      map.put(ThemeColor.SettingsPanelBackground, CsColor.DEFAULT);
      map1.put(ThemeColor.SettingsPanelBackground, new CsColor(254, 254, 254));
      map2.put(ThemeColor.SettingsPanelBackground, new CsColor(23, 23, 25));
      map.put(ThemeColor.BorderBrush, new CsColor(214, 214, 216));
      map1.put(ThemeColor.BorderBrush, new CsColor(214, 214, 216));
      map2.put(ThemeColor.BorderBrush, new CsColor(87, 87, 87));
      map.put(ThemeColor.ExpanderSectionHeader, new CsColor(241, 243, 245));
      map1.put(ThemeColor.ExpanderSectionHeader, new CsColor(241, 243, 245));
      map2.put(ThemeColor.ExpanderSectionHeader, new CsColor(65, 67, 69));
      map.put(ThemeColor.GaugeNeedleColor, CsColor.BLACK);
      map1.put(ThemeColor.GaugeNeedleColor, CsColor.BLACK);
      map2.put(ThemeColor.GaugeNeedleColor, new CsColor(240, 240, 240));
      // ImageBackground is CsColor.DEFAULT in every theme, so a theme switch never changes it.
      map.put(ThemeColor.ImageBackground, CsColor.DEFAULT);
      map1.put(ThemeColor.ImageBackground, CsColor.DEFAULT);
      map2.put(ThemeColor.ImageBackground, CsColor.DEFAULT);
      map.put(ThemeColor.KnobMainColor, new CsColor(170, 170, 170));
      map1.put(ThemeColor.KnobMainColor, new CsColor(170, 170, 170));
      map2.put(ThemeColor.KnobMainColor, new CsColor(65, 67, 69));
      map.put(ThemeColor.KnobSecondaryColor, new CsColor(221, 221, 221));
      map1.put(ThemeColor.KnobSecondaryColor, new CsColor(221, 221, 221));
      map2.put(ThemeColor.KnobSecondaryColor, new CsColor(105, 105, 105));
      map.put(ThemeColor.KnobNeedleColor, CsColor.BLACK);
      map1.put(ThemeColor.KnobNeedleColor, CsColor.BLACK);
      map2.put(ThemeColor.KnobNeedleColor, new CsColor(240, 240, 240));
      // Default and Light differ here, (30, 90, 185) against (18, 145, 243), while Dark reuses the
      // Dark triple (54, 140, 203) from TabActiveForeground.
      map.put(ThemeColor.HyperlinkForeground, new CsColor(30, 90, 185));
      map1.put(ThemeColor.HyperlinkForeground, new CsColor(18, 145, 243));
      map2.put(ThemeColor.HyperlinkForeground, new CsColor(54, 140, 203));
      map.put(ThemeColor.RibbonTabBackground, new CsColor(250, 251, 254));
      map1.put(ThemeColor.RibbonTabBackground, new CsColor(254, 254, 254));
      map2.put(ThemeColor.RibbonTabBackground, new CsColor(35, 35, 37));
      // The find colors come in foreground and background pairs that Default and Light share. Dark
      // replaces both halves: FindMatch goes from (20, 20, 90) on (210, 210, 242) to (226, 226,
      // 250) on (84, 84, 170).
      map.put(ThemeColor.FindMatchForeground, new CsColor(20, 20, 90));
      map1.put(ThemeColor.FindMatchForeground, new CsColor(20, 20, 90));
      map2.put(ThemeColor.FindMatchForeground, new CsColor(226, 226, 250));
      map.put(ThemeColor.FindMatchBackground, new CsColor(210, 210, 242));
      map1.put(ThemeColor.FindMatchBackground, new CsColor(210, 210, 242));
      map2.put(ThemeColor.FindMatchBackground, new CsColor(84, 84, 170));
      map.put(ThemeColor.FindReplaceForeground, new CsColor(90, 20, 20));
      map1.put(ThemeColor.FindReplaceForeground, new CsColor(90, 20, 20));
      map2.put(ThemeColor.FindReplaceForeground, new CsColor(250, 226, 226));
      map.put(ThemeColor.FindReplaceBackground, new CsColor(242, 210, 210));
      map1.put(ThemeColor.FindReplaceBackground, new CsColor(242, 210, 210));
      map2.put(ThemeColor.FindReplaceBackground, new CsColor(170, 84, 84));
      map.put(ThemeColor.FindNoResultForeground, new CsColor(87, 87, 87));
      map1.put(ThemeColor.FindNoResultForeground, new CsColor(87, 87, 87));
      map2.put(ThemeColor.FindNoResultForeground, CsColor.LIGHTGRAY);
      map.put(ThemeColor.WarningBannerBackground, CsColor.YELLOWSOFT);
      map1.put(ThemeColor.WarningBannerBackground, CsColor.YELLOWSOFT);
      map2.put(ThemeColor.WarningBannerBackground, new CsColor(171, 88, 0));
      // Text-colored highlight keys use CsColor.TEXT_FOREGROUND in Default and Light and
      // CsColor.TEXT_FOREGROUND_DARK in Dark. The matched and mismatched paren entries below
      // repeat the same split.
      map.put(ThemeColor.ExpressionHighlightVariable, CsColor.TEXT_FOREGROUND);
      map1.put(ThemeColor.ExpressionHighlightVariable, CsColor.TEXT_FOREGROUND);
      map2.put(ThemeColor.ExpressionHighlightVariable, CsColor.TEXT_FOREGROUND_DARK);
      map.put(ThemeColor.ExpressionHighlightFunction, new CsColor(7, 90, 153));
      map1.put(ThemeColor.ExpressionHighlightFunction, new CsColor(7, 90, 153));
      map2.put(ThemeColor.ExpressionHighlightFunction, CsColor.BLUETINT);
      map.put(ThemeColor.ExpressionHighlightNumber, new CsColor(133, 92, 214));
      map1.put(ThemeColor.ExpressionHighlightNumber, new CsColor(133, 92, 214));
      map2.put(ThemeColor.ExpressionHighlightNumber, new CsColor(179, 158, 230));
      map.put(ThemeColor.ExpressionHighlightUnit, new CsColor(0, 128, 96));
      map1.put(ThemeColor.ExpressionHighlightUnit, new CsColor(0, 128, 96));
      map2.put(ThemeColor.ExpressionHighlightUnit, CsColor.GREENTINT);
      map.put(ThemeColor.ExpressionHighlightString, new CsColor(216, 99, 68));
      map1.put(ThemeColor.ExpressionHighlightString, new CsColor(216, 99, 68));
      map2.put(ThemeColor.ExpressionHighlightString, new CsColor(232, 164, 146));
      map.put(ThemeColor.ExpressionHighlightMatchedParen, CsColor.TEXT_FOREGROUND);
      map1.put(ThemeColor.ExpressionHighlightMatchedParen, CsColor.TEXT_FOREGROUND);
      map2.put(ThemeColor.ExpressionHighlightMatchedParen, CsColor.TEXT_FOREGROUND_DARK);
      map.put(ThemeColor.ExpressionHighlightMatchedParenBackground, CsColor.SILVER);
      map1.put(ThemeColor.ExpressionHighlightMatchedParenBackground, CsColor.SILVER);
      map2.put(ThemeColor.ExpressionHighlightMatchedParenBackground, new CsColor(87, 87, 87));
      map.put(ThemeColor.ExpressionHighlightMismatchedParen, CsColor.TEXT_FOREGROUND);
      map1.put(ThemeColor.ExpressionHighlightMismatchedParen, CsColor.TEXT_FOREGROUND);
      map2.put(ThemeColor.ExpressionHighlightMismatchedParen, CsColor.TEXT_FOREGROUND_DARK);
      // The mismatched paren background is CsColor.TEXT_WARNING in all three themes, the same
      // constant that Warning uses.
      map.put(ThemeColor.ExpressionHighlightMismatchedParenBackground, CsColor.TEXT_WARNING);
      map1.put(ThemeColor.ExpressionHighlightMismatchedParenBackground, CsColor.TEXT_WARNING);
      map2.put(ThemeColor.ExpressionHighlightMismatchedParenBackground, CsColor.TEXT_WARNING);
   }

   /**
    * initColors maps only Light, Dark and Default, so Global resolves to the Default colors.
    * parseTheme accepts exactly these four names.
    */
   public enum Theme {
      Light,
      Dark,
      Default,
      Global;
   }
}
