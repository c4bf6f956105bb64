package com.zentaria.util.methods;

/**
 * Texture slot of a {@link CsMaterialAppearance}; defaults() fills the slots with an empty one.
 */
public class Texture {
}
