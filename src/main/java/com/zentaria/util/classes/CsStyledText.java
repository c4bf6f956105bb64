/*
 * Builds text as an ordered list of segments, each holding a string, a font style and up to two
 * colors. The append methods add segments at the end and return this for chaining. applyStyle and
 * setPrimary then rewrite the segments already in the list in place, and getText joins their
 * strings in order.
 */
package com.zentaria.util.classes;

import com.zentaria.util.methods.ColorValue;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CsStyledText implements Iterable<CsStyledText.Segment> {

  public enum FontStyle {
    NORMAL, BOLD, ITALIC, BOLDITALIC, MONOSPACE
  }

  public static class Segment {

    private final String text;
    /**
     * style and primary are not final because applyStyle and setPrimary change them after
     * construction.
     */
    private FontStyle style;
    private ColorValue primary;
    private ColorValue secondary;

    /**
     * The private constructors leave any color they are not given as null, so getPrimary and
     * getSecondary may return null.
     */
    private Segment(String text) {
      this.text = text;
      this.style = FontStyle.NORMAL;
    }

    private Segment(String text, FontStyle style) {
      this.text = text;
      this.style = style;
    }

    private Segment(String text, ColorValue primary) {
      this.text = text;
      this.style = FontStyle.NORMAL;
      this.primary = primary;
    }

    private Segment(String text, FontStyle style, ColorValue primary) {
      this.text = text;
      this.style = style;
      this.primary = primary;
    }

    public Segment(String text, FontStyle style, ColorValue primary, ColorValue secondary) {
      this.text = text;
      this.style = style;
      this.primary = primary;
      this.secondary = secondary;
    }

    public String getText() {
      return text;
    }

    public FontStyle getStyle() {
      return style;
    }

    public ColorValue getPrimary() {
      return primary;
    }

    public ColorValue getSecondary() {
      return secondary;
    }

  }

  private final List<Segment> segments = new ArrayList<Segment>();

  public CsStyledText() {

  }

  public CsStyledText(String text) {
    append(text);
  }

  public CsStyledText append(String text) {
    segments.add(new Segment(text));
    return this;
  }

  public CsStyledText append(String text, FontStyle style) {
    segments.add(new Segment(text, style));
    return this;
  }

  public CsStyledText append(String text, ColorValue primary) {
    segments.add(new Segment(text, primary));
    return this;
  }

  public CsStyledText append(String text, FontStyle style, ColorValue primary) {
    segments.add(new Segment(text, style, primary));
    return this;
  }
  
  public CsStyledText append(String text, FontStyle style, ColorValue primary, ColorValue secondary) {
    segments.add(new Segment(text, style, primary, secondary));
    return this;
  }

  /**
   * The other text's Segment objects are added as they are, not copied, so a later applyStyle or
   * setPrimary on either text also changes the shared segments of the other.
   */
  public CsStyledText append(CsStyledText styledText) {
    for (Segment segment : styledText) {
      segments.add(segment);
    }
    return this;
  }

  /**
   * Merges the new style into each segment rather than replacing it. NORMAL and MONOSPACE are
   * replaced outright. BOLD with ITALIC, in either order, becomes BOLDITALIC, and BOLDITALIC never
   * changes. For example, applyStyle(BOLD) turns ITALIC into BOLDITALIC, leaves BOLD as it is, and
   * applyStyle(NORMAL) leaves a BOLD segment BOLD.
   */
  public void applyStyle(FontStyle style) {
    for (Segment segment : segments) {
      switch (segment.style) {
        case NORMAL:
        case MONOSPACE:
          segment.style = style;
          break;
        case BOLD:
          if (style.equals(FontStyle.ITALIC)) {
            segment.style = FontStyle.BOLDITALIC;
          }
          break;
        case ITALIC:
          if (style.equals(FontStyle.BOLD)) {
            segment.style = FontStyle.BOLDITALIC;
          }
          break;
        default:
          break;
      }
    }
  }

  /**
   * Overwrites primary on every segment, including those that already had a color, and leaves
   * secondary untouched.
   */
  public CsStyledText setPrimary(ColorValue color) {
    for (Segment segment : segments) {
      segment.primary = color;
    }
    return this;
  }

  public String getText() {
    StringBuilder builder = new StringBuilder();
    for (Segment segment : segments) {
      builder.append(segment.getText());
    }
    return builder.toString();
  }

  public boolean isEmpty() {
    return segments.isEmpty();
  }

  @Override
  public Iterator<Segment> iterator() {
    // Returns the list's own iterator, so a call to remove on it deletes segments from this text.
    return segments.iterator();
  }

}
