package com.zentaria.util.classes;

/**
 * Text elements that MarkupConverter.toMarkup keeps when its caller names none.
 */
public final class TextElements
{
  private static final String[] DEFAULT_TAGS = { "b", "i", "u", "sub", "sup", "br" };

  private TextElements()
  {
  }

  public static String[] getDefaultTags()
  {
    return DEFAULT_TAGS.clone();
  }
}
