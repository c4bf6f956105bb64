/*
 * Shared behaviour for colours whose red, green, blue and alpha come from subclass accessors:
 * conversion to normalised floats and packed integers, value-based equality and hashing, copying,
 * and a plain colour that reports no gradient and no gradient endpoints.
 */
package com.zentaria.util.methods;

import com.zentaria.util.exceptions.FlException;

import java.util.Objects;

public abstract class ColorBase implements ColorValue, Cloneable {
   public float[] getRGBComponents() {
      float[] rgb = new float[4];
      // Dividing by 255 maps each channel into 0..1; for example 128 becomes about 0.502.
      rgb[0] = (float)this.getRed() / 255.0F;
      rgb[1] = (float)this.getGreen() / 255.0F;
      rgb[2] = (float)this.getBlue() / 255.0F;
      rgb[3] = (float)this.getAlpha() / 255.0F;
      return rgb;
   }

   public static float[][] getRGBComponents(ColorBase[] colorArray) {
      float[][] rgb = new float[colorArray.length][4];

      for(int i = 0; i < colorArray.length; ++i) {
         rgb[i][0] = (float)colorArray[i].getRed() / 255.0F;
         rgb[i][1] = (float)colorArray[i].getGreen() / 255.0F;
         rgb[i][2] = (float)colorArray[i].getBlue() / 255.0F;
         rgb[i][3] = (float)colorArray[i].getAlpha() / 255.0F;
      }

      return rgb;
   }

   public int getRGB() {
      // With channels in 0..255 each takes one byte, so red 0x12, green 0x34, blue 0x56 packs to
      // 0x123456; alpha is left out.
      return this.getRed() << 16 | this.getGreen() << 8 | this.getBlue();
   }

   public int getARGB() {
      // Alpha goes in the top byte, so an alpha of 255 gives a negative int.
      return this.getRed() << 16 | this.getGreen() << 8 | this.getBlue() | this.getAlpha() << 24;
   }

   public boolean equals(Object obj) {
      if (this == obj) {
         return true;
      } else if (!(obj instanceof ColorValue)) {
         return false;
      } else {
         ColorValue other = (ColorValue)obj;
         // The name takes part in equality but not in hashCode; equal colours still share a hash
         // because their channels must match.
         return Objects.equals(this.getName(), other.getName()) && this.getRed() == other.getRed() && this.getBlue() == other.getBlue() && this.getGreen() == other.getGreen() && this.getAlpha() == other.getAlpha();
      }
   }

   public int hashCode() {
      int result = 0;
      int[] values = new int[]{this.getRed(), this.getGreen(), this.getBlue(), this.getAlpha()};
      int count = values.length;

      for(int k = 0; k < count; ++k) {
         int v = values[k];
         result = 31 * result + v;
      }

      return result;
   }

   public Object clone() {
      try {
         // The class implements Cloneable, so Object.clone makes a field-by-field copy.
         return super.clone();
      } catch (CloneNotSupportedException e) {
         throw new FlException(e);
      }
   }

   public String toString() {
      StringBuilder str = new StringBuilder();
      str.append("Red = ").append(this.getRed());
      str.append("; Green = ").append(this.getGreen());
      str.append("; Blue = ").append(this.getBlue());
      str.append("; Alpha = ").append(this.getAlpha());
      return str.toString();
   }

   public boolean isGradient() {
      return false;
   }

   public ColorValue getStart() {
      return null;
   }

   public ColorValue getEnd() {
      return null;
   }
}
