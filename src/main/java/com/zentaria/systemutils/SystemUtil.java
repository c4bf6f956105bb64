package com.zentaria.systemutils;

import com.sun.jna.Memory;
import com.sun.jna.platform.mac.SystemB;
import com.sun.jna.platform.unix.LibC;
import com.sun.jna.platform.win32.Kernel32;
import com.sun.jna.platform.win32.Kernel32Util;
import com.sun.jna.ptr.IntByReference;
import org.osgi.framework.FrameworkUtil;
import oshi.SystemInfo;
import oshi.hardware.CentralProcessor;
import oshi.hardware.HardwareAbstractionLayer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.PosixFilePermissions;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Facts about the platform and the running process: platform flags, the start mode read from the
 * cs.* system properties that CommandLineArgs.parseArgs and the server mains set, the install,
 * settings and temporary paths, the native process environment and the processor topology.
 */
public class SystemUtil {

    private static final String OS_NAME = System.getProperty("os.name", "").toLowerCase(Locale.ENGLISH);
    private static final String OS_ARCH = System.getProperty("os.arch", "").toLowerCase(Locale.ENGLISH);

    public static final boolean isWindows = OS_NAME.startsWith("windows");
    public static final boolean isMacOSX = OS_NAME.startsWith("mac");
    public static final boolean isLinux = OS_NAME.startsWith("linux");
    public static final boolean isARM64 = OS_ARCH.equals("aarch64") || OS_ARCH.equals("arm64");
    public static final boolean isX64Windows = isWindows && !isARM64;
    public static final boolean isARM64Windows = isWindows && isARM64;
    public static final boolean isX64Linux = isLinux && !isARM64;
    public static final boolean isARM64Linux = isLinux && isARM64;
    public static final boolean isX64macOS = isMacOSX && !isARM64;
    public static final boolean isARM64macOS = isMacOSX && isARM64;

    /**
     * Name of the versioned settings folder, e.g. v63 for ZENTARIA 6.3 (the previous ones are
     * listed in PrefsMigration.Versions). Kept here because this bundle sits below com.zentaria.util.
     */
    private static final String SETTINGS_VERSION = "v63";

    public enum Platform {
        WINDOWS
    }

    /**
     * Kinds of settings folder. Each gets its own versioned folder under the settings base, e.g.
     * v63, v63server and v63modelmanagerserver.
     */
    public enum SettingsDirectoryType {
        DESKTOP(""), SERVER("server"), MODEL_MANAGER_SERVER("modelmanagerserver");

        private final String suffix;

        SettingsDirectoryType(String suffix) {
            this.suffix = suffix;
        }
    }

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final List<Runnable> clearHooks = new ArrayList<>();
    private static Boolean develop;

    public static boolean isWindows() {
        return isWindows;
    }

    /** A cs.* switch is on when it is set to anything but off or false; options without a value give "on". */
    private static boolean isOn(String key) {
        String value = System.getProperty(key);
        return value != null && !"off".equalsIgnoreCase(value) && !"false".equalsIgnoreCase(value);
    }

    public static void initDevelop() {
        develop = isOn("cs.develop");
    }

    public static boolean isDevelop() {
        if (develop == null)
            initDevelop();
        return develop;
    }

    /** The ZENTARIA Server (ServiceApplication sets cs.zentariaserver). */
    public static boolean isZentariaServer() {
        return isOn("cs.zentariaserver");
    }

    public static boolean isService() {
        return isOn("cs.service") || isZentariaServer();
    }

    public static boolean isApplicationServer() {
        return isOn("cs.appserver");
    }

    /** The client started by the client and mphclient modes (ZentariaApplication sets cs.clientdesktop). */
    public static boolean isApplicationClient() {
        return isOn("cs.clientdesktop");
    }

    /** Desktop and computation in one process, with neither a server nor a client part. */
    public static boolean isSingleProcess() {
        return !isService() && !isApplicationServer() && !isApplicationClient();
    }

    public static boolean isCluster() {
        return isOn("cs.cluster");
    }

    public static boolean isDocApplication() {
        return isOn("cs.docapplication");
    }

    public static boolean isLibraryUpdateApplication() {
        return isOn("cs.partlibraryupdateapplication") || isOn("cs.applicationlibraryupdateapplication")
                || isOn("cs.addinlibraryupdateapplication");
    }

    /** The web user interface (RAP widget toolkit). */
    public static boolean isRWT() {
        return "rwt".equalsIgnoreCase(System.getProperty("cs.guitoolkit"));
    }

    /** JAVADESKTOP for the Java desktop, else the upper-cased cs.tclienttype that the start mode set. */
    public static String getClientType() {
        String type = System.getProperty("cs.tclienttype", "none");
        return "javagui".equals(type) ? "JAVADESKTOP" : type.toUpperCase(Locale.ENGLISH);
    }

    /** Running without an OSGi framework, with the plug-ins loaded from the plug-in folder. */
    public static boolean isJavaApplication() {
        return FrameworkUtil.getBundle(SystemUtil.class) == null;
    }

    /** Started from the Eclipse IDE, which sets osgi.dev for its launches. */
    public static boolean isEclipse() {
        return System.getProperty("osgi.dev") != null;
    }

    public static boolean isRunningTest() {
        return isOn("cs.testrun");
    }

    public static boolean isTestInWebBrowser() {
        return isOn("cs.testwebbrowser");
    }

    public static boolean isRuntimeMode() {
        return isOn("cs.runtimemode");
    }

    public static String getRuntimeLocale() {
        return System.getProperty("cs.runtimelocale");
    }

    public static boolean isAPIClient() {
        return isOn("cs.apiclient");
    }

    public static boolean isOnlineDoc() {
        return isOn("cs.onlinedoc");
    }

    /** Help search is on unless cs.docsearch is off. */
    public static boolean enableHelpSearch() {
        return !"off".equalsIgnoreCase(System.getProperty("cs.docsearch"));
    }

    public static boolean forceExternalBrowser() {
        return isOn("cs.forceexternalbrowser");
    }

    public static boolean allowExternalProcess() {
        return !"off".equalsIgnoreCase(System.getProperty("cs.allowexternalprocess", "on"));
    }

    public static boolean allowSecurityChanges() {
        return isOn("cs.allowsecuritychanges");
    }

    public static boolean hasCustomLicenseError() {
        String error = getCustomLicenseError();
        return error != null && !error.isEmpty();
    }

    public static String getCustomLicenseError() {
        return System.getProperty("cs.customlicenseerror");
    }

    /** The CAD kernel exists for x64 Windows and Linux and for macOS. */
    public static boolean isCadSupported() {
        return !isARM64 || isMacOSX;
    }

    public static boolean isConstrDimSupported() {
        return isCadSupported();
    }

    /** "on" or "auto" (the default) allow preference migration. */
    public static String getMigrationMode() {
        return System.getProperty("cs.migrateprefs", "auto");
    }

    /**
     * The file given with -run, -open or -edit as {filename, property name}, or null.
     */
    public static String[] getCommandLineFilename() {
        for (String mode : new String[] { "cs.run", "cs.open", "cs.edit" }) {
            String fileName = System.getProperty(mode);
            if (fileName != null)
                return new String[] { unQuote(fileName), mode };
        }
        return null;
    }

    public static String getCsRoot() {
        return new File(unQuote(System.getProperty("cs.root", System.getProperty("user.dir")))).getAbsolutePath();
    }

    public static String getArchName() {
        String arch = System.getProperty("cs.arch");
        if (arch != null)
            return arch;
        if (isWindows)
            return isARM64 ? "winarm64" : "win64";
        if (isMacOSX)
            return isARM64 ? "macarm64" : "maci64";
        return isARM64 ? "glnxarm64" : "glnxa64";
    }

    /** The folder of the native launchers, bin/arch under the install root. */
    public static String getLaunchDir() {
        return getCsRoot() + File.separator + "bin" + File.separator + getArchName();
    }

    public static String getPluginsDir() {
        return getCsRoot() + File.separator + "plugins";
    }

    /** Absolute path of a native library of the install, for System.load. */
    public static String getLibPath(String libName) {
        return getCsRoot() + File.separator + "lib" + File.separator + getArchName() + File.separator
                + System.mapLibraryName(libName);
    }

    public static String getPartsRoot() {
        return System.getProperty("cs.partsroot", getCsRoot() + File.separator + "parts");
    }

    public static String getTestDataRoot() {
        return System.getProperty("cs.testdata.root", getCsRoot());
    }

    public static String getc35aRoot() {
        return System.getProperty("cs.z35aroot");
    }

    public static String getModelResourcesPlugInPath() {
        return System.getProperty("cs.resourcesroot");
    }

    public static File getInstallDefaultPrefsFile() {
        return new File(getCsRoot() + File.separator + "bin", isService() ? "server.prefs" : "zentaria.prefs");
    }

    public static String getInstallSecurityPrefsRoot() {
        return getCsRoot() + File.separator + "bin";
    }

    public static String getInstallSecurityPrefsFileName() {
        return "security.prefs";
    }

    public static String getInstallLoginPropertiesPath() {
        return getCsRoot() + File.separator + "bin" + File.separator + "login.properties";
    }

    /** Points the native licence code at the install's licence file unless it is already set. */
    public static void setLicenseFile() {
        if (getEnvironmentVariable("ZENTARIA_LICENSE_FILE") == null)
            setEnvironmentVariable("ZENTARIA_LICENSE_FILE",
                    getCsRoot() + File.separator + "license" + File.separator + "license.dat");
    }

    public static String getClientRoot() {
        return getCsRoot();
    }

    public static String getClientFileSeparator() {
        return File.separator;
    }

    public static String[] getAllClientFileSeparators() {
        return isWindows ? new String[] { "\\", "/" } : new String[] { "/" };
    }

    public static String getClientLineSeparator() {
        return System.lineSeparator();
    }

    public static String getClientSettingsDir() {
        return getSettingsDirName();
    }

    public static String standardizeClientPath(String path) {
        return isWindows ? path.replace('/', '\\') : path;
    }

    public static String getTJavaRoot(String javaRoot) {
        return System.getProperty("cs.javaroot", javaRoot != null ? javaRoot : getCsRoot() + File.separator + "java");
    }

    public static boolean isLinuxClient() {
        return isLinux;
    }

    public static boolean isMacOSXClient() {
        return isMacOSX;
    }

    /** A local process has no web session. */
    public static String getCurrentSessionToken() {
        return null;
    }

    /**
     * A local path given by the user. A directory with a default name gives that file in it; the
     * template and forceSketchy are for prompting, which a local process does not do.
     */
    public static File resolveExternalFile(String clientPath, String template, String defaultName, boolean forceSketchy) {
        if (clientPath == null)
            return null;
        File file = new File(unQuote(clientPath)).getAbsoluteFile();
        if (file.isDirectory() && defaultName != null)
            file = new File(file, defaultName);
        return file;
    }

    public static String getUserHome() {
        return System.getProperty("user.home");
    }

    /** The folder that holds the versioned settings folders. */
    private static File getSettingsBase() {
        if (isWindows) {
            String appData = System.getenv("APPDATA");
            return new File(appData != null ? appData : getUserHome() + "\\AppData\\Roaming", "ZENTARIA");
        }
        if (isMacOSX)
            return new File(getUserHome(), "Library/Preferences/ZENTARIA");
        return new File(getUserHome(), ".zentaria");
    }

    private static SettingsDirectoryType getSettingsDirectoryType() {
        return isService() ? SettingsDirectoryType.SERVER : SettingsDirectoryType.DESKTOP;
    }

    /** The user settings folder: cs.prefsdir when given, else the versioned folder. It is created. */
    public static String getSettingsDirName() {
        return getSettingsDirName(getSettingsDirectoryType(), System.getProperty("cs.prefsdir"));
    }

    public static String getSettingsDirName(SettingsDirectoryType type, String prefsDir) {
        File dir = prefsDir != null && !prefsDir.isEmpty() ? new File(unQuote(prefsDir))
                : new File(getSettingsBase(), SETTINGS_VERSION + type.suffix);
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    public static String getSettingsDirectoryFileName() {
        return new File(getSettingsDirName()).getName();
    }

    /** The name the settings folder has when no cs.prefsdir is given, e.g. v63server. */
    public static String getNonCustomSettingsDirectoryFileName() {
        return SETTINGS_VERSION + getSettingsDirectoryType().suffix;
    }

    public static String getLogFilePath() {
        String logFile = System.getProperty("cs.logfile");
        if (logFile != null)
            return logFile;
        return getSettingsDirName() + File.separator + "logs" + File.separator
                + System.getProperty("cs.logfileprefix", "zentaria") + ".log";
    }

    public static String getAppDocsPath() {
        return System.getProperty("cs.appdocspath", getSettingsDirName() + File.separator + "appdocs");
    }

    public static String getAppDocsURLPath() {
        String url = System.getProperty("cs.appdocsroot");
        if (url == null) {
            url = new File(getAppDocsPath()).toURI().toString();
            url = url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
        }
        return url;
    }

    public static String getDefaultLocalDatabasesDirRoot() {
        return System.getProperty("cs.modelmanager.localdatabases.defaultdir", getSettingsDirName() + File.separator + "databases");
    }

    public static String getHelpSettingsRoot() {
        return System.getProperty("cs.helpsettingsroot", new File(getSettingsBase(), "doc").getAbsolutePath());
    }

    public static String getSystemTempDir() {
        return System.getProperty("java.io.tmpdir");
    }

    /** The program's temporary folder: cs.tmpdir when given, else a folder per user in the system one. */
    public static String getTempDir() throws IOException {
        String tmpDir = System.getProperty("cs.tmpdir");
        File dir = tmpDir != null && !tmpDir.isEmpty() ? new File(unQuote(tmpDir))
                : new File(getSystemTempDir(), "zentaria_" + System.getProperty("user.name", "user"));
        return (tmpDir != null && !tmpDir.isEmpty() ? ensureDirectory(dir) : ensurePrivateDirectory(dir)).getAbsolutePath();
    }

    /** Like ensureDirectory; outside Windows the folder must be owned by this user, and is made private. */
    private static File ensurePrivateDirectory(File dir) throws IOException {
        ensureDirectory(dir);
        if (isWindows)
            return dir;
        Path path = dir.toPath();
        if (((Integer) Files.getAttribute(path, "unix:uid", LinkOption.NOFOLLOW_LINKS)).intValue() != LibC.INSTANCE.geteuid())
            throw new IOException("Failed_to_create_directory_X#" + dir.getAbsolutePath());
        Files.setPosixFilePermissions(path, PosixFilePermissions.fromString("rwx------"));
        return dir;
    }

    private static File ensureDirectory(File dir) throws IOException {
        if (!dir.isDirectory() && !dir.mkdirs() && !dir.isDirectory())
            throw new IOException("Failed_to_create_directory_X#" + dir.getAbsolutePath());
        return dir;
    }

    /** A path in dir that does not exist yet, ending with suffix. */
    private static String newFilePath(File dir, String suffix) {
        File file;
        do {
            file = new File(dir, "cs" + Long.toString(RANDOM.nextLong() & Long.MAX_VALUE, 36) + suffix);
        } while (file.exists());
        return file.getPath();
    }

    public static String getTempFilePath(String suffix) throws IOException {
        return newFilePath(new File(getTempDir()), suffix);
    }

    public static File createTempFile(String suffix) throws IOException {
        return File.createTempFile("cs_", suffix, new File(getTempDir()));
    }

    /** A new, empty folder in the temporary folder. */
    public static String getRndTmpDirPath() throws IOException {
        return Files.createTempDirectory(Paths.get(getTempDir()), "cs").toString();
    }

    /** A path that keeps the given name, in a new folder of its own. */
    public static String getNamedTempFilePath(String name) throws IOException {
        return new File(getRndTmpDirPath(), name).getPath();
    }

    public static File createNamedTempFile(String name) throws IOException {
        File file = new File(getNamedTempFilePath(name));
        file.createNewFile();
        return file;
    }

    private static File getModelTmpDir(String modelTag) throws IOException {
        return new File(getTempDir(), "model_" + modelTag.replaceAll("[^A-Za-z0-9._-]", "_"));
    }

    public static String getTempFilePathForModel(String modelTag, String suffix) throws IOException {
        return newFilePath(ensureDirectory(getModelTmpDir(modelTag)), suffix);
    }

    public static String getNamedTempFilePathForModel(String modelTag, String name) throws IOException {
        File dir = Files.createTempDirectory(ensureDirectory(getModelTmpDir(modelTag)).toPath(), "cs").toFile();
        return new File(dir, name).getPath();
    }

    public static void removeTmpDirForModel(String modelTag) {
        try {
            deleteDirectory(getModelTmpDir(modelTag));
        } catch (IOException e) {
            // No temporary folder, so nothing to remove.
        }
    }

    /** Moves a model's temporary files to its new tag, unless the new tag has files already. */
    public static void reTagTmpDirForModel(String oldTag, String newTag) {
        try {
            File oldDir = getModelTmpDir(oldTag);
            File newDir = getModelTmpDir(newTag);
            if (oldDir.isDirectory() && !newDir.exists())
                oldDir.renameTo(newDir);
        } catch (IOException e) {
            // No temporary folder, so nothing to move.
        }
    }

    public static void deleteDirectory(File dir) {
        deleteDirectory(dir, true);
    }

    /** Deletes what dir holds, and dir itself when deleteSelf is true. */
    public static void deleteDirectory(File dir, boolean deleteSelf) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory() && !Files.isSymbolicLink(file.toPath()))
                    deleteDirectory(file, true);
                else
                    file.delete();
            }
        }
        if (deleteSelf)
            dir.delete();
    }

    /** A failed copy throws an IOException whose message starts with Failed_to_copy_file_X. */
    public static void copyFile(File src, File dst) throws IOException {
        try {
            if (dst.getParentFile() != null)
                dst.getParentFile().mkdirs();
            Files.copy(src.toPath(), dst.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
        } catch (IOException e) {
            throw new IOException("Failed_to_copy_file_X#" + src.getAbsolutePath(), e);
        }
    }

    public static void registerWorkspaceAndRecoveryClearHook(Runnable hook) {
        synchronized (clearHooks) {
            clearHooks.add(hook);
        }
    }

    /**
     * Runs the registered clear hooks, then deletes the OSGi instance and configuration areas when
     * they lie in the program's temporary folder, that is when they belong to this process only.
     */
    public static void clearInstanceAndConfigurationFiles() {
        List<Runnable> hooks;
        synchronized (clearHooks) {
            hooks = new ArrayList<>(clearHooks);
        }
        for (Runnable hook : hooks)
            hook.run();
        try {
            String tmpDir = getTempDir();
            for (String area : new String[] { "osgi.instance.area", "osgi.configuration.area" }) {
                String location = System.getProperty(area);
                if (location == null)
                    continue;
                File dir = new File(location.startsWith("file:") ? location.substring(5) : location).getAbsoluteFile();
                if (dir.getPath().startsWith(tmpDir + File.separator))
                    deleteDirectory(dir);
            }
        } catch (IOException e) {
            // No temporary folder, so no area lies in it.
        }
    }

    /** Removes one pair of surrounding double or single quotes. */
    public static String unQuote(String s) {
        if (s != null && s.length() >= 2 && (s.startsWith("\"") && s.endsWith("\"") || s.startsWith("'") && s.endsWith("'")))
            return s.substring(1, s.length() - 1);
        return s;
    }

    /** Quotes a path that holds a space, the inverse of unQuote. */
    public static String escapePath(String path) {
        return path.contains(" ") ? "\"" + path + "\"" : path;
    }

    public static String generateRandomPassword(int length) {
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++)
            sb.append(chars.charAt(RANDOM.nextInt(chars.length())));
        return sb.toString();
    }

    public static SystemProperties getUnmodifiableSystemProperties() {
        return new SystemProperties();
    }

    public static String getDocRoot() {
        return System.getProperty("cs.docroot", getCsRoot() + File.separator + "doc");
    }

    public static String getDocHost() {
        return System.getProperty("cs.dochost", "localhost");
    }

    public static String getDocScheme() {
        return System.getProperty("cs.docscheme", "http");
    }

    /** The doc port; 8090 unless set (DocServerApplication's usage text). */
    public static String getDocPort() {
        return System.getProperty("cs.docport", "8090");
    }

    public static int getDefaultUnsecureDocPort() {
        return 8390;
    }

    public static String getSolrHost() {
        return getDocHost();
    }

    public static int getDefaultSolrPort() {
        return 8983;
    }

    public static String getSolrPort() {
        return System.getProperty("cs.solrport", String.valueOf(getDefaultSolrPort()));
    }

    /** "ipv6" when cs.ipv6 is set to any value, as CsBaseApplication decides, else "ipv4". */
    public static String getIPVer() {
        return System.getProperty("cs.ipv6") != null ? "ipv6" : "ipv4";
    }

    public static String getHostName() {
        try {
            return InetAddress.getLocalHost().getHostName();
        } catch (IOException e) {
            return "localhost";
        }
    }

    /** The addresses of the up, non-loopback interfaces, comma separated; the loopback address if there are none. */
    public static String getHostAdressExternal() {
        boolean ipv6 = "ipv6".equals(getIPVer());
        List<String> addresses = new ArrayList<>();
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!ni.isUp() || ni.isLoopback())
                    continue;
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if ((address.getAddress().length == 16) == ipv6)
                        addresses.add(address.getHostAddress());
                }
            }
        } catch (IOException e) {
            // Fall back to the loopback address below.
        }
        if (addresses.isEmpty())
            addresses.add(InetAddress.getLoopbackAddress().getHostAddress());
        return String.join(",", addresses);
    }

    private static final Pattern HOST_NAME = Pattern.compile(
            "(?=.{1,253}$)([A-Za-z0-9]([A-Za-z0-9-]{0,61}[A-Za-z0-9])?)(\\.[A-Za-z0-9]([A-Za-z0-9-]{0,61}[A-Za-z0-9])?)*");

    public static boolean isValidHostname(String name) {
        return name != null && HOST_NAME.matcher(name).matches();
    }

    public static long getCurrentPid() {
        return ProcessHandle.current().pid();
    }

    /** Reads the native environment of this process, so values set by setEnvironmentVariable are seen. */
    public static String getEnvironmentVariable(String name) {
        if (isWindows)
            return Kernel32Util.getEnvironmentVariable(name);
        return LibC.INSTANCE.getenv(name);
    }

    /** Sets a variable in the native environment of this process; native libraries loaded later see it. */
    public static void setEnvironmentVariable(String name, String value) {
        if (isWindows)
            Kernel32.INSTANCE.SetEnvironmentVariable(name, value);
        else if (value == null)
            LibC.INSTANCE.unsetenv(name);
        else
            LibC.INSTANCE.setenv(name, value, 1);
    }

    /** The name of the path variable in env ("Path" on Windows), PATH when env has none. */
    public static String getPathName(Map<String, ?> env) {
        for (String key : env.keySet()) {
            if ("path".equalsIgnoreCase(key))
                return key;
        }
        return "PATH";
    }

    /** On Windows, no error dialog boxes for critical errors, crashes or missing files. */
    public static void setErrorMode() {
        if (isWindows)
            Kernel32.INSTANCE.SetErrorMode(0x0001 | 0x0002 | 0x8000);
    }

    /** An x64 build running on Apple silicon. */
    public static boolean useRosetta() {
        if (!isX64macOS)
            return false;
        Memory translated = new Memory(4);
        return SystemB.INSTANCE.sysctlbyname("sysctl.proc_translated", translated, new IntByReference(4), null, 0) == 0
                && translated.getInt(0) == 1;
    }

    private static final class Hardware {
        static final HardwareAbstractionLayer HAL = new SystemInfo().getHardware();
        static final CentralProcessor CPU = HAL.getProcessor();
    }

    public static int getNumberOfProcessors() {
        return Runtime.getRuntime().availableProcessors();
    }

    /** The thread count in use: cs.np, which CsBaseApplication sets, else all processors. */
    public static String getNumberOfUsedCores() {
        return System.getProperty("cs.np", String.valueOf(getNumberOfProcessors()));
    }

    /** Processes of this job on one host (-nnhost), at least 1. */
    public static int getNrProcessesOnHost() {
        try {
            return Math.max(1, Integer.parseInt(System.getProperty("cs.nnhost", "1")));
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    public static boolean isHyperThread() {
        return Hardware.CPU.getLogicalProcessorCount() > Hardware.CPU.getPhysicalProcessorCount();
    }

    public static int getNumberOfNUMANodes() {
        return (int) Math.max(1, Hardware.CPU.getLogicalProcessors().stream()
                .mapToInt(CentralProcessor.LogicalProcessor::getNumaNode).distinct().count());
    }

    /** Windows processor groups; 1 elsewhere. */
    public static int getNumberOfGroups() {
        return (int) Math.max(1, Hardware.CPU.getLogicalProcessors().stream()
                .mapToInt(CentralProcessor.LogicalProcessor::getProcessorGroup).distinct().count());
    }

    private static String getFeatureFlags() {
        return String.join(" ", Hardware.CPU.getFeatureFlags()).toLowerCase(Locale.ENGLISH);
    }

    public static boolean isAVX2supported() {
        return getFeatureFlags().contains("avx2");
    }

    public static boolean isAVX512supported() {
        return getFeatureFlags().contains("avx512");
    }

    /** The record "MACHINE: cpu,name#np,cores#numasets,n#ram,MB;" that LibraryResourceUtil reads. */
    public static String getComputerInfoString() {
        String cpu = Hardware.CPU.getProcessorIdentifier().getName().replaceAll("[,;:#]", " ").trim();
        return "MACHINE: cpu," + cpu + "#np," + Hardware.CPU.getPhysicalProcessorCount() + "#numasets,"
                + getNumberOfNUMANodes() + "#ram," + Hardware.HAL.getMemory().getTotal() / (1024 * 1024) + ";";
    }
}
