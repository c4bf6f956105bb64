/*
 * Lists seven base physical dimensions, each with its unit symbol, and turns unit strings such as
 * "m^2" or "s^-1" into exponent vectors indexed by declaration order. parseExponents splits each
 * string at "^", finds the constant whose symbol matches, and adds the exponent to that constant's
 * slot. unitVector and zeroExponents build vectors of the same length. fromName resolves a
 * constant by name, ignoring case.
 */
package com.zentaria.util.methods;

import java.util.Arrays;
import java.util.Locale;

public enum BaseDimensions {
   LENGTH("m"),
   MASS("kg"),
   TIME("s"),
   CURRENT("A"),
   TEMPERATURE("K"),
   SUBSTANCE("mol"),
   LUMINOUSINTENSITY("cd");
   private String symbol;
   /**
    * Set in the static block, which runs after the constants exist.
    */
   public static final int dimensionCount;

   static {
      dimensionCount = values().length;
   }

   private BaseDimensions(String symbol) {
      this.symbol = symbol;
   }

   public int[] unitVector() {
      int[] result = new int[values().length];
      // Enum compareTo follows declaration order, and values() is returned in that order, so the
      // search finds this constant's own position.
      result[Arrays.binarySearch(values(), this)] = 1;
      return result;
   }

   public String getSymbol() {
      return this.symbol;
   }

   public static final int[] zeroExponents() {
      return new int[dimensionCount];
   }

   public static int[] parseExponents(String... units) {
      int[] u = new int[dimensionCount];
      String[] allUnits = units;
      int unitCount = units.length;

      for(int j = 0; j < unitCount; ++j) {
         String unitstr = allUnits[j];
         String[] parts = unitstr.split("\\^");
         String unit = parts[0];
         // A bare symbol counts as exponent 1, so "s^-2" gives -2 and "s" gives 1; a non-integer
         // exponent makes parseInt throw NumberFormatException.
         int exp = parts.length > 1 ? Integer.parseInt(parts[1]) : 1;
         int i = 0;
         BaseDimensions[] dims;
         int dimCount = (dims = values()).length;

         for(int k = 0; k < dimCount; ++k) {
            BaseDimensions bd = dims[k];
            if (bd.getSymbol().equals(unit)) {
               // Repeated symbols add up, so ("m", "m^2") leaves 3 in the LENGTH slot.
               u[i] += exp;
               break;
            }

            ++i;
         }

         // i only reaches dimensionCount when the loop finished without a match.
         if (i >= dimensionCount) {
            throw new RuntimeException("Internal error in BaseDimensions.eval, unknown unit detected: " + unit);
         }
      }

      return u;
   }

   public static BaseDimensions fromName(String name) {
      BaseDimensions[] dims;
      int count = (dims = values()).length;

      for(int j = 0; j < count; ++j) {
         BaseDimensions bd = dims[j];
         // Upper-casing with a fixed locale lets "length" match LENGTH; a null name throws
         // NullPointerException, and an unmatched name returns null.
         if (bd.name().equals(name.toUpperCase(Locale.ENGLISH))) {
            return bd;
         }
      }

      return null;
   }
}
