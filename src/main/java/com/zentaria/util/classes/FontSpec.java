/*
 * Immutable font description made of a family, a point size and a style bitmask, with conversions
 * to pixel size at 4/3 pixels per point and copy methods that change the size but keep family and
 * style. The size is stored as a double so sizes derived from pixels keep their fractions, but
 * equality, hashing and getSize all use the rounded integer size, so 10.4 and 10.0 compare equal.
 */
package com.zentaria.util.classes;

import java.util.Objects;

public final class FontSpec
{
  public static final String DEFAULT_FAMILY = "default";
  public static final String SYSTEM_FAMILY = "systemfont";
  public static final String DEFAULT_EQUATION_FAMILY = "defaultequation";
  public static final String VERA_FAMILY = "Vera";
  public static final String SYSTEM_DEFAULT_NAME = "System[default]";
  public static final String DEFAULT_EQUATION_NAME = "Default_equation[font]";
  public static final int DEFAULT_SIZE = 9;
  public static final int DEFAULT_STYLE = 1;
  public static final int MAX_SIZE = 1000;
  /**
   * Mutable process-wide default shared by all callers through getDefaultSize and setDefaultSize;
   * the constructors do not read it.
   */
  private static int defaultSize = DEFAULT_SIZE;
  /**
   * Style constants are bit flags combined with OR, e.g. BOLD|ITALIC = 3.
   */
  public static final int PLAIN = 0;
  public static final int BOLD = 1;
  public static final int ITALIC = 2;
  public static final int MONOSPACE = 4;
  public static final int UNDERLINE = 8;
  private final String family;
  private final double size;
  private final int style;

  public FontSpec(String family, int size)
  {
    this(family, size, 0);
  }

  public FontSpec(String family, int size, int style)
  {
    this(family, (double) size, style);
  }

  /**
   * This is the only constructor that sets fields; family must be non-null, and size and style are
   * not range-checked.
   */
  private FontSpec(String family, double size, int style)
  {
    Objects.requireNonNull(family, "The font family cannot be null");
    this.family = family;
    this.size = size;
    this.style = style;
  }

  public static int getDefaultSize() {
    return defaultSize;
  }

  public static void setDefaultSize(int defaultSize) {
    FontSpec.defaultSize = defaultSize;
  }

  public String getFamily() {
    return this.family;
  }

  public int getSize() {
    return (int)Math.round(this.size);
  }

  public FontSpec withSize(int size)
  {
    return new FontSpec(this.family, size, this.style);
  }

  public FontSpec withPixelSize(double pixelSize)
  {
    // Converts pixels to points at 0.75, and non-positive values pass through unchanged, e.g. 14
    // px becomes 10.5 pt, which getSize rounds to 11.
    double ptsize = (pixelSize > 0.0D) ? 0.75D * pixelSize : pixelSize;
    return new FontSpec(this.family, ptsize, this.style);
  }

  public int getPixelSize() {
    // Adds 0.5 before truncating so positive results are rounded, e.g. 10.5 pt gives 14.0 + 0.5 =
    // 14.5, truncated to 14 px.
    return (int)((this.size > 0.0D) ? 1.3333333333333333D * this.size + 0.5D : this.size);
  }

  public double getExactPixelSize() {
    return (this.size > 0.0D) ? 1.3333333333333333D * this.size : this.size;
  }

  public int getStyle() {
    return this.style;
  }

  public FontSpec withSizeCopy(int size)
  {
    return withSize(size);
  }

  public boolean equals(Object other)
  {
    if (this == other) {
      return true;
    }
    if (!(other instanceof FontSpec)) {
      return false;
    }
    FontSpec otherSpec = (FontSpec)other;
    // Compares rounded sizes, which matches hashCode, so specs that differ only by a fraction lost
    // in rounding are equal.
    return (this.family.equals(otherSpec.family)) && (getSize() == otherSpec.getSize()) && (this.style == otherSpec.style);
  }

  public int hashCode()
  {
    return this.family.hashCode() + Integer.hashCode(getSize()) + Integer.hashCode(this.style);
  }

  public boolean isBold() {
    return (this.style & BOLD) == BOLD;
  }

  public boolean isItalic() {
    return (this.style & ITALIC) == ITALIC;
  }

  public boolean isMonospace() {
    return (this.style & MONOSPACE) == MONOSPACE;
  }

  public boolean isUnderline() {
    return (this.style & UNDERLINE) == UNDERLINE;
  }

  public String toString()
  {
    StringBuilder sb = new StringBuilder(getClass().getCanonicalName());
    sb.append("[name=").append(getFamily()).append(",style=").append(describeStyle());
    sb.append(",size=").append(getSize()).append(']');
    return sb.toString();
  }

  /**
   * Builds a comma-separated list in the fixed order bold, italic, monospace, underline, e.g.
   * style 10 gives "italic,underline" and 0 gives "plain"; bits outside these four are ignored.
   */
  private String describeStyle() {
    StringBuilder sb = new StringBuilder();
    if (isBold()) {
      sb.append("bold");
    }
    if (isItalic()) {
      if (sb.length() > 0) {
        sb.append(',');
      }
      sb.append("italic");
    }
    if (isMonospace()) {
      if (sb.length() > 0) {
        sb.append(',');
      }
      sb.append("monospace");
    }
    if (isUnderline()) {
      if (sb.length() > 0) {
        sb.append(',');
      }
      sb.append("underline");
    }
    if (sb.length() == 0) {
      sb.append("plain");
    }
    return sb.toString();
  }
}
