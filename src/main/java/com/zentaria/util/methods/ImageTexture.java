package com.zentaria.util.methods;

/**
 * Image texture slot (albedo, normal map) of a {@link CsMaterialAppearance}; defaults() fills the
 * slots with an empty one.
 */
public class ImageTexture {
}
