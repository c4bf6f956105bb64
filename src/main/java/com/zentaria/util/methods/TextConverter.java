/*
 * XML and HTML helpers around SAX. The parse methods borrow a SAXParser from a one-slot pool, feed
 * it a Reader or InputStream through an XmlTreeHandler bound to an XmlElementSink, and return the
 * parser only after a successful parse; parser errors are rethrown as FlException. writeTree
 * writes a TreeNode2 tree through CsXMLWriter, loadXmlTree opens a CsURI and parses it into a new
 * tree, and normalizeHtml rewrites paragraph tags, non-breaking spaces and single-quoted link
 * targets.
 */
package com.zentaria.util.methods;

import com.zentaria.util.classes.CsURI;
import com.zentaria.util.classes.CsXMLWriter;
import com.zentaria.util.classes.FileManagerUtil;
import com.zentaria.util.classes.LocalFileService;
import com.zentaria.util.classes.XmlTreeHandler;
import com.zentaria.util.exceptions.FlException;
import com.zentaria.util.interfaces.CsXMLTreeNode;
import com.zentaria.util.interfaces.FileSystemService;
import com.zentaria.util.interfaces.TreeNode2;
import com.zentaria.util.interfaces.XmlElementSink;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.util.concurrent.atomic.AtomicReference;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

public class TextConverter {
   /**
    * The factory is created once and reused; the pool slot holds at most one idle parser.
    */
   private static final AtomicReference<SAXParserFactory> parserFactoryRef;
   private static final AtomicReference<SAXParser> parserRef;
   /**
    * Serialises newSAXParser calls on the shared factory.
    */
   private static final Object parseLock;

   public static void parse(Reader rdr, XmlElementSink obj) {
      parse(rdr, obj, new XmlTreeHandler(obj));
   }

   public static void parse(Reader rdr, XmlElementSink obj, XmlTreeHandler xmlTreeHandler) {
      try {
         SAXParser parser = obtainParser();
         parser.parse(new InputSource(rdr), xmlTreeHandler);
         // Reached only when parse returns normally, so a parser that threw is dropped instead of
         // reused.
         releaseParser(parser);
      } catch (ParserConfigurationException e) {
         throw new FlException(e);
      } catch (SAXException e) {
         throw new FlException(e);
      } catch (IOException e) {
         throw new FlException(e);
      }
   }

   public static void parseStream(InputStream in, XmlElementSink obj, String encoding) {
      XmlTreeHandler handler = new XmlTreeHandler(obj);
      try {
         SAXParser parser = obtainParser();
         InputSource source = new InputSource(in);
         if (encoding != null) {
            source.setEncoding(encoding);
         }

         parser.parse(source, handler);
         releaseParser(parser);
      } catch (ParserConfigurationException e) {
         throw new FlException(e);
      } catch (SAXException e) {
         throw new FlException(e);
      } catch (IOException e) {
         throw new FlException(e);
      }
   }

   public static void parseWithHandler(Reader rdr, DefaultHandler handler) {
      try {
         // This path builds a fresh XMLReader on each call instead of using the pool.
         XMLReader reader = createXmlReader();
         reader.setContentHandler(handler);
         reader.setErrorHandler(handler);
         reader.parse(new InputSource(rdr));
      } catch (SAXException e) {
         throw new FlException(e);
      } catch (IOException e) {
         throw new FlException(e);
      }

      // Runs only after a successful parse, since every failure leaves through an exception.
      com.zentaria.systemutils.SystemState.notifyEvent(2);
   }

   public static void writeTree(CsXMLWriter writer, TreeNode2 root, boolean subst) {
      TreeNode2[] children = root.getAllChildren();
      // With subst set, a node whose only child is a "txtelement" node is written as a single
      // element carrying that child's text instead of a nested section.
      if (subst && children.length == 1 && "txtelement".equals(children[0].getType())) {
         String text = children[0].get("txtelement");
         writer.writeElement(root.getType(), root.getParameterValuePairs(), text);
      } else if (children.length == 0) {
         writer.writeElement(root.getType(), root.getParameterValuePairs());
      } else {
         // Nodes with children open a section, recurse into each child in order, then close it, so
         // the output nests as the tree does.
         writer.startSection(root.getType(), root.getParameterValuePairs());
         TreeNode2[] nodes = children;
         int count = children.length;

         for(int k = 0; k < count; ++k) {
            TreeNode2 element = nodes[k];
            writeTree(writer, element, subst);
         }

         writer.endSection();
      }

   }

   public static CsXMLTreeNode loadXmlTree(CsURI uri) {
      CsXMLTreeNode tree = new CsXMLTreeNode("xml-root", null);
      InputStream in = null;

      try {
         File file;
         // Only URIs that are absolute file paths, or whose scheme LocalFileService has
         // registered, are read as local files; the rest are opened as URLs, except database
         // models, which are refused.
         if ((!uri.isFile() || !uri.hasAbsolutePath()) && !LocalFileService.getInstance().isSchemeRegistered(uri.toString())) {
            if (uri.isDbModel()) {
               throw new IllegalStateException("Database models are not supported as an XML source");
            }

            in = uri.toUrl().openStream();
         } else {
            // Server files use the path from the secondary service's stripExtension; client files
            // are first turned into a client path before the file is required.
            if (uri.isServerFile()) {
               String osFileName = LocalFileService.getSecondaryInstance().stripExtension(uri.toString());
               file = new File(osFileName);
            } else if (uri.isFile()) {
               String osFileName = FileManagerUtil.getClientPath(uri.toString());
               file = FileManagerUtil.requireFile(osFileName, false, FileSystemService.NO_CONTEXT_SCHEMES_MSG);
            } else {
               file = FileManagerUtil.requireFile(uri.toString(), false, FileSystemService.NO_CONTEXT_SCHEMES_MSG);
            }

            in = file.toURI().toURL().openStream();
         }

         // The stream is read as UTF-8 whatever its origin and is closed quietly in the finally
         // block.
         parseStream(in, tree, "UTF-8");
      } catch (IOException e) {
         throw new FlException(e);
      } finally {
         FlFileUtil.closeQuietly(in);
      }

      return tree;
   }

   private static SAXParser obtainParser() throws ParserConfigurationException, SAXException {
      // getAndSet(null) empties the slot, so two concurrent callers never receive the same parser;
      // the second one creates its own.
      SAXParser parser = parserRef.getAndSet(null);
      if (parser != null) {
         // Clears state left by the previous parse before reuse.
         parser.reset();
         return parser;
      } else {
         SAXParserFactory factory = parserFactoryRef.get();
         if (factory == null) {
            factory = SAXParserFactory.newInstance();
            // External general and parameter entities are turned off on each factory and reader
            // this class creates.
            factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            parserFactoryRef.set(factory);
         }

         synchronized(parseLock) {
            return factory.newSAXParser();
         }
      }
   }

   private static void releaseParser(SAXParser parser) {
      // The slot keeps only the last parser released; a parser already there is discarded.
      parserRef.set(parser);
   }

   private static XMLReader createXmlReader() throws SAXException, SAXNotRecognizedException, SAXNotSupportedException {
      XMLReader reader = XMLReaderFactory.createXMLReader();
      reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
      reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      return reader;
   }

   public static String normalizeHtml(String in) {
      return in == null ? null : normalizeHtml(in, 0, in.length());
   }

   // Closes unterminated <p> elements, replaces &nbsp; and URL-encodes the href values of links.
   public static String normalizeHtml(String in, int from, int to) {
      // An empty string or a negative or reversed range returns "".
      if (from >= 0 && to > 0 && from < to) {
         int current = 0;
         int c = from;
         StringBuilder combinedText = new StringBuilder();
         String theText = "<p";
         String theCopy = "</p>";
         int startTag = from;

         while((current = in.indexOf(theText, startTag)) >= 0 && current < to) {
            int p = current + theText.length();
            // Only "<p" followed by a non-letter, or at the end of the input, counts as a
            // paragraph tag, so "<pre" is skipped.
            if (p >= in.length() || !FlStringUtil.isLetter(in.charAt(p))) {
               // c is the last "</p>" found: a "<p" at or after it starts a new paragraph and c
               // moves to the next close, while a "<p" before it, or any "<p" once no close
               // remains, gets "</p>" inserted before it; "<p>a<p>b</p>" has its second "<p"
               // before the close at 8 and becomes "<p>a</p><p>b</p>".
               boolean missingClose = c >= 0 && current >= c;
               if (missingClose) {
                  c = in.indexOf(theCopy, current);
               } else {
                  combinedText.append(in.substring(from, current)).append(theCopy);
                  from = current;
               }
            }

            startTag = current + theText.length();
         }

         in = combinedText.append(in.substring(from, to)).toString();
         combinedText.setLength(0);
         in = in.replace("&nbsp;", " ");
         int startIndex = 0;
         int startLink = 0;
         int endIndex = in.length();
         int endTag = 0;
         String aopen = "<a";
         String hrefToken = " href='";

         while((startLink = in.indexOf(aopen, startLink)) >= 0 && startLink < endIndex) {
            int aend = startLink + aopen.length();
            // Tags such as "<abbr" that merely start with "<a" are skipped.
            if (FlStringUtil.isLetter(in.charAt(aend))) {
               startLink = aend;
            } else {
               int hrefIndex = in.indexOf(hrefToken, aend);
               int i = in.indexOf('>', aend);
               // Only an href written exactly as " href='" before the tag's first '>' is
               // rewritten; other tags are passed over to their '>'.
               if (hrefIndex > 0 && hrefIndex < i) {
                  int hrefStart = hrefIndex + hrefToken.length();
                  combinedText.append(in.substring(startIndex, hrefStart));
                  startIndex = hrefStart;
                  String quote = "'";
                  int hrefEnd = in.indexOf(quote, hrefStart);
                  if (hrefEnd < 0) {
                     // Without a closing quote the scan stops and the rest is copied unchanged.
                     startLink = endIndex;
                  } else {
                     String hrefContent = in.substring(startIndex, hrefEnd);
                     // Only the text between the quotes is encoded; startIndex stays on the
                     // closing quote so it is copied with the text that follows.
                     hrefContent = FlStringUtil.encodeURIQueryElement(hrefContent);
                     combinedText.append(hrefContent);
                     startIndex = hrefEnd;
                     startLink = i;
                  }
               } else {
                  startLink = i < 0 ? endIndex : i;
               }
            }
         }

         in = combinedText.append(in.substring(startIndex, endIndex)).toString();
         return in;
      } else {
         return "";
      }
   }

   static {
      parserFactoryRef = new AtomicReference<>(null);
      parserRef = new AtomicReference<>(null);
      parseLock = new Object();
   }
}
