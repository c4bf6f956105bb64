/*
 * Splits an HTML-like string into a sequence of styled text runs, each holding the characters
 * between two tags and the style that is in force for them. parseRuns strips a leading "<html>",
 * rewrites the entities into characters or symb tags, finds every tag position, and walks those
 * positions in text order. Text before each tag closes the current run, and a new run inherits its
 * style through copyFrom. applyTag then updates that new run's flags and colours from the tag.
 */
package com.zentaria.util.methods;

import com.zentaria.util.classes.FlStringList;
import com.zentaria.util.classes.IntList;

import java.util.ArrayList;

/**
 *
 * <p>
 * A text run is a contiguous part of a piece of text that has distinct
 * properties, for instance boldness, italic fonts, etc.
 * </p>
 */
public final class HtmlTextRun {
    /**
     * Every run returned by parseRuns has non-empty text, because a run is kept only when
     * characters were found before the next tag or after the last one.
     */
    private String text;
    private CsColor textColor        = null;
    private CsColor backgroundColor  = null;
    private boolean subscript        = false;
    private boolean superscript      = false;
    private boolean italic           = false;
    private boolean bold             = false;
    private boolean centered         = false;
    /**
     * copyFrom does not carry this flag over, so it marks only the run that directly follows a
     * "<br>", as a break before it.
     */
    private boolean lineBreak        = false;
    private boolean symbol           = false;

    /**
     * Instances are created only by parseRuns.
     */
    private HtmlTextRun() {}

    public CsColor getTextColor() {
        return textColor;
    }
    public CsColor getBackgroundColor() {
        return backgroundColor;
    }
    public boolean isBold() {
        return bold;
    }
    public boolean isCentered() {
        return centered;
    }
    public boolean isItalic() {
        return italic;
    }
    public boolean isLineBreak() {
        return lineBreak;
    }
    public boolean isSuperscript() {
        return superscript;
    }
    public boolean isSubscript() {
        return subscript;
    }
    public boolean isSymbol() {
        return symbol;
    }
    public String getText() {
        return text;
    }

    @Override
    public String toString() {
        // Lists the opening tags for the active flags, followed by the text.
        String s = "";
        s += superscript ? "<sup>" : "";
        s += subscript ? "<sub>" : "";
        s += italic ? "<i>" : "";
        s += bold ? "<b>" : "";
        s += lineBreak ? "<br>" : "";
        s += centered ? "<center>" : "";
        // Colour components are not zero-padded, so red 255, green 0, blue 16 is written as
        // "ff010".
        s += textColor != null ? "<color=#" +
                Integer.toHexString(textColor.getRed()) +
                Integer.toHexString(textColor.getGreen()) +
                Integer.toHexString(textColor.getBlue()) : "";
        s += backgroundColor != null ? "<bgcolor=#" +
                Integer.toHexString(backgroundColor.getRed()) +
                Integer.toHexString(backgroundColor.getGreen()) +
                Integer.toHexString(backgroundColor.getBlue()) : "";
        s += text;
        return s;
    }

    /** Applies a tag to the current run. */
    private void applyTag(String tag) {
        // The tag is the text between its brackets, e.g. "font color=red". A tag with no branch
        // here, such as "html" or "/html", is removed from the text but leaves the style
        // unchanged.
        if (tag.equals("sup"))              superscript = true;
        else if (tag.equals("/sup"))        superscript = false;
        else if (tag.equals("sub"))         subscript = true;
        else if (tag.equals("/sub"))        subscript = false;
        else if (tag.equals("b"))           bold = true;
        else if (tag.equals("/b"))          bold = false;
        else if (tag.equals("i"))           italic = true;
        else if (tag.equals("/i"))          italic = false;
        else if (tag.startsWith("body")) {
            // c is always greater than 0 when found, because the tag starts with "body". The "#"
            // form is tried first, and the offset of 9 skips "bgcolor=#" so parsing starts at the
            // first hex digit.
            int c = tag.indexOf("bgcolor=#");
            if (c > 0)          backgroundColor = parseHexColor(tag, c+9);
            else {
                c = tag.indexOf("bgcolor=");
                if (c > 0)      backgroundColor = parseNamedColor(tag, c+8);
            }
            c = tag.indexOf("text=#");
            if (c > 0)          textColor = parseHexColor(tag, c+6);
            else {
                c = tag.indexOf("text=");
                if (c > 0)      textColor = parseNamedColor(tag, c+5);
            }
        }
        else if (tag.equals("/body")) {
            // Closing body drops both colours, so later runs use the defaults.
            textColor = null;
            backgroundColor = null;
        }
        else if (tag.startsWith("font")) {
            // The offset of 7 skips "color=#", and the offset of 6 skips "color=" for the named
            // form.
            final int c = tag.indexOf("color=#");
            if (c > 0)          textColor = parseHexColor(tag, c+7);
            else {
                final int d = tag.indexOf("color=");
                if (d > 0)      textColor = parseNamedColor(tag, d+6);
            }
        }
        else if (tag.equals("/font"))       textColor = null;
        else if (tag.equals("br"))          lineBreak = true;
        else if (tag.equals("center"))      centered = true;
        else if (tag.equals("/center"))     centered = false;
        else if (tag.equals("symb"))        symbol = true;
        else if (tag.equals("/symb"))       symbol = false;
    }

    /** Copies styling info from the argument to this object. */
    private void copyFrom(HtmlTextRun other) {
        // text and lineBreak are deliberately left out, so the new run starts empty and without a
        // break.
        bold            = other.bold;
        italic          = other.italic;
        subscript       = other.subscript;
        superscript     = other.superscript;
        textColor       = other.textColor;
        backgroundColor = other.backgroundColor;
        symbol          = other.symbol;
        centered        = other.centered;
    }

    private static CsColor parseHexColor(String text, int index) {
        try {
            // Reads three two-digit hex pairs, e.g. "ff8000" gives red 255, green 128, blue 0.
            final int r = Integer.parseInt(text.substring(index, index + 2), 16);
            final int g = Integer.parseInt(text.substring(index + 2, index + 4), 16);
            final int b = Integer.parseInt(text.substring(index + 4, index + 6), 16);
            return new CsColor(r, g, b);
        } catch (NumberFormatException | IndexOutOfBoundsException e) {
            // Fewer than six characters or a non-hex digit falls back to black.
            return CsColor.BLACK;
        }
    }

    private static CsColor parseNamedColor(String text, int color) {
        // Names are matched as prefixes of the rest of the tag, so "redish" gives red, and any
        // unknown name gives black.
        text = text.substring(color);

        if (text.startsWith("white")) {
            return CsColor.WHITE;
        } else if (text.startsWith("red")) {
            return CsColor.RED;
        } else if (text.startsWith("green")) {
            return CsColor.GREEN;
        } else if (text.startsWith("blue")) {
            return CsColor.BLUE;
        } else if (text.startsWith("yellow")) {
            return CsColor.YELLOW;
        } else if (text.startsWith("magenta")) {
            return CsColor.MAGENTA;
        } else if (text.startsWith("cyan")) {
            return CsColor.CYAN;
        } else {
            return CsColor.BLACK;
        }
    }

    private static int[] indexesOf(String s, String ss) {
        // Collects non-overlapping positions in ascending order, resuming the search after each
        // match; "aaa" searched for "aa" gives only 0.
        int from = 0;
        final IntList intList = new IntList();
        while (from >= 0) {
            final int first = s.indexOf(ss, from);
            if (first >= 0) {
                intList.add(first);
                from = first + ss.length();
            } else {
                from = -1;
            }
        }
        return intList.toArray();
    }

    /**
     * The names are searched as prefixes after "<" or "</", so "<b" also finds "<br" and "<body".
     */
    private static final String HTML_TAGS[] = {
        "html", "br", "b", "i", "sub", "sup", "center", "font",
        "body", "symb", "nbsp"};

    // Entities and symbols replaced before parsing
    private static final String HTML_ENTITIES[][] = {
        {"\u2207", "<symb>\u00D1</symb>"}, // GRADIENT
        {"\u22C5", "<symb>\u00D7</symb>"}, // DOT OPERATOR
        {"&lt;", "<"}, {"&gt;", ">"},
        {"&nbsp;", "\u00A0"} // nbsp, NO-BREAK SPACE
    };

    /** Parses a string into a list of text runs, while applying
      * HTML tags. The returned HtmlTextRun objects have style and
      * contents resulting from applying the HTML transform.
      */
    public static HtmlTextRun[] parseRuns(String text) {
        // indices and tags are parallel lists: slot k of tags is the tag text that starts at slot
        // k of indices.
        final IntList indices = new IntList();
        final FlStringList tags = new FlStringList();

        // 6 is the length of "<html>".
        if (text.startsWith("<html>"))
            text = text.substring(6);

        // Translate HTML entities into something the parser can handle
        for (int i = 0; i < HTML_ENTITIES.length; i++)
            text = text.replaceAll(HTML_ENTITIES[i][0], HTML_ENTITIES[i][1]);

        // Find the positions of all opening and closing tags
        for (int i = 0; i < HTML_TAGS.length; i++) {
            String s = "<" + HTML_TAGS[i];
            indices.add(indexesOf(text, s));
        }
        for (int i = 0; i < HTML_TAGS.length; i++) {
            String s = "</" + HTML_TAGS[i];
            indices.add(indexesOf(text, s));
        }

        // Extract the html tags from their positions
        for (int i = 0; i < indices.size(); i++) {
            int beginIndex = indices.get(i);
            // The tag runs to the next '>', brackets included; with no later '>', an empty string
            // is stored as a marker.
            final int endIndex = text.indexOf('>', beginIndex);
            if (endIndex >= 0)
                tags.add(text.substring(beginIndex, endIndex + 1));
            else
                tags.add("");
        }

        // After this call, indices is read in position order, and sortindex maps each sorted slot
        // back to the slot of its tag in tags.
        final int[] sortindex = indices.sort(); // Sort indices and tags
        int textIndex = 0; // Track which part of text we are working on
        final ArrayList<HtmlTextRun> resultList = new ArrayList<HtmlTextRun>();
        // This first run receives the text before the first tag, or the style of tags at the very
        // start, e.g. "<b>x" makes it bold.
        HtmlTextRun lastRun = new HtmlTextRun();
        resultList.add(lastRun);
        for (int tagIndex = 0; tagIndex < sortindex.length; tagIndex++) {
            int i1 = indices.get(tagIndex);
            // One position can be listed twice, e.g. "<br>" under both "b" and "br". The second
            // visit finds no text before it, applies the same tag again and leaves textIndex
            // unchanged.
            String currentTag = tags.get(sortindex[tagIndex]);
            // A '<' with no later '>' is not a tag; it stays part of the text.
            if (currentTag.isEmpty())
                continue;

            // Example "a<br>b": the run gets "a", then a new run receives the break and, at the
            // end, "b".
            if (textIndex < i1) {
                lastRun.text = text.substring(textIndex, i1); // Insert text so far
                final HtmlTextRun temp = new HtmlTextRun(); // Start new text run
                temp.copyFrom(lastRun);
                resultList.add(temp);
                lastRun = temp;
            }

            // Apply tag and proceed to next one
            lastRun.applyTag(currentTag.substring(1, currentTag.length() - 1));
            // Jumps past the whole tag so its characters never become run text.
            textIndex = i1 + currentTag.length();
        }

        // If there is text left after the last tag, enter it and append 'lastRun' to the resultList
        if (textIndex < text.length())
            lastRun.text = text.substring(textIndex);
        else
            resultList.remove(lastRun); // Otherwise, remove the last one
        // An empty input, or a string with no characters after its tags, yields no trailing empty
        // run; "" gives an empty array.
        return resultList.toArray(new HtmlTextRun[0]);
    }
}
