/*
 * Loads a table of markup styles and symbols from an XML resource once, in the static initializer,
 * and converts styled text into the markup of a named output format. The loader registers each
 * style and symbol together with its per-format maps, and buildLookups then indexes them by tag or
 * symbol text, prefixed by the format where one was given. toMarkup uses these lookups to rewrite
 * recognised elements, entities and backslash symbols, and it escapes everything else as the
 * format requires. validateXml runs toMarkup line by line and parses each result as XML, gathering
 * all failing lines into one exception. All state is static, and buildLookups runs only in the
 * initializer, so entries registered later do not reach styleLookup, symbolLookup or symbolKeys.
 */
package com.zentaria.util.markup;

import com.zentaria.util.classes.DocXML;
import com.zentaria.util.classes.TextElements;
import com.zentaria.util.exceptions.FlException;
import com.zentaria.util.interfaces.CsXMLTreeNode;
import com.zentaria.util.interfaces.TreeNode2;
import com.zentaria.util.logger.FlLogger;
import com.zentaria.util.methods.FlLocale;
import com.zentaria.util.methods.FlStringUtil;
import com.zentaria.util.methods.PluginUtil;
import com.zentaria.util.methods.TextConverter;
import com.zentaria.util.methods.XmlUtils;
import com.zentaria.util.texttype.TextType;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class MarkupConverter {
	
	private static final String RESOURCE_PACKAGE = "com.zentaria.resources";
	
	public static final String DOC_FORMAT_PATH = "doc/docformat.xml";
	
	/**
	 * Keyed by id, or by "format.id" for a per-format entry. LinkedHashMap keeps registration
	 * order, which buildLookups follows, so a later entry with the same lookup key replaces an
	 * earlier one.
	 */
	private static Map<String, MarkupStyle> styles = new LinkedHashMap<String, MarkupStyle>();
	private static Map<String, MarkupSymbol> symbols = new LinkedHashMap<String, MarkupSymbol>();

	/**
	 * For each text type, the ordered style ids allowed in that context, as built by loadContexts.
	 */
	private static EnumMap<TextType, ArrayList<String>> styleContextMap = new EnumMap<TextType, ArrayList<String>>(TextType.class);
	private static EnumMap<TextType, ArrayList<String>> symbolContextMap = new EnumMap<TextType, ArrayList<String>>(TextType.class);
	/**
	 * For each text type, a pair {pattern, groups}; groups is "0" when the attribute is missing or
	 * empty.
	 */
	private static EnumMap<TextType, String[]> customHighlights = new EnumMap<TextType, String[]>(TextType.class);
	
	/**
	 * Keyed by tag, or by "format.tag" for entries registered under a format; filled once by
	 * buildLookups.
	 */
	private static Map<String, MarkupStyle> styleLookup = new HashMap<String, MarkupStyle>();
	private static Map<String, MarkupSymbol> symbolLookup = new HashMap<String, MarkupSymbol>();
	
	/**
	 * Maps an entity name to a value that unescapeUnicode turns into a character when toMarkup
	 * converts for docx.
	 */
	private static Map<String, String> htmlEntities = new HashMap<String, String>();
	
	/**
	 * The distinct symbol strings that toMarkup tries after a backslash.
	 */
	private static String[] symbolKeys = new String[0];

	/**
	 * Separates the converted text from the list of docx element positions that toMarkup appends.
	 */
	public static final String ELEMENT_INFO_MARKER = "##__ELEMENTINFO__##";
	
	static {
		// loadDocFormat must run first because buildLookups reads the maps it fills. Any failure
		// is only logged, which leaves the maps partly or wholly empty.
		try {
			loadDocFormat();
			buildLookups();
		}
		catch (Throwable t) {
			FlLogger.logDevException(t);
		}
	}

	/**
	 * Reads the UTF-8 resource into a tree and fills the maps in document order: Style and Symbol
	 * definitions first, then standalone StyleMaps and SymbolMaps, then entities, then contexts.
	 * The order matters because putStyle and putSymbol merge a map entry with an entry of the same
	 * id that is already registered. A missing required attribute throws a RuntimeException, which
	 * the static initializer catches and logs; an IOException is logged here.
	 */
	private static void loadDocFormat() {
		URL fileLocation = PluginUtil.getResource(RESOURCE_PACKAGE, DOC_FORMAT_PATH);
		InputStreamReader reader = null;
		try {
			reader = new InputStreamReader(fileLocation.openStream(), "UTF-8");
			CsXMLTreeNode rootNode = new CsXMLTreeNode("xml-root",null);
        	TextConverter.parse(reader, rootNode);
        	
        	// The parser places the document element as the first child of the synthetic root, and
        	// the sections read below are its children.
        	TreeNode2 root = rootNode.getAllChildren()[0];
        	
        	for (TreeNode2 item : root.getChildrenOfType("Styles")) {
        		for (TreeNode2 styleItem : item.getChildrenOfType("Style")) {
        			
        			String id = styleItem.get("id");
        			String tag = styleItem.get("tag");
        			String left = styleItem.get("left");
        			String right = styleItem.get("right");
            		String description = styleItem.get("description");
            		String icon = styleItem.get("icon");
            		String pattern = styleItem.get("pattern");
            		String replacement = styleItem.get("replacement");

        			if (id == null) {
        				throw new RuntimeException("Style elements must have an id.");
        			}
        			// A style without a tag is looked up by its id.
        			if (tag == null) {
        				tag = id;
        			}
        			
        			// The base definition is stored under its bare id, with no format.
        			registerStyleMap(new MarkupStyle(id, tag, left, right, pattern, replacement, description, icon, null), null);
        			
        			for (TreeNode2 child : styleItem.getChildrenOfType("StyleMap")) {
        				String childTag = child.get("class");
        				if (childTag == null) {
        					throw new RuntimeException("StyleMap elements must have a 'class' attribute.");
        				}
        				// A StyleMap without its own format takes the nearest ancestor's, for
        				// example a format set on the enclosing Styles element.
        				String format = findFormat(child);
        				// putStyle finds the base style registered just above under the same id
        				// and merges from it.
        				registerStyleMap(new MarkupStyle(id, childTag), format);
        			}
        		}
        	}

        	for (TreeNode2 item : root.getChildrenOfType("Symbols")) {
        		for (TreeNode2 symbolItem : item.getChildrenOfType("Symbol")) {
        			
        			String id = symbolItem.get("id");
        			String symbol = symbolItem.get("symbol");
            		// Symbol descriptions go through FlLocale here, unlike style descriptions.
            		String description = FlLocale.getString(symbolItem.get("description"));
            		String icon = symbolItem.get("icon");
        			
        			if (id == null) {
        				throw new RuntimeException("Symbol elements must have an id.");
        			}
        			if (symbol == null) {
        				symbol = id;
        			}
        			
        			registerSymbolMap(new MarkupSymbol(id, symbol, description, icon, null), null);
        			
        			for (TreeNode2 child : symbolItem.getChildrenOfType("SymbolMap")) {
        				String text = child.get("text");
        				if (text == null) {
        					throw new RuntimeException("SymbolMap elements must have a 'text' attribute.");
        				}
        				String format = findFormat(child);
        				// The entry has only an id and a text, so mergeFrom copies symbol,
        				// description and icon from the base entry while the per-format text
        				// stays.
        				registerSymbolMap(new MarkupSymbol(id, null, null, null, text), format);        				
        			}
        		}
        	}
        	
        	// Standalone maps name their id explicitly. They merge only if a style with that id,
        	// or an entry under the same format key, was registered before.
        	for (TreeNode2 item : root.getChildrenOfType("StyleMaps")) {
        		for (TreeNode2 child : item.getChildrenOfType("StyleMap")) {
        			String id = child.get("id");
        			String tag = child.get("class");
        			if (id == null || tag == null) {
        				throw new RuntimeException("StyleMap elements must have 'id' and 'class' attributes.");
        			}
        			String format = findFormat(child);
        			registerStyleMap(new MarkupStyle(id, tag), format);
        		}
        	}
        	
        	// If no Symbol with this id was registered earlier, nothing is merged and the entry
        	// keeps a null symbol.
        	for (TreeNode2 item : root.getChildrenOfType("SymbolMaps")) {
        		for (TreeNode2 child : item.getChildrenOfType("SymbolMap")) {
        			String id = child.get("id");
        			String text = child.get("text");
        			if (id == null || text == null) {
        				throw new RuntimeException("SymbolMap elements must have 'id' and 'text' attributes.");
        			}
        			String format = findFormat(child);
        			registerSymbolMap(new MarkupSymbol(id, null, null, null, text), format);
        		}
        	}	
        	
        	// Only the first HTML2UnicodeMap section is read, and the document must contain one
        	// because index 0 is taken directly.
        	for (TreeNode2 item : root.getChildrenOfType("HTML2UnicodeMap")[0].getChildrenOfType("HTML2Unicode")) {
        		htmlEntities.put(item.get("name"), item.get("value"));
        	}
        	
        	// Contexts are loaded last because they store only ids; style contexts also collect
        	// custom highlight patterns.
        	loadContexts(root, "StyleContexts", "StyleContext", "StyleElement", styleContextMap);
        	loadContexts(root, "SymbolContexts", "SymbolContext", "SymbolElement", symbolContextMap);

		} catch (IOException e) {
			FlLogger.error(e.getMessage());
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					FlLogger.error(e.getMessage());
				}
			}
		}
	}

	/**
	 * For each context element, collects the ids of its direct element children in document order.
	 * A nested context reference adds, at that position, the ids already collected for the
	 * referenced type. For example, if context A listed x and y and context B contains a reference
	 * to A, B receives x and y there, so a referenced context must appear earlier. Two context
	 * elements with the same id append to one shared list.
	 */
	private static void loadContexts(TreeNode2 root, String containerName,
			String contextName, String elemName,
			EnumMap<TextType, ArrayList<String>> map) {
		for (TreeNode2 item : root.getChildrenOfType(containerName)) {
			for (TreeNode2 styles : item.getChildrenOfType(contextName)) {
				String id = styles.get("id");
				if (id == null) {
					throw new RuntimeException(contextName + " elements must have an 'id' attribute.");
				}
				TextType textType = TextType.fromId(id);
				
				// Only style contexts carry custom highlights, and the groups value is kept as a
				// string.
				if ("StyleContext".equals(contextName)) {
					String customhighlightpattern = styles.get("customhighlightpattern");
					if (!FlStringUtil.isNullOrEmpty(customhighlightpattern)) {
						String customhighlightgroups = styles.get("customhighlightgroups");
						customHighlights.put(textType, new String[] {customhighlightpattern, FlStringUtil.isNullOrEmpty(customhighlightgroups) ? "0" : customhighlightgroups});
					}
				}
				
				ArrayList<String> keys = map.get(textType);
				if (keys == null) {
					keys = new ArrayList<String>();
					map.put(textType, keys);
				}
				
				for (TreeNode2 elem : styles.getAllChildren()) {
					if (elemName.equals(elem.getType())) {
						String styleId = elem.get("id");
						if (styleId == null) {
							throw new RuntimeException(elemName + " elements must have an 'id' attribute.");
						}
						keys.add(styleId);
					}
					else if (contextName.equals(elem.getType())) {
						String refId = elem.get("ref");
						if (refId == null) {
							throw new RuntimeException(contextName + " subelements must have a 'ref' attribute.");
						}
						for (String styleId : map.get(TextType.fromId(refId))) {
							keys.add(styleId);
						}
					}
				}
			}
		}
	}

	// Walks up the parents until a "format" attribute is found.
	private static String findFormat(TreeNode2 item) {
		TreeNode2 node = item;
		String format = node.get("format");
		while (format == null && node.getParent() != null) {
			node = node.getParent();
			format = node.get("format");
		}
		// Returns null when no ancestor has a format. The entry is then stored under the bare id
		// and, after merging from it, replaces the base definition.
		return format;
	}

	/**
	 * Returns the text before the first dot, or null for a key without one; for "docx.bold" it
	 * gives "docx".
	 */
	private static String prefixOf(String key) {
		if (key.contains(".")) {
			return FlStringUtil.subStringBeforeFirst(key, ".");
		}
		return null;
	}

	/**
	 * Re-keys styles by tag and symbols by symbol text while keeping the format prefix; for
	 * example, style key "docx.b" with tag "strong" becomes "docx.strong". Entries are visited in
	 * registration order, so the later of two entries with the same lookup key wins. Also gathers
	 * the distinct symbol texts into symbolKeys.
	 */
	private static void buildLookups() {
		HashSet<String> symbolKeySet = new HashSet<String>();

		for (String key : styles.keySet().toArray(new String[0]) ) {
			String prefix = prefixOf(key);
			MarkupStyle style = styles.get(key);
			String tag = style.getTag();
			if (prefix == null) {
				 styleLookup.put(tag, style);
			}
			else {
				styleLookup.put(prefix + "." + tag, style);
			}
		}

		for (String key : symbols.keySet().toArray(new String[0]) ) {
			String prefix = prefixOf(key);
			MarkupSymbol symbol = symbols.get(key);
			String sym = symbol.getSymbol();
			symbolKeySet.add(sym);
			if (prefix == null) {
				 symbolLookup.put(sym, symbol);
			}
			else {
				symbolLookup.put(prefix + "." + sym, symbol);
			}
		}
		
		symbolKeys = symbolKeySet.toArray(new String[0]);
	}

	/**
	 * Returns a copy of the context's ids, or an empty array when the type has no context.
	 */
	public static String[] getStyleTokens(TextType type) {
		if (styleContextMap.containsKey(type)) {
			return styleContextMap.get(type).toArray(new String[0]);
		}
		return new String[0];
	}

	public static void registerStyle(MarkupStyle style) {
		putStyle(style.getId(), null, style);
	}
	
	public static void registerStyleMap(MarkupStyle style, String format) {
		putStyle(style.getId(), format, style);
	}

	/**
	 * Stores under "format.id", or under the bare id when format is null; for example, id "bold"
	 * with format "docx" gives "docx.bold". The new entry merges from the entry already under that
	 * key, or else from the bare-id base, so a repeated map for one format builds on the previous
	 * map rather than on the base.
	 */
	private static void putStyle(String id, String format, MarkupStyle style) {
		String key = (format == null ? "" : format + ".") + id;

		MarkupStyle base = null;
		if (styles.containsKey(key)) {
			base = styles.get(key);
		}
		if (base == null && styles.containsKey(id)) {
			base = styles.get(id);
		}
		if (base != null) {
			style.mergeFrom(base);
		}

		styles.put(key, style);
	}
	
	public static MarkupStyle findStyle(String id) {
		return styles.get(id);
	}

	/**
	 * A plain tag counts only if its style has an HTML tag, while a format-prefixed entry counts
	 * as soon as it exists.
	 */
	public static boolean hasStyle(String tag, String format) {
		if (styleLookup.containsKey(tag) && styleLookup.get(tag).getHtmlTag() != null) {
			return true;
		}
		if (styleLookup.containsKey(format + "." + tag)) {
			return true;
		}
		return false;
	}
	
	public static String[] getStyleTokensByName(String name) {
		ArrayList<String> keys = styleContextMap.get(TextType.fromId(name));
		return keys != null ? keys.toArray(new String[keys.size()]) : new String[0];
	}
	
	/**
	 * Prefers the format-specific entry and falls back to the plain tag; returns null if neither
	 * exists.
	 */
	public static MarkupStyle findStyleForContext(String tag, String format) {
		if (styleLookup.containsKey(format + "." + tag)) {
			return styleLookup.get(format + "." + tag);
		}
		return styleLookup.get(tag);
	}
	
	/**
	 * Returns the stored array itself, or null when the context has no custom highlight.
	 */
	public static String[] getCustomHighlight(TextType id) {
		return customHighlights.get(id);
	}

	public static String[] getSymbolTokens(TextType type) {
		if (symbolContextMap.containsKey(type)) {
			return symbolContextMap.get(type).toArray(new String[0]);
		}
		return new String[0];
	}

	public static void registerSymbol(MarkupSymbol symbol) {
		putSymbol(symbol.getId(), null, symbol);
	}

	public static void registerSymbolMap(MarkupSymbol symbol, String format) {
		putSymbol(symbol.getId(), format, symbol);
	}

	/**
	 * Uses the same keying and merge rule as putStyle.
	 */
	private static void putSymbol(String id, String format, MarkupSymbol symbol) {
		String key = (format == null ? "" : format + ".") + id;

		MarkupSymbol base = null;
		if (symbols.containsKey(key)) {
			base = symbols.get(key);
		}
		if (base == null && symbols.containsKey(id)) {
			base = symbols.get(id);
		}
		if (base != null) {
			symbol.mergeFrom(base);
		}

		symbols.put(key, symbol);
	}

	public static MarkupSymbol findSymbol(String id) {
		return symbols.get(id);
	}
	
	/**
	 * A plain symbol text counts only if its entry has a symbol, while a format-prefixed entry
	 * counts as soon as it exists.
	 */
	public static boolean hasSymbol(String text, String format) {
		if (symbolLookup.containsKey(text) && symbolLookup.get(text).getSymbol() != null) {
			return true;
		}
		if (symbolLookup.containsKey(format + "." + text)) {
			return true;
		}
		return false;
	}
	
	/**
	 * Unlike findStyleForContext, this reads symbols, which is keyed by id, not symbolLookup,
	 * which is keyed by symbol text.
	 */
	public static MarkupSymbol findSymbolForContext(String text, String format) {
		if (symbols.containsKey(format + "." + text)) {
			return symbols.get(format + "." + text);
		}
		return symbols.get(text);
	}
	
	public static String[] getSymbolKeys() {
		// Returns a copy, so changes made by a caller do not reach the shared array.
		return symbolKeys.clone();
	}

	// Converts styled text to the markup of the given format; for "docx" the element
	// positions are appended after ELEMENT_INFO_MARKER.
	public static String toMarkup(String s, String wrapElement, String format, String... allowedElements) {
		StringBuilder sb = new StringBuilder();
		StringBuilder elementInfo = new StringBuilder();

		// With no explicit whitelist, the format's default keys are used and element names are
		// lower-cased before matching. An explicit list is matched case-sensitively.
		boolean toLower = allowedElements == null || allowedElements.length == 0;
		if (toLower) {
			allowedElements = getKeysForFormat(format);
		}

		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&':
				// end is relative to i, so "&amp;" gives end 4.
				int end = s.substring(i).indexOf(';');
				// end > 0 means a ';' follows, and letters only between '&' and ';' mark a named
				// entity.
				if (end > 0) {
					boolean hasNames = true;
					for (int j = 1; j < end && hasNames; j++) {
						hasNames &= Character.isLetter(s.charAt(i + j));
					}
					
					boolean hasDigits = false;
					// Only four-digit numeric references such as "&#1234;" (end 6) are kept as
					// they are.
					if (!hasNames && end == 6) {
						hasDigits = s.charAt(i + 1) == '#' && Character.isDigit(s.charAt(i + 2)) && Character.isDigit(s.charAt(i + 3)) && Character.isDigit(s.charAt(i + 4)) && Character.isDigit(s.charAt(i + 5));
					}
					
					// A numeric reference passes through unchanged: the '&' is written here and
					// the rest follows as ordinary characters.
					if (hasDigits) {
						sb.append(c);
						break;
					}
					
					// Outside docx, a named entity keeps its '&' as written. For docx, only names
					// found in htmlEntities are replaced by their character; unknown names keep
					// the '&'.
					if (hasNames) {
						if (format.equals("docx")) {
							String name = s.substring(i + 1, i + end);
							if (htmlEntities.containsKey(name)) {
								sb.append(MarkupSymbol.unescapeUnicode(htmlEntities.get(name)));
								// Skips the name and the ';'. For "&alpha;", i moves 6 to the ';'
								// and the loop steps past it.
								i += name.length() + 1;
								break;
							}
							else {
								sb.append(c);
								break;
							}
						}
						else {
							sb.append(c);
							break;
						}
					}
				}
				
				// A bare '&', meaning one with no ';' or with neither a name nor a four-digit
				// reference, is escaped except in docx.
				sb.append(!needsEscape(c, format) ? c : "&amp;");
				break;
				
			case '<':
				boolean closingElement = false;
				boolean formattedElement = false;
				int pos = s.indexOf('>', i);
				int spc = s.indexOf(' ', i);
				
				int emptyElementSlashPos = s.indexOf('/', i);
				boolean isEmptyElement = emptyElementSlashPos >= 0 && emptyElementSlashPos == pos - 1;

				// An element is formatted when non-blank text follows the first space before '>'.
				// For "<b class='x'>" the name "b" differs from "b class='x'"; for "<b >" both
				// trim to "b", so it is not formatted.
				formattedElement = spc >= 0 && spc < pos && !s.substring(i + 1, spc).equals(s.substring(i + 1, isEmptyElement ? emptyElementSlashPos : pos).trim());
				// A closing tag with attributes skips the whole element branch, so its '<' is
				// escaped as text.
				closingElement = s.length() > i + 2 && s.charAt(i + 1) == '/' && formattedElement;
				if (pos >= 0 && !closingElement) {
					int catchElementPos = formattedElement ? spc : (isEmptyElement ? emptyElementSlashPos : pos);

					String catchElement;
					if (s.length() > i + 2 && s.charAt(i + 1) == '/' && !formattedElement) {
						closingElement = true;
						// Math.max keeps the substring end from falling before its start.
						catchElement = s.substring(i + 2, Math.max(i + 2, catchElementPos)).trim();
					}
					else {
						catchElement = s.substring(i + 1, catchElementPos).trim();
					}

					if (toLower) {
						catchElement = catchElement.toLowerCase(Locale.ENGLISH);
					}
					// Styled elements are matched only without attributes and are rewritten to the
					// style's HTML tag for this format.
					if (hasStyle(catchElement, format) && !formattedElement) {
						String element = findStyleForContext(catchElement, format).getHtmlTag();
						if (closingElement) {
							// Each style boundary closes the current wrapper element and opens a
							// new one, so the output balances only if the caller surrounds it with
							// a wrapper of that name.
							if (wrapElement != null) {
								sb.append("</").append(wrapElement).append("><").append(wrapElement).append(">");
							}
							else {
								if (format.equals("docx")) {
									// Records "name,start,end#" using the output length before and
									// after the written tag, with "/name" for a closing tag. For
									// example, with sb length 5, writing "</b>" records "/b,5,9#".
									elementInfo.append((isEmptyElement ? (element + "/") : ("/" + element))).append(',').append(String.valueOf(sb.length())).append(',');
								}
								sb.append("</").append(element).append(">");
								if (format.equals("docx")) {
									elementInfo.append(String.valueOf(sb.length())).append('#');
								}
							}
						}
						else {
							if (wrapElement != null) {
								sb.append("</").append(wrapElement).append("><").append(wrapElement).append(" class=\"").append(element).append("\">");
							}
							else {
								if (format.equals("docx")) {
									elementInfo.append(element).append(',').append(String.valueOf(sb.length())).append(',');
								}
								sb.append("<").append(element).append(">");
								if (format.equals("docx")) {
									elementInfo.append(String.valueOf(sb.length())).append('#');
								}
							}
						}
						// i jumps to the '>', and the loop's i++ moves past it.
						i = pos;
						break;
					}
					else if (FlStringUtil.contains(allowedElements, catchElement)) {
						if (closingElement) {
							sb.append("</").append(catchElement).append(">");
						}
						else {
							// Whitelisted opening tags are copied with their attributes as
							// written, while closing tags are rebuilt from the name alone.
							sb.append(s.substring(i, pos)).append(">");
						}
						i = pos;
						break;
					} 
				}
				// Anything not recognised as an element, including a '<' with no following '>', is
				// escaped unless the format is docx.
				sb.append(!needsEscape(c, format) ? c : "&lt;");
				break;
			case '>':
				sb.append(!needsEscape(c, format) ? c : "&gt;");
				break;
			case '"':
				sb.append(!needsEscape(c, format) ? c : "&quot;");
				break;
			case '\n':
				// In docx and appldescr the newline is kept; other formats turn it into a line
				// break element.
				sb.append(!needsEscape(c, format) ? c : "<br />");
				break;
			case '\\':
				String key = "";
				boolean replaced = false;
				// Takes the first key, in symbolKeys order, that starts right after the backslash.
				// For example, a key "alpha" after "\" advances i by 5, to the key's last letter.
				for (String symbolKey : getSymbolKeys()) {
					if (s.indexOf(symbolKey, i) == i + 1) {
						key = symbolKey;
						replaced = true;
						break;
					}
				}
				if (replaced) {
					// Uses the format-specific symbol when one exists, otherwise the plain one.
					sb.append(symbolLookup.getOrDefault(format + "." + key, symbolLookup.get(key)).getTextForFormat(format));
					i += key.length();
				}
				else {
					sb.append(c);
				}
				break;
			default:
				sb.append(c);
				break;
			}
		}
		// The marker is appended only for docx and only when at least one element was recorded.
		if (format.equals("docx") && elementInfo.length() > 0) {
			sb.append(ELEMENT_INFO_MARKER).append(elementInfo.toString());
		}
		return sb.toString();
	}

	/**
	 * Returns false for every character in docx, and for a newline in appldescr; every other case
	 * returns true.
	 */
	static boolean needsEscape(char c, String format) {
		switch (c) {
		case '\n':
			if ("docx".equals(format) || "appldescr".equals(format)) {
				return false;
			}
			// other formats fall through to the default rule
		default:
			return !"docx".equals(format);
		}
	}

	/**
	 * Chooses the whitelist that toMarkup uses when none is given: the xcomment context's style
	 * ids, all DocXML tags for docxml, and the default TextElements tags otherwise.
	 */
	private static String[] getKeysForFormat(String format) {
		if ("xcomment".equals(format)) {
			return getStyleTokensByName(format);
		}
		if ("docxml".equals(format)) {
			return DocXML.getAllTags();
		}
		return TextElements.getDefaultTags();
	}

	/**
	 * Converts each line separately, using the format's context style ids as the whitelist, wraps
	 * the result in a dummy root and parses it. An element opened on one line and closed on a
	 * later one therefore leaves both lines unbalanced. If the format has no style context, the
	 * list is empty and toMarkup falls back to getKeysForFormat with lower-casing. Failing lines
	 * are recorded with 1-based numbers, and one FlException listing them all is thrown after the
	 * loop.
	 */
	public static void validateXml(String s, String format) throws FlException {
		String[] lines = FlStringUtil.strSplit(s, '\n');
		
		LinkedHashMap<Integer, String> errorLines = new LinkedHashMap<Integer, String>();
		
		for (int i = 0; i < lines.length; i++) {
			String line = lines[i];			
			String markup = toMarkup(line, null, format, getStyleTokensByName(format));
			markup = "<dummy>" + markup + "</dummy>";
			try {
				XmlUtils.parseDocumentFromString(markup);
			}
			catch (Throwable t) {
				errorLines.put(i+1, line);
			}
		}
		
		int linesNum = errorLines.size();
		
		if (linesNum > 0) {
			// Picks the singular or plural message key by the number of failing lines.
			String errorText = linesNum == 1 ? "The_text_contains_a_line_with_invalid_XML_element_structure" : "The_text_contains_lines_with_invalid_XML_element_structure";
			String sLine = FlLocale.getString("Line[row]");	
			FlException flException = new FlException(errorText);

			for (Map.Entry<Integer, String> errorLine : errorLines.entrySet()) {
				// Each failing line is shortened by getInitialText with a limit of 40 and the
				// "[...]" marker.
				flException.addParameterPair(sLine + " " + errorLine.getKey(), FlStringUtil.getInitialText(errorLine.getValue(), 40, "[...]"));	
			}	

			throw flException;			
		}
	}

}
