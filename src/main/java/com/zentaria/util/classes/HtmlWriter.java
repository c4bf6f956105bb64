/*
 * Builds an HTML 4.01 document in memory. The constructor writes the doctype, each open call
 * appends a start tag and pushes its name on a stack, and closeTag pops the newest name and
 * appends its end tag, so tags must be closed in reverse order of opening. Text and attribute
 * values go through entity escaping while the raw methods bypass it, and toString returns
 * everything written so far.
 */
package com.zentaria.util.classes;

import com.zentaria.util.exceptions.FlException;
import com.zentaria.util.methods.FlStringUtil;

import java.util.Locale;
import java.util.Stack;

public class HtmlWriter
{
  /**
   * Lower-case names of elements that get no end tag; closeTag lowercases the tag name before
   * matching it here.
   */
  static final String[] VOID_ELEMENTS = { "area", "base", "br", "col", "hr", "img", "input", "link", "meta", "param" };
  protected StringBuilder buffer = new StringBuilder();
  /**
   * Names are stored exactly as passed to openTag, so the comparison in endTag is case-sensitive.
   */
  protected Stack<String> openTags = new Stack<>();
  protected FlUniqueStrList anchorIds = new FlUniqueStrList();

  public HtmlWriter()
  {
    writeDoctype();
  }

  protected void writeDoctype() {
    this.buffer.append("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\">\n");
  }

  public String toString() {
    return this.buffer.toString();
  }

  public void beginTag(String tag) {
    openTag(tag, null);
  }

  public void beginTagWithAttribute(String tag, String attribute, String value) {
    openTag(tag, new String[] { attribute, value });
  }

  /**
   * attrs alternates names and values, e.g. {"src", "a.png", "alt", "x"}; names are written
   * verbatim, values are escaped, and an odd length throws ArrayIndexOutOfBoundsException.
   */
  public void openTag(String tag, String[] attrs)
  {
    this.buffer.append('<').append(tag);
    if (attrs != null) {
      for (int i = 0; i < attrs.length; i += 2) {
        this.buffer.append(' ').append(attrs[i]).append("=\"");
        appendEscaped(attrs[(i + 1)]);
        this.buffer.append('"');
      }
    }
    this.buffer.append('>');
    this.openTags.add(tag);
  }

  public void openTagWithRaw(String tag, String[] attrs, String[] rawAttrs)
  {
    this.buffer.append('<').append(tag);
    int i;
    if (attrs != null) {
      for (i = 0; i < attrs.length; i += 2) {
        this.buffer.append(' ').append(attrs[i]).append("=\"");
        appendEscaped(attrs[(i + 1)]);
        this.buffer.append('"');
      }
    }
    // Each rawAttrs entry is appended as-is after the escaped pairs, one entry per attribute.
    if (rawAttrs != null) {
      for (i = 0; i < rawAttrs.length; i++) {
        this.buffer.append(' ').append(rawAttrs[i]);
      }
    }
    this.buffer.append('>');
    this.openTags.add(tag);
  }

  public void writeElement(String tag, String[] attrs)
  {
    openTag(tag, attrs);
    closeTag();
  }

  public void closeTag() {
    // Popping an empty stack throws EmptyStackException; void elements such as img are popped but
    // produce no end tag.
    String tag = this.openTags.pop().toLowerCase(Locale.ENGLISH);
    if (!(FlStringUtil.contains(VOID_ELEMENTS, tag)))
      this.buffer.append("</").append(tag).append(">\n");
  }

  public void endTag(String tag)
  {
    // Guards against closing any tag other than the innermost open one.
    if (!(this.openTags.peek().equals(tag))) {
      throw new FlException("Internal_error_in_HTML_generation");
    }
    closeTag();
  }

  public void writeLink(String href, String text)
  {
    beginTagWithAttribute("a", "href", href);
    writeText(text);
    endTag("a");
  }

  public void writeAnchor(String id, String text)
  {
    // Ids are tracked for the whole life of the writer, so a second anchor with the same id
    // throws.
    if (this.anchorIds.contains(id)) {
      throw new FlException(new StringBuilder().append("Nonunique_anchor_id_X#").append(id).toString());
    }
    this.anchorIds.add(id);
    beginTagWithAttribute("a", "id", id);
    writeText(text);
    closeTag();
  }

  public void writeImage(String src) {
    beginTagWithAttribute("img", "src", src);
    closeTag();
  }

  public void writeImageWithAlt(String src, String alt) {
    openTag("img", new String[] { "src", src, "alt", alt });
    closeTag();
  }

  public void writeImageSized(String src, String alt, int width, int height)
  {
    openTag("img", new String[] { "src", src, "alt", alt, "width", String.valueOf(width), "height", String.valueOf(height) });

    closeTag();
  }

  public void writeText(String text) {
    appendEscaped(text);
  }

  public void writeRaw(String raw) {
    this.buffer.append(raw);
  }

  protected void appendEscaped(String text)
  {
    // null writes nothing; only &, ", < and > are replaced, e.g. a<b becomes a&lt;b.
    if (text == null) {
      return;
    }
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      switch (c) {
      case '&':
        this.buffer.append("&amp;");
        break;
      case '"':
        this.buffer.append("&quot;");
        break;
      case '<':
        this.buffer.append("&lt;");
        break;
      case '>':
        this.buffer.append("&gt;");
        break;
      default:
        this.buffer.append(c);
      }
    }
  }

  public void writeComment(String comment)
  {
    // comment must be non-null; its text is trimmed and not escaped.
    this.buffer.append(new StringBuilder().append("<!-- ").append(comment.trim()).append(" -->\n").toString());
  }
}
