package com.zentaria.util.classes;

/**
 * Text elements that MarkupConverter.toMarkup keeps when its caller names none; p and a are the
 * paragraphs and links TextConverter.normalizeHtml prepares for LibraryResourceUtil.extractPlainText.
 */
public final class TextElements
{
  private static final String[] DEFAULT_TAGS = { "p", "a", "b", "i", "u", "sub", "sup", "br" };

  private TextElements()
  {
  }

  public static String[] getDefaultTags()
  {
    return DEFAULT_TAGS.clone();
  }
}
