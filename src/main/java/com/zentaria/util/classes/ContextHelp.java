/*
 * Reads a help XML document once and turns each direct child of its root into an entry
 * "topicId:physicsIds[#description]", filed under the child's element name, while recording the
 * names of children marked z_keep. getInstance builds the single shared instance on first use. It
 * takes the file from the cs.helpcontextsfile system property when that file is found, and from
 * the bundled resource otherwise. Lookups normalize the feature tag with getGeneralName and strip
 * trailing digits from the id, then scan that tag's entries for the id among their physics ids.
 */
package com.zentaria.util.classes;

import com.zentaria.util.exceptions.FlException;
import com.zentaria.util.interfaces.FileSystemService;
import com.zentaria.util.logger.FlLogger;
import com.zentaria.util.methods.FlLocale;
import com.zentaria.util.methods.FlStringUtil;
import com.zentaria.util.methods.PluginUtil;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Context help content: a map providing a help page for any physics feature based on primary tag of the latter.
 */
public class ContextHelp {

    /**
     * Stays null until a load succeeds, so after a failed load the next getInstance call tries
     * again.
     */
    private static ContextHelp instance = null;
    public static final String RESOURCES_PACKAGE = "com.zentaria.resources";
    public static final String CONTEXT_HELP_FILE = "help/physicsfeatures.xml";


    /**
     * The parsed document is kept only so getDocument can hand it out after the map has been
     * built.
     */
    private Document document = null;
      /* Map from feature tag to entries of the form:
       *   topicId:physicsId1 physicsId2 ...[#description]
       */
    private HashMap<String, FlUniqueStrList > topicsByTag = new HashMap<>();
    /**
     * Element names whose z_keep attribute reads "true" in any letter case.
     */
    private Set<String> keepTags = new HashSet<>();



    /**
     * Synchronized so that only one thread parses the file, and instance is assigned only after
     * load has returned without throwing.
     */
    public static final synchronized ContextHelp getInstance() {
        if (instance == null) {
            ContextHelp help = new ContextHelp();

            // A null here means that neither the property file nor the bundled resource yielded a
            // URI.
            URI uri = getContextFileUri();
            if (uri == null) {
                throw new FlException("Failed_to_initialize_context_help");
            }
            help.load(uri);
            instance = help;
        }
        return instance;
    }

    // Returns the file named by the cs.helpcontextsfile property if it is found, else the bundled context help file.
    public static URI getContextFileUri() {
        URI result = null;

        // If the property names a file that cannot be found, result stays null and the bundled
        // resource is used instead.
        if (System.getProperty("cs.helpcontextsfile") != null) {
            File file = FileManagerUtil.findFile(System.getProperty("cs.helpcontextsfile"), FileSystemService.NO_CONTEXT_SCHEMES_MSG, false);
            if(file != null) {
                result = file.toURI();
            }
        }

        if (result == null) {
            // Only URISyntaxException is caught; it is logged and null is returned, which
            // getInstance turns into an FlException.
            try {
                result = PluginUtil.getResource(RESOURCES_PACKAGE, CONTEXT_HELP_FILE).toURI();
            } catch (URISyntaxException e) {
                FlLogger.error(e.getMessage());
            }
        }

        return result;
    }

    /**
     * Each direct child of the root becomes one string entry. Children with the same element name
     * append to the same list. Example: <Heat id="t1"><physics ids="a b"/>…</Heat> with
     * description "Text" yields "t1:a b#Text" under "Heat".
     */
    private void load(URI uri) {

        document = com.zentaria.util.methods.XmlUtils.readDocumentFromUri(uri.toString());
        if (document == null) {
            throw new FlException("Failed_to_initialize_context_help");
        }

        Element[] elementArray = com.zentaria.util.methods.XmlUtils.getChildElements(document.getDocumentElement());
        for (Element element : elementArray) {
            String tag = element.getNodeName();
            if ("true".equalsIgnoreCase(element.getAttribute("z_keep"))) {
                keepTags.add(tag);
            }

            // topicId:physicsIds
            String topicId = element.getAttribute("id");
            StringBuilder stringBuilder = new StringBuilder(topicId);
            // The ids attribute of the element's direct physics child follows the colon, still
            // space-separated.
            stringBuilder.append(':').append(com.zentaria.util.methods.XmlUtils.findDirectChildByTag(element, "physics").getAttribute("ids"));

            String description = com.zentaria.util.methods.XmlUtils.getDescriptionText(element);
            if (description != null) {
                // lookupTopic splits each entry at the first '#' after the colon, so a description
                // may itself contain '#' but the ids may not.
                stringBuilder.append('#').append(description);
            }

            FlUniqueStrList list = topicsByTag.get(tag);
            if (list == null) {
                list = new FlUniqueStrList();
                topicsByTag.put(tag, list);
            }
            list.add(stringBuilder.toString());
        }
    }


    public String getTopic(String tag, String topicId) {
        return lookupTopic(tag, topicId, false);
    }

    public String getTopicDescription(String tag, String topicId) {
        return lookupTopic(tag, topicId, true);
    }

    /**
     * Example: tag "PairHeat2" becomes "Heat" and id "b3" becomes "b". Entry "t1:a b#Text"
     * contains "b", so the result is "a", or the cleaned "Text" when a description is asked for.
     */
    private String lookupTopic(String tag, String id, boolean returnDescription) {
        String generalName = getGeneralName(tag);
        id = FlStringUtil.removeTrailingDigits(id);
        // With no entries at all, even a description request returns the normalized id rather than
        // null.
        if (topicsByTag.isEmpty() ) {
            return id;
        }
        String result = null;

        FlUniqueStrList list = topicsByTag.get(generalName);
        if (list == null) {
            return id;
        }

        // Look for 'id' in list: list is organized this way: topicId:physicsId1 physicsId2 ... #description
        // On a match, the first physicsId of that entry (or its description) is returned; otherwise 'id' itself
        // (or the description of the last entry that has one)
        for (String s : list.toArray()) {
            // The split is at the first colon, so a topic id must not contain ':'.
            int p0 = s.indexOf(':'); // beginning of physics Ids list
            String rest = s.substring(p0 + 1);
            int p1 = rest.indexOf('#'); // beginning of optional description
            String physicsIds;
            if (p1 > -1) {
                physicsIds = rest.substring(0, p1);
            } else {
                physicsIds = rest;
            }
            // list of physics ids, which can contain multiple ids, e.g. "consid1 consid2"
            String[] ids = FlStringUtil.strSplit(physicsIds, ' ');
            if (FlStringUtil.contains(ids, id)) {
                if (!returnDescription) {
                    // The first id of the entry is returned even when the match is a later one,
                    // such as "b" giving "a".
                    return ids[0]; // return single id
                } else {
                    String description = null;
                    if (p1 > -1)
                        description = rest.substring(p1 + 1);

                    // An empty text after '#' counts as no description.
                    if (description != null && description.length() > 0) {
                        return FlLocale.removeInternalDescription(description);
                    }
                    return null;
                }
            } else {
                if (returnDescription && p1 > -1) {
                    // Each described entry that does not match overwrites result, so a failed
                    // description lookup returns the last described entry's text.
                    result = FlLocale.removeInternalDescription(rest.substring(p1 + 1));
                }
            }
        }

        if (!returnDescription)
            result = id;

        return result;
    }


    /**
     * The "Pair" prefix test is case-sensitive and digits are stripped after it, so "PairHeat12"
     * gives "Heat"; null gives null.
     */
    public static String getGeneralName(String tag) {
        String generalName = tag;
        if (generalName == null)
            return null;

        if (generalName.startsWith("Pair")) {
            generalName = generalName.substring(4);
        }
        generalName = FlStringUtil.removeTrailingDigits(generalName);

        return generalName;
    }

    public Document getDocument() {
        return document;
    }

    public static HashMap<String, FlUniqueStrList> getTopicsByTag() {
        // Returns the map itself, not a copy, and loads the help file on first use.
        return getInstance().topicsByTag;
    }

    public static Set<String> getKeepTags() {
        return getInstance().keepTags;
    }
}
