package com.zentaria.util.license;

import com.zentaria.util.methods.ArrayUtil;
import com.zentaria.util.methods.FlLocale;
import com.zentaria.util.methods.FlStringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Definitions of all ZENTARIA Multiphysics product licenses.
 */
public enum LicenseType {

    /**
     * ZENTARIA must keep the tag "mph" and must not be hidden. The static initializer looks up "mph"
     * among the visible tags to build the doc tags.
     */
    ZENTARIA("#ZENTARIA Multiphysics", "ZENTARIA Multiphysics", "mph", Category.MAIN, 
            "ZENTARIA_Multiphysics"),

    COMSOLGUI("#ZENTARIA Multiphysics GUI", "ZENTARIA Multiphysics GUI", Category.OTHER, Flags.HIDDEN),

    SERIAL("#Serial", "Serial", Category.OTHER, Flags.NORECHECKOUT, Flags.HIDDEN),

    COMSOLCOMPILER("#ZENTARIA Compiler", "ZENTARIA Compiler", Category.OTHER),

    CLIENTSERVER("#Client/Server", "Client/Server", Category.OTHER, Flags.NORECHECKOUT, Flags.HIDDEN),

    COMSOLSERVER("#ZENTARIA Server", "ZENTARIA Server", "server", Category.OTHER, "ZENTARIA_Server", Flags.NORECHECKOUT, 
            Flags.HIDDEN),

    COMSOLUSER("#ZENTARIA User", "ZENTARIA User", "user", Category.OTHER, "ZENTARIA_User", Flags.HIDDEN),


    ////////// Physics modules //////////
    ACDC("license_ACDC_Module", "AC/DC Module",
            "acdc",
            Category.PHYSICS,
            "ACDC_Module",
            Flags.NOT_REQUIRED_WHEN_OPENING_MODEL,
            Flags.FREE_WHEN_MODEL_REMOVED),

    ACOUSTICS("license_Acoustics_Module", "Acoustics Module",
            "aco",
            Category.PHYSICS,
            "Acoustics_Module",
            Flags.NOT_REQUIRED_WHEN_OPENING_MODEL,
            Flags.FREE_WHEN_MODEL_REMOVED),

    BATTERYDESIGN("license_Battery_Design_Module", "Battery Design Module",
            "battery",
            Category.PHYSICS,
            "Battery_Design_Module",
            Flags.NOT_REQUIRED_WHEN_OPENING_MODEL,
            Flags.FREE_WHEN_MODEL_REMOVED),

    CFD("license_CFD_Module", "CFD Module",
            "cfd",
            Category.PHYSICS,
            "CFD_Module",
            Flags.NOT_REQUIRED_WHEN_OPENING_MODEL,
            Flags.FREE_WHEN_MODEL_REMOVED),

    CHEM("license_Chemical_Reaction_Engineering_Module", "Chemical Reaction Engineering Module",
            "chem",
            Category.PHYSICS,
            "Chemical_Reaction_Engineering_Module",
            Flags.NOT_REQUIRED_WHEN_OPENING_MODEL,
            Flags.FREE_WHEN_MODEL_REMOVED),

    COMPOSITEMATERIALS("license_Composite_Materials_Module", "Composite Materials Module",
            "compmat",
            Category.PHYSICS,
            "Composite_Materials_Module",
            Flags.NOT_REQUIRED_WHEN_OPENING_MODEL,
            Flags.FREE_WHEN_MODEL_REMOVED),

    CORROSION("license_Corrosion_Module", "Corrosion Module",
            "corr",
            Category.PHYSICS,
            "Corrosion_Module",
            Flags.NOT_REQUIRED_WHEN_OPENING_MODEL,
            Flags.FREE_WHEN_MODEL_REMOVED),

    ECADIMPORT("license_ECAD_Import_Module", "ECAD Import Module",
            "ecad",
            Category.CAD,
            "ECAD_Import_Module",
            Flags.FREE_WHEN_MODEL_REMOVED),

    ELECTRICDISCHARGE("license_Electric_Discharge_Module", "Electric Discharge Module",
            "edis",
            Category.PHYSICS,
            "Electric_Discharge_Module",
            Flags.NOT_REQUIRED_WHEN_OPENING_MODEL,
            Flags.FREE_WHEN_MODEL_REMOVED),

    ELECTROCHEMISTRY("license_Electrochemistry_Module", "Electrochemistry Module",
            "echem",
            Category.PHYSICS,
            "Electrochemistry_Module",
            Flags.NOT_REQUIRED_WHEN_OPENING_MODEL,
            Flags.FREE_WHEN_MODEL_REMOVED),

    ELECTRODEPOSITION("license_Electrodeposition_Module", "Electrodeposition Module",
            "edecm",
            Category.PHYSICS,
            "Electrodeposition_Module",
            Flags.NOT_REQUIRED_WHEN_OPENING_MODEL,
            Flags.FREE_WHEN_MODEL_REMOVED),

    FATIGUE("license_Fatigue_Module", "Fatigue Module",
            "fatigue",
            Category.PHYSICS,
            "Fatigue_Module",
            Flags.NOT_REQUIRED_WHEN_OPENING_MODEL,
            Flags.FREE_WHEN_MODEL_REMOVED),
            
    FUELCELLANDELECTROLYZER("license_Fuel_Cell_and_Electrolyzer_Module", "Fuel Cell & Electrolyzer Module",
            "fce",
            Category.PHYSICS,
            "Fuel_Cell_and_Electrolyzer_Module",
            Flags.NOT_REQUIRED_WHEN_OPENING_MODEL,
            Flags.FREE_WHEN_MODEL_REMOVED),
                        
    GEOMECHANICS("license_Geomechanics_Module", "Geomechanics Module",
            "geomech",
            Category.PHYSICS,
            "Geomechanics_Module",
            Flags.NOT_REQUIRED_WHEN_OPENING_MODEL,
            Flags.FREE_WHEN_MODEL_REMOVED),

   /**
    * This type is beta but not hidden. It appears in the tag lookups and in getAllProducts(), yet
    * inPublicApi() returns false for it.
    */
   GRANULARFLOW("license_Granular_Flow_Module", "Granular Flow Module",
           "granular",
           Category.PHYSICS,
           "Granular_Flow_Module",
           Flags.NOT_REQUIRED_WHEN_OPENING_MODEL,
           Flags.FREE_WHEN_MODEL_REMOVED,
           Flags.BETA),

    HEATTRANSFER("license_Heat_Transfer_Module", "Heat Transfer Module",
            "heat",
            Category.PHYSICS,
            "Heat_Transfer_Module",
            Flags.NOT_REQUIRED_WHEN_OPENING_MODEL,
            Flags.FREE_WHEN_MODEL_REMOVED),

    LIQUIDANDGASPROPERTIES("license_Liquid_and_Gas_Properties_Module", "Liquid & Gas Properties Module",
            "lgp",
            Category.PHYSICS,
            "Liquid_and_Gas_Properties_Module",
            Flags.NOT_REQUIRED_WHEN_OPENING_MODEL,
            Flags.FREE_WHEN_MODEL_REMOVED),

    MEMS("license_MEMS_Module", "MEMS Module",
            "mems",
            Category.PHYSICS,
            "MEMS_Module",
            Flags.NOT_REQUIRED_WHEN_OPENING_MODEL,
            Flags.FREE_WHEN_MODEL_REMOVED),

    METALPROCESSING("license_Metal_Processing_Module", "Metal Processing Module",
            "metproc",
            Category.PHYSICS,
            "Metal_Processing_Module",
            Flags.NOT_REQUIRED_WHEN_OPENING_MODEL,
            Flags.FREE_WHEN_MODEL_REMOVED),

    MICROFLUIDICS("license_Microfluidics_Module", "Microfluidics Module",
            "mfl",
            Category.PHYSICS,
            "Microfluidics_Module",
            Flags.NOT_REQUIRED_WHEN_OPENING_MODEL,
            Flags.FREE_WHEN_MODEL_REMOVED),

    MIXER("license_Mixer_Module", "Mixer Module",
            "mixer",
            Category.PHYSICS,
            "Mixer_Module",
            Flags.NOT_REQUIRED_WHEN_OPENING_MODEL,
            Flags.FREE_WHEN_MODEL_REMOVED),
            
    /**
     * This type is hidden but has a product tag. Lookups by tag such as
     * getModelLibraryDirectory("modelmanager") return "". getAllProducts(Category.OTHER) still
     * lists its tag.
     */
    MODELMANAGER("license_Model_Manager", "Model Manager",
            "modelmanager",
            Category.OTHER,
            "Model_Manager",
            Flags.HIDDEN),

    MODELMANAGERSERVER("license_Model_Manager_Server", "Model Manager Server",
            "modelmanagerserver",
            Category.OTHER,
            "Model_Manager_Server",
            Flags.HIDDEN),

    MOLECULARFLOW("license_Molecular_Flow_Module", "Molecular Flow Module",
            "molec",
            Category.PHYSICS,
            "Molecular_Flow_Module",
            Flags.NOT_REQUIRED_WHEN_OPENING_MODEL,
            Flags.FREE_WHEN_MODEL_REMOVED),

    MULTIBODYDYNAMICS("license_Multibody_Dynamics_Module", "Multibody Dynamics Module",
            "mbd",
            Category.PHYSICS,
            "Multibody_Dynamics_Module",
            Flags.NOT_REQUIRED_WHEN_OPENING_MODEL,
            Flags.FREE_WHEN_MODEL_REMOVED),

    NONLINEARSTRUCTMATERIALS("license_Nonlinear_Structural_Materials_Module", "Nonlinear Structural Materials Module",
            "nsm",
            Category.PHYSICS,
            "Nonlinear_Structural_Materials_Module",
            Flags.NOT_REQUIRED_WHEN_OPENING_MODEL,
            Flags.FREE_WHEN_MODEL_REMOVED),

    OPTIMIZATION("license_Optimization_Module", "Optimization Module",
            "opt",
            Category.PHYSICS,
            "Optimization_Module",
            Flags.NOT_REQUIRED_WHEN_OPENING_MODEL,
            Flags.FREE_WHEN_MODEL_REMOVED),

    PARTICLETRACING("license_Particle_Tracing_Module", "Particle Tracing Module",
            "particle",
            Category.PHYSICS,
            "Particle_Tracing_Module",
            Flags.NOT_REQUIRED_WHEN_OPENING_MODEL,
            Flags.FREE_WHEN_MODEL_REMOVED),

    PIPEFLOW("license_Pipe_Flow_Module", "Pipe Flow Module",
            "pipe",
            Category.PHYSICS,
            "Pipe_Flow_Module",
            Flags.NOT_REQUIRED_WHEN_OPENING_MODEL,
            Flags.FREE_WHEN_MODEL_REMOVED),

    PLASMA("license_Plasma_Module", "Plasma Module",
            "plasma",
            Category.PHYSICS,
            "Plasma_Module",
            Flags.NOT_REQUIRED_WHEN_OPENING_MODEL,
            Flags.FREE_WHEN_MODEL_REMOVED),
            
    POLYMERFLOW("license_Polymer_Flow_Module", "Polymer Flow Module",
            "polymer",
            Category.PHYSICS,
            "Polymer_Flow_Module",
            Flags.NOT_REQUIRED_WHEN_OPENING_MODEL,
            Flags.FREE_WHEN_MODEL_REMOVED),

    POROUSMEDIAFLOW("license_Porous_Media_Flow_Module", "Porous Media Flow Module",
            "porous",
            Category.PHYSICS,
            "Porous_Media_Flow_Module",
            Flags.NOT_REQUIRED_WHEN_OPENING_MODEL,
            Flags.FREE_WHEN_MODEL_REMOVED),

    RAYOPTICS("license_Ray_Optics_Module", "Ray Optics Module",
            "roptics",
            Category.PHYSICS,
            "Ray_Optics_Module",
            Flags.NOT_REQUIRED_WHEN_OPENING_MODEL,
            Flags.FREE_WHEN_MODEL_REMOVED),

    RF("license_RF_Module", "RF Module",
            "rf",
            Category.PHYSICS,
            "RF_Module",
            Flags.NOT_REQUIRED_WHEN_OPENING_MODEL,
            Flags.FREE_WHEN_MODEL_REMOVED),

    ROTORDYNAMICS("license_Rotordynamics_Module", "Rotordynamics Module",
            "rotor", 
            Category.PHYSICS,
            "Rotordynamics_Module",
            Flags.NOT_REQUIRED_WHEN_OPENING_MODEL,
            Flags.FREE_WHEN_MODEL_REMOVED),

    SEMICONDUCTOR("license_Semiconductor_Module", "Semiconductor Module",
            "semicond",
            Category.PHYSICS,
            "Semiconductor_Module",
            Flags.NOT_REQUIRED_WHEN_OPENING_MODEL,
            Flags.FREE_WHEN_MODEL_REMOVED),

    STRUCTURALMECHANICS("license_Structural_Mechanics_Module", "Structural Mechanics Module",
            "sme",
            Category.PHYSICS,
            "Structural_Mechanics_Module",
            Flags.NOT_REQUIRED_WHEN_OPENING_MODEL,
            Flags.FREE_WHEN_MODEL_REMOVED),

    SUBSURFACEFLOW("license_Subsurface_Flow_Module", "Subsurface Flow Module",
            "ssf",
            Category.PHYSICS,
            "Subsurface_Flow_Module",
            Flags.NOT_REQUIRED_WHEN_OPENING_MODEL,
            Flags.FREE_WHEN_MODEL_REMOVED),

    UQ("license_Uncertainty_Quantification_Module", "Uncertainty Quantification Module",
            "uq",
            Category.PHYSICS,
            "Uncertainty_Quantification_Module",
            Flags.NOT_REQUIRED_WHEN_OPENING_MODEL,
            Flags.FREE_WHEN_MODEL_REMOVED),
            
    WAVEOPTICS("license_Wave_Optics_Module", "Wave Optics Module",
            "woptics",
            Category.PHYSICS,
            "Wave_Optics_Module",
            Flags.NOT_REQUIRED_WHEN_OPENING_MODEL,
            Flags.FREE_WHEN_MODEL_REMOVED),


    ////////// Add-ins //////////
    CADIMPORT("license_CAD_Import_Module", "CAD Import Module",
            "cad",
            Category.CAD,
            "CAD_Import_Module",
            Flags.FREE_WHEN_MODEL_REMOVED),

    CADIMPORTUSER("#CAD Import Module User", "CAD Import Module User", Category.OTHER, Flags.FREE_WHEN_MODEL_REMOVED, 
            Flags.HIDDEN),

    CADREADER("#CAD Reader", "CAD Reader", Category.OTHER, Flags.NORECHECKOUT, Flags.HIDDEN),

    /**
     * This type is not hidden, but it has no product tag. It is therefore missing from every
     * tag-keyed lookup and from getAllProducts().
     */
    CATIA5("license_File_Import_for_CATIA_V5", "File Import for CATIA\u00ae V5",
            Category.CAD),

    CHATBOT("license_Chatbot", "Chatbot",
            "chatbot",
            Category.OTHER,
            "Chatbot",
            Flags.HIDDEN),

    MATLIB("license_Material_Library", "Material Library",
            "matlib",
            Category.OTHER,
            "Material_Library",
            Flags.FREE_WHEN_MODEL_REMOVED),

    /**
     * This is the one hidden type that inPublicApi() still reports as public.
     */
    CLUSTERNODE("#Cluster Node", "Cluster Node", Category.OTHER, Flags.NORECHECKOUT, Flags.HIDDEN),

    LLMATLAB("license_LiveLink_for_MATLAB", "LiveLink\u2122 for MATLAB\u00ae",
            "llmatlab",
            Category.LIVELINK,
            "LiveLink_for_MATLAB",
            Flags.FREE_WHEN_MODEL_REMOVED),

    LLSIMULINK("license_LiveLink_for_Simulink", "LiveLink\u2122 for Simulink\u00ae",
            "llsimulink",
            Category.LIVELINK,
            "LiveLink_for_Simulink"),

    LLEXCEL("license_LiveLink_for_Excel", "LiveLink\u2122 for Excel\u00ae",
            "llexcel",
            Category.LIVELINK,
            "LiveLink_for_Excel",
            Flags.FREE_WHEN_MODEL_REMOVED),

    // Products implying the CAD Import Module
    DESIGN("license_Design_Module", "Design Module",
            "design",
            Category.CAD,
            "Design_Module",
            new LicenseType[]{CADIMPORT},
            Flags.FREE_WHEN_MODEL_REMOVED),
            
    LLAUTOCAD("license_LiveLink_for_AutoCAD", "LiveLink\u2122 for AutoCAD\u00ae",
            "llac",
            Category.LIVELINK,
            "LiveLink_for_AutoCAD",
            new LicenseType[]{CADIMPORT},
            Flags.FREE_WHEN_MODEL_REMOVED),

    LLINVENTOR("license_LiveLink_for_Inventor", "LiveLink\u2122 for Inventor\u00ae",
            "llinventor",
            Category.LIVELINK,
            "LiveLink_for_Inventor",
            new LicenseType[]{CADIMPORT},
            Flags.FREE_WHEN_MODEL_REMOVED),

    /**
     * This type is discontinued but neither hidden nor missing a tag, so it stays visible in all
     * tag lookups.
     */
    LLPROENGINEER("license_LiveLink_for_PTC_ProENGINEER", "LiveLink\u2122 for PTC\u00ae Pro/ENGINEER\u00ae",
            "llproe",
            Category.LIVELINK,
            "LiveLink_for_PTC_ProENGINEER",
            new LicenseType[]{CADIMPORT},
            Flags.DISCONTINUED),

    LLSOLIDEDGE("license_LiveLink_for_Solid_Edge", "LiveLink\u2122 for Solid Edge\u00ae",
            "llse",
            Category.LIVELINK,
            "LiveLink_for_Solid_Edge",
            new LicenseType[]{CADIMPORT},
            Flags.FREE_WHEN_MODEL_REMOVED),

    LLSOLIDWORKS("license_LiveLink_for_SOLIDWORKS", "LiveLink\u2122 for SOLIDWORKS\u00ae",
            "llsw",
            Category.LIVELINK,
            "LiveLink_for_SOLIDWORKS",
            new LicenseType[]{CADIMPORT},
            Flags.FREE_WHEN_MODEL_REMOVED),

    LLCREOPARAMETRIC("license_LiveLink_for_PTC_Creo_Parametric", "LiveLink\u2122 for PTC\u00ae Creo\u00ae Parametric\u2122",
            "llcreop",
            Category.LIVELINK,
            "LiveLink_for_PTC_Creo_Parametric",
            new LicenseType[]{CADIMPORT},
            Flags.FREE_WHEN_MODEL_REMOVED),

    LLREVIT("license_LiveLink_for_Revit", "LiveLink\u2122 for Revit\u00ae",
            "llrevit",
            Category.LIVELINK,
            "LiveLink_for_Revit",
            new LicenseType[]{CADIMPORT},
            Flags.FREE_WHEN_MODEL_REMOVED);


    public enum FeatureType {
        STANDARD,
        CSLU
    }

    public enum Category {
        MAIN,
        PHYSICS,
        CAD,
        LIVELINK,
        OTHER
    }

    public enum Flags {
        HIDDEN,

        BETA,

        /** Not checked out again when connecting or disconnecting. */
        NORECHECKOUT,

        /** The license may be unavailable when a model is opened; see mayBeUnavailableOnLoad(). */
        NOT_REQUIRED_WHEN_OPENING_MODEL,

        /** See freeWhenModelRemoved(). */
        FREE_WHEN_MODEL_REMOVED,

        DISCONTINUED;
    }

    private String descrKey; // key used for description
    private String englishDescr; // English description

    /**
     * The default "" matters for types built with the short constructor. The static initializer
     * and getAllProducts(Category) test for an empty tag, not for null.
     */
    private String productTag = "";
    private String productDirectory; // model library directory name
    private Category category;
    /**
     * This is null for types that imply nothing; getImplied() turns that into an empty set.
     */
    private LicenseType[] implied;
    /**
     * This is never null: the varargs parameter becomes an empty array when a constant lists no
     * flags.
     */
    private Flags[] flags;

    /** LicenseTypes that are not hidden and have a product tag. */
    private static final LicenseType[] visibleTypes;
    /**
     * This map is keyed by product tag and holds visible types only. Hidden types with a tag, such
     * as "server", are not in it.
     */
    private static HashMap<String, LicenseType> typesByProductTag;

    /** The names of the LicenseType elements. */
    final static String[] typeNames;

    /** Model library directory by product tag. */
    private final static Map<String, String> directoryByProductTag;

    /** Product tag by model library directory. */
    private final static Map<String, String> productTagByDirectory;

    /** All product tags for visible types. */
    private final static String[] allProductTags;

    /** All doc tags for visible types.
     *  Just like allProductTags, but with "zentaria" instead of "mph" for ZENTARIA.
     * @see #getProductDocTag() */
    private final static String[] allDocTags;

    /** All pairs of productTag, modelLibraryPath for all visible types, in an easier to handle format */
    private final static String[] productTagModelLibraryPairs;

    /** Used for converting a product tag to the license name. */
    private final static Map<String, String> nameByProductTag;

    /** Used for converting license name to the description key. */
    private final static Map<String, String> descrKeyByName;


    static {
        // List visible types: not hidden and with a product tag
        List<LicenseType> visList = new ArrayList<LicenseType>();
        // values() can be used here because an enum's static block runs only after every constant
        // has been constructed. A type is visible only if it is not hidden and its tag is
        // non-empty. Types built with the short constructor keep the default "" tag, so they are
        // never visible, even when not hidden.
        for (LicenseType f : values()) {
            if (!f.isHidden() && !"".equals(f.getProductTag())) {
                visList.add(f);
            }
        }
        visibleTypes = visList.toArray(new LicenseType[visList.size()]);

        typesByProductTag = new HashMap<String, LicenseType>();
        for (LicenseType f : visibleTypes) {
            // If two visible types shared a product tag, put() would keep the one declared last.
            // The same applies to the other maps filled below, including the reverse directory
            // map. Tags and directories must therefore stay unique among visible types.
            typesByProductTag.put(f.productTag, f);
        }

        // This covers every constant, hidden ones included, so isValidName() accepts any enum
        // identifier.
        typeNames = new String[values().length];
        for (int i = 0; i < typeNames.length; i++) {
            typeNames[i] = values()[i].name();
        }

        directoryByProductTag = new HashMap<String, String>(values().length);
        for (LicenseType f : visibleTypes) {
            directoryByProductTag.put(f.getProductTag(), f.getProductDirectoryName());
        }
        productTagByDirectory = new HashMap<String, String>(values().length);
        for (LicenseType f : visibleTypes) {
            productTagByDirectory.put(f.getProductDirectoryName(), f.getProductTag());
        }

        {   // Create 1D array of all productTags of visible types
            LicenseType[] allTypes = visibleTypes;
            List<String> productTagList = new ArrayList<String>();
            for (LicenseType type : allTypes) {
                productTagList.add(type.getProductTag());            // e.g. "mph"
            }
            allProductTags = productTagList.toArray(new String[productTagList.size()]);  // allProducts
        }
        // Create 1D array of all doc tags, with "zentaria" for ZENTARIA
        allDocTags = allProductTags.clone();
        // This relies on ZENTARIA staying visible with the product tag "mph". If ZENTARIA became
        // hidden or lost that tag, the lookup would not find it and "zentaria" would not replace
        // ZENTARIA's entry. getProductDocTag() and getLicenseNameFromTag() use the same
        // "mph"/"zentaria" pairing, so all three must change together.
        int mphMulIdx = FlStringUtil.indexOf(allProductTags, "mph");
        allDocTags[mphMulIdx] = "zentaria";

        {   // Create 1D array with pairs of productTag, modelLibraryPath for all visible types
            // The result is a flat array: even indices hold product tags and odd indices hold
            // directory names. For visible types it starts "mph", "ZENTARIA_Multiphysics", so its
            // length is twice the number of visible types.
            LicenseType[] allDefinedLicenses = visibleTypes;
            List<String> productTagModelLibraryPairsList = new ArrayList<String>();
            for (LicenseType legalType : allDefinedLicenses) {
                productTagModelLibraryPairsList.add(legalType.getProductTag());            // e.g. "mph"
                productTagModelLibraryPairsList.add(legalType.getProductDirectoryName());  // e.g. "ZENTARIA_Multiphysics"
            }
            productTagModelLibraryPairs = productTagModelLibraryPairsList.toArray(new String[productTagModelLibraryPairsList.size()]);
        }

        nameByProductTag = new HashMap<String, String>(visibleTypes.length);
        for (final LicenseType type : visibleTypes) {
            nameByProductTag.put(type.getProductTag(), type.name());
        }

        descrKeyByName = new HashMap<String, String>(visibleTypes.length);
        for (final LicenseType type : visibleTypes) {
            descrKeyByName.put(type.name(), type.descrKey);
        }
    }


    private LicenseType(String descrKey, String englishDescr, String productTag, Category category, String productDirectory,
            Flags... flags) {
        this.descrKey = descrKey;
        this.englishDescr = englishDescr;
        this.productTag = productTag;
        this.category = category;
        this.productDirectory = productDirectory;
        this.flags = flags;
    }


    private LicenseType(String descrKey, String englishDescr,
                        String productTag,
                        Category category,
                        String productDirectory,
                        LicenseType[] implied,
                        Flags... flags) {
        this.descrKey = descrKey;
        this.englishDescr = englishDescr;
        this.productTag = productTag;
        this.category = category;
        this.productDirectory = productDirectory;
        this.implied = implied;
        this.flags = flags;
    }


    /**
     * Types built this way keep productTag as "", while productDirectory and implied stay null.
     * They therefore never enter the visible lookups.
     */
    private LicenseType(String descrKey, String englishDescr, Category category, Flags... flags) {
        this.descrKey = descrKey;
        this.englishDescr = englishDescr;
        this.category = category;
        this.flags = flags;
    }


    public String getDescription() {
        return FlLocale.getCurrentLocaleOrEnglishString(descrKey);
    }


    public String getEnglishDescription() {
        return englishDescr;
    }


    public String getProductDirectoryName() {
        return productDirectory;
    }


    /**
     * Short tag identifying the product, e.g. "mph" or "acdc".
     */
    public String getProductTag() {
        return productTag;
    }


    /**
     * Like the product tag, but "zentaria" for ZENTARIA.
     *
     * @return e.g. "acdc" or "zentaria"
     * @see #getAllDocTags()
     */
    public String getProductDocTag() {
        // The "zentaria" value must match the entry written into allDocTags by the static
        // initializer.
        return (this == ZENTARIA) ? "zentaria" : productTag;
    }


    // Returns a mutable set
    public Set<LicenseType> getImplied() {
        // A new set is built on every call, so callers may modify it. It is empty when the type
        // implies nothing.
        Set<LicenseType> s = new HashSet<LicenseType>();
        if (implied != null) {
            for (LicenseType f : implied) {
                s.add(f);
            }
        }
        return s;
    }


    public Category getViewCategory() {
        return category;
    }


    /**
     * Types without NORECHECKOUT, which is most of them, are checked out again.
     */
    public boolean reCheckoutWhenConnectingOrDisconnecting() {
        return !ArrayUtil.contains(flags, Flags.NORECHECKOUT);
    }


    public boolean isHidden() {
        return ArrayUtil.contains(flags, Flags.HIDDEN);
    }


    public boolean isBeta() {
        return ArrayUtil.contains(flags, Flags.BETA);
    }

    public boolean isDiscontinued()
    {
        return ArrayUtil.contains(flags, Flags.DISCONTINUED);
    }
    
    /** Whether the type belongs to the public API: CLUSTERNODE, or any type that is neither hidden nor beta. */
    public boolean inPublicApi() {
        // CLUSTERNODE is hidden yet still counts as public API. Every other type is public only if
        // it is neither hidden nor beta, so the beta GRANULARFLOW is excluded.
        if (this == CLUSTERNODE) {
            return true;
        }

        return !(isHidden() || isBeta());
    }


    /** Whether the license may be unavailable when a model is opened.
     *
     * See also NOT_REQUIRED_WHEN_OPENING_MODEL
     */
    public boolean mayBeUnavailableOnLoad() {
        return ArrayUtil.contains(flags, Flags.NOT_REQUIRED_WHEN_OPENING_MODEL);
    }


    /** See also FREE_WHEN_MODEL_REMOVED.
     */
    public boolean freeWhenModelRemoved() {
        return ArrayUtil.contains(flags, Flags.FREE_WHEN_MODEL_REMOVED);
    }


    /** Name check */
    public static boolean isValidName(String name) {
        return FlStringUtil.contains(typeNames, name);
    }


    /**
     * Returns "" when the tag is unknown or belongs to a hidden type.
     */
    public static String getDescription(String productTag) {
        LicenseType s = typesByProductTag.get(productTag);
        return s != null ? s.getDescription() : "";
    }


    /** Name of the models test suite for a product tag, e.g. "ACDC Module Models Suite".
     */
    public static String getModelTestSuiteName(String productTag) {
        return buildTestSuiteName(productTag, "Models");
    }

    /**
     * Get the name of a test suite for models in the App DB. The name of the test suite are e.g.
     * "ZENTARIA Multiphysics Application DB Models Suite" for the ZENTARIA Multiphysics license.
     */
    public static String getAppDbModelsTestSuiteName(String productTag) {
        return buildTestSuiteName(productTag, "Application DB Models");
    }

    /**
     * Get the name of a test suite for Model Library model presentation pages. The name of the test
     * suite are e.g. "ACDC Module Library Model Presentations Suite" for the AC/DC Module license.
     */
    public static String getLibraryModelPresentationsTestSuiteName(String productTag) {
        // There is no fallback to the product tag here. For an unknown or hidden tag the directory
        // is "", so the name begins with a space: " Library Model Presentations Suite".
        String name = LicenseType.getModelLibraryDirectory(productTag).replace('_', ' ');
        name += " Library Model Presentations Suite";
        return name;
    }

    /**
     * Get the name of the Applications test suite for a specific license
     */
    public static String getApplicationTestSuiteName(String productTag) {
        return buildTestSuiteName(productTag, "Applications");
    }

    /**
     * Get the name of the run apps in the Model Library test suite (e.g. "Run ACDC Module Apps Suite")
     */
    public static String getRunLibraryAppsTestSuiteName(String productTag) {
        String name = LicenseType.getModelLibraryDirectory(productTag).replace('_', ' ');
        if ("".equals(name)) {
            name = productTag;
        }
        // Example: "acdc" gives "Run ACDC Module Apps Suite". An unknown tag "xyz" gives "Run xyz
        // Apps Suite".
        name = "Run " + name + " Apps Suite";
        return name;
    }

    public static String getVerifyInstallationTestSuiteName(String productTag) {
        String name = LicenseType.getModelLibraryDirectory(productTag).replace('_', ' ');
        if ("".equals(name)) {
            name = productTag;
        }
        name = "Verify " + name + " Installation Suite";
        return name;
    }

    /**
     * Get the name of an add-ins test suite for a specific license
     */
    public static String getAddinTestSuiteName(String productTag) {
        return buildTestSuiteName(productTag, "Add-ins");
    }

    /**
     * Get the name of the create standard add-ins from Model Library test suite (e.g. "Use ACDC Module
     * Add-ins Suite")
     */
    public static String getUseLibraryAddinsTestSuiteName(String productTag) {
        String name = LicenseType.getModelLibraryDirectory(productTag).replace('_', ' ');
        if ("".equals(name)) {
            name = productTag;
        }
        name = "Use " + name + " Add-ins Suite";
        return name;
    }

    /**
     * The model library directory, with underscores turned into spaces, forms the prefix. Example:
     * ("acdc", "Models") gives "ACDC Module Models Suite". An unknown or hidden tag such as "xyz"
     * falls back to the tag itself and gives "xyz Models Suite".
     */
    private static String buildTestSuiteName(String productTag, String subSuiteName) {
        String name = LicenseType.getModelLibraryDirectory(productTag).replace('_', ' ');
        if ("".equals(name)) {
            name = productTag;
        }
        name += " " + subSuiteName + " Suite";
        return name;
    }

    /**
     * Get the name of a test suite for back compatibility models
     * (e.g. "ACDC Module BackComp Models Suite" for the AC/DC Module license).
     */
    public static String getModelBackCompTestSuiteName(String productTag) {
        // Same fallback as buildTestSuiteName: "acdc" gives "ACDC Module BackComp Models Suite",
        // and an unknown tag gives "<tag> BackComp Models Suite".
        final String modelName = getModelLibraryDirectory(productTag).replace('_', ' ');
        return (("".equals(modelName)) ? productTag : modelName) + " BackComp Models Suite";
    }

    /**
     * Returns "" rather than null for unknown or hidden tags. The test suite name builders rely on
     * this to fall back to the tag.
     */
    public static String getModelLibraryDirectory(String productTag)
    {
        final String s = directoryByProductTag.get(productTag);
        return (s != null) ? s : "";
    }

    /**
     * This is the reverse of getModelLibraryDirectory. It returns "" for a directory that no
     * visible type uses.
     */
    public static String getProductTag(String modelLibraryDir)
    {
       final String s = productTagByDirectory.get(modelLibraryDir);
        return (s != null) ? s : "";
    }

    /** @return Array of all product tags of visible types. */
    public static String[] getAllProducts() {
        // Returns a copy, so callers cannot change the shared array; each call allocates a new
        // one.
        return allProductTags.clone();
    }

    /** Check if a product tag is legal.
     *
     * @return true if s is a legal product tag */
    public static boolean isValidProductTag(String s) {
        // Only visible types' tags count. "zentaria" is not a valid product tag, and tags of hidden
        // types such as "server" are rejected.
        return FlStringUtil.contains(getAllProducts(), s);
    }

    /** Similar to getAllProducts, but using "zentaria" for ZENTARIA. */
    public static String[] getAllDocTags() {
        return allDocTags.clone();
    }

    /** Check if a tag is valid, in the sense that it exists among the doc tags.
     */
    public static boolean isValidDocTag(String s) {
        // Accepts "zentaria" but not "mph". Every other visible tag is accepted in both forms.
        return FlStringUtil.contains(getAllDocTags(), s);
    }

    public static String[] getAllProductTagModelLibraryPairs() {
        return productTagModelLibraryPairs.clone();
    }

    /**
     * Get array of all products belonging to a particular category
     *
     * @param cat the category
     * @return a String array of all products belonging to {@code cat}
     */

    public static String[] getAllProducts(Category cat) {
        String[] s;

        LicenseType[] res = LicenseType.values();

        ArrayList<String> myArrayList = new ArrayList<String>();

        for (LicenseType p : res) {
            String t = "";
            if (p.getViewCategory() == cat && (t = p.getProductTag()).length() > 0) {
                myArrayList.add(t);
            }
        }
        s = myArrayList.toArray(new String[myArrayList.size()]);
        return s;
    }


    public static LicenseType getLicenseType(String licenseName) {
        LicenseType res = null;
        try {
             // Returns null for a name that is not an enum identifier. Enum.valueOf throws
             // NullPointerException rather than IllegalArgumentException for a null name, and that
             // exception is not caught here.
             res = LicenseType.valueOf(licenseName);
        } catch (IllegalArgumentException e){ }
        return res;
    }

    public static String getLicenseNameFromTag(String productTag) {

        // Returns "" for a null or empty tag, an unknown tag, or the tag of a hidden type, because
        // nameByProductTag holds visible types only.
        String licenseName = ""; // the name is the enum identifier

        if (FlStringUtil.isNullOrEmpty(productTag)) {
            return licenseName;
        }

        // The doc tag "zentaria" maps to the product tag "mph".
        if ("zentaria".equals(productTag)) {
            productTag = "mph";
        }
        licenseName = nameByProductTag.get(productTag);
        return licenseName != null ? licenseName : "";
    }


    /* method for converting license name to the localized description */
    public static String getDescriptionFromName(String licenseName) {
        // Returns "" for hidden types and for unknown names, because descrKeyByName holds visible
        // types only.
        final String key = descrKeyByName.get(licenseName);
        return key != null ? FlLocale.getCurrentLocaleOrEnglishString(key) : "";

    }
}
