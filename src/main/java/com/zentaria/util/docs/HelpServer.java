/*
 * Starts and stops a local documentation server process and, when a search id is given, a Solr
 * search server, sharing all state through static fields. startHelp and launchHelp go through
 * startDocServer, which checks the doc root, copies its configs into a random temp run directory,
 * picks host and port, builds the server's arguments, hands Solr startup to a background thread
 * running startSolr, then starts the server and registers a shutdown hook. startSolr signals that
 * it is still working through a lock file, which launchHelp waits on. Stopping goes through
 * controlDocServer and stopDocServer, which read pid files from docServerDir, kill the process and
 * use the file's second line as the Solr port for stopSolr.
 */
package com.zentaria.util.docs;

import com.zentaria.systemutils.SystemUtil;
import com.zentaria.util.classes.CsAbstractPlugin.LogLevel;
import com.zentaria.util.classes.LocalFileService;
import com.zentaria.util.classes.ProcessRunner;
import com.zentaria.util.classes.CommandLineUtil;
import com.zentaria.util.classes.ConsolePrinter;
import com.zentaria.util.logger.FlLogger;
import com.zentaria.util.methods.FlLocale;
import com.zentaria.util.methods.FlStringUtil;
import com.zentaria.util.methods.FileUtils;
import com.zentaria.util.methods.XmlUtils;

import java.io.File;
import java.io.IOException;
import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeoutException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import javax.net.ssl.SSLServerSocketFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class HelpServer { 
  
  /**
   * Read timeout in milliseconds for every HTTP request made by fetchXmlDocument and fetchText.
   */
  private static final int TIMEOUT_MS = 5000;
  /**
   * Multiplier used only in the Solr wait message; with value 1 the logged count equals the
   * seconds waited.
   */
  private static final int DEFAULT_FLAG = 1;
  /**
   * findFreePort tries this many consecutive ports, so a start of 8080 ends at 9079 before giving
   * up.
   */
  private static final int MAX_PORT_ATTEMPTS = 1000;
  
  /**
   * Set by startDocServer and cleared only by stopHelp; while it is true every further start call
   * returns null at once.
   */
  private static boolean starting = false;
  
  /**
   * Chosen once by the static initializer and passed to each Solr script as SOLR_LOG_LEVEL.
   */
  public static String solrLogLevel;
  
  /**
   * -1 means no usable Solr port. It survives between starts in this JVM, is reset by stopSolr and
   * by startSolr when search is disabled, and is overwritten by controlDocServer with the value
   * stopDocServer returns.
   */
  private static int solrPort = -1;
  /**
   * Holds the process id string returned by findSolrPid; stopSolr passes it to killProcess.
   */
  private static String solrCoreName;
  /**
   * Captures the digits after ",pid=" in an ss line, so a line holding
   * users:(("java",pid=1234,fd=5)) yields 1234.
   */
  private static final Pattern pidPattern = Pattern.compile(".*,pid=([\\d]+),.*");
  /**
   * Null until initSolrEnv runs. configureSolrAuth adds auth entries to it, and getSolrEnv copies
   * it into every Solr script process.
   */
  private static Map<String, String> solrEnv = null;
  /**
   * Runner for the documentation server process; stopDocServer destroys it on Windows when no pid
   * file is found.
   */
  private static ProcessRunner docServerProcess = null;
  /**
   * Runner for the process that started Solr; stopSolr destroys it after stopping the server.
   */
  private static ProcessRunner solrProcess = null;
  /**
   * Directory holding the pid<port>.txt files read by findPidInfo. Set from cs.docserverdir, or
   * the settings root's docserver directory, by both startDocServer and controlDocServer.
   */
  private static String docServerDir;
  /**
   * Random temp directory of the current start; startSolr checks it for whitespace and
   * stopDocServer deletes it.
   */
  private static String tempDir;
  
  public static final String STARTED_MESSAGE_PREFIX = "Started on port: ";
  
  static {
    // Only the listed names are accepted, without regard to case. The default "warn" becomes
    // "WARN", and any other value such as "debug" is replaced by "WARN".
    switch (System.getProperty("cs.solrloglevel", "warn").toUpperCase(Locale.ENGLISH)) {
      case "FINE":
      case "FINEST":
      case "INFO":
      case "WARN":
      case "CONFIG":
      case "SEVERE":
      case "OFF":
      case "UNSET":
        solrLogLevel = System.getProperty("cs.solrloglevel", "warn").toUpperCase(Locale.ENGLISH);
        break;
      default:
        solrLogLevel = "WARN";
    }
  }
      
  /**
   * Passes launchHelp=false, so the result is a status or error message rather than a lock file
   * path, or null when a start is already under way.
   */
  public static String startHelp(String docRootDir, String idInfoSystem) {
    return startDocServer(docRootDir, idInfoSystem, false);
  }
  
  /**
   * Returns null when a start is already running, or when launchHelp is set and search is off. It
   * returns an error message on failure, the lock file path when launchHelp is set and search is
   * on, and otherwise STARTED_MESSAGE_PREFIX plus the port. A null idInfoSystem turns search off.
   */
  private static String startDocServer(String docRoot, String idInfoSystem, boolean launchHelp) {
    if (starting) {
      return null;
    }
    starting = true;
    
    // The doc root must exist as a directory before any temp directory or process is created.
    Path docRootPath = Paths.get(docRoot);
    if (!Files.isDirectory(docRootPath))
      return "Documentation root directory '" + docRoot + "' does not exist.";
    
    try
    {
      // Stored in the field because startSolr reads it on another thread and stopDocServer deletes
      // it later.
      tempDir = SystemUtil.getRndTmpDirPath();
    } catch (IOException e1) {
      logAtLevel(LogLevel.ERROR, "Failed to set temporary directory.", e1);
      return "Failed to set temporary directory.";
    }
    
    // Get the paths for the document server root and the temporary directory
    Path tempPath = Paths.get(tempDir);
    
    // The help directory must contain solr/conf, conf and wtpwebapps/docserver.war. Its conf and
    // solr folders are copied into the run directory, whose solr folder later supplies the Solr
    // core configuration.
    Path docRootConf = docRootPath.resolve("help");
    Path runDir = tempPath.resolve("docserver");
    
    if (!copyDocConfigs(docRootConf, runDir))
      return "The help system is not fully installed.";
    
    // Get host name or IP address and the port number
    String docScheme = SystemUtil.getDocScheme();
    String docHost = System.getProperty("cs.dochost", "localhost");
    // Check the configured host name and the host name retrieved from the operating system
    if (!SystemUtil.isValidHostname(docHost) || !SystemUtil.isValidHostname(SystemUtil.getHostName()))
    {
      // Use last resort of the recommended IP address, if any
      String [] ipAddresses = FlStringUtil.strSplit(SystemUtil.getHostAdressExternal(), ',');
      docHost = ipAddresses[ipAddresses.length - 1];
    }
    // Written back so later readers of cs.dochost see the host actually used.
    System.setProperty("cs.dochost", docHost);
    
    String docPortStr = SystemUtil.getDocPort();
    // A port setting that is not all digits, such as an empty string, falls back to the default
    // unsecured port and forces the scheme to http.
    if (!docPortStr.matches("\\d+")) // Port number as digits not defined
    {
      docPortStr = String.valueOf(SystemUtil.getDefaultUnsecureDocPort());
      docScheme = "http";
    }
    int docPort = Integer.parseInt(docPortStr);
    
    // In doc application mode the configured port is used as is. Otherwise findFreePort moves it
    // up to the first port that can be bound.
    boolean docApplication = SystemUtil.isDocApplication();
    if (!docApplication) {
      // Adjust the port number in case the requested port is already in use
      docPort = findFreePort(docPort);
      if (docPort < 0)
        return "Failed to find an available port to start the help system.";
    }
    docPortStr = String.valueOf(docPort);
    // Published so other code reading cs.docport sees the port chosen here.
    System.setProperty("cs.docport", docPortStr);
    
    List<String> zentariaCmdArgs = new ArrayList<>();
    // The base command comes first; every setting below is appended as a flag followed by its
    // value.
    String[] templates = docServerTemplates();
    
    for (String template : templates)
      zentariaCmdArgs.add(template);
    
    // Create the settings directory if it does not already exist
    Path settingsPath = Paths.get(unquotePath(SystemUtil.getHelpSettingsRoot()));
    if (!Files.isDirectory(settingsPath)) {
      try {
        Files.createDirectories(settingsPath);
      } catch (IOException e) {
        return "Failed to create settings directory '" + settingsPath + "'.";
      }
    }
    
    if (docApplication)
    {
      zentariaCmdArgs.add("-docapplication");
      zentariaCmdArgs.add("true");
    }
    
    zentariaCmdArgs.add("-prefsdir");
    zentariaCmdArgs.add(settingsPath.toString());
    
    zentariaCmdArgs.add("-docroot");
    zentariaCmdArgs.add(unquotePath(docRoot));
    
    zentariaCmdArgs.add("-docscheme");
    zentariaCmdArgs.add(docScheme);
    
    zentariaCmdArgs.add("-dochost");
    zentariaCmdArgs.add(docHost);
    
    // An explicit cs.docaddress is passed on unchanged. A localhost host passes "localhost" and
    // gives Solr the loopback address. Any other host passes no -docaddress and gives Solr the
    // wildcard address of the IP version. The address chosen here becomes Solr's SOLR_JETTY_HOST.
    String docAddress = System.getProperty("cs.docaddress");

    boolean ipv6 = "ipv6".equals(SystemUtil.getIPVer());
    if (ipv6)
    {
      zentariaCmdArgs.add("-ipv6");
      zentariaCmdArgs.add("on");
    }
    
    if (docAddress != null)
    {
      zentariaCmdArgs.add("-docaddress");
      zentariaCmdArgs.add(docAddress);
    } else if ("localhost".equals(docHost)) {
      zentariaCmdArgs.add("-docaddress");
      zentariaCmdArgs.add("localhost");
      docAddress = ipv6 ? "::1" : "127.0.0.1";
    } else {
      docAddress = ipv6 ? "::" : "0.0.0.0";
    }
    
    zentariaCmdArgs.add("-docport");
    zentariaCmdArgs.add(docPortStr);
    
    // findPidInfo later looks for pid<port>.txt files in this directory.
    docServerDir = System.getProperty("cs.docserverdir", settingsPath.resolve("docserver").toString());
    zentariaCmdArgs.add("-docserverdir");
    zentariaCmdArgs.add(unquotePath(docServerDir));
    
    zentariaCmdArgs.add("-docserverrundir");
    zentariaCmdArgs.add(runDir.toString());
    zentariaCmdArgs.add("-tmpdir");
    zentariaCmdArgs.add(unquotePath(tempPath.resolve("csdocserver").toString()));
        
    // The locale is passed only outside Java application mode, and only when it differs from
    // en_US.
    if (!SystemUtil.isJavaApplication()) {
      String localeName = FlLocale.getLocaleName();
      if (!"en_US".equals(localeName))
      {
        zentariaCmdArgs.add("-locale");
        zentariaCmdArgs.add(localeName);
      }
    }
    
    if (SystemUtil.isDevelop()) {
      zentariaCmdArgs.add("-develop");
      zentariaCmdArgs.add("on");
    }
    
    ConsolePrinter cPrint = null;
    // In debug mode server and Solr output go to the console. The log file defaults to
    // logs/docserverlog.txt under docServerDir.
    if (isDebugDocServer()) {
      cPrint = new ConsolePrinter(System.out, System.err);
      zentariaCmdArgs.add("-debugdocserver");
      zentariaCmdArgs.add("on");
      
      String defaultLogFile = Paths.get(docServerDir, "logs", "docserverlog.txt").toString();
      String logFilePath = System.getProperty("cs.docserverlogfile", defaultLogFile);
      zentariaCmdArgs.add("-docserverlogfile");
      zentariaCmdArgs.add(unquotePath(logFilePath));
    }
    
    // A new Solr port is picked only when none is held from an earlier start in this JVM. newPort
    // then tells startSolr not to reuse a server already answering on that port.
    boolean newPort = false;
    boolean disableSolr = idInfoSystem == null;
    
    if (solrPort == -1) {
      newPort = true;
      
      if (!disableSolr) {
        solrPort = findFreePort(Integer.valueOf(SystemUtil.getSolrPort()).intValue());
      }
    }
    
    Path solrSupportDir = null;
    if (disableSolr) {
      zentariaCmdArgs.add("-docsearch");
      zentariaCmdArgs.add("off");
    } else {
      // When no free port was found the string is empty. startSolr then does nothing, because it
      // only acts while solrPort is above -1.
      final String solrPortString = "" + (solrPort == -1 ? "" : solrPort);
      final String threadDocAddress = docAddress;
      
      if (solrPort == -1) {
        logMessage(LogLevel.ERROR, "Failed to find an available port to start the Solr server.");
      }
      
      // The support directory is settings/solr/<port>; the lock file, solr.xml and core data all
      // live under it.
      solrSupportDir = settingsPath.resolve(Paths.get("solr", solrPortString));
      final Path solrDir = solrSupportDir;
      final boolean startNewSolr = newPort;
      
      final ProcessRunner.OutputListener printer = cPrint;
      // Solr starts on its own thread, so the documentation server is launched without waiting for
      // it. shutdown lets that thread end once the task finishes.
      ExecutorService executor = Executors.newSingleThreadExecutor();
      executor.execute(new Runnable() {
        public void run() {
          startSolr(printer, tempPath, runDir, solrDir, solrPortString, startNewSolr, docRoot, idInfoSystem, threadDocAddress);
        }
      });
      executor.shutdown();
      
      zentariaCmdArgs.add("-solrport");
      zentariaCmdArgs.add(solrPortString);
      zentariaCmdArgs.add("-solrdatadir");
      // Points the server at <supportDir>/<id>/data, the same directory copyIndexData fills and
      // Solr creates.
      zentariaCmdArgs.add(solrSupportDir.resolve(Paths.get(idInfoSystem, "data")).toString());
    }
    
    ProcessBuilder pb = new ProcessBuilder(zentariaCmdArgs);
    ProcessRunner.sanitizeEnvironment(pb);
    
    final int finalDocPort = docPort;
    
    String returnString;
    
    try {
      Process osProcess = pb.start();
      docServerProcess = new ProcessRunner(osProcess, cPrint);
      // On JVM exit the hook stops the server by the port chosen here. Passing true sends errors
      // to the console rather than the logger.
      Runtime.getRuntime().addShutdownHook(new Thread() {
        public void run() {
          stopDocServer(true, finalDocPort);
        }
      });
    } catch (Exception e) {
      logAtLevel(LogLevel.ERROR, "Failed to start the documentation server.", e);
      returnString = "Failed to start the help system.";
      // A start failure returns early. In debug mode the result also holds the message,
      // the base command and the arguments after the first.
      if (isDebugDocServer()) {
        StringBuilder sb = new StringBuilder(zentariaCmdArgs.get(1));
        for (int i = 2; i < zentariaCmdArgs.size(); i++)
          sb.append(" ").append(zentariaCmdArgs.get(i));

        returnString += "\n\nMessage: " + e.getMessage()
          + "\n\nStart command:\n\n" + FlStringUtil.delimitedString(templates, " ")
          + "\n\nStart parameters:\n\n" + sb.toString();
        
        return returnString;
      }
      return returnString;
    }
    
    logMessage(LogLevel.DEBUG, "Starting documentation server with root directory '" + docRoot + "'.");
    // The port is read through SystemUtil again after cs.docport was set above.
    returnString = STARTED_MESSAGE_PREFIX + SystemUtil.getDocPort();
    
    // The launch path returns <supportDir>/<id>.lck, the lock file startSolr writes and deletes,
    // for waitForLockRelease to poll. With search off it returns null.
    if (launchHelp) {
      logMessage(LogLevel.DEBUG, returnString);
      return disableSolr ? null : solrSupportDir.resolve(new StringBuilder(idInfoSystem).append(".lck").toString()).toString();
    } else {
      return returnString;
    }
  }

  /**
   * Runs on the executor thread. It prepares the Solr home, reuses or starts a server, waits for
   * it, creates the core for idInfoSystem and finally deletes the lock file. Every failure is
   * logged rather than thrown, and search is then unavailable.
   */
  private static void startSolr(final ProcessRunner.OutputListener p, Path tempPath, Path runDir,
                                Path solrDir, String solrPortString, boolean startNewSolr,
                                String docRoot, String idInfoSystem, String docAddress) {

    // Any whitespace in the temp path disables search and sets solrPort to -1, which also makes a
    // later stopSolr a no-op.
    if (tempDir.matches(".*[\\s]+.*")) {
      solrPort = -1;
      logMessage(LogLevel.WARNING, "Temporary directory path contains whitespace characters. Help "
        + "search functionality will not be available in this session.");
      return;
    }

    Authenticator authenticator = null;

    if (solrPort > -1) {
      Path solrServer = solrServerDir();
      Path solrXML = solrDir.resolve("solr.xml");
      // tempPath/solr becomes the Jetty java.io.tmpdir through initSolrEnv.
      Path tempSolrDir = tempPath.resolve("solr");
      if (!Files.isDirectory(tempSolrDir)) {
        try {
          Files.createDirectory(tempSolrDir);
        } catch (IOException e) {
          logMessage(LogLevel.ERROR, "Failed to create temporary directory for Solr server.");
          logMessage(LogLevel.WARNING, "Help search will not be available in this session.");
          return;
        }
      }

      // configureSolrAuth adds entries to the map this creates, so this call must come before it.
      initSolrEnv(solrServer, solrDir, tempSolrDir, docAddress);

      boolean existingXML = Files.exists(solrXML);
      // An existing server is reused only when the port is not new, solr.xml already exists and
      // the port answers like a running server.
      boolean solrRunning = !startNewSolr && existingXML && isDocServerRunning(solrPort);
      Path lockFile = solrDir.resolve(new StringBuilder(idInfoSystem).append(".lck").toString());

      if (!solrRunning) {
        logMessage(LogLevel.DEBUG, "Starting Solr server on port " + solrPortString + ".");
        try {
          // Create solrDir if it doesn't already exist
          if (!Files.isDirectory(solrDir)) {
            Files.createDirectories(solrDir);
          }

          // Create solr.xml if needed
          if (!existingXML) {
            byte[] solrXMLRaw = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?><solr/>".getBytes(StandardCharsets.UTF_8);
            Files.write(solrXML, solrXMLRaw);
          }

          // Written before anything is started. From here on every exit path deletes it, which is
          // what ends waitForLockRelease.
          Files.write(lockFile, idInfoSystem.getBytes());
          // An indexinfo.txt file under <id>/data marks existing index data; without it the data
          // is seeded from another port's directory.
          Path solrCoreConfDir = solrDir.resolve(Paths.get(idInfoSystem, "data", "indexinfo.txt"));

          if (!Files.isRegularFile(solrCoreConfDir)) {
            // Copy index data from the Solr directory of a nearby port, if any
            int solrSourcePort = solrPort;
            Path solrDirParent = solrDir.getParent();
            boolean dataCopied = false;
            // With default 8983, port 8985 tries 8984 and then 8983, and port 8983 tries 8984
            // through 8993. A port below the default copies nothing. An IOException from
            // copyIndexData reaches the catch below and aborts the start.
            if (solrPort > SystemUtil.getDefaultSolrPort()) {
              while (!dataCopied && solrSourcePort-- > SystemUtil.getDefaultSolrPort()) {
                dataCopied = copyIndexData(solrDirParent, solrDir, solrSourcePort, idInfoSystem);
              }
            } else if (solrPort == SystemUtil.getDefaultSolrPort()) {
              while (!dataCopied) {
                solrSourcePort++;
                if (solrSourcePort > solrPort + 10) {
                  break;
                }
                dataCopied = copyIndexData(solrDirParent, solrDir, solrSourcePort, idInfoSystem);
              }
            }
          }
          // Returns null when no security.json is installed; the authenticator is used only by
          // pingSolrCore.
          authenticator = configureSolrAuth(solrDir, idInfoSystem);
          List<String> commandBits = new ArrayList<String>();
          // Runs the Solr script's start command on the chosen port, with solrServer as -d and
          // solrDir for both -s and -t.
          commandBits.add(solrScriptPath());
          commandBits.add("start");
          commandBits.add("-p");
          commandBits.add(solrPortString);
          commandBits.add("-d");
          commandBits.add(solrServer.toString());
          commandBits.add("-s");
          commandBits.add(solrDir.toString());
          commandBits.add("-t");
          commandBits.add(solrDir.toString());
          ProcessBuilder solrPB = new ProcessBuilder(commandBits);
          solrPB.environment().putAll(getSolrEnv());

          Process solrProc = solrPB.start();
          // Kept so stopSolr can destroy it.
          solrProcess = new ProcessRunner(solrProc, p);
        } catch (Throwable e) {
          logMessage(LogLevel.ERROR, "An error occurred when starting the Solr server: "
            + e.getMessage());
          logMessage(LogLevel.WARNING, "Help search will not be available in this session.");
          deleteQuietly(lockFile);
          return;
        }
      }

      if (!solrRunning) {
        // Up to 45 checks one second apart. The assignment inside the condition leaves solrRunning
        // true only if a check succeeded.
        int timeSpent = 0;
        int timeLimit = 45;
        while (timeSpent++ < timeLimit) {
          if (solrRunning = isDocServerRunning(solrPort)) {
            break; // Server is running
          }
          logMessage(LogLevel.DEBUG, "Waiting " + timeSpent * DEFAULT_FLAG + " second(s) for Solr server to start.");
          try {
            Thread.sleep(1000);
          } catch (InterruptedException e) {
            // Ignore
          }
        }
      }

      if (solrRunning) {
        // The pid is looked up once the server answers; on macOS it stays null, so stopSolr relies
        // on the stop script.
        solrCoreName = findSolrPid(solrPortString);

        try {
          logMessage(LogLevel.DEBUG, "Creating Solr core for doc root '" + docRoot + "'.");
          List<String> commandBits = new ArrayList<String>();
          commandBits.add(solrScriptPath());
          commandBits.add("create_core");
          commandBits.add("-p");
          commandBits.add(solrPortString);
          commandBits.add("-c");
          commandBits.add(idInfoSystem);
          // The core configuration comes from runDir/solr, which copyDocConfigs filled from the
          // help directory.
          Path confDir = runDir.resolve("solr");
          commandBits.add("-d");
          commandBits.add(confDir.toString());
          ProcessBuilder solrCoreCreatePB = new ProcessBuilder(commandBits);
          solrCoreCreatePB.environment().putAll(getSolrEnv());

          Process solrCoreCreateProc = solrCoreCreatePB.start();
          new ProcessRunner(solrCoreCreateProc, p);

          int timeLimit = 30; // Solr core creation attempt time limit in seconds
          int timeSpent = 0;
          boolean status;
          // The ping runs before the counter test, so there are at most 31 pings with 30 sleeps
          // between them, and status holds the last ping's result.
          while (!(status = pingSolrCore(solrPort, idInfoSystem, authenticator)) && timeSpent++ < timeLimit) {
            try {
              Thread.sleep(1000);
            } catch (InterruptedException e) {
              // Ignore
            }
          }

          if (status) {
            // Wait for the Solr core to be configured
            while (!hasSolrCoreConfig(solrDir, idInfoSystem)) {
              try {
                Thread.sleep(1000);
              } catch (InterruptedException e) {
                // Ignore
              }
            }
            logMessage(LogLevel.DEBUG, "Solr core for doc root '" + docRoot + "' successfully created.");
          } else {
            // The finally block still deletes the lock file on this path.
            return;
          }
        } catch (Throwable e) {
          logMessage(LogLevel.ERROR, "An error occurred while creating a Solr core for doc root '" +
            docRoot + "': " + e.getMessage());
          logMessage(LogLevel.WARNING, "Help search will not be available in this session.");
          return;
        } finally {
          // Deleting the lock here on success, failure or early return releases
          // waitForLockRelease.
          deleteQuietly(lockFile);
        }
      } else {
        // The server never answered, so the lock is released here before the timeout is reported.
        deleteQuietly(lockFile);
      }

      if (!solrRunning) {
        logMessage(LogLevel.ERROR, "Timeout occurred while starting a Solr server for doc root '" +
          docRoot + "'.");
        logMessage(LogLevel.WARNING, "Help search will not be available in this session.");
      }
    }
  }

  /**
   * Errors are ignored; a lock that cannot be deleted only leaves waitForLockRelease polling.
   */
  private static void deleteQuietly(Path lockFile) {
    if (Files.exists(lockFile)) {
      try {
        Files.delete(lockFile);
      } catch (IOException e) {
        // Ignore
      }
    }
  }

  /**
   * The source is <parent>/<port>/<id>. Its conf and data folders are copied, with attributes,
   * only when data/indexinfo.txt exists there; otherwise it returns false. Copy errors propagate
   * to the caller.
   */
  private static boolean copyIndexData(Path solrDirParent, Path solrDir, int solrSourcePort,
                                       String idInfoSystem) throws IOException {
    Path sourceSolrDir = solrDirParent.resolve(Paths.get(String.valueOf(solrSourcePort), idInfoSystem));
    if (Files.isRegularFile(sourceSolrDir.resolve(Paths.get("data", "indexinfo.txt")))) {
      FileUtils.copyDirectory(sourceSolrDir.resolve("conf"), solrDir.resolve(Paths.get(idInfoSystem, "conf")), StandardCopyOption.COPY_ATTRIBUTES);
      FileUtils.copyDirectory(sourceSolrDir.resolve("data"), solrDir.resolve(Paths.get(idInfoSystem, "data")), StandardCopyOption.COPY_ATTRIBUTES);
      return true;
    } else {
      return false;
    }
  }

  /**
   * If <CsRoot>/ext/solr/security.json exists, a security config with a fixed user and a password
   * derived from idInfoSystem is written into coreDir. Basic-auth variables go into solrEnv and
   * the matching authenticator is returned. Otherwise any security.json in coreDir is removed and
   * null is returned. IOExceptions are logged and give null.
   */
  private static Authenticator configureSolrAuth(Path coreDir, String idInfoSystem) {
    Authenticator authenticator = null;

    try {
      final String solrSecurityFile = "security.json";
      Path securityJSONSource = solrHomeDir().resolve(solrSecurityFile);
      if (Files.exists(securityJSONSource)) {
        final String transformedPassword = SolrSecurityConfig.transformSecret(idInfoSystem);
        SolrSecurityConfig.writeConfig(coreDir, securityJSONSource, "cshelpsolruser", idInfoSystem);

        // Set the environment variables required for basic authentication
        solrEnv.put("SOLR_AUTH_TYPE", "basic");
        // Passes the user and transformed password to Solr as -Dbasicauth=user:password.
        solrEnv.put("SOLR_AUTHENTICATION_OPTS", new StringBuilder("-Dbasicauth=cshelpsolruser:").append(transformedPassword).toString());

        // Create authenticator for requests to the Solr server
        authenticator = new java.net.Authenticator() {
         protected PasswordAuthentication getPasswordAuthentication() {
          return new PasswordAuthentication("cshelpsolruser", transformedPassword.toCharArray());
         }
        };
      } else {
        Files.deleteIfExists(coreDir.resolve(solrSecurityFile));
      }
    } catch (IOException ioe) {
      logAtLevel(LogLevel.ERROR, "An error occurred when initializing Solr security.", ioe);
    }

    return authenticator;
  }

  /**
   * findPidInfo gives "pid@second line@port". The return value is the second line as a number,
   * read by controlDocServer as a Solr port: 0 when the pid file had one line, -1 when nothing was
   * stopped. RuntimeExceptions are reported and also give -1.
   */
  private static int stopDocServer(boolean shutdownHook, int docServerPort) {
    String stopResult = null;
    String[] stopInfo = null;
    boolean stopped = false;
    try {
      stopResult = findPidInfo(docServerPort);
      if (stopResult != null) {
        // Documentation server process was found. Stop it
        stopInfo = stopResult.split("@");
        stopped = killProcess(stopInfo[0], shutdownHook);
        if (stopped) {
          logMessage(LogLevel.DEBUG, "Stopped documentation server running at port "
            + stopInfo[2] + ".");
        } else {
          logMessage(LogLevel.WARNING, "Failed to stop documentation server running at port "
            + stopInfo[2] + ".");
        }
      } else if (docServerProcess != null && SystemUtil.isWindows()) {
        docServerProcess.destroy();
      }

      // Clean temp dir
      if (tempDir != null) {
        File tempDirDelete = new File(tempDir);
        deleteSolrDirectory(tempDirDelete);
      }
    } catch (RuntimeException e) {
      if (shutdownHook) {
        printDebugTrace(e, "An error occurred while stopping the documentation server in the shutdown hook.");
      } else {
        logAtLevel(LogLevel.ERROR, "An error occurred while stopping the documentation server.", e);
      }
    }

    return stopped && stopInfo != null ? Integer.parseInt(stopInfo[1]) : -1;
  }

  /**
   * A port of -1 scans docServerDir for a pid file; any other port reads pid<port>.txt directly.
   * The file is read, then deleted if writable, so the same server is not found twice. Returns
   * "pid@second line@port", or null when no readable file gives a pid.
   */
  private static String findPidInfo(int serverPort) {
    String pidCommandResultString = null;
    String pidCommandResultExitCode = null;
    Path pidFile = null;
    boolean findGoodPort = serverPort == -1;

    if (findGoodPort) {
      String docPortStr = SystemUtil.getDocPort();
      int defaultPort = docPortStr.matches("\\d+") ? Integer.parseInt(docPortStr) : SystemUtil.getDefaultUnsecureDocPort();

      // Only files directly in docServerDir whose names match pid<digits>.txt are considered.
      try (Stream<Path> pidFileStream = Files.walk(Paths.get(docServerDir), 1)) {
        Path[] allPidFiles = pidFileStream
          .filter(x -> x.getFileName().toString().matches("pid[\\d]+\\.txt"))
          .<Path>toArray(Path[]::new);
        // Files are visited in reverse of walk order.
        for (int i = allPidFiles.length; --i >= 0;) {
          pidFile = allPidFiles[i];
          String pidFileName = pidFile.getFileName().toString();
          // Strips "pid" and ".txt", so pid8081.txt gives 8081.
          serverPort = Integer.valueOf(pidFileName.substring(3, pidFileName.length() - 4));

          // With default port 8080, pid8250.txt is skipped and left in place. pid8081.txt is
          // chosen if 8081 is still bound, since findFreePort then returns a higher port. A file
          // whose port is free is deleted.
          if (serverPort - defaultPort > 100) {
            pidFile = null;
            continue;
          } else if (findFreePort(serverPort) - serverPort > 0) {
            break;
          } else {
            Files.delete(pidFile);
          }
        }
      } catch (IOException e) {
        logMessage(LogLevel.ERROR, "An error occurred when reading PID info file '"
            + pidFile + "': " + e.getMessage());
      }
    } else {
      pidFile = Paths.get(docServerDir, "pid" + serverPort + ".txt");
    }

    if (pidFile != null && Files.isReadable(pidFile)) {
      try {
        String[] fileContents;
        try (Stream<String> pidLines = Files.lines(pidFile)) {
          fileContents = pidLines.<String>toArray(String[]::new);
        }
        // The pid is the part of the first line before any '@'; a missing second line defaults to
        // "0".
        pidCommandResultString = fileContents.length > 0 ? fileContents[0].split("@")[0] : null;
        pidCommandResultExitCode = fileContents.length > 1 ? fileContents[1] : "0";

        if (Files.isWritable(pidFile)) {
          Files.delete(pidFile);
        }
      } catch (IOException | SecurityException i) {
        logMessage(LogLevel.ERROR, "An error occurred when reading PID info file '"
            + pidFile + "': " + i.getMessage());
      }
    }

    return pidCommandResultString != null
        ? pidCommandResultString + '@' + pidCommandResultExitCode + '@'
        + serverPort
        : null;
  }
  
  /**
   * After deleting the directory, its parent is removed too when nothing else is left in it.
   */
  private static void deleteSolrDirectory(File fileDirectory)
  {
    SystemUtil.deleteDirectory(fileDirectory, true);
    
    //Attempt to delete parent directory too, if there are no files in it
    File parentDir = fileDirectory.getParentFile();
    File[] subs = parentDir.listFiles();
    if (subs != null && parentDir.isDirectory() && subs.length == 0) {
      SystemUtil.deleteDirectory(parentDir, true);
    }
  }
  
  /**
   * Loopback for the configured IP version unless cs.docaddress is set; controlDocServer uses it
   * to build the Solr environment for stopping.
   */
  private static String defaultDocAddress() {
    return System.getProperty("cs.docaddress", "ipv6".equals(SystemUtil.getIPVer()) ? "::1" : "127.0.0.1");
  }

  /**
   * Lists sockets with netstat -aon on Windows or ss -lpt elsewhere, with a 5-second timeout, then
   * scans for a line containing ":<port> ", for example ":8983 ". Returns the pid found there, or
   * null on macOS, on failure or with no match.
   */
  private static String findSolrPid(String solrPortString) {
    if (SystemUtil.isMacOSXClient()) {
      return null;
    } else {
      String pidCommandResultString = null;
      boolean isWindows = SystemUtil.isWindows();
      try {
        ProcessRunner.ProcessResult pr = null;
        if (isWindows) {
          pr = ProcessRunner.runCommand("netstat", 5, new String[] {"-aon"});
        } else {
          pr = ProcessRunner.runCommand("ss", 5, new String[] {"-lpt"});
        }
        String errorOut = pr.getStderr();
        if (errorOut.length() > 0) {
          logMessage(LogLevel.ERROR, "An error occurred when trying to retrieve the "
            + "process ID for the Solr server running on port " + solrPortString + ": " + errorOut);
        }
        pidCommandResultString = pr.getStdout();
      } catch (TimeoutException e) {
        logAtLevel(LogLevel.ERROR, "Timeout occurred when trying to retrieve the "
          + "process ID for the Solr server running on port " + solrPortString + ".", e);
      } catch (Throwable e) {
        if (isWindows) {
          logAtLevel(LogLevel.ERROR, "Failed to retrieve process ID for the Solr server "
            + "running on port " + solrPortString + ".", e);
        } else {
          // Only debug log this on non-Windows platforms
          logMessage(LogLevel.DEBUG, "Failed to retrieve process ID for the Solr server "
            + "running on port " + solrPortString + ": " + e.getMessage());
        }
      }
      
      if (FlStringUtil.isNullOrEmpty(pidCommandResultString)) {
        return null;
      }

      String[] pidCommandResultStrings = pidCommandResultString.split("\n");
      for (String pidLine : pidCommandResultStrings) {
        if (pidLine.contains(':' + solrPortString + ' ')) {
          if (isWindows) {
            /*
             * For Windows, take the PID from the last column of a listening TCP line of the
             * netstat output
             */
            if (pidLine.contains("TCP ") && pidLine.contains(":0 ")) {
              String[] pidLineContents = FlStringUtil.strSplit(pidLine, ' ');
              int contentLength = pidLineContents.length;
              if (contentLength > 0 && pidLineContents[contentLength - 1].matches("[\\d]+")) {
                return pidLineContents[contentLength - 1];
              }
            }
          } else {
            /*
             * Otherwise, take the PID from the pid=[PID] entry of the ss output
             */
            Matcher matcher = pidPattern.matcher(pidLine);
            if (matcher.find()) {
              return matcher.group(1);
            }
          }
        }
      }

      return null;
    }
  }

  private static boolean hasSolrCoreConfig(Path solrDir, String idInfoSystem) {
    Path configFile = solrDir.resolve(Paths.get(idInfoSystem, "conf", "solrconfig.xml"));
    return Files.isRegularFile(configFile);
  }

  /**
   * Forcibly kills pid with taskkill /F or kill -9, each run limited to 60 seconds, and repeats
   * while stderr is not empty. Tracing the counter gives at most three runs, and only the second
   * run's error is reported. Returns true when the last run wrote nothing to stderr; a timeout
   * returns false.
   */
  private static boolean killProcess(String pid, boolean debuggerTermination) {
    try {
      String pidCommandResultString = null;
      int tmpCounter = 0;
      int timeOut = 60;
      do {
        ProcessRunner.ProcessResult pr;
        if (SystemUtil.isWindows()) {
          // Windows: taskkill /F /PID [pid]
          pr = ProcessRunner.runCommand("taskkill", timeOut, new String[] {"/F", "/PID", pid});
        } else {
          // Otherwise: kill -9 [pid]
          pr = ProcessRunner.runCommand("kill", timeOut, new String[] {"-9", pid});
        }
        pidCommandResultString = pr.getStderr();
        if (pidCommandResultString.length() > 0 && tmpCounter == 1) {
          String errorMessage = "An error occurred when killing the process " + pid + ": "
            + pidCommandResultString;
          if (debuggerTermination) {
            System.err.println(errorMessage);
          } else {
            logMessage(LogLevel.ERROR, errorMessage);
          }
        }
      } while (pidCommandResultString.length() > 0 && tmpCounter++ < 2);

      if (pidCommandResultString.length() == 0) {
        return true;
      } else {
        return false;
      }

    } catch (TimeoutException e) {
      if (debuggerTermination) {
        printDebugTrace(e, "Timeout occurred when killing the process " + pid + ".");
      } else {
        logAtLevel(LogLevel.ERROR, "Timeout occurred when killing the process " + pid + ".", e);
      }
      return false;
    }
  }

  /**
   * Writes the messages, the localized error and the stack trace to stderr only when cs.loglevel
   * matches error, debug or warning.
   */
  private static void printDebugTrace(Exception e, String... errMsgs) {
    String logType = System.getProperty("cs.loglevel");
    if (FlStringUtil.contains(new String[] {"error", "debug", "warning"}, logType)) {
      for (String str : errMsgs)
        System.err.println(str);
      System.err.println(FlLocale.getErrorString(e.getMessage()));
      for (StackTraceElement sTE : e.getStackTrace())
        System.err.println(sTE.toString());
    }
  }

  /**
   * Does nothing and returns false while solrPort is -1. Otherwise it returns true only when the
   * stop succeeded, and the finally block always resets solrPort and solrCoreName.
   */
  public static boolean stopSolr() {
    if (solrPort > -1) {
      int tmpCounter = 0; // 0 on success
      try {
        // When the installation path contains whitespace, first try to forcibly kill the Solr server process
        if (solrCoreName == null || !SystemUtil.getCsRoot().contains(" ") || !killProcess(solrCoreName, false))
        {
          // Shut down Solr using the Solr stop script
          List<String> commandBits = new ArrayList<>();
          commandBits.add(solrScriptPath());
          commandBits.add("stop");
          commandBits.add("-p");
          commandBits.add(String.valueOf(solrPort));
          ProcessBuilder solrPB = new ProcessBuilder(commandBits);
          solrPB.environment().putAll(getSolrEnv());
          try {
            // This local shadows the field. The stop script gets up to 5 seconds, and only an
            // exited process with exit value 0 counts as success.
            Process solrProcess = solrPB.start();
            new ProcessRunner(solrProcess, null);
            int timeLimit = 5;
            int timeSpent = 0;
            while (timeSpent++ < timeLimit && solrProcess.isAlive()) {
              try {
                Thread.sleep(1000);
              } catch (InterruptedException e) {
              }
            }
            // Check exit value to determine whether process stopped successfully
            tmpCounter = !solrProcess.isAlive() && solrProcess.exitValue() == 0 ? 0 : 1;
          } catch (IOException e) {
            tmpCounter = 1;
            logAtLevel(LogLevel.ERROR, "An error occurred while stopping the Solr server on port "
              + solrPort + ".", e);
          }
        }

        // A failed stop script falls back to killing the pid found at startup.
        if (tmpCounter != 0 && solrCoreName != null) {
          // The stop script failed, so forcibly kill the Solr server process
          tmpCounter = killProcess(solrCoreName, false) ? 0 : 1;
        }

        // This is the field holding the process that started Solr, not the stop script's process.
        if (solrProcess != null) {
          // Destroy the tracked Solr process
          solrProcess.destroy();
        }
        return tmpCounter == 0;

      }  catch (Throwable e) {
        tmpCounter = 1;
        logAtLevel(LogLevel.ERROR, "Failed to stop the Solr server on port " + solrPort + ".", e);
      } finally {
        if (tmpCounter != 0) {
          logMessage(LogLevel.ERROR, "Gave up attempts to stop Solr server running on port "
            + solrPort + ".");
        } else {
          logMessage(LogLevel.DEBUG, "Stopped Solr server running on port " + solrPort + ".");
        }
        solrPort = -1;
        solrCoreName = null;
      }
    }
    return false;
  }

  /**
   * Pings /solr/<id>/admin/ping with the authenticator. A failed request returns the exception
   * message from fetchText, which does not contain the OK status.
   */
  private static boolean pingSolrCore(int solrPort, String idInfoSystem, Authenticator authenticator) {
    String result = fetchText("http://localhost:" + solrPort + "/solr/" + idInfoSystem + "/admin/ping", authenticator);
    return result.contains("\"status\":\"OK\"");
  }

  /**
   * Reads the integer status from the core status XML; a missing or non-numeric value gives -1.
   */
  static int getSolrCoreStatus(int solrPort, String idInfoSystem) {
    // XPath expression: /response/lst/int[@name=\'status\']
    String requestString = "http://localhost:" + solrPort + "/solr/admin/cores?action=status&indexInfo=false&core=" + idInfoSystem;
    Document responseXML = fetchXmlDocument(requestString);
    if (responseXML != null) {
      Element[] lstNode = XmlUtils.selectElements(responseXML, "/response/lst/int[@name='status']");
      if (lstNode.length > 0) {
        String result = lstNode[0].getTextContent();
        if (result.matches("[\\d]+"))
          return Integer.valueOf(result);
      }
    }
    return -1;
  }

  /**
   * True when the reload response XML has status 0. Only when no XML document comes back does it
   * retry with the authenticator and look for "status":0 in the text.
   */
  static boolean reloadSolrCore(int solrPort, String idInfoSystem, Authenticator authenticator) {
    String requestString = "http://localhost:" + solrPort + "/solr/admin/cores?action=reload&core=" + idInfoSystem;

    // XPath expression: /response/lst/int[@name=\'status\']
    Document responseXML = fetchXmlDocument(requestString);
    if (responseXML != null) {
      Element[] lstNode = XmlUtils.selectElements(responseXML, "/response/lst/int[@name='status']");
      if (lstNode.length > 0) {
        return "0".equals(lstNode[0].getTextContent());
      }
    } else {
      // Fall back to checking the status in the text response
      String errCheck = "\"status\":0,";
      String result = fetchText(requestString, authenticator);
      return result.contains(errCheck);
    }

    return false;
  }
  
  /**
   * Also used to probe the Solr port. It is true only when the response begins with the HTML
   * doctype; a failed request returns an error message, which gives false.
   */
  private static boolean isDocServerRunning(int serverPort) {
    String urlString = "http://localhost:" + serverPort;
    String response = fetchText(urlString, null);
    return response.startsWith("<!DOCTYPE html PUBLIC");
  }
  
  /**
   * Adds wt=xml when absent, so "...core=x" becomes "...core=x&wt=xml". On an exception it parses
   * an <error> document built from the exception message instead.
   */
  private static Document fetchXmlDocument(String requestString) {
    String responseXML = "";
    try {
      if (!requestString.contains("wt=xml")) {
        requestString += requestString.contains("?") ? "&wt=xml" : "?wt=xml";
      }
      responseXML = LocalFileService.getSecondaryInstance().readFileChunk(requestString, TIMEOUT_MS);
    } catch (Throwable e) {
      // Get XML as well if there is an exception
      return XmlUtils.readDocumentFromString("<error>" + e.getMessage() + "</error>");
    }
    
    return XmlUtils.readDocumentFromString(responseXML);
  }
  
  /**
   * Never throws; on failure the exception message is returned as the text.
   */
  private static String fetchText(String requestString, Authenticator authenticator) {
    String responseText = "";
    try {
      responseText = LocalFileService.readUrlContent(requestString, authenticator, TIMEOUT_MS, true);
    } catch (Throwable e) {
      responseText = e.getMessage();
    }
    
    return responseText;
  }
  
  private static String escapeDocPath(String docPath) {
    return SystemUtil.escapePath(docPath);
  }
  
  private static String unquotePath(String quotedPath) {
    return SystemUtil.unQuote(quotedPath);
  }
  
  private static String[] docServerTemplates() {
    return CommandLineUtil.getZentariaCommand("docserver");
  }
  
  /**
   * An empty port setting passes -1, which makes findPidInfo scan for pid files.
   */
  public static void stopHelp() {
    int docPort = "".equals(SystemUtil.getDocPort()) ? -1 : Integer.parseInt(SystemUtil.getDocPort());
    
    controlDocServer(false, docPort);
    starting = false;
  }
  
  public static boolean isDebugDocServer() {
    return System.getProperty("cs.debugdocserver", "off").equals("on");
  }
  
  /**
   * Probes each port from startPort by opening and closing an SSL server socket. If 8080 is busy
   * and 8081 is free, the result is 8081; after MAX_PORT_ATTEMPTS failures the result is -1.
   */
  private static int findFreePort(int startPort) {
    int curPort = startPort;
    int attemptCount = 0;
    while (attemptCount < MAX_PORT_ATTEMPTS) {
      try {
        ServerSocket serverSocket = SSLServerSocketFactory.getDefault().createServerSocket(curPort);
        serverSocket.close();
        serverSocket = null;
        return curPort;
      } catch (IOException ignored) {
        // Try the next port number
        curPort++;
        attemptCount++;
      }
    }
    return -1;
  }
  
  /**
   * Solr is installed under <CsRoot>/ext/solr, with its server at solr/server and its scripts in
   * solr/bin.
   */
  private static Path solrHomeDir() {
    return Paths.get(SystemUtil.getCsRoot(), "ext", "solr");
  }
  
  private static Path solrServerDir() {
    return solrHomeDir().resolve(Paths.get("solr", "server"));
  }
  
  private static String solrScriptPath() {
    Path binDir = solrHomeDir().resolve(Paths.get("solr", "bin"));
    return SystemUtil.isWindows ? binDir.resolve("solr.cmd").toString() : binDir.resolve("solr").toString();
  }
  
  /**
   * Replaces solrEnv with a fresh map on each call, so auth entries from an earlier
   * configureSolrAuth are dropped. solrTemp is null when the map is built only for stopping.
   */
  private static void initSolrEnv(Path solrServer, Path solrDir, Path solrTemp, String docAddress) {
    solrEnv = createSolrEnvMap();

    solrEnv.put("SOLR_SERVER_DIR", escapeDocPath(solrServer.toString()));
    solrEnv.put("SOLR_LOGS_DIR", escapeDocPath(solrDir.resolve("logs").toString()));
    if (solrTemp != null) {
      solrEnv.put("SOLR_JETTY_ADDL_CONFIG", new StringBuilder("-Djava.io.tmpdir=").append(escapeDocPath(solrTemp.toString())).toString());
    }
    solrEnv.put("SOLR_JETTY_HOST", docAddress);
    solrEnv.put("SOLR_ADDL_ARGS", new StringBuilder("-Djetty.host=").append(docAddress).toString());
  }
  
  /**
   * Callers copy this view into a process environment with putAll.
   */
  private static Map<String, String> getSolrEnv() {
    return Collections.unmodifiableMap(solrEnv);
  }
  
  private static Map<String, String> createSolrEnvMap() {
    Map<String, String> envMap = new HashMap<String, String>();
    // Uses cs.solrjavahome when set, otherwise the running JVM's java.home.
    envMap.put("SOLR_JAVA_HOME", escapeDocPath(System.getProperty("cs.solrjavahome", System.getProperty("java.home"))));
    envMap.put("SOLR_LOG_LEVEL", solrLogLevel);
    envMap.put("SOLR_REQUESTLOG_ENABLED", "false");
    envMap.put("LOG4J_FORMAT_MSG_NO_LOOKUPS", "true");

    // On Windows, put the system32 entries first in the path
    if (SystemUtil.isWindows()) {
      envMap.put("PATH", windowsPathOrder());
    }

    return envMap;
  }

  /**
   * Moves PATH entries ending in windows/system32 to the front and keeps the relative order within
   * both groups. For example, "C:\tools;C:\windows\system32" becomes
   * "C:\windows\system32;C:\tools".
   */
  private static String windowsPathOrder() {
    String[] entries = System.getenv("PATH").split(File.pathSeparator);
    List<String> startOfPath = new ArrayList<>();
    List<String> otherPathEntries = new ArrayList<>();
    Path system32 = Paths.get("windows", "system32");
    for (String entry : entries) {
      if (Paths.get(entry).endsWith(system32)) {
        startOfPath.add(entry);
      } else {
        otherPathEntries.add(entry);
      }
    }
    startOfPath.addAll(otherPathEntries);
    return String.join(File.pathSeparator, startOfPath);
  }
  
  public static boolean prepareDocWorkingDir(String docRoot, String docWorkingDir) {
    return copyDocConfigs(Paths.get(docRoot), Paths.get(docWorkingDir));
  }
  
  /**
   * Returns false when the doc root lacks the required layout or a copy fails. Otherwise conf and
   * solr are copied into the working directory.
   */
  private static boolean copyDocConfigs(Path docRoot, Path docWorkingDir) {
    if (!isValidDocRoot(docRoot))
      return false;
    
    try {
      FileUtils.copyDirectory(docRoot.resolve("conf"), docWorkingDir.resolve("conf"));
      FileUtils.copyDirectory(docRoot.resolve("solr"), docWorkingDir.resolve("solr"));
    } catch (IOException ioe) {
      logAtLevel(LogLevel.ERROR, "Failed to create working directory for documentation server.", ioe);
      return false;
    }
    
    return true;
  }
  
  /**
   * A doc root is valid only with solr/conf and conf directories and a wtpwebapps/docserver.war
   * file.
   */
  private static boolean isValidDocRoot(Path docRootPath) {
    if (!Files.isDirectory(docRootPath.resolve(Paths.get("solr", "conf")))) {
      return false;
    }
    if (!Files.isDirectory(docRootPath.resolve("conf"))) {
      return false;
    }
    if (!Files.isRegularFile(docRootPath.resolve(Paths.get("wtpwebapps", "docserver.war")))) {
      return false;
    }
    return true;
  }
  
  public static boolean isStarting() {
    return starting;
  }
  
  private static void logMessage(LogLevel logLevel, String msg) {
    logAtLevel(logLevel, msg, null);
  }
  
  /**
   * In Java application mode messages go to the console, with debug shown only when the doc server
   * debug setting is on; otherwise they go to FlLogger. The exception is passed on only for
   * errors, and levels not listed here are not output.
   */
  private static void logAtLevel(LogLevel logLevel, String msg, Throwable e) {
    boolean javaApplication = SystemUtil.isJavaApplication();
    switch (logLevel) {
      case ERROR:
        if (javaApplication)
          System.err.println(msg);
        else
          FlLogger.error(msg, e);
        break;
        
      case WARNING:
        if (javaApplication)
          System.out.println("WARNING: " + msg);
        else
          FlLogger.warning(msg);
        break;
        
      case INFO:
        if (javaApplication)
          System.out.println(msg);
        else
          FlLogger.info(msg);
        break;
        
      case DEBUG:
        if (javaApplication) {
          if (HelpServer.isDebugDocServer()) {
            System.out.println(msg);
          }
        } else {
          FlLogger.debug(msg);
        }
        break;
    }
  }
  
  /**
   * The doc root's key names the Solr core directory. Each pass stops one documentation server. A
   * result of 0 means it had no Solr port; a positive result is a Solr port, whose server is
   * stopped when settings/solr/<port>/<key> exists. With killServer set, passes repeat while
   * something was stopped, so pid files with 8984 and then nothing take two passes.
   */
  public static void controlDocServer(boolean killServer, int docServerPort) {
    final String docKeyString = SolrSecurityConfig.getKeyForName(SystemUtil.getDocRoot());
    
    Path settingsPath = Paths.get(unquotePath(SystemUtil.getHelpSettingsRoot()));
    // Returns without doing anything when no docserver directory exists, since there can be no pid
    // files.
    docServerDir = System.getProperty("cs.docserverdir", settingsPath.resolve("docserver").toString());    
    if (!Files.isDirectory(Paths.get(docServerDir))) {
      return;
    }
    
    boolean docPortClear;
    boolean docStopped;
    do {
      docStopped = false;
      solrPort = stopDocServer(false, killServer ? -1 : docServerPort);
      docPortClear = solrPort == 0;

      if (!docPortClear && (docStopped = solrPort > -1)) {
        Path solrDirPath = settingsPath.resolve(Paths.get("solr", String.valueOf(solrPort)));
        if (Files.isDirectory(solrDirPath.resolve(docKeyString))) {
          // Stop the Solr server belonging to the stopped documentation server
          initSolrEnv(solrServerDir(), solrDirPath, null, defaultDocAddress());
          docStopped = stopSolr();
        }
      }
    } while (killServer && (docPortClear || docStopped));
  }
  
  /**
   * With search on, the doc root's key is the Solr core id, and this returns only once the lock
   * file written by startSolr no longer exists. With search off it returns as soon as the server
   * is started.
   */
  public static void launchHelp() {
    String docRoot = SystemUtil.getDocRoot();
    
    if (SystemUtil.enableHelpSearch())
    {
      String docLockFile = startDocServer(docRoot, SolrSecurityConfig.getKeyForName(docRoot), true);      
      waitForLockRelease(docLockFile);
    }
    else
    {
      startDocServer(docRoot, null, true);
    }
  }
  
  /**
   * Polls every 200 ms; a null path returns at once.
   */
  private static void waitForLockRelease(String docLockFile) {
    // Wait until lck file has been deleted
    while (docLockFile != null && new java.io.File(docLockFile).exists()) {
      try {
        Thread.sleep(200);
      } catch (InterruptedException e) {
      }
    }
  }
  
  public static void handleArgs(String[] args) {
    if (args.length > 0) {
      handleCommand(args);
    }
  }
  
  /**
   * "start" launches help. "stop" takes an optional "all" or a port number; any other second
   * argument stops by pid file scan. Unknown commands return false. After a known command the
   * current process is force-killed by its own pid, so true is returned only if that kill does not
   * take effect.
   */
  public static boolean handleCommand(String[] args) {
    switch (args[0].toLowerCase(java.util.Locale.ENGLISH)) {
      case "start":
        launchHelp();
        break;
        
      case "stop":
        boolean killAll = false;
        int docServerPort = -1;
        if (args.length > 1) {
          switch (args[1].toLowerCase(java.util.Locale.ENGLISH)) {
            case "all":
              killAll = true;
              break;
              
            default:
              if (args[1].matches("[\\d]+"))
                docServerPort = Integer.parseInt(args[1]);
          }
        }
        controlDocServer(killAll, docServerPort);
        break;
        
      default:
        return false;
    }
    killProcess(String.valueOf(SystemUtil.getCurrentPid()), false);
    return true;
  }
  
}
