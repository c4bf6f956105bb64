package com.zentaria.util.methods;

import com.zentaria.util.classes.CsAbstractPlugin;
import com.zentaria.util.classes.FlStringList;
import com.zentaria.util.classes.LocalFileService;
import com.zentaria.util.interfaces.FileSystemService;
import com.zentaria.util.internal.CsPlugin;
import com.zentaria.util.logger.FlLogger;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class XmlUtils {

    /** Tag name often used as resource description in descriptor Xml-files */
    public static final String DESCRIPTION_TAG = "description";
    /** The default indentation level in the output from the Xml-transformers */
    public static final int DEFAULT_INDENT = 2;

    private static final DocumentBuilderFactory documentBuilderFactory;
    private static final TransformerFactory transformerFactory;
    /**
     * Not final because each transformer is assigned inside a try block. A field stays null if its
     * stylesheet fails to build.
     */
    private static Transformer textTransformer, hrefTransformer;

    static {
        documentBuilderFactory = DocumentBuilderFactory.newInstance();
        documentBuilderFactory.setNamespaceAware(true);
        documentBuilderFactory.setValidating(false);
        try {
            // With validation off, a DOCTYPE that names an external DTD is not fetched. If the
            // parser does not recognise a feature, the exception is ignored and the factory keeps
            // its defaults, so class loading goes on.
            documentBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd",
                                              false);
            documentBuilderFactory.setFeature("http://javax.xml.XMLConstants/feature/secure-processing", true);
        } catch (ParserConfigurationException e) {
        }
        
        transformerFactory = TransformerFactory.newInstance();
        try {
            transformerFactory.setFeature("http://javax.xml.XMLConstants/feature/secure-processing", true);
        } catch (TransformerConfigurationException e) {
            // Failing here aborts class initialization, so every later use of XmlUtils fails with
            // an initialization error.
            throw new IllegalStateException("Failed to enable secure processing.", e);
        }
        try {
            // Text stylesheet. Each text node is written unescaped and followed by a line feed, so
            // "<a>x<b>y</b></a>" gives "x\ny\n". Documents read through the file and URI loaders
            // have already lost their whitespace-only text nodes, so indentation adds no empty
            // lines.
            textTransformer = transformerFactory.newTransformer(new StreamSource(new StringReader(
                    "<xsl:stylesheet xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\" version=\"1.0\">" +
                    "  <xsl:template match=\"/\" xml:space=\"preserve\">" +
                    "    <xsl:copy>" +
                    "      <xsl:apply-templates select=\"@*|node()\"/>" +
                    "    </xsl:copy>" +
                    "  </xsl:template>" +
                    "  <xsl:output method=\"text\" encoding=\"UTF-8\"/>" +
                    "  <xsl:template match=\"//text()\">" +
                    "    <xsl:value-of select=\".\" disable-output-escaping=\"yes\"/>" +
                    "    <xsl:text>&#10;</xsl:text>" +
                    "  </xsl:template>" +
                    "</xsl:stylesheet>")));
        } catch (Throwable ex) {
            // The failure is only logged. textTransformer stays null, and serializeTextContent
            // then throws NullPointerException, which the extract methods do not catch.
            FlLogger.error("Failed to initialize xmlTextContentsTransformer.", ex);
        }
        try {
            // Href stylesheet. Elements without href only recurse into their child elements, so no
            // text is ever written. An element with href writes its value and a line feed but does
            // not descend, so an href nested inside another href element is not reported. Example:
            // <a href="x"><b href="y"/></a><c href="z"/> gives "x\nz\n". The href template takes
            // precedence over "*" because a pattern with a predicate has the higher default
            // priority.
            hrefTransformer = transformerFactory.newTransformer(new StreamSource(new StringReader(
                    "<xsl:stylesheet xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\" version=\"1.0\">" +
                    "  <xsl:template match=\"*\">" +
                    "    <xsl:copy>" +
                    "      <xsl:apply-templates select=\"*\"/>" +
                    "    </xsl:copy>" +
                    "  </xsl:template>" +
                    "  <xsl:output method=\"text\" encoding=\"UTF-8\"/>" +
                    "  <xsl:template match=\"//*[@href]\">" +
                    "    <xsl:value-of select=\"./@href\"/>" +
                    "    <xsl:text>&#10;</xsl:text>" +
                    "  </xsl:template>" +
                    "</xsl:stylesheet>")));
        } catch (Throwable ex) {
            // As with the text stylesheet, the failure is only logged. hrefTransformer stays null,
            // and serializeHrefs then throws NullPointerException, which the extract methods do
            // not catch.
            FlLogger.error("Failed to initialize xmlHrefAttrTransformer.", ex);
        }
        
    }
    /**
     * One factory is shared by all XPath evaluations in this class.
     */
    private static final XPathFactory xPathFactory = XPathFactory.newInstance();

    /**
     * Create a new {@link DocumentBuilder} object configured according to the current settings of
     * the document builder factory <code>documentBuilderFactory</code>. See also
     * <code>DocumentBuilderFactory.newDocumentBuilder</code>.
     * 
     * @return a DocumentBuilder object (never <code>null</code>)
     * @throws ParserConfigurationException
     */
    public static DocumentBuilder createDocumentBuilder() throws ParserConfigurationException {
        // Each call gets a new builder from the shared factory, so no builder instance is shared
        // between callers.
        return documentBuilderFactory.newDocumentBuilder();
    }

    /**
     * Create an empty XML document. On errors, null is returned.
     * 
     * @return An empty XML document, or <code>null</code> on errors.
     */
    public static Document createEmptyDocument() {
        // A configuration failure is swallowed without logging, and null is returned.
        Document emptyDoc = null;
        try {
            DocumentBuilder builder = documentBuilderFactory.newDocumentBuilder();
            emptyDoc = builder.newDocument();
        } catch (ParserConfigurationException e) {
        }
        return emptyDoc;
    }

    

    /**
     * Read Xml-document from {@link String} and return it as a {@link Document} object. On errors,
     * the null object is returned.
     * 
     * @param xmlAsString The Xml-document as a {@link String}.
     * @return XML-document as a {@link Document} or the null object on errors.
     */
    public static Document readDocumentFromString(String xmlAsString) {
        // Empty input returns null without logging; parse failures below are logged.
        if (FlStringUtil.isNullOrEmpty(xmlAsString)) {
            return null;
        }
        Document xmlDocument = null;
        try {
            xmlDocument = parseDocumentFromString(xmlAsString);
        } catch (Throwable ex) {
            FlLogger.error("Failed to read XML document from string.", ex);
        }
        return xmlDocument;
    }

    /**
     * Read Xml-document from {@link String} and return it as a {@link Document} object.
     * 
     * @param xmlAsString The Xml-document as a {@link String}.
     * @return XML-document as a {@link Document}.
     * @throws SAXException
     * @throws IOException
     * @throws ParserConfigurationException
     */
    public static Document parseDocumentFromString(String xmlAsString) throws SAXException,
            IOException, ParserConfigurationException {
        Document xmlDocument = null;
        // The string is encoded as UTF-8 bytes and the parser decodes those bytes. A declaration
        // naming another encoding makes non-ASCII characters decode differently. Unlike the file
        // and URI loaders, whitespace-only text nodes are kept.
        try (ByteArrayInputStream bais = new ByteArrayInputStream(xmlAsString.getBytes(StandardCharsets.UTF_8))) {
            DocumentBuilder builder = documentBuilderFactory.newDocumentBuilder();
            xmlDocument = builder.parse(new InputSource(bais));
        }
        return xmlDocument;
    }

    /**
     * Read Xml-document from a {@link File} and return it as a {@link Document} object. On errors,
     * the null object is returned.
     * 
     * @param xmlFile The Xml-document as a {@link File} object.
     * @return XML-document as a {@link Document} or the null object on errors.
     */
    public static Document readDocumentFromFile(File xmlFile) {
        if (xmlFile == null) {
            return null;
        }
        Document xmlDocument = null;
        try {
            xmlDocument = parseDocumentFromFile(xmlFile);
        } catch (SAXException e) {
            FlLogger.error("Failed to read document from file.", e);
        } catch (IOException ex) {
            FlLogger.error("Failed to read XML-file.", ex);
        }
        return xmlDocument;
    }

    /**
     * Read Xml-document from a {@link File} and return it as a {@link Document} object.
     * 
     * @param xmlFile The Xml-document as a {@link File} object.
     * @return XML-document as a {@link Document}.
     * @throws SAXException
     * @throws IOException
     * @throws IllegalArgumentException if <code>xmlFile</code> is <code>null</code>.
     */
    public static Document parseDocumentFromFile(File xmlFile) throws IllegalArgumentException,
            SAXException, IOException {
        // Parsing goes through the file's URI, so the document gets a base location and
        // whitespace-only text nodes are removed.
        return loadDocumentFromUri(xmlFile.toURI().toString(), true);
    }

    /**
     * Read Xml-document from a {@link Path} and return it as a {@link Document} object. On errors,
     * the null object is returned.
     * 
     * @param path Xml-document path.
     * @return XML-document as a {@link Document} or the null object on errors.
     */
    public static Document readDocumentFromPath(Path path) {
        // A missing file yields null without logging. A parse failure is logged at the same level
        // as other errors here.
        if (path == null || !Files.exists(path)) {
            return null;
        }
        Document xmlDocument = null;
        try {
            xmlDocument = parseDocumentFromPath(path);
        } catch (Throwable ex) {
            // Any Throwable, not only parse errors, is logged and turned into null.
            FlLogger.error("Failed to read document from path '" + path.toString() + "'.", ex);
        }
        return xmlDocument;
    }

    /**
     * Read Xml-document from a {@link Path} and return it as a {@link Document} object.
     * 
     * @param path The Xml-document as a {@link Path} object.
     * @return XML-document as a {@link Document}.
     * @throws IOException
     * @throws SAXException
     * @throws ParserConfigurationException
     * @throws IllegalArgumentException if <code>path</code> is <code>null</code>.
     */
    public static Document parseDocumentFromPath(Path path) throws IOException, SAXException,
            ParserConfigurationException {
        if (path == null) {
            throw new IllegalArgumentException("Path argument is null.");
        }
        Document xmlDocument = null;
        // Whitespace-only text nodes are kept here, unlike in parseDocumentFromFile and
        // parseDocumentFromUri.
        try (InputStream is = Files.newInputStream(path)) {
            DocumentBuilder db = documentBuilderFactory.newDocumentBuilder();
            xmlDocument = db.parse(new InputSource(is));
        }
        return xmlDocument;
    }

    /**
     * Read Xml-document from a URI and return it as a {@link Document} object. On errors, the null
     * object is returned.
     * 
     * @param xmlFileUri The URI of the Xml-document.
     * @return XML-document as a {@link Document} or the null object on errors
     */
    public static Document readDocumentFromUri(String xmlFileUri) {
        if (xmlFileUri == null) {
            return null;
        }
        Document xmlDocument = null;
        try {
            xmlDocument = loadDocumentFromUri(xmlFileUri, true);
        } catch (SAXException e) {
            FlLogger.error("Failed to retrieve document from URI.", e);
        } catch (IOException ex) {
            FlLogger.error("An error occurred when trying to read document from URI.", ex);
        }
        return xmlDocument;
    }
    
    /**
     * Parse a URI and return it as a {@link Document} object.
     * 
     * @param xmlFileUri The URI of the Xml-document.
     * @return XML-document as a {@link Document}.
     * @throws IllegalArgumentException if <code>uri</code> is <code>null</code>.
     * @throws SAXException
     * @throws IOException
     */
    public static Document parseDocumentFromUri(String xmlFileUri) throws IllegalArgumentException, SAXException, IOException {
        return loadDocumentFromUri(xmlFileUri, true);
    }

    /**
     * Load a XML-document from an <code>uri</code>.
     * 
     * @param uri
     * @param trimWhitespace If <code>true</code>, remove nodes containing only whitespace
     *            characters from the Xml document.
     * @return The parsed Xml document.
     * @throws IllegalArgumentException if <code>uri</code> is <code>null</code>.
     * @throws SAXException
     * @throws IOException
     */
    public static Document loadDocumentFromUri(String uri, boolean trimWhitespace) 
            throws IllegalArgumentException, SAXException, IOException {
        if (uri == null) {
            throw new IllegalArgumentException("URI is null.");
        }
        Document xmlDocument = null;
        try {
            DocumentBuilder builder = documentBuilderFactory.newDocumentBuilder();
            // Parse and I/O errors propagate to the caller. Only a builder configuration failure
            // is logged, and it yields null.
            xmlDocument = builder.parse(uri);
            // Trimming runs on the parsed tree, so the blank-node removal below applies to every
            // document loaded with trimWhitespace set.
            if (trimWhitespace) {
                removeBlankTextNodes(xmlDocument);
            }
        } catch (ParserConfigurationException e) {
            FlLogger.error("Failed to read XML document from URI '" + uri + "'.", e);
        }
        return xmlDocument;
    }

    /**
     * Save document to the <code>xmlFile</code> file.
     * 
     * @param xmlFile The file to save to.
     * @param xmlDocument The document to be saved.
     * @return <code>true</code> if the file was saved successfully, <code>false</code> otherwise.
     */
    public static boolean saveDocumentToFile(File xmlFile, Document xmlDocument) {
        if (xmlFile != null) {
            return saveDocumentToFileStore(xmlFile.getAbsolutePath(), xmlDocument, DEFAULT_INDENT,
                                           false);
        }
        return false;
    }

    /**
     * Save an XML document to an XML-file with the name <code>filePath</code>.
     * 
     * @param filePath The path of the file to create.
     * @param xmlDocument The Xml-document to save.
     * @return true if the file was saved, otherwise false.
     */
    public static boolean saveDocumentToFileName(String filePath, Document xmlDocument) {
        return saveDocumentNamedWithIndent(filePath, xmlDocument, DEFAULT_INDENT);
    }

    /**
     * Save an XML document to an XML-file with the name <code>filePath</code> with the indentation
     * level <code>indent</code>.
     * 
     * @param filePath The path of the file to create.
     * @param xmlDocument The Xml-document to save.
     * @param indent The number of spaces to use for indentation in the Xml-file.
     * @return True if the xml document was saved, otherwise false.
     */
    public static boolean saveDocumentNamedWithIndent(String filePath, Document xmlDocument, int indent) {
        return saveDocumentToFileStore(filePath, xmlDocument, indent, true);
    }

    private static boolean saveDocumentToFileStore(String filePath, Document xmlDocument,
            int indent, boolean useFileStore) {
        // A true flag uses LocalFileService.getInstance() and passes the written file to saveFile
        // afterwards. A false flag, which is what saveDocumentToFile uses, goes through
        // getSecondaryInstance() and skips saveFile.
        FileSystemService fileService = useFileStore ? LocalFileService.getInstance()
                : LocalFileService.getSecondaryInstance();
        try {
            String localFileName = fileService.getLocalizedFileName(filePath,
                                                                    FileSystemService.NO_CONTEXT_SCHEMES_MSG);
            // If the service refuses the copy, false is returned without logging.
            if (fileService.canCopyFile(localFileName, FileSystemService.NO_CONTEXT_SCHEMES_MSG)) {
                File file = fileService.getCachedFile(filePath,
                                                      FileSystemService.NO_CONTEXT_SCHEMES_MSG);
                // The document must be written to the cached file before saveFile reads it.
                writeFormattedDocument(file.toPath(), xmlDocument, indent);
                if (useFileStore) {
                    fileService.saveFile(file, filePath,
                                         FileSystemService.NO_CONTEXT_SCHEMES_MSG);
                }
                return true;
            }
        } catch (Exception ex) {
            CsPlugin.log(CsAbstractPlugin.LogLevel.WARNING, "Failed to save XML-file: " + filePath, ex);
        }
        return false;
    }

    /**
     * Save an XML document to a file specified by a {@link Path} <code>path</code> using the
     * default number of indents.
     * 
     * @param path The path of the file to save the document to.
     * @param xmlDocument The XML document to save.
     * @return <code>true</code> if the file was saved successfully, <code>false</code> otherwise.
     */
    public static boolean saveDocumentToPath(Path path, Document xmlDocument) {
        return saveDocumentToPathWithIndent(path, xmlDocument, DEFAULT_INDENT);
    }

    /**
     * Save an XML document to a file specified by a {@link Path} <code>path</code> with
     * <code>indent</code> number of indents.
     * 
     * @param path The path of the file to save the document to.
     * @param xmlDocument The XML document to save.
     * @param indent The number of indents to use in the file.
     * @return <code>true</code> if the file was saved successfully, <code>false</code> otherwise.
     */
    public static boolean saveDocumentToPathWithIndent(Path path, Document xmlDocument, int indent) {
        try {
            // Writes straight to path without a file service. Any failure is logged and yields
            // false.
            writeFormattedDocument(path, xmlDocument, indent);
        } catch (Exception ex) {
            CsPlugin.log(CsAbstractPlugin.LogLevel.WARNING, "Failed to save XML-file: " + path, ex);
            return false;
        }
        return true;
    }

    private static void writeFormattedDocument(Path filePath, Document xmlDocument, int indent)
            throws TransformerConfigurationException, TransformerException, IOException {
        
        final String formattingTemplate = "<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\" xmlns:xslt=\"http://xml.apache.org/xslt\">\n" +
                "  <xsl:template match=\"//*[child::text()]\">\n" +
                "    <xsl:copy>\n" +
                "      <xsl:attribute name=\"xml:space\">preserve</xsl:attribute>\n" +
                "      <xsl:apply-templates select=\"@*|node()\"/>\n" +
                "   </xsl:copy>\n" +
                "  </xsl:template>\n" +
                "  <xsl:template match=\"@*|node()\">\n" +
                "    <xsl:copy>\n" +
                "      <xsl:apply-templates select=\"@*|node()\"/>\n" +
                "    </xsl:copy>\n" +
                "  </xsl:template>\n" +
                "  <xsl:output method=\"xml\"" + (indent >= 0 ? (" indent=\"yes\" xslt:indent-amount=\"" + indent + "\"") : "") + "/>\n" +
                "</xsl:stylesheet>";
        
        // Identity transform that marks elements holding text with xml:space="preserve" so that
        // indentation leaves their text untouched; the marker is stripped from the output below.
        Transformer transformer = transformerFactory.newTransformer(new StreamSource(new StringReader(formattingTemplate)));

        DOMSource source = new DOMSource(xmlDocument);
        StringWriter writer = new StringWriter();
        transformer.transform(source, new StreamResult(writer));

        // The serializer puts the XML declaration and the root element on one line. The first
        // "?><" is split with the platform line separator. The replace then removes every `
        // xml:space="preserve"` in the output, including one that the document already carried,
        // not only the markers the template added.
        Files.write(filePath, writer.toString()
                                    .replaceFirst("\\?><", "?>" + System.lineSeparator() + "<")
                                    .replace(" xml:space=\"preserve\"", "")
                                    .getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Requires textTransformer to have been built in the static initializer.
     */
    private static String serializeTextContent(Document xmlDocument) throws TransformerException {
        StringWriter writer = new StringWriter();
        DOMSource source = new DOMSource(xmlDocument);
        StreamResult result = new StreamResult(writer);
        textTransformer.transform(source, result);
        return writer.toString();
    }

    /**
     * Requires hrefTransformer to have been built in the static initializer.
     */
    private static String serializeHrefs(Document xmlDocument) throws TransformerException {
        StringWriter writer = new StringWriter();
        DOMSource source = new DOMSource(xmlDocument);
        StreamResult result = new StreamResult(writer);
        hrefTransformer.transform(source, result);
        return writer.toString();
    }

    /**
     * Extract the text contents from the specified XML-file. All XML tags in the file are simply
     * removed and each text node is followed by a line break.
     * There exists an analogous method that operates on a {@link Document} object instead
     * accepting file objects. In case of problems parsing the file, the null object is returned to
     * the caller.
     * 
     * @param xmlFile File to extract text from.
     * @return The in-between text in the input file.
     */
    public static String extractTextFromFile(File xmlFile) {
        String textContent = null;
        // This goes through the file loader, so whitespace-only text nodes are removed before
        // extraction. A failed read gives null without a second log entry.
        Document xmlDocument = XmlUtils.readDocumentFromFile(xmlFile);
        if (xmlDocument != null) {
            try {
                textContent = serializeTextContent(xmlDocument);
            } catch (TransformerException e) {
                FlLogger.error("Failed to extract text content from the file '"
                        + xmlFile.getAbsolutePath() + "'.", e);
            }
        }
        return textContent;
    }

    /**
     * Extract the text contents from the specified XML-document. All XML tags are simply removed
     * and each text node is followed by a line break.
     * There exists an analogous method that operates on a {@link File} object instead accepting
     * xml-document objects. In case of problems transforming the document, the null object is
     * returned to the caller.
     * 
     * @param xmlDocument Document to extract text from.
     * @return The text contents in the input document.
     */
    public static String extractTextFromDocument(Document xmlDocument) {
        String textContent = null;
        if (xmlDocument != null) {
            try {
                textContent = serializeTextContent(xmlDocument);
            } catch (TransformerException e) {
                FlLogger.error("Failed to extract text content from document.", e);
            }
        }
        return textContent;
    }

    /**
     * Extract 'href' attribute values from an Xml-file.
     * 
     * @param xmlFile The Xml-file to extract 'href' attributes from.
     * @return The value of 'href' attribute values in <code>xmlFile</code>, or <code>null</code> if
     *         no data could be extracted. The returned string is newline separated list of the
     *         values. An empty string signals that no values were extracted.
     */
    public static String extractHrefsFromFile(File xmlFile) {
        String hrefText = null;
        // A failed read returns null. An empty string means the document was read but holds no
        // href attributes.
        Document xmlDocument = readDocumentFromFile(xmlFile);
        if (xmlDocument != null) {
            try {
                hrefText = serializeHrefs(xmlDocument);
            } catch (TransformerException e) {
                FlLogger.error("Failed to extract 'href' attribute values from XML-file '" + xmlFile
                        + "'.", e);
            }
        }
        return hrefText;
    }

    /**
     * Extract 'href' attribute values from an Xml-document.
     * 
     * @param xmlDocument The Xml document to extract 'href' attributes from.
     * @return The value of 'href' attribute values in <code>xmlDocument</code>, or
     *         <code>null</code> if no data could be extracted. The returned string is newline
     *         separated list of the values. An empty string signals that no values were extracted.
     */
    public static String extractHrefsFromDocument(Document xmlDocument) {
        String hrefText = null;
        if (xmlDocument != null) {
            try {
                hrefText = serializeHrefs(xmlDocument);
            } catch (TransformerException e) {
                FlLogger.error("Failed to extract 'href' attribute values from document.", e);
            }
        }
        return hrefText;
    }

    /**
     * Transform the <xml> document to a plain string. On errors, the null object is returned.
     * 
     * @param xmlDocument The input Xml-document.
     * @return The resulting plain string or null if transformation of <code>xmlDocument</code>
     *         failed.
     */
    public static String documentToString(Document xmlDocument) {
        if (xmlDocument != null) {
            StringWriter sw = new StringWriter();
            try {
                // The identity transformer uses default output settings: an XML declaration and no
                // indentation.
                transformerFactory.newTransformer().transform(new DOMSource(xmlDocument),
                                                              new StreamResult(sw));
            } catch (TransformerException e) {
                FlLogger.error("Failed to convert XML document to string.", e);
                return null;
            }
            return sw.toString();
        }
        return null;
    }

    /**
     * Get the attribute name/value pairs from an Xml-element.
     * 
     * @param xmlElement Source element.
     * @return The attribute name/value pairs in a {@link String} array.
     */
    public static String[] getAttributeNamesAndValues(Element xmlElement) {
        NamedNodeMap attributes = xmlElement.getAttributes();
        int len = attributes.getLength();
        FlStringList flSL = new FlStringList(2 * len);
        for (int i = 0; i < len; i++) {
            Node attrNode = attributes.item(i);
            // The qualified name is used. With the namespace-aware parser, xmlns declarations also
            // appear as attributes. Pairs follow NamedNodeMap order; for a="1" b="2" the result is
            // {"a","1","b","2"}.
            flSL.add(attrNode.getNodeName());
            flSL.add(attrNode.getNodeValue());
        }
        return flSL.toArray();
    }

    /**
     * Get the attribute names from an Xml-element.
     * 
     * @param xmlElement Source element of which to obtain attribute names.
     * @return The attribute names in a {@link List}.
     */
    public static List<String> getAttributeNameList(Element xmlElement) {
        NamedNodeMap attributes = xmlElement.getAttributes();
        int len = attributes.getLength();
        List<String> nameList = new ArrayList<>(len);
        for (int i = 0; i < len; i++) {
            Node node = attributes.item(i);
            nameList.add(node.getNodeName());
        }
        return nameList;
    }

    /**
     * Get the attribute names from an Xml-element.
     * 
     * @param xmlElement Source element of which to obtain the attribute names.
     * @return The attribute names in an array.
     */
    public static String[] getAttributeNameArray(Element xmlElement) {
        List<String> attributes = getAttributeNameList(xmlElement);
        return attributes.toArray(new String[0]);
    }

    /**
     * Get the attribute values by attribute names given by
     * {@link #getAttributeNameArray(Element)}.
     * 
     * @param xmlElement Source element.
     * @return The attribute values in a {@link String} array.
     */
    public static String[] getAttributeValuesByName(Element xmlElement) {
        NamedNodeMap attributes = xmlElement.getAttributes();
        String[] names = getAttributeNameArray(xmlElement);
        FlStringList values = new FlStringList(names.length);
        for (String name : names) {
            // Values follow the order of getAttributeNameArray, so index i of both arrays belongs
            // to the same attribute.
            values.add(attributes.getNamedItem(name).getNodeValue());
        }
        return values.toArray();
    }

    /**
     * Add the specified attribute name/value pairs to the element.
     * 
     * @param xmlElement The destination element.
     * @param attributeNameValuePairs Array with the name/value pairs of an arbitrary number of
     *            attributes. The array must consist of pairs of strings where the first item in the
     *            pair designates the attribute name and second item the attribute value,
     *            respectively. The length of the array must thus be an even number.
     * @throws RuntimeException if the argument attributeNameValuePairs length is odd.
     */
    public static void setAttributePairs(Element xmlElement, String[] attributeNameValuePairs) {
        int len = attributeNameValuePairs.length;
        // The length must be even; {"a","1","b"} is rejected before any attribute is set. A null
        // array throws NullPointerException when its length is read.
        if (len % 2 == 1) {
            throw new RuntimeException("Attribute name/value pairs array not of even length.");
        }
        for (int i = 0; i < len; i += 2) {
            // A repeated name overwrites the earlier value, so the last pair wins.
            xmlElement.setAttribute(attributeNameValuePairs[i], attributeNameValuePairs[i + 1]);
        }
    }

    /**
     * Create an Xml-element in the <code>document</code> document with name <code>elementName</code>
     * . Then add the attribute name/value pairs contained in <code>attributes</code> to the new
     * element.
     * 
     * @param document The Document in which the new element is to be created. The document is
     *            referenced since it is needed as the owner of the new element.
     * @param elementName The name of the element to be created.
     * @param attributeNameValuePairs A list of name/value pairs to set as the Xml-element's
     *            attributes. The array must consist of pairs of strings where the first item in the
     *            pair designates the attribute name and second item the attribute value,
     *            respectively. In a {@link String} array <code>a</code>, the attribute name a[i] is
     *            thus associated with the attribute value a[i+1], for even indices i. An array of
     *            zero length is allowed, the list is also allowed to be null. However, the array
     *            length must be an even number. In case of a wrong length, i.e. odd, the function
     *            returns the new element with no attributes set, but it does not signal the error
     *            in any way.
     * @return The new element, with the specified attributes set if <code>attributes</code> has
     *         an even length.
     */
    public static Element createElementWithAttributes(Document document, String elementName,
            String... attributeNameValuePairs) {
        Element newElement = document.createElement(elementName);
        // A null array becomes -1, and in Java -1 % 2 is -1, not 0. So both null and an odd length
        // skip the loop and leave the element without attributes. No error is raised.
        int len = attributeNameValuePairs != null ? attributeNameValuePairs.length : -1;
        if (len % 2 == 0) {
            for (int i = 0; i < len; i += 2) {
                newElement.setAttribute(attributeNameValuePairs[i], attributeNameValuePairs[i + 1]);
            }
        }
        return newElement;
    }

    /**
     * Create a new element with the specified name and attributes and append it as a child of the
     * supplied element.
     * 
     * @param parentElement The parent element.
     * @param elementName The name of the element to create.
     * @param attributeNameValuePairs A list of name/value pairs to set as the Xml-element's
     *            attributes. The array must consist of pairs of strings where the first item in the
     *            pair designates the attribute name and second item the attribute value,
     *            respectively. In a {@link String} array <code>a</code>, the attribute name a[i] is
     *            thus associated with the attribute value a[i+1], for even indices i. An array of
     *            zero length is allowed, the list is also allowed to be null. However, the array
     *            length must be an even number. In case of a wrong length, i.e. odd, the function
     *            returns the new element with no attributes set, but it does not signal the error
     *            in any way.
     * @return The new element.
     * @see XmlUtils#createElementWithAttributes(Document, String, String...)
     */
    public static Element appendChildElement(Element parentElement, String elementName,
            String... attributeNameValuePairs) {
        Element newElement = createElementWithAttributes(parentElement.getOwnerDocument(),
                                                         elementName, attributeNameValuePairs);
        // The attributes are set before the element is attached to parentElement.
        parentElement.appendChild(newElement);
        return newElement;
    }

    /**
     * Search the sub-tree rooted at <code>parent</code> using element names and return the first
     * hit in document order.
     * 
     * @param parent The element from where to start the search.
     * @param elementNames The names of the elements to be matched.
     * @return The first matching element, or the null object if no elements were found.
     */
    public static Element findFirstDescendant(Element parent, String... elementNames) {
        if (elementNames == null || elementNames.length == 0) {
            return null;
        }
        // A single name uses getElementsByTagName, which matches by qualified name and gives "*"
        // as a wildcard. Several names go through XPath instead.
        if (elementNames.length == 1) {
            NodeList nl = parent.getElementsByTagName(elementNames[0]);
            return (Element) nl.item(0);
        }
        Element[] descendants = findDescendants(parent, elementNames);
        return descendants.length > 0 ? descendants[0] : null;
    }

    /**
     * Search the sub-tree rooted at <code>parent</code> and return all elements belonging to one of
     * the element names in <code>elementNames</code>.
     * 
     * @param parent The element from where to start the search.
     * @param elementNames The names of the element to be matched.
     * @return An array listing the matching elements in document order.
     */
    public static Element[] findDescendants(Element parent, String... elementNames) {
        // Returns null, not an empty array, when no names are given. findFirstDescendant checks
        // this case before calling.
        if (elementNames == null || elementNames.length == 0) {
            return null;
        }
        boolean isFirst = true;
        StringBuilder xpath = new StringBuilder();
        for (String elName : elementNames) {
            if (!isFirst) {
                xpath.append('|');
            } else {
                isFirst = false;
            }
            // Names are spliced in unescaped; {"a","b"} gives ".//a|.//b". An expression that does
            // not compile makes selectElements log and return an empty array.
            xpath.append(".//").append(elName);
        }
        return selectElements(parent, xpath.toString());
    }

    /**
     * Return all child elements of <code>element</code>.
     * 
     * @param element The target element.
     * @return The child elements in an array, or an empty array if there no child elements.
     */
    public static Element[] getChildElements(Element element) {
        List<Element> children = new ArrayList<>();
        NodeList nl = element.getChildNodes();
        // Only Element nodes are kept, in document order.
        for (int i = 0; i < nl.getLength(); i++) {
            if (nl.item(i) instanceof Element) {
                children.add((Element) nl.item(i));
            }
        }
        return children.toArray(new Element[children.size()]);
    }

    /**
     * Count all child elements of <code>element</code>, without counting nodes that are not
     * elements (text, comments etc.). To just check whether the element has children or not, it is
     * not necessary to count the children since this can be more expensive for longer node lists.
     * This method is useful when the number of children is actually needed.
     * 
     * @param element The target element.
     * @return The number of children of the element. The returned number includes only elements and
     *         no other types of nodes.
     */
    public static int countChildElements(Element element) {
        return getChildElements(element).length;
    }

    /**
     * Finds the first element that is a direct child of, and matching, <code>parent</code> according
     * to <code>elementName</code>.
     * 
     * @param parent The target element.
     * @param elementName A matching element of this name is returned.
     * @return The first element whose name matches <code>elementName</code> and which is a direct
     *         child of <code>parent</code>.
     */
    public static Element findDirectChildByTag(Element parent, String elementName) {
        // getElementsByTagName searches the whole subtree in document order, so the cost grows
        // with all descendants, not only with direct children. The identity test keeps only direct
        // children.
        NodeList nl = parent.getElementsByTagName(elementName);
        int len = nl.getLength();
        for (int i = 0; i < len; i++) {
            // getParentNode is known to always return an element type node.
            if ((Element) nl.item(i).getParentNode() == parent) {
                return (Element) nl.item(i);
            }
        }
        return null;
    }

    /**
     * Find the first child element of <code>parent</code> element, if any.
     * 
     * @param parent The parent element.
     * @return The first child element of <code>parent</code>, or the null object if the element has
     *         no children.
     */
    public static Element getFirstChildElement(Element parent) {
        Node n = parent.getFirstChild();
        // Text, comment and processing-instruction nodes are skipped until an element is found.
        while (n != null && !(n instanceof Element)) {
            n = n.getNextSibling();
        }
        return n != null ? (Element) n : null;
    }

    /**
     * Find the last child element of <code>parent</code> element, if any.
     * 
     * @param parent The parent element.
     * @return The last child element of <code>parent</code>, or the null object if the element has
     *         no children.
     */
    public static Element getLastChildElement(Element parent) {
        Node n = parent.getLastChild();
        // Walks backwards from the last child, skipping non-element nodes.
        while (n != null && !(n instanceof Element)) {
            n = n.getPreviousSibling();
        }
        return n != null ? (Element) n : null;
    }

    /**
     * Get the <code>index</code>th child element of <code>parent</code> element, if any.
     * 
     * @param parent The parent element.
     * @param index The 0-based position of element to select. Pass a negative number to always
     *            return the null object.
     * @return The <code>index</code>th element, or the null object if the element has no such
     *         child.
     */
    public static Element getChildElementAt(Element parent, int index) {
        if (index < 0) {
            return null;
        }
        Element result = null;
        int i = 0;
        // index counts element children only. For children text, <a>, comment, <b>, index 1 gives
        // <b>. An index past the last element gives null.
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                if (i == index) {
                    result = (Element) n;
                    break;
                }
                i++;
            }
        }
        return result;
    }

    /**
     * Finds descendant elements of an element.
     * 
     * @param parent The element where the search begins.
     * @param elementName A matching element is returned.
     * @param excludeElements An element of this name, or inside an element of this name, is
     *            ignored during the search.
     * @return An array of the matching elements.
     */
    public static Element[] findDescendantsExcluding(Element parent, String elementName,
            String... excludeElements) {
        // excludeElements must not be null, because Arrays.asList throws on a null array. An empty
        // array excludes nothing.
        HashSet<String> excludeSet = new HashSet<>(Arrays.asList(excludeElements));
        List<Element> matchingNodes = new ArrayList<>();

        NodeList nl = parent.getElementsByTagName(elementName);
        for (int i = 0; i < nl.getLength(); i++) {
            Node n = nl.item(i);
            // hasAncestorInSet also tests the match itself, and it climbs past parent up to the
            // document. If parent itself lies inside an excluded element, every match is dropped.
            if (n instanceof Element && !hasAncestorInSet(n, excludeSet)) {
                matchingNodes.add((Element) nl.item(i));
            }
        }

        Element[] result = new Element[matchingNodes.size()];
        for (int i = 0; i < matchingNodes.size(); i++) {
            result[i] = matchingNodes.get(i);
        }
        return result;
    }

    /**
     * Checks whether <code>e</code> itself or any of its ancestors belong to
     * <code>elementNames</code>.
     * 
     * @param e Target element.
     * @param elementNames True/false is returned whether any of these element names match
     *            <code>e</code> or one of its ancestors.
     * @return True if one of <code>eNames</code> matches <code>e</code> or one of its ancestors.
     *         Otherwise, false is returned.
     */
    public static boolean hasAncestorNamed(Node e, String... elementNames) {
        Set<String> eNames = new HashSet<>(Arrays.asList(elementNames));
        return hasAncestorInSet(e, eNames);
    }

    /**
     * Check whether <code>n</code> itself or one of its ancestors has a name in
     * <code>nodeNames</code>.
     * 
     * @param n The target node.
     * @param nodeNames A hash set of names to match.
     * @return true if <code>n</code> or one of its ancestors matches one of the node names in
     *         <code>nodeNames</code>.
     */
    public static boolean hasAncestorInSet(Node n, Set<String> nodeNames) {
        boolean found = false;
        // The assignment in the condition keeps found true once a name matches. Because of this
        // the loop exits without stepping up. The node itself is tested before its ancestors.
        while (n != null && !(found = nodeNames.contains(n.getNodeName()))) {
            n = n.getParentNode();
        }
        return found;
    }

    /**
     * Finds the direct child elements of <code>parent</code> named <code>elementName</code>.
     * 
     * @param parent The parent element where the search begins.
     * @param elementName A matching element is returned.
     * @return An array of the children.
     */
    public static Element[] getDirectChildrenByTag(Element parent, String elementName) {
        List<Element> matchingNodes = new ArrayList<Element>();

        // Same subtree search as findDirectChildByTag. Every direct child with the name is kept,
        // in document order.
        NodeList nl = parent.getElementsByTagName(elementName);
        for (int i = 0; i < nl.getLength(); i++) {
            if ((Element) nl.item(i).getParentNode() == parent) {
                matchingNodes.add((Element) nl.item(i));
            }
        }

        Element[] result = new Element[matchingNodes.size()];
        for (int i = 0; i < matchingNodes.size(); i++) {
            result[i] = matchingNodes.get(i);
        }
        return result;
    }

    /**
     * Find an enclosing element of <code>e</code> belonging to one of the element names.
     * 
     * @param e Target element.
     * @param elementNames Searched element names.
     * @return The element of one of the wanted names, <code>null</code> if no ancestor is among the
     *         specified element names.
     */
    public static Node findAncestorNamed(Node e, String... elementNames) {
        if (e == null) {
            return null;
        }
        Document doc = e.getOwnerDocument();
        // A Document has no owner document, so passing a Document returns null.
        if (doc == null) {
            return null;
        }
        boolean matched = false;
        Node target = e;
        // The loop starts at the parent, so e itself is never matched; hasAncestorInSet by
        // contrast tests the node itself. The walk stops after testing the document node.
        do {
            matched = (target = target.getParentNode()) != null
                    && hasNodeNameIn(target, elementNames);
        } while (!matched && target != null && target != doc);
        return matched ? target : null;
    }

    /**
     * Finds the first descendant of <code>root</code> element named <code>tagName</code>
     * with an <code>attrName</code> attribute carrying the value <code>attrValue</code>.
     * 
     * @param root The parent element where the search begins.
     * @param tagName The element name of the searched elements.
     * @param attrName The searched attribute name.
     * @param attrValue The searched attribute value.
     * @return The first matching element, or <code>null</code> if none is found.
     */
    public static Element findElementByAttribute(Element root, String tagName, String attrName,
            String attrValue) {
        // An empty exclusion set keeps every descendant named tagName, in document order.
        Element[] candidates = findDescendantsExcluding(root, tagName, new String[0]);
        for (Element e : candidates) {
            // getAttribute returns an empty string for a missing attribute, so an empty attrValue
            // also matches elements that lack attrName. attrValue must not be null.
            if (attrValue.equals(e.getAttribute(attrName))) {
                return e;
            }
        }
        return null;
    }

    /**
     * Search for document elements using an XPath expression, in the context of
     * {@code contextNode}. An invalid expression is logged and yields an empty array.
     *
     * @param contextNode Compatible with XPathFactory.newXPath().evaluate().
     * @param xPathExpression An XPath expression evaluating to a node set.
     * @return The matching elements.
     */
    public static Element[] selectElements(Object contextNode, String xPathExpression) {
        Element[] result;
        try {
            result = evaluateElements(contextNode, xPathExpression);
        } catch (XPathExpressionException xe) {
            // An invalid expression is reported in the log only. The caller sees the same empty
            // array as for no matches.
            FlLogger.error("Invalid XPath expression.", xe);
            result = new Element[0];
        }
        return result;
    }

    /**
     * Search for document elements using the specified XPath expression, in the context of
     * {@code contextNode}.
     *
     * @param contextNode Compatible with XPathFactory.newXPath().evaluate().
     * @param xPathExpression An XPath expression evaluating to a node set.
     * @return The matching set of elements.
     * @throws XPathExpressionException
     */
    public static Element[] evaluateElements(Object contextNode, String xPathExpression)
            throws XPathExpressionException {
        return evaluateXPath(contextNode, xPathExpression).toArray(new Element[0]);
    }

    /**
     * Search for document elements using an XPath expression, in the context of
     * {@code contextNode}, and return the matches as a {@link Stream}. This method
     * differs from {@link #selectElements(Object, String)} by returning a stream; an invalid
     * expression is logged and yields an empty stream.
     *
     * @param contextNode Compatible with XPathFactory.newXPath().evaluate().
     * @param xPathExpression An XPath expression evaluating to a node set.
     * @return The matching set of elements as a stream. In the case of failure to evaluate
     *         <code>xPathExpression</code>, an empty stream is returned.
     */
    public static Stream<Element> streamElements(Object contextNode, String xPathExpression) {
        Stream<Element> matches;
        try {
            matches = evaluateStream(contextNode, xPathExpression);
        } catch (XPathExpressionException xe) {
            // The same logging and empty result as selectElements, but as a stream.
            FlLogger.error("Invalid XPath expression.", xe);
            matches = Stream.<Element>empty();
        }
        return matches;
    }

    /**
     * Search for document elements using the specified XPath expression, in the context of
     * {@code contextNode}.
     *
     * @param contextNode Compatible with XPathFactory.newXPath().evaluate().
     * @param xPathExpression An XPath expression evaluating to a node set.
     * @return The matching set of elements as a stream.
     * @throws XPathExpressionException
     */
    public static Stream<Element> evaluateStream(Object contextNode, String xPathExpression)
            throws XPathExpressionException {
        return evaluateXPath(contextNode, xPathExpression).stream();
    }
    
    private static List<Element> evaluateXPath(Object contextNode, String xPathExpression)
            throws XPathExpressionException {
        List<Element> matchList = new ArrayList<Element>();
        // A new XPath object per call, so no evaluator is shared between callers. Only the factory
        // is shared.
        XPath xpath = xPathFactory.newXPath();
        XPathExpression exp = xpath.compile(xPathExpression);
        // A result that is not a node set makes evaluate throw XPathExpressionException.
        // contextNode may be a Document or any Node.
        NodeList nl = (NodeList) exp.evaluate(contextNode, XPathConstants.NODESET);
        for (int i = 0; i < nl.getLength(); i++) {
            Node n = nl.item(i);
            // Attribute, text and other non-element nodes in the result are dropped without
            // notice.
            if (n instanceof Element) {
                matchList.add((Element) n);
            }
        }
        return matchList;
    }
    

    /**
     * Get the text content of the first "description" child element of a block element.
     * 
     * @param blockElement The element which should contain the description element.
     * @return The text of the description element, or <code>null</code> if there is no
     *         description child element.
     */
    public static String getDescriptionText(Element blockElement) {
        Element elDescription = null;
        // Only a direct child named "description" counts; one nested deeper is ignored.
        // getTextContent joins the text of all its descendants.
        Element[] descendants = getDirectChildrenByTag(blockElement, DESCRIPTION_TAG);
        if (descendants.length > 0) {
            elDescription = descendants[0];
        }
        if (elDescription == null) {
            return null;
        }
        return elDescription.getTextContent();
    }

    /**
     * Append the element <code>child</code> to <code>parent</code> holding the textual value
     * <code>text</code>.
     * 
     * @param d The document in which the child element is created.
     * @param parent The parent to which the text element is appended.
     * @param child The element name for the new child.
     * @param text The text content for the new child.
     */
    public static void appendTextElement(Document d, Element parent, String child, String text) {
        Element descrEl = d.createElement(child);
        // setTextContent replaces any existing content. Markup characters in text are escaped when
        // the document is written.
        descrEl.setTextContent(text);
        parent.appendChild(descrEl);
    }

    /**
     * Return the first following sibling element of <code>blockElement</code> with a name
     * matching one of <code>elementNames</code>, or any following sibling element if
     * <code>elementNames</code> is <code>null</code>.
     * 
     * @param blockElement
     * @param elementNames
     * @return
     */
    public static Element findNextSiblingElement(Element blockElement, String... elementNames) {
        Node sibling = blockElement.getNextSibling();
        while (sibling != null) {
            String nodeName = sibling.getNodeName();
            // A null name array matches any following sibling element. Non-element siblings are
            // always skipped.
            if (sibling instanceof Element
                    && (elementNames == null || FlStringUtil.contains(elementNames, nodeName))) {
                return (Element) sibling;
            }
            sibling = sibling.getNextSibling();
        }
        return null;
    }

    /**
     * Find the first descendant of <code>blockElement</code> with a name matching one of
     * <code>elementNames</code>; if there is none, search the following sibling elements in order,
     * returning a sibling that matches or else the first matching descendant of that sibling.
     * 
     * @param blockElement The starting point for the search.
     * @param elementNames The names of the element names to be matched.
     * @return The first matching element according to the criteria specified, or the
     *         <code>null</code> object if no match is found.
     */
    public static Element findNearestElement(Element blockElement, String... elementNames) {
        Element firstMatch = findFirstDescendant(blockElement, elementNames);
        if (firstMatch != null) {
            return firstMatch;
        }
        // With null elementNames, findFirstDescendant returns null. So only the first following
        // sibling element can match, and it is returned.
        for (Element sibling = XmlUtils.getNextSiblingElement(blockElement); sibling != null; sibling = getNextSiblingElement(sibling)) {
            String nodeName = sibling.getNodeName();
            boolean matches = elementNames == null ? true : FlStringUtil.contains(elementNames,
                                                                                  nodeName);
            if (matches) {
                return sibling;
            }
            firstMatch = findFirstDescendant(sibling, elementNames);
            if (firstMatch != null) {
                return firstMatch;
            }
        }
        return null;
    }

    /**
     * Get the element that immediately follows <code>blockElement</code> as a child of the same
     * parent.
     * 
     * @param blockElement the element to use as the starting point
     * @return An element, or a null {@link Element} object if <code>blockElement</code> is the last
     *         element child of its parent element.
     */
    public static Element getNextSiblingElement(Element blockElement) {
        // The String[] cast makes elementNames itself null, meaning any element. A plain null
        // argument would become a one-item array holding null.
        return findNextSiblingElement(blockElement, (String[]) null);
    }

    /**
     * Get the closest preceding sibling element of <code>blockElement</code> that matches
     * <code>elementName</code>, or any previous sibling element.
     * 
     * @param blockElement the element to use as the starting point
     * @param elementName sibling element name to match or <code>null</code> to match any element.
     * @return An element, or a null {@link Element} object if <code>blockElement</code> has no
     *         such preceding sibling element.
     */
    public static Element findPreviousSiblingElement(Element blockElement, String elementName) {
        Node sibling = blockElement.getPreviousSibling();
        while (sibling != null) {
            String nodeName = sibling.getNodeName();
            boolean matches = sibling instanceof Element
                    && (elementName == null ? true : nodeName.equals(elementName));
            if (matches) {
                return (Element) sibling;
            }
            sibling = sibling.getPreviousSibling();
        }
        return null;
    }

    /**
     * Get the element that immediately precedes <code>blockElement</code> as a child of the same
     * parent.
     * 
     * @param blockElement The element to use as the starting point.
     * @return An element, or a null {@link Element} object if <code>blockElement</code> is the
     *         first element child of its parent element.
     */
    public static Element getPreviousSiblingElement(Element blockElement) {
        return findPreviousSiblingElement(blockElement, (String) null);
    }

    /**
     * Move <code>moveElement</code> together with its preceding comment nodes to the
     * <code>destParent</code> element.
     * 
     * @param moveElement - the Xml-element to move to destParent.
     * @param destParent - the destination Xml-element to which the element is moved.
     */
    public static void moveWithLeadingNodes(Element moveElement, Element destParent) {
        // process backwards
        // insert before previous node
        // on first node - append only
        boolean hasNext = false;
        Node n = getPreviousNonBlankSibling(moveElement, false);
        Node nextNode = null;
        // Only comments directly before moveElement, with blank text skipped, are taken along. The
        // first one found is appended, and later ones are inserted before it.
        while (n != null) {
            Node prev = getPreviousNonBlankSibling(n, false);
            if (!hasNext) {
                destParent.appendChild(n);
                nextNode = n;
                hasNext = true;
            } else {
                destParent.insertBefore(n, nextNode);
            }
            n = prev;
        }
        // The element is appended last, so it follows the comments moved with it.
        destParent.appendChild(moveElement);
    }

    /**
     * Move <code>elementToRemove</code> out of its parent so that it follows the parent as a
     * sibling, together with its preceding comment, if any.
     * 
     * @param elementToRemove The node to move.
     * @throws DOMException if the node cannot be inserted at its new position.
     */
    public static void removeNodeWithComment(Node elementToRemove) throws DOMException {
        // The node becomes the next sibling of its former parent, placed ahead of any comments
        // belonging to the parent's next sibling element. Its own preceding comment moves with it.
        insertAfterElement(elementToRemove, (Element) elementToRemove.getParentNode());
    }

    /**
     * Inserts <code>e</code> ending up as the next sibling of <code>afterElement</code>.
     * 
     * @param e The element to be inserted.
     * @param afterElement The node after which <code>e</code> will end up.
     */
    public static void insertAfterElement(Node e, Element afterElement) {
        insertAfterElementWithComment(e, afterElement, true);
    }

    private static void insertAfterElementWithComment(Node e, Element afterElement,
            boolean preserveComment) {
        Node n2 = null;
        if (preserveComment) {
            // The comment is located before e moves, because afterwards e's previous sibling is
            // different. It counts only when the nearest non-blank previous sibling is a comment.
            n2 = getPreviousNonBlankSibling(e, true);
            preserveComment = n2 != null && n2.getNodeType() == Node.COMMENT_NODE;
        }
        Element parent = (Element) afterElement.getParentNode();
        Node nn = getNextSiblingElement(afterElement);
        if (nn != null) {
            Node nc = nn;
            // Contiguous comments directly before the next element stay attached to it, so e goes
            // in ahead of them. A blank text node between two comments ends the walk.
            while (nc.getPreviousSibling() != null
                    && nc.getPreviousSibling().getNodeType() == Node.COMMENT_NODE) {
                nc = nc.getPreviousSibling();
            }
            parent.insertBefore(e, nc);
        } else {
            // Without a following sibling element, e becomes the last child of the parent.
            parent.appendChild(e);
        }
        if (preserveComment) {
            // insertBefore detaches the comment from its old place, so it ends up directly before
            // e.
            parent.insertBefore(n2, e);
        }
    }

    /**
     * Inserts <code>newElement</code> before <code>befElement</code>. A comment directly
     * preceding <code>newElement</code> is moved along with it.
     * 
     * @param newElement The element to be inserted.
     * @param befElement The node before which <code>newElement</code> will end up.
     */
    public static void insertBeforeElement(Node newElement, Element befElement) {
        insertBeforeElementWithComment(newElement, befElement, true);
    }

    private static void insertBeforeElementWithComment(Node newElement, Element befElement,
            boolean preserveComment) {
        Node n2 = null;
        if (preserveComment) {
            n2 = getPreviousNonBlankSibling(newElement, true);
            preserveComment = n2 != null && n2.getNodeType() == Node.COMMENT_NODE;
        }
        Node parent = befElement.getParentNode();
        Node beforeComment = null;
        // The false flag returns only a comment. The walk then moves further back over adjacent
        // comments, so newElement lands before befElement's whole comment block.
        Node before = getPreviousNonBlankSibling(befElement, false);
        if (before != null) {
            beforeComment = before;
            while (beforeComment.getPreviousSibling() != null
                    && beforeComment.getPreviousSibling().getNodeType() == Node.COMMENT_NODE) {
                beforeComment = beforeComment.getPreviousSibling();
            }
        } else {
            // If nothing but blank text or a non-comment node precedes befElement, newElement goes
            // directly before it.
            beforeComment = befElement;
        }
        parent.insertBefore(newElement, beforeComment);
        if (preserveComment) {
            // The comment found before the move is reattached directly in front of newElement.
            parent.insertBefore(n2, newElement);
        }
    }

    /**
     * Find the closest previous sibling of <code>n</code> that is not a blank text node.
     * 
     * @param n The current node from where to search backwards.
     * @param getBlank If <code>true</code>, the found sibling is returned whatever its type;
     *            otherwise it is returned only if it is a comment node.
     * @return The node found, or the null object if there is no such sibling.
     */
    public static Node getPreviousNonBlankSibling(Node n, boolean getBlank) {
        Node result = n.getPreviousSibling();
        while (result != null && result.getNodeType() == Node.TEXT_NODE
                && "".equals(result.getTextContent().trim())) {
            result = result.getPreviousSibling();
        }
        // With getBlank true, any non-blank node is returned: element, comment, processing
        // instruction or non-blank text. With false, only a comment is returned, otherwise null.
        // Blank here means String.trim() leaves nothing.
        if (!getBlank && result != null && result.getNodeType() != Node.COMMENT_NODE) {
            result = null;
        }
        return result;
    }

    /**
     * Find the closest following sibling of <code>n</code> that is not a blank text node.
     * 
     * @param n The current node from where to search forwards.
     * @param getBlank If <code>true</code>, the found sibling is returned whatever its type;
     *            otherwise it is returned only if it is a comment node.
     * @return The node found, or the null object if there is no such sibling.
     */
    public static Node getNextNonBlankSibling(Node n, boolean getBlank) {
        Node result = n.getNextSibling();
        while (result != null && result.getNodeType() == Node.TEXT_NODE
                && "".equals(result.getTextContent().trim())) {
            result = result.getNextSibling();
        }
        // Same rule as getPreviousNonBlankSibling, applied forwards.
        if (!getBlank && result != null && result.getNodeType() != Node.COMMENT_NODE) {
            result = null;
        }
        return result;
    }

    /**
     * Copy <code>element</code> to the end-position among <code>parent</code>'s children.
     * 
     * @param element The element to be copied.
     * @param parent
     * @return The copied element.
     */
    public static Element copyAsLastChild(Element element, Element parent) {
        Document doc = parent.getOwnerDocument();
        // importNode deep-copies across documents, and the source element is left in place.
        Element clone = (Element) doc.importNode(element, true);
        parent.appendChild(clone);
        // The comment comes from the source element's own position. Only the nearest one is
        // copied, and the source tree stays unchanged.
        Node preceding = getPreviousNonBlankSibling(element, false);
        if (preceding != null) {
            Node precedingClone = doc.importNode(preceding, true);
            parent.insertBefore(precedingClone, clone);
        }
        return clone;
    }

    /**
     * Copy <code>copyElement</code> to be inserted directly after <code>after</code>.
     * 
     * @param copyElement The content to be copied.
     * @param after Element after which the copy will be inserted.
     * @return The copied element.
     */
    public static Element copyAfterElement(Element copyElement, Element after) {
        Document doc = after.getOwnerDocument();
        Element clone = (Element) doc.importNode(copyElement, true);
        // The clone has no parent yet, so insertAfterElement finds no comment to carry. The source
        // element's comment is copied explicitly below instead.
        insertAfterElement(clone, after);
        Node preceding = getPreviousNonBlankSibling(copyElement, false);
        if (preceding != null) {
            Node precedingClone = doc.importNode(preceding, true);
            clone.getParentNode().insertBefore(precedingClone, clone);
        }
        return clone;
    }

    /**
     * Copy <code>copyElement</code> to be inserted directly before <code>before</code>.
     * 
     * @param copyElement The content to be copied.
     * @param before Element before which the copy will be inserted.
     * @return The copied element.
     */
    public static Element copyBeforeElement(Element copyElement, Element before) {
        Document doc = before.getOwnerDocument();
        Element clone = (Element) doc.importNode(copyElement, true);
        // The clone is detached, so insertBeforeElement moves no comment. The source's comment is
        // copied after the clone is placed.
        insertBeforeElement(clone, before);
        Node preceding = getPreviousNonBlankSibling(copyElement, false);
        if (preceding != null) {
            Node precedingClone = doc.importNode(preceding, true);
            clone.getParentNode().insertBefore(precedingClone, clone);
        }
        return clone;
    }

    /**
     * Clones the <code>cloneElement</code> element and places it directly after the
     * <code>afterElement</code> element making it its next element sibling. A comment preceding
     * <code>cloneElement</code> will be copied over to become the previous sibling of the clone.
     * 
     * @param cloneElement The element to clone.
     * @param afterElement After this element the clone will be inserted as its sibling.
     * @param deep If true, all descendants will be cloned too.
     * @return The clone, or null if <code>element</code> is the null value.
     */
    public static Element cloneAfterElement(Element cloneElement, Element afterElement, boolean deep) {
        Element clone = null;
        if (cloneElement != null) {
            clone = (Element) cloneElement.cloneNode(deep);
            // Comment carrying is off because the fresh clone has no siblings. The source's
            // comment is copied separately below.
            insertAfterElementWithComment(clone, afterElement, false);
            Node preceding = getPreviousNonBlankSibling(cloneElement, false);
            if (preceding != null) {
                // A shallow clone of a comment still keeps its text, since the text is node data
                // and not a child node.
                Node comCopy = preceding.cloneNode(false);
                insertBeforeElementWithComment(comCopy, clone, false);
            }
        }
        return clone;
    }

    /**
     * Clones <code>cloneElement</code> element and places it directly before the
     * <code>beforeElement</code> element. A comment preceding <code>cloneElement</code> will be
     * copied over to become the previous sibling of the clone.
     * 
     * @param cloneElement The element to clone.
     * @param beforeElement Before this element <code>cloneElement</code> will be cloned as its
     *            sibling.
     * @param deep If true, all descendants will be cloned too.
     * @return The clone, or null if <code>element</code> is the null value.
     */
    public static Element cloneBeforeElement(Element cloneElement, Element beforeElement, boolean deep) {
        Element clone = null;
        if (cloneElement != null) {
            clone = (Element) cloneElement.cloneNode(deep);
            // Placed before beforeElement's leading comments; the source's comment copy then goes
            // directly before the clone.
            insertBeforeElementWithComment(clone, beforeElement, false);
            Node preceding = getPreviousNonBlankSibling(cloneElement, false);
            if (preceding != null) {
                Node comCopy = preceding.cloneNode(false);
                insertBeforeElementWithComment(comCopy, clone, false);
            }
        }
        return clone;
    }

    /**
     * Remove any text node that is blank in the sense that it contains whitespaces only.
     * 
     * @param document The target Xml document.
     * @return <code>false</code> if an XPathException occurred. Otherwise, <code>true</code>.
     */
    public static boolean removeBlankTextNodes(Document document) {
        try {
            // Matches text nodes that are empty or whitespace only, anywhere in the document. This
            // includes spaces between inline elements in mixed content, such as the space in "<b/>
            // <c/>".
            String expression = "//text()[normalize-space(.) = '']";
            XPathExpression xp = xPathFactory.newXPath().compile(expression);
            NodeList matchingNodes = (NodeList) xp.evaluate(document, XPathConstants.NODESET);
            for (int i = 0; i < matchingNodes.getLength(); i++) {
                Node node = matchingNodes.item(i);
                // Each blank node is detached from its own parent. The document is modified in
                // place.
                node.getParentNode().removeChild(node);
            }
            return true;
        } catch (XPathExpressionException e) {
            // Ignore it, the caller is informed through the return value.
        }
        return false;
    }

    /**
     * Remove element <code>e</code> together with a directly preceding comment node.
     * 
     * @param e The element to be removed.
     * @throws DOMException if <code>e</code> or the preceding comment node is not a child of
     *             its parent.
     */
    public static void removeElementWithComment(Element e) throws DOMException {
        Node parent = e.getParentNode();
        if (parent != null) {
            // Only the immediate previous sibling is checked, so a blank text node between the
            // comment and e keeps the comment. It is read before e is removed, because a detached
            // e has no siblings.
            Node comment = e.getPreviousSibling();
            parent.removeChild(e);
            if (comment != null && comment.getNodeType() == Node.COMMENT_NODE) {
                parent.removeChild(comment);
            }
        }
    }

    /**
     * Checks whether an element has zero children or a single whitespace child node.
     * 
     * @param node
     * @return True if <code>node</code> has zero children or a single whitespace child node.
     *         Otherwise, false.
     */
    public static boolean isEmptyElement(Element node) {
        int f = countChildElements(node);
        // Only element children are counted, so an element holding only text or comments, with no
        // child elements, counts as empty.
        if (f == 0 || (node.getChildNodes().getLength() == 1 && node.getChildNodes().item(0).getNodeType() == Node.TEXT_NODE
                && "".equals(node.getChildNodes().item(0).getTextContent().trim()))) {
            return true;
        }
        return false;
    }

    /**
     * Checks whether two nodes have the same node name.
     * 
     * @param n1
     * @param n2
     * @return true if <code>n1</code> and <code>n2</code> are both are non-null and share the same
     *         node name. Otherwise, false.
     */
    public static boolean hasSameNodeName(Node n1, Node n2) {
        if (n1 == null || n2 == null) {
            return false;
        }
        // getNodeName gives the qualified name, so the same local name with different prefixes
        // does not match.
        if (n2.getNodeName().equals(n1.getNodeName())) {
            return true;
        }
        return false;
    }

    /**
     * Checks whether a node has any one of the specified node names.
     *
     * @param n The target node.
     * @param names The list of wanted names.
     * @return true if <code>n</code> has one of the specified names. Otherwise, false.
     */
    public static boolean hasNodeNameIn(Node n, String... names) {
        if (n == null) {
            return false;
        }
        String nName = n.getNodeName();
        // Compares qualified names exactly. An empty names array never matches.
        for (String name : names) {
            if (name.equals(nName)) {
                return true;
            }
        }
        return false;
    }
    
    
}
