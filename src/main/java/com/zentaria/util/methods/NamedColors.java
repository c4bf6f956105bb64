/*
 * A named, described group of colours; the array is cloned on the way in and out, so callers can't
 * change it, though the colour objects themselves are shared.
 */
package com.zentaria.util.methods;

public class NamedColors {
   private final String name;
   private final String description;
   private final CsColor[] colors;

   public NamedColors(String name, String description, CsColor... colors) {
      this.name = name;
      this.description = description;
      this.colors = colors.clone();
   }

   public String getName() {
      return this.name;
   }

   public String getDescription() {
      return this.description;
   }

   public CsColor[] getColors() {
      return this.colors.clone();
   }
}
