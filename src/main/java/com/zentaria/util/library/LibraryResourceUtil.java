/*
 * Static helpers behind library browsing and test tooling: they read a model's title and
 * description from its modelinfo.xml or model.xml or from locale resources, resolve localization
 * keys, strip markup to plain text, and format sizes, durations and physics lists for display.
 * Stored computation statistics are strings of semicolon-separated "TAG: value" records, and
 * filterComputationData is the one parser that the total-time, memory, machine and summary methods
 * all route through. recordComputationData appends each solver run to a per-product, per-model
 * history capped at MAX_HISTORY, and mergeComputationData then reduces each history to its
 * shortest run. XML test and presentation resources are found under a local tests root or
 * downloaded from a plug-in together with companion, support and shared files. The only shared
 * state is the static model-name set and tag pattern, both set when the class loads.
 */
package com.zentaria.util.library;

import com.zentaria.systemutils.SystemUtil;
import com.zentaria.util.classes.FileManagerUtil;
import com.zentaria.util.classes.FileManagerUtil.DescriptionResource;
import com.zentaria.util.classes.FileType;
import com.zentaria.util.classes.FlStringList;
import com.zentaria.util.classes.LocalFileService;
import com.zentaria.util.exceptions.FlException;
import com.zentaria.util.interfaces.CsXMLTreeNode;
import com.zentaria.util.interfaces.FileSystemService;
import com.zentaria.util.interfaces.TreeNode2;
import com.zentaria.util.license.LicenseType;
import com.zentaria.util.logger.FlLogger;
import com.zentaria.util.markup.MarkupConverter;
import com.zentaria.util.methods.DateTimeUtil;
import com.zentaria.util.methods.FlFileUtil;
import com.zentaria.util.methods.FlLocale;
import com.zentaria.util.methods.FlNumberUtil;
import com.zentaria.util.methods.FlStringUtil;
import com.zentaria.util.methods.PluginUtil;
import com.zentaria.util.methods.TextConverter;
import com.zentaria.util.methods.XmlUtils;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public class LibraryResourceUtil
{
    /**
     * Prefix of the computation keys split by parseComputationKey and of the locale resource keys
     * built by getModelInfoKey and looked up through FlLocale.getModelResource, e.g.
     * modelinfo_productTag/model_7.
     */
    private static final String MODELINFO_PREFIX = "modelinfo_";

    private static final int RESOURCE_KIND = 2;
    
    /**
     * Matches a '<' followed by letters and then '>' or whitespace, so "<p>" and "<a " match but
     * "x < y" and "</p>" do not; containsMarkup looks only at the first match.
     */
    private static Pattern TAG_PATTERN = Pattern.compile("<[a-zA-Z]+[>\\s]");
    
    /**
     * Upper bound on the entries kept per model by recordComputationData; when a history is full
     * its oldest entry is dropped before the new one is added.
     */
    private static final int MAX_HISTORY = 10;
    
    /**
     * Base names, without extension, that isLibraryModel accepts; filled only by the static block
     * below and handed out only as copies through getLibraryModelNames.
     */
    private static final Set<String> LIBRARY_MODEL_NAMES;
    
    static
    {
        LIBRARY_MODEL_NAMES = new HashSet<String>();
        
        LIBRARY_MODEL_NAMES.add("atmospheric_corrosion_busbar_geom");
        LIBRARY_MODEL_NAMES.add("bh_curve_checker");
        LIBRARY_MODEL_NAMES.add("bracket_basic");
        LIBRARY_MODEL_NAMES.add("busbar_box");
        LIBRARY_MODEL_NAMES.add("busbar_geom");
        LIBRARY_MODEL_NAMES.add("busbar_llsw_llmatlab");
        LIBRARY_MODEL_NAMES.add("sei_formation_seed");
        LIBRARY_MODEL_NAMES.add("carbon_fibers_geom");
        LIBRARY_MODEL_NAMES.add("curve_digitizer");
        LIBRARY_MODEL_NAMES.add("domain_activation_llmatlab");
        LIBRARY_MODEL_NAMES.add("double_pipe_heat_exchanger_preset");
        LIBRARY_MODEL_NAMES.add("electronic_enclosure_cooling_geom");
        LIBRARY_MODEL_NAMES.add("force_calculation_01_introduction");
        LIBRARY_MODEL_NAMES.add("homogenization_llmatlab");
        LIBRARY_MODEL_NAMES.add("iron_sphere_bfield_00_introduction");
        LIBRARY_MODEL_NAMES.add("li_battery_1d_for_thermal_models");
        LIBRARY_MODEL_NAMES.add("li_battery_seed");
        LIBRARY_MODEL_NAMES.add("lossy_circulator_3d_geom");
        LIBRARY_MODEL_NAMES.add("model_tutorial_llmatlab");
        LIBRARY_MODEL_NAMES.add("modular_mixer_geom");
        LIBRARY_MODEL_NAMES.add("modular_mixer_turbulent_geom");
        LIBRARY_MODEL_NAMES.add("nmc_electrode_geometry");
        LIBRARY_MODEL_NAMES.add("pcb_import");
        LIBRARY_MODEL_NAMES.add("pseudoperiodicity_llmatlab");
        LIBRARY_MODEL_NAMES.add("roller_shutter_thermal_performances_preset");
        LIBRARY_MODEL_NAMES.add("solar_panel_geom");
        LIBRARY_MODEL_NAMES.add("solute_transport_preset");
        LIBRARY_MODEL_NAMES.add("stl_vertebra_mesh_import");
        LIBRARY_MODEL_NAMES.add("submarine_cable_01_introduction");
        LIBRARY_MODEL_NAMES.add("submarine_cable_07_a_geom_mesh_3d");
        LIBRARY_MODEL_NAMES.add("submarine_cable_07_b_geom_mesh_3d");
        LIBRARY_MODEL_NAMES.add("submarine_cable_07_c_geom_mesh_3d");
        LIBRARY_MODEL_NAMES.add("surface_micromachined_accelerometer_geom");
        LIBRARY_MODEL_NAMES.add("vacuum_flask_llmatlab");
        LIBRARY_MODEL_NAMES.add("view_factor");
        LIBRARY_MODEL_NAMES.add("window_and_glazing_thermal_performances_preset");
        LIBRARY_MODEL_NAMES.add("windows_thermal_performances_preset");

        LIBRARY_MODEL_NAMES.add("curve_digitizer");
        
        LIBRARY_MODEL_NAMES.add("cluster_setup_validation");
        LIBRARY_MODEL_NAMES.add("model_tester");
        LIBRARY_MODEL_NAMES.add("model_test_generator");
    }

    public static Set<String> getLibraryModelNames()
    {
        // A new HashSet on each call, so callers may add or remove names without touching the set
        // that isLibraryModel reads.
        return new HashSet<String>(LIBRARY_MODEL_NAMES);
    }
    
    /**
     * Calls loadDescription with plain-text extraction on and turns any Throwable, including XML
     * parser and I/O errors, into a pair of empty strings, so callers have no failure to handle.
     */
    public static String[] getLibraryDescription(String path, boolean fromLibrary, DescriptionResource descrResource)
    {
        try {
            return loadDescription(path, fromLibrary, descrResource, true);
        }
        catch (Throwable exc) {
            return new String[] { "", "" };
        }
    }
    
    /**
     * Builds the raw description in stages and splits it with FileManagerUtil.splitDescription:
     * first the locale resource (for library files, or for user files whose embedded description
     * is a reference), then localization-key resolution, then the modelinfo title and description
     * when the text is a key or starts with a descriptor prefix, and last markup removal. With
     * extractPlainText true a markup failure is logged and the marked-up text kept; with false the
     * parser exception reaches the caller.
     */
    public static String[] loadDescription(String path, boolean fromLibrary, DescriptionResource descrResource, boolean extractPlainText) throws SAXException, IOException, ParserConfigurationException
    {
        String[] descrFields;
        String rawDescr = "";
        String rawDescrResource;
        
        // The || short-circuits, so readModelDescription runs only for user files; when its result
        // is not a description reference it stays in rawDescrResource and the locale lookup below
        // is skipped.
        if( fromLibrary || FileManagerUtil.isDescriptionReference(rawDescrResource = readModelDescription(path)) )
        {
            String localeName = FlLocale.getLocale().toString();
            rawDescrResource = fromLibrary ? FlLocale.getLibraryDescriptionResource(path, descrResource, false)
                                           : FlLocale.getUserLibraryDescriptionResource(path, descrResource, false);
            
            // An empty result under a locale other than en_US triggers a second lookup with the
            // last argument set to true; under en_US the empty string is kept.
            if( rawDescrResource.equals("") && !localeName.equals("en_US") )
            {
                rawDescrResource = fromLibrary ? FlLocale.getLibraryDescriptionResource(path, descrResource, true)
                                               : FlLocale.getUserLibraryDescriptionResource(path, descrResource, true);
            }
        }
        
        // The key test is taken before resolution, so a key always leads to the modelinfo lookup
        // below even when its resolved text starts with none of the prefixes.
        boolean isLocalizationKey = FileManagerUtil.isLocalizationKey(rawDescrResource);
        if( isLocalizationKey )
        {
            rawDescrResource = FlLocale.getString(rawDescrResource);
        }
        // The non-short-circuit | evaluates every startsWith call; any one prefix, such as
        // "modeldescr " at the start, makes the modelinfo title and description replace the text.
        if( isLocalizationKey | rawDescrResource.startsWith("modeldescr ") | 
                                rawDescrResource.startsWith("applicationdescr ") |
                                rawDescrResource.startsWith("partdescr ") |
                                rawDescrResource.startsWith("addinlabel ") |
                                rawDescrResource.startsWith("addindoc ") )
        {
            String[] rawDescrFields = readTitleAndDescription(path);
            // If title and description are both blank, the space-joined pair trims to nothing and
            // the text becomes empty; otherwise they are joined with a blank line, e.g.
            // "Title\n\nBody".
            if( FlStringUtil.delimitedString(rawDescrFields, " ").trim().length() > 0 )
            {
                rawDescrResource = rawDescrFields[0] + "\n\n" + rawDescrFields[1];
            }
            else
            {
                rawDescrResource = "";
            }
        }
        
        // Text counts as markup only when its first opening tag is closed later (see
        // containsMarkup), so plain text with a stray "<br>" skips the conversion.
        if( containsMarkup(rawDescrResource) )
        {
            if( extractPlainText )
            {
                try {
                    rawDescrResource = extractPlainText(rawDescrResource);
                }
                catch (Throwable exc)
                {
                    FlLogger.info("Failed to extract " + descrResource.getPrefix() + " description text from resource.", 
                            exc);
                }
            }
            else
            {
                rawDescrResource = extractPlainText(rawDescrResource);
            }
        }
        
        // Only the first field is normalized from null to an empty string; the other fields are
        // returned as splitDescription produced them.
        descrFields = FileManagerUtil.splitDescription(rawDescrResource);
        if( descrFields[0] == null )
        {
            descrFields[0] = "";
        }
        
        return descrFields;
    }
    
    private static String[] readTitleAndDescription(String path)
    {
        // Reads the title and description entries of the model's modelinfo tree; a missing tree or
        // entry leaves that slot as an empty string, so the result always has two non-null
        // elements.
        String[] rawDescrFields = new String[] { "", "" };
        
        TreeNode2 modelInfo = FileManagerUtil.getModelInfo(path);
        if( modelInfo != null )
        {
            String descr = modelInfo.get("title");
            if( descr != null )
            {
                rawDescrFields[0] = descr;
            }
            
            descr = modelInfo.get("description");
            if( descr != null )
            {
                rawDescrFields[1] = descr;
            }
        }
        
        return rawDescrFields;
    }
    
    public static boolean containsMarkup(String descr)
    {
        // Finds the first opening tag with TAG_PATTERN, strips '<', '>' and trailing whitespace to
        // get its name, and searches for the closing tag after that opening tag. For "a <b>x</b>"
        // the tag "<b>" sits at index 2, so "</b>" is searched from index 5 and found at 6, giving
        // true; for "<br> text <b>x</b>" only "<br>" is examined and the result is false.
        String tag;
        Matcher tagMatcher = TAG_PATTERN.matcher(descr);
        
        if( !tagMatcher.find() )
        {
            return false;
        }
        else
        {
            tag = tagMatcher.group();
            if( descr.indexOf("</" + tag.trim().replace("<", "").replace(">", "") + '>', 
                              descr.indexOf(tag) + tag.length()) > -1 )
            {
                return true;
            }
            else
            {
                return false;
            }
        }
    }
    
    public static String extractPlainText(String descr) throws SAXException, IOException, ParserConfigurationException
    {
        // Normalizes the HTML, converts it to markup in the appldescr context and wraps it in a
        // synthetic xhtmlroot element so bare text or several top-level elements parse as one
        // document; getTextContent then returns the text of all descendants with the tags dropped.
        Element descrElem = XmlUtils.parseDocumentFromString("<xhtmlroot>" + MarkupConverter.toMarkup(TextConverter.normalizeHtml(descr), null, "appldescr") + "</xhtmlroot>").
                                         getDocumentElement();
        
        return descrElem.getTextContent();
    }
    
    public static String formatPhysicsList(String physics)
    {
        String modePhysName;
        // Splits the "##"-separated list, localizes each name, sorts the localized names and joins
        // them with newlines; for "a##b" the result is the two localized names, in sorted order,
        // on two lines.
        String[] physicsArray = physics.split("##");
        
        // An empty input splits into one empty element, which is reported as the localized "None"
        // string rather than an empty line.
        if( physicsArray.length == 1 && physicsArray[0].equals("") )
        {
            return FlLocale.getString("None[physics]");
        }
        
        String[] localizedPhysList = new String[physicsArray.length];
        for( int i = 0; i < physicsArray.length; i++ )
        {
            modePhysName = physicsArray[i];
            localizedPhysList[i] = FlLocale.getString(modePhysName, true);
        }
        
        // Sorting happens after localization, so the order follows the displayed names, not the
        // raw identifiers.
        FlStringUtil.sort(localizedPhysList);
        
        StringBuilder physicsBuilder = new StringBuilder();
        for( int i = 0; i < physicsArray.length; i++ )
        {
            physicsBuilder.append('\n');
            physicsBuilder.append(localizedPhysList[i]);
        }
        
        // Each name is preceded by a newline and substring(1) removes the one before the first
        // name; the array is never empty here, so that character always exists.
        return physicsBuilder.toString().substring(1);
    }
    
    public static String formatFileSize(long fileSize)
    {
        // Chooses the unit from the byte count: below 1024 raw bytes, below 1048576 kilobytes
        // rounded up, below 1073741824 megabytes, and otherwise gigabytes, the last two with one
        // truncated decimal from normalizeMemory; negative sizes give an empty string.
        if( fileSize < 0 )
            return "";
        
        if( fileSize < 1024 )
        {
            return String.valueOf(fileSize) + " " + FlLocale.getString("B[byte]");
        }
        else if( fileSize < 1048576 )
        {
            // 1500 bytes is 1.46 KB and Math.ceil turns it into 2, so any partial kilobyte counts
            // as a whole one.
            return String.valueOf((int)Math.ceil(Double.valueOf(fileSize).doubleValue() / 1024.0)) + " " + FlLocale.getString("KB[kilobyte]");
        }
        else if( fileSize < 1073741824 )
        {
            // fileSize / 1024.0 gives kilobytes and normalizeMemory divides by 1024 again, so
            // 1572864 bytes becomes 1536.0 KB and then 1.5 MB.
            return String.valueOf(normalizeMemory(fileSize / 1024.0)) + " " + FlLocale.getString("MB[megabyte]");
        }
        else
        {
            // Two normalizeMemory passes take kilobytes to gigabytes: 2147483648 bytes becomes
            // 2097152 KB, then 2048.0 MB, then 2.0 GB.
            return String.valueOf(normalizeMemory(normalizeMemory(fileSize / 1024.0))) + " " + FlLocale.getString("GB[gigabyte]");
        }
    }
    
    public static String formatDuration(long duration)
    {        
        // Zero and negative durations show as empty text and are not passed to DateTimeUtil.
        if (duration <= 0)
            return "";
            
        return DateTimeUtil.formatEpochMillis(duration);
    }
    
    private static String readModelDescription(String path)
    {
        // Prefers modelinfo.xml and falls back to model.xml when the tree is missing or its first
        // child has none of entityComments, modelTitle and title; only the modelinfo.xml form may
        // use the generic title and description entries. The result is a description reference, a
        // localization key, "title\n\ndescription", or an empty string when no complete pair is
        // found.
        CsXMLTreeNode rootInfoTree = null;
        TreeNode2 rootSubtree;
        
        boolean newModelInfoFormat = true;
        
        try {
            rootInfoTree = FileManagerUtil.readXmlTreeFrom(path, "modelinfo.xml", LocalFileService.getInstance(), false);
            if( rootInfoTree == null || (rootInfoTree.getAllChildren()[0].get("entityComments") == null && 
                                         rootInfoTree.getAllChildren()[0].get("modelTitle") == null &&
                                         rootInfoTree.getAllChildren()[0].get("title") == null) )
            {
                newModelInfoFormat = false;
                rootInfoTree = FileManagerUtil.readXmlTreeFrom(path, "model.xml", LocalFileService.getInstance(), false);
            }
        }
        catch (Throwable exc) 
        {
            // Read failures are only logged; if the model.xml read throws after modelinfo.xml was
            // read, rootInfoTree still holds the modelinfo tree while newModelInfoFormat is
            // already false.
            FlLogger.warning("Failed to read model description from MPH-file '" + path + "'.");
        }
        
        if( rootInfoTree != null )
        {
            String title, descr;
            String specialModelDescr;
            
            rootSubtree = rootInfoTree.getAllChildren()[0];
            title = rootSubtree.get("modelTitle");
            descr = rootSubtree.get("modelDescription");
            
            specialModelDescr = rootSubtree.get("entityComments");
            // A tree with entityComments but neither modelTitle nor modelDescription returns
            // early: a reference as is, otherwise the title and description pair when both exist,
            // else the raw entityComments text.
            if( specialModelDescr != null && title == null && descr == null )
            {
                if( FileManagerUtil.isDescriptionReference(specialModelDescr) )
                {
                    return specialModelDescr;
                }
                
                title = rootSubtree.get("title");
                descr = rootSubtree.get("description");
                if( title != null && descr != null )
                    return title + "\n\n" + descr;
                else
                    return specialModelDescr;
            }
            
            // The generic title and description entries are read only for the modelinfo.xml
            // format, and each only when its model-prefixed counterpart is missing.
            if( title == null && newModelInfoFormat )
            {
                title = rootSubtree.get("title");
            }
            
            if( descr == null && newModelInfoFormat )
            {
                descr = rootSubtree.get("description");
            }
            
            if( title != null && descr != null )
            {   
                // A localized title is returned alone so that loadDescription can resolve the key
                // and then read the title and description from modelinfo.
                if( FileManagerUtil.isLocalizationKey(title) )
                {
                    return title;
                }
                
                return title + "\n\n" + descr;
            }
        }
        
        return "";
    }
    
    public static Set<String> readSharedFiles(String testsRoot, String resourceHierarchy)
    {
        // Reads testsRoot/test/librarydata/shared_<resourceHierarchy>.txt as UTF-8, one record per
        // line, and collects the model paths it names; a missing or unreadable file gives an empty
        // set, and an IOException is logged while the records added so far are kept.
        Set<String> sharedFiles = new HashSet<String>();
        
        Path path = Paths.get(testsRoot, "test", "librarydata", "shared_" + resourceHierarchy + ".txt");
        if( Files.isReadable(path) )
        {
            try (
                Stream<String> stream = Files.lines(path, StandardCharsets.UTF_8))
            {
                stream.forEach((String record) -> addSharedFile(sharedFiles, record));
            }
            catch (IOException exc)
            {
                FlLogger.error("Failed to read shared-files text file '" + path.toString() + "'.", exc);
            }
        }
        
        return sharedFiles;
    }
    
    private static void addSharedFile(Set<String> sharedFiles, String fileInfo)
    {
        String fileSpecifier, resourceHierarchy;
        // Splits a record on spaces and, when it has at least three fields, adds
        // "<third>/<second>.mph"; the first field is ignored and shorter records are skipped. For
        // "x lens optics" the entry is "optics/lens.mph".
        String[] fields = FlStringUtil.strSplit(fileInfo, ' ');
        
        if( fields.length > 2 )
        {
            fileSpecifier = fields[1];
            resourceHierarchy = fields[2];
            
            sharedFiles.add(resourceHierarchy + '/' + fileSpecifier + ".mph");
        }
    }
    
    public static void recordComputationData(Map<String,Map<String,Queue<String[]>>> customData, Map<String, Map<String,List<Long>>> memUsage, 
                                             Set<String> remainingFiles, Set<String> availablePaths, String key)
    {
        // Adds one solver run, parsed from a computation key, to the bounded history of its model.
        // The key must split into product tag, model name and value, the tag must be valid, and
        // tag/name must already be in availablePaths or remainingFiles, else nothing changes.
        // customData must already hold a map for the product tag, since it is dereferenced without
        // a null check. Keys without a TIMES record update only the path sets.
        Queue<String[]> modelHistory;
        String productTag, modelName, qualifiedName;
        List<Long> modelMemory;

        // key is "modelinfo_productTag/propertyName=property_value"
        String[] info = parseComputationKey(key);

        if( info.length != 3 )
            return;
        productTag = info[0];
        modelName = info[1];        // "model_7"
        
        if( !LicenseType.isValidProductTag(productTag) )
            return;
        
        qualifiedName = productTag + '/' + modelName;
        // A model known only from remainingFiles is moved into availablePaths here, so later keys
        // for it pass this check whatever remainingFiles holds.
        if( !availablePaths.contains(qualifiedName) && !remainingFiles.contains(qualifiedName) )
            return;
        availablePaths.add(qualifiedName);
        
        // A model leaves remainingFiles only when customData already has a history for it, e.g. on
        // its second key when the first one created that history.
        if( customData.get(productTag).containsKey(modelName) )
        {
            remainingFiles.remove(qualifiedName);
        }
        
        // The total sums the second field of each name,value pair in the TIMES record, e.g.
        // "sol1,1592# timeDependent1,4823" gives 6415; the run count comes from the same record.
        long sumSolvertimes = parseTotalTime(info[2]);
        int nSolverRuns = countSolverRuns( info[2] );
        
        // -1 means the value has no TIMES record; such keys are not stored, so each stored entry
        // has a total that mergeComputationData can parse.
        if( sumSolvertimes == -1 )
        {
            return;
        }

        // Memory lists are created on demand per product and model and are not capped like the
        // histories.
        Map<String, List<Long>> productMemory = memUsage.get(productTag);
        if( productMemory == null )
        {
            productMemory = new HashMap<String, List<Long>>();
            memUsage.put(productTag, productMemory);
        }

        modelMemory = productMemory.get(modelName);
        if( modelMemory == null )
        {
            modelMemory = new ArrayList<Long>();
            productMemory.put(modelName, modelMemory);
        }
        
        // A key without a MEMORY record adds nothing to the memory list and instead gets "MEMORY:
        // 0;  " inserted before its MACHINE: field, so the stored key carries a memory entry; a
        // key with no MACHINE: field stays as is.
        long totalMemory = parseMaxMemory(info[2]);
        if( totalMemory > -1 )
        {
            modelMemory.add(totalMemory);
        }
        else
        {
            key = key.replaceFirst("MACHINE:", "MEMORY: 0;  MACHINE:");
        }

        // Each history entry holds the run count, the total and the possibly rewritten key;
        // mergeComputationData later reads the total back out of element 2.
        String[] solverRunInfo = { String.valueOf(nSolverRuns), String.valueOf(sumSolvertimes), key };

        modelHistory = customData.get(productTag).get(modelName);

        if( modelHistory == null )
        {
            modelHistory = new LinkedList<String[]>();
            customData.get(productTag).put(modelName, modelHistory);
        }

        // The queue is FIFO, so remove drops the oldest run and a history never holds more than
        // MAX_HISTORY entries.
        if( modelHistory.size() >= MAX_HISTORY )
        {
            modelHistory.remove();
        }
        modelHistory.add(solverRunInfo);
    }

    private static String[] parseComputationKey(String key)
    {
        // Splits "modelinfo_<tag>/<name>=<value>" into up to three strings; a missing prefix, '/'
        // or '=' after the '/' stops early and gives fewer elements, which recordComputationData
        // rejects. For "modelinfo_abc/model_7=TOTALTIME: 10" the result is abc, model_7 and
        // "TOTALTIME: 10".
        String rest;
        int idx, eqSign;

        FlStringList result = new FlStringList(3);

        // key is "modelinfo_productTag/propertyName=property_value"
        if( key.startsWith( MODELINFO_PREFIX ) )
        {
            rest = key.substring( MODELINFO_PREFIX.length() );

            idx = rest.indexOf( '/' );
            if( idx > -1 )
            {
                // productTag
                result.add( rest.substring(0, idx) );

                eqSign = rest.indexOf( '=' );
                // The '=' must come after the '/', so the tag separator is never taken into the
                // value; the model name is trimmed of surrounding spaces.
                if( eqSign > idx )
                {
                    // modelName
                    result.add(rest.substring(idx+1, eqSign).trim());

                    // "TOTALTIME: ..." string
                    if( rest.length() > eqSign )
                        result.add( rest.substring(eqSign+1).trim() );
                }
            }
        }
        return result.toArray();
    }

    public static void mergeComputationData(Map<String,Map<String,String[]>> customData, Map<String,Map<String,Queue<String[]>>> customDataNew)
	{
		// Reduces each new per-model history to one entry, the run with the shortest total time,
		// and stores it in customData under the same product tag and model name, replacing any
		// earlier entry. Models whose history is empty add nothing. The comparison is <=, so a tie
		// goes to the later entry in queue order.
		Long duration;
		String[] minSample;
        Queue<String[]> modelHistory;
        Map<String, Queue<String[]>> modelHistories;
        String[] historyEntry;
		long shortestDuration;
		Map<String, String[]> modelHistoriesDone;
		
        for( Map.Entry<String, Map<String, Queue<String[]>>> category : customDataNew.entrySet() )
        {
            String currentTag = category.getKey();
            Map<String, Queue<String[]>> customDataTag = category.getValue();

            Map<String, String[]> modelHistoriesDoneOld = customData.get(currentTag);
            
            // putIfAbsent returns null only when it inserted the new map; then that map is
            // fetched, otherwise the one read just before is used, so modelHistoriesDone is always
            // the map stored in customData.
            if( customData.putIfAbsent( currentTag, new HashMap<String, String[]>() ) == null )
            {
                modelHistoriesDone = customData.get(currentTag);
            }
            else
            {
                modelHistoriesDone = modelHistoriesDoneOld;
            }
			
            for( Map.Entry<String, Queue<String[]>> modelRecord : customDataTag.entrySet() )
            {
                modelHistories = customDataTag;
                String currentModel = modelRecord.getKey();

                modelHistory = modelHistories.get(currentModel);
                minSample = null;
                duration = Long.valueOf(-1);

                // Take the best (= shortest) duration

                Iterator<String[]> loopIt = modelHistory.iterator();
                while( loopIt.hasNext() )
                {
                    historyEntry = loopIt.next();

                    shortestDuration = parseTotalTime( extractValue(historyEntry) );

                    // The first entry always sets duration; later ones replace it when their total
                    // is shorter or equal.
                    if( duration == -1 || shortestDuration <= duration )
                    {
                        duration = shortestDuration;
                        minSample = historyEntry;
                    }                            
                }
                // duration stays -1 only when the history is empty or its chosen total is -1, and
                // then nothing is written for the model.
                if( duration > -1 )
                {
                    modelHistoriesDone.put(currentModel, minSample);
                }
            }
        }
    }

    /**
     * Extracts the value after the first '=' in the string at index 2 in the given record.
     * 
     * @param modelRecord
     *            the record
     * @return the value
     */
    private static String extractValue(String[] modelRecord)
    {
        // For a stored key "modelinfo_abc/model_7=TOTALTIME: 10" this returns "TOTALTIME: 10"; a
        // value without '=' is returned trimmed but otherwise unchanged.
        return modelRecord[2].replaceFirst("^[^=]+=", "").trim();
    }

    public static String getMachineDescription()
    {
        // Runs the computer information string through the MACHINE filter, which yields "<label>:
        // <features>.\n", and cuts at the last ".\n" so the text ends without the period and
        // newline; with no MACHINE record the result is empty.
        String machineFeatures = SystemUtil.getComputerInfoString();
        machineFeatures = filterComputationData(machineFeatures, LibraryResourceUtil.ComputationDataType.MACHINE);
        int lastSentenceIdx = machineFeatures.lastIndexOf(".\n");
        if( lastSentenceIdx > -1 )
            return machineFeatures.substring(0, lastSentenceIdx);
        else
            return machineFeatures;
    }

    public static String getMachineName()
    {
        String machineDescr = getMachineDescription();
        // Keeps what follows the first ':' of the machine description, dropping the localized
        // label; without a ':' indexOf gives -1 and the whole trimmed text is returned.
        return machineDescr.substring( machineDescr.indexOf(':') + 1).trim();
    }

    public static long parseMaxMemory(String timeStamp)
    {
        // Sums the second field of each pair in the MEMORY record, or takes a lone value as is,
        // and rounds it: "MEMORY: 691#  705" gives 705, and a string without a MEMORY record gives
        // -1.
        timeStamp = filterComputationData(timeStamp, LibraryResourceUtil.ComputationDataType.MAXMEMORY);
        return "".equals(timeStamp) ? -1 : Math.round(Double.parseDouble(timeStamp));
    }

    public static long parseTotalTime(String timeStamp)
    {
        // Returns the summed TIMES values in their stored unit, or -1 without a TIMES record; only
        // the first TIMES record counts, because the filter returns as soon as it has summed one.
        timeStamp = filterComputationData(timeStamp, LibraryResourceUtil.ComputationDataType.TOTALTIME);
        return "".equals(timeStamp) ? -1 : Long.parseLong(timeStamp);
    }
    
    public static String formatSolveTime(long duration)
    {
        // Wraps the duration in a one-run TIMES record, formats it through the summary path, then
        // strips the label up to the first ':' and everything from the last '.', leaving only the
        // long-form text formatDurationText gives for it.
        String durationStr = filterComputationData("TIMES: sol1," + duration + ";", LibraryResourceUtil.ComputationDataType.TIMES);
        durationStr = durationStr.substring( durationStr.indexOf(':') + 1).trim();
        int idx = durationStr.lastIndexOf(".");
        if( idx > -1 ) durationStr = durationStr.substring(0, idx);
        return durationStr;
    }

    /**
     * Returns a human readable formatted string for the given stringified time.
     * 
     * @param stringifiedTime
     *            a numeric string denoting the time in seconds
     * @return the formatted time or the given string if not numeric
     */
    public static String formatTime(String stringifiedTime, int overdrivenSolveTime)
    {
        if( !"".equals(stringifiedTime) )
        {
            try {
                // Rounds half up by adding 0.5 before the int cast: "59.6" becomes 60, "-2"
                // becomes -1 and gives empty text, and non-numeric text is returned unchanged.
                int solveTime = (int)(0.5 + Double.parseDouble(stringifiedTime));
                if( solveTime <= -1 )
                {
                    return "";
                }
                return LibraryResourceUtil.formatSolveTime( solveTime );
            }
            catch (NumberFormatException nfe)
            {
                return stringifiedTime;
            }
        }
        else
        {
            // An empty string falls back to overdrivenSolveTime when that is zero or more, and to
            // empty text otherwise.
            if( overdrivenSolveTime > -1 )
            {
                return LibraryResourceUtil.formatSolveTime( overdrivenSolveTime );        
            }
            else
            {
                return "";
            }
        }
    }

    /**
     * Return the initial numeric section of the given string, rounded to an integer.
     * 
     * @param stringifiedIntegers a non-empty String
     * @return the rounded leading number, or -1 if it is not numeric
     */
    public static int parseLeadingInt(String stringifiedIntegers)
    {
        // Only the part before the first space is parsed, so "12.6 s" gives 13; adding 0.5 before
        // the cast rounds half up for positive values, while "-1" gives 0 because the cast
        // truncates toward zero.
        final int firstSpacePos = stringifiedIntegers.indexOf(' ');
        if( firstSpacePos != -1 )
        {
            stringifiedIntegers = stringifiedIntegers.substring(0, firstSpacePos);
        }
        
        try {
            return (int)(0.5 + Double.parseDouble(stringifiedIntegers));
        }
        catch (NumberFormatException nfe){}
        
        return -1;
    }

    public static int countSolverRuns(String timeStamp)
    {
        // Counts runs by splitting the formatted TIMES summary on '+': a single run has no
        // breakdown and gives 1, and a summary of n runs lists them joined by n - 1 plus signs.
        timeStamp = filterComputationData(timeStamp, LibraryResourceUtil.ComputationDataType.TIMES);

        return FlStringUtil.strSplit(timeStamp, '+').length;
    }

    // Try to find some stored data about common models
    public static String getModelComputationData(String modelPath)
    {
        // The model name is the file name up to its last '.', and the product tag comes from the
        // path; together they select the modelinfo_ resource, whose records are rendered with the
        // ALL filter, and any failure is logged and gives an empty string.
        String modelName = FlStringUtil.subStringBeforeLast(FileManagerUtil.getFileNameOf(modelPath, 
                FileSystemService.NO_CONTEXT_SCHEMES_MSG), ".");
        String productTag = FileManagerUtil.getProductTagFromPath(modelPath);
        String computationData = "";
        
        try {
            computationData = getAllComputationData(FlLocale.getModelResource(LibraryResourceUtil.MODELINFO_PREFIX, productTag, modelName, true));
        }
        catch (Throwable exc)
        {
            FlLogger.info("Failed to extract model computation data for " + 
                        LicenseType.getDescription(productTag) + " application " + 
                        modelName);

            FlLogger.info(exc.getMessage());
        }
        
        return computationData;
    }

    /**
     * Try to find some stored model data about the solver statistics for how long it takes to solve a model.
     * @param modelPath path to model
     * @param skipSearch
     *            does not search for stored statistics if this flag is set
     * @param overdrivenSolveTime
     *            short solve duration which should be used instead of the stored statistics
     * @param doRound
     *            rounds the result to the highest value of 1 or 2 time units (day, hour, min, sec)
     * @return the number of seconds it takes to solve a computational model
     */
    public static long getTotalComputationTime(String modelPath, boolean skipSearch, long overdrivenSolveTime, boolean doRound)
    {
        // Stored statistics win: unless skipSearch is set, a non-empty modelinfo_ resource gives
        // the summed TIMES value, which is -1 when it lacks a TIMES record. Only an empty resource
        // or skipSearch falls back to overdrivenSolveTime. roundDuration returns zero and negative
        // values unchanged, so -1 survives rounding.
        String modelName = FlStringUtil.subStringBeforeLast(FileManagerUtil.getFileNameOf(modelPath, 
                FileSystemService.NO_CONTEXT_SCHEMES_MSG), ".");
        String productTag = FileManagerUtil.getProductTagFromPath(modelPath);
        long time;

        try {
            if( skipSearch == false )
            {
                String modelSolveTimeInfo = FlLocale.getModelResource(MODELINFO_PREFIX, productTag, modelName, true);

                if( !"".equals(modelSolveTimeInfo) )
                {
                    time = parseTotalTime(modelSolveTimeInfo);
                    if( doRound )
                    {
                        time = roundDuration(time);
                    }
                    return time;
                }
            }
            
            if( doRound )
            {
                return roundDuration(overdrivenSolveTime);
            }
            else
            {
                return overdrivenSolveTime;
            }
        }
        catch (Throwable exc)
        {
            FlLogger.info("Failed to extract the total computation time for the " + 
                       LicenseType.getDescription(productTag) + " application " + 
                       modelName);

            FlLogger.info(exc.getMessage());
            
            // Any failure while reading or parsing the stored record is logged and reported as -1.
            return -1;
        }
    }

    /**
     * Try to find somes stored data about the memory usage during computations.
     * @param modelPath
     *            the path to the model.
     * @return the number of MB of memory that the application used during computations.
     */
    public static long getMemoryUsage(String modelPath)
    {
        // Returns -1 for an empty resource, for one without a MEMORY record and for any failure;
        // otherwise the rounded memory value that parseMaxMemory reads.
        String modelName = FlStringUtil.subStringBeforeLast(FileManagerUtil.getFileNameOf(modelPath,
                FileSystemService.NO_CONTEXT_SCHEMES_MSG), ".");
        String productTag = FileManagerUtil.getProductTagFromPath(modelPath);
        String modelMemoryInfo;
        try {
            modelMemoryInfo = FlLocale.getModelResource(MODELINFO_PREFIX, productTag, modelName, true);

            if( "".equals(modelMemoryInfo) )
            {
                return -1;
            }

            return parseMaxMemory(modelMemoryInfo);
        }
        catch (Throwable exc)
        {
            FlLogger.info("Failed to extract the memory usage for the " + 
                       LicenseType.getDescription(productTag) + " model " + 
                       modelName);

            FlLogger.info(exc.getMessage());
            
            return -1;
        }
    }

    private static String getAllComputationData(String computationData)
    {
        // ALL keeps every record, so the result is the TIMES summary, memory sentence and machine
        // line in the order they appear in the stored string.
        return filterComputationData(computationData, LibraryResourceUtil.ComputationDataType.ALL);
    }

    private static String filterComputationData(String computationData, LibraryResourceUtil.ComputationDataType filter)
    {
        // Records are split on ';', each must split on ':' into exactly two tokens, and its tag
        // must name a ComputationDataType constant, else valueOf throws IllegalArgumentException.
        // TOTALTIME selects TIMES records, MAXMEMORY selects MEMORY records, ALL selects every
        // record and any other filter its own tag. In each value '#' becomes ',' and the result is
        // split on ',' into name,value pairs.
        StringTokenizer computationDataTok = new StringTokenizer(computationData, ";");
        StringTokenizer records;
        LibraryResourceUtil.ComputationDataType tokTag;


        StringBuilder sb = new StringBuilder();

        // e.g. "TOTALTIME: 2395;  TIMES: sol1,2395# ;  MAXMEMORY: 705;  MEMORY: 691#  705"
        while( computationDataTok.countTokens() > 0 )
        {
            records = new StringTokenizer( computationDataTok.nextToken(), ":" );
            // A record whose value itself contains ':' yields more than two tokens and is skipped,
            // as are blank segments between semicolons.
            if( records.countTokens() == 2 )
            {
                tokTag = LibraryResourceUtil.ComputationDataType.valueOf( records.nextToken().trim() );
                if( (filter == LibraryResourceUtil.ComputationDataType.TOTALTIME ? tokTag == LibraryResourceUtil.ComputationDataType.TIMES : 
                    (filter == LibraryResourceUtil.ComputationDataType.MAXMEMORY ? tokTag == LibraryResourceUtil.ComputationDataType.MEMORY : 
                     filter == LibraryResourceUtil.ComputationDataType.ALL || tokTag == filter)) )
                {
                    String[] runs; 
                    // For "TIMES: sol1,1592# timeDependent1,4823" the value becomes "sol1,1592,
                    // timeDependent1,4823", that is, two name,value pairs.
                    runs = FlStringUtil.strSplit(records.nextToken().replace('#', ',').trim(), ',');
                    // Records tagged TOTALTIME or MAXMEMORY match no case, so this parser never
                    // reads the values stored under those tags; totals and peaks are recomputed
                    // from TIMES and MEMORY.
                    switch(tokTag)
                    {
                        case TIMES:
                        {
                            // Under the TOTALTIME filter the first TIMES record ends the scan with
                            // its sum; under the other filters summaries accumulate.
                            if( filter == LibraryResourceUtil.ComputationDataType.TOTALTIME )
                            {
                                return String.valueOf( sumSolveTimes(runs) );                                
                            }
                            else
                            {
                                sb.append( formatComputationSummary(runs) );    
                            }
                            break;
                        }
                        case MEMORY:
                        {
                            if( runs.length > 0 )
                            {
                                // The MAXMEMORY filter asks for the bare number instead of the
                                // localized sentence.
                                sb.append( formatMemoryUsage(runs, filter != LibraryResourceUtil.ComputationDataType.MAXMEMORY) );
                            }
                            break;
                        }
                        case MACHINE:
                        {
                            if( runs.length > 0 )
                            {
                                sb.append( formatComputerInfo(runs) );
                            }
                            break;
                        }
                    }
                }
                
            }
        }

        return sb.toString();
    }

    private static long sumSolveTimes(String[] runs)
    {
        // Adds the rounded second element of each pair; an unpaired trailing element is skipped by
        // the i < length - 1 bound.
        long sumSolvertimes = 0;
        for( int i = 0; i < runs.length - 1; i += 2 )
            sumSolvertimes += Math.round( Double.valueOf( runs[ i + 1 ] ) );

        return sumSolvertimes;
    }

    public static String formatComputationSummary(String[] runs)
    {
        // Writes "Computation_time: " and the long-form total, then, with more than one pair, each
        // run's short-form duration in parentheses joined by " + ", and ends with ".\n". Pairs
        // sol1,1592 and t1,4823 total 6415 s, shown with its two largest units, 1 hour and 46
        // minutes, followed by 26 m, 32 s + 1 h, 20 m.
        double sumSolvertimes;
        StringBuilder sb = new StringBuilder();

        sumSolvertimes = 0;
        for( int i = 0; i < runs.length - 1; i += 2 )
            sumSolvertimes += Math.round( Double.valueOf( runs[ i + 1 ] ) );

        sb.append( "Computation_time" ).append( ": " ).append( formatDurationText((long)sumSolvertimes, false) );

        // runs.length > 2 means a second pair has started, so a single run is shown without a
        // breakdown.
        if( runs.length > 2 )
        {
            sb.append( " (" );
            for( int i = 0; i < runs.length - 1; i += 2 )
            {
                sb.append( formatDurationText( Math.round( Double.valueOf( runs[ i + 1 ] ) ), true ) + ( i + 1 < runs.length - 1 ? " + " : "" ) );
            }
            sb.append( ")" );
        }
        sb.append( ".\n" );

        return sb.toString();
    }
    
    /**
     * 
     * @param memoryMegs MB
     * @return the value divided by 1024, with one decimal
     */
    private static double normalizeMemory(double memoryMegs)
    {
        // The integer part is whole units of 1024; the fraction rounds ten times the remainder,
        // divides it by 1024 with long integer division and then by 10, which truncates to one
        // decimal. 1536 gives 1 + 5/10 = 1.5, and 1000 gives 0 + 9/10 = 0.9 rather than 0.977.
        return Math.floor( memoryMegs / 1024.0 ) + Double.valueOf(Math.round(10.0 * (memoryMegs % 1024.0 ))/1024L ) / 10.0;
    }

    private static int[] splitDuration(long duration)
    {
        // Splits seconds into seconds, minutes, hours and days at indexes 0 to 3; 90061 gives 1,
        // 1, 1 and 1. Days are cast to int and the other units stay below 60, 60 and 24.
        int[] timeUnits = new int[4];
        
        final int secondsPerMinute = 60;
        final int minutesPerHour = 60;
        final int secondsPerHour = minutesPerHour * secondsPerMinute;
        final int hoursPerDay = 24;
        final int secondsPerDay = hoursPerDay * secondsPerHour;
        
        long makeup = duration % secondsPerDay;
        timeUnits[3] = (int)(duration / secondsPerDay); // Days

        duration = makeup;
        makeup = duration % secondsPerHour;
        timeUnits[2] = (int)(duration / secondsPerHour); // Hours
        
        duration = makeup;
        makeup = duration % secondsPerMinute;
        timeUnits[1] = (int)(duration / secondsPerMinute); // Minutes
        timeUnits[0] = (int)(makeup); // Seconds
        
        return timeUnits;
    }
    
    public static String formatDurationText(long duration, boolean shortForm)
    {
        // Shows at most two non-zero units, starting from days, joined by ", "; they need not be
        // adjacent, so 86401 seconds shows days and seconds. Long-form keys get a plural "s" for
        // counts above 1, short-form keys never do, and each key gets "#count" appended. Zero has
        // its own key and negative values give empty text.
        String text = "";
        
        if( duration < 0 )
            return "";
        if( duration == 0 )
        {
            return FlLocale.getString("x_seconds#0");
        }
        
        // Pick the two largest time units
        final int[] timeUnits = splitDuration(duration);
        final String[] unitsText;
        
        if( shortForm )
        {
            unitsText = new String[] { "x_s[seconds]", "x_m[minutes]", "x_h[hours]", "x_d[days]" };
        }
        else
        {
            unitsText = new String[] { "x_second", "x_minute", "x_hour", "x_day" };
        }
        
        int count = 0;
        for( int i = timeUnits.length - 1; i >= 0; i-- )
        {
            if( count >= 2 )
                break;
            if( timeUnits[i] > 0 )
            {
                text += count > 0 ? ", " : "";
                // Spaces in the localized text become non-breaking spaces so a number never wraps
                // away from its unit.
                text += FlLocale.getString(unitsText[i] + (timeUnits[i] > 1 && !shortForm ? "s" : "") + "#" + timeUnits[i]).replace(' ', '\u00A0');
                count++;
            }
        }
        
        return text;
    }
    
    public static long roundDuration(long duration)
    {
        // Keeps the two largest non-zero units and drops the rest, in step with
        // formatDurationText: 90061 becomes 90000 (1 day, 1 hour), while 86401 stays 86401 because
        // days and seconds are its two non-zero units. Zero and negative values, including -1, are
        // returned unchanged.
        if( duration <= 0 )
            return duration;
        
        // Pick the two largest time units
        final int[] timeUnits = splitDuration(duration);
        final int[] unitFactors = { 1, 60, 3600, 86400 };
        
        long roundedDuration = 0;
        
        int count = 0;
        for( int i = timeUnits.length - 1; i >= 0; i-- )
        {
            if( count >= 2 )
                break;
            if( timeUnits[i] > 0 )
            {
                roundedDuration += timeUnits[i] * unitFactors[i];
                count++;
            }
        }
        
        return roundedDuration;
    }
    
    private static String formatMemoryUsage(String[] runs, boolean messageFormat)
    {
        // A lone value is read as megabytes; longer arrays are name,value pairs whose values are
        // summed. With messageFormat the total becomes a localized memory-usage sentence in MB
        // below 1024 and in GB otherwise, with each pair listed in its own unit; without it the
        // raw value, or the sum as a double string such as "705.0", is returned for
        // parseMaxMemory. An empty array gives empty text.
        StringBuilder mem = new StringBuilder();
        if( runs.length == 1 )
        {
            if( messageFormat == true )
            {
                double memory = Double.valueOf( runs[0] );
                boolean usingMegaBytes = memory < 1024;

                final String memUnit = usingMegaBytes ? 
                                       FlLocale.getString("MB[megabyte]") : 
                                       FlLocale.getString("GB[gigabyte]");
                String memString = formatMemoryValue(memory, usingMegaBytes);

                mem.append(FlLocale.getString("Memory_usage")).append(": ").append(memString).append('\u00A0').append( memUnit ).append(".\n");
            }
            else
            {
                mem.append( runs[0] );
            }
        }
        else if( runs.length > 1 )
        {
            double sumMemory = 0;
            for( int i = 0; i < runs.length - 1; i += 2 )
                sumMemory += Double.valueOf( runs[ i + 1 ] );

            if( messageFormat == true )
            {
                boolean usingMegaBytes = sumMemory < 1024;

                final String memUnit = usingMegaBytes ? 
                                       FlLocale.getString("MB[megabyte]") : 
                                       FlLocale.getString("GB[gigabyte]");

                String memString = formatMemoryValue(sumMemory, usingMegaBytes);

                mem.append(FlLocale.getString("Memory_usage")).append(": ").append(memString).append('\u00A0').append(memUnit).append( " (" );
                for( int i = 0; i < runs.length - 1; i += 2 )
                {
                    double value = Double.valueOf( runs[ i + 1 ] );
                    usingMegaBytes = value < 1024;
                    final String memUnit2 = usingMegaBytes ? 
                                            FlLocale.getString("MB[megabyte]") : 
                                            FlLocale.getString("GB[gigabyte]");

                    mem.append( formatMemoryValue(value, usingMegaBytes) );
                    mem.append('\u00A0');
                    mem.append( memUnit2 ).append( ( i + 1 < runs.length - 1 ? " + " : "" ) );
                }
                mem.append( ").\n" );
            }
            else
                mem.append( sumMemory );
        }

        return mem.toString();
    }

    private static String formatComputerInfo(String[] runs)
    {
        // Looks up the names cpu, numasets, np and ram in the flat name,value array and appends
        // the element after the first match of each. Socket and core counts appear only above 1,
        // and ram, in megabytes, is shown in MB or GB. ".\n" is appended only when at least one
        // feature was written, so with none the text is just the label and ": ".
        StringBuilder comp = new StringBuilder();
        
        int[] idxSearchResult;
        boolean exist = false;
        comp.append(FlLocale.getString("Solved_on[computer]")).append(": ");
        if( (idxSearchResult = FlStringUtil.find(runs, "cpu")).length > 0 )
        {
            comp.append( runs[idxSearchResult[0] + 1] );
            exist = true;
        }
        // The && keeps Integer.parseInt from running when numasets is absent, since there is then
        // no following element to read.
        if( (idxSearchResult = FlStringUtil.find(runs, "numasets")).length > 0 && Integer.parseInt( runs[idxSearchResult[0] + 1] ) > 1 )
        {
            comp.append(exist ? ", " : "").append( runs[idxSearchResult[0] + 1] ).append('\u00A0').append( FlLocale.getString("sockets[number_of]") );
            exist = true;
        }
        if( (idxSearchResult = FlStringUtil.find(runs, "np")).length > 0 && Integer.parseInt( runs[idxSearchResult[0] + 1] ) > 1 )
        {
            comp.append(exist ? ", " : "").append( runs[idxSearchResult[0] + 1] ).append('\u00A0').append( FlLocale.getString("cores[number_of]") );
            exist = true;
        }
        if( (idxSearchResult = FlStringUtil.find(runs, "ram")).length > 0 )
        {
            double value = Double.valueOf( runs[idxSearchResult[0] + 1] );
            boolean usingMegaBytes = value < 1024;
            final String memUnit = usingMegaBytes ? 
                                   FlLocale.getString("MB[megabyte]") : 
                                   FlLocale.getString("GB[gigabyte]");
            String memString = formatMemoryValue(value, usingMegaBytes);

            comp.append(exist ? ", " : "").append( memString ).append('\u00A0').append( memUnit ).append('\u00A0').append(FlLocale.getString("RAM[memory]"));
            exist = true;
        }
        
        if( exist ) comp.append(".\n");

        return comp.toString();
    }

    private static String formatMemoryValue(double memory, boolean usingMegaBytes)
    {
        // Megabyte values are formatted as they are and larger ones after dividing by 1024, with
        // the current locale's decimal format so separators follow the display locale; the caller
        // picks the matching unit label.
        String memString;
        if( usingMegaBytes )
        {

            memString = FlNumberUtil.formatExponentDigits( memory, -10, 10, 2,
                    (DecimalFormat)DecimalFormat.getInstance(FlLocale.getLocale()));
        }
        else
        {
            memString = FlNumberUtil.formatExponentDigits( memory / 1024.0, -10, 10, 2, 
                                        (DecimalFormat)DecimalFormat.getInstance(FlLocale.getLocale()));
        }

        return memString;
    }

    // Locale property resource prefix
    public static String getModelInfoKey(String productTag, String modelName) 
    {
        // Builds the locale resource key for a model's stored statistics, e.g.
        // modelinfo_productTag/model_7, the same key shape that parseComputationKey splits.
        return buildModelInfoPath(MODELINFO_PREFIX, productTag, modelName);
    }
    
    public static String buildModelInfoPath(String prefix, String productTag, String modelName)
    {
        return new StringBuilder(String.valueOf(prefix)).append(productTag).append("/").append(modelName).toString();
    }
    
    public static String getDescriptionResourcePath(String modelPath, boolean application)
    {
        // Builds "<prefix><tag>/<name>" from the model path; the part prefix wins over the
        // application flag whenever the path lies under the parts root, and an empty product tag
        // gives an empty string.
        String modelName = FlStringUtil.subStringBeforeLast(FileManagerUtil.getFileNameOf(modelPath, 
                FileSystemService.NO_CONTEXT_SCHEMES_MSG), ".");
        String productTag = FileManagerUtil.getProductTagFromPath(modelPath);
        
        if( productTag.length() == 0 )
            return "";
        
        StringBuilder keyBuilder = new StringBuilder();
        if( modelPath.startsWith( SystemUtil.getPartsRoot() ) )
            keyBuilder.append( DescriptionResource.PART.getPrefix() );
        else if( application )
            keyBuilder.append( DescriptionResource.APPLICATION.getPrefix() );
        else
            keyBuilder.append( DescriptionResource.MODEL.getPrefix() );
        
        keyBuilder.append(productTag).append('/').append(modelName);
        
        return keyBuilder.toString();
    }
    
    public static boolean hasPresentationResource(String edition, String productTag, String resourceName)
            throws FlException
    {
        // Runs a check-only lookup in the presentations subfolder with the tests root from
        // SystemUtil.getTJavaRoot(null) and no extraction target; a returned resource name means
        // the resource exists.
        if( extractXmlResource(edition, productTag, resourceName, SystemUtil.getTJavaRoot(null),
                null, true, "presentations", false, true) != null )
        {
            return true;
        }
        else
        {
            return false;
        }
    }
    
    public static String resolveXmlResource(String edition, String productTag, String resourceName, 
                                            String testsRoot, String fallbackTestsRoot, 
                                            boolean extractAll, String resourceKind, boolean fromComErrand) throws FlException
    {
        // Full extraction mode: returns the path of the resolved XML file, local or downloaded
        // from the plug-in, or null when neither holds it.
        return extractXmlResource(edition, productTag, resourceName, testsRoot, fallbackTestsRoot, extractAll, resourceKind, fromComErrand, false);
    }
    
    public static String resolveXmlResource(String edition, String productTag, String resourceName, 
                                            String testsRoot, String fallbackTestsRoot, 
                                            boolean extractAll, boolean fromComErrand) throws FlException
    {
        // Overload with an empty resource kind, so the path has neither a presentations nor a
        // tests subfolder.
        return resolveXmlResource(edition, productTag, resourceName, testsRoot, fallbackTestsRoot, extractAll, "", fromComErrand);
    }
    
    private static String extractXmlResource(String edition, String productTag, String resourceName, 
                                             String testsRoot, String tarTestsRoot, 
                                             boolean extractAll, String resourceKind, boolean fromComErrand, boolean onlyCheck) throws FlException
    {
        // Looks for <testsRoot>/test<edition>/xmlx/[presentations/]<tag>/[tests/]<name>.xml first
        // and otherwise uses the same layout under /xmlx/ in the test plug-in for the edition,
        // downloading the file into tarTestsRoot and, with extractAll, its companion, support and
        // shared files. In check mode nothing is downloaded and the name or null is returned. Each
        // failure is logged and rethrown as FlException.
        final String fsType = FileSystemService.NO_CONTEXT_SCHEMES_MSG;
        final String fileSep = SystemUtil.getClientFileSeparator();
        String relResourcePath = null;
        File tarXml = null;
        String presentationsP = "";
        String presentationsSlashP = "";
        String testsP = "";
        String testsSlashP = "";
        String resourcePath = null;
        String osSpecificResourceName;
        boolean hasResource = false;
        
        boolean extractPresentations = true;
        
        // presentations goes before the product tag and tests after it; tests also turns off
        // presentation companion files. Any other kind, including an empty string, adds no
        // subfolder.
        switch(resourceKind)
        {
            case "presentations":
                presentationsP = resourceKind + fileSep;
                presentationsSlashP = resourceKind + '/';
                break;
            case "tests":
                testsP = resourceKind + fileSep;
                testsSlashP = resourceKind + '/';
                extractPresentations = false;
                break;
        }
        
        try {
            // A null or non-absolute testsRoot skips the local lookup and goes straight to the
            // plug-in, in check mode too.
            if( testsRoot != null && FileManagerUtil.isAbsoluteFile(testsRoot, fsType) )
            {
                resourcePath = testsRoot + fileSep + "test" + edition + fileSep + 
                               "xmlx" + fileSep + presentationsP + 
                               productTag + fileSep + testsP + resourceName + ".xml";
                
                if( onlyCheck )
                {
                    // In check mode with a local root the answer rests on whether the local file
                    // is writable; the plug-in is not consulted.
                    return FileManagerUtil.isWritableFile(resourcePath, fsType) ? resourceName : null;
                }

                tarXml = FileManagerUtil.findFile(resourcePath, fsType, false);
            }
            
            if( tarXml != null )
            {
                relResourcePath = resourcePath;
                hasResource = true;
            }
            else
            {
                String resFolder, pluginSpecifier, testResourcePath = null;
                final String product = edition;
                // Otherwise the resource comes from the plug-in com.zentaria.test<edition> under
                // /xmlx/ and is extracted into tarTestsRoot.
                pluginSpecifier = "com.zentaria.test" + product;
                // With kind tests, tag abc and name demo this is /xmlx/abc/tests/, and the entry
                // looked up is /xmlx/abc/tests/demo.xml.
                resFolder = "/xmlx/" + presentationsSlashP + productTag + '/' + testsSlashP;
                osSpecificResourceName = resourceName;

                osSpecificResourceName = osSpecificResourceName + ".xml";
                testResourcePath = resFolder + osSpecificResourceName;

                // hasResource records whether the plug-in holds the file, which is the whole
                // answer in check mode.
                hasResource = PluginUtil.hasResource(pluginSpecifier, testResourcePath);
                    
                if( !onlyCheck )
                {
                    if( hasResource )
                    {
                        // The returned path is both the method's result and the anchor from which
                        // extractPluginResources derives the companion and support folders.
                        relResourcePath = PluginUtil.downloadResource(osSpecificResourceName, resFolder, pluginSpecifier, tarTestsRoot, fsType);
                        if( extractAll )
                        {
                            extractPluginResources(relResourcePath, resourceName, fromComErrand, extractPresentations, 
                                    pluginSpecifier, resFolder, null);
                        }
                    }
                }
            }
        }
        catch (Throwable exc)
        {
            String msg = "#An error occurred when extracting  XML X-file resources for '" + resourceName + "'.";
            FlLogger.info(msg, exc);
            throw new FlException(msg, exc);
        }
        
        // In full mode relResourcePath stays null when the resource is found neither locally nor
        // in the plug-in.
        return onlyCheck ? (hasResource ? resourceName : null) : relResourcePath;
    }

    private static void extractPluginResources(String tarXml, String resourceName, 
                                               boolean fromComErrand,
                                               boolean extractPresentations,
                                               String pluginSpecifier, 
                                               String resFolder, String targetRelPath) throws IOException
    {
        // tarXml is the path of the already extracted XML file. Companion XML files go into its
        // folder, the plug-in folder named after the resource is mirrored into a sibling folder
        // named like the XML file without its extension, and subfolders are handled by recursion
        // with targetRelPath set. Only the top-level call, with targetRelPath null, copies XML
        // files from /xmlx/shared into a shared folder beside the XML file's folder.
        final String fsType = FileSystemService.NO_CONTEXT_SCHEMES_MSG;

        String tarFolder, extractedPathInfo;
        Enumeration<URL> supportResources = null;
        String testResourcePath;
        tarFolder = FileManagerUtil.getParentPath(tarXml, fsType);
        
        // With fromComErrand the companion is "<name>__tests.xml"; otherwise, when presentations
        // are wanted, every "<name>__p*.xml" file. A file that fails to download is logged and the
        // loop goes on.
        if( fromComErrand )
        {
            supportResources = PluginUtil.findEntries(pluginSpecifier, resFolder.substring(1), 
                                                                    resourceName + "__tests.xml");
        }
        else if( extractPresentations )
        {
            supportResources = PluginUtil.findEntries(pluginSpecifier, resFolder.substring(1), 
                                                                    resourceName + "__p*.xml");
        }
        
        if( supportResources != null && supportResources.hasMoreElements() )
        {
            do {
                extractedPathInfo = supportResources.nextElement().getPath();
                testResourcePath = extractedPathInfo.substring(extractedPathInfo.lastIndexOf('/') + 1);
                
                try {
                    PluginUtil.downloadResource(testResourcePath, resFolder, pluginSpecifier, tarFolder, fsType);
                }
                catch (IOException ioe)
                {
                    FlLogger.warning("Failed to extract file + '" + testResourcePath + "' from '" + pluginSpecifier + "' plug-in.");
                }
            } while( supportResources.hasMoreElements() );
        }
        
        // Extract Support files
        String resFolderPath, shortTarFolder;
        // For tarXml .../abc/demo.xml the support files go to .../abc/demo and come from the
        // plug-in folder /xmlx/abc/demo.
        shortTarFolder = FlStringUtil.subStringBeforeLast(tarXml, ".");
        resFolderPath = resFolder + resourceName;
        
        if( targetRelPath != null )
        {
            shortTarFolder = shortTarFolder + SystemUtil.getClientFileSeparator() + targetRelPath;
            resFolderPath = resFolderPath + '/' + targetRelPath;
        }
        
        supportResources = PluginUtil.findEntries(pluginSpecifier, resFolderPath.substring(1), "*");

        if( supportResources != null && supportResources.hasMoreElements() )
        {    
            // Copy the supporting resources
            boolean createFile = FileManagerUtil.isLinkedPath(shortTarFolder, fsType);
            URL resourceUrl;
            File tempFile;
            StringBuilder targetPathBuilder;
            String targetPath, testPath;
            
            if( createFile )
            {
                // Entry paths are cut after resFolderPath and its slash, so a file directly in the
                // folder keeps just its name; in a recursive call the subfolder is already part of
                // both resFolderPath and shortTarFolder.
                int toSkip = resFolderPath.length() + 1;

                do
                {
                    resourceUrl = supportResources.nextElement();
                    testPath = resourceUrl.getPath();
                    // A folder entry reruns the whole method for that subfolder with presentation
                    // companions off and targetRelPath extended by the folder name, e.g. img and
                    // then img/icons.
                    if( testPath.endsWith("/") ) // folder: recurse into it
                    {                        
                        // The subfolder's path relative to the support folder is passed on as targetRelPath.
                        extractPluginResources(tarXml, resourceName, 
                                               fromComErrand, 
                                               false, 
                                               pluginSpecifier, 
                                               resFolder,
                                               targetRelPath == null ? new File(testPath).getName() :
                                                   targetRelPath + '/' + new File(testPath).getName());
                    }
                    else
                    {
                        testPath = testPath.substring(toSkip);
                        // Entries under a .svn/ folder are skipped.
                        if( !testPath.contains(".svn/") )
                        {
                            String fileType = FlStringUtil.getExtension(testPath, FileType.IOType.FILE);
                            // The temporary file keeps the entry's extension when it has one; it
                            // receives the content of the plug-in URL and is then saved at the
                            // resolved target path.
                            tempFile = fileType != null ? SystemUtil.createTempFile("." + fileType) : 
                                                          SystemUtil.createTempFile("");

                            FlFileUtil.copyUrlToFile(resourceUrl, tempFile);

                            targetPathBuilder = new StringBuilder(FileManagerUtil.resolvePath(shortTarFolder, testPath, fsType));

                            targetPath = targetPathBuilder.toString();
                            FileManagerUtil.saveFile(tempFile, targetPath, fsType);
                        }
                    }
                } while( supportResources.hasMoreElements() );
            }
        }
        
        // Recursive calls end here, so the shared folder is handled once per extraction.
        if( targetRelPath != null )
        {
            return;
        }
        
        // The shared folder sits beside the XML file's folder: for .../abc/demo.xml it is
        // .../shared.
        String sharedFolder = FileManagerUtil.getParentPath(tarFolder, fsType);
        sharedFolder = sharedFolder + SystemUtil.getClientFileSeparator() + "shared";
        
        // Shared files are copied only when isAbsoluteFile is false for that folder, and only
        // entries with an xml extension, in any letter case, are taken.
        if( !FileManagerUtil.isAbsoluteFile(sharedFolder, fsType) )
        {
            resFolderPath = "/xmlx/shared";
            supportResources = PluginUtil.findEntries(pluginSpecifier, resFolderPath, "*");
            
            if( supportResources != null && supportResources.hasMoreElements() )
            {    
                // Copy the shared XML resources
                boolean createFile = FileManagerUtil.isLinkedPath(sharedFolder, fsType);
                URL resourceUrl;
                File tempFile;
                StringBuilder targetPathBuilder;
                String targetPath, testPath;
                
                if( createFile )
                {
                    int toSkip = resFolderPath.length() + 1;

                    do
                    {
                        resourceUrl = supportResources.nextElement();
                        testPath = resourceUrl.getPath();
                        testPath = testPath.substring(toSkip);
                        if( !testPath.contains(".svn/") )
                        {
                            String fileType = FlStringUtil.getExtension(testPath, FileType.IOType.FILE);
                            
                            if( fileType != null && fileType.toLowerCase(Locale.ENGLISH).equals("xml") )
                            {
                                tempFile = SystemUtil.createTempFile("." + fileType);

                                FlFileUtil.copyUrlToFile(resourceUrl, tempFile);

                                targetPathBuilder = new StringBuilder(FileManagerUtil.
                                                                      resolvePath(sharedFolder, testPath, fsType));

                                targetPath = targetPathBuilder.toString();
                                FileManagerUtil.saveFile(tempFile, targetPath, fsType);
                            }
                        }
                    } while( supportResources.hasMoreElements() );
                }
                
            }
        }
    }
    
    public static boolean isModelFile(String filePath)
    {
        // Accepts .mph files except those ending _material.mph, _materials.mph, _geom_sequence.mph
        // or _geom_subsequence.mph, and any name ending in mphapp; "a_materials.mph" is rejected
        // and "b.mphapp" accepted.
        if( (filePath.endsWith(".mph") && !filePath.endsWith("_material.mph") && !filePath.endsWith("_materials.mph") && 
                !filePath.endsWith("_geom_sequence.mph") && !filePath.endsWith("_geom_subsequence.mph")) || 
              filePath.endsWith("mphapp") )
        {
            return true;
        }
        else
        {
            return false;
        }
    }
    
    public static String getApplicationsPath()
    {
        // The leading client file separator makes this a segment to append to a root, e.g.
        // /Applications on a slash-separated client.
        return SystemUtil.getClientFileSeparator() + "Applications";
    }
    
    public static boolean isApplicationsFolder(String folderName)
    {
        return "Applications".equals(folderName);
    }
    
    public static boolean isIntroFile(String fileName)
    {
        // Tests only the segment after the last client file separator, so a folder named Intro
        // higher in the path does not count.
        return FlStringUtil.subStringAfterLast(fileName, SystemUtil.getClientFileSeparator()).startsWith("Intro");
    }
    
    public static boolean isLibraryModel(String fileName)
    {
        // A name qualifies when its part before the last '.' is in LIBRARY_MODEL_NAMES or it ends
        // with _geometry.mph; "view_factor.mph" and "x_geometry.mph" both pass.
        if( !LIBRARY_MODEL_NAMES.contains( FlStringUtil.subStringBeforeLast(fileName, ".") ) && !fileName.endsWith("_geometry.mph") )
        {
            return false;
        }
        else
        {
            return true;
        }
    }
    
    /**
     * Record tags of the stored computation strings; ALL never appears in data and serves only as
     * the filter that keeps every record.
     */
    enum ComputationDataType {
        TOTALTIME,      // e.g. "TOTALTIME: 6395 "
        TIMES,          // e.g. "TIMES: sol1,1592# timeDependent1,4823"
        MAXMEMORY,      // e.g. "MAXMEMORY: 162 "
        MEMORY,         // e.g. "MEMORY: 162#  650"
        /**
         * Its value is a flat name,value list read by formatComputerInfo, with names such as cpu,
         * numasets, np and ram.
         */
        MACHINE,
        ALL;
    }
}
