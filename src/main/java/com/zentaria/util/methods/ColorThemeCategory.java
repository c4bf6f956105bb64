/*
 * Three constants naming colour theme categories, with no other state.
 */
package com.zentaria.util.methods;

public enum ColorThemeCategory {
   DESKTOP,
   GRAPHICS,
   EXPORT
}
