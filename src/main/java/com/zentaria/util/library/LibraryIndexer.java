package com.zentaria.util.library;

import com.zentaria.systemutils.SystemUtil;
import com.zentaria.util.classes.FileManagerUtil;
import com.zentaria.util.classes.ProcessRunner;
import com.zentaria.util.classes.CommandLineUtil;
import com.zentaria.util.file.ModelFile;
import com.zentaria.util.interfaces.CsXMLTreeNode;
import com.zentaria.util.interfaces.TreeNode2;
import com.zentaria.util.logger.FlLogger;
import com.zentaria.util.methods.FlFileUtil;
import com.zentaria.util.methods.FlLocale;
import com.zentaria.util.methods.FlStringUtil;
import com.zentaria.util.methods.TextConverter;
import com.zentaria.util.methods.ZipUtil;

import de.schlichtherle.util.zip.ZipEntry;
import de.schlichtherle.util.zip.ZipFile;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/*
 * Methods for extracting search-index keywords from ZENTARIA library resources
 * and for scanning/caching library folder contents.
 *
 * Keywords are produced by parsing a package index, the entity/feature tags
 * in models, the descriptions of models/libraries, and the actions and node
 * types of application models.
 */
public class LibraryIndexer {

  // File separator for this OS
  private static final char SEPARATOR = File.separatorChar;
  // Archive entries searched for keywords, in order of preference
  private static final String[] CANDIDATE_FILES = { "index.txt", "dmodel.xml", "model.xml" };
  // Model files, which have keyword information in them
  private static final String[] MODEL_FILES = { "dmodel.xml", "model.xml" };
  // Attributes which may contain description resources
  private static final String[] ENTITY_TAGS = { "entityName", "entityComments" };
  // Tags indicating keyword information, these will give us keywords based on
  // model entities (keys are feature names, mats, etc.)
  private static final String[] FEATURE_KEYS = { "[key='", "<features key=\"" };
  // Prefix of tagged keywords
  private static final char KEYWORD_PREFIX_CHAR = '@';
  private static final String TAG_PREFIX = "@tag:";
  private static final String TYPE_PREFIX = "@type:";
  public static final String LABEL_PREFIX = "@label:";
  // Action categories that are also indexed on their own
  private static final String[] ACTION_CATEGORIES = { "cpl", "export", "func", "multiphysics",
      "numerical", "probe", "selection" };
  private static final String SPLIT_REGEX = "[ ,.\n%]";
  // Start of an entity comments element
  private static String ENTITY_COMMENTS_TAG = "<entityComments";
  // Attribute names for extracting XML attribute values
  private static final String[] ATTRIBUTE_NAMES = { "tag=\"", "op=\"", "name=\"", "descr=\"" };
  /**
   * These constants are taken by position, so reordering ATTRIBUTE_NAMES changes their meaning. It
   * also changes the order in which attributes are tried, and the first skippable value stops that
   * loop.
   */
  private static final String TAG_ATTRIBUTE = ATTRIBUTE_NAMES[0];
  private static final String OP_ATTRIBUTE = ATTRIBUTE_NAMES[1];
  private static final String NAME_ATTRIBUTE = ATTRIBUTE_NAMES[2];
  // Set of non-indexable top-level XML elements.
  private static final String[] KNOWN_ELEMENTS = { "derivedFrom", "FeatureInfo", "Information",
      "ModelEntityTag", "param", "PhysicsProp", "propertyValue", "SavePointData", "SolutionInfo" };
  // Skip rules as triples: element name, tag pattern, action
  private static final String[] SKIP_RULES = { "GeomSubsequence",
      "^((?!storedLocalSubsequence).)*$", "index", "GeomSubsequence", "storedLocalSubsequence",
      "skip" };
  // Elements whose collected words are added when the element closes
  private static final String[] MODEL_ELEMENTS = { "ModelParam", "OptSequence", "ResultParam",
      "Thermodynamics", "CapeOpen" };
  // Tokens that are never indexed
  private static final String[] NODE_TOKENS = { "def", "feature", "iexpr", "prop", "list" };
  // ... and some patterns as well
  private static final Pattern ACTION_PATTERN = Pattern.compile("s\\(\"/([\\w/@\\[\\]]+)\"\\)");
  private static final Pattern COMPONENT_PATTERN = Pattern.compile("comp[\\d]+");
  private static final Pattern INDEXED_PATTERN = Pattern.compile("\\w+\\[\\w*\\]");
  private static final Pattern ARGUMENT_PATTERN = Pattern.compile("([^\\(^\\[]+)(\\([\\w\\.]*\\)|\\[[\\w\\.]*\\])");

  // Map storage for node type display name mapping
  private static HashMap<String, String> DISPLAY_NAMES = null;

  private static final String // Location of the text file containing the
                        // serialized information
  LIBRARY_INFO_PATH = SystemUtil.standardizeClientPath((SystemUtil.getClientSettingsDir() + SEPARATOR
      + "libraries" + SEPARATOR + "libraryinfo.txt"));

  // Map of library file paths and their read-in information
  // in String[] form
  private static HashMap<String, String[]> INFO_CACHE = new HashMap<>();

  // Indicates whether or not there are unsaved changes to the cache listing
  // file.
  private static boolean DIRTY = false;

  // Map of library file paths and their last modified times.
  private static HashMap<String, Long> MODIFIED_TIMES = new HashMap<>();

  // Map of library folder paths and their last seen modification times, kept
  // separate from MODIFIED_TIMES.
  private static HashMap<String, Long> LAST_SEEN_TIMES = new HashMap<>();

  // Cache of subfolder listings per folder.
  private static HashMap<String, File[]> DIRECTORY_CACHE = new HashMap<>();

  // Cache of file listings per folder
  private static HashMap<String, File[]> FILE_CACHE = new HashMap<>();

	/*
   * Methods for getting the relevant content of a library resource and using
	 * that to compute a list of search keywords.
	 */

  public static boolean accepts(String path, String library) {
    // The parts library accepts only .mph files; other libraries defer to LibraryResourceUtil.
    if ("parts".equals(library)) {
      return path.endsWith(".mph");
    }

    return LibraryResourceUtil.isModelFile(path);
  }

  public static String[] extractKeywords(String path, boolean xmlOnly) {

    Set set = new HashSet();
    InputStream is = null;
    ZipFile zf = null;
    try {
      zf = new ModelFile(new File(path));

      // Keywords listed in the model info
      try {
        // Failure to read modelinfo.xml is ignored, and scanning continues with the keyword files.
        ZipEntry ze = zf.getEntry("modelinfo.xml");
        if (ze != null) {
          is = zf.getInputStream(ze);
          final CsXMLTreeNode xmlTree = new CsXMLTreeNode("xml-root", null);

          TextConverter.parse(new InputStreamReader(is, "UTF-8"), xmlTree);
          String keywords = null;
          if (xmlTree.getNoOfChildren() > 0) {
            keywords = xmlTree.getAllChildren()[0].get("keywords");
          }

          if (keywords != null) {
            for (String keyword : FlStringUtil.strSplit(keywords, ',')) {
              addKeyword(set, keyword);
            }
          }
        }
      } catch (Throwable t) {
      }

      // Find the first keyword file that's available.
      boolean isIndexFile = false;
      boolean isModelFile = false;
      // With xmlOnly, index.txt is never used. index.txt lines are added raw, model.xml lines go
      // through addEntityKeywords, and dmodel.xml lines go through the model path.
      for (String filename : (xmlOnly ? MODEL_FILES : CANDIDATE_FILES)) {
        try {
          final ZipEntry ze = zf.getEntry(filename);
          if (ze != null) {
            is = zf.getInputStream(ze);
            isIndexFile = "index.txt".equals(filename);
            isModelFile = "dmodel.xml".equals(filename);
            break;
          }
        } catch (Throwable t) {
        }
      }

      if (is == null) {
        closeZip(zf);
        return new String[0];
      }
      BufferedReader reader = null;

      try {
        reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
        String line = null;
        Pattern endTagPattern = null;
        Set localWords = null;
        int localWordCount = -1;

        while ((line = reader.readLine()) != null) {
            // Index lines are added untrimmed and without normalization.
            if (isIndexFile) {
              // index file = just 1 indexable word per line
              set.add(line);
            }
            else if (isModelFile) {
              // This may be an application model.
              int skipRuleIndex = findSkipRuleIndex(line);
              if (skipRuleIndex > -1) {
                // skip the matching section of this model
                String skipTagEnd = "</" + SKIP_RULES[skipRuleIndex] + ">";
                final Pattern skipEndPattern = Pattern.compile(skipTagEnd);
                // For "index" rules the opening line is indexed before its section is skipped;
                // "skip" rules drop it.
                final boolean indexOpeningLine = "index".equals(SKIP_RULES[skipRuleIndex + 2]);
                if (indexOpeningLine) {
                  // index the opening line of the skipped section
                  processXmlLine(reader, set, line, path);
                }
                while ((line = reader.readLine()) != null) {
                  if (skipEndPattern.matcher(line.trim()).find()) {
                    break;
                  }
                }
                if (line == null) {
                  // end of file reached
                  break;
                }
              }
              else {
                // above skip conditions failed, so just continue processing
                // unless we've encountered a model param node
                if (endTagPattern == null) {
                  // If this node is not supposed to be skipped, go on to
                  // indexing it.
                  final int indentation = line.indexOf('<');
                  final String trimmedLine = line.trim();
                  endTagPattern = buildEndTagPattern(trimmedLine);
                  if (endTagPattern != null) {
                    // We have a parameter node... collect its words.
                    localWords = new HashSet();
                    for (String attribute : ATTRIBUTE_NAMES) {
                      final String attributeValue = getAttributeValue(
                          trimmedLine, attribute);
                      if (attributeValue != null
                          && addNodeKeywords(reader, indentation, localWords,
                              trimmedLine, null, attributeValue, attribute,
                              false)) {
                        // Skippable value or disabled node
                        break;
                      }
                    }
                    // This records the size after the opening line's attributes. At the closing
                    // tag the collected words join the result only if the lines in between added
                    // more. Example: 3 attribute words and nothing else are dropped entirely,
                    // while a fourth word from any later line keeps all four. The opening line
                    // itself is processed again below, so it can supply that extra word.
                    localWordCount = localWords.size();
                  }
                }
                else {
                  if (endTagPattern.matcher(line.trim()).find()) {
                    // End of model param node... release the word collection.
                    if (localWords.size() > localWordCount) {
                      set.addAll(localWords);
                    }
                    localWords = null;
                    localWordCount = -1;
                    endTagPattern = null;
                  }
                }
                // Lines inside a collected element go to localWords. The closing line goes to set,
                // because localWords has just been cleared.
                processXmlLine(reader, localWords != null ? localWords : set,
                    line, path);
              }
            }
            else {
              // This may be just an indexable XML file (like a template).
              addEntityKeywords(set, line.trim(), path);
            }
          } // while

      } catch (Throwable e) {
        // A read error keeps the words collected so far.
        closeZip(zf);
        FlFileUtil.closeQuietly(reader);
        return (String[]) set.toArray(new String[set.size()]);
      }

      closeZip(zf);
      FlFileUtil.closeQuietly(reader);
      return (String[]) set.toArray(new String[set.size()]);
    } catch (IOException e) {
      // An archive that cannot be opened yields no keywords.
      return new String[0];
    }
  }

  private static void closeZip(ZipFile zipFile) {
    if (zipFile != null) {
      try {
        zipFile.close();
      } catch (IOException e) {
      }
    }
  }

  /**
   * Add keyword to collection with the "@keyword:" and "@" prefixes and in its
   * localized form, and again normalized if that leaves at least 2 characters.
   */
  private static void addKeyword(Collection<String> keywords, String keyword) {
    // Tagged forms keep inner spaces and are added before normalization. Only the plain form is
    // normalized, and it needs at least 2 characters and must not be in ignoreKeywords. For the
    // locale key, runs of '+' become '_', and whitespace in the translation becomes '+'. Example:
    // "heat+transfer" looks up "keyword_heat_transfer".
    keyword = keyword.trim().toLowerCase(Locale.ENGLISH);
    if (keyword.length() > 0) {
      keywords.add("@keyword:" + keyword);
      keywords.add(KEYWORD_PREFIX_CHAR + keyword);

      // keyword translated to locale
      keywords.add(KEYWORD_PREFIX_CHAR
          + FlLocale.getString("keyword_" + keyword.replaceAll("[+]+", "_")).replaceAll(
              "[\\s]+", "+"));
    }

    keyword = normalizeWord(keyword);

    if (keyword.length() > 1 && !FlStringUtil.ignoreKeywords.contains(keyword)) {
      keywords.add(keyword);
    }
  }

  public static String[] readKeywordsFromFile(File file, String[] appNodeProps,
      String[] headerLines) {

    // Insertion order is kept, so app node properties and header keywords come before the words
    // from the file. A read error keeps what was collected.
    final Set lineWords = new LinkedHashSet();

    // Initialize with properties of the app node.
    for (String prop : appNodeProps) {
      addWords(lineWords, prop);
    }
    // and the given keywords
    if (headerLines != null) {
      for (String keyword : headerLines) {
        addKeyword(lineWords, keyword);
      }
    }

    String line = null;
    BufferedReader reader = null;
    try {
      reader = FlFileUtil.openReader(file);

      while ((line = reader.readLine()) != null) {
        processLine(reader, lineWords, line);
      }

    } catch (Throwable e) {
    } finally {
      FlFileUtil.closeQuietly(reader);
    }

    return (String[]) lineWords.toArray(new String[lineWords.size()]);
  }

  /**
   * Collect keywords from the given line of an application file.
   *
   * @param reader
   *          A source of lines
   * @param lineWords
   *          The collection of accumulated words (including keywords)
   * @param line
   *          The line currently being processed
   * @throws IOException
   *           For errors reading the rest of a file
   */
  private static void processLine(BufferedReader reader, Set<String> lineWords, String line)
      throws IOException {

    processXmlLine(reader, lineWords, line, null);
  }

  private static void processXmlLine(BufferedReader reader, Set<String> lineWords,
      String line, String filePath) throws IOException {

    final int indentation = line.indexOf('<');
    final String trimmedLine = line.trim();

    // The description is read only between the first '>' after the tag name and the next '<' on
    // the same line. An empty text, or one that continues past the line, adds nothing. Description
    // resources are expanded only when a file path is given. So application files, for which
    // processLine passes null, index only literal descriptions. Add-in label and doc resources are
    // never expanded.
    if (trimmedLine.startsWith(ENTITY_COMMENTS_TAG)) {
      final int descStart = trimmedLine.indexOf('>',
          ENTITY_COMMENTS_TAG.length()) + 1;
      final int descEnd = trimmedLine.indexOf('<', descStart);
      if (descEnd > descStart) {
        final String description = trimmedLine.substring(descStart, descEnd);
        final FileManagerUtil.DescriptionResource fmDescresource = FileManagerUtil.DescriptionResource
            .findResourceFor(description);
        if (fmDescresource != null) {
          // skip Add-ins
          if (filePath != null) {
            switch (fmDescresource) {
            case ADDINLABEL:
            case ADDINDOC:
              // skip
              break;
            default:
              addDescriptionKeywords(lineWords, description, filePath);
            }
          }
        }
        else {
          // direct description
          addWords(lineWords, description);
        }
      }
    } else if (isKnownElement(trimmedLine)) {
      // Non-indexable element: nothing to collect.
    } else if (trimmedLine.startsWith("<actions ")) {
      // Application, description is in actions.
      final List<String> actions = new ArrayList<String>();
      Matcher matcher = ACTION_PATTERN.matcher(trimmedLine);
      while (matcher.find()) {
        actions.add(matcher.group(1));
      }

      for (String action : actions) {
        final String[] actionWords = action.split("/");
        if (actionWords.length > 1) {
          int firstWord = 0;
          // The increment is inside the condition, so after the loop firstWord is one past the
          // first non-component word. The bound check stops a path made only of component names;
          // its last word becomes the category and nothing is indexed. Example:
          // "comp1/mesh1/feature/size" gives category "mesh1", skips "feature" as a node token and
          // adds "@mesh1:size".
          while (isComponentName(actionWords[firstWord++])
              && firstWord < actionWords.length) {
            // skip the leading component names of the path to the action.
          }

          String categoryName = actionWords[firstWord - 1];
          boolean visitedSubsequence = false;
          for (int i = firstWord; i < actionWords.length; i++) {
            String word = normalizeWord(actionWords[i]);
            // Under "result", the first following word becomes the category unless it is
            // "feature", and it is not indexed itself. Example: "result/pg1/surf1" gives
            // "@pg1:surf". The category keeps its raw form, while the token loses its trailing
            // digits in normalizeWord.
            if ("result".equals(categoryName) && !visitedSubsequence) {
              // handle "result/feature" separately: keep going for the info...
              visitedSubsequence = true;
              if (!"feature".equals(word)) {
                categoryName = word;
              }
              continue;
            }

            // don't allow any empty words or known non-indexable token types
            if (word.length() > 0 && !isSkippableToken(word)) {
              // indexing token - maybe index the category and then the token
              final String taggedCategoryName = KEYWORD_PREFIX_CHAR
                  + categoryName;
              // A category in ACTION_CATEGORIES is also indexed bare, e.g. "@export" next to
              // "@export:plot".
              if (FlStringUtil.contains(ACTION_CATEGORIES, categoryName)) {
                lineWords.add(taggedCategoryName);
              }
              lineWords.add(taggedCategoryName + ":" + word);

              // Under "physics" only the first indexable word is kept.
              if ("physics".equals(categoryName)) {
                // "physics" indicates end of the subsequence path
                break;
              }
            }
          }
        }
      }
    } else { // First look for keyword information in the entity.
      String tag = null;
      for (final String attribute : ATTRIBUTE_NAMES) {
        String attributeValue = getAttributeValue(trimmedLine, attribute);
        if (attributeValue != null) {
          if (addNodeKeywords(reader, indentation, lineWords, trimmedLine, tag,
              attributeValue, attribute, true)) {
            // Skippable value or disabled node.
            return;
          }
        }
      }
    }
  }

  /**
   * Extract value from line matching given attribute.
   */
  private static String getAttributeValue(String line, String attributeName) {

    // offset > 0 rejects a match at the very start; trimmed element lines start with '<', so real
    // attributes are never there. The first occurrence wins, even inside a longer attribute name.
    int offset = line.indexOf(attributeName);

    if (offset > 0 && offset < line.length()) {
      offset += attributeName.length();
      return line.substring(offset, line.indexOf('\"', offset));
    }

    return null;
  }

  /**
   * Add keywords based on an attribute of either a model param node or an
   * application node.
   *
   * @return true if the value is not indexable or this node is disabled.
   * @throws IOException
   */
  private static boolean addNodeKeywords(BufferedReader reader,
      int indentation, Set<String> localWords, String trimmedLine, String tag,
      String value, String attribute, boolean appNode) throws IOException {

    String lowerValue = value.toLowerCase(Locale.ENGLISH);

    if (isSkippableToken(lowerValue)) {
      return true;
    }

    // When tag is null this reads one line from the caller's reader, and a second one after a
    // "Node status" comment. Those lines are consumed and never reach the caller's loop. In
    // processXmlLine tag is always null here, so every attribute found on a line costs this
    // lookahead.
    if (tag == null) {
      // For Application nodes, we have to get the node type before
      // considering the value to be a keyword.
      tag = trimmedLine.substring(1, trimmedLine.indexOf(' '));
      String line = reader.readLine();
      if (line != null) {
        line = line.trim();
        if (line.startsWith("<!-- Node status")) {
          // Node state follows, grab it.
          line = reader.readLine();
          if (line != null) {
            line = line.trim();
            if (line.endsWith("</entityFlags>") && line.contains("DISABLED")) {
              // This node is disabled, skip the rest of it!
              if (indentation > 0) {
                // The closing tag must start the line at the opening line's indentation, so nested
                // elements of the same name do not end the skip. A node at indentation 0, or on a
                // line without '<', is reported disabled without skipping its lines.
                final String closingTag = FlStringUtil.addBlanks(indentation,
                    "") + "</" + tag + '>';
                while ((line = reader.readLine()) != null
                    && !line.startsWith(closingTag)) {
                  // Empty while body
                }
              }
              return true;
            }
          }
        }
      }
    }

    // Single-character values are not split into words, but they still get the tagged forms below.
    if (lowerValue.length() > 1) {
      addWords(localWords, lowerValue);
    }

    final String normaliziedValue = normalizeWord(lowerValue);
    // Model param nodes always get tagged words; application nodes get them only on lines carrying
    // an op attribute.
    if (trimmedLine.indexOf(OP_ATTRIBUTE) > -1 || !appNode) {
      if (TAG_ATTRIBUTE.equals(attribute)) {
        if (!FlStringUtil.isNullOrEmpty(normaliziedValue)) {
          localWords.add(TAG_PREFIX + normaliziedValue);
        }
      } else if (OP_ATTRIBUTE.equals(attribute)) {
        if ("AppBuilderFeature".equals(tag)) {
          // Only AppBuilderFeature ops are mapped to display names. Other types keep their raw
          // lower-cased value, without normalization.
          lowerValue = mapToDisplayName(value).toLowerCase(Locale.ENGLISH);
        }
        localWords.add(TYPE_PREFIX + lowerValue);
      } else if (NAME_ATTRIBUTE.equals(attribute)) {
        if (!FlStringUtil.isNullOrEmpty(normaliziedValue)) {
          // Spaces become no-break spaces, which SPLIT_REGEX does not split on, so a label stays
          // one token.
          localWords.add(LABEL_PREFIX + normaliziedValue.replace(' ', '\u00A0'));
        }
      }
    }
    return false;
  }

  /**
   * Check for SKIP_RULES entry matching the tag attribute of the element.
   * Return -1 unless we find a matching rule.
   */
  private static int findSkipRuleIndex(String line) {
    final String tag = getTagName(line.trim());

    // SKIP_RULES holds triples (element name, tag pattern, action), so only a hit at an index
    // divisible by 3 is an element name. A miss gives -1, and -1 % 3 is -1 in Java, so a miss also
    // ends the search. After a failed pattern, i += 3 resumes the search past that rule. Example:
    // "<GeomSubsequence tag=\"storedLocalSubsequence1\" ..." fails the first pattern, which
    // accepts only tags without that word. It then matches the triple at index 3, whose action is
    // "skip". A tag such as "geom1" matches the triple at index 0, whose action is "index".
    for (int i = 0; i < SKIP_RULES.length - 2; i += 3) {
      i = FlStringUtil.indexOf(SKIP_RULES, tag, i);
      if (i % 3 == 0) {
        if (Pattern.compile(SKIP_RULES[i + 1])
            .matcher(getAttributeValue(line, TAG_ATTRIBUTE)).find()) {
          return i;
        }
      } else {
        // not found.
        break;
      }
    }
    return -1;
  }

  private static Pattern buildEndTagPattern(String trimmedLine) {

    final String tag = getTagName(trimmedLine);
    // Only MODEL_ELEMENTS get an end pattern, so only their words are held back until they close.
    if (tag != null && FlStringUtil.indexOf(MODEL_ELEMENTS, tag) > -1) {
      return Pattern.compile("</" + tag + ">");
    }
    return null;
  }

  public static String mapToDisplayName(String type) {

    // The map is built on first use, and types without a mapping are returned unchanged.
    if (DISPLAY_NAMES == null) {
      initDisplayNames();
    }
    String mappedType = DISPLAY_NAMES.get(type);
    if (mappedType != null) {
      return mappedType;
    } else {
      return type;
    }

  }

  /**
   * Maps application node types to their display names.
   */
  private static void initDisplayNames() {
    DISPLAY_NAMES = new HashMap<String, String>();
    // model type => display type
    DISPLAY_NAMES.put("Action", "CommandSequence");
    DISPLAY_NAMES.put("ActionEvent", "Event");
    DISPLAY_NAMES.put("AddinApplicationModelInstance", "ApplicationFeature");
    DISPLAY_NAMES.put("AddinDefinition", "Add-inDefinition");
    DISPLAY_NAMES.put("AddinForm", "Form");
    DISPLAY_NAMES.put("AddinFormInstance", "SettingsForm");
    DISPLAY_NAMES.put("AddinImport", "Add-in");
    DISPLAY_NAMES.put("AddinMethod", "Method");
    DISPLAY_NAMES.put("AddinMethodCall", "MethodCall");
    DISPLAY_NAMES.put("AddinModelMethodInstance", "ApplicationFeature");
    DISPLAY_NAMES.put("AddinRibbonFeature", "ApplicationFeature");
    DISPLAY_NAMES.put("AddinRibbonTab", "RibbonTab");
    DISPLAY_NAMES.put("AddinTemplate", "Template");
    DISPLAY_NAMES.put("AppArgument", "ApplicationArgument");
    DISPLAY_NAMES.put("ApplicationModelInstance", "ApplicationFeature");
    DISPLAY_NAMES.put("ApplicationNode", "ApplicationFeature");
    DISPLAY_NAMES.put("BooleanArrayDataField", "Array1DBoolean");
    DISPLAY_NAMES.put("BooleanDataField", "Boolean");
    DISPLAY_NAMES.put("BooleanMatrixDataField", "Array2DBoolean");
    DISPLAY_NAMES.put("BrowserDisplay", "WebPage");
    DISPLAY_NAMES.put("CardReference", "Form");
    DISPLAY_NAMES.put("CheckBoxWidget", "Checkbox");
    DISPLAY_NAMES.put("CodeEditor", "Method");
    DISPLAY_NAMES.put("ComboBoxWidget", "ComboBox");
    DISPLAY_NAMES.put("DataDisplayWidget", "DataDisplay");
    DISPLAY_NAMES.put("DesktopFrame", "WindowPanel");
    DISPLAY_NAMES.put("Divider", "Line");
    DISPLAY_NAMES.put("DoubleArrayDataField", "Array1DDouble");
    DISPLAY_NAMES.put("DoubleDataField", "Double");
    DISPLAY_NAMES.put("DoubleMatrixDataField", "Array2DDouble");
    DISPLAY_NAMES.put("EquationLabel", "Equation");
    DISPLAY_NAMES.put("EventMethod", "Method");
    DISPLAY_NAMES.put("Executable", "Compiler");
    DISPLAY_NAMES.put("FileBrowser", "FileImport");
    DISPLAY_NAMES.put("FileLibrary", "Files");
    DISPLAY_NAMES.put("Filler", "Spacer");
    DISPLAY_NAMES.put("FixedWindowPlacement", "StaticWindow");
    DISPLAY_NAMES.put("FormGroup", "GridPanel");
    DISPLAY_NAMES.put("FormInstance", "SettingsForm");
    DISPLAY_NAMES.put("FormReference", "Form");
    DISPLAY_NAMES.put("GlobalDeclarationsFeature", "ApplicationFeature");
    DISPLAY_NAMES.put("ImageLibrary", "Images");
    DISPLAY_NAMES.put("InformationCards", "InformationCardStack");
    DISPLAY_NAMES.put("IntegerArrayDataField", "Array1DInteger");
    DISPLAY_NAMES.put("IntegerDataField", "Integer");
    DISPLAY_NAMES.put("IntegerMatrixDataField", "Array2DInteger");
    DISPLAY_NAMES.put("JavaLibrary", "ExternalJavaLibrary");
    DISPLAY_NAMES.put("Label", "TextLabel");
    DISPLAY_NAMES.put("LanguageLibrary", "Languages");
    DISPLAY_NAMES.put("LocalForm", "Form");
    DISPLAY_NAMES.put("MainMenu", "MenuBar");
    DISPLAY_NAMES.put("MainToolbar", "Toolbar");
    DISPLAY_NAMES.put("MenuDivider", "Separator");
    DISPLAY_NAMES.put("MenuItem", "Item");
    DISPLAY_NAMES.put("MenuToggleItem", "ToggleItem");
    DISPLAY_NAMES.put("ModelMethodInstance", "ApplicationFeature");
    DISPLAY_NAMES.put("NativeLibrary", "ExternalCLibrary");
    DISPLAY_NAMES.put("Progress_bar", "ProgressBar");
    DISPLAY_NAMES.put("RibbonFeatureInstance", "ApplicationFeature");
    DISPLAY_NAMES.put("RibbonTabDefinition", "RibbonTabDefinition");
    DISPLAY_NAMES.put("SectionFrame", "SectionCollection");
    DISPLAY_NAMES.put("SelectionData", "Selection");
    DISPLAY_NAMES.put("SelectionForm", "SelectionInput");
    DISPLAY_NAMES.put("ShortcutDataField", "Shortcuts");
    DISPLAY_NAMES.put("SingleWindow", "MainWindow");
    DISPLAY_NAMES.put("SoundLibrary", "Sounds");
    DISPLAY_NAMES.put("StringArrayDataField", "Array1DString");
    DISPLAY_NAMES.put("StringDataField", "String");
    DISPLAY_NAMES.put("StringMatrixDataField", "Array2DString");
    DISPLAY_NAMES.put("TabbedPane", "FormCollection");
    DISPLAY_NAMES.put("TemplateAction", "Commands");
    DISPLAY_NAMES.put("TemplateGraphic", "Graphics");
    DISPLAY_NAMES.put("TemplateIO", "Inputs/Outputs");
    DISPLAY_NAMES.put("TemplateInput", "Inputs");
    DISPLAY_NAMES.put("TemplateOutput", "Outputs");
    DISPLAY_NAMES.put("TemplateSharedGraphic", "SharedGraphics");
    DISPLAY_NAMES.put("TextArea", "Text");
    DISPLAY_NAMES.put("TextFieldWidget", "InputField");
    DISPLAY_NAMES.put("TimerEvent", "Timer");
    DISPLAY_NAMES.put("ToolbarDivider", "Separator");
    DISPLAY_NAMES.put("ToolbarItem", "Item");
    DISPLAY_NAMES.put("FormToolbar", "FormToolbar");
    DISPLAY_NAMES.put("ToolbarTableCommand", "Item");
    DISPLAY_NAMES.put("ToolbarToggleItem", "ToggleItem");
    DISPLAY_NAMES.put("UnitLabel", "Unit");
    DISPLAY_NAMES.put("ValidValues", "ChoiceList");
    DISPLAY_NAMES.put("VectorInput", "ArrayInput");
    DISPLAY_NAMES.put("WindowPart", "Subwindow");
    DISPLAY_NAMES.put("WindowPlaceholder", "DockableWindow");
  }

  private static String getTagName(String node) {
    // This returns null unless the line starts with '<' and a letter and has a space after the
    // name. Closing tags, comments and elements without attributes therefore have no tag name.
    String tag = node.trim();
    if (tag.length() > 1 && tag.charAt(0) == '<'
        && Character.isLetter(tag.charAt(1))) {
      int tagEnd = tag.indexOf(' ');
      if (tagEnd > 1) {
        tag = tag.substring(1, tagEnd);
        return tag;
      }

    }
    return null;
  }

  /**
   * Checks if line has a known non-indexable element name.
   */
  private static boolean isKnownElement(String line) {

    // Elements without attributes have no space and are never known; any element name ending in
    // "List" also counts as known.
    final int greaterThan = line.indexOf(' ');

    if (greaterThan > 1) {
      final String tag = line.substring(1, greaterThan);
      return (FlStringUtil.contains(KNOWN_ELEMENTS, tag) || tag.endsWith("List"));
    }
    return false;
  }

  private static boolean isSkippableToken(String token) {

    // INDEXED_PATTERN rejects indexed forms such as "u[1]" or "p[]"; tokens starting with '@' are
    // already tagged.
    return token.startsWith("@") || FlStringUtil.contains(NODE_TOKENS, token)
        || INDEXED_PATTERN.matcher(token).find()
        || token.startsWith("src2dst_") || token.startsWith("dst2src_")
        || token.endsWith("_const");
  }

  private static boolean isComponentName(String word) {

    final boolean generic = "component".equals(word);

    // find() accepts any word containing "comp" followed by digits, e.g. "comp12".
    return (COMPONENT_PATTERN.matcher(word).find() || generic);
  }

  private static void addEntityKeywords(Set<String> lineWords, String trimmedLine, String filePath) {
    if (trimmedLine.contains("derivedFrom=\"")
        || trimmedLine.startsWith("<actions>")) {
      // Skip anything with links to base components and anything with actions.
      return;
    }

    for (String tag : ENTITY_TAGS) {
      int offset = trimmedLine.indexOf(tag + "=\"");

      if (offset >= 0 && offset < trimmedLine.length()) {
        offset += tag.length() + 2;
        final String description = trimmedLine.substring(offset,
            trimmedLine.indexOf('\"', offset));
        final FileManagerUtil.DescriptionResource fmDescresource = FileManagerUtil.DescriptionResource
            .findResourceFor(description);
        if (fmDescresource != null) {
          addDescriptionKeywords(lineWords, description, filePath);
        } else {
          addWords(lineWords, description);
        }
      }
    }

    // Skip all lines that start with <com.zentaria.mph-.
    if (!trimmedLine.startsWith("<com.zentaria.mph-")) {
      String filePrefix = "";
      int offset;
      String subString;
      String keyword;

      for (String tag : FEATURE_KEYS) {
        // The closing character is the key's own quote, so "[key='ht1']" yields "ht1", normalized
        // to "ht".
        char endTag = tag.charAt(tag.length() - 1);
        subString = trimmedLine;
        offset = subString.indexOf(tag);
        while (offset > -1) {
          subString = subString.substring(offset + tag.length());
          keyword = normalizeWord(subString.substring(0, subString
              .indexOf(endTag))).toLowerCase(Locale.ENGLISH);
          if (keyword.length() > 0) {
            if (filePrefix.length() == 0) {
              // One-time lookup of the source file, if any
              final int fileStart = trimmedLine.indexOf("//@");
              filePrefix = fileStart == -1 ? "" : trimmedLine.substring(
                  fileStart + 3,
                  trimmedLine.indexOf('/', fileStart + 3)).trim()
                  + ":";
            }
            final String taggedKeyword = KEYWORD_PREFIX_CHAR + filePrefix + keyword;
            // The plain keyword is added only together with a new tagged form, and only if it has
            // at least 2 characters.
            if (!lineWords.contains(taggedKeyword)) {
              lineWords.add(taggedKeyword);
              if (keyword.length() > 1) {
                lineWords.add(keyword);
              }
            }
          }
          offset = subString.indexOf(tag);
        }
      }
    }
  }

  private static void addDescriptionKeywords(Set<String> lineWords, String descriptionFile, String path) {

    final String[] cachedEntries = INFO_CACHE.get(path);
    // Field 1 of the cached info is the isApp flag. "true" selects the application description;
    // anything else, or no cached entry, selects the model description.
    final FileManagerUtil.DescriptionResource fmDescriptionResource = cachedEntries != null
        && cachedEntries.length > 1 && "true".equals(cachedEntries[1]) ? FileManagerUtil.DescriptionResource.APPLICATION
        : FileManagerUtil.DescriptionResource.MODEL;
    final String origDescr = FlLocale.getLibraryDescriptionResource(path, fmDescriptionResource, false);
    addWords(lineWords, origDescr);

    if (!"en_US".equals(FlLocale.getLocaleName())) {
      // Localized description.
      final String localeDescr = FlLocale.getLibraryDescriptionResource(path,
          fmDescriptionResource, true);
      // A localized text with the same length as the original is taken to be untranslated and is
      // not added.
      if (localeDescr.length() != origDescr.length()) {
        // Localized.
        addWords(lineWords, localeDescr);
      }
    }
  }

  /**
   * Extract all keyword candidates from given String.
   *
   * @param words
   *          The Set which we're collecting keywords in
   * @param source
   *          The String from which we will extract keywords.
   */
  private static void addWords(Set<String> words, String source) {

    if (source != null) {
      // Example: "Heat transfer, 3D." splits into "Heat", "transfer", "" and "3D", and adds
      // "heat", "transfer" and "3d"; the empty token is dropped.
      addWordArray(words, source.split(SPLIT_REGEX));
    }
  }

  /**
   * For each item in the array, add it to the collection of words if it has at
   * least 2 chars when stripped of any prefix that is not alphabetic or numeric
   * and any suffix that is not alphabetic.
   *
   * @param keywords
   *          Set of index search keywords
   * @param words
   *          array of item to consider for adding to keywords
   */
  private static void addWordArray(Set<String> keywords, String[] words) {

    for (final String word : words) {
      if (word != null) {
        final String newElement = normalizeWord(word).toLowerCase(Locale.ENGLISH);
        if (newElement.length() > 1 && !FlStringUtil.ignoreKeywords.contains(newElement)) {
          keywords.add(newElement);
        }
      }
    }
  }

  private static String normalizeWord(String word) {

    if (word != null) {
      word = word.trim();

      final int wordLength = word.length();
      if (wordLength == 0) {
        return word;
      }

      // ARGUMENT_PATTERN keeps the text before a trailing "(...)" or "[...]". Leading
      // non-alphanumerics and trailing non-letters are then stripped, so trailing digits go too.
      // Example: " @Mesh2(3) " becomes "@Mesh2" and then "Mesh". Case is kept; callers lower-case.
      final Matcher matcher = ARGUMENT_PATTERN.matcher(word);
      if (matcher.find()) {
        word = matcher.group(1);
      }
      final char[] wordChars = word.toCharArray();
      int firstAlpha = 0;
      while (firstAlpha < wordChars.length
          && !Character.isLetterOrDigit(wordChars[firstAlpha])) {
        firstAlpha++;
      }

      int lastAlpha = word.length() - 1;
      while (lastAlpha > -1 && !Character.isLetter(wordChars[lastAlpha])) {
        lastAlpha--;
      }

      // This guards against firstAlpha passing lastAlpha + 1. "-1" gives firstAlpha 1 and
      // lastAlpha -1, so it returns "". "12" gives substring(0, 0), which is also empty.
      if (lastAlpha + 1 >= firstAlpha) {
        // Strip leading non-alphanumeric and trailing non-letter characters.
        return word.substring(firstAlpha, lastAlpha + 1);
      }
      return "";
    }
    return word;
  }

  /*
   * Methods for scanning/caching the contents of library and resource
	 * directories.
	 */

  /**
   * Currently does nothing.
   */
  public static void touch(String modelPath) {
  }

  public static boolean containsLibraryFile(String directoryPath, String library,
      int levels) throws IOException {
    boolean found = false;
    final File directory = new File(directoryPath);

    if (levels != 0) {
      for (File dir : getCachedDirectories(directory)) {
        found = containsLibraryFile(dir.getAbsolutePath(), library,
            levels - 1);
        if (found) {
          break;
        }
      }
    }
    if (found) {
      return found;
    }

    // listFiles scans a folder that was never scanned or has changed since. With levels != 0,
    // the getCachedDirectories call above fills the cache first. A negative levels never reaches 0,
    // so the search then covers the whole tree.
    File[] files = listFiles(directory);
    if (files != null) {
      for (File file : files) {
        if (accepts(file.getAbsolutePath(), library)) {
          return true;
        }
      }
      return false;
    } else {
      return false;
    }
  }

  /**
   * Add an entry for the directory to the list of library item entries.
   *
   * @param folder
   *          The directory
   * @param entries
   *          List of information about files and folders in the library
   *          listing pane
   * @throws IOException
   */
  static void addFolderEntry(File folder, List<String[]> entries)
      throws IOException {

    // getCachedDirectories must be evaluated before getCachedFiles here, since only it fills
    // FILE_CACHE for a folder not yet scanned.
    entries.add(new String[] { "true", folder.getAbsolutePath(),
        folder.getName(),
        String.valueOf(getCachedDirectories(folder).length),
        String.valueOf(getCachedFiles(folder).length) });
  }

  /**
   * Cache-backed file lists for the given directory; sync the cache from disk
   * if the directory has been modified.
   *
   * @param directory
   *          Directory from which its listed contents will be retrieved.
   * @return An array of files
   * @throws IOException
   */
  static File[] listFiles(File directory) throws IOException {

    if (!isModifiedSinceScan(directory)
        && FILE_CACHE.containsKey(directory.getAbsolutePath())) {
      return FILE_CACHE.get(directory.getAbsolutePath());
    } else {
      return scanFolder(directory, 0);
    }
  }

  /**
   * Return the cached files for the given directory
   *
   * @param directory
   *          Directory from which its listed contents will be retrieved.
   * @return An array of files
   */
  static File[] getCachedFiles(File directory) {

    return FILE_CACHE.get(directory.getAbsolutePath());
  }

  /**
   * Return the cached directories for the given directory; sync cache if
   * directory has been modified.
   *
   * @param directory
   *          Directory from which its listed contents will be retrieved.
   * @return An array of folders in the given directory
   * @throws IOException
   */
  public static File[] getCachedDirectories(File directory) throws IOException {
    if (!isModifiedSinceScan(directory)
        && DIRECTORY_CACHE.containsKey(directory.getAbsolutePath())) {
      return DIRECTORY_CACHE.get(directory.getAbsolutePath());
    } else {
      return scanFolder(directory, 1);
    }
  }

  private static void refreshFiles(File directory) throws IOException {

    scanFolder(directory, 0);
  }

  private static File[] scanFolder(File folder, int which) throws IOException {

    final File[][] dirAndFiles = FlFileUtil.listFilesAndFolders(folder);
    final String path = folder.getAbsolutePath();
    DIRECTORY_CACHE.put(path, dirAndFiles[1]);
    // Dropping the old file list also drops its cached info and times. Every file is then re-read
    // from its archive on the next listing, and the listings file is marked dirty.
    final File[] old = FILE_CACHE.put(path, dirAndFiles[0]);
    if (old != null) {
      invalidateFiles(old);
    }
    return dirAndFiles[which];
  }

  /**
   * The new time is stored as a side effect, so only the first caller after a change sees true.
   * That is why each cached lookup that sees a change rescans the whole folder and refills both
   * caches.
   */
  private static boolean isModifiedSinceScan(File folder) {

    final long lastModified = folder.lastModified();
    final String path = folder.getAbsolutePath();
    final boolean isModifiedSinceScan = (!LAST_SEEN_TIMES
        .containsKey(path) || lastModified > LAST_SEEN_TIMES.get(path)
        .longValue());
    if (isModifiedSinceScan) {
      LAST_SEEN_TIMES.put(path, Long.valueOf(lastModified));
    }
    return isModifiedSinceScan;

  }

  public static String[][] listLibraries(String directory, String librarySet, String... entries) throws IOException {

    final List list = new ArrayList();
    final File folder = new File(directory);

    if (folder.exists()) {
      if (entries != null && entries.length > 0) {
        // Named entries are dropped from the info cache so that they are read again below.
        invalidateEntries(folder, entries);
      }

      // Directories are listed first so that the getCachedFiles call below finds this folder
      // already scanned.
      for (File file : getCachedDirectories(folder)) {
        addFolderEntry(file, list);
      }

      boolean everythingCached = true;
      for (File file : getCachedFiles(folder)) {
        everythingCached &= addLibraryEntry(file, librarySet, list);
      }

      // A file whose info could not be read is missing from this result; the rescan only corrects
      // later listings.
      if (!everythingCached) {
        refreshFiles(folder);
      }
    }

    final int listLength = list.size();
    final String[][] result = new String[listLength][];
    for (int i = 0; i < listLength; ++i) {
      result[i] = (String[]) list.get(i);
    }
    return result;
  }

  static boolean addLibraryEntry(File f, String libraryName, List<String[]> list) {

    // This holds the extension, and replace below removes every occurrence of that text from the
    // name.
    final String fileName = FlFileUtil.getFileExtension(f.getName());
    final String path = f.getAbsolutePath();

    if (!accepts(path, libraryName)) {
      return true;
    }
    final String[] itemInfo = getLibraryInfo(f, libraryName);
    if (itemInfo == null) { // Cache has been invalidated
      return false;
    }
    // file type, absolute path and file name without extension
    list.add(new String[] { "false", path,
        f.getName().replace(fileName, ""), itemInfo[0],
        String.valueOf(f.length()),
        String.valueOf(MODIFIED_TIMES.get(path)), itemInfo[1],
        itemInfo[2], itemInfo[3], itemInfo[4], itemInfo[5],
        itemInfo.length > 6 ? itemInfo[6] : "",
        itemInfo.length > 7 ? itemInfo[7] : "" });
    return true;
  }

  private static void invalidateEntries(File folder, String[] names) {

    for (String name : names) {
      final String path = new File(folder, name).getAbsolutePath();
      INFO_CACHE.remove(path);
      MODIFIED_TIMES.remove(path);
    }
    markDirty();
  }

  static void invalidateFiles(File... files) {
    for (File file : files) {
      final String path = file.getAbsolutePath();
      INFO_CACHE.remove(path);
      MODIFIED_TIMES.remove(path);
    }
    markDirty();
  }

  public static void launchLibraryUpdate(String versionString) {

    // The version string is prefixed to the command name. The process is started without waiting
    // for it, and a start failure is only logged.
    final String[] zentariaCommand = CommandLineUtil.getZentariaCommand(versionString + "libraryupdate");
    List cmdList = Arrays.asList(zentariaCommand);
    final ProcessBuilder pb = new ProcessBuilder(cmdList);
    ProcessRunner.sanitizeEnvironment(pb);
    try {
      pb.start();
    } catch (Exception e) {
      FlLogger.errorFormatted("Failed to start library update application.", e);
    }
  }

  /**
   * Get the cached information of the file, reading it again if the file has
   * changed.
   *
   * @return the information, or null if the file no longer exists
   */
  private static String[] getLibraryInfo(File f, String libraryName) {
    // This runs whenever the cache is empty, including after invalidation has removed every entry,
    // so on-disk listings are loaded again then. Its return value is not used.
    if (INFO_CACHE.keySet().size() == 0) {
      loadListingsFile();
    }

    final String path = f.getAbsolutePath();
    final boolean cached = INFO_CACHE.containsKey(path);
    final boolean containsModifiedTime = MODIFIED_TIMES
        .containsKey(path);
    final long currentFileDate = f.lastModified();
    // Info is re-read when the path is uncached, has no stored time, or its stored time differs
    // from the file's current one. lastModified returns 0 when the file is gone or unreadable. In
    // that case its entries are removed, and null tells the caller to rescan.
    if ((cached && (!containsModifiedTime || MODIFIED_TIMES.get(path).longValue() != currentFileDate))
        || !cached) {
      if (currentFileDate == 0) {
        invalidateFiles(f);
        return null;
      }
      // "parts" entries get default info without opening the file; the 8 fields match
      // readModelInfo.
      final String[] itemInfo = "parts".equals(libraryName) ? new String[] { "",
          "false", "", "", "", "", "", "" } : readModelInfo(f);
      INFO_CACHE.put(path, itemInfo);
      MODIFIED_TIMES.put(path, Long.valueOf(currentFileDate));
      markDirty();
      return itemInfo;
    } else {
      return INFO_CACHE.get(path);
    }
  }

  /**
   *
   * @param f
   * @return String[]{nodeType, isApp, pdfResource, expectedComputationTime,
   *         lastComputationTime, locale, fileSizes, appDb}
   */
  private static String[] readModelInfo(File f) {

    String nodeType = "";
    String isApp = "false";
    String pdfResources = "";
    String expectedTime = "";
    String lastTime = "";
    String localeName = "";
    String fileSizes = "";
    String appDb = "";

    final CsXMLTreeNode modelInfoXMLTree = ZipUtil.readXmlTree(f.getAbsolutePath(), "modelinfo.xml");
    // A .mphapp file is always an app and keeps every other field empty, even when modelinfo.xml
    // is present.
    if ("mphapp".equalsIgnoreCase(FlStringUtil.getExtension(f))) {
      isApp = "true";
    } else if (modelInfoXMLTree != null) {
      final TreeNode2[] children = modelInfoXMLTree.getAllChildren();
      if (children.length > 0) {
        nodeType = children[0].get("nodeType");
        if (nodeType == null) {
          nodeType = ZipUtil.hasModelData(f) ? "compact" : "solved";
        }
        final String modelType = nodeType;

        String isRunnable = children[0].get("isRunnable");
        if (isRunnable != null) {
          isApp = isRunnable;
        }

        String pdfResource = children[0].get("pdfResources");
        if (pdfResource != null) {
          pdfResources = pdfResource;
        }

        String expComputationTime = children[0]
            .get("expectedComputationTime");
        if (expComputationTime != null) {
          expectedTime = expComputationTime;
        }

        final String lastComputationTime = children[0]
            .get("lastComputationTime");
        if (lastComputationTime != null) {
          lastTime = lastComputationTime;
        }

        final String locale = children[0].get("locale");
        if (locale != null) {
          localeName = locale;
        }

        final String solvedFileSize;
        // File sizes are kept only for models that are not "solved". A "preview" also appends the
        // compact size, e.g. "1200,300".
        if (!"solved".equals(modelType)
            && (solvedFileSize = children[0].get("solvedFileSize")) != null) {
          final StringBuilder fileSizeStr = new StringBuilder(solvedFileSize);
          final String compactFileSize;
          if ("preview".equals(modelType)
              && (compactFileSize = children[0]
                  .get("compactFileSize")) != null) {
            fileSizeStr.append(',').append(compactFileSize);
          }
          fileSizes = fileSizeStr.toString();
        }
        String appDbString = children[0].get("appDb");
        if (appDbString != null) {
          appDb = appDbString;
        }
      }
    }
    // addLibraryEntry, addDescriptionKeywords (index 1) and saveListingsFile rely on this field
    // order.
    return new String[] { nodeType, isApp, pdfResources, expectedTime,
        lastTime, localeName, fileSizes, appDb };
  }

  private static void markDirty() {
    DIRTY = true;
  }

  public static boolean isDirty() {
    return DIRTY;
  }

  public static void clearDirty() {
    DIRTY = false;
  }

  /**
   * Writes cached info to file at LIBRARY_INFO_PATH.
   */
  public static void saveListingsFile() {

    PrintWriter writer = null;
    try {
      final File targetFile = new File(LIBRARY_INFO_PATH);
      final File targetFolder = targetFile.getParentFile();
      if (targetFolder.exists() || targetFolder.mkdirs()) {
        writer = FlFileUtil.openWriter(LIBRARY_INFO_PATH);
        for (Map.Entry<String, String[]> entry : INFO_CACHE.entrySet()) {
          final String path = (String) entry.getKey();
          final String[] contents = (String[]) entry.getValue();
          // Each line holds the path, the modification time stored with the info and then the
          // eight info fields, all separated by '#'. Loading splits on '#', so no field may
          // contain '#'. A path without a stored time is written with time 0.
          writer.println(path + "#"
              + (MODIFIED_TIMES.containsKey(path) ? MODIFIED_TIMES.get(path) : Long.valueOf(0))
              + "#" + contents[0]
              + "#" + contents[1]
              + "#" + contents[2]
              + "#" + contents[3]
              + "#" + contents[4]
              + "#" + contents[5]
              + "#" + contents[6]
              + "#" + contents[7]);
        }
        // DIRTY is cleared only when the folder existed or could be created.
        DIRTY = false;
      }
    } catch (IOException e) {
      FlLogger.info("Could not save model-info listings file.");
      FlLogger.logException(e);
    } finally {
      FlFileUtil.closeQuietly(writer);
    }
  }

  /**
   * Reads cached info from file at LIBRARY_INFO_PATH.
   *
   * @return true unless caches are out of date or could not be loaded
   */
  private static boolean loadListingsFile() {
    boolean upToDate = true;
    File serializedData = new File(LIBRARY_INFO_PATH);
    if (serializedData.exists()) {

      final File aboutBox = new File(SystemUtil.getClientRoot()
          + SystemUtil.getClientFileSeparator() + "about.txt");
      // Listings older than the client's about.txt are ignored, so every file is read again after
      // the installation changes.
      if (serializedData.lastModified() < aboutBox.lastModified()) {
        return false;
      }
      BufferedReader in = null;
      try {
        in = FlFileUtil.openReader(serializedData);

        String line;
        String currentPath = "";
        while ((line = in.readLine()) != null) {
          final String[] tokens = FlStringUtil.strSplit(line, '#', true);
          if (tokens.length > 0) {
            currentPath = tokens[0].trim(); // path
          }
          if (tokens.length > 1) {
            long timeModified;
            try {
              timeModified = Long.parseLong(tokens[1].trim());
            } catch (NumberFormatException nfe) {
              // An unreadable time becomes 0, which never equals the lastModified of an existing
              // file, so that entry is re-read.
              timeModified = 0;
            }
            MODIFIED_TIMES.put(currentPath, Long.valueOf(timeModified));
          }

          // Missing trailing fields keep these defaults, so shorter lines still load. The array
          // always has the 8 fields in readModelInfo order.
          final String[] itemInfo = new String[] { "", "false", "", "",
              "", "", "", "" };
          if (tokens.length > 2) {
            itemInfo[0] = tokens[2].trim(); // node type
          }
          if (tokens.length > 3) {
            itemInfo[1] = tokens[3].trim(); // Is app
          }
          if (tokens.length > 4) {
            itemInfo[2] = tokens[4].trim(); // PDF resources
          }
          if (tokens.length > 5) {
            itemInfo[3] = tokens[5].trim(); // expected time
          }
          if (tokens.length > 6) {
            itemInfo[4] = tokens[6].trim(); // last computation time
          }
          if (tokens.length > 7) {
            itemInfo[5] = tokens[7].trim(); // locale
          }
          if (tokens.length > 8) {
            itemInfo[6] = tokens[8].trim(); // file sizes
          }
          if (tokens.length > 9) {
            itemInfo[7] = tokens[9].trim(); // appDb
          }

          INFO_CACHE.put(currentPath, itemInfo);
        }
        FlFileUtil.closeQuietly(in);
      } catch (Throwable e) {
        FlFileUtil.closeQuietly(in);
        upToDate = false;
      }
    }

    return upToDate;
  }

}
