/*
 * A colour that records whether it came from the no-argument constructor, which gives transparent
 * black marked as default; the other constructors copy the given channels and are not default.
 */
package com.zentaria.util.methods;

public class DefaultColor extends CsColor {
   private final boolean isDefault;

   public DefaultColor() {
      super(0, 0, 0, 0);
      this.isDefault = true;
   }

   public DefaultColor(ColorValue color) {
      super(color.getRed(), color.getGreen(), color.getBlue(), color.getAlpha());
      this.isDefault = false;
   }

   public DefaultColor(int r, int g, int b, int a) {
      super(r, g, b, a);
      this.isDefault = false;
   }

   public boolean isDefault() {
      return this.isDefault;
   }

   public String toString() {
      StringBuilder str = new StringBuilder(super.toString());
      str.append("isDefault: ").append(this.isDefault ? "yes" : "no").append('\n');
      return str.toString();
   }
}
