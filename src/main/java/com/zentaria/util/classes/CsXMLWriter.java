package com.zentaria.util.classes;

import com.zentaria.util.methods.FlStringUtil;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.AttributesImpl;

/**
 * An implementation of the {@link com.zentaria.util.classes.DocumentWriter} interface that writes XML
 * using {@link java.io.BufferedWriter}.
 *
 * <p>Note that newlines and indentation are included by default. Use {@link #setLineSeparator(String)} and
 * {@link #setIndentation(int)} to modify this behavior.
 *
 */
public class CsXMLWriter implements DocumentWriter {

    /**
     * Labels for the attributes.
     */
    public enum XMLAtts {
        LABEL, TAG, BIN
    }

    /**
     * Labels for the XML tags.
     */
    public enum XMLTags {
        STRING, DOUBLE, INTEGER, RECORD, OBJECT, STRINGARRAY, DOUBLEARRAY, INTEGERARRAY, OBJECTARRAY, BINARY
    }

    /**
     * Nesting level; addIndent writes indent times indentSize spaces.
     */
    private int indent = 0;
    /**
     * True while an in-line start tag waits for its end tag.
     */
    private boolean inlineOpen = false;
    protected BufferedWriter writer;
    /**
     * Stack of open non-empty tags, innermost last; endSection pops it.
     */
    protected List<String> tags;
    /**
     * Also the sequence writeRawData searches for when indenting multi-line data.
     */
    private String lineSeparator = System.lineSeparator();
    private int indentSize = 2;

    private static final char OPEN_BRACE = '{';
    private static final char CLOSE_BRACE = '}';
    /**
     * Group 1 is the text before a run, group 2 the run of two or more hyphens, and group 3
     * everything after it, which replaceDashRuns processes again.
     */
    private static final String DASH_RUN_REGEX
            = "(.*?)"
            + "([\\-]{2," + "})"  // Run of ≥ 2 ASCII hyphens
            + "(.*)";
    private static final Pattern DASH_RUN_PATTERN
            = Pattern.compile(DASH_RUN_REGEX);

    /**
     * Constructs a writer that wraps the <code>writer</code> argument.
     *
     * @param writer the writer to be wrapped
     */
    public CsXMLWriter(BufferedWriter writer) {
        this(writer, 0);
    }

    /**
     * Constructs a writer that wraps the <code>writer</code> argument. The <code>indent</code> argument is the initial
     * indentation before nested tags; the default is 0.
     *
     * @param writer the writer to be wrapped
     * @param indent the initial indent (0 is the default)
     */
    public CsXMLWriter(BufferedWriter writer, int indent) {
        this.writer = writer;
        this.tags = new ArrayList<String>();
        // Initial nesting level only; startDocument resets it to 0.
        this.indent = indent;
    }

    /**
     * Define the new string to be added at the end of each line; default is <code>System.lineSeparator()</code>.
     *
     * @param separator the separator string
     */
    public void setLineSeparator(String separator) {
        lineSeparator = separator;
    }

    /**
     * Define the indentation used for nested tags; default is 2.
     *
     * @param indentation the indentation size (number of whitespaces)
     */
    public void setIndentation(int indentation) {
        // Zero turns off both tag indentation and the indent writeRawData adds after line breaks.
        indentSize = indentation;
    }

    /**
     * Return the current indent level.
     *
     * @return the current indent level
     */
    public int getIndent() {
        return indent;
    }

    /**
     * Write XML start tag using the given {@link org.xml.sax.Attributes} object to contain the attributes.
     *
     * @param qName the tag name to be written
     * @param atts  a container for the possible attributes
     */
    public void startSection(String qName, Attributes atts) {
        startSection(qName, atts, false, false);
    }

    /**
     * Write XML empty tag.
     *
     * @param qName the tag name
     */
    public void emptySection(String qName) {
        startSection(qName, new AttributesImpl(), true, false);
    }

    /**
     * Write empty {@link XMLTags#OBJECTARRAY} tag.
     *
     * @param name String that is not used.
     */
    public void emptyObjectArray(String name) {
        emptySection(XMLTags.OBJECTARRAY.toString());
    }

    /**
     * Internal method to add indents.
     */
    protected void addIndent() {
        // An indentation of zero or less turns indenting off.
        if (indentSize > 0) {
            try {
                // indentSize spaces per level; for example, indent 3 and size 2 give 6 spaces. A
                // negative product makes the allocation throw NegativeArraySizeException.
                char[] a = new char[indentSize * indent];
                Arrays.fill(a, 0, a.length, ' ');
                writer.write(a);
            } catch (IOException ex) {
                // IOException is rethrown wrapped in an unchecked RuntimeException, as everywhere
                // in this class.
                throw new RuntimeException(ex);
            }
        }
    }

    private void writeNewline() {
        try {
            writer.write(lineSeparator);
        } catch (IOException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Write XML start tag.
     *
     * @param qName      the tag name
     * @param atts       the attributes
     * @param isEmpty    is the tag an empty tag?
     * @param inlineOpen should an open tag be included in the line?
     */
    public void startSection(String qName, Attributes atts, boolean isEmpty, boolean inlineOpen) {
        // The field, not the parameter of the same name, records an in-line start tag still
        // waiting for its end tag; no other start tag may come before that end tag.
        if (this.inlineOpen) {
            throw new RuntimeException("In-line tags cannot have child tags");
        }
        try {
            addIndent();
            writer.write('<');
            writer.write(qName);
            for (int i = 0; i < atts.getLength(); i++) {
                // An attribute whose value is null is left out entirely, name included.
                if (atts.getValue(i) != null) {
                    writer.write(' ');
                    writer.write(atts.getQName(i));
                    writer.write('=');
                    writeElementString(atts.getValue(i), true);
                }
            }
            writer.write(isEmpty ? "/>" : ">");
            // An in-line start tag keeps the line open for its text and end tag; an empty tag
            // always ends its line.
            if (!inlineOpen || isEmpty) {
                writeNewline();
            }
        } catch (IOException ex) {
            throw new RuntimeException(ex);
        }
        // Empty tags are not pushed, so they need no endSection. An in-line tag does not raise the
        // indent, which is why endSection lowers it only for block tags.
        if (!isEmpty) {
            if (inlineOpen) {
                this.inlineOpen = true;
            } else {
                indent++;
            }
            tags.add(qName);
        }
    }

    /**
     * Write XML processing instruction.
     *
     * @param qName the tag name
     * @param atts  the attributes
     */
    public void processingInstruction(String qName, Attributes atts) {
        // Unlike startSection, this neither checks for an open in-line tag nor touches the tag
        // stack.
        try {
            addIndent();
            writer.write("<?");
            writer.write(qName);
            for (int i = 0; i < atts.getLength(); i++) {
                if (atts.getValue(i) != null) {
                    writer.write(' ');
                    writer.write(atts.getQName(i));
                    writer.write('=');
                    writeElementString(atts.getValue(i), true);
                }
            }
            writer.write("?>");
            writeNewline();
        } catch (IOException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Write a String to the XML stream, doing character escape on it.
     *
     * @param s      the string to write
     * @param quoted is it quoted
     */
    protected void writeElementString(String s, boolean quoted) {
        try {
            if (quoted) {
                writer.write('\"');
            }
            writer.write(FlStringUtil.xmlEscape(s, quoted));
            if (quoted) {
                writer.write('\"');
            }
        } catch (IOException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Write the contents of an array to the XML file, writing braces around the array data. Nothing is written if
     * <code>data</code> is <code>null</code>.
     *
     * @param enumElement the element to write (type)
     * @param label       String containing the label for the element, may be <code>null</code>
     * @param data        the data to be written; each entry is escaped
     */
    private void writeArrayElement(XMLTags enumElement, String label, String[] data) {
        if (data == null) {
            return;
        }
        try {
            AttributesImpl a = new AttributesImpl();
            if (label != null) {
                a.addAttribute("", "", XMLAtts.LABEL.toString(), "CDATA", label);
            }
            // The opening brace goes on its own indented line inside the element, and the closing
            // brace follows the last entry on that same line.
            startSection(enumElement.toString(), a);
            addIndent();
            writer.write(OPEN_BRACE);
            // Entries are separated by commas; only STRINGARRAY entries are quoted, as in
            // {"a","b"}.
            String separator = "";
            for (String s : data) {
                writer.write(separator);
                separator = ",";
                writeElementString(s, enumElement.equals(XMLTags.STRINGARRAY));
            }
            writer.write(CLOSE_BRACE);
            writeNewline();
            endSection(enumElement.toString());
        } catch (IOException ioe) {
            throw new RuntimeException(ioe);
        }
    }

    /**
     * Writes simple elements to the documents such as {@link XMLTags#STRING}, {@link XMLTags#INTEGER}, or {@link
     * XMLTags#DOUBLE} elements.
     *
     * @param enumElement one of the elements mentioned above
     * @param label       String containing the label for the element, may be <code>null</code>
     * @param data        the data written; it is escaped
     */
    private void writeSimpleElement(XMLTags enumElement, String label, String data) {
        AttributesImpl attr = new AttributesImpl();
        if (label != null) {
            attr.addAttribute("", "", XMLAtts.LABEL.toString(), "CDATA", label);
        }
        // Written in-line, giving for example <DOUBLE>1.5</DOUBLE> on one line; the text is
        // escaped but not quoted.
        startSection(enumElement.toString(), attr, false, true);
        writeElementString(data, false);
        endSection(enumElement.toString());
    }

    @Override
    public void endDocument() {
        // Every started non-empty tag must be closed first. The wrapped writer is closed
        // afterwards, so nothing more can be written.
        if (tags.size() > 0) {
            throw new RuntimeException("Document ended before all tags are closed. Last tag is "
                    + "'" + tags.get(tags.size() - 1) + "'.");
        }
        try {
            writeNewline();
            writer.flush();
            writer.close();
        } catch (IOException ex) {
            throw new RuntimeException(ex);
        }
    }

    @Override
    public void endSection() {
        endSection(null);
    }

    @Override
    public void endSection(String tagName) {
        if (tags.size() == 0) {
            throw new RuntimeException("Trying to end a tag "
                    + (tagName != null ? "('" + tagName + "')" : "")
                    + "that was never started");
        }
        // The tag is popped before the name is compared, so after a mismatch exception it is
        // already gone from the stack.
        String lastTag = tags.remove(tags.size() - 1);
        if (tagName != null && !lastTag.equals(tagName)) {
            throw new RuntimeException("Trying to end a tag ('" + tagName + "') different from "
                    + "the current tag ('" + lastTag + "')");
        }
        try {
            if (inlineOpen) {
                inlineOpen = false;  // in-line tag: the end tag stays on the line of the start tag, no indent
            } else {
                // Lowered before addIndent so the end tag lines up with its start tag.
                indent--;
                addIndent();
            }
            writer.write("</");
            writer.write(lastTag);
            writer.write('>');
            writeNewline();
        } catch (IOException ex) {
            throw new RuntimeException(ex);
        }
    }

    @Override
    public void startDocument() {
        // Discards the indent given to the constructor and any open tags.
        indent = 0;
        tags = new Vector<String>();
        try {
            writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
            writeNewline();
        } catch (IOException ex) {
            throw new RuntimeException(ex);
        }
    }

    @Override
    public void startObjectArray() {
        startObjectArray(null);
    }

    @Override
    public void startObjectArray(String label) {
        AttributesImpl a = new AttributesImpl();
        if (label != null) {
            a.addAttribute("", "", XMLAtts.LABEL.toString(), "CDATA", label);
        }
        startSection(XMLTags.OBJECTARRAY.toString(), a);
    }

    @Override
    public void startRecord() {
        startRecord(null);
    }

    @Override
    public void startRecord(String label) {
        AttributesImpl a = new AttributesImpl();
        if (label != null) {
            a.addAttribute("", "", XMLAtts.LABEL.toString(), "CDATA", label);
        }
        startSection(XMLTags.RECORD.toString(), a);
    }

    @Override
    public void writeBinaryTag(String label, String tag, Object o) {
        AttributesImpl a = new AttributesImpl();
        if (label != null) {
            a.addAttribute("", "", XMLAtts.LABEL.toString(), "CDATA", label);
        }
        if (tag != null) {
            a.addAttribute("", "", XMLAtts.TAG.toString(), "CDATA", tag);
        }
        // BIN is added only when tag is non-null, and o must then be non-null for toString.
        if (tag != null) {
            a.addAttribute("", "", XMLAtts.BIN.toString(), "CDATA", o.toString());
        }
        // Written as an empty element, so nothing is pushed and no endSection is needed.
        startSection(XMLTags.BINARY.toString(), a, true, false);
    }

    @Override
    public void writeDouble(double value) {
        writeSimpleElement(XMLTags.DOUBLE, null, String.valueOf(value));
    }

    @Override
    public void writeDoubleArray(double[] data) {
        writeArrayElement(XMLTags.DOUBLEARRAY, null, data == null ? null : FlStringUtil.valueOf(data));
    }

    @Override
    public void writeInt(int value) {
        writeSimpleElement(XMLTags.INTEGER, null, String.valueOf(value));
    }

    @Override
    public void writeIntArray(int[] data) {
        writeArrayElement(XMLTags.INTEGERARRAY, null, data == null ? null : FlStringUtil.valueOf(data));
    }

    /**
     * Write data directly to the document, thereby using properly XML-escaped data from the caller.
     *
     * @param rawData the raw data written
     */
    @Override
    public void writeRawData(String rawData) {
        writeRawData(rawData, true);
    }

    /**
     * Write data directly to the document without escaping, adding the current indent after each line separator
     * in the data if requested.
     *
     * @param rawData      the raw data
     * @param escapeRawXml if <code>true</code>, the current indent is added after each line separator
     */
    public void writeRawData(String rawData, boolean escapeRawXml) {
        String valueToWrite = rawData;
        try {
            // With indentation off, the data is written exactly as given. It is never escaped, so
            // it must already be valid XML.
            if (escapeRawXml && indentSize > 0) {
                // Each line separator in the data is followed by the current indent. The target
                // length is the separator plus indent times indentSize; for example, indent 2,
                // size 2 and "\n" give 5. Data that uses other line endings gets no indent.
                valueToWrite = valueToWrite.replace(lineSeparator, FlStringUtil.addBlanks(indent * indentSize + lineSeparator.length(), lineSeparator));
            }
            writer.write(valueToWrite);
        } catch (IOException ex) {
            throw new RuntimeException(ex);
        }
    }

    @Override
    public void writeRawText(String rawText) {
        try {
            // Escaped as element text, with no indent and no line separator.
            writer.write(FlStringUtil.xmlEscape(rawText, false));
        } catch (IOException ex) {
            throw new RuntimeException(ex);
        }
    }

    @Override
    public void writeString(String value) {
        writeSimpleElement(XMLTags.STRING, null, value);
    }

    @Override
    public void writeStringArray(String[] data) {
        writeArrayElement(XMLTags.STRINGARRAY, null, data);
    }

    /**
     * Writes two-dimensional string array and throws {@link RuntimeException} since not supported by XML writer.
     *
     * @param values the [x][y] string data to be written
     */
    @Override
    public void writeDoubleStringArray(String[][] values) {
        // Always throws, because this writer has no form for two-dimensional arrays.
        throw new RuntimeException("Tag not supported by writer");
    }


    public void startSection(String qName, String... pairs) {
        startSection(qName, false, pairs);
    }

    /**
     * Start a new element.
     *
     * @param qName      the tag name
     * @param inlineOpen should an open tag be included in the line?
     * @param pairs      attribute names and values, alternating
     */
    public void startSection(String qName, boolean inlineOpen, String... pairs) {
	AttributesImpl atts = new AttributesImpl();
	// pairs must have even length; an odd count throws ArrayIndexOutOfBoundsException on the last
	// name. A null value drops that attribute from the output.
	for (int i = 0; i < pairs.length; i+=2)
	    atts.addAttribute("", "", pairs[i], "CDATA", pairs[i+1]);
        startSection(qName, atts, false, inlineOpen);
    }

    public void writeElement(String qName, String... pairs) {
        AttributesImpl atts = new AttributesImpl();
        for (int i = 0; i < pairs.length; i+=2)
            atts.addAttribute("", "", pairs[i], "CDATA", pairs[i+1]);
        startSection(qName, atts, true, false);
    }

    /**
     * A call with exactly one string after qName binds here rather than to the varargs overload,
     * so that string becomes text content, not an attribute.
     */
    public void writeElement(String qName, String content) {
        writeElement(qName, new String[] {}, content);
    }

    public void writeParsedElement(String qName, String content) {
        writeParsedElement(qName, new String[] {}, content);
    }

    /**
     * Write a complete element with text content.
     * 
     * @param qName   the tag name
     * @param pairs   attribute names and values, alternating
     * @param content the text content
     */
    public void writeElement(String qName, String[] pairs, String content) {
        AttributesImpl atts = new AttributesImpl();
        for (int i = 0; i < pairs.length; i+=2)
            atts.addAttribute("", "", pairs[i], "CDATA", pairs[i+1]);
        // In-line start, escaped content, then the end tag on the same line.
        startSection(qName, atts, false, true);
        writeElementString(content, false);
        endSection(qName);
    }

    /**
     * Write a complete element with text content that should have formatting added.
     * 
     * <p> 
     * In contrast to {@link #writeElement} this method does not do
     * any escaping. The contents can be multi-line, with indents, and the proper indent, as used for
     * to indicate a nesting, will be added at the line breaks.
     * 
     * @param qName   the tag name
     * @param pairs   attribute names and values, alternating
     * @param content the text content
     */
    public void writeParsedElement(String qName, String[] pairs, String content) {
        AttributesImpl atts = new AttributesImpl();
        for (int i = 0; i < pairs.length; i+=2)
            atts.addAttribute("", "", pairs[i], "CDATA", pairs[i+1]);
        // The content is not escaped. Its line breaks get the current indent, which for this
        // in-line tag is the level of the start tag itself.
        startSection(qName, atts, false, true);
        writeRawData(content);
        endSection(qName);
    }

    /**
     * Writes a DOCTYPE declaration with the given content.
     *
     * @param dtd the content of the declaration
     */
    public void writeDTD(String dtd) {
        try {
            addIndent();
            writer.write("<!DOCTYPE ");
            // Raised around writeRawData so continuation lines of the declaration sit one level
            // deeper than <!DOCTYPE; dtd is written unescaped.
            indent++;
            writeRawData(dtd);
            indent--;
            writer.write('>');
            writeNewline();
        } catch (IOException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Writes the given string to a XML declaration
     *
     * @param type  The name of the declaration
     * @param name  Content of the "name" attribute
     * @param value Content of the "value" attribute
     */
    public void writeDeclaration(String type, String name, String value) {
        try {
            // No indent and no escaping, so value must not contain a double quote.
            writer.write("<?" + type + " " + name + "=\"" + value + "\"?>");
            writeNewline();
        } catch (IOException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Writes the given string to a XML comment line such that runs of two or more ASCII hyphens in it are
     * replaced with U+2212 Minus Signs to avoid the invalid XML sequence “--”.
     *
     * @param value Content of the comment
     */
    public void writeCommentLine(String value) {
        try {
            // value must be non-null; surrounding whitespace is trimmed before dash runs are
            // replaced.
            String comment = formatComment(value.trim());
            addIndent();
            writer.write("<!-- " + comment + " -->");
            writeNewline();
        } catch (IOException ex) {
            throw new RuntimeException(ex);
        }
    }

    // Replaces runs of ≥ 2 hyphen-minus by Minus Signs
    private static String formatComment(String comment) {
        // matches() tests the whole string, so only strings that fit the pattern from start to end
        // are rewritten; all others are returned unchanged.
        if ("".equals(comment) || !comment.matches(DASH_RUN_REGEX)) {
            return comment;
        }
        StringBuffer sb = new StringBuffer();
        replaceDashRuns(sb, comment).appendTail(sb);
        return sb.toString();
    }

    // Replaces runs of ≥ 2 hyphen-minus by Minus Signs
    private static Matcher replaceDashRuns( StringBuffer sb, String comment) {
        // The last group is greedy, so find() matches once per call. Group 1 is appended by hand,
        // appendReplacement then adds only the minus signs for group 2, and the recursion handles
        // group 3 before the outer tail is appended. For "a--b---c" this gives "a−−b−−−c".
        Matcher m = DASH_RUN_PATTERN.matcher(comment);
        while (m.find()) {
            sb.append(m.group(1));  // Append string up to dash/hyphen-minus
            m.appendReplacement(sb, toMinusSigns(m.group(2)));  // Replace run of ≥ 2 hyphen-minus
            replaceDashRuns(sb, m.group(3)).appendTail(sb);  // Recursion to process remaining comment
        }
        return m;
    }

    // Converts a string of ASCII hyphens to a string of Minus Signs.
    private static String toMinusSigns(String dashes) {
        // Keeps the run length, so "---" becomes three U+2212 signs. The result holds no $ or
        // backslash, so appendReplacement takes it literally.
        return dashes.replace('-', '\u2212');
    }

    public void flush() {
        try {
            // Only flushes; the writer stays open, unlike after endDocument.
            writer.flush();
        } catch (IOException ex) {
            throw new RuntimeException(ex);
        }
    }
}
