package com.zentaria.util.internal;

import com.zentaria.systemutils.SystemUtil;
import com.zentaria.util.classes.CsAbstractPlugin;
import com.zentaria.util.classes.CsPermission;
import com.zentaria.util.interfaces.AppDirectories;
import com.zentaria.util.methods.FlFileUtil;
import com.zentaria.util.methods.PluginUtil;

import java.io.File;
import java.io.FilePermission;
import java.io.IOException;
import java.lang.reflect.ReflectPermission;
import java.net.NetPermission;
import java.net.SocketPermission;
import java.security.AccessController;
import java.security.AllPermission;
import java.security.PrivilegedAction;
import java.security.SecurityPermission;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.PropertyPermission;
import java.util.regex.Matcher;

import org.eclipse.core.runtime.FileLocator;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.service.condpermadmin.BundleLocationCondition;
import org.osgi.service.condpermadmin.ConditionalPermissionAdmin;
import org.osgi.service.condpermadmin.ConditionalPermissionInfo;
import org.osgi.service.condpermadmin.ConditionalPermissionUpdate;

/**
 * Static utility that maintains the OSGi conditional permission table while a Java SecurityManager
 * is running. Rows are evaluated top-down and the first matching row decides, so position carries
 * meaning. Explicit grants and denials are inserted at index 0. The setup and archive rows are
 * kept at the tail, and no-file denials sit just ahead of that tail. permissionRegistry maps a
 * permission class name to id to row. Only rows recorded there can later be removed or replaced.
 * Every change takes a fresh update and commits it before the next change starts.
 */
public class SecurityManagerUtil {

    /** Name for checking SM permissions using Selenium, external bundle. */
    private static final String externalSeleniumPermissionName = "ExternalSeleniumAllPermission";

    /** Name for checking SM permissions using Selenium, for bundles with com.zentaria.* reference. */
    private static final String zentariaSeleniumPermissionName = "ZentariaSeleniumAllPermission";

    /** Name for checking SM permissions using bundles under plugins/archives/ */
    private static final String zentariaArchivesPermissionName = "ZentariaArchivesAllPermission";
    
    /** Name for checking SM permissions using the ZENTARIA bundles. */
    private static final String zentariaPluginPermissionName = "ZentariaPluginAllPermission";

    /** Name for checking SM permissions using MySQL driver. */
    private static final String mysqlJdbcPermissionName = "MysqlJdbcPluginAllPermission";

    /** Name for checking SM permissions using PostgreSQL driver. */
    private static final String postgresqlJdbcPermissionName = "PostgresqlJdbcPluginAllPermission";

    /** Name for checking SM permissions using PostgreSQL junixsocket driver. */
    private static final String postgresqlJunixsocketPermissionName = "PostgresqlJunixsocketPluginAllPermission";

    /** Name for checking SM permissions using SQLite driver. */
    private static final String sqliteJdbcPermissionName = "SqliteJdbcPluginAllPermission";

    /** Name for checking SM permissions using Microsoft SQL Server driver. */
    private static final String sqlserverJdbcPermissionName = "SqlserverJdbcPluginAllPermission";

    /** Name for checking SM permissions using Waffle code. */
    private static final String wafflePermissionName = "WafflePluginAllPermission";
  
    /** Name for checking SM permissions using Excel POI code. */
    private static final String excelPoiPermissionName = "ExcelPoiPluginAllPermission";

    /** Name for checking SM permissions using POI code. */
    private static final String poiPermissionName = "PoiPluginAllPermission";

    /** Name for checking SM permissions using JacksonXML code. */
    private static final String jacksonPermissionName = "JacksonPluginAllPermission";

    /** Name for checking SM permissions using Jersey code. */
    private static final String jerseyPermissionName = "JerseyPluginsAllPermission";

    /** Name for checking SM permissions using Hk2 bundles. */
    private static final String hk2PermissionName = "Hk2PluginsAllPermission";

    /** Name for checking SM permissions using Jakarta bundles. */
    private static final String jakartaPermissionName = "JakartaPluginsAllPermission";

    /** Name for checking SM permissions using Solr Java client bundles. */
    private static final String solrjPermissionName = "SolrjPluginsAllPermission";

    /** Name for checking SM permissions using Slf4j logging bundles. */
    private static final String slf4jPermissionName = "Slf4jPluginAllPermission";

    /** Name for checking SM permissions using Slf4j OSGi logging bundles. */
    private static final String slf4jOsgiPermissionName = "Slf4jOsgiPluginAllPermission";

    /** Name for checking SM permissions using Azure code. */
    private static final String azurePermissionName = "AzurePluginAllPermission";

    /** Name for checking SM permissions using Reactor code. */
    private static final String reactorPermissionName = "ReactorPluginAllPermission";

    /** Name for checking SM permissions using Reactive Streams code. */
    private static final String reactiveStreamsPermissionName = "ReactiveStreamsPluginAllPermission";

    /** Name for checking SM permissions using Jtokkit code. */
    private static final String jtokkitPermissionName = "JtokkitPluginAllPermission";

    /** Name for checking SM permissions using TrueZip code. */
    private static final String trueZipPermissionName = "TrueZipPluginAllPermission";
    
    /** Name for checking SM permissions using JavaxMail code. */
    private static final String javaxMailPermissionName = "JavaxMailPluginAllPermission";

    /** Name for checking SM permissions using Jakarta Persistence code. */
    private static final String javaxPersistencePermissionName = "JavaxPersistencePluginAllPermission";

    /** Name for checking SM permissions using Mockito code. */
    private static final String mockitoPermissionName = "MockitoPluginAllPermission";

    /** Name for checking SM permissions using ByteBuddy code. */
    private static final String byteBuddyPermissionName = "ByteBuddyPluginAllPermission";

    /** Name for checking SM permissions using Objenesis code. */
    private static final String objenesisPermissionName = "ObjenesisPluginAllPermission";

    /** Name for checking SM permissions using JUnit bundles. */
    private static final String junitPermissionName = "JUnitPluginsAllPermission";

    /** Name for checking SM permissions using AssertJ bundles. */
    private static final String assertJPermissionName = "AssertJPluginAllPermission";

    /** Name for checking SM permissions using Hamcrest bundles. */
    private static final String hamcrestPermissionName = "HamcrestPluginAllPermission";

    /** Name for checking SM permissions using IBM code. */
    private static final String ibmPermissionName = "IBMPluginAllPermission";
    
    /** Name for checking SM permissions using Apache code. */
    private static final String apachePermissionName = "ApachePluginAllPermission";
    
    /** Name for checking SM permissions using Eclipse code. */
    private static final String eclipsePermissionName = "EclipsePluginAllPermission";

    /** Name for denying all permissions to the ZENTARIA security bundles. */
    private static final String zentariaSecurityPluginNoPermissionName = "ZentariaSecurityPluginNoPermission";
    
    /** Name for granting CsPermission to the ZENTARIA security bundles. */
    private static final String zentariaSecurityPluginApiPermissionName = "ZentariaSecurityPluginAPIPermission";
    
    /** Name for checking SM permissions using security permissions. */
    private static final String allBundlesSecurityPermissionName = "AllBundlesSecurityPermission";

    /** Name for checking SM permissions using Java reflection techniques. */
    private static final String allBundlesReflectPermissionName = "AllBundlesReflectPermission";

    /** Name for checking SM permissions using Internet resources. */
    private static final String allBundlesNetPermissionName = "AllBundlesNetPermission";

    /** Name for checking SM permissions using network (socket) resources. */
    private static final String allBundlesSocketPermissionName = "AllBundlesSocketPermission";

    /** Name for checking SM permissions using file resources. */
    private static final String allBundlesFilePermissionName = "AllBundlesFilePermission";

    /** Name for checking SM permissions for denying file resources. */
    private static final String allBundlesNoFilePermissionName = "AllBundlesNoFilePermission";

    /** Name for checking SM permissions using runtime state. */
    private static final String allBundlesRuntimePermissionName = "AllBundlesRuntimePermission";

    /** Name for checking SM permissions using property resources. */
    private static final String allBundlesPropertyPermissionName = "AllBundlesPropertyPermission";

    /** Name for checking SM permissions using all resources. */
    private static final String allBundlesAllPermissionName = "AllBundlesAllPermission";

    /** Name for checking SM permissions for denying generic security property access. */
    private static final String denySecurityPropertyPermissionName = "DenySecurityPropertyPermission";
    
    /** Name for checking SM permissions for denying security execute access. */
    private static final String denySecurityExecutePermissionName = "DenySecurityExecutePermission";
    
    /** Name for checking SM permissions for allowing security property access. */
    private static final String allowSecurityPropertyPermissionName = "AllowSecurityPropertyPermission";

    /**
     * Single-instance service that reports whether the current call runs without all permissions,
     * by delegating to SecurityScope.
     */
    private static enum IsInvokedWithoutAllPermissionsProviderImpl implements com.zentaria.permission.IsInvokedWithoutAllPermissionsProvider {
        INSTANCE;

        @Override
        public boolean isInvokedWithoutAllPermissions() {
            return com.zentaria.util.security.SecurityScope.isRestricted();
        }

        static void registerProvider(BundleContext context) {
            // Registered with empty service properties.
            context.registerService(com.zentaria.permission.IsInvokedWithoutAllPermissionsProvider.class, INSTANCE, new Hashtable<>());
        }
    }

    /** Property names the security bundle may read. */
    private static final String[] csPropertyNames = { "cs.currentmodel" };
    
    /** Name parts of the model and application bundles. */
    private static final String[] modelFolderNames = { "model", "application" };
    
    /** Plugin locations found. */
    private static final Map<String, String> pluginLocationCache = new HashMap<>();
    
    /** Security plugin locations found. */
    private static final Map<String, String> securityLocationCache = new HashMap<>();
    
    /** Permission Info objects for checking and managing permissions. */
    private static final Map<String, Map<String, ConditionalPermissionInfo>> permissionRegistry = new HashMap<>();

    /** Template for denying all access to a bundle location. */
    private static final String denyAllTemplate = "deny { [" + BundleLocationCondition.class.getName() + " \"%s\"]"
            + " (" + AllPermission.class.getName() + " \"*\" \"*\" ) } \"%s\"";

    /** Template for allowing CsPermission access to a bundle location. */
    private static final String allowCsPermissionTemplate = "allow { [" + BundleLocationCondition.class.getName() + " \"%s\"]"
            + " (" + CsPermission.class.getName() + " \"*\" \"*\" ) } \"%s\"";

    /** Template for allowing all access to a bundle location. */
    private static final String allowAllTemplate = "allow { [" + BundleLocationCondition.class.getName() + " \"%s\"]"
            + " (" + AllPermission.class.getName() + " \"*\" \"*\" ) } \"%s\"";

    /** Template for allowing file access to a bundle location. */
    private static final String allowFileTemplate = "allow { [" + BundleLocationCondition.class.getName() + " \"%s\"]"
            + " (" + FilePermission.class.getName() + " \"%s\" \"%s\" ) } \"%s\"";

    /** Template for allowing generic access to all bundles. */
    private static final String allowGenericTemplate = "allow { (%s \"%s\" \"%s\" ) } \"%s\"";

    /** Template for denying access to a bundle location. */
    private static final String denyTemplate = "deny { [" + BundleLocationCondition.class.getName() + " \"%s\"]"
            + " (%s \"%s\" \"%s\" ) } \"%s\"";

    /** Template for denying access to a bundle location under an additional condition. */
    private static final String denyNoFileTemplate = "deny { [" + BundleLocationCondition.class.getName() + " \"%s\"]"
        + " [%s]"
        + " (%s \"%s\" \"%s\" ) } \"%s\"";

    /** Template for allowing access to a bundle location. */
    private static final String allowPropertyTemplate = "allow { [" + BundleLocationCondition.class.getName() + " \"%s\"]"
        + " (%s \"%s\" \"%s\" ) } \"%s\"";

    /** Flag we use to cache initialization state of this class. */
    private static volatile boolean initialized = false;

    /** Flag we use to cache if we have installed archive plugins. */
    private static volatile boolean pluginsInstalled = false;
    
    /** Number of expected plugin permissions. */
    private static volatile int pluginPermissionCount = 0;
    
    /** Recovery permission ID. To distinguish between multiple recovery directories. */
    private static volatile int recoveryCount = 0;
    
    /** Reporting class for generating a printable security reports. */
    private static PolicyBuilder reporter = new PolicyBuilder();
    
    /**
     * Hidden constructor.
     */
    private SecurityManagerUtil() {
        // No default constructor needed, hence, none published.
    }

    /**
     * Set up permissions for bundles. This will be called from the bundle activation method.
     * <br/><br/>
     * Note that this should only be called when a SecurityManager is running.
     * @param context current bundle context
     */
    public static synchronized void setUpPermissions(BundleContext context) {
        // The flag is also set when no SecurityManager is running, so later calls return at once.
        // Only the first call under a SecurityManager builds the table and registers the provider.
        if (initialized || !isSecurityManagerEnabled()) {
            initialized = true;
            return;
        }

        ConditionalPermissionAdmin permissionAdmin = getPermissionAdmin(context);
        ConditionalPermissionUpdate permissionUpdate = permissionAdmin.newConditionalPermissionUpdate();
        List<ConditionalPermissionInfo> permissionInfos = permissionUpdate.getConditionalPermissionInfos();
        // Existing rows are dropped, so after the commit the table holds exactly the generated
        // plugin rows.
        permissionInfos.clear();
        addPluginPermissions(context, permissionAdmin, permissionInfos);
        IsInvokedWithoutAllPermissionsProviderImpl.registerProvider(context);
        // This fails if anything changed the table after the update was created above.
        commitUpdate(permissionUpdate);
        initialized = true;
    }

    /** Stack containing {@link TransactionalPermissionAdmin} instances of the currently active transactions. */
    private static final Deque<TransactionalPermissionAdmin> transactionStack = new ArrayDeque<>();

    /**
     * Begins a transaction for manipulating conditional permissions. All subsequent calls in {@link SecurityManagerUtil}
     * that manipulate the conditional permissions will use the transactional conditional permission administrator
     * instance until the the transaction is committed again.
     * <br><br>
     * The permission administration instance, which will be used by
     * succeeding requests, lasts until it is committed via {@link #commitTransaction()}.
     *
     * @param context bundle context of the client bundle
     * @throws java.security.AccessControlException in case the client bundle is untrusted
     */
    public static synchronized void beginTransaction(BundleContext context) {
        // The caller must pass a CsPermission check for AllPermission before it may route all
        // later changes through a transaction.
        CsPermission.check(new AllPermission());

        final ConditionalPermissionAdmin conditionalPermissionAdmin =
                getPermissionAdmin(context);
        // Transactions nest. The one on top serves getPermissionAdmin until it is committed.
        transactionStack.push(new TransactionalPermissionAdmin(conditionalPermissionAdmin));
    }

    /**
     * Commits a transaction that was started previously.
     *
     * @throws IllegalStateException in case no transaction was started
     */
    public static synchronized void commitTransaction() {
        if (transactionStack.isEmpty()) {
            throw new IllegalStateException("No transaction started");
        }
        final TransactionalPermissionAdmin transactionalConditionalPermissionAdmin = transactionStack
                .pop();
        // Only the innermost transaction is committed, and any outer ones stay open.
        transactionalConditionalPermissionAdmin.commitUpdate();
    }

    /**
     * Returns the {@link ConditionalPermissionAdmin} instance to use for permission manipulations.
     *
     * @param context bundle context bound to the current bundle
     * @return currently active transactional {@link ConditionalPermissionAdmin} or new instance
     */
    private static ConditionalPermissionAdmin getPermissionAdmin(final BundleContext context) {
        // While a transaction is open, every change goes to the transactional admin on top instead
        // of the service.
        if (!transactionStack.isEmpty()) {
            return transactionStack.peek();
        }
        final ServiceReference<ConditionalPermissionAdmin> serviceReference = context
                .getServiceReference(ConditionalPermissionAdmin.class);
        if (serviceReference != null) {
            final ConditionalPermissionAdmin permissionAdmin = context.getService(serviceReference);
            if (permissionAdmin != null) {
                return permissionAdmin;
            }
        }
        // throwSetupError always throws, so the null below is never returned.
        throwSetupError("Could not find the Conditional Permission Admin.");
        // will never reach here, throws exception already previously
        return null;
    }

    /**
     * Add the necessary permissions for the plugins of the current Zentaria installation for the other bundles.
     * <br/><br/>
     * @param context the current bundle context for deriving local files and paths
     * @param permissionAdmin administrative object for retrieving permissions
     * @param permissionInfos internal mutable list for storing the created permission definitions
     */
    private static void addPluginPermissions(BundleContext context, ConditionalPermissionAdmin permissionAdmin,
            List<ConditionalPermissionInfo> permissionInfos) {
        try {
            for (String permissionLocation : buildPermissionLocations(context)) {
                // Filter out comments.
                if (!permissionLocation.startsWith("#")) {
                    // Each string is in the encoded ConditionalPermissionInfo form, and strings
                    // starting with "#" are skipped.
                    permissionInfos.add(permissionAdmin.newConditionalPermissionInfo(permissionLocation));
                }
            }
        } catch (IOException ioEx) {
            // An IOException becomes the unchecked setup error.
            throwSetupError(ioEx.getMessage());
        }
    }

    /**
     * Construct the permission locations string required by the ConditionalPermissionInfo class.
     * These refer to the bundles we ship with ZENTARIA plugins and hence can set up access rights directly.
     * <br/><br/>
     * @param context the current bundle context for matching plugin definitions to files in the current installation
     * @return new permission instructions as strings
     */
    private static String[] buildPermissionLocations(BundleContext context) throws IOException {
        String utilLocation = getUtilLocation(context);
        String securityLocation = getSecurityLocation(context);
        String eclipseLocation = "*plugins/org.eclipse.*";
        String ibmLocation = "*plugins/com.ibm.*";
        String apacheLocation = "*plugins/org.apache.*";
        String truezipLocation   = "*plugins/truezip-6.*";
        String javaxMailLocation = "*plugins/com.sun.mail.javax.mail*";
        String jakartaPersistenceLocation = "*plugins/jakarta.persistence*";
        String mockitoLocation = "*plugins/org.mockito.*";
        String byteBuddyLocation = "*plugins/net.byte-buddy.*";
        String objenesisLocation = "*plugins/org.objenesis.*";
        String junitLocation = "*plugins/org.junit*";
        String assertJLocation = "*plugins/org.assertj.*";
        String hamcrestLocation = "*plugins/hamcrest-*";
        String mysqlLocation = "*plugins/mysql-connector-java*";
        String postgresqlLocation = "*plugins/org.postgresql.*";
        String postgresqlJunixsocketLocation = "*plugins/lib.external.postgresql.junixsocket*";
        String sqliteLocation = "*plugins/org.xerial.sqlite-jdbc-*";
        String sqlserverLocation = "*plugins/com.microsoft.sqlserver.*";
        String waffleLocation = "*plugins/lib.external.waffle*";
        String excelPoiLocation = "*plugins/lib.external.excel.poi_1.0.0.*"; 
        String poiLocation = "*plugins/lib.external.poi*";
        String jacksonLocation = "*plugins/com.fasterxml.jackson.*";
        String jerseyLocation = "*plugins/org.glassfish.jersey.*";
        String hk2Location = "*plugins/org.glassfish.hk2.*";
        String jakartaLocation = "*plugins/jakarta.*";
        String solrjLocation = "*plugins/lib.external.solrj*";
        String slf4jLocation = "*plugins/org.slf4j.*";
        String slf4jOsgiLocation = "*plugins/org.osgi.slf4j.*";
        String azureLocation = "*plugins/com.azure.*";
        String reactorLocation = "*plugins/io.projectreactor.*";
        String reactiveStreamsLocation = "*plugins/org.reactivestreams.*";
        String jtokkitLocation = "*plugins/com.knuddels.jtokkit_*";
        // For a bundle whose location contains org.eclipse.core.runtime, the pattern becomes that
        // location cut before "core.runtime" plus "*", and toPluginLocation then strips the
        // install prefix. Example: "initial@reference:file:plugins/org.eclipse.core.runtime.jar"
        // becomes "initial@reference:file:plugins/org.eclipse.*" and then
        // "*plugins/org.eclipse.*". Without such a bundle the default pattern stays.
        for (Bundle aBundle : context.getBundles()) {
            eclipseLocation = replaceCoreRuntimeLocation(aBundle.getLocation(), eclipseLocation);
            eclipseLocation = toPluginLocation(eclipseLocation);
        }
        // These three are derived from the Eclipse pattern so they share its folder.
        // "*plugins/org.eclipse.*" yields "*plugins/org.apache.*", "*plugins/truezip-6.*" and
        // "*plugins/com.ibm.*".
        String apacheLocationTrimmed = replaceSubstring(eclipseLocation, "eclipse", "apache");
        String truezipLocationTrimmed = replaceSubstring(eclipseLocation, "org.eclipse", "truezip-6");
        String ibmLocationTrimmed = replaceSubstring(eclipseLocation, "org.eclipse", "com.ibm"); 
        List<String> list = new ArrayList<>();
        // The order matters. The security bundle first gets CsPermission and then a deny of
        // everything. The later com.zentaria allow-all pattern could also match its location, but
        // that row is never reached for it.
        addBundlePermissions(list, allowCsPermissionTemplate, context, securityLocation, zentariaSecurityPluginApiPermissionName, "com.zentaria.", true, false);
        addBundlePermissions(list, denyAllTemplate, context, securityLocation, zentariaSecurityPluginNoPermissionName, "com.zentaria.", true, false);
        addBundlePermissions(list, allowAllTemplate, context, utilLocation, zentariaPluginPermissionName, "com.zentaria.", false, true);
        addBundlePermissions(list, allowAllTemplate, context, eclipseLocation, eclipsePermissionName, "org.eclipse.", false, false);
        addBundlePermissions(list, allowAllTemplate, context, apacheLocationTrimmed, apachePermissionName, "org.apache.", false, false);
        addBundlePermissions(list, allowAllTemplate, context, ibmLocationTrimmed, ibmPermissionName, "com.ibm.", false, false);
        addBundlePermissions(list, allowAllTemplate, context, truezipLocationTrimmed, trueZipPermissionName, "de.schlichtherle.io", false, false);
        addBundlePermissions(list, allowAllTemplate, context, mysqlLocation, mysqlJdbcPermissionName, "mysql", false, false);
        addBundlePermissions(list, allowAllTemplate, context, postgresqlLocation, postgresqlJdbcPermissionName, "postgresql", false, false);
        addBundlePermissions(list, allowAllTemplate, context, postgresqlJunixsocketLocation, postgresqlJunixsocketPermissionName, "lib.external.postgresql.junixsocket", false, false);
        addBundlePermissions(list, allowAllTemplate, context, sqliteLocation, sqliteJdbcPermissionName, "sqlite-jdbc-", false, false);
        addBundlePermissions(list, allowAllTemplate, context, sqlserverLocation, sqlserverJdbcPermissionName, "com.microsoft.sqlserver.mssql-jdbc-", false, false);
        addBundlePermissions(list, allowAllTemplate, context, waffleLocation, wafflePermissionName, "lib.external.waffle", false, false);
        addBundlePermissions(list, allowAllTemplate, context, jakartaPersistenceLocation, javaxPersistencePermissionName, "jakarta.persistence", false, false);
        addBundlePermissions(list, allowAllTemplate, context, mockitoLocation, mockitoPermissionName, "org.mockito", false, false);
        addBundlePermissions(list, allowAllTemplate, context, byteBuddyLocation, byteBuddyPermissionName, "net.bytebuddy", false, false);
        addBundlePermissions(list, allowAllTemplate, context, objenesisLocation, objenesisPermissionName, "org.objenesis", false, false);
        addBundlePermissions(list, allowAllTemplate, context, junitLocation, junitPermissionName, "org.junit", false, false);
        addBundlePermissions(list, allowAllTemplate, context, assertJLocation, assertJPermissionName, "assertj", false, false);
        addBundlePermissions(list, allowAllTemplate, context, hamcrestLocation, hamcrestPermissionName, "hamcrest", false, false);
        addBundlePermissions(list, allowAllTemplate, context, javaxMailLocation, javaxMailPermissionName, "com.sun.mail.javax.mail", false, false);
        addBundlePermissions(list, allowAllTemplate, context, excelPoiLocation, excelPoiPermissionName, "lib.external.excel.poi_1.", false, false);
        addBundlePermissions(list, allowAllTemplate, context, poiLocation, poiPermissionName, "lib.external.poi", false, false);
        addBundlePermissions(list, allowAllTemplate, context, jacksonLocation, jacksonPermissionName, "com.fasterxml.jackson.core.jackson-", false, false);
        addBundlePermissions(list, allowAllTemplate, context, jerseyLocation, jerseyPermissionName, "org.glassfish.jersey.", false, false);
        addBundlePermissions(list, allowAllTemplate, context, hk2Location, hk2PermissionName, "org.glassfish.hk2.", false, false);
        addBundlePermissions(list, allowAllTemplate, context, jakartaLocation, jakartaPermissionName, "jakarta.", false, false);
        addBundlePermissions(list, allowAllTemplate, context, solrjLocation, solrjPermissionName, "lib.external.solrj", false, false);
        addBundlePermissions(list, allowAllTemplate, context, slf4jLocation, slf4jPermissionName, "org.slf4j", false, false);
        addBundlePermissions(list, allowAllTemplate, context, slf4jOsgiLocation, slf4jOsgiPermissionName, "slf4j.osgi", false, false);
        addBundlePermissions(list, allowAllTemplate, context, azureLocation, azurePermissionName, "com.azure", false, false);
        addBundlePermissions(list, allowAllTemplate, context, reactorLocation, reactorPermissionName, "reactor", false, false);
        addBundlePermissions(list, allowAllTemplate, context, reactiveStreamsLocation, reactiveStreamsPermissionName, "reactive-streams", false, false);
        addBundlePermissions(list, allowAllTemplate, context, jtokkitLocation, jtokkitPermissionName, "com.knuddels.jtokkit", false, false);
        
        // The Selenium plugins are allowed explicitly when both jars are installed.
        String csRoot = SystemUtil.getCsRoot();
        String fileStart = csRoot + File.separator;
        File seleniumCsPlugin = new File(fileStart + "web" + File.separator + "selenium" + File.separator + "com.zentaria.selenium_1.0.0.jar");
        File seleniumExtPlugin = new File(fileStart + "web" + File.separator + "selenium" + File.separator + "lib.external.selenium_1.0.0.jar");

        // Rows are added only when both jars are present. Their names are fixed, so each row
        // appears at most once.
        if (seleniumCsPlugin.exists() && seleniumExtPlugin.exists()) {
            addPermission(list, allowAllTemplate, "*selenium/com.zentaria.selenium_1.0.0.jar", zentariaSeleniumPermissionName);
            addPermission(list, allowAllTemplate, "*selenium/lib.external.selenium_1.0.0.jar", externalSeleniumPermissionName);
        }

        // Records how many rows from setup form the tail of the table. denyNoFileAccess inserts
        // its rows just before them, and buildArchivePermissions adds its own rows to this count.
        pluginPermissionCount = list.size();

        return list.toArray(new String[0]);
    }

    /**
     * Builds one allow-all row per file ending in ".jar" directly inside each readable user plugin
     * folder. Subfolders are not scanned. The filter keeps only the parent folder name and the
     * file name, so a jar "x.jar" in ".../archives" gives "*archives/x.jar". Names run
     * ZentariaArchivesAllPermission0, 1, ... across all folders so they stay distinct. The counter
     * restarts on every call, which is why applyArchivePermissions runs this only once.
     */
    private static String[] buildArchivePermissions() {
        // Grant all permissions to the jars in the user plugin folders.
        List<String> pluginList = new ArrayList<>();
        int counter = 0;
        
        for (String archiveFolder : PluginUtil.getUserPluginDirs()) {
            File folder = new File(archiveFolder);
            // Loop through all the plugins (jars) in the folder
            if (folder.exists() && folder.canRead()) {
                // listFiles returns null on an I/O error or when the path is not a directory.
                File[] files = folder.listFiles();

                if (files != null) {
                    for (File plugin : files) {
                        String pluginName = plugin.getName();
                        if (pluginName.endsWith(".jar")) {
                            String filterPart = "*" + plugin.getParentFile().getName() + "/" + pluginName;
                            addPermission(pluginList, allowAllTemplate, filterPart, zentariaArchivesPermissionName + counter);
                            counter++;
                        }
                    }
                }
            }
        }
        // Archive rows are appended at the tail, so they count as plugin rows and stay behind the
        // no-file denials.
        pluginPermissionCount += pluginList.size();
        return pluginList.toArray(new String[0]);
    }

    /**
     * Add a bundle permission, explicitly trusting a bundle by matching the internal naming scheme.
     * <br/><br/>
     * If no installed bundle matches, the given fallback location is used.
     * <br/><br/>
     * @param permList list of generated permission location strings
     * @param permString string to use to format the permission
     * @param context the current bundle context
     * @param utilLocation the location to use if no matching bundle is found
     * @param permName the type of permission to generate
     * @param pluginName the core name of the plugin we are building this permission for
     * @param flip true to match only bundles whose name contains "security", false to exclude them
     * @param include true if the matched name part should be replaced by a wildcard for non-security bundles
     */
    private static void addBundlePermissions(List<String> permList, String permString, BundleContext context, String utilLocation,
            String permName, String pluginName, boolean flip, boolean include) {
        List<String> bundleList = new ArrayList<>();
        int counter = 0;
        
        for (Bundle aBundle : context.getBundles()) {
            String location = aBundle.getSymbolicName();
            // flip true keeps only symbolic names containing "security", and flip false only those
            // without it. A security bundle therefore never gets a row in the general allow-all
            // categories.
            if (location != null && location.startsWith(pluginName) && (!flip || location.contains("security")) && (flip || !location.contains("security"))) {
                // replaceAll treats pluginName as a regular expression. The remainder, such as
                // "util" for "com.zentaria.util", is the part getBundleLocation either keeps (flip
                // or not include) or replaces with "*". Only the com.zentaria allow-all call passes
                // include true, so its rows look like "*plugins/com.zentaria.*_1.0.0.jar".
                String filteredLocation = getBundleLocation(aBundle, location.replaceAll(pluginName, ""), utilLocation, flip || !include);

                // Bundles that reduce to the same pattern produce a single row.
                if (!bundleList.contains(filteredLocation)) {
                    // Only the first row keeps the plain name, and later ones get 1, 2, and so on.
                    // Names within one update must be distinct for the commit to accept it.
                    permList.add( String.format(permString, filteredLocation, permName + ((counter > 0) ? Integer.toString(counter) : "")) );
                    bundleList.add(filteredLocation);
                    counter++;
                }
            }
        }

        // When no installed bundle matches, one row for the fallback location is still written, so
        // every category yields at least one row.
        if (counter == 0) {
            permList.add( String.format(permString, utilLocation, permName) );
        }
    }


    /**
     * Add a permission for the given location.
     * <br/><br/>
     * @param permList list of generated permission location strings
     * @param permString string to use to format the permission
     * @param utilLocation the location the permission is granted to
     * @param permName the type of permission to generate
     */
    private static void addPermission(List<String> permList, String permString, String utilLocation, String permName) {
        permList.add(String.format(permString, utilLocation, permName));
    }

    /**
     * Derive the bundle location of the utility location from the path of its plugin location.
     * @param context the current bundle context for deriving plugin location
     * @return the bundle location as string pattern
     */
    private static String getUtilLocation(BundleContext context) {
        // Example: "initial@reference:file:plugins/com.zentaria.util_1.0.0.jar" becomes
        // "*plugins/com.zentaria.*_1.0.0.jar". Only the last "util" is replaced.
        return toPluginLocation(replaceSubstring(context.getBundle().getLocation(), "util", "*"));
    }
    
    /**
     * Get the bundle location of the plugin location. Uses the fallback location if the location can not be determined.
     * @param aBundle current bundle
     * @param substring substring to split the bundle name
     * @param fallback in case this shouldn't be determined based on com.zentaria bundle string.
     * @param specificExtension in case this should be com.zentaria. + plugin instead of common * + plugin.
     * @return the bundle location as string pattern
     */
    private static String getBundleLocation(Bundle aBundle, String substring, String fallback, boolean specificExtension) {
        try {
            if (aBundle == null) {
                return fallback;
            }
            // With location "initial@reference:file:plugins/com.zentaria.model_1.0.0.jar" and
            // substring "model", specificExtension gives "*plugins/com.zentaria.model_1.0.0.jar",
            // and otherwise "*plugins/com.zentaria.*_1.0.0.jar".
            String location = replaceSubstring(aBundle.getLocation(), substring, specificExtension ? substring : "*");
            return toPluginLocation(location);
        } catch (Throwable ex) {
            return fallback;
        }
    }
      
    /**
     * Derive the bundle location of the security location from the path of its plugin location.
     * @param context the current bundle context for deriving plugin location
     * @return the bundle location as string pattern
     */
    private static String getSecurityLocation(BundleContext context) {
        // Assumes the security bundle shares the util bundle's folder and suffix, for example
        // "*plugins/com.zentaria.security_1.0.0.jar".
        return getUtilLocationFor(context, "security");
    }

    /**
     * Derive the bundle location of the utility from the path of the utility plugin location.
     * @param context the current bundle context for deriving plugin location
     * @param plugin plugin for which the location is to be determined
     * @return the bundle location as string pattern
     */
    private static String getUtilLocationFor(BundleContext context, String plugin) {
        String utilLocation = context.getBundle().getLocation();
        utilLocation = replaceSubstring(utilLocation, "util", plugin);
        return toPluginLocation(utilLocation);
    }

    /**
     * Extended core.runtime location builder for current eclipse versions.
     * <br/><br/>
     * In the given string, it will check if it is for the core runtime bundle, and in that case
     * replace everything from "core.runtime" on with "*" to include all versions of the core runtime.
     * <br/><br/>
     * This will cause duplicate permission entries, which should be avoided using the filter step.
     * <br/><br/>
     * @param libPath the default location path to check
     * @param libString the string to apply changes to
     * @return the bundle location as string pattern
     */
    private static String replaceCoreRuntimeLocation(String libPath, String libString) {
        if (libPath.contains("org.eclipse.core.runtime")) {
            // Cutting at the last "core.runtime" leaves "org.eclipse." in front of the added "*".
            int coreend = libPath.lastIndexOf("core.runtime");
            if (coreend >= 0) {
                return libPath.substring(0, coreend) + "*";
            } else {
                return libPath + "*";
            }
        }
        return libString;
    }

    /**
     * Replace the internal representation by the file pattern defined by the file permission string.
     * <br/><br/>
     * @param original the original location string
     * @return the processed permission line
     */
    private static String toPluginLocation(String original) {
        // Check whether we have more than one entry to ensure the remainder expression works.
        if (original.contains("@")) {
            int updatePluginStart = original.lastIndexOf('@');
            String fileReference = "reference:file:";
            if (original.contains(fileReference)) {
                updatePluginStart = original.lastIndexOf(fileReference) + fileReference.length() - 1;
            }
            int updatePluginVersionEnd = original.lastIndexOf('/');
            if (updatePluginStart > 0 && updatePluginStart < updatePluginVersionEnd && updatePluginStart < original.length() - 1) {
                return "*" + original.substring(updatePluginStart + 1);
            }
            throwSetupError("Could not find plugin location from " + original + ".");
        }
        return original;
    }
    
    /**
     * Simple string tool, that replaces of the last occurrence of a string in the given text (searches right to left).
     * Unlike String.replace it will not replace all occurrences of the same substring.
     * <br/><br/>
     * @param text the string to manipulate
     * @param remove the substring whose last occurrence will be replaced
     * @param replace the string with which the substring will be replaced
     * @return the text with the last occurrence of remove replaced with replace
     */
    private static String replaceSubstring(String text, String remove, String replace) {
        // Example: replaceSubstring("com.zentaria.util.util", "util", "*") gives
        // "com.zentaria.util.*". With no match, the text is returned unchanged. An empty remove
        // matches at the end, so an empty replace leaves the text unchanged too.
        int lastOcc = text.lastIndexOf(remove);
        if (lastOcc < 0) {
            return text;
        }

        int previousEnd = 0;
        StringBuilder replacer = new StringBuilder();

        if (lastOcc >= 0) {
            replacer.append(text.substring(previousEnd, lastOcc));
            previousEnd = lastOcc + remove.length();
            replacer.append(replace);
        }

        replacer.append(text.substring(previousEnd, text.length()));

        return replacer.toString();
    }

    /**
     * Throw a runtime exception for an error message concerning the setup of the JAVA security manager.
     * <br/><br/>
     * @param customMessage additional message to be added that describes the specific nature of the problem
     */
    private static void throwSetupError(String customMessage) {
        // Every setup failure surfaces as an unchecked RuntimeException.
        throw new RuntimeException("Unable to setup the Java Security Manager. " + customMessage);
    }

    /**
     * Grants access to a specific file for the model and application bundles, and unless allplugins is set,
     * also for the security bundle.
     * <br/><br/>
     * @param context the current bundle context for deriving plugin location
     * @param folder file for which permission will be granted
     * @param id overall id for permission. Plugins use their own specific names
     * @param read possibility of reading files
     * @param write possibility of writing files
     * @param delete possibility of deleting files
     * @param allPermissions whether the permission covers everything below the folder (plus read access to the folder
     *  itself), or only the given path
     * @param execution to be granted to the files
     * @param readlink to be granted to the files
     * @param allplugins whether the permission is granted to the model and application bundles only, or also to the security bundle
     * @param waitForCommit whether to record the permission in the registry
     */
    public static synchronized void grantFileAccess(BundleContext context, File folder, String id,
            boolean read, boolean write, boolean delete, boolean allPermissions, boolean execution, boolean readlink, boolean allplugins, boolean waitForCommit) {
            
        // Returns when the global <<ALL FILES>> row is recorded or no SecurityManager runs, since
        // folder rows would add nothing then.
        if (isPermissionGranted(FilePermission.class.getName(), allBundlesFilePermissionName)) {
            return;
        }
        
        try {
            // A path whose canonical form differs also gets a grant under that form with id suffix
            // "Canonical", so access through either form is covered. The recursion stops once the
            // canonical file equals the folder.
            File file2 = folder.getCanonicalFile();
            if (!file2.equals(folder)) {
                // Allow canonical file access.
                grantFileAccess(context, file2, id + "Canonical", read, write, delete, allPermissions, execution, readlink, allplugins, waitForCommit);
            }
        } catch (IOException | SecurityException exception) {
            // Failing to resolve the canonical path only produces a warning.
            CsPlugin.log(CsAbstractPlugin.LogLevel.WARNING, "Exception when registering canonical file permission. File: {}", folder, exception);
        }

        // A grant aimed at the security bundle also grants the same access to the model and
        // application bundles, under id suffix "AllBundles".
        if (!allplugins) {
            grantFileAccess(context, folder, id + "AllBundles", read, write, delete, allPermissions, execution, readlink, true, waitForCommit);
        }
        
        // The update is created only after the recursive calls above have committed their own
        // updates. Creating it earlier would leave it holding a stale table, and its commit would
        // then fail with the concurrent-setup error.
        ConditionalPermissionAdmin permissionAdmin = getPermissionAdmin(context);
        ConditionalPermissionUpdate permissionUpdate = permissionAdmin.newConditionalPermissionUpdate();
        List<ConditionalPermissionInfo> permissionInfos = permissionUpdate.getConditionalPermissionInfos();

        Map<String, String> pluginMap = null;
        
        if (allplugins) {
            pluginMap = getPluginMap(context);
        } else {
            pluginMap = getSecurityMap(context);
        }
        
        String template = allowFileTemplate;
        // Actions are joined in a fixed order, so read plus delete gives "read,delete".
        StringBuilder permissionString = new StringBuilder();
        if (read) {
            permissionString.append("read");
        }
        if (write) {
            if (permissionString.length() > 0) {
                permissionString.append(",");
            }
            permissionString.append("write");
        }
        if (delete) {
            if (permissionString.length() > 0) {
                permissionString.append(",");
            }
            permissionString.append("delete");
        }
        if (execution) {
            if (permissionString.length() > 0) {
                permissionString.append(",");
            }
            permissionString.append("execute");
        }
        if (readlink) {
            if (permissionString.length() > 0) {
                permissionString.append(",");
            }
            permissionString.append("readlink");
        }
            
        for(Map.Entry<String, String> entry : pluginMap.entrySet()) {
            // The key of the map entry is appended, giving ids such as
            // "ZentariaRootPermissionmodel".
            String mapID = id + entry.getKey();
            String mapString = entry.getValue();
            if (allPermissions) {
                // Also grant read access to the folder itself.
                removePermission(mapID, "Dir", permissionInfos);
                // Matcher.quoteReplacement doubles backslashes and escapes '$'. Windows paths
                // therefore survive the quoted encoded form, where a backslash acts as an escape.
                registerPermission(mapID, "Dir", 
                        permissionAdmin.newConditionalPermissionInfo(String.format(template, mapString, 
                        Matcher.quoteReplacement(folder.getAbsolutePath()), "read", "ZentariaSecurity" + mapID + "DirFilePermission")),
                        permissionInfos, waitForCommit);
            }
            // Drops the row registered earlier under the same id, so granting again replaces that
            // row. This works only for rows recorded with waitForCommit true.
            removePermission(mapID, "", permissionInfos);
            ConditionalPermissionInfo permissionInfo = null;
            if (allPermissions) {
                // The "-" suffix covers everything below the folder but not the folder itself,
                // hence the separate Dir row.
                permissionInfo = permissionAdmin.newConditionalPermissionInfo(String.format(template, mapString, 
                        Matcher.quoteReplacement(folder.getAbsolutePath() + File.separator + "-"), permissionString.toString(), "ZentariaSecurity" + mapID + "FilePermission"));
            } else {
                permissionInfo = permissionAdmin.newConditionalPermissionInfo(String.format(template, mapString,
                            Matcher.quoteReplacement(folder.getAbsolutePath()), permissionString.toString(), "ZentariaSecurity" + mapID + "FilePermission"));
            }
            // registerPermission inserts at index 0, ahead of the no-file denials, so explicit
            // folder grants win over them.
            registerPermission(mapID, "", permissionInfo, permissionInfos, waitForCommit);
        }
        
        commitUpdate(permissionUpdate);
    }

    /**
     * Returns the pluginMap of the security permission bundles that should execute.
     * @param context the current bundle context for deriving plugin location
     * @return the bundle location
     */
    private static Map<String, String> getSecurityMap(BundleContext context) {
        // Computed on first use and cached. The cache itself is returned, with the single key
        // "security". Later changes to installed bundles are not picked up.
        if (securityLocationCache.size() == 0) {
            String securityPlugin = getSecurityLocation(context);

            String securityString = "security";

            String actualLocation = findBundleLocation(context, securityPlugin, securityString);

            securityLocationCache.put(securityString, actualLocation);
        }
        return securityLocationCache;
    }
    
    /**
     * Returns the pluginMap of the bundles that should execute.
     * @param context the current bundle context for deriving plugin location
     * @return the bundle location
     */
    private static Map<String, String> getPluginMap(BundleContext context) {
        // Keys are "model" and "application", and each becomes an id suffix. This is computed once
        // and cached like the security map.
        if (pluginLocationCache.size() == 0) {
            for (String model : modelFolderNames) {
                String plugin = getUtilLocationFor(context, model);

                String actualLocation = findBundleLocation(context, plugin, model);

                pluginLocationCache.put(model, actualLocation);
            }
        }
        return pluginLocationCache;
    }
    
    /**
     * Find the bundle location of the located bundle.
     * @param context the current bundle context for deriving plugin location
     * @param fallbackLocation the location of a plugin that is known to be accessible
     * @param desiredPlugin the name of the plugin we are trying to grant permission to
     * @return the bundle location
     */
    private static String findBundleLocation(BundleContext context, String fallbackLocation, String desiredPlugin) {
        String actualLocation = fallbackLocation;
        String desiredSymbolicName = "com.zentaria." + desiredPlugin;
        for (Bundle aBundle : context.getBundles()) {
            String location = aBundle.getSymbolicName();
            if (desiredSymbolicName.equals(location)) {
                // The replacement empties the symbolic name, and replaceSubstring with an empty
                // remove leaves the location unchanged. In effect only toPluginLocation is applied
                // to the bundle's own location.
                actualLocation = getBundleLocation(aBundle, location.replaceAll(desiredSymbolicName, ""), fallbackLocation, true);
                break;
            }
        }
        
        return actualLocation;
    }
  
    /**
     * Utility to add a file permission to the list and optionally to the registry.
     * @param extraID id string extension
     * @param compType comparison string to format the id appropriately
     * @param permissionInfo particular permission type to add
     * @param permissionInfos existing permissions
     * @param waitForCommit whether to record the permission in the registry
     */
    private static void registerPermission(String extraID, String compType, ConditionalPermissionInfo permissionInfo, List<ConditionalPermissionInfo> permissionInfos, boolean waitForCommit) {
        // Only recorded rows can later be replaced or revoked. Rows added with waitForCommit false
        // remain in the table.
        if (waitForCommit) {
            if (!permissionRegistry.containsKey(FilePermission.class.getName())) {
                permissionRegistry.put(FilePermission.class.getName(), new HashMap<>());
            }
            permissionRegistry.get(FilePermission.class.getName()).put(extraID + compType, permissionInfo);
        }
        // Index 0 gives the row precedence over everything already present.
        permissionInfos.add(0, permissionInfo);
    }

    /**
     * Utility to remove a specific file dependent permission from the registry.
     * @param extraID id string extension
     * @param compType comparison string to format the id appropriately
     * @param permissionInfos existing permissions
     */
    private static void removePermission(String extraID, String compType, List<ConditionalPermissionInfo> permissionInfos) {
        if (!permissionRegistry.containsKey(FilePermission.class.getName())) {
            permissionRegistry.put(FilePermission.class.getName(), new HashMap<>());
        }

        // Check if original file permission should be removed.
        if (permissionRegistry.get(FilePermission.class.getName()).containsKey(extraID + compType)) {
            // The stored row is removed from this update and from the registry in the same step.
            permissionInfos.remove(permissionRegistry.get(FilePermission.class.getName()).remove(extraID + compType));
        }
    }

    /**
     * Revokes the earlier granted file access, keeping the global file permissions.
     * @param context the current bundle context for deriving plugin location
     */
    public static synchronized void revokeFilePermissions(BundleContext context) {
        if (!isSecurityManagerEnabled()) {
            return;
        }
        
        String target = FilePermission.class.getName();
        
        // Returns without creating an update when nothing is recorded.
        if (    !permissionRegistry.containsKey(target) || permissionRegistry.get(target).size() <= 0)
        {
            return;
        }
        
        ConditionalPermissionAdmin permissionAdmin = getPermissionAdmin(context);
        ConditionalPermissionUpdate permissionUpdate = permissionAdmin.newConditionalPermissionUpdate();
        List<ConditionalPermissionInfo> permissionInfos = permissionUpdate.getConditionalPermissionInfos();

        String[] pluginPermissions = getPluginMap(context).keySet().toArray(new String[0]);
        // Iterates over a copy of the keys, so entries can be removed inside the loop.
        for(String s : permissionRegistry.get(target).keySet().toArray(new String[0])) {
            // Keep the global file permission, the execute denial and the no-file-access denials.
            if (    !allBundlesFilePermissionName.equals(s)
                    && !denySecurityExecutePermissionName.equals(s)
                    && !containsPermissionName(s, allBundlesNoFilePermissionName, pluginPermissions)) {
                permissionInfos.remove(permissionRegistry.get(target).get(s));
                permissionRegistry.get(target).remove(s);
            }
        }
        
        commitUpdate(permissionUpdate);
    }

    /**
     * Checks whether the jvm was launched with a security manager.
     * @return true if launched with security manager, false otherwise
     */
    private static boolean isSecurityManagerEnabled() {
        if (System.getSecurityManager() != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Checks whether the supplied permission is part of given permission array.
     * @param target defined target permission index
     * @param targetName name of the target permission
     * @param pluginPermissions array containing permissions
     * @return true if permission exists
     */
    private static boolean containsPermissionName(String target, String targetName, String[] pluginPermissions) {
        for (String pluginName : pluginPermissions) {
            // Only an exact match counts, for example "AllBundlesNoFilePermission" followed by
            // "model".
            if (target.equals(targetName + pluginName)) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Checks whether all the supplied permissions are part of given permission array.
     * Checks the registry rather than asking the security manager.
     * @param permissionType defined permission type
     * @param prefix name of the target permission
     * @param pluginPermissions array containing permissions names
     * @return true if all permissions have been granted
     */
    private static boolean allPermissionsGranted(String permissionType, String prefix, String[] pluginPermissions) {
        // An empty array counts as all granted.
        for (String pluginName : pluginPermissions) {
            if (!isPermissionGranted(permissionType, prefix + pluginName)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Checks whether no security manager is active, or if the supplied permission has been granted globally.
     * Checks the registry rather than asking the security manager.
     * @param permissionType defined permission type
     * @param string name of the target permission
     * @return true if a non-specific permission exists
     */
    private static boolean isPermissionGranted(String permissionType, String string) {
        // With no SecurityManager every check counts as granted, so callers return without
        // building rows.
        if (!isSecurityManagerEnabled()) {
            return true;
        }
        // Can not have more permissive global policy than allowing everything.
        if (    permissionRegistry.containsKey(AllPermission.class.getName()) &&
                permissionRegistry.get(AllPermission.class.getName()).containsKey(allBundlesAllPermissionName) &&
                !denySecurityPropertyPermissionName.equals(string) &&
                !denySecurityExecutePermissionName.equals(string) &&
                !string.startsWith(allowSecurityPropertyPermissionName)) {
            // Reached when the global AllPermission row is recorded. The two security-property ids
            // and the execute deny id are excluded, so their rows are still installed ahead of the
            // global row. The startsWith test covers the numbered ids "AllowSecurityPropertyPermission0",
            // "...1" and so on.
            return true;
        }
        if (    permissionRegistry.containsKey(permissionType) &&
                permissionRegistry.get(permissionType).containsKey(string)) {
            return true;
        }
        
        // Make sure the registry map for this permission type exists for the caller.
        ensureFilePermissionMap(permissionType);

        // A false result leaves a registry map for permissionType in place. grantPermission and
        // grantPermissionWithTemplate put into that map without checking for it.
        return false;
    }
    
    /**
     * Setup normal permissions allowing almost everything - leaving cs. property restrictions
     * @param context the current bundle context for deriving plugin location
     */
    public static synchronized void grantAllPermissions(BundleContext context) {
        // After this method the front of the table reads: deny execute for the security bundle
        // unless external processes are allowed, then allow read of each listed cs property
        // for the security bundle, then deny read and write of cs.* for the security bundle, then
        // allow everything. Because the first match decides, the security bundle can read only the
        // listed cs properties, and only for reading.
        grantPermission(context, allBundlesAllPermissionName, AllPermission.class.getName(), "*", "*", allowGenericTemplate);

        // Keep the cs. property and execute restrictions.
        denySecurityProperties(context);
        denyExecutePermission(context);

        if (isSecurityManagerEnabled()) {
            reporter.setAllPermissions(true);
        }
    }

    /**
     * Setup normal permissions allowing almost all properties - leaving cs. property restrictions
     * @param context the current bundle context for deriving plugin location
     */
    public static synchronized void grantPropertyPermissions(BundleContext context) {
        grantPermission(context, allBundlesPropertyPermissionName, PropertyPermission.class.getName(), "*", "read,write", allowGenericTemplate);
        
        // Revoke access to all ZENTARIA properties.
        denySecurityProperties(context);

        if (isSecurityManagerEnabled()) {
            reporter.setPropertyPermission(true);
        }
    }

    /**
     * Denies access to all cs. properties for the security bundle, except the explicitly allowed ones.
     * @param context the current bundle context for deriving security location
     */
    private static void denySecurityProperties(BundleContext context) {
        // The deny row for cs.* is inserted first, and the allow rows follow at index 0 so that
        // they end up ahead of it.
        grantPermissionWithTemplate(context, denySecurityPropertyPermissionName, getSecurityLocation(context), PropertyPermission.class.getName(), "cs.*", "read,write", denyTemplate);

        allowSecurityProperties(context);
    }

    /**
     * Allow read access to specific cs. properties for the security bundle.
     * @param context the current bundle context for deriving security location
     */
    private static void allowSecurityProperties(BundleContext context) {
        int propertyID = 0;
        for (String property : csPropertyNames) {
            grantPermissionWithTemplate(context, allowSecurityPropertyPermissionName + propertyID, getSecurityLocation(context),
                    PropertyPermission.class.getName(), property, "read", allowPropertyTemplate);
            propertyID++;
        }
    }

    /**
     * Setup permissions allowing all runtime permissions.
     * @param context the current bundle context for deriving plugin location
     */
    public static synchronized void grantRuntimePermissions(BundleContext context) {
        grantPermission(context, allBundlesRuntimePermissionName, RuntimePermission.class.getName(), "*", "*", allowGenericTemplate);
        
        if (isSecurityManagerEnabled()) {
            reporter.setRuntimePermission(true);
        }
    }
    
    /**
     * Setup normal permissions allowing all files.
     * @param context the current bundle context for deriving plugin location
     */
    public static synchronized void grantFilePermissions(BundleContext context) {
        grantPermission(context, allBundlesFilePermissionName, FilePermission.class.getName(), "<<ALL FILES>>", "read,write,delete,execute,readlink", allowGenericTemplate);

        // Runs after the global allow, so the execute deny lands ahead of it. The no-file denials
        // are then removed because the global row covers all files.
        denyExecutePermission(context);
        revokeNoFileAccess(context);

        if (isSecurityManagerEnabled()) {
            reporter.setAllFiles(true);
        }
    }
    
    /**
     * Deny execute permission, unless external processes are allowed.
     * @param context the current bundle context for deriving security location
     */
    private static void denyExecutePermission(BundleContext context) {
        if (!SystemUtil.allowExternalProcess()) {
            // The row goes ahead of any global file allow, so execute stays denied for the
            // security bundle even after grantFilePermissions.
            grantPermissionWithTemplate(context, denySecurityExecutePermissionName, getSecurityLocation(context), FilePermission.class.getName(), "<<ALL FILES>>", "execute", denyTemplate);

            if (isSecurityManagerEnabled()) {
                reporter.setExecute(false);
            }
        } else {
            // When external processes are allowed, an earlier execute deny is removed again.
            revokeExecutePermission(context);

            if (isSecurityManagerEnabled()) {
                reporter.setExecute(true);
            }

        }
    }

    /**
     * Setup standard default file permissions (root, java.home, settings, temp, plugin folders).
     * @param context the current bundle context for deriving plugin location
     */
    public static synchronized void grantStandardFileAccess(BundleContext context) {
        if (!isSecurityManagerEnabled()) {
            return;
        }
        // Install archive permissions so their dependencies can be added later.
        applyArchivePermissions(context);

        File csroot = new File(SystemUtil.getCsRoot());
        File localroot = new File(SystemUtil.getSettingsDirName());
        File test = PluginUtil.isPluginAvailable("com.zentaria.testutil") ? new File(SystemUtil.getTestDataRoot()) : null;
        if (csroot.equals(test)) {
            // The test data root is already covered by the installation root.
            test = null;
        }
        String java_home = System.getProperty("java.home");
        File javahome = null;
        if (java_home != null) {
            javahome = new File(java_home);
        }
        File temproot = null;
        try {
            temproot = new File(SystemUtil.getTempDir());
        } catch (IOException e) {
            CsPlugin.log(CsAbstractPlugin.LogLevel.ERROR, "Unable to determine temporary directory", e);
        }

        // Grants read and execute on the installation root and everything below it to the model
        // and application bundles. Rows with waitForCommit false are not recorded, so the revoke
        // methods leave these standard grants in place.
        grantFileAccess(context, csroot, "ZentariaRootPermission", true, false, false, true, true, false, true, false);
        if (test != null) {
            grantFileAccess(context, test, "TestDataRootPermission", true, false, false, true, true, false, true, false);
        }

        if (java_home != null) {
            grantFileAccess(context, javahome, "JavaHome", true, false, false, true, false, false, true, false);
        }
        
        grantFileAccess(context, localroot, "ZentariaSettings", true, false, false, true, false, false, true, false);
        
        if (temproot != null) {
            // Temp is the only standard root that also gets write and delete.
            grantFileAccess(context, temproot, "ZentariaTemp", true, true, true, true, false, false, true, false);
        }
        
        File pluginroot = new File(SystemUtil.getPluginsDir());
       
        boolean defaultRootAccess = false;
        boolean localRootAccess = true;
        
        String[] eclipseRootLocations = new String[] {  "osgi.install.area",
                                                        "osgi.instance.area",
                                                        "osgi.user.area",
                                                        "osgi.configuration.area"};
        // The install area is read-only, while the instance, user and configuration areas also
        // allow write and delete.
        boolean[] eclipseRootAccess = new boolean[] {   defaultRootAccess, localRootAccess, localRootAccess, localRootAccess};

        // Resolve the Eclipse area folders from the system properties.
        File[] eclipseRootPaths = new File[eclipseRootLocations.length];
        int counter = 0;
        String root = "";
        for (String pathname : eclipseRootLocations) {
            root = System.getProperty(pathname);
            File path = null;
            if (root != null) {
                // Example: "file:/home/u/ws/" becomes "home/u/ws/" and then "/home/u/ws/".
                if (root.startsWith("file:/")) {
                    root = root.substring(6);
                }
                String absolutePath = File.separator + root.replace('/', File.separatorChar);

                path = new File(absolutePath);
            }
            eclipseRootPaths[counter] = path;
            counter++;
        }


        List<String> repositoryLocations = new ArrayList<>();

        // Plugins shipped with ZENTARIA.
        grantFileAccess(context, pluginroot, "AllBundlesNoFilePermissionPluginAccess", true, false, false, true, false, false, true, false);

        repositoryLocations.add(pluginroot.getAbsolutePath());

        int eclipsePathCount = 0;
        for (int i = 0; i < eclipseRootPaths.length; i++) {
            File eclipseRootPath = eclipseRootPaths[i];
            if (eclipseRootPath != null) {
                grantFileAccess(
                        context,
                        eclipseRootPath,
                        "AllBundlesNoFilePermissionEclipseAccess" + eclipsePathCount,
                        true,
                        eclipseRootAccess[i],
                        eclipseRootAccess[i],
                        true,
                        false, false, true, false);

                repositoryLocations.add(eclipseRootPath.getAbsolutePath());
                eclipsePathCount++;
            }
        }

        // Grant read access to the folders of all installed bundles.
        for (Bundle aBundle : context.getBundles()) {
            File folder = null;
            try {
                folder = FileLocator.getBundleFile(aBundle);
                if (folder != null) {
                    folder = folder.getParentFile();
                }
            } catch (IOException e) {
                // This path is used when FileLocator fails, and only if the location reduced by
                // toPluginLocation exists as a file.
                File bundleLocation = new File(toPluginLocation(aBundle.getLocation()));
                if (bundleLocation.exists()) {
                    folder = bundleLocation.getParentFile();
                }
            }
            // Each folder is granted once, and ids continue the count after the Eclipse areas so
            // they stay distinct.
            if (folder != null && !repositoryLocations.contains(folder.getAbsolutePath())) {
                grantFileAccess(
                        context,
                        folder,
                        "AllBundlesNoFilePermissionPluginAccess" + eclipsePathCount,
                        true,
                        false,
                        false,
                        true,
                        false, false, true, false);

                repositoryLocations.add(folder.getAbsolutePath());
                eclipsePathCount++;
            }
        }
    }

    private static void applyArchivePermissions(BundleContext context) {
        // Runs at most once per process, and is marked done at once when no SecurityManager runs.
        if (pluginsInstalled || !isSecurityManagerEnabled()) {
            pluginsInstalled = true;
            return;
        }

        String[] archivePermissions = buildArchivePermissions();
        // Set up privileges for bundles within a parent folder.
        if (archivePermissions.length > 0) {
            ConditionalPermissionAdmin permissionAdmin = getPermissionAdmin(context);
            ConditionalPermissionUpdate permissionUpdate = permissionAdmin.newConditionalPermissionUpdate();
            List<ConditionalPermissionInfo> permissionInfos = permissionUpdate.getConditionalPermissionInfos();
            for (String permissionType : archivePermissions) {
                if (!permissionType.startsWith("#")) {
                    // Appended without an index, so archive rows join the tail of plugin rows.
                    permissionInfos.add(permissionAdmin.newConditionalPermissionInfo(permissionType));
                }
            }
            commitUpdate(permissionUpdate);
        }
        pluginsInstalled = true;
    }

    /**
     * Setup permissions allowing the recovery folder to be read, written and deleted.
     * @param context the current bundle context for deriving plugin location
     */
    public static synchronized void grantRecoveryFileAccess(BundleContext context) {
        // The id is taken before the increment, so each call adds new rows under a new id and
        // earlier recovery grants are not replaced.
        String recoveryID = "ZentariaRecovery" + recoveryCount;
        // The caller must hold DO_PRIVILEGED. The block then runs the directory creation and grant
        // with this class's own permissions instead of the caller's.
        CsPermission.check(CsPermission.DO_PRIVILEGED);
        AccessController.doPrivileged( new PrivilegedAction<Object>() {
            public Object run() {
                File folder = null;
                folder = new File(FlFileUtil.getRecoveryDir());
                folder.mkdirs();
                grantFileAccess(context, folder, recoveryID, true, true, true, true, false, false, true, false);
                return null;
            }
        } );
        recoveryCount++;
    }
    
    
    /**
     * Deny the model and application bundles all file access under the no-file-access condition,
     * unless this has already been done.
     * @param context the current bundle context for deriving plugin location
     */
    private static void denyNoFileAccess(BundleContext context) {
        String[] nullStringArray = new String[0];

        Map<String, String> pluginMap = getPluginMap(context);
        // Returns when no SecurityManager runs or when every model and application denial is
        // already recorded.
        if (allPermissionsGranted(FilePermission.class.getName(), allBundlesNoFilePermissionName, pluginMap.keySet().toArray(nullStringArray))) {
            return;
        }
        
        String template = denyNoFileTemplate;
        String id = allBundlesNoFilePermissionName;
        String target = FilePermission.class.getName();

        ensureFilePermissionMap(target);
        
        ConditionalPermissionAdmin permissionAdmin = getPermissionAdmin(context);
        ConditionalPermissionUpdate permissionUpdate = permissionAdmin.newConditionalPermissionUpdate();
        List<ConditionalPermissionInfo> permissionInfos = permissionUpdate.getConditionalPermissionInfos();

        for (Map.Entry<String, String> entry : pluginMap.entrySet()) {
            String mapString = entry.getValue();
            String mapID = id + entry.getKey();
            if (!permissionRegistry.get(target).containsKey(mapID)) {
                // Denies every file action to one model or application location while the
                // NoFileAccessCondition holds, and both conditions must match. The row goes just
                // ahead of the trailing plugin rows, because those include the allow-all row for
                // com.zentaria bundles, which would otherwise match first. It stays behind rows
                // inserted at index 0, so explicit folder grants still win over it. Math.max keeps
                // the index at 0 when the table has fewer rows than pluginPermissionCount.
                ConditionalPermissionInfo permissionInfo = permissionAdmin.newConditionalPermissionInfo(String.format(template, mapString, com.zentaria.permission.NoFileAccessCondition.class.getName(),
                        FilePermission.class.getName(), "<<ALL FILES>>", "read,write,delete,execute,readlink", mapID));
                // Insert before the plugin permissions at the end of the list.
                permissionInfos.add(Math.max(0, permissionInfos.size() - pluginPermissionCount), permissionInfo);
                permissionRegistry.get(target).put(mapID, permissionInfo);
            }
        }
        
        commitUpdate(permissionUpdate);
    }

    /**
     * Makes sure the registry map for the permission type exists to prevent checking contains() before put().
     * @param target the permission class name
     */
    private static void ensureFilePermissionMap(String target) {
        if (!permissionRegistry.containsKey(target)) {
            permissionRegistry.put(target, new HashMap<>());
        }
    }
    
    /**
     * Setup normal permissions allowing all socket connections.
     * @param context the current bundle context for deriving plugin location
     */
    public static synchronized void grantSocketPermissions(BundleContext context) {
        grantPermission(context, allBundlesSocketPermissionName, SocketPermission.class.getName(), "*", "accept,connect,listen,resolve", allowGenericTemplate);
        
        if (isSecurityManagerEnabled()) {
            reporter.setSocketPermission(true);
        }
    }
    
    /**
     * Setup normal permissions allowing all net permissions.
     * @param context the current bundle context for deriving plugin location
     */
    public static synchronized void grantNetPermissions(BundleContext context) {
        grantPermission(context, allBundlesNetPermissionName, NetPermission.class.getName(), "*", "*", allowGenericTemplate);
        
        if (isSecurityManagerEnabled()) {
            reporter.setNetPermission(true);
        }
    }
    
    /**
     * Setup permission to grant reflection use.
     * @param context the current bundle context for deriving plugin location
     */
    public static synchronized void grantReflectPermissions(BundleContext context) {
        // Only the suppressAccessChecks target is granted.
        grantPermission(context, allBundlesReflectPermissionName, ReflectPermission.class.getName(), "suppressAccessChecks", "*", allowGenericTemplate);
        
        if (isSecurityManagerEnabled()) {
            reporter.setReflectPermission(true);
        }
    }
    
    /**
     * Setup permission to grant a selection of security permissions.
     * @param context the current bundle context for deriving plugin location
     */
    public static synchronized void grantSecurityPermissions(BundleContext context) {
        // Four distinct ids give each row a distinct name, and revokeSecurityPermissions removes
        // all four together.
        grantPermission(context, allBundlesSecurityPermissionName + "Access", SecurityPermission.class.getName(), "createAccessControlContext", "*", allowGenericTemplate);
        grantPermission(context, allBundlesSecurityPermissionName + "Domain", SecurityPermission.class.getName(), "getDomainCombiner", "*", allowGenericTemplate);
        grantPermission(context, allBundlesSecurityPermissionName + "getPolicy", SecurityPermission.class.getName(), "getPolicy", "*", allowGenericTemplate);
        grantPermission(context, allBundlesSecurityPermissionName + "setPolicy", SecurityPermission.class.getName(), "setPolicy", "*", allowGenericTemplate);

        if (isSecurityManagerEnabled()) {
            reporter.setSecurityPermission(true);
        }
    }

    /**
     * Setup permission using given template with id and the classes target name and permitted actions
     * @param context the current bundle context for deriving plugin location
     * @param id id of the permission for lookup in case of removal
     * @param clazz name of security permission
     * @param targetName target name of security permission
     * @param actions actions allowed for security permission
     * @param template template to use
     */
    private static void grantPermission(BundleContext context, String id, String clazz, String targetName, String actions, String template) {
        if (isPermissionGranted(clazz, id)) {
            return;
        }

        ConditionalPermissionAdmin permissionAdmin = getPermissionAdmin(context);
        ConditionalPermissionUpdate permissionUpdate = permissionAdmin.newConditionalPermissionUpdate();
        List<ConditionalPermissionInfo> permissionInfos = permissionUpdate.getConditionalPermissionInfos();
        ConditionalPermissionInfo permissionInfo = permissionAdmin.newConditionalPermissionInfo(String.format(template, clazz, targetName, actions, id));
        // Index 0 puts the new row ahead of every existing row, so it overrides any earlier row
        // that matches the same bundle and permission.
        permissionInfos.add(0, permissionInfo);
        // The map for clazz exists here because isPermissionGranted created it before returning
        // false.
        permissionRegistry.get(clazz).put(id, permissionInfo);
        
        commitUpdate(permissionUpdate);
    }
    
    /**
     * Setup permission using given template with id, the bundle location and the classes target name and permitted actions
     * @param context the current bundle context for deriving plugin location
     * @param id id of the permission for lookup in case of removal
     * @param location bundle location of the bundle
     * @param clazz name of security permission
     * @param targetName target name of security permission
     * @param actions actions allowed for security permission
     * @param template template to use
     */
    private static void grantPermissionWithTemplate(BundleContext context, String id, String location, String clazz, String targetName, String actions, String template) {
        if (isPermissionGranted(clazz, id)) {
            return;
        }

        ConditionalPermissionAdmin permissionAdmin = getPermissionAdmin(context);
        ConditionalPermissionUpdate permissionUpdate = permissionAdmin.newConditionalPermissionUpdate();
        List<ConditionalPermissionInfo> permissionInfos = permissionUpdate.getConditionalPermissionInfos();
        ConditionalPermissionInfo permissionInfo = permissionAdmin.newConditionalPermissionInfo(String.format(template, location, clazz, targetName, actions, id));
        // Inserted at index 0 like grantPermission, so a deny row added here overrides a broader
        // allow added earlier. For example, the cs.* deny overrides the global AllPermission row.
        permissionInfos.add(0, permissionInfo);
        permissionRegistry.get(clazz).put(id, permissionInfo);
        
        commitUpdate(permissionUpdate);
    }
    
    /**
     * Revokes all earlier allowed all and property permissions.
     * @param context the current bundle context for deriving plugin location
     */
    public static synchronized void revokeAllPermissions(BundleContext context) {
        revokePermissionType(context, AllPermission.class.getName());
        // grantAllPermissions also records property rows, so both types are removed.
        revokePermissionType(context, PropertyPermission.class.getName());

        if (isSecurityManagerEnabled()) {
            reporter.setAllPermissions(false);
        }
    }
    
    /**
     * Revokes all earlier allowed property permissions.
     * @param context the current bundle context for deriving plugin location
     */
    public static synchronized void revokePropertyPermissions(BundleContext context) {
        String target = PropertyPermission.class.getName();
        
        // This also removes the cs.* deny row, and only the allow rows are added again below.
        revokePermissionType(context, target);
        
        // Property permissions require explicit property grant when using security.
        allowSecurityProperties(context);
        
        if (isSecurityManagerEnabled()) {
            reporter.setPropertyPermission(false);
        }
    }

    /**
     * Revokes all earlier allowed runtime permissions.
     * @param context the current bundle context for deriving plugin location
     */
    public static synchronized void revokeRuntimePermissions(BundleContext context) {
        revokePermissionType(context, RuntimePermission.class.getName());

        if (isSecurityManagerEnabled()) {
            reporter.setRuntimePermission(false);
        }
    }
    
    /**
     * Revokes all earlier allowed file permissions.
     * @param context the current bundle context for deriving plugin location
     */
    public static synchronized void revokeFileAccess(BundleContext context) {
        // Removes every recorded file row, including the global allow, the execute deny and
        // recorded folder grants, and then restores the no-file denials.
        revokePermissionType(context, FilePermission.class.getName());
        denyNoFileAccess(context);

        if (isSecurityManagerEnabled()) {
            reporter.setAllFiles(false);
            reporter.setExecute(SystemUtil.allowExternalProcess());
        }
    }
    
    /**
     * Revokes all earlier allowed socket permissions.
     * @param context the current bundle context for deriving plugin location
     */
    public static synchronized void revokeSocketPermissions(BundleContext context) {
        revokePermissionType(context, SocketPermission.class.getName());

        if (isSecurityManagerEnabled()) {
            reporter.setSocketPermission(false);
        }
    }
    
    /**
     * Revokes all earlier allowed net permissions.
     * @param context the current bundle context for deriving plugin location
     */
    public static synchronized void revokeNetPermissions(BundleContext context) {
        revokePermissionType(context, NetPermission.class.getName());

        if (isSecurityManagerEnabled()) {
            reporter.setNetPermission(false);
        }
    }
    
    /**
     * Revokes all earlier allowed reflection permission.
     * @param context the current bundle context for deriving plugin location
     */
    public static synchronized void revokeReflectPermissions(BundleContext context) {
        revokePermissionType(context, ReflectPermission.class.getName());

        if (isSecurityManagerEnabled()) {
            reporter.setReflectPermission(false);
        }
    }
    
    /**
     * Revokes all earlier allowed security permission.
     * @param context the current bundle context for deriving plugin location
     */
    public static synchronized void revokeSecurityPermissions(BundleContext context) {
        revokePermissionType(context, SecurityPermission.class.getName());

        if (isSecurityManagerEnabled()) {
            reporter.setSecurityPermission(false);
        }
    }
    
    /**
     * Revokes all earlier allowed permissions of the given type.
     * @param context the current bundle context for deriving plugin location
     * @param target the permission type to be removed
     */
    private static void revokePermissionType(BundleContext context, String target) {
        if (!isSecurityManagerEnabled()) {
            return;
        }
        
        if (    !permissionRegistry.containsKey(target) ||
                permissionRegistry.get(target).size() <= 0)
        {
            return;
        }
        
        ConditionalPermissionAdmin permissionAdmin = getPermissionAdmin(context);
        ConditionalPermissionUpdate permissionUpdate = permissionAdmin.newConditionalPermissionUpdate();
        List<ConditionalPermissionInfo> permissionInfos = permissionUpdate.getConditionalPermissionInfos();
        // Rows are matched against the stored info objects, and the registry entry is cleared to
        // match.
        permissionInfos.removeAll(permissionRegistry.get(target).values());
        permissionRegistry.get(target).clear();
        commitUpdate(permissionUpdate);
    }

    /**
     * Revokes the specific execute deny permission.
     * @param context the current bundle context for deriving plugin location
     */
    private static void revokeExecutePermission(BundleContext context) {
        if (!isSecurityManagerEnabled()) {
            return;
        }
        
        String target = FilePermission.class.getName();
        
        if (    !permissionRegistry.containsKey(target) ||
                !permissionRegistry.get(target).containsKey(denySecurityExecutePermissionName))
        {
            return;
        }
        
        ConditionalPermissionAdmin permissionAdmin = getPermissionAdmin(context);
        ConditionalPermissionUpdate permissionUpdate = permissionAdmin.newConditionalPermissionUpdate();
        List<ConditionalPermissionInfo> permissionInfos = permissionUpdate.getConditionalPermissionInfos();    
        permissionInfos.remove(permissionRegistry.get(target).get(denySecurityExecutePermissionName));
        permissionRegistry.get(target).remove(denySecurityExecutePermissionName);
        commitUpdate(permissionUpdate);
    }

    
    /**
     * Revokes the specific "no file access" deny permissions.
     * @param context the current bundle context for deriving plugin location
     */
    private static void revokeNoFileAccess(BundleContext context) {
        if (!isSecurityManagerEnabled()) {
            return;
        }
        
        String target = FilePermission.class.getName();
        
        Map<String, String> pluginMap = getPluginMap(context);
        
        List<String> repositories = new ArrayList<>();
        for (String dependency : pluginMap.keySet()) {
            String permissionID = allBundlesNoFilePermissionName + dependency;
            if (    permissionRegistry.containsKey(target) &&
                    permissionRegistry.get(target).containsKey(permissionID))
            {
                repositories.add(permissionID);
            }
        }
        
        if (repositories.size() <= 0)
        {
            return;
        }
        
        ConditionalPermissionAdmin permissionAdmin = getPermissionAdmin(context);
        ConditionalPermissionUpdate permissionUpdate = permissionAdmin.newConditionalPermissionUpdate();
        List<ConditionalPermissionInfo> permissionInfos = permissionUpdate.getConditionalPermissionInfos();    
        
        for (String repository : repositories) {
            permissionInfos.remove(permissionRegistry.get(target).get(repository));
            permissionRegistry.get(target).remove(repository);
        }

        commitUpdate(permissionUpdate);
    }

    
    /**
     * Specific extended handling of commit to report unexpected error during setup
     * @param permissionUpdate update object, for which the commit method should be invoked and checked
     */
    private static void commitUpdate(ConditionalPermissionUpdate permissionUpdate) {
        // The commit returns false when the table changed after this update object was created.
        // Each method must therefore create and commit its update with no other update committed
        // in between.
        if (!permissionUpdate.commit()) {
            throwSetupError("Concurrent setup of Security Manager detected.");
        }
    }
    
    /**
     * List the current permission status and present it as a legend.
     * @param appDirectories reference to the object holding the directory paths of the application
     * @return list of security policy entries
     */
    public static List<String> listPermissions(AppDirectories appDirectories) {
        return reporter.buildPolicyEntries(appDirectories);
    }

    /**
     * Get the modification count of the permission report.
     * @return the modification count
     */
    public static int getPermissionCount() {
        // Returns the modification count of the report, not the number of rows.
        return reporter.getModCount();
    }
}
