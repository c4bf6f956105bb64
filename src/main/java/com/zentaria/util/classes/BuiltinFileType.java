/*
 * Catalogues known file types as enum constants, each holding a resource key, an internal flag, a
 * list of extensions and optional compound (infix) extensions. Group constants combine several
 * types and match a file when any member does, while InternalGroup only lists types. The static
 * lookups (the combined list, the two sorted user lists and the name map) are left null until
 * first use and are then built once from both enums. The static showDevFileDialog flag and
 * SystemUtil.isDevelop() decide, on each call, whether ALL_ZENTARIA_FILES and ZENTARIA_SAVE_TYPES
 * return an extra member.
 */
package com.zentaria.util.classes;

import com.zentaria.systemutils.SystemUtil;
import com.zentaria.util.methods.FlLocale;
import com.zentaria.util.methods.FlStringUtil;

import java.io.File;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public enum BuiltinFileType implements FileType {
    /**
     * Constant order matters: values() feeds allFileTypes in this order, and several constants
     * share extensions (dat, txt, xml, stl, ply, zip), so a file can match more than one type.
     */
    MACAPP("Application", false, "app"),
    DIRECTORY("Directory", false),
    MODELCLASS("Compiled_model_file_for_Java", false, "class"),
    MFILE("Model_file_for_MATLAB", false, "m"),
    MODELJAVAFILE("Model_file_for_Java", false, "java"),
    MODELVBAFILE("Model_file_for_VBA", false, "vba"),
    MODELXMLFILE("Model_file_for_XML", false, "xml"),
    XFILE("Model_X-file", true, "java"),
    QUICKTIME("QuickTime-file", false, "mov"),
    AVI("AVI-file", false, "avi"),
    MPEG("MPEG-file", false, "mpg", "mpeg"),
    TIFF("Tagged_Image_File_Format", false, "tif", "tiff"),
    JPEG("JPEG-file", false, "jpg", "jpeg"),
    BMP("Windows_Bitmap", false, "bmp"),
    PNG("Portable_Network_Graphics", false, "png"),
    ICO("Windows_Icon", false, "ico"),
    ICNS("Apple_Icon_Image", false, "icns"),
    WAV("WAVE_audio_file", false, "wav"),
    ZENTARIA("ZENTARIA_Application", false, "mph"),
    ZENTARIA_AND_MPHAPP("ZENTARIA_Application", false, "mph", "mphapp"),
    TXT("Text_file", false, "txt"),
    DAT("Data_file", false, "dat"),
    DATA("Data_file", false, "txt"),
    FMU("FMU_file", false, "fmu"),
    IES("IES_file", false, "ies"),
    LICDAT("License_file", false, "dat"),
    LIBDATAFILE("Library_Data_Files", false, "dat", "txt"),
    CHEMKINDATAFILE("Chemkin_Data_Files", false, "dat", "txt"),
    /**
     * withUpperCaseVariants runs while the enum initializes, so the operating-system check happens
     * once, at class load.
     */
    DXF("DXF_file", false, withUpperCaseVariants("dxf")),
    IGES("IGES_file", false, withUpperCaseVariants("igs", "iges")),
    STL("STL_file", false, withUpperCaseVariants("stl")),
    STLBIN("STL_binary_file", false, withUpperCaseVariants("stl")),
    STLASCII("STL_text_file", false, withUpperCaseVariants("stl")),
    VRML("VRML_file", false, withUpperCaseVariants("wrl", "vrml")),
    HTML("HTML_file", false, "html", "htm"),
    STEP("STEP_file", false, withUpperCaseVariants("step", "stp")),
    PARASOLID("Parasolid_file", false, "x_b", "x_t", "xmt_txt", "xmt_bin"),
    SAT("ACIS_text_file", false, withUpperCaseVariants("sat")),
    SAB("ACIS_binary_file", false, withUpperCaseVariants("sab")),
    ACIS("SAT_file", false, withUpperCaseVariants("sat", "sab", "asat", "asab")),
    /**
     * The second list becomes the infix set, so a name such as part.prt.12 can match through the
     * infix rule in accept even though prt.12 is not a listed extension.
     */
    PROE("PTC_ProENGINEER_file", false, Arrays.asList("prt", "asm"), Arrays.asList("prt", "asm")),
    PROE_ASM("#PTC ProENGINEER assembly file", true, Collections.singletonList("asm"), Collections.singletonList("asm")),
    CREO("PTC_Creo_Parametric_file", false, Arrays.asList("prt", "asm"), Arrays.asList("prt", "asm")),
    CREO_ASM("#PTC Creo Parametric assembly file", true, Collections.singletonList("asm"), Collections.singletonList("asm")),
    DWG("AutoCAD_file", false, "dwg"),
    NX("NX_file", false, "prt"),
    CATIAV5("CATIAV5_file", false, "CATPart", "CATProduct"),
    CATIAV5_ASM("#CatiaV5 assembly file", true, "CATProduct"),
    INVENTOR("Inventor_file", false, "ipt", "iam"),
    INVENTOR_ASM("#Inventor assembly file", true, "iam"),
    SOLIDWORKS("SolidWorks_file", false, withUpperCaseVariants("sldprt", "sldasm")),
    SOLIDWORKS_ASM("#SolidWorks assembly file", true, withUpperCaseVariants("sldasm")),
    LIVELINK_OFFLINE("LiveLink_offline_file", true, "zip"),
    GDS("GDS_file", false, withUpperCaseVariants("gds")),
    OASIS("OASIS_file", false, withUpperCaseVariants("oas")),
    NASTRAN("NASTRAN_file", false, withUpperCaseVariants("nas", "bdf", "nastran", "dat")),
    SECTIONWISE("Sectionwise_file", false, withUpperCaseVariants("txt")),
    FLB("ZENTARIA_Multiphysics_file", true, "flb", "fla"),
    MODELICA("#Modelica file", true, "mo", "mos"),
    MPHASCII("ZENTARIA_Multiphysics_text_file", false, "mphtxt"),
    MPHBINARY("ZENTARIA_Multiphysics_binary_file", false, "mphbin"),
    MPHNAT("ZENTARIA_Multiphysics_file", false, "mphtxt", "mphbin", "fla", "flb"),
    MPHDEV_FILE_DIALOG("Physics_Builder_file", false, "mphphb"),
    MPHDEV("Physics_Builder_file", true, "mphphb", "mphdev", "mphphb.mine", "mphdev.mine"),
    MPHGEN("Compiled_Physics_Builder_file", true, "mphgen", "mphdevmigration"),
    MPHAPP("Application", true, "mphapp"),
    MPHDB("Database", false, "mphdb"),
    MPHDB_DIRECTORY("Database_directory", false),
    MPHROM("ZENTARIA_Reduced_Model", false, "mphrom"),
    JAR("Java_archive", false, "jar"),
    CLASS("Java_class", false, "class"),
    EPS("Encapsulated_Postscript_File", false, "eps"),
    CIR("SPICE_circuit_netlist_file", false, "cir"),
    X_T("Parasolid_text_file", false, "x_t", "xmt_txt"),
    X_B("Parasolid_binary_file", false, "x_b", "xmt_bin"),
    GIF("GIF-file", false, "gif"),
    ODBPP("ODB++_file", false, "zip", "tar", "tgz", "tar.gz"),
    IPC2581("IPC-2581_file", false, "xml", "cvg"),
    CSV("CSV_file", false, "csv"),
    XML("XML_file", false, "xml"),
    CSS("CSS_file", false, "css"),
    PROPERTIES("Resource_properties_file", true, "properties"),
    PREFS("ZENTARIA_preference_file", false, "prefs"),
    DEM("DEM_file", false, "dem"),
    DOCX("Microsoft_Word_document", false, "docx"),
    DOTX("Microsoft_Word_template", false, "dotx"),
    EXE("Windows_executable", false, "exe"),
    EXCEL("Microsoft_Excel_Workbook", false, "xlsx"),
    EXCEL97("Microsoft_Excel_Workbook", false, "xls"),
    EXCELMACRO("Microsoft_Excel_Macro-Enabled_Workbook", false, "xlsm"),
    EXCELBINARY("Microsoft_Excel_Binary_Workbook", false, "xlsb"),
    PPTX("Microsoft_PowerPoint_document", false, "pptx"),
    POTX("Microsoft_PowerPoint_template", false, "potx"),
    LNK("Shortcut", false, "lnk"),
    DLL("Native_dynamic_library", false, "dll"),
    SO("Native_dynamic_library", false, "so"),
    DYLIB("Native_dynamic_library", false, "dylib"),
    SH("Linux_executable", false, "sh"),
    VTU("Unstructured_VTK_file", false, "vtu"),
    INI("INI_file", false, "ini"),
    MP4("MPEG_4_video", false, "mp4"),
    OGV("Ogg_video", false, "ogv"),
    WEBM("WebM_video", false, "webm"),
    GLB("Binary_glTF_file", false, "glb"),
    PLY("PLY_file", false, "ply"),
    PLYBIN("PLY_binary_file", false, "ply"),
    PLYASCII("PLY_text_file", false, "ply"),
    THREEMF("3MF_file", false, "3mf"),
    TOUCHSTONE_1_PORT("Touchstone_file", false, "s1p"),
    TOUCHSTONE_2_PORTS("Touchstone_file", false, "s2p"),
    TOUCHSTONE_3_PORTS("Touchstone_file", false, "s3p"),
    TOUCHSTONE_4_PORTS("Touchstone_file", false, "s4p"),
    TOUCHSTONE_5_PORTS("Touchstone_file", false, "s5p"),
    TOUCHSTONE_6_PORTS("Touchstone_file", false, "s6p"),
    TOUCHSTONE_7_PORTS("Touchstone_file", false, "s7p"),
    TOUCHSTONE_8_PORTS("Touchstone_file", false, "s8p"),
    TOUCHSTONE_9_PORTS("Touchstone_file", false, "s9p"),
    ZIP("ZIP_file", false, "zip"),
    /**
     * The "*" entry is only a listed extension; accept is overridden below, so it never takes part
     * in extension matching.
     */
    ALLFILES("All_files", false, "*") {
        @Override
        public boolean accept(File file) {
            return true;
        }

        @Override
        public String withDefaultExtension(String fullFileName) {
            return fullFileName;
        }
    };

    /**
     * Map from constant name to type, built by findByName on its first call.
     */
    private static Map<String, FileType> typesByKey;
    /**
     * Every BuiltinFileType followed by every Group, filled by initFileTypeLists together with the
     * two user lists.
     */
    private static List<FileType> allFileTypes;
    /**
     * The user-selectable types (FILE type, not internal), ordered by the string FlLocale gives
     * for each resource key.
     */
    private static List<FileType> userTypesByDescription;
    /**
     * The same members as userTypesByDescription, ordered by constant name instead.
     */
    private static List<FileType> userTypesByKey;
    /**
     * Read on every ALL_ZENTARIA_FILES.getTypes() call, so a change takes effect at once without
     * rebuilding any cached list.
     */
    private static boolean showDevFileDialog;
    private final boolean internal;
    private final List<String> extensions;
    /**
     * Lowercased with Locale.ENGLISH and deduplicated, so uppercase variants such as "IGS"
     * collapse into "igs"; matching in accept uses only this set.
     */
    private final Set<String> allowedExtensions;
    /**
     * Empty for every constant built with the varargs constructor.
     */
    private final Collection<String> infixExtensions;
    private final String description;

    /**
     * Only these three constants count as ZENTARIA types; ZENTARIA and ZENTARIA_AND_MPHAPP share a
     * description but are separate members.
     */
    private static final Set<FileType> zentariaTypes = Collections.unmodifiableSet(new HashSet<FileType>(Arrays.asList(ZENTARIA, ZENTARIA_AND_MPHAPP, MPHDEV_FILE_DIALOG)));

    private BuiltinFileType(String description, boolean internal, String... extensions) {
        this.internal = internal;
        this.infixExtensions = Collections.emptyList();
        this.description = description;
        this.extensions = Collections.unmodifiableList(Arrays.asList(extensions));
        // Locale.ENGLISH keeps lowercasing independent of the default locale, so "I" always
        // becomes "i".
        this.allowedExtensions = Collections.unmodifiableSet(this.extensions.stream().map(x -> x.toLowerCase(Locale.ENGLISH)).collect(Collectors.toSet()));
    }

    private BuiltinFileType(String description, boolean internal, List<String> extensions, List<String> infixExtensions) {
        this.internal = internal;
        this.description = description;
        this.extensions = Collections.unmodifiableList(extensions);
        // The LinkedHashSet drops duplicate infixes and keeps their given order.
        this.infixExtensions = Collections.unmodifiableSet(new LinkedHashSet<String>(infixExtensions));
        this.allowedExtensions = Collections.unmodifiableSet(this.extensions.stream().map(x -> x.toLowerCase(Locale.ENGLISH)).collect(Collectors.toSet()));
    }

    @Override
    public FileType.IOType getType() {
        // Only these three constants are directories; their IOType is passed to
        // FlStringUtil.getExtension in accept and makes initFileTypeLists leave them out of the
        // user lists.
        switch (this) {
            case MACAPP:
            case DIRECTORY:
            case MPHDB_DIRECTORY:
                return FileType.IOType.DIRECTORY;
            default:
                return FileType.IOType.FILE;
        }
    }

    @Override
    public boolean acceptsDirectories() {
        // Returns the internal flag, which initFileTypeLists uses to hide internal types from both
        // user lists.
        return this.internal;
    }

    @Override
    public Collection<String> getExtensions() {
        return this.extensions;
    }

    @Override
    public Collection<String> getCompoundExtensions() {
        return this.infixExtensions;
    }

    @Override
    public String getResourceKey() {
        return this.description;
    }

    @Override
    public String getName() {
        return this.name();
    }

    public static FileType findFileType(File file, FileType.IOType type) {
        // Searches every BuiltinFileType and then every Group through FileType.findMatching, and
        // returns ALLFILES when nothing matches.
        return FileType.findMatching(file, type, BuiltinFileType.getAllTypes().stream()).orElse(ALLFILES);
    }

    public static Optional<FileType> findByName(String key) {
        if (typesByKey == null) {
            // Collectors.toMap throws IllegalStateException on a duplicate key, so constant names
            // must stay distinct across BuiltinFileType and Group.
            typesByKey = BuiltinFileType.getAllTypes().stream().collect(Collectors.toMap(FileType::getName, t -> t));
        }
        return Optional.ofNullable(typesByKey.get(key));
    }

    public static Collection<FileType> getFileTypes(boolean sortedByKeys) {
        // initFileTypeLists fills both user lists together, so checking one of them is enough.
        if (userTypesByDescription == null) {
            BuiltinFileType.initFileTypeLists();
        }
        return sortedByKeys ? userTypesByKey : userTypesByDescription;
    }

    @Override
    public boolean accept(File file) {
        String extension = FlStringUtil.getExtension(file, this.getType());
        // A name without an extension is accepted only by the types that list none (DIRECTORY).
        if (extension == null) {
            return this.allowedExtensions.isEmpty();
        }
        // The original extension is kept for its length in the infix check; English lowercasing
        // gives the same length.
        String extensionLow = extension.toLowerCase(Locale.ENGLISH);
        if (this.allowedExtensions.contains(extensionLow)) {
            return true;
        }
        // Compound check: a listed extension with a dot matches the end of the whole name, so
        // "board.TAR.GZ" becomes "board.tar.gz", which ends with ".tar.gz" and is accepted by
        // ODBPP even if the extracted extension is only "gz".
        String fileNameLow = file.getName().toLowerCase(Locale.ENGLISH);
        boolean hasCompoundExt = this.allowedExtensions.stream().anyMatch(e -> e.contains(".") && fileNameLow.endsWith("." + e));
        if (hasCompoundExt) {
            return true;
        }
        return this.getCompoundExtensions().stream().anyMatch(infix -> {
            // Infix rule, for example infix "prt" and extension "prt.12": 3 + 1 = 4 < 6 and
            // "prt.12" starts with "prt.", so true. For "prt." the length test 4 < 4 fails, so at
            // least one character must follow the dot.
            if (infix.length() + 1 < extension.length() && extensionLow.startsWith(infix + ".")) {
                return true;
            }
            return false;
        });
    }

    public static void setShowDevFileDialog(boolean showDevFileDialog) {
        BuiltinFileType.showDevFileDialog = showDevFileDialog;
    }

    public static boolean isZentariaType(FileType ft) {
        return zentariaTypes.contains(ft);
    }

    /**
     * Builds the cache on first use; later calls return the same unmodifiable list.
     */
    private static Collection<FileType> getAllTypes() {
        if (allFileTypes == null) {
            BuiltinFileType.initFileTypeLists();
        }
        return allFileTypes;
    }

    private static String[] withUpperCaseVariants(String ... extensions) {
        // On other systems the given extensions are returned as they are.
        if (!SystemUtil.isLinuxClient() && !SystemUtil.isMacOSXClient()) {
            return extensions;
        }
        // Interleaves each extension with its uppercase form: ("igs", "iges") gives ["igs", "IGS",
        // "iges", "IGES"].
        String[] extArr = new String[2 * extensions.length];
        for (int i = 0; i < extensions.length; ++i) {
            extArr[2 * i] = extensions[i];
            extArr[2 * i + 1] = extensions[i].toUpperCase(Locale.ENGLISH);
        }
        return extArr;
    }

    private static void initFileTypeLists() {
        // Builtin constants come first, then groups; findFileType searches in this order.
        allFileTypes = Collections.unmodifiableList(Stream.concat(Arrays.stream(BuiltinFileType.values()), Arrays.stream(Group.values())).collect(Collectors.toList()));
        // Ranks ALLFILES first (0), then any type whose resource key starts with "All_", which
        // covers the groups, then everything else; later comparators only break ties within each
        // rank.
        Comparator<FileType> typeSorter = Comparator.comparingInt((FileType e) -> e == ALLFILES ? 0 : 1).thenComparingInt(e -> e.getResourceKey().startsWith("All_") ? 0 : 1);
        Collator coll = Collator.getInstance(FlLocale.getLocale());
        // Internal types and non-FILE types are dropped here. The Collator uses FlLocale's locale,
        // so order follows that language's rules for the displayed strings.
        userTypesByDescription = allFileTypes.stream().filter(e -> !e.acceptsDirectories() && e.getType() == FileType.IOType.FILE).sorted(typeSorter.thenComparing(e -> FlLocale.getString(e.getResourceKey(), true), coll)).collect(Collectors.toList());
        userTypesByDescription = Collections.unmodifiableList(userTypesByDescription);
        // Copies the already filtered list so both user lists hold the same members and differ
        // only in order.
        userTypesByKey = new ArrayList<FileType>(userTypesByDescription);
        // ALLFILES and the "All_" groups still lead; only the names within each rank are compared.
        userTypesByKey.sort(typeSorter.thenComparing(FileType::getName, coll));
        userTypesByKey = Collections.unmodifiableList(userTypesByKey);
    }

    public static enum Group implements FileType
    {
        /**
         * Group members are all BuiltinFileType constants, so accept and the extension unions
         * never recurse into another group.
         */
        ALL3DMESH("All_3D_mesh_files", MPHNAT, NASTRAN, STL, PLY, VRML, SECTIONWISE, THREEMF),
        ALL2DMESH("All_2D_mesh_files", MPHNAT, NASTRAN, SECTIONWISE),
        ALL3DCAD("All_3D_CAD_files", STEP, PARASOLID, ACIS, PROE, CREO, DWG, DXF, NX, CATIAV5, IGES, INVENTOR, SOLIDWORKS),
        ALL2DCAD("All_2D_CAD_files", DXF, MPHNAT),
        ALL_3DGEOMIMPORTABLE("All_3D_importable_geometry_files", MPHNAT, VRML, STL, THREEMF, PLY, STEP, PARASOLID, ACIS, PROE, CREO, CATIAV5, IGES, INVENTOR, SOLIDWORKS, DWG, DXF, NX, ODBPP, IPC2581, GDS, NASTRAN, SECTIONWISE),
        ALL_2DGEOMIMPORTABLE("All_2D_importable_geometry_files", MPHNAT, DXF, GDS, ODBPP, IPC2581, NASTRAN, SECTIONWISE),
        ALL_2DMESHIMPORTABLE("All_2D_importable_mesh_files", MPHNAT, NASTRAN, SECTIONWISE),
        ALL_3DMESHIMPORTABLE("All_3D_importable_mesh_files", MPHNAT, NASTRAN, STL, PLY, VRML, SECTIONWISE, THREEMF),
        ALL_IMPORTABLE_IMAGES("All_importable_images", BMP, GIF, JPEG, PNG),
        ALL_SOUNDS("All_sound_files", WAV),
        ALL_VIDEOS("All_video_files", MP4, OGV, WEBM),
        ALL_WINDOWS_ICONS("All_Windows_icons", ICO, BMP, PNG),
        ALL_LINUX_ICONS("All_Linux_icons", BMP, PNG),
        ALL_MACOS_ICONS("All_macOS_icons", ICNS, BMP, PNG),
        ALL_IMPORTABLE_EXCEL_FORMATS("All_Excel_files", EXCEL, EXCEL97, EXCELBINARY, EXCELMACRO),
        /**
         * Shares its resource key with ALL_IMPORTABLE_EXCEL_FORMATS, so both show the same
         * description but keep different members.
         */
        ALL_IMPORTABLE_POI_EXCEL_FORMATS("All_Excel_files", EXCEL, EXCELMACRO),
        ALL_ECAD_TYPES("All_ECAD_files", ODBPP, IPC2581, GDS),
        ALL_ZENTARIA_FILES("All_ZENTARIA_files", ZENTARIA, MODELCLASS){

            // getExtensions, getCompoundExtensions and accept all go through getTypes, so when the
            // flag is set the Physics Builder extension also counts for this group.
            @Override
            public Collection<FileType> getTypes() {
                if (showDevFileDialog) {
                    List<FileType> list = new ArrayList<FileType>(super.getTypes());
                    // Index 1 places MPHDEV_FILE_DIALOG between ZENTARIA and MODELCLASS. A fresh
                    // list is built on each call, so the shared unmodifiable one is never changed,
                    // and the current showDevFileDialog value is read every time.
                    list.add(1, MPHDEV_FILE_DIALOG);
                    return list;
                }
                return super.getTypes();
            }
        };

        /**
         * Unmodifiable view of the constructor's member array, in declaration order.
         */
        private final Collection<FileType> types;
        private final String description;

        private Group(String description, FileType ... types) {
            this.description = description;
            this.types = Collections.unmodifiableCollection(Arrays.asList(types));
        }

        public Collection<FileType> getTypes() {
            return this.types;
        }

        @Override
        public Collection<String> getExtensions() {
            // Union of the members' extensions; the LinkedHashSet keeps first-seen order and drops
            // repeats such as "stl" listed by several members.
            return this.getTypes().stream().flatMap(t -> t.getExtensions().stream()).collect(Collectors.toCollection(LinkedHashSet::new));
        }

        @Override
        public Collection<String> getCompoundExtensions() {
            // Each call builds a new set, so callers can modify the result without affecting the
            // group.
            return this.getTypes().stream().flatMap(t -> t.getCompoundExtensions().stream()).collect(Collectors.toCollection(LinkedHashSet::new));
        }

        @Override
        public FileType.IOType getType() {
            return FileType.IOType.FILE;
        }

        @Override
        public String getResourceKey() {
            return this.description;
        }

        @Override
        public boolean acceptsDirectories() {
            return false;
        }

        @Override
        public String getName() {
            return this.name();
        }

        @Override
        public boolean accept(File file) {
            // A file matches when any member accepts it, so a group needs no extension set of its
            // own.
            return this.getTypes().stream().anyMatch(t -> t.accept(file));
        }
    }

    /**
     * Holds type lists that are not FileType instances, so they never enter allFileTypes,
     * findByName or the user lists.
     */
    public static enum InternalGroup {
        ALL_EXPORTABLE_EXCEL_FORMATS(EXCEL),
        ALL3DCAD_ASSEMBLY_TYPES(PROE_ASM, CREO_ASM, NX, CATIAV5_ASM, INVENTOR_ASM, SOLIDWORKS_ASM),
        STLVRML_TYPES(STL, VRML),
        LIVELINK_OFFLINE_TYPES(LIVELINK_OFFLINE),
        NATIVE_TYPES(MPHNAT),
        DXF_TYPES(DXF),
        IMAGE_TYPES_1D(PNG, BMP, JPEG, EPS),
        IMAGE_TYPES(PNG, BMP, JPEG),
        MODEL_REPORT_TYPES(HTML, XML),
        STYLESHEET_TYPES(CSS),
        ZENTARIA_SAVE_TYPES(ZENTARIA, MODELJAVAFILE, MFILE, MODELVBAFILE){

            @Override
            public Collection<FileType> getTypes() {
                // In develop mode MODELXMLFILE is appended at the end of a fresh copy, leaving the
                // shared unmodifiable list unchanged.
                if (SystemUtil.isDevelop()) {
                    ArrayList<FileType> types = new ArrayList<FileType>(super.getTypes());
                    types.add(MODELXMLFILE);
                    return types;
                }
                return super.getTypes();
            }
        };

        private final Collection<FileType> types;

        private InternalGroup(BuiltinFileType ... types) {
            this.types = Collections.unmodifiableCollection(Arrays.asList(types));
        }

        public Collection<FileType> getTypes() {
            return this.types;
        }
    }
}
