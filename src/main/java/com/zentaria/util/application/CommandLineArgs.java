/*
 * Turns a process command line into JVM system properties named "cs.<option>" and returns the
 * arguments it does not consume; it also builds help and version text. parseArgs is the entry
 * point. Outside Windows it first rejoins quoted pieces, then processArgs maps options and -D
 * definitions to properties, an optional supplementary properties file is loaded over them, and
 * @user.home and @user.dir are expanded in cs.* values. Finally it applies the cs.csl rule and
 * sets cs.cmdparsed. A static set of known keys, filled when the class loads, lets unknown options
 * be reported to standard output and to a shared warning list that drainWarnings empties. List
 * options hold one semicolon-joined string that escapeValue and splitValueList encode and decode.
 */
package com.zentaria.util.application;

import com.zentaria.systemutils.SystemUtil;
import com.zentaria.util.classes.FlVersion;
import com.zentaria.util.logger.FlLogger;
import com.zentaria.util.methods.FlFileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.regex.Pattern;

/**
 * Every member is static, and parsing writes straight into System properties, so each call changes
 * state for the whole JVM rather than for one instance.
 */
public class CommandLineArgs {
    /**
     * Assigned once by initKnownKeys from the static initializer and only read afterwards through
     * isKnownKey. Every entry starts with "cs.", which is the form warnUnknownArg checks.
     */
    private static HashSet<String> knownKeys;
    /**
     * Collects warning texts from addWarning, including those recorded by warnUnknownArg while
     * parsing, until drainWarnings hands them over. It is shared by every caller and is emptied by
     * nothing else.
     */
    private static ArrayList<String> pendingWarnings = new ArrayList();

    /**
     * Builds the help text in memory and returns the writer itself, so callers read it with
     * toString. The platform-specific help file forms the body, and a cluster option section is
     * appended after it on Linux or in cluster mode. Closing a StringWriter has no effect, so the
     * text stays readable after the close below.
     */
    public static StringWriter buildHelpText() {
        StringWriter h = new StringWriter();
        PrintWriter w = new PrintWriter(h);
        String suffix = "";
        // The suffix selects the server variant of the help file. For example, on x64 Linux
        // running as an application server the file read is linuxhelp_server.txt.
        if (SystemUtil.isZentariaServer() || SystemUtil.isApplicationServer()) {
            suffix = "_server";
        }

        // The path is <root>/bin/<arch>/ with the architecture name lowercased. Locale.ENGLISH
        // keeps that lowercasing independent of the default locale, which could otherwise map
        // letters such as "I" differently.
        String helpFileName = SystemUtil.getCsRoot() + File.separator + "bin" + File.separator + SystemUtil.getArchName().toLowerCase(Locale.ENGLISH) + File.separator;
        // The platform flags are tested in order, and only the first true one appends a file name
        // to the directory path.
        if (SystemUtil.isX64Windows) {
            helpFileName = helpFileName + "winhelp" + suffix + ".txt";
        } else if (SystemUtil.isARM64Windows) {
            helpFileName = helpFileName + "winarmhelp" + suffix + ".txt";
        } else if (SystemUtil.isX64Linux) {
            helpFileName = helpFileName + "linuxhelp" + suffix + ".txt";
        } else if (SystemUtil.isARM64Linux) {
            helpFileName = helpFileName + "linuxarmhelp" + suffix + ".txt";
        } else if (SystemUtil.isX64macOS) {
            helpFileName = helpFileName + "machelp" + suffix + ".txt";
        } else if (SystemUtil.isARM64macOS) {
            helpFileName = helpFileName + "macarmhelp" + suffix + ".txt";
        }

        if (helpFileName != null) {
            try {
                // readLines returns every line before any is printed, so a failed read leaves the
                // body empty rather than partial. The NullPointerException or IOException is
                // printed and the method goes on to append the cluster section anyway.
                String[] helpText = FlFileUtil.readLines(new File(helpFileName));
                String[] lines = helpText;
                int lineCount = helpText.length;

                for(int lineIndex = 0; lineIndex < lineCount; ++lineIndex) {
                    String helpLine = lines[lineIndex];
                    w.println(helpLine);
                }
            } catch (NullPointerException | IOException e) {
                e.printStackTrace();
            }

            // The cluster section is always appended on Linux. On other platforms it is appended
            // only when cluster mode is on.
            if (SystemUtil.isLinux || SystemUtil.isCluster()) {
                w.println("");
                w.println("Cluster options:");
                w.println("");
                w.println("   -clusterpartmethod <{off}|   Cluster partitioning method");
                w.println("                        mo|nd|");
                w.println("                        wnd>");
                w.println("   -clusterstorage <{all}|      Cluster storage format");
                w.println("                     single|");
                w.println("                     shared>");
                if (SystemUtil.isLinux) {
                    w.println("   -f <path>                    Set path to hostfile");
                }

                // The -mpi choices depend on the platform: x64 Linux lists the intel variants,
                // ARM64 Linux omits them, and non-Linux hosts list the whpc2008 value instead.
                if (SystemUtil.isLinux) {
                    if (!SystemUtil.isARM64) {
                        w.println("   -mpi <{auto}|mpich2|intel|   MPI library to use. path requires");
                        w.println("          intelmt|user|path>      environment variable ZENTARIA_MPI_PATH");
                        w.println("                                  to be set");
                    } else {
                        w.println("   -mpi <{auto}|mpich2|         MPI library to use. path requires");
                        w.println("          user|path>              environment variable ZENTARIA_MPI_PATH");
                        w.println("                                  to be set");
                    }
                } else {
                    w.println("   -mpi <{auto}|whpc2008|       MPI library to use. path requires");
                    w.println("          user|path>              environment variable ZENTARIA_MPI_PATH");
                    w.println("                                  to be set");
                }

                // The Hydra bootstrap, host list and debug options are printed only on Linux.
                // Fabrics, the long -mpiio form, the OFI provider, the OFI root and the resource
                // manager kernel are further limited to non-ARM64 Linux.
                if (SystemUtil.isLinux) {
                    w.println("   -mpiarg <arg>                MPI cluster-specific command arguments");
                    w.println("   -mpibootstrap <{ssh}|rsh|    Set bootstrap server (for Hydra)");
                    w.println("                   fork|slurm|");
                    w.println("                   ll|lsf|");
                    w.println("                   pdsh|pbs|");
                    w.println("                   pbsdsh|");
                    w.println("                   persist|");
                    w.println("                   sge|jmi>");
                    w.println("   -mpibootstrapexec <path>     Set executable used by bootstrap server");
                    w.println("   -mpidebug <debug level>      Set the MPI debug level");
                    w.println("   -mpienablex                  Enable Xlib forwarding");
                    if (!SystemUtil.isARM64) {
                        w.println("   -mpifabrics fabric1:fabric2  Select network fabrics where");
                        w.println("                                  fabric1 is one of <shm,ofi>");
                        w.println("                                  and fabric2 is one of <ofi>");
                    }

                    w.println("   -mpihosts <list of hosts>    Comma separated list of hosts");
                    if (!SystemUtil.isARM64) {
                        w.println("   -mpiio <{on}|off|gpfs|       Set MPI IO mode");
                        w.println("            lustre|panfs|");
                        w.println("            ufs|nfs|daos>");
                        w.println("   -mpiofiprovider <mlx|tcp|    Choose Open Fabrics interface");
                        w.println("                    psm2|psm3|");
                        w.println("                    sockets|");
                        w.println("                    efa|rxm|");
                        w.println("                    verbs>");
                        w.println("   -mpiofiroot <path>           Set path to Open Fabrics installation root");
                        w.println("   -mpirmk <slurm|ll|lsf|sge|   Select resource management kernel");
                        w.println("            pbs|cobalt>");
                    }
                }

                // This is the short -mpiio form. x64 Linux has already printed the long form above
                // and skips this one. ARM64 Linux, Windows in cluster mode and ARM64 macOS in
                // cluster mode print this one. x64 macOS in cluster mode prints neither form.
                if (SystemUtil.isWindows || SystemUtil.isARM64) {
                    w.println("   -mpiio <{on}|off>            Set MPI IO mode");
                }

                // These -mpipath and ScaLaPACK lines go into the cluster section on every
                // platform. -mpiroot, -nn and -nnhost are Linux only.
                w.println("   -mpipath < file>              MPI shared library file");
                if (SystemUtil.isLinux) {
                    w.println("   -mpiroot <path>              Set path to root of MPI library installation");
                    w.println("   -nn <no. of nodes>           Number of nodes");
                    w.println("   -nnhost <no. of nodes>       Number of nodes on each host");
                }

                w.println("   -scalapack <{auto}|mkl|      ScaLaPACK library to use. path requires");
                w.println("                scalapack|        environment variable ZENTARIA_SCALAPACK_PATH");
                w.println("                user|path>        to be set");
                w.println("   -scalapackpath < file>        Set path to ScaLaPACK library");
            }

            // A trailing empty line ends the text whether or not the cluster section was written.
            w.println();
            w.close();
        }

        return h;
    }

    /**
     * Returns a writer holding exactly one line: the product's full name as reported by the
     * current version object, followed by the line separator.
     */
    public static StringWriter getVersionInfo() {
        StringWriter s = new StringWriter();
        PrintWriter w = new PrintWriter(s);
        w.println(FlVersion.currentVersion().getProductFullName());
        w.close();
        return s;
    }

    /**
     * An exact, case-sensitive match. Keys built from options are lowercased first, so the entries
     * are lower case.
     */
    private static boolean isKnownKey(String key) {
        // If this returns false, warnUnknownArg prints and records a warning; the property is set
        // either way.
        return knownKeys.contains(key);
    }

    /**
     * Warnings are appended in call order with no de-duplication, so the same unknown option given
     * twice yields two entries.
     */
    public static void addWarning(String warning) {
        pendingWarnings.add(warning);
    }

    /**
     * Copies and then clears, so the caller owns the returned list and later warnings start a new
     * batch. A second call with nothing added in between returns an empty list.
     */
    public static ArrayList<String> drainWarnings() {
        ArrayList<String> localList = new ArrayList(pendingWarnings);
        pendingWarnings.clear();
        return localList;
    }

    /**
     * Runs only from the static initializer and builds a fresh set. Lookups are exact, so an entry
     * must match the key processArgs derives. For example, option "-AutoSave" is checked as
     * "cs.autosave", and "-Dcs.NP=2" is checked as "cs.np" because -D keys are lowercased too.
     */
    private static void initKnownKeys() {
        knownKeys = new HashSet();
        knownKeys.add("cs.2drend");
        knownKeys.add("cs.3ddepthpeeling");
        knownKeys.add("cs.3dlogfile");
        knownKeys.add("cs.3dlogflush");
        knownKeys.add("cs.3dloglevel");
        knownKeys.add("cs.3dmouse");
        knownKeys.add("cs.3dmousedebug");
        knownKeys.add("cs.3drend");
        knownKeys.add("cs.3drendopt");
        knownKeys.add("cs.3dsetup");
        knownKeys.add("cs.acceptgenerictopics");
        knownKeys.add("cs.addguiplugins");
        knownKeys.add("cs.addinfile");
        knownKeys.add("cs.addinlibraryupdateapplication");
        knownKeys.add("cs.addinmethods");
        knownKeys.add("cs.addinsroot");
        knownKeys.add("cs.alivetime");
        knownKeys.add("cs.alloc");
        knownKeys.add("cs.allocstack");
        knownKeys.add("cs.allowapplications");
        knownKeys.add("cs.allowautomaticauthentication");
        knownKeys.add("cs.allowbatch");
        knownKeys.add("cs.allowexternallibraries");
        knownKeys.add("cs.allowexternalmatlab");
        knownKeys.add("cs.allowexternalprocess");
        knownKeys.add("cs.allowforms");
        knownKeys.add("cs.allowmethods");
        knownKeys.add("cs.allowpowerusercreatedelete");
        knownKeys.add("cs.allowpoweruserviewprefs");
        knownKeys.add("cs.allowrememberme");
        knownKeys.add("cs.allowsecuritychanges");
        knownKeys.add("cs.allowusersgueststoviewlicenses");
        knownKeys.add("cs.apiclient");
        knownKeys.add("cs.apitestlogprogress");
        knownKeys.add("cs.apitestrun");
        knownKeys.add("cs.apixmldatadir");
        knownKeys.add("cs.appargfilelist");
        knownKeys.add("cs.appargnames");
        knownKeys.add("cs.appargsfile");
        knownKeys.add("cs.appargvalues");
        knownKeys.add("cs.appargvarlist");
        knownKeys.add("cs.appcustomlicenseerror");
        knownKeys.add("cs.appdir");
        knownKeys.add("cs.appdocspath");
        knownKeys.add("cs.appdocsroot");
        knownKeys.add("cs.applicationkey");
        knownKeys.add("cs.applicationlibraryupdateapplication");
        knownKeys.add("cs.applicationserver");
        knownKeys.add("cs.applicationsroot");
        knownKeys.add("cs.applicationtitle");
        knownKeys.add("cs.appserver");
        knownKeys.add("cs.appserverarg");
        knownKeys.add("cs.appserverargs");
        knownKeys.add("cs.appserverport");
        knownKeys.add("cs.arch");
        knownKeys.add("cs.assemblylogfile");
        knownKeys.add("cs.assemdistrsol");
        // Dotted keys like this one can be reached either by -D or by an option that contains the
        // dots, since "-automaticauthentication.role x" also becomes
        // "cs.automaticauthentication.role".
        knownKeys.add("cs.automaticauthentication.httpcookiename");
        knownKeys.add("cs.automaticauthentication.httpheadername");
        knownKeys.add("cs.automaticauthentication.persistentanonymous");
        knownKeys.add("cs.automaticauthentication.role");
        knownKeys.add("cs.automaticauthentication.username");
        knownKeys.add("cs.autosave");
        knownKeys.add("cs.batch");
        knownKeys.add("cs.batchdir");
        knownKeys.add("cs.batchfile");
        knownKeys.add("cs.batchfilename");
        knownKeys.add("cs.batchlic");
        knownKeys.add("cs.batchlog");
        knownKeys.add("cs.batchlogout");
        knownKeys.add("cs.benchmodel");
        knownKeys.add("cs.benchmodeltest");
        knownKeys.add("cs.benchsuitename");
        knownKeys.add("cs.benchtruememory");
        knownKeys.add("cs.blas");
        knownKeys.add("cs.blaspath");
        knownKeys.add("cs.browserloglevel");
        knownKeys.add("cs.c");
        knownKeys.add("cs.cadlink");
        knownKeys.add("cs.cancel");
        knownKeys.add("cs.canvascolor");
        knownKeys.add("cs.checklicense");
        knownKeys.add("cs.checkthreadlimit");
        knownKeys.add("cs.checkunitequview");
        knownKeys.add("cs.ckl");
        knownKeys.add("cs.classpath");
        knownKeys.add("cs.classpathadd");
        knownKeys.add("cs.clean");
        knownKeys.add("cs.clearmesh");
        knownKeys.add("cs.clearpersistedstate");
        knownKeys.add("cs.clearsolution");
        knownKeys.add("cs.clientsidemodelclass");
        knownKeys.add("cs.client");
        knownKeys.add("cs.clientdesktop");
        knownKeys.add("cs.clientonly");
        knownKeys.add("cs.clientservertest");
        knownKeys.add("cs.clientservicetest");
        knownKeys.add("cs.clienttestonly");
        knownKeys.add("cs.cluster");
        knownKeys.add("cs.clusterdistrcompeq");
        knownKeys.add("cs.clusterdistrcompeqcaching");
        knownKeys.add("cs.clusterdistrpost");
        knownKeys.add("cs.clusterpardiso");
        knownKeys.add("cs.clusterpartmethod");
        knownKeys.add("cs.clusterstorage");
        knownKeys.add("cs.clustertype");
        knownKeys.add("cs.clusteruser");
        knownKeys.add("cs.cmdparsed");
        knownKeys.add("cs.commondir");
        knownKeys.add("cs.compileprogressfile");
        knownKeys.add("cs.compiler");
        knownKeys.add("cs.compileusejavabackend");
        knownKeys.add("cs.completiondatadir");
        knownKeys.add("cs.comsoldir");
        knownKeys.add("cs.comsolinifile");
        knownKeys.add("cs.comsolserverdb.forcerefresh");
        knownKeys.add("cs.comsolserverdb.path");
        knownKeys.add("cs.configuration");
        knownKeys.add("cs.connect");
        knownKeys.add("cs.connecthost");
        knownKeys.add("cs.connectport");
        knownKeys.add("cs.continue");
        knownKeys.add("cs.cp");
        knownKeys.add("cs.createplots");
        knownKeys.add("cs.csl");
        knownKeys.add("cs.customhtml");
        knownKeys.add("cs.customlicenseerror");
        knownKeys.add("cs.d");
        knownKeys.add("cs.daeeliminationlogfile");
        knownKeys.add("cs.daelog");
        knownKeys.add("cs.daeoutputfile");
        knownKeys.add("cs.data");
        knownKeys.add("cs.dblclick");
        knownKeys.add("cs.debugdocserver");
        knownKeys.add("cs.defaultactiononclose");
        knownKeys.add("cs.defaultappserverport");
        knownKeys.add("cs.defaultport");
        knownKeys.add("cs.defaultreporttemplate");
        knownKeys.add("cs.defaultserviceport");
        knownKeys.add("cs.design");
        knownKeys.add("cs.designroot");
        knownKeys.add("cs.desktop");
        knownKeys.add("cs.develop");
        knownKeys.add("cs.devgpu");
        knownKeys.add("cs.devplugins");
        knownKeys.add("cs.devshowhidden");
        knownKeys.add("cs.directsolvermsglvl");
        knownKeys.add("cs.disableapimethodinvoke");
        knownKeys.add("cs.disabletestclipboard");
        knownKeys.add("cs.disablemsexcel");
        knownKeys.add("cs.disablemodelclassmethodexec");
        knownKeys.add("cs.disablephysicsbuildercodemethodexec");
        knownKeys.add("cs.dnsnames");
        knownKeys.add("cs.docaddress");
        knownKeys.add("cs.docapplication");
        knownKeys.add("cs.dochost");
        knownKeys.add("cs.dochostonline");
        knownKeys.add("cs.docjmxport");
        knownKeys.add("cs.docmode");
        knownKeys.add("cs.docport");
        knownKeys.add("cs.docportsecure");
        knownKeys.add("cs.proxyconfig");
        knownKeys.add("cs.docremote.launchattempts");
        knownKeys.add("cs.docremote.ping.interval");
        knownKeys.add("cs.docroot");
        knownKeys.add("cs.docscheme");
        knownKeys.add("cs.docsearch");
        knownKeys.add("cs.docserverapplication");
        knownKeys.add("cs.docserverconnectattempts");
        knownKeys.add("cs.docserverdir");
        knownKeys.add("cs.docserverindex");
        knownKeys.add("cs.docserverlogfile");
        knownKeys.add("cs.docserverrundir");
        knownKeys.add("cs.docsource");
        knownKeys.add("cs.doctopic");
        knownKeys.add("cs.dotnet");
        knownKeys.add("cs.edit");
        knownKeys.add("cs.elemfile");
        knownKeys.add("cs.eleminitfile");
        knownKeys.add("cs.emaildefaultto");
        knownKeys.add("cs.emailfromaddress");
        knownKeys.add("cs.emailhost");
        knownKeys.add("cs.emailpassword");
        knownKeys.add("cs.emailport");
        knownKeys.add("cs.emailsecurity");
        knownKeys.add("cs.emailuser");
        knownKeys.add("cs.emulatormode");
        knownKeys.add("cs.enableappcustomlicenseerror");
        knownKeys.add("cs.enableprelaunched");
        knownKeys.add("cs.enablesecurity");
        knownKeys.add("cs.hwacc");
        knownKeys.add("cs.error");
        knownKeys.add("cs.external");
        knownKeys.add("cs.extratitlesuffix");
        knownKeys.add("cs.fakecaddir");
        knownKeys.add("cs.fakecadlogfile");
        knownKeys.add("cs.filecmd");
        knownKeys.add("cs.filelock");
        knownKeys.add("cs.filepermission");
        knownKeys.add("cs.filetransfercmd");
        knownKeys.add("cs.filetransferfrom");
        knownKeys.add("cs.filetransferfromusercmd");
        knownKeys.add("cs.filetransferto");
        knownKeys.add("cs.filetransfertousercmd");
        knownKeys.add("cs.fixedport");
        knownKeys.add("cs.forcecomsolgcc");
        knownKeys.add("cs.forceexternalbrowser");
        knownKeys.add("cs.forcegcc");
        knownKeys.add("cs.forceloadbrowser");
        knownKeys.add("cs.fullcadtransfer");
        knownKeys.add("cs.geometrycleanup");
        knownKeys.add("cs.gizmointeractivity");
        knownKeys.add("cs.graphics");
        knownKeys.add("cs.graphicstoolkit");
        knownKeys.add("cs.gui");
        knownKeys.add("cs.guitoolkit");
        knownKeys.add("cs.h");
        knownKeys.add("cs.help");
        knownKeys.add("cs.helpcontextsfile");
        knownKeys.add("cs.helpmode");
        knownKeys.add("cs.helpsettingsroot");
        knownKeys.add("cs.hidecomsolclient");
        knownKeys.add("cs.host");
        knownKeys.add("cs.hostfile");
        knownKeys.add("cs.iadvisorfloptest");
        knownKeys.add("cs.iconlinux");
        knownKeys.add("cs.iconmacos");
        knownKeys.add("cs.iconwindows");
        knownKeys.add("cs.idletimeout");
        knownKeys.add("cs.importmodel");
        knownKeys.add("cs.initcad");
        knownKeys.add("cs.inputfile");
        knownKeys.add("cs.install");
        knownKeys.add("cs.installdestination");
        knownKeys.add("cs.installroot");
        knownKeys.add("cs.installvcredist");
        knownKeys.add("cs.interactive3d");
        knownKeys.add("cs.internalproxies");
        knownKeys.add("cs.ipoptprintdir");
        knownKeys.add("cs.ipoptprintfile");
        knownKeys.add("cs.ipv6");
        knownKeys.add("cs.isguiready");
        knownKeys.add("cs.javadebug");
        knownKeys.add("cs.javaroot");
        knownKeys.add("cs.javasecurity");
        knownKeys.add("cs.jdbc.driver");
        knownKeys.add("cs.jdbc.maxactive");
        knownKeys.add("cs.jdbc.maxidle");
        knownKeys.add("cs.jdbc.maxwait");
        knownKeys.add("cs.jdbc.password");
        knownKeys.add("cs.jdbc.url");
        knownKeys.add("cs.jdbc.username");
        knownKeys.add("cs.jdkroot");
        knownKeys.add("cs.jmxport");
        knownKeys.add("cs.jmxserverport");
        knownKeys.add("cs.job");
        knownKeys.add("cs.jobfile");
        knownKeys.add("cs.jpa.logfile");
        knownKeys.add("cs.jpa.loglevel");
        knownKeys.add("cs.jreroot");
        knownKeys.add("cs.keeplicenses");
        knownKeys.add("cs.keyalias");
        knownKeys.add("cs.keypass");
        knownKeys.add("cs.keystorefile");
        knownKeys.add("cs.keystorepass");
        knownKeys.add("cs.latexlogging");
        knownKeys.add("cs.launchonloginappkey");
        knownKeys.add("cs.legacycompiler");
        knownKeys.add("cs.legacywebbrowser");
        knownKeys.add("cs.level");
        knownKeys.add("cs.libraries");
        knownKeys.add("cs.library.reindex");
        knownKeys.add("cs.libraryupdate.downloadurl");
        knownKeys.add("cs.libraryupdate.localdownload");
        knownKeys.add("cs.libraryupdate.updateurl");
        knownKeys.add("cs.libraryupdate.version");
        knownKeys.add("cs.licensecheck");
        knownKeys.add("cs.licenseusername");
        knownKeys.add("cs.licenseusernamemode");
        knownKeys.add("cs.loadnewermodels");
        knownKeys.add("cs.locale");
        knownKeys.add("cs.logdir");
        knownKeys.add("cs.logfile");
        knownKeys.add("cs.logfileprefix");
        knownKeys.add("cs.login");
        knownKeys.add("cs.loglevel");
        knownKeys.add("cs.logo");
        knownKeys.add("cs.logoutput");
        knownKeys.add("cs.logresult");
        knownKeys.add("cs.luelevated");
        knownKeys.add("cs.lujmxport");
        knownKeys.add("cs.mapcleanupselection");
        knownKeys.add("cs.marketing");
        knownKeys.add("cs.maxalive");
        knownKeys.add("cs.maxcachedphysicsfiles");
        knownKeys.add("cs.maxconcurrentapps");
        knownKeys.add("cs.maxrestart");
        knownKeys.add("cs.maxuploadsize");
        knownKeys.add("cs.memoptassem");
        knownKeys.add("cs.meshdelaunayversion");
        knownKeys.add("cs.meshrenumberelemversion");
        knownKeys.add("cs.meshresolvedetail");
        knownKeys.add("cs.methodcall");
        knownKeys.add("cs.methodexecjavadebug");
        knownKeys.add("cs.methodinputfile");
        knownKeys.add("cs.methodinputnames");
        knownKeys.add("cs.methodinputvalues");
        knownKeys.add("cs.migrateprefs");
        knownKeys.add("cs.missingmode");
        knownKeys.add("cs.mkldynamic");
        knownKeys.add("cs.mlcmd");
        knownKeys.add("cs.mlnosplash");
        knownKeys.add("cs.mlroot");
        knownKeys.add("cs.mlstartdir");
        knownKeys.add("cs.mmamaxconstraints");
        knownKeys.add("cs.mode");
        knownKeys.add("cs.modelgui");
        knownKeys.add("cs.modelmanager.defaultfacettake");
        knownKeys.add("cs.modelmanager.disablenetworklocationcheck");
        knownKeys.add("cs.modelmanager.disablesqlversioncheck");
        knownKeys.add("cs.modelmanager.localdatabases.defaultdir");
        knownKeys.add("cs.modelmanager.manageddatabases.defaultbackupdir");
        knownKeys.add("cs.modelmanager.manageddatabases.defaultdir");
        knownKeys.add("cs.modelmanager.manageddatabases.disabledefault");
        knownKeys.add("cs.modelmanager.manageddatabases.postgresqlinstall.bin");
        knownKeys.add("cs.modelmanager.manageddatabases.postgresqlinstall.share");
        knownKeys.add("cs.modelmanager.maxpagesize");
        knownKeys.add("cs.modelmanager.mysql.jdbcdriver");
        knownKeys.add("cs.modelmanager.oracle.jdbcdriver");
        knownKeys.add("cs.modelmanager.pagesize");
        knownKeys.add("cs.modelmanager.server.authallowedattempts");
        knownKeys.add("cs.modelmanager.server.authlockouttime");
        knownKeys.add("cs.modelmanager.server.disableauthenticationrequestfilter");
        knownKeys.add("cs.modelmanager.server.disableprefsdirmigration");
        knownKeys.add("cs.modelmanager.server.logdir");
        knownKeys.add("cs.modelmanager.server.logfileprefix");
        knownKeys.add("cs.modelmanager.tmpmaxageseconds");
        knownKeys.add("cs.modelmanagerdatabasepermission");
        knownKeys.add("cs.modelsroot");
        knownKeys.add("cs.modelupdate");
        knownKeys.add("cs.modelupdatetimeout");
        knownKeys.add("cs.modelupdateurl");
        knownKeys.add("cs.modeluser");
        knownKeys.add("cs.mpi");
        knownKeys.add("cs.mpiargs");
        knownKeys.add("cs.mpibootstrap");
        knownKeys.add("cs.mpiio");
        knownKeys.add("cs.mpipath");
        knownKeys.add("cs.mpmode");
        knownKeys.add("cs.multi");
        knownKeys.add("cs.name");
        knownKeys.add("cs.naturallanguage");
        knownKeys.add("cs.netpermission");
        knownKeys.add("cs.niter");
        knownKeys.add("cs.nnhost");
        knownKeys.add("cs.noexit");
        knownKeys.add("cs.nodesktop");
        knownKeys.add("cs.nonstricthtmlmode");
        knownKeys.add("cs.normalizeusername");
        knownKeys.add("cs.norun");
        knownKeys.add("cs.nosave");
        knownKeys.add("cs.noskip");
        knownKeys.add("cs.np");
        knownKeys.add("cs.numafirst");
        knownKeys.add("cs.numasets");
        knownKeys.add("cs.numprelaunched");
        knownKeys.add("cs.numprelaunchedmax");
        knownKeys.add("cs.onlinedoc");
        knownKeys.add("cs.onlyskipped");
        knownKeys.add("cs.open");
        knownKeys.add("cs.operation");
        knownKeys.add("cs.outputdir");
        knownKeys.add("cs.outputfile");
        knownKeys.add("cs.owlivelinkonclient");
        knownKeys.add("cs.paramfile");
        knownKeys.add("cs.paramsavefilename");
        knownKeys.add("cs.partlibraryupdateapplication");
        knownKeys.add("cs.partsroot");
        knownKeys.add("cs.passwd");
        knownKeys.add("cs.path");
        knownKeys.add("cs.phbarchive");
        knownKeys.add("cs.pindex");
        knownKeys.add("cs.platforms");
        knownKeys.add("cs.plist");
        knownKeys.add("cs.plotsvg");
        knownKeys.add("cs.pname");
        knownKeys.add("cs.port");
        knownKeys.add("cs.portfile");
        knownKeys.add("cs.portstride");
        knownKeys.add("cs.postcmd");
        knownKeys.add("cs.precmd");
        knownKeys.add("cs.prefermph");
        knownKeys.add("cs.preferserver");
        knownKeys.add("cs.prefsdir");
        knownKeys.add("cs.prelaunchedtimeout");
        knownKeys.add("cs.preload");
        knownKeys.add("cs.preloadapplicationserver");
        knownKeys.add("cs.preloadapps");
        knownKeys.add("cs.preloadrecent");
        knownKeys.add("cs.previewassetmanagement");
        knownKeys.add("cs.primaryserveruri");
        knownKeys.add("cs.propertypermission");
        knownKeys.add("cs.raproot");
        knownKeys.add("cs.reconnect");
        knownKeys.add("cs.recover");
        knownKeys.add("cs.recoverydir");
        knownKeys.add("cs.redirect");
        knownKeys.add("cs.refine");
        knownKeys.add("cs.reflectpermission");
        knownKeys.add("cs.remembermemaxage");
        knownKeys.add("cs.remote");
        knownKeys.add("cs.remotecmd");
        knownKeys.add("cs.remotehosts");
        knownKeys.add("cs.remotehostsfile");
        knownKeys.add("cs.remotehostssrc");
        knownKeys.add("cs.remoteos");
        knownKeys.add("cs.remoteusercmd");
        knownKeys.add("cs.renderingdetail");
        knownKeys.add("cs.renderinggraphicspanel");
        knownKeys.add("cs.reportdefaults");
        knownKeys.add("cs.resethistory");
        knownKeys.add("cs.resourceplugin");
        knownKeys.add("cs.resourcesroot");
        knownKeys.add("cs.restart");
        knownKeys.add("cs.restrictinternetfiles");
        knownKeys.add("cs.root");
        knownKeys.add("cs.run");
        knownKeys.add("cs.runclass");
        knownKeys.add("cs.rundir");
        knownKeys.add("cs.rundotnetmodels");
        knownKeys.add("cs.runtestsordered");
        knownKeys.add("cs.runtime");
        knownKeys.add("cs.runtimebasepath");
        knownKeys.add("cs.runtimeexec");
        knownKeys.add("cs.runtimelinux");
        knownKeys.add("cs.runtimelinuxarm64");
        knownKeys.add("cs.runtimelocale");
        knownKeys.add("cs.runtimemacos");
        knownKeys.add("cs.runtimemacosarm64");
        knownKeys.add("cs.runtimemode");
        knownKeys.add("cs.runtimepermission");
        knownKeys.add("cs.runtimesaveaction");
        knownKeys.add("cs.runtimetype");
        knownKeys.add("cs.runtimewindows");
        knownKeys.add("cs.s");
        knownKeys.add("cs.saveapitests");
        knownKeys.add("cs.saveapitestsdir");
        knownKeys.add("cs.savebuffersize");
        knownKeys.add("cs.savefailedtests");
        knownKeys.add("cs.sbroot");
        knownKeys.add("cs.sbsiconplacement");
        knownKeys.add("cs.scalapack");
        knownKeys.add("cs.scalapackpath");
        knownKeys.add("cs.schedargs");
        knownKeys.add("cs.scheduler");
        knownKeys.add("cs.scheduleruid");
        knownKeys.add("cs.schurdense");
        knownKeys.add("cs.scpargs");
        knownKeys.add("cs.scpcmd");
        knownKeys.add("cs.scpkey");
        knownKeys.add("cs.scppath");
        knownKeys.add("cs.scpuser");
        knownKeys.add("cs.scpusercmd");
        knownKeys.add("cs.secondary");
        knownKeys.add("cs.secondaryprocessmode");
        knownKeys.add("cs.securitypermission");
        knownKeys.add("cs.server");
        knownKeys.add("cs.serverdir");
        knownKeys.add("cs.serverhost");
        knownKeys.add("cs.serverid");
        knownKeys.add("cs.serveruri");
        knownKeys.add("cs.service");
        knownKeys.add("cs.serviceport");
        knownKeys.add("cs.serviceportstride");
        knownKeys.add("cs.sgequeue");
        knownKeys.add("cs.showbuiltinapplications");
        knownKeys.add("cs.showderivedxdim");
        knownKeys.add("cs.showsidemenu");
        knownKeys.add("cs.showwebclients");
        knownKeys.add("cs.silent");
        knownKeys.add("cs.silentbrowser");
        knownKeys.add("cs.skipconnectprogress");
        knownKeys.add("cs.skipduplicate");
        knownKeys.add("cs.skipmenuaccelerators");
        knownKeys.add("cs.snoptprintdir");
        knownKeys.add("cs.snoptprintfile");
        knownKeys.add("cs.snopttotitlim");
        knownKeys.add("cs.snoptverifylevel");
        knownKeys.add("cs.socketpermission");
        knownKeys.add("cs.softwareimageexport");
        knownKeys.add("cs.solrdatadir");
        knownKeys.add("cs.solrjavahome");
        knownKeys.add("cs.solrloglevel");
        knownKeys.add("cs.solrport");
        knownKeys.add("cs.specbatchdir");
        knownKeys.add("cs.speccomsoldir");
        knownKeys.add("cs.specserverdir");
        knownKeys.add("cs.splash");
        knownKeys.add("cs.sshargs");
        knownKeys.add("cs.sshcmd");
        knownKeys.add("cs.sshkey");
        knownKeys.add("cs.sshpath");
        knownKeys.add("cs.sshport");
        knownKeys.add("cs.sshporthost");
        knownKeys.add("cs.sshports");
        knownKeys.add("cs.sshuser");
        knownKeys.add("cs.sshusercmd");
        knownKeys.add("cs.sslport");
        knownKeys.add("cs.standalonecompiler");
        knownKeys.add("cs.startthinclient");
        knownKeys.add("cs.stop");
        knownKeys.add("cs.stoptime");
        knownKeys.add("cs.storecompletehist");
        knownKeys.add("cs.study");
        knownKeys.add("cs.stylesheet");
        knownKeys.add("cs.svnserver");
        knownKeys.add("cs.swtcustomcombo");
        knownKeys.add("cs.syspropfile");
        knownKeys.add("cs.sysproproot");
        knownKeys.add("cs.systemfonts");
        knownKeys.add("cs.taccepteula");
        knownKeys.add("cs.taddlibrarytests");
        knownKeys.add("cs.tapplicationscompareroot");
        knownKeys.add("cs.tapplicationsroot");
        // A -D key is lowercased before the check, so "-Dcs.tapplicationsroot.zh_CN=..." matches
        // this entry.
        knownKeys.add("cs.tapplicationsroot.zh_cn");
        knownKeys.add("cs.tapprunmode");
        knownKeys.add("cs.tapptestmode");
        knownKeys.add("cs.tautorecordribbon");
        knownKeys.add("cs.tbackcompdatadir");
        knownKeys.add("cs.tbuilddate");
        knownKeys.add("cs.tbuildroot");
        knownKeys.add("cs.tcadversion");
        knownKeys.add("cs.tcheckappdbid");
        knownKeys.add("cs.tcheckiscurrentversion");
        knownKeys.add("cs.tclusternodes");
        knownKeys.add("cs.tcompareapplications");
        knownKeys.add("cs.tcomparemodels");
        knownKeys.add("cs.tcomparereports");
        knownKeys.add("cs.tcompareroot");
        knownKeys.add("cs.tcompareroot.addins");
        knownKeys.add("cs.tcompareroot.applications");
        knownKeys.add("cs.tcompareroot.models");
        knownKeys.add("cs.tcompletionrun");
        knownKeys.add("cs.tdatabase.assetmanagementdemoaction");
        knownKeys.add("cs.tdatabase.databasename");
        knownKeys.add("cs.tdatabase.dbserver.portfile");
        knownKeys.add("cs.tdatabase.dbserver.testapi");
        knownKeys.add("cs.tdatabase.dbserverpropertiesfile");
        knownKeys.add("cs.tdatabase.disableadhocdatabase");
        knownKeys.add("cs.tdatabase.disablelocalroot");
        knownKeys.add("cs.tdatabase.disableverifychecksum");
        knownKeys.add("cs.tdatabase.forceclient");
        knownKeys.add("cs.tdatabase.guitestplatform");
        knownKeys.add("cs.tdatabase.guitestplatform.local");
        knownKeys.add("cs.tdatabase.guitestplatform.remote");
        knownKeys.add("cs.tdatabase.guitestplatforms");
        knownKeys.add("cs.tdatabase.integrationtestversion.current");
        knownKeys.add("cs.tdatabase.integrationtestversion.main");
        knownKeys.add("cs.tdatabase.integrationtestversion.main.applicationsroot");
        knownKeys.add("cs.tdatabase.integrationtestversion.main.remote_test_api.baseuri");
        knownKeys.add("cs.tdatabase.integrationtestversion.main.root");
        knownKeys.add("cs.tdatabase.integrationtestversion.main.testdata.root");
        knownKeys.add("cs.tdatabase.integrationtestversion.patch");
        knownKeys.add("cs.tdatabase.integrationtestversion.patch.applicationsroot");
        knownKeys.add("cs.tdatabase.integrationtestversion.patch.remote_test_api.baseuri");
        knownKeys.add("cs.tdatabase.integrationtestversion.patch.root");
        knownKeys.add("cs.tdatabase.integrationtestversion.patch.testdata.root");
        knownKeys.add("cs.tdatabase.integrationtestversions");
        knownKeys.add("cs.tdatabase.librarydemodatabasearchive");
        knownKeys.add("cs.tdatabase.librarydemodatabaseuri");
        knownKeys.add("cs.tdatabase.mergeactions");
        knownKeys.add("cs.tdatabase.mysql");
        knownKeys.add("cs.tdatabase.mysql.databasename");
        knownKeys.add("cs.tdatabase.mysql.password");
        knownKeys.add("cs.tdatabase.mysql.port");
        knownKeys.add("cs.tdatabase.mysql.servername");
        knownKeys.add("cs.tdatabase.mysql.username");
        knownKeys.add("cs.tdatabase.mysql.usessl");
        knownKeys.add("cs.tdatabase.mysql.verifyservercertificate");
        knownKeys.add("cs.tdatabase.oracle");
        knownKeys.add("cs.tdatabase.oracle.password");
        knownKeys.add("cs.tdatabase.oracle.port");
        knownKeys.add("cs.tdatabase.oracle.servername");
        knownKeys.add("cs.tdatabase.oracle.servicename");
        knownKeys.add("cs.tdatabase.oracle.systemidentifier");
        knownKeys.add("cs.tdatabase.oracle.username");
        knownKeys.add("cs.tdatabase.postgresql");
        knownKeys.add("cs.tdatabase.postgresql.databasename");
        knownKeys.add("cs.tdatabase.postgresql.password");
        knownKeys.add("cs.tdatabase.postgresql.port");
        knownKeys.add("cs.tdatabase.postgresql.servername");
        knownKeys.add("cs.tdatabase.postgresql.username");
        knownKeys.add("cs.tdatabase.quickconfigureactions");
        knownKeys.add("cs.tdatabase.remote_piped_to_local");
        knownKeys.add("cs.tdatabase.remote_test_api");
        knownKeys.add("cs.tdatabase.remote_test_api.baseuri");
        knownKeys.add("cs.tdatabase.remotetestarg");
        knownKeys.add("cs.tdatabase.remotetestargs");
        knownKeys.add("cs.tdatabase.searchplatforms");
        knownKeys.add("cs.tdatabase.searchtype.embedded_solr");
        knownKeys.add("cs.tdatabase.searchtype.no_search");
        knownKeys.add("cs.tdatabase.searchtype.simple_search");
        knownKeys.add("cs.tdatabase.sqldatabaseserver.resourcesdir");
        knownKeys.add("cs.tdatabase.sqldatabaseservers");
        knownKeys.add("cs.tdatabase.sqlite");
        knownKeys.add("cs.tdatabase.sqlite.databasedir");
        knownKeys.add("cs.tdatabase.sqliteinmemory");
        knownKeys.add("cs.tdatabase.sqlserver");
        knownKeys.add("cs.tdatabase.sqlserver.applicationname");
        knownKeys.add("cs.tdatabase.sqlserver.databasename");
        knownKeys.add("cs.tdatabase.sqlserver.encrypt");
        knownKeys.add("cs.tdatabase.sqlserver.hostnameincertificate");
        knownKeys.add("cs.tdatabase.sqlserver.instancename");
        knownKeys.add("cs.tdatabase.sqlserver.integratedsecurity");
        knownKeys.add("cs.tdatabase.sqlserver.password");
        knownKeys.add("cs.tdatabase.sqlserver.port");
        knownKeys.add("cs.tdatabase.sqlserver.servername");
        knownKeys.add("cs.tdatabase.sqlserver.trustservercertificate");
        knownKeys.add("cs.tdatabase.sqlserver.username");
        knownKeys.add("cs.tdatabase.tempadminloginfile");
        knownKeys.add("cs.tdatabase.testplatform");
        knownKeys.add("cs.tdatabase.testplatforms");
        knownKeys.add("cs.tdatabase.testsearchtype");
        knownKeys.add("cs.tdatabase.testsearchtypes");
        knownKeys.add("cs.tdatabase.usermanagementactions");
        knownKeys.add("cs.tdatabase.wizardimport");
        knownKeys.add("cs.tdatabase.workingcopyactions");
        knownKeys.add("cs.tdatasetselections");
        knownKeys.add("cs.tdebugappxmlx");
        knownKeys.add("cs.tdebugcompletion");
        knownKeys.add("cs.tdebugdocxml");
        knownKeys.add("cs.tdocgendisableribbon");
        knownKeys.add("cs.temulatedonewindow");
        knownKeys.add("cs.terminal");
        knownKeys.add("cs.terminalflag");
        knownKeys.add("cs.test.chromebinary");
        knownKeys.add("cs.test.chromedriver");
        knownKeys.add("cs.test.geckodriver");
        knownKeys.add("cs.test.firefoxbinary");
        knownKeys.add("cs.test.iedriver");
        knownKeys.add("cs.testagent.display");
        knownKeys.add("cs.testagent.file");
        knownKeys.add("cs.testagent.localagents");
        knownKeys.add("cs.testagent.logdir");
        knownKeys.add("cs.testagent.name");
        knownKeys.add("cs.testagent.np");
        knownKeys.add("cs.testagent.output");
        knownKeys.add("cs.testagent.port");
        knownKeys.add("cs.testagent.syspropfile");
        knownKeys.add("cs.testconfigdir");
        knownKeys.add("cs.testconstrdim");
        knownKeys.add("cs.testdata");
        knownKeys.add("cs.testdata.root");
        knownKeys.add("cs.testdesignbool");
        knownKeys.add("cs.testgeomrep");
        knownKeys.add("cs.testinputfile");
        knownKeys.add("cs.testinputfiledefault");
        knownKeys.add("cs.testinstallfinished");
        knownKeys.add("cs.testlevelfilter");
        knownKeys.add("cs.testlicensefile");
        knownKeys.add("cs.testlocalizeonload");
        knownKeys.add("cs.testlogfile");
        knownKeys.add("cs.testmixedes");
        knownKeys.add("cs.testname");
        knownKeys.add("cs.testplugins");
        knownKeys.add("cs.testprefsfile");
        knownKeys.add("cs.testrun");
        knownKeys.add("cs.testscheduler.host");
        knownKeys.add("cs.testscheduler.maxruntime");
        knownKeys.add("cs.testscheduler.name");
        knownKeys.add("cs.testscheduler.port");
        knownKeys.add("cs.testskiplogfile");
        knownKeys.add("cs.testsuite");
        knownKeys.add("cs.testwebbrowser");
        knownKeys.add("cs.texportanimations");
        knownKeys.add("cs.textraclientarg");
        knownKeys.add("cs.textraclientargs");
        knownKeys.add("cs.textraserverarg");
        knownKeys.add("cs.textraserverargs");
        knownKeys.add("cs.tfailedtestsfile");
        knownKeys.add("cs.tfraction");
        knownKeys.add("cs.tgeomoffscreen");
        knownKeys.add("cs.thick");
        knownKeys.add("cs.thickclient");
        knownKeys.add("cs.thinclient");
        knownKeys.add("cs.thost");
        knownKeys.add("cs.tignoreannotationerrors");
        knownKeys.add("cs.timeout");
        knownKeys.add("cs.timings");
        knownKeys.add("cs.titlesuffix");
        knownKeys.add("cs.tjmxport");
        knownKeys.add("cs.tlicenseserverfailfast");
        knownKeys.add("cs.tlistmodelpaths");
        knownKeys.add("cs.tlogsdate");
        knownKeys.add("cs.tlogdir");
        knownKeys.add("cs.tlogindefaultuser");
        knownKeys.add("cs.tloginfo");
        knownKeys.add("cs.tmaxjavamemory");
        knownKeys.add("cs.tmaxphysicalmemory");
        knownKeys.add("cs.tmaxruntime");
        knownKeys.add("cs.tmaxvirtualmemory");
        knownKeys.add("cs.tmigrationprintdone");
        knownKeys.add("cs.tmodelscompareroot");
        knownKeys.add("cs.tmpdir");
        knownKeys.add("cs.tmpiexec");
        knownKeys.add("cs.tnn");
        knownKeys.add("cs.tnormalizexmlx");
        knownKeys.add("cs.tnosyspropview");
        knownKeys.add("cs.tnowait");
        knownKeys.add("cs.toffscreen");
        knownKeys.add("cs.tomcatdir");
        knownKeys.add("cs.totaltimeout");
        knownKeys.add("cs.toutputroot");
        knownKeys.add("cs.toutputroot.addins");
        knownKeys.add("cs.toutputroot.applications");
        knownKeys.add("cs.toutputroot.appxmlx");
        knownKeys.add("cs.toutputroot.comparer");
        knownKeys.add("cs.toutputroot.completion");
        knownKeys.add("cs.toutputroot.custom");
        knownKeys.add("cs.toutputroot.docerrors");
        knownKeys.add("cs.toutputroot.docxml");
        knownKeys.add("cs.toutputroot.elements");
        knownKeys.add("cs.toutputroot.errorfigs");
        knownKeys.add("cs.toutputroot.figs");
        knownKeys.add("cs.toutputroot.helpcontexts");
        knownKeys.add("cs.toutputroot.javax");
        knownKeys.add("cs.toutputroot.leveltimedata");
        knownKeys.add("cs.toutputroot.librarytestfiles");
        knownKeys.add("cs.toutputroot.mif");
        knownKeys.add("cs.toutputroot.modeljava");
        knownKeys.add("cs.toutputroot.models");
        knownKeys.add("cs.toutputroot.modelscompact");
        knownKeys.add("cs.toutputroot.normalizexmlx");
        knownKeys.add("cs.toutputroot.parts");
        knownKeys.add("cs.toutputroot.physics");
        knownKeys.add("cs.toutputroot.presentations");
        knownKeys.add("cs.toutputroot.presentationxmlx");
        knownKeys.add("cs.toutputroot.reports");
        knownKeys.add("cs.toutputroot.resources");
        knownKeys.add("cs.toutputroot.screenshots");
        knownKeys.add("cs.toutputroot.spelling");
        knownKeys.add("cs.toutputroot.urlerrors");
        knownKeys.add("cs.toutputroot.words");
        knownKeys.add("cs.toutputroot.times");
        knownKeys.add("cs.toutputroot.xmlx");
        knownKeys.add("cs.tport");
        knownKeys.add("cs.traindnnongpu");
        knownKeys.add("cs.cudaroot");
        knownKeys.add("cs.treelabelmode");
        knownKeys.add("cs.trerunfailed");
        knownKeys.add("cs.treset");
        knownKeys.add("cs.treusewebdriver");
        knownKeys.add("cs.trunxmlx");
        knownKeys.add("cs.trustedsites");
        knownKeys.add("cs.trustoverwriteuid");
        knownKeys.add("cs.tsave");
        knownKeys.add("cs.tsaveaddins");
        knownKeys.add("cs.tsaveaddinxmlx");
        knownKeys.add("cs.tsaveapplications");
        knownKeys.add("cs.tsaveappxmlx");
        knownKeys.add("cs.tsavecompact");
        knownKeys.add("cs.tsavecomparer");
        knownKeys.add("cs.tsavecompletion");
        knownKeys.add("cs.tsavecomsollogs");
        knownKeys.add("cs.tsavecustom");
        knownKeys.add("cs.tsavedocxml");
        knownKeys.add("cs.tsavedtestsfile");
        knownKeys.add("cs.tsavedtestspath");
        knownKeys.add("cs.tsaveerrorfigs");
        knownKeys.add("cs.tsavefigs");
        knownKeys.add("cs.tsavehelpcontexts");
        knownKeys.add("cs.tsavejavax");
        knownKeys.add("cs.tsavelibrarytestfiles");
        knownKeys.add("cs.tsavemif");
        knownKeys.add("cs.tsavemodeljava");
        knownKeys.add("cs.tsavemodelm");
        knownKeys.add("cs.tsavemodels");
        knownKeys.add("cs.tsaveparts");
        knownKeys.add("cs.tsavephysics");
        knownKeys.add("cs.tsavepresentations");
        knownKeys.add("cs.tsavepresentationxmlx");
        knownKeys.add("cs.tsavescreenshots");
        knownKeys.add("cs.tsavesolutiontime");
        knownKeys.add("cs.tsavethumbnails");
        knownKeys.add("cs.tsavexmlx");
        knownKeys.add("cs.tsavexmlxraw");
        knownKeys.add("cs.tsingletest");
        knownKeys.add("cs.tshowmissingresources");
        knownKeys.add("cs.tstricteigenmodeorder");
        knownKeys.add("cs.tstrictspellcheck");
        knownKeys.add("cs.ttestcapeopen");
        knownKeys.add("cs.ttruststorepath");
        knownKeys.add("cs.tuseinsertdialog");
        knownKeys.add("cs.tusetestdatalibraryroots");
        knownKeys.add("cs.tversionsroot");
        knownKeys.add("cs.twaitforbuild");
        knownKeys.add("cs.updateroot");
        knownKeys.add("cs.updatetest");
        knownKeys.add("cs.usebatchlic");
        knownKeys.add("cs.user");
        knownKeys.add("cs.userdir");
        knownKeys.add("cs.userosetta");
        knownKeys.add("cs.userplugins");
        knownKeys.add("cs.v");
        knownKeys.add("cs.validate");
        knownKeys.add("cs.variation");
        knownKeys.add("cs.verbose");
        knownKeys.add("cs.verboseoldguilogic");
        knownKeys.add("cs.version");
        knownKeys.add("cs.versioncheck");
        knownKeys.add("cs.vm");
        knownKeys.add("cs.vtunefloptest");
        knownKeys.add("cs.waitforcad");
        knownKeys.add("cs.webappargs");
        knownKeys.add("cs.webclientarg");
        knownKeys.add("cs.webclientargs");
        knownKeys.add("cs.webdocrooturl");
        knownKeys.add("cs.webdriver");
        knownKeys.add("cs.webrend");
        knownKeys.add("cs.webrenderdebug");
        knownKeys.add("cs.webserver");
        knownKeys.add("cs.webstyle");
        knownKeys.add("cs.webtest");
        knownKeys.add("cs.writesuite");
        knownKeys.add("cs.xamllogfile");
        // The colon is kept verbatim: an option written "-Xlint:deprecation" lowercases to
        // "xlint:deprecation" and is checked as this key.
        knownKeys.add("cs.xlint:deprecation");
        knownKeys.add("cs.xmeshdebug");
        knownKeys.add("cs.xmeshdebug.clusterlocalassem");
        knownKeys.add("cs.xmeshdebug.largedofs");
        knownKeys.add("cs.xmlx");
        knownKeys.add("cs.z35aroot");
    }

    /**
     * Returns the arguments that are neither options nor -D definitions, in their original order,
     * or the tail after -prodargs. As side effects it sets every parsed option as a cs.* system
     * property, can throw RuntimeException under the cs.csl rule, and ends by setting
     * cs.cmdparsed.
     */
    public static List<String> parseArgs(String[] allArgs) {
        // On Windows the array is used as given. Elsewhere quoted pieces split across elements are
        // joined back first.
        List<String> args = SystemUtil.isWindows ? Arrays.asList(allArgs) : joinQuotedArgs(allArgs);

        args = processArgs(args.toArray(new String[0]));
        // The file named by cs.syspropfile, which may come from the -syspropfile option or a -D
        // definition, is loaded after the command line. Its entries therefore overwrite properties
        // set above under the same key. A read failure is only logged, and parsing continues with
        // what the command line set.
        if (System.getProperty("cs.syspropfile") != null) {
            String sysproplfFnaSaved = System.getProperty("cs.syspropfile");
            File pfOvrFil = new File(sysproplfFnaSaved);
            if (pfOvrFil.canRead()) {
                try {
                    loadPropertiesFile(pfOvrFil);
                } catch (Throwable e) {
                    FlLogger.warning("Failed to read supplementary preference file '" + sysproplfFnaSaved + "'. Default preferences will be used.");
                }
            } else {
                FlLogger.warning("Supplementary preference file '" + sysproplfFnaSaved + "' is not readable. Default preferences will be used.");
            }

            // The property is removed once handled, whether the file loaded, failed or was
            // unreadable.
            System.clearProperty("cs.syspropfile");
        }

        // Expand @user.home and @user.dir in cs.* property values
        for (Object key : System.getProperties().keySet()) {
            // Only string values under "cs." keys are expanded. The loop runs after the
            // supplementary file is loaded, so values from that file are expanded too.
            if (key instanceof String && ((String)key).startsWith("cs.")) {
                Object propertyValue = System.getProperties().get(key);
                if (propertyValue instanceof String) {
                    String value = (String)propertyValue;
                    if (value.contains("@user")) {
                        String userHome = SystemUtil.getUserHome();
                        // replaceAll treats a backslash in the replacement as an escape, so each
                        // one is doubled. A home of C:\Users\me becomes the replacement
                        // C:\\Users\\me, which inserts C:\Users\me literally.
                        String userHomeReplacement = userHome.replaceAll("\\\\", "\\\\\\\\");
                        // If user.dir is not set, the absolute path of "." is used instead.
                        String userDir = System.getProperty("user.dir", (new File(".")).getAbsolutePath());
                        userDir = userDir.replaceAll("\\\\", "\\\\\\\\");
                        // Both tokens are replaced in one value. For example,
                        // "@user.home/models;@user.dir/out" with home /home/me and working
                        // directory /tmp becomes "/home/me/models;/tmp/out". The escaped dot means
                        // "@userXhome" is left alone, and other "@user" text stays unchanged.
                        System.getProperties().put(key, value.replaceAll("@user\\.home", userHomeReplacement).replaceAll("@user\\.dir", userDir));
                    }
                }
            }
        }

        // cs.csl is allowed only in service or application server mode, and setting it elsewhere
        // aborts parsing. In those server modes it defaults to present unless cs.prefermph was
        // given.
        if (!SystemUtil.isService() && !SystemUtil.isApplicationServer()) {
            if (System.getProperty("cs.csl") != null) {
                throw new RuntimeException("CSL license requires application server.");
            }
        } else if (System.getProperty("cs.csl") == null && System.getProperty("cs.prefermph") == null) {
            // Setting the empty string makes a later getProperty("cs.csl") return non-null, so
            // code testing for presence sees it as on.
            System.setProperty("cs.csl", "");
        }

        // Set last, after every property above is in place.
        System.setProperty("cs.cmdparsed", "true");
        return args;
    }

    /**
     * Restores arguments that a shell split inside quotes, for non-Windows hosts. The result can
     * be shorter than the input, because joined pieces become one element.
     */
    private static List<String> joinQuotedArgs(String[] args) {
        List<String> ret = new ArrayList();

        for (int i = 0; i < args.length; ++i) {
            String arg = args[i];
            // An argument enclosed in matching quotes is stripped only when longer than two
            // characters. For example, 'abc' becomes abc, while a bare pair of quotes or a lone
            // quote character, which both starts and ends with the quote, is kept as is.
            if (arg.startsWith("\"") && arg.endsWith("\"") || arg.startsWith("'") && arg.endsWith("'")) {
                if (arg.length() > 2) {
                    arg = arg.substring(1, arg.length() - 1);
                }
            } else if (arg.startsWith("\"") || arg.startsWith("'")) {
                // Join the following arguments until one ends with the opening quote
                String quoteChar = arg.startsWith("\"") ? "\"" : "'";
                // For example, ["\"a", "b\"", "c"] joins to "\"a b\"" and leaves i on "b\"", so
                // "c" is handled by the next outer iteration. Pieces are joined with one space
                // each.
                while (i < args.length - 1) {
                    ++i;
                    arg = arg.concat(" " + args[i]);
                    if (args[i].endsWith(quoteChar)) {
                        break;
                    }
                }

                // The opening quote and everything from the last matching quote on are dropped, so
                // "\"a b\"" gives "a b". If no closing quote was found, lastIndexOf returns 0 and
                // only the opening quote is removed, so "'x y" gives "x y".
                int end = arg.lastIndexOf(quoteChar);
                if (end > 0) {
                    arg = arg.substring(1, end);
                } else {
                    arg = arg.substring(1);
                }
            }

            ret.add(arg);
        }

        return ret;
    }

    /**
     * Walks argv once and sorts each element into five cases in this order: -prodargs, install
     * forms, -D definitions, plain arguments and options. Options may consume the next element as
     * their value. Only plain arguments and the -prodargs tail are returned.
     */
    private static List<String> processArgs(String[] argv) {
        List<String> otherArgs = new ArrayList();
        int i = 0;

        while (i < argv.length) {
            String arg = argv[i];
            // Matching uses this lowercased copy, and Locale.ENGLISH keeps that independent of the
            // default locale. Values and -D values keep their original case.
            String larg = arg.toLowerCase(Locale.ENGLISH);
            // The accepted prefixes depend on the platform: "-" is accepted everywhere, "--" only
            // off Windows and "/" only on Windows. startsWith also lets longer words that begin
            // with "prodargs" match.
            if (larg.startsWith("-prodargs") || larg.startsWith("--prodargs") && !SystemUtil.isWindows || larg.startsWith("/prodargs") && SystemUtil.isWindows) {
                // Everything after -prodargs is passed on unchanged
                ++i;
                while (i < argv.length) {
                    otherArgs.add(argv[i++]);
                }
                // Plain arguments seen before -prodargs are already in the list and stay ahead of
                // the tail.
                return otherArgs;
            }

            // Arguments in an install form fail this test and are dropped entirely: no property is
            // set and nothing is added to the returned list.
            if (!larg.startsWith("-install") && (!larg.startsWith("--install") || SystemUtil.isWindows) && (!larg.startsWith("/install") || !SystemUtil.isWindows)) {
                // The -D test is case-sensitive on the original argument. "-dfoo" therefore falls
                // through to the option branch as option "dfoo", not a definition.
                if (arg.startsWith("-D") || arg.startsWith("--D") && !SystemUtil.isWindows || arg.startsWith("/D") && SystemUtil.isWindows) {
                    // For example, "-DCs.LogFile=Out.txt" gives the lowercased key "cs.logfile"
                    // from larg and the value "Out.txt" from the original argument. With no "=",
                    // as in "-Dcs.verbose", the value is the empty string.
                    String defVal = larg.substring(larg.startsWith("--d") ? 3 : 2, larg.length());
                    String[] argParts = arg.split("=", 2);
                    String key = defVal.split("=", 2)[0];
                    defVal = "";
                    if (argParts.length > 1) {
                        defVal = argParts[1];
                    }

                    // Only keys starting with "cs." are checked. Other -D keys are set silently,
                    // and checked ones are set even when unknown.
                    warnUnknownArg(key, false);
                    System.setProperty(key, defVal);
                } else if ((larg.length() <= 1 || !larg.startsWith("-") && (!larg.startsWith("/") || !SystemUtil.isWindows))
                        && (larg.length() <= 2 || !larg.startsWith("--") || SystemUtil.isWindows)) {
                    // Plain arguments are anything that does not start with an option prefix, plus
                    // a lone "-" or "/". Off Windows a path such as /tmp/x is plain, because "/"
                    // counts as a prefix only on Windows.
                    otherArgs.add(arg);
                } else {
                    // The key is the lowercased option without its leading "--", "-" or "/", so
                    // "-NP" and "--np" both give "np".
                    String key = larg.substring(larg.startsWith("--") ? 2 : 1, larg.length());
                    String value = "on";
                    // The next element becomes the value unless it is absent, starts with "/" on
                    // Windows, or starts with "--" off Windows. A value starting with a single "-"
                    // is taken only for plist and for keys ending in "arg" or "args". So "-np 4"
                    // sets cs.np=4, "-autosave -np 4" sets cs.autosave=on, and "-appserverarg -x"
                    // takes "-x" as the value.
                    if (i + 1 < argv.length && (!argv[i + 1].startsWith("--") || SystemUtil.isWindows) && ("plist".equals(key) || key.endsWith("arg") || key.endsWith("args") || !argv[i + 1].startsWith("-")) && (!argv[i + 1].startsWith("/") || !SystemUtil.isWindows)) {
                        value = argv[++i];
                    }

                    // Passing true makes the warning show the option as typed, without "cs.".
                    warnUnknownArg("cs." + key, true);
                    // A singular "...arg" option is stored under its plural "...args" key, with
                    // the value escaped so that its own semicolons survive the join below. The
                    // plural key is checked as well.
                    if (key.endsWith("arg")) {
                        key = key + "s";
                        warnUnknownArg("cs." + key, true);
                        value = escapeValue(value);
                    }

                    // List keys accumulate instead of overwriting. Given "-appserverarg a;b
                    // -appserverarg c", the first sets cs.appserverargs to "a\;b" and the second
                    // makes it "a\;b;c", which splitValueList turns back into ["a;b", "c"]. Values
                    // given through the plural form are appended unescaped, so their semicolons
                    // act as separators.
                    if (key.endsWith("args")) {
                        String previous = System.getProperty("cs." + key);
                        value = (previous == null ? "" : previous + ";") + value;
                    }

                    // Every option reaching here becomes a system property, whether it was known
                    // or not.
                    System.setProperty("cs." + key, value);
                }
            }

            // The value consumed above has already advanced i, so this step moves past both the
            // option and its value.
            ++i;
        }

        return otherArgs;
    }

    /**
     * Backslashes are doubled before semicolons are escaped. Done the other way round, the
     * backslash added before each semicolon would itself be doubled. For example, "a\b;c" becomes
     * "a\\b\;c".
     */
    public static String escapeValue(String arg) {
        arg = arg.replace("\\", "\\\\");
        arg = arg.replace(";", "\\;");
        return arg;
    }

    /**
     * Splits a semicolon-joined list built from escapeValue output and undoes the escaping in each
     * part.
     */
    public static List<String> splitValueList(String list) {
        List<String> ret = new ArrayList();
        // Pattern.quote turns one backslash into a regex literal, so it can be repeated inside the
        // lookbehind.
        String backslash = Pattern.quote("\\");
        // Split on semicolons not preceded by an odd number of backslashes
        String argSep = "(?<!(?<!" + backslash + ")" + backslash + "(" + backslash + "{2}){0,255});";
        String[] parts;
        // A limit of -1 keeps trailing empty parts, so "a;" gives ["a", ""] and an empty string
        // gives a single empty part.
        int partCount = (parts = list.split(argSep, -1)).length;

        for(int partIndex = 0; partIndex < partCount; ++partIndex) {
            String listArg = parts[partIndex];
            // "\;" is unescaped before "\\". The part "\\\;" from an escaped "\;" then becomes
            // "\\;" and finally "\;", the original text.
            ret.add(listArg.replace("\\;", ";").replace("\\\\", "\\"));
        }

        return ret;
    }

    /**
     * Only keys starting with "cs." are checked. For an unknown key it prints a line to standard
     * output and records a warning text that ends with the quoted argument. It never stops
     * parsing.
     */
    private static void warnUnknownArg(String key, boolean noPrefix) {
        if (key.startsWith("cs.")) {
            if (!isKnownKey(key)) {
                // With noPrefix the message shows the key without "cs.", matching how the option
                // was typed.
                String k2e = noPrefix ? key.substring(3) : key;
                System.out.println("Warning: Ignoring unknown application argument '" + k2e + "'.");
                addWarning("Warning_Ignoring_unknown_application_argument_X#'" + k2e + "'");
            }
        }
    }

    /**
     * Copies every entry of a properties file into System properties. It throws if the file cannot
     * be opened or parsed, and parseArgs turns that into a logged warning.
     */
    private static void loadPropertiesFile(File fil) throws Exception {
        Properties prop = new Properties();
        FileInputStream stream = null;

        try {
            // The finally block closes the stream even when load throws, and the exception still
            // propagates afterwards.
            stream = new FileInputStream(fil);
            prop.load(stream);
        } finally {
            if (stream != null) {
                stream.close();
            }

        }

        String[] keys;
        // Properties.load yields only string keys, so the String array conversion holds for any
        // loaded file.
        int keyCount = (keys = prop.keySet().toArray(new String[0])).length;

        for(int keyIndex = 0; keyIndex < keyCount; ++keyIndex) {
            String i = keys[keyIndex];
            String key = i;
            // Keys may be written with a leading "-D" as on a command line, so "-Dcs.np" and
            // "cs.np" set the same property.
            if (i.startsWith("-D")) {
                key = i.substring(2);
            }

            // The value is read with the original key and both are trimmed, which drops trailing
            // spaces that Properties keeps. Unlike command-line keys, these are neither lowercased
            // nor checked against the known keys.
            System.setProperty(key.trim(), prop.getProperty(i).trim());
        }

    }

    static {
        // Runs when the class loads, before any static method can be called, so isKnownKey always
        // sees the filled set.
        initKnownKeys();
    }
}
