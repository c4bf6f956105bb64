/*
 * Holds a colour as four int channels, normally 0 to 255, set only by the constructors and read
 * through the ColorBase getters. All constructors funnel into the four-int one. Float inputs are
 * scaled from 0–1 to 0–255, packed ints are unpacked by byte, and arrays are read by index. Many
 * named colour constants are built once at class load. getColor maps nine case-insensitive names
 * onto some of those shared constants, and the static block at the end fills the mutable default
 * text and axis colours from them.
 */
package com.zentaria.util.methods;

import com.zentaria.util.exceptions.FlException;

import java.util.Locale;

public class CsColor extends ColorBase {
   /**
    * Float constants go through the scaling constructor, so 1.0F becomes 255 and 0.0F becomes 0.
    */
   public static final CsColor WHITE = new CsColor(1.0F, 1.0F, 1.0F);
   public static final CsColor BLACK = new CsColor(0.0F, 0.0F, 0.0F);
   public static final CsColor RED = new CsColor(1.0F, 0.0F, 0.0F);
   public static final CsColor ERRORRED = new CsColor(216, 31, 42);
   public static final CsColor GREEN = new CsColor(0.0F, 1.0F, 0.0F);
   public static final CsColor BLUE = new CsColor(0.0F, 0.0F, 1.0F);
   public static final CsColor BLUESOFT = new CsColor(18, 145, 243);
   public static final CsColor BLUESOFTLOWHUE = new CsColor(71, 145, 199);
   public static final CsColor BLUESOFTSHADE = new CsColor(11, 86, 143);
   public static final CsColor CYAN = new CsColor(0, 255, 255);
   public static final CsColor CYANSOFT = new CsColor(5, 210, 212);
   public static final CsColor CYANSOFTSHADE = new CsColor(5, 132, 133);
   public static final CsColor MAGENTA = new CsColor(255, 0, 255);
   public static final CsColor MAGENTASOFT = new CsColor(189, 3, 189);
   public static final CsColor ORANGE = new CsColor(255, 200, 0);
   public static final CsColor ORANGERED = new CsColor(198, 146, 0);
   public static final CsColor YELLOW = new CsColor(255, 255, 0);
   public static final CsColor YELLOWSOFT = new CsColor(252, 242, 209);
   public static final CsColor INDIGO = new CsColor(75, 0, 130);
   public static final CsColor DIMGRAY = new CsColor(105, 105, 105);
   public static final CsColor DARKBLUE = new CsColor(0, 0, 139);
   public static final CsColor TURQUOISE = new CsColor(64, 224, 208);
   public static final CsColor SLATEGRAY = new CsColor(112, 128, 144);
   public static final CsColor LIGHTGREEN = new CsColor(0, 128, 0);
   public static final CsColor MEDIUMVIOLETRED = new CsColor(199, 21, 133);
   public static final CsColor FIREBRICK = new CsColor(178, 34, 34);
   public static final CsColor LINEN = new CsColor(250, 240, 230);
   public static final CsColor GOLDENROD = new CsColor(218, 165, 32);
   public static final CsColor MEDIUMSLATEBLUE = new CsColor(123, 104, 238);
   public static final CsColor SILVER = new CsColor(192, 192, 192);
   public static final CsColor DODGERBLUE = new CsColor(30, 144, 255);
   public static final CsColor LIGHTCYAN = new CsColor(224, 255, 255);
   public static final CsColor LIGHTSTEELBLUE = new CsColor(176, 196, 222);
   public static final CsColor YELLOWGREEN = new CsColor(154, 205, 50);
   public static final CsColor VIOLET = new CsColor(238, 130, 238);
   public static final CsColor LIGHTSALMON = new CsColor(255, 160, 122);
   public static final CsColor LIGHTSALMONLOWHUE = new CsColor(252, 199, 178);
   public static final CsColor LIGHTSALMONSHADE = new CsColor(196, 106, 72);
   public static final CsColor MINTCREAM = new CsColor(245, 255, 250);
   public static final CsColor KHAKI = new CsColor(240, 230, 140);
   public static final CsColor MEDIUMPURPLE = new CsColor(147, 112, 219);
   /**
    * Alpha 0 makes this fully transparent even though its colour channels are white.
    */
   public static final CsColor TRANSPARENT = new CsColor(255, 255, 255, 0);
   public static final CsColor BLUEHIGHHUE = new CsColor(54, 140, 203);
   public static final CsColor BLUELOWHUE = new CsColor(0, 85, 150);
   public static final CsColor BLUESHADE = new CsColor(16, 31, 86);
   public static final CsColor BLUETINT = new CsColor(132, 194, 234);
   public static final CsColor REDHIGHHUE = new CsColor(191, 36, 94);
   public static final CsColor REDLOWHUE = new CsColor(121, 22, 59);
   public static final CsColor REDSHADE = new CsColor(68, 16, 36);
   public static final CsColor REDTINT = new CsColor(218, 57, 116);
   public static final CsColor GREENHIGHHUE = new CsColor(112, 175, 26);
   public static final CsColor GREENLOWHUE = new CsColor(9, 118, 9);
   public static final CsColor GREENSHADE = new CsColor(25, 52, 26);
   public static final CsColor GREENTINT = new CsColor(164, 202, 86);
   public static final CsColor YELLOWHIGHHUE = new CsColor(253, 185, 19);
   public static final CsColor YELLOWLOWHUE = new CsColor(242, 101, 34);
   public static final CsColor YELLOWSHADE = new CsColor(102, 32, 15);
   public static final CsColor YELLOWTINT = new CsColor(255, 209, 92);
   public static final CsColor NEUTRALHIGHHUE = new CsColor(189, 201, 216);
   public static final CsColor NEUTRALLOWHUE = new CsColor(167, 176, 193);
   public static final CsColor NEUTRALSHADE = new CsColor(83, 84, 107);
   public static final CsColor NEUTRALTINT = new CsColor(42, 49, 76);
   public static final CsColor TEAL = new CsColor(54, 129, 144);
   public static final CsColor TEALLIGHT = new CsColor(166, 214, 208);
   public static final CsColor BLUEBG = new CsColor(215, 227, 238);
   public static final CsColor DEFAULT = new CsColor(250, 251, 254);
   public static final CsColor GRAY = new CsColor(128, 128, 128);
   public static final CsColor LIGHTGRAY = new CsColor(192, 192, 192);
   public static final CsColor DARKGRAY = new CsColor(64, 64, 64);
   /**
    * 0.25F scales to 63.75, and rounding gives 64; 0.65F gives 165.75, which rounds to 166.
    */
   public static final CsColor SHADOWBLUE = new CsColor(0.25F, 0.65F, 1.0F);
   public static final CsColor GRAYTRANS = new CsColor(0.65F, 0.65F, 0.65F, 0.7F);
   public static final CsColor REDTRANS = new CsColor(0.95F, 0.5F, 0.5F, 0.7F);
   public static final CsColor GREENTRANS = new CsColor(0.5F, 0.95F, 0.5F, 0.7F);
   public static final CsColor BLUETRANS = new CsColor(0.5F, 0.5F, 0.95F, 0.7F);
   public static final CsColor GRAYNOTRANS = new CsColor(193, 193, 193);
   public static final CsColor REDNOTRANS = new CsColor(246, 166, 166);
   public static final CsColor GREENNOTRANS = new CsColor(166, 246, 166);
   public static final CsColor BLUENOTRANS = new CsColor(166, 166, 246);
   /**
    * 0.85F scales to 216.75, which rounds to 217 in each channel.
    */
   public static final CsColor FACEGRAY = new CsColor(0.85F, 0.85F, 0.85F);
   public static final CsColor FACERED = new CsColor(0.95F, 0.55F, 0.55F);
   public static final CsColor FACEGREEN = new CsColor(0.55F, 0.95F, 0.55F);
   public static final CsColor FACEBLUE = new CsColor(0.55F, 0.55F, 0.95F);
   public static final CsColor CYANFACE = new CsColor(0.55F, 0.95F, 0.95F);
   public static final CsColor MAGENTAFACE = new CsColor(0.95F, 0.55F, 0.95F);
   public static final CsColor ORANGEFACE = new CsColor(0.95F, 0.95F, 0.55F);
   public static final CsColor DARKSHADOW = new CsColor(132, 130, 132);
   public static final CsColor LIGHTSHADOW = new CsColor(255, 255, 255);
   public static final CsColor SELECTEDTOGGLE = new CsColor(230, 230, 230);
   /**
    * These are not final, so other code may reassign them; their first values come from the static
    * block at the end of the class.
    */
   public static CsColor AXIS_FOREGROUND;
   public static CsColor AXIS_BACKGROUND;
   public static CsColor TEXT_FOREGROUND;
   public static CsColor TEXT_FOREGROUND_DARK;
   public static CsColor TEXT_WARNING;
   /**
    * Holds the nine names getColor accepts, in alphabetical order; baseColorDescs holds the
    * capitalised label at the same index.
    */
   public static final String[] baseColorNames;
   public static final String[] baseColorDescs;
   private int red;
   private int green;
   private int blue;
   /**
    * The constructors without an alpha argument use 255 here.
    */
   private int alpha;

   public CsColor(int r, int g, int b) {
      this(r, g, b, 255);
   }

   /**
    * Only the low 24 bits are read and alpha is forced to 255, so 0x123456 gives red 18, green 52,
    * blue 86.
    */
   public CsColor(int rgb) {
      this(rgb >> 16 & 255, rgb >> 8 & 255, rgb >> 0 & 255);
   }

   /**
    * Stores the values as given, with no clamping, so values outside 0–255 stay out of range.
    */
   public CsColor(int r, int g, int b, int a) {
      this.red = r;
      this.green = g;
      this.blue = b;
      this.alpha = a;
   }

   /**
    * Adding 0.5 before truncating to int rounds non-negative values to the nearest step, half up.
    */
   public CsColor(float r, float g, float b) {
      this((int)(r * 255.0F + 0.5D), (int)(g * 255.0F + 0.5D), (int)(b * 255.0F + 0.5D));
   }

   public CsColor(float r, float g, float b, float a) {
      this((int)(r * 255.0F + 0.5D), (int)(g * 255.0F + 0.5D), (int)(b * 255.0F + 0.5D), (int)(a * 255.0F + 0.5D));
   }

   /**
    * Narrows each value to float and reads only the first three elements; a shorter array throws
    * ArrayIndexOutOfBoundsException.
    */
   public CsColor(double[] rgb) {
      this((float)rgb[0], (float)rgb[1], (float)rgb[2]);
   }

   /**
    * A fourth element, if present, becomes alpha, and any further elements are ignored.
    */
   public CsColor(int[] rgba) {
      this(rgba[0], rgba[1], rgba[2], rgba.length > 3 ? rgba[3] : 255);
   }

   /**
    * Unlike the single-int constructor, this takes alpha from the top byte; masking with 255
    * undoes sign extension, so 0x80FF0000 gives alpha 128 and red 255.
    */
   public static CsColor valueOf(int argb) {
      return new CsColor(argb >> 16 & 255, argb >> 8 & 255, argb >> 0 & 255, argb >> 24 & 255);
   }

   /**
    * Lower-casing with a fixed English locale keeps matching independent of the default locale.
    * Matches return the shared constants, not new objects, and a null name throws
    * NullPointerException.
    */
   public static ColorValue getColor(String name) {
      String lc = name.toLowerCase(Locale.ENGLISH);
      if ("red".equals(lc)) {
         return RED;
      } else if ("green".equals(lc)) {
         return GREEN;
      } else if ("blue".equals(lc)) {
         return BLUE;
      } else if ("cyan".equals(lc)) {
         return CYAN;
      } else if ("magenta".equals(lc)) {
         return MAGENTA;
      } else if ("yellow".equals(lc)) {
         return YELLOW;
      } else if ("white".equals(lc)) {
         return WHITE;
      } else if ("black".equals(lc)) {
         return BLACK;
      } else if ("gray".equals(lc)) {
         // "gray" resolves to LIGHTGRAY (192) rather than GRAY (128).
         return LIGHTGRAY;
      } else {
         // The name is appended as the caller gave it, before lower-casing.
         throw new FlException("Unkown_color_X#" + name);
      }
   }

   @Override
   public int getRed() {
      return this.red;
   }

   @Override
   public int getGreen() {
      return this.green;
   }

   @Override
   public int getBlue() {
      return this.blue;
   }

   @Override
   public int getAlpha() {
      return this.alpha;
   }

   /**
    * Produces two lines, each ending in a newline, so the result is not suited for single-line log
    * output.
    */
   @Override
   public String toString() {
      StringBuilder sb = new StringBuilder();
      sb.append("RGB : ").append(this.red).append(", ").append(this.green).append(", ").append(this.blue).append("\n");
      sb.append("Alpha: ").append(this.alpha).append("\n");
      return sb.toString();
   }

   /**
    * Returns null for every instance, including the named constants.
    */
   @Override
   public String getName() {
      return null;
   }

   static {
      // Static initialisers run in textual order, so BLACK and WHITE are already built here; these
      // fields start out as the same instances.
      AXIS_FOREGROUND = BLACK;
      AXIS_BACKGROUND = WHITE;
      TEXT_FOREGROUND = BLACK;
      TEXT_FOREGROUND_DARK = new CsColor(240, 240, 240);
      // Has the same channel values as ORANGERED but is a separate object.
      TEXT_WARNING = new CsColor(198, 146, 0);
      // The order and spelling match the cases in getColor.
      baseColorNames = new String[]{"black", "blue", "cyan", "gray", "green", "magenta", "red", "white", "yellow"};
      baseColorDescs = new String[]{"Black", "Blue", "Cyan", "Gray", "Green", "Magenta", "Red", "White", "Yellow"};
   }
}
