/*
 * Holds a colour or a colour class: each constructor sets one and leaves the other null, so
 * callers tell them apart by which getter returns non-null.
 */
package com.zentaria.util.methods;

public class RgbColor {
   private final ColorValue color;
   private final CsColorClass colorClass;

   public RgbColor(ColorValue color) {
      this.color = color;
      this.colorClass = null;
   }

   public RgbColor(CsColorClass colorClass) {
      this.color = null;
      this.colorClass = colorClass;
   }

   public ColorValue getColor() {
      return this.color;
   }

   public CsColorClass getColorClass() {
      return this.colorClass;
   }
}
