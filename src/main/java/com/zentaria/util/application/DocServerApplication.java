/*
 * Configures and launches the documentation server from the command line. main turns the arguments
 * into system properties, then either prints help, prints version text, or calls startServer.
 * startServer checks the doc root and the Solr precondition, then derives the run, temp, settings
 * and Solr data directories. It records host, scheme, port and bind address as system properties,
 * writes a pid file, and finally passes a single "start" argument to the inherited startBootstrap.
 * State is shared almost entirely through System properties, and every one of them is set before
 * startBootstrap is called.
 */
package com.zentaria.util.application;

import com.zentaria.systemutils.SystemUtil;
import com.zentaria.util.classes.FlStringList;
import com.zentaria.util.docs.HelpServer;
import com.zentaria.util.docs.SolrSecurityConfig;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.Policy;
import java.util.List;

public class DocServerApplication extends ServerApplication {
    
    @Override
    public void doDisplayHelp(StringWriter stringWriter) {
	// The PrintWriter appends to the caller's StringWriter, which may already hold text from
	// CommandLineArgs.buildHelpText, so the whole buffer is printed at the end. Closing a
	// StringWriter has no effect on its contents, so toString still works after close.
	PrintWriter p = new PrintWriter(stringWriter);
	p.println("Documentation Server arguments:");
	p.println();
	p.println("   start|stop [<port>|all]");
	p.println("   start               Starts the documentation server.");
	p.println();
	p.println("   stop                Stops a running documentation server at the");
	p.println("                         highest port number at or at most 100 ports");
	p.println("                         above the default port number 8090 or, if");
	p.println("                         set, the port number determined by the");
	p.println("                         system property 'docport'.");
	p.println();
	p.println("   stop <port>         Stops the documentation server running at the");
	p.println("                         specified port number if there is one.");
	p.println();
	p.println("   stop all            Stops any running documentation servers at the");
	p.println("                         default port number 8090 or, if set, the port");
	p.println("                         number determined by the system property");
	p.println("                         'docport' and all ports with a number at most");
	p.println("                         100 higher.");
	p.println();
	p.println("Documentation Server options:");
	p.println();
	p.println("   -docport <port>     The documentation server port");
	p.println("   -docaddress <addr>  The documentation server listen address");
	p.println("                         Default is 0.0.0.0, listening on all network interfaces.");
	p.println("                         Use localhost to listen only for local connections.");
	p.println("   -docsearch on|off   Pass 'off' to disable help search. The default is 'on'.");
	p.println();
	p.println("Example:");
	p.println();
	p.println("   zentaria" + (SystemUtil.isWindows() ? "" : " ") + "docserver -docport " + SystemUtil.getDocPort());
	p.println();
	p.close();
	System.out.println(stringWriter.toString());
    }
    
    /**
     * Port used by this server.
     * 
     * @return the documentation server port number
     */
    @Override
    public int getPort() {
	// An empty docport string means no port was configured. In that case the "https" scheme gives
	// 443 and any other scheme gives the default unsecure port. A value such as "8095" is returned
	// as 8095, while a non-numeric value makes Integer.parseInt throw NumberFormatException.
	String port = SystemUtil.getDocPort();
	if ("".equals(port)) {
	    return "https".equals(SystemUtil.getDocScheme()) ? 443 : SystemUtil.getDefaultUnsecureDocPort();
	} else {
	    return Integer.parseInt(port);
	}
    }
  
    /**
     * Names the subfolder used both below the temp directory (run dir) and below the help settings
     * root (pid and server dir), read through getServiceName.
     */
    final protected String serviceName = "docserver";
    
    /**
     * Configures and starts the doc server.
     * 
     * @param args
     *            - command line arguments
     * @return null
     * @throws Exception
     *             on error
     */
    @Override
    protected Object startServer(String[] args) throws Exception {
        // Order matters here: every property below is set before startBootstrap runs, and each
        // early return leaves Tomcat unstarted.
        configureNetworkStack();
        String sepString = File.separator;
        // If the doc root does not exist, print error and return
        String docRoot = SystemUtil.unQuote(System.getProperty("cs.docroot", SystemUtil.getDocRoot()));
        // Returns null instead of throwing, so main ends without a stack trace.
        if (!new File(docRoot).isDirectory()) {
            System.err.println("Documentation root directory '" + docRoot + "' does not exist.");
            return null;
        }
        // handleCommand() returns true if the command line
        // doesn't require server operation
        if (args.length > 0 && HelpServer.handleCommand(args)) {
            return null;
        }
        // With help search enabled, cs.solrport must already be set as a property, otherwise
        // startup stops here.
        if (System.getProperty("cs.solrport") == null && SystemUtil.enableHelpSearch()) {
            System.err.println("The Solr indexer has not been initialized - exiting.");
            return null;
        }
        String csRoot = SystemUtil.getCsRoot();
        csRoot = SystemUtil.unQuote(csRoot);
        // Tomcat home
        System.setProperty("catalina.home", csRoot + sepString + "bin" + sepString + "tomcat");

        // Set documentation working directory
        String docServerRunDir;
        // Set temp directory
        String tmpDir = System.getProperty("cs.tmpdir");
        // The resolved temp dir is stored back as cs.tmpdir, so later reads of the property see
        // the same value.
        if (tmpDir == null) {
            tmpDir = SystemUtil.getTempDir();
            System.setProperty("cs.tmpdir", tmpDir);
        }
        docServerRunDir = System.getProperty("cs.docserverrundir");
        // An explicitly supplied cs.docserverrundir is used as is, without calling
        // prepareDocWorkingDir; only the derived default gets prepared from the help folder.
        if (docServerRunDir == null) {
            docServerRunDir = SystemUtil.unQuote(tmpDir + sepString + getServiceName());
            if (!HelpServer.prepareDocWorkingDir(docRoot + sepString + "help", docServerRunDir)) {
                System.err.println("The help system is not fully installed.");
                return null;
            }
        }
        String wtpWebapps = docServerRunDir + sepString + "wtpwebapps";

        // catalina.base points at the run dir, and wtp.deploy at its wtpwebapps child.
        System.setProperty("catalina.base", docServerRunDir);
        System.setProperty("wtp.deploy", wtpWebapps);

        // Set documentation root
        System.setProperty("cs.docroot", docRoot);

        // Example: a doc root of /opt/docs gives /opt/docs/help/wtpwebapps/ROOT/doc.
        String dispRoot = docRoot + sepString + "help" + sepString + "wtpwebapps" + sepString + "ROOT" + sepString
                            + "doc";
        System.setProperty("cs.webdocroot", dispRoot);

        // set default host, port, scheme

        System.setProperty("cs.dochost", System.getProperty("cs.dochost", SystemUtil.getDocHost()));
        System.setProperty("cs.docscheme", System.getProperty("cs.docscheme", SystemUtil.getDocScheme()));
        // The port is written back as a decimal string, and the pid file name below reads this
        // same property, so both agree.
        System.setProperty("cs.docport", Integer.toString(getPort()));
        if (System.getProperty("cs.docserverindex", "true").equals("false")) {
            System.setProperty("cs.docserverindex", "false");
        }
        // Listen on selected address
        boolean ipv6 = "ipv6".equals(SystemUtil.getIPVer());
        // Defaults to the wildcard address of the selected IP version. The literal "localhost" is
        // replaced with that version's loopback address, ::1 or 127.0.0.1.
        String boundAddress = System.getProperty("cs.docaddress",
                                                             (ipv6 ? "::" : "0.0.0.0"));
        if ("localhost".equals(boundAddress)) {
            boundAddress = ipv6 ? "::1" : "127.0.0.1";
        }
        System.setProperty("cs.docaddress", boundAddress);
        // Put help index and logs in the help settings directory
        String prefsdir = SystemUtil.unQuote(SystemUtil.getHelpSettingsRoot());
        System.setProperty("cs.prefsdir", prefsdir);
        String docserverdir = System.getProperty("cs.docserverdir", prefsdir + sepString + getServiceName());
        docserverdir = SystemUtil.unQuote(docserverdir);
        System.setProperty("cs.docserverdir", docserverdir);
        // The pid file by which HelpServer's stop finds this server: pid<port>.txt in the docserver
        // folder, with the process id, then the Solr port when search is on.
        String solrPort = System.getProperty("cs.solrport", "");
        // The directory is created first because Files.write does not create parent folders.
        // Example: port 8090, pid 1234 and Solr port 8983 give pid8090.txt containing
        // "1234\n8983". Without Solr, the file holds only "1234". The bytes use the platform
        // default charset.
        Files.createDirectories(Paths.get(docserverdir));
        Files.write(Paths.get(docserverdir, "pid" + System.getProperty("cs.docport") + ".txt"),
                (SystemUtil.getCurrentPid() + (solrPort.isEmpty() ? "" : "\n" + solrPort)).getBytes());

        // Check whether debug messages for the documentation server should be
        // shown
        if (HelpServer.isDebugDocServer())
            System.setProperty("cs.debugdocserver", "on");

        // Solr data dir:
        String solrDataDir = System.getProperty("cs.solrdatadir");
        // Without an explicit cs.solrdatadir, the data folder sits under prefs/solr/<key>/data,
        // with the key derived from docRoot.
        if (solrDataDir == null) {
            String key = SolrSecurityConfig.getKeyForName(docRoot);
            solrDataDir = prefsdir + sepString + "solr" + sepString + key + sepString + "data";
        }
        solrDataDir = SystemUtil.unQuote(solrDataDir);
        System.setProperty("solr.data.dir", solrDataDir);
        // Start Tomcat
        String[] doStart = { "start" };
        FlStringList argList = new FlStringList(doStart);
        startBootstrap(argList, false);
        return null;
    }

    /**
     * Returns the serviceName field; being protected, it can be overridden to change both derived
     * folder names.
     */
    protected String getServiceName() {
        return serviceName;
    }

    /**
     * The property is set only when unset, so a value given on the command line wins. The path is
     * made absolute from the help settings root.
     */
    protected static void setTomcatDir2(String serviceName) {
        // determine tomcat directory below the help settings root
        if (System.getProperty("cs.tomcatdir") == null) {
            System.setProperty("cs.tomcatdir",
                    Paths.get(SystemUtil.getHelpSettingsRoot(), serviceName).toAbsolutePath().toString());
        }
    }

    /**
     * Read command line arguments and optionally starts the application after reading its arguments
     * 
     * @param args
     */
    public static void main(String[] args) {
        // Argument parsing runs first, so the cs.help, cs.version and cs.tomcatdir checks below
        // see properties set from the command line.
        try {
            // Read arguments
            List<String> defaultArguments = CommandLineArgs.parseArgs(args);

            setTomcatDir2("docserver");

            // Reloads the installed security Policy after the properties are in place.
            Policy.getPolicy().refresh();

            // Help takes precedence over version, and version over starting the server.
            if (System.getProperty("cs.help") != null || System.getProperty("cs.h") != null) {
                new DocServerApplication().doDisplayHelp(CommandLineArgs.buildHelpText());

            } else if (System.getProperty("cs.version") != null || System.getProperty("cs.v") != null) {
                new DocServerApplication().doDisplayVersion(CommandLineArgs.getVersionInfo());
            } else {
                // Start server
                new DocServerApplication().startServer(defaultArguments.toArray(new String[0]));
            }

        } catch (IllegalStateException ise) {
            // Ignored
        } catch (Throwable t) {
            // IllegalStateException is swallowed silently above, while any other Throwable is
            // printed here and main returns normally.
            t.printStackTrace();
        }

    }

}
