/*
 * Maps a lower-case image format name to an enum constant that carries a metadata format string,
 * and falls back to NONE when no constant matches.
 */
package com.zentaria.util.classes;

import java.util.Locale;

public class CsImageTypes {

  public enum Type {

    BMP("javax_imageio_bmp_1.0"),
    JPEG("javax_imageio_jpeg_image_1.0"),
    PNG("javax_imageio_png_1.0"),
    TIFF("javax_imageio_tiff_1.0"),
    GIF("javax_imageio_gif_image_1.0"),
    NONE("");

    private final String metadataFormat;

    Type(String metadataFormat) {
      this.metadataFormat = metadataFormat;
    }
    
    public String lowerName(){
      // Locale.ENGLISH keeps the lower-casing the same under any default locale, so fromName
      // matches the same names everywhere.
      return name().toLowerCase(Locale.ENGLISH);
    }

    public String getMetadataFormat() {
      return metadataFormat;
    }
  }

  public static Type fromName(String identifier) {
    for (Type type : Type.values()) {
      // The match is exact and case-sensitive, so "png" gives PNG but "PNG" or null gives NONE.
      if (type.lowerName().equals(identifier)) {
        return type;
      }
    }
    return Type.NONE;
  }
}
