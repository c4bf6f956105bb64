/*
 * Writes string tables as commented, tab-separated or CSV text, and builds linked-model XML by
 * merging a parsed model into a bundled link template. The two table methods are independent
 * formatters. buildModelLink parses both documents, copies chosen child texts into the template
 * through copyElementText, swaps matching PropSet blocks found with findSingleElement, stamps the
 * version and update time, and serializes the template. Whenever the model or the template cannot
 * be read, it returns its input unchanged.
 */
package com.zentaria.util.methods;

import com.zentaria.systemutils.SystemUtil;
import com.zentaria.util.classes.FileManagerUtil;
import com.zentaria.util.classes.FlVersion;
import com.zentaria.util.interfaces.FileSystemService;
import com.zentaria.util.logger.FlLogger;

import java.io.IOException;
import java.io.Writer;
import java.net.URISyntaxException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.List;
import java.util.Locale;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Helper methods for writing tables and building model links.
 *
 */
public class ModelLinkUtil {

    /**
     * Writes out a table row by row, either as commented rows, as tab
     * separated rows or as CSV rows.
     *
     * @param writer
     * @param table
     * @param isCsvTableStyle
     * @param isSpaceDelimitedTabStyle
     * @throws IOException
     */
    public static void writeTable(Writer writer, List<String[]> table, boolean isCsvTableStyle, boolean isSpaceDelimitedTabStyle) throws IOException {
        // Every row, including the last, ends with the client line separator rather than a fixed
        // "\n".
        final String CR = SystemUtil.getClientLineSeparator();
        for (String[] row : table) {
            StringBuilder line = new StringBuilder();
            // The "% " prefix is written whenever the tab flag is off, so CSV rows also get it
            // unless both flags are set.
            if (!isSpaceDelimitedTabStyle) {
                line.append("% ");
            }
            for (int i = 0; i < row.length; i++) {
                boolean suppressColon = false;
                if (isCsvTableStyle) {
                    if (i > 0) {
                        line.append(',');
                    }
                } else {
                    if (!isSpaceDelimitedTabStyle) {
                        // Commented columns start at multiples of 22 characters, counting the
                        // prefix: "% Name:" is 7 long, so 15 spaces bring column 1 to 22. A cell
                        // that already passes the next boundary gets no padding and runs straight
                        // into the next cell.
                        int minLen = i * 22;
                        while (line.length() < minLen) {
                            line.append(' ');
                        }
                    } else if (i > 0) {
                        line.append('\t');
                    }
                }
                // True only for a CSV cell that contains a comma; the cell is then wrapped in
                // double quotes.
                suppressColon = isCsvTableStyle && row[i].contains(",");
                if (suppressColon) {
                    line.append('\"');
                }
                line.append(row[i]);

                if (!isCsvTableStyle && !isSpaceDelimitedTabStyle && i == 0) {
                    // The first column of a commented row ends with a colon.
                    line.append(':');
                }
                if (suppressColon) {
                    line.append('\"');
                }
            }
            // Each row is built in full before it is written, so the writer gets one write call
            // per row.
            line.append(CR);
            writer.write(line.toString());
        }
    }

    /**
     * Computes tab-separated plain text for a table.
     *
     * @param headers The column headers.
     * @param values The table body values.
     * @return The tab-separated plain text table.
     */
    public static String toTabText(String[] headers, String[][] values) {
        StringBuilder text = new StringBuilder();
        if (headers != null) {
            if (headers.length > 0) {
                text.append(headers[0]);
            }
            // Headers are joined by tabs, and a newline follows them only when there is at least
            // one header; null headers add nothing.
            for (int i = 1; i < headers.length; ++i) {
                text.append("\t").append(headers[i]);
            }
            if (headers.length > 0) {
                text.append("\n");
            }
        }
        for (int i = 0; i < values.length; ++i) {
            if (values[i].length > 0) {
                text.append(values[i][0]);
            }
            for (int j = 1; j < values[i].length; ++j) {
                text.append("\t").append(values[i][j]);
            }
            // No newline follows the last row, and an empty row adds nothing. Headers {"a","b"}
            // with values {{"1","2"},{"3","4"}} give "a\tb\n1\t2\n3\t4".
            if (values[i].length > 0 && i != values.length - 1) {
                text.append("\n");
            }
        }
        return text.toString();
    }

    /**
     * Builds the XML of a model that links to another model, by copying
     * information from the given model XML into the link template.
     *
     * @param modelXML
     * @return the model XML string of the linkable model, or the given XML if
     * it cannot be built
     */
    public static String buildModelLink(String modelXML) {

        if (modelXML == null) {
            return modelXML;
        }

        Document originalModelDoc = XmlUtils.readDocumentFromString(modelXML);
        if (originalModelDoc == null) {
            return modelXML;
        }

        Document templateDoc = null;
        try {
            // A URISyntaxException is logged and leaves templateDoc null, which the next check
            // turns into returning the input XML.
            templateDoc = XmlUtils.readDocumentFromUri(PluginUtil.getResource("com.zentaria.util", "xml/zentariaLinkTemplate.xml").toURI().toString());
        } catch (URISyntaxException ex) {
            FlLogger.error(ex.getMessage());
        }
        if (templateDoc == null) {
            return modelXML;
        }

        Element template = templateDoc.getDocumentElement();
        Element original = originalModelDoc.getDocumentElement();

        Element compElement = XmlUtils.findDirectChildByTag(original, "ModelLink");
        String fileName = "";
        String localPath = "";
        if (compElement != null) {
            fileName = compElement.getTextContent();
            // The local path is computed only for names ending in ".mph" in any letter case;
            // otherwise it stays empty.
            if (!FlStringUtil.isNullOrEmpty(fileName)
                    && fileName.toUpperCase(Locale.ENGLISH).endsWith(".MPH")) {
                localPath = FileManagerUtil.getFileNameOf(fileName, FileSystemService.OTHER_MODEL_SCHEMES_MSG);
            }
        }

        template.setAttribute("version", FlVersion.currentFullNumericalVersion());

        copyElementText(original, template, "VersionInformation");
        copyElementText(original, template, "Entity");
        copyElementText(original, template, "Tag");
        copyElementText(original, template, "Node");
        copyElementText(original, template, "LinkType");
        // ModelLink and LocalPath take the computed values even when these are empty, overwriting
        // whatever the template holds.
        copyElementText(original, template, "ModelLink", fileName);
        copyElementText(original, template, "LocalPath", localPath);
        // The template's SDim element is kept as the anchor for inserting Current; it is null if
        // the model or the template lacks SDim.
        Element sdim = copyElementText(original, template, "SDim");
        copyElementText(original, template, "Locked");
        compElement = XmlUtils.findDirectChildByTag(original, "Current");
        // Copy the Current element before the SDim element of the template.
        if (compElement != null && sdim != null) {
            XmlUtils.copyBeforeElement(compElement, sdim);
        }
        Element userPropSet;
        // Empty PropSet elements in the model are skipped, so the template's PropSet with that id
        // stays in place.
        for (Element compEl : XmlUtils.getDirectChildrenByTag(original, "PropSet")) {
            if (XmlUtils.isEmptyElement(compEl)) {
                continue;
            }
            final String id = compEl.getAttribute("id");
            // The absolute path matches PropSet children of a root named Root; zero or several
            // matches give null, and that PropSet is not copied.
            Element propSet = findSingleElement(template, "/Root/PropSet[@id='" + id + "']");
            if (propSet != null) {
                // The model's PropSet is inserted after the template's and the template's is
                // removed, so the copy takes its position.
                userPropSet = XmlUtils.copyAfterElement(compEl, propSet);
                XmlUtils.removeElementWithComment(propSet);
                // Adjust the image properties for a linked model.
                if ("image".equals(userPropSet.getAttribute("id"))) {
                    Element imageProperty = findSingleElement(userPropSet, "Property[@name='pngfilename']");
                    if (imageProperty != null) {
                        XmlUtils.removeElementWithComment(imageProperty);
                    }
                    // linkpossible and target are changed only if the model already has them,
                    // while lockview and linkedinfo are added when missing.
                    imageProperty = findSingleElement(userPropSet, "Property[@name='linkpossible']");
                    if (imageProperty != null) {
                        imageProperty.setAttribute("value", "on");
                    }
                    imageProperty = findSingleElement(userPropSet, "Property[@name='target']");
                    if (imageProperty != null) {
                        imageProperty.setAttribute("value", "linked");
                    }
                    imageProperty = findSingleElement(userPropSet, "Property[@name='lockview']");
                    if (imageProperty != null) {
                        imageProperty.setAttribute("value", "on");
                    } else {
                        XmlUtils.appendChildElement(userPropSet, "Property", new String[]{"name", "lockview", "type", "string", "value", "on"});
                    }
                    imageProperty = findSingleElement(userPropSet, "Property[@name='linkedinfo']");
                    if (imageProperty != null) {
                        imageProperty.setAttribute("value", "");
                    } else {
                        XmlUtils.appendChildElement(userPropSet, "Property", new String[]{"name", "linkedinfo", "type", "string", "value", ""});
                    }

                }
            }
        }
        // The timestamp uses the local time in the default locale's medium date-time style.
        XmlUtils.appendChildElement(template, "UpdateTimeStamp", new String[0]).setTextContent(
                LocalDateTime.now().format(DateTimeFormatter.ofLocalizedDateTime(FormatStyle.MEDIUM)));

        String outModelXML = XmlUtils.documentToString(templateDoc);
        // Everything through the first '>' is cut off; if there is no '>', indexOf gives -1 and
        // the whole string is returned.
        return outModelXML.substring(outModelXML.indexOf('>') + 1);
    }

    /**
     * Returns null both when nothing matches and when several elements match.
     */
    private static Element findSingleElement(Element parent, String localpath) {
        Element[] elements = XmlUtils.selectElements(parent, localpath);
        if (elements.length == 1) {
            return elements[0];
        }
        return null;
    }

    /**
     * Only the first replacement text is used. Without one, a child missing from the model makes
     * the method return null and leaves the template unchanged.
     */
    private static Element copyElementText(Element original, Element template, String childTag, String... replaceText) {
        Element childElement = null;
        boolean hasReplacement = (replaceText.length > 0);
        if (!hasReplacement) {
            childElement = XmlUtils.findDirectChildByTag(original, childTag);
            if (childElement == null) {
                return null;
            }
        }
        Element templateElement = XmlUtils.findDirectChildByTag(template, childTag);
        if (templateElement != null) {
            // With a replacement the model's child is never read, so the template text is set even
            // when the model lacks that tag.
            templateElement.setTextContent(hasReplacement ? replaceText[0] : childElement.getTextContent());
        }
        return templateElement;
    }

}
