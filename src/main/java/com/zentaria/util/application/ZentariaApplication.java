/*
 * Chooses and starts a sub-application that does the real work. doStart adds arguments taken from
 * cs.webappargs, installs a logging handler for uncaught exceptions, and reads the first argument
 * as a mode word. The mode picks an application id, starts the bundle that provides it, sets
 * cs.tclienttype and decides which arguments are passed on. With no arguments it starts the GUI
 * client and may record a file to run in cs.applicationserver through selectStartupApplication.
 * The chosen CsBaseApplication is stored in startupApplication and receives the later start, stop,
 * help and version calls. A startup failure is either rethrown or printed and logged, depending on
 * the mode.
 */
package com.zentaria.util.application;

import com.zentaria.systemutils.SystemUtil;
import com.zentaria.util.classes.CsAbstractPlugin;
import com.zentaria.util.classes.FileManagerUtil;
import com.zentaria.util.exceptions.FlException;
import com.zentaria.util.interfaces.TreeNode2;
import com.zentaria.util.internal.CsPlugin;
import com.zentaria.util.methods.FlStringUtil;
import com.zentaria.util.methods.PluginUtil;
import com.zentaria.util.webclient.WebClientManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.util.Locale;

import org.osgi.framework.Bundle;

public class ZentariaApplication extends CsBaseApplication {
	/**
	 * Null until doStart has looked up the chosen application; doStop and the display methods
	 * check for null before delegating.
	 */
	private CsBaseApplication startupApplication;

	@Override
	protected Object doStart(String[] arg) throws Exception {
		// Pass web client parameters, if necessary.
		if (!WebClientManager.getWebClient().handleRequestParameters()) {
			// Returns before startupApplication is set; doStop, doDisplayHelp and
			// doDisplayVersion then do nothing.
			return null;
		}
		// cs.webappargs holds semicolon-separated arguments, so "batch;-x" adds the pieces batch
		// and -x to the real ones.
		if (System.getProperty("cs.webappargs") != null) {
			arg = FlStringUtil.merge(arg, FlStringUtil.strSplit(System.getProperty("cs.webappargs"), ';'));
		}

		// Log exceptions that no other handler catches
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread th, Throwable ex) {
				// A non-empty message follows a colon; otherwise the text ends with a period. For
				// example, thread main with message x logs "Unhandled exception in main: x".
				CsPlugin.log(CsAbstractPlugin.LogLevel.ERROR, "Unhandled exception in " + th.getName()
						+ (ex.getMessage() != null && !ex.getMessage().equals("") ? ": " + ex.getMessage() : ".")
						,ex);
			}
		});
		
		// When true, a startup failure is rethrown wrapped in FlException instead of being printed
		// and logged. It is set by the GUI modes, by install, and by a no-argument start with no
		// run file.
		boolean higherExceptionThrower = false;
	    try {
	        // The default id is the GUI client. It is swapped for the doc or library-update
	        // application when SystemUtil reports that kind of launch, and a mode word below may
	        // replace it again.
	        String appName = "com.zentaria.guiclient.application";
	        String[] newArgs = null;
            if (SystemUtil.isDocApplication()) {
                appName = "com.zentaria.doc.application";
            } else if (SystemUtil.isLibraryUpdateApplication()) {
                appName = "com.zentaria.libraryupdate.application";
            }
	        // This is the default client type, which most mode branches overwrite.
	        System.setProperty("cs.tclienttype", "javagui");
	        // arg[0] is the mode word, compared without regard to case. newArgs gets the rest and
	        // stays null when only the mode was given, so {batch, -in, f} gives newArgs {-in, f}.
	        if (arg.length > 0) {
	            String cmd = arg[0];
	            if (arg.length > 1) {
	                newArgs = new String[arg.length - 1];
	                System.arraycopy(arg, 1, newArgs, 0, arg.length - 1);
	            }
	            //if starting mode was the GUI
	            if (cmd.equalsIgnoreCase("desktop")
	                    || cmd.equalsIgnoreCase("client")
	                    || cmd.equalsIgnoreCase("guiclient")
	                    || cmd.equalsIgnoreCase("mphclient")) {
	                // The GUI modes keep the id chosen above and only start the bundle. client and
	                // mphclient also turn on cs.clientdesktop.
	                PluginUtil.startBundle("com.zentaria.guiclient");
	                higherExceptionThrower = true;
	                if (cmd.equalsIgnoreCase("client") || cmd.equalsIgnoreCase("mphclient")) {
	                    System.setProperty("cs.clientdesktop", "on");
	                }
	            }
	            //if starting mode was the bridge
	            else if (cmd.equalsIgnoreCase("server")) {
	                System.setProperty("cs.tclienttype", "unknown");
	                appName = "com.zentaria.bridge.application";
	                PluginUtil.startBundle("com.zentaria.bridge");
	            }
	            // Start mode for testing.
	            else if (cmd.equalsIgnoreCase("test")) {
	                appName = "com.zentaria.testrunnerclient.application";
	                boolean found = false;
	                
	                // See if one of the other APIs was requested.
	                for (int i = 0; i < arg.length; i++) {
						if (arg[i].contains("ThinClientMain")) {
							System.setProperty("cs.tclienttype", "thinclient");
							found = true;
							break;
						}
						else if (arg[i].contains("ThickClientMain")) {
							System.setProperty("cs.tclienttype", "thickclient");
							found = true;
							break;
						}
						else if (arg[i].startsWith("webgui.") || arg[i].contains("webtest")) {
							System.setProperty("cs.tclienttype", "webgui");
							found = true;
							break;
						}
	                }
	                // Without a marker, the testclient type is chosen only when both cs.host and
	                // cs.port are set; otherwise the type is none.
	                if (!found) {
						// Use the test client if cs.host and cs.port are
						// defined.
						if (System.getProperty("cs.host") != null
								&& System.getProperty("cs.port") != null) {
							System.setProperty("cs.tclienttype", "testclient");
						} else {
							System.setProperty("cs.tclienttype", "none");
						}
	                }
	                PluginUtil.startBundle("com.zentaria.testrunnerclient");
	            }
	            else if (cmd.equalsIgnoreCase("testlaunch")) {
	                System.setProperty("cs.tclienttype", "unknown");
	                appName = "com.zentaria.testrunner.testlaunchapplication";
	                PluginUtil.startBundle("com.zentaria.testrunner");
	            }
	            else if (cmd.equalsIgnoreCase("testgui")) {
	                System.setProperty("cs.tclienttype", "unknown");
	                appName = "com.zentaria.testrunner.testguiapplication";
	                PluginUtil.startBundle("com.zentaria.testrunner");
	            }
	            else if (cmd.equalsIgnoreCase("testagent")) {
	                System.setProperty("cs.tclienttype", "unknown");
	                appName = "com.zentaria.testrunner.testagentapplication";
	                PluginUtil.startBundle("com.zentaria.testrunner");
	            }
	            else if (cmd.equalsIgnoreCase("mif")) {
	                System.setProperty("cs.tclienttype", "unknown");
	                appName = "com.zentaria.testrunner.mifapplication";
	                PluginUtil.startBundle("com.zentaria.testrunner");
	            }
	            else if (cmd.equalsIgnoreCase("swtguidemo")) {
	                System.setProperty("cs.tclienttype", "unknown");
	                appName = "com.zentaria.teststandalonegui.demoapplication";
	                PluginUtil.startBundle("com.zentaria.teststandalonegui");
	            }
	            else if (cmd.equalsIgnoreCase("thinclient")) {
	                System.setProperty("cs.tclienttype", "thinclient");
                    appName = "com.zentaria.util.thinclient";
                    PluginUtil.startBundle("com.zentaria.util");
	            }
	            else if (cmd.equalsIgnoreCase("install")) {
	                System.setProperty("cs.tclienttype", "installer");
	                appName = "com.zentaria.install.application";
	                PluginUtil.startBundle("com.zentaria.install");
	                higherExceptionThrower = true;
	            }
	            else if (cmd.equalsIgnoreCase("libraryupdateinstaller")) {
                    System.setProperty("cs.tclienttype", "installer");
                    appName = "com.zentaria.util.libraryupdateinstaller";
                    PluginUtil.startBundle("com.zentaria.util");
                }
	            else if (cmd.equalsIgnoreCase("batch")) {
	                System.setProperty("cs.tclienttype", "batch");
	                appName = "com.zentaria.batch.application";
	                PluginUtil.startBundle("com.zentaria.batch");
	            }
	            else if (cmd.equalsIgnoreCase("mpd")) {
	                System.setProperty("cs.tclienttype", "unknown");
	                appName = "com.zentaria.util.cluster";
                    PluginUtil.startBundle("com.zentaria.util");
	            }
	            else if (cmd.equalsIgnoreCase("hydra")) {
	                System.setProperty("cs.tclienttype", "unknown");
	                appName = "com.zentaria.util.clusterhydra";
                    PluginUtil.startBundle("com.zentaria.util");
	            }
	            else if (cmd.equalsIgnoreCase("trust")) {
	                System.setProperty("cs.tclienttype", "trust");
	                appName = "com.zentaria.application.trust";
	                PluginUtil.startBundle("com.zentaria.application");
	            }
	            else if (cmd.equalsIgnoreCase("compile")) {
	                System.setProperty("cs.tclienttype", "compiler");
	                appName = "com.zentaria.util.compile";
	                PluginUtil.startBundle("com.zentaria.util");
                }
	            else if (cmd.equalsIgnoreCase("matlab")) {
	                System.setProperty("cs.tclienttype", "unknown");
	                appName = "com.zentaria.mli.matlab";
					// The bundle is started only when PluginUtil reports the plugin available;
					// otherwise an error is raised through CsPlugin.throwError.
					if (PluginUtil.isPluginAvailable("com.zentaria.mli"))
						PluginUtil.startBundle("com.zentaria.mli");
					else
						CsPlugin.throwError(new RuntimeException("LiveLink for MATLAB is not installed"));
	            }
	            else if (cmd.equalsIgnoreCase("simulink")) {
	                System.setProperty("cs.tclienttype", "unknown");
	                // Uses the same application id as the matlab mode; only the cs.llsimulink flag
	                // tells the two apart.
	                System.setProperty("cs.llsimulink", "on");
	                appName = "com.zentaria.mli.matlab";
					if (PluginUtil.isPluginAvailable("com.zentaria.mli"))
						PluginUtil.startBundle("com.zentaria.mli");
					else
						CsPlugin.throwError(new RuntimeException("LiveLink for SIMULINK is not installed"));
	            }
	            else if (cmd.equalsIgnoreCase("application")) {
	                System.setProperty("cs.tclienttype", "unknown");
	                // Keeps the id chosen above and records as the run file either the first
	                // remaining argument or an already set cs.applicationserver.
	                selectStartupApplication(newArgs);
	                PluginUtil.startBundle("com.zentaria.guiclient");
	            }
	            else if (cmd.equalsIgnoreCase("excel")) {
	                System.setProperty("cs.tclienttype", "unknown");
	                appName = "com.zentaria.llexcel.application";
					PluginUtil.startBundle("com.zentaria.llexcel");
	            }
	            //if starting mode was Service
	            else if (cmd.equalsIgnoreCase("service")) {
	                System.setProperty("cs.tclienttype", "unknown");
	                PluginUtil.startBundle("com.zentaria.util");
	                // Returns before any application is looked up, so startupApplication stays
	                // null and the delegating methods do nothing.
	                return null;
	            }
	            else {
	                // Unknown mode: pass all arguments on
	                newArgs = arg;
	            }      
	        }
		    //If no arguments are present just start the zentaria gui
		    else {
		        //{filename, mode}, mode e.g. cs.run or cs.open
		        String[] filenameArgs = SystemUtil.getCommandLineFilename();
		    
		        // A file is selected to run when its mode is cs.run, or when it is cs.open and the
		        // model info has startMode "run".
		        if (filenameArgs != null && filenameArgs[0].length() > 0) {
		            if ("cs.run".equals(filenameArgs[1]))
		                selectStartupApplication(filenameArgs);
		            else if ("cs.open".equals(filenameArgs[1])) {
		                TreeNode2 info = FileManagerUtil.getModelInfo(filenameArgs[0]);
		                if (info != null && "run".equals(info.get("startMode")))
		                    selectStartupApplication(filenameArgs);
		            }
		        }
		        PluginUtil.startBundle("com.zentaria.guiclient");
		        // If cs.applicationserver is non-empty, the cs.run, cs.edit and cs.open properties
		        // are cleared. Failures are rethrown only when there is no run file.
		        if (filenameArgs == null || !hasStartupApplication()) {
		            higherExceptionThrower = true;
		        }
		        else {
		            System.clearProperty("cs.run");
		            System.clearProperty("cs.edit");        
		            System.clearProperty("cs.open");        
		        }
		    }
	        //init the Eclipse resources bundle
	        if(!appName.equals("com.zentaria.llexcel.application") &&
	           !appName.equals("com.zentaria.install.application")) {
		        Bundle restrorucesBundle = null;
		        try {
		            restrorucesBundle = PluginUtil.getRequiredBundle("org.eclipse.core.resources");
		            restrorucesBundle.start(Bundle.START_TRANSIENT);
		        } catch(Exception e) {
		            if(restrorucesBundle != null) restrorucesBundle.stop();
		        };
	        }
	        
	        // A null lookup result is reported as an error naming the id. The launcher's
	        // applicationContext is then copied to the delegate.
	        startupApplication = (CsBaseApplication)PluginUtil.getApplication(appName);
	        if(startupApplication == null)
	            CsPlugin.throwError(new RuntimeException("Could not initialize the startup class for '" + appName + "'"));
	        startupApplication.applicationContext = this.applicationContext;

	        // Help or version ends the start early: the delegate's doStart is not called and null
	        // is returned. Help wins when both are set.
	        if ((System.getProperty("cs.help") != null) ||
					(System.getProperty("cs.h") != null)) {
				System.setProperty("osgi.noShutdown", "false");
	            printHelp();
	            return null;
			}
			if ((System.getProperty("cs.version") != null) ||
					(System.getProperty("cs.v") != null)) {
				System.setProperty("osgi.noShutdown", "false");
	            printVersion();
				return null;
			}
	        // The delegate's result becomes this method's result; newArgs may be null here.
	        return startupApplication.doStart(newArgs); 
		} catch (Throwable t) {
			// ThreadDeath is always rethrown unchanged. Any other failure is wrapped in
			// FlException when higherExceptionThrower is set. Otherwise it is reported on standard
			// output with the log file path, logged with its message, and null is returned.
			if (t instanceof ThreadDeath) {
				throw (ThreadDeath) t;
			} else if (higherExceptionThrower) {
				throw new FlException(t);
			} else {
				System.out.println();
			    System.out.println("ERROR: Failed to start ZENTARIA. For details, see the log file " + SystemUtil.getLogFilePath());
			    String extra = t.getMessage();

			    if (extra != null && extra.length() > 0)
			    {
                    System.out.println("ERROR: Additional information: " + extra);
			    }

				CsPlugin.log(CsAbstractPlugin.LogLevel.ERROR, "Failed to start ZENTARIA." +
						(extra != null && extra.length() != 0 ? " Error: " + extra : "")
						,t);

			}
			return null;
		}
	}
	
	@Override
	protected void doStop() {
		if (startupApplication != null)
			startupApplication.doStop();
	}

	@Override
	public void doDisplayHelp(StringWriter sw) {
		if (startupApplication != null)
			startupApplication.doDisplayHelp(sw);
	}

	@Override
	public void doDisplayVersion(StringWriter sw) {
		if (startupApplication != null)
			startupApplication.doDisplayVersion(sw);	
	}

    /**
     * Creates a launcher, runs doStart on it, and returns the instance that doStop and the display
     * methods delegate from.
     */
    public static ZentariaApplication doRun(String[] args) throws Exception {
        ZentariaApplication app = new ZentariaApplication();
        app.doStart(args);
        return app;
    }

    /**
     * True only for a non-empty cs.applicationserver.
     */
    public static boolean hasStartupApplication() {
        String applicationServer = System.getProperty("cs.applicationserver");
        if (applicationServer != null && applicationServer.length() > 0)
            return true;
        return false;
    }

    /**
     * Throws when no application is recorded; otherwise wraps the stored path without checking it.
     */
    public static File getStartupApplication() {
        String applicationServer = System.getProperty("cs.applicationserver");
        if (applicationServer == null || applicationServer.length() == 0)
            throw new RuntimeException("No application has been set");
        return new File(applicationServer);
    }

    /**
     * @param args
     * args[0] should be filename to run
     */
    private static void selectStartupApplication(String args[]) {
        String filename;
        // With no arguments, an application already recorded in cs.applicationserver is reused,
        // and otherwise an exception is thrown. An empty first argument instead clears the
        // property and returns, which deselects any application.
        if(args == null || args.length == 0) {
            if(hasStartupApplication())
                filename = System.getProperty("cs.applicationserver");
            else
                throw new RuntimeException("Need at least one argument");
        } else {
            if(args[0] == null || args[0].length() == 0) {
                System.clearProperty("cs.applicationserver");
                return;
            }
            filename = args[0];
        }

        //check if it is a legal filename
        if(! new File(filename).isFile())
            CsPlugin.throwError(new RuntimeException("Illegal application '" + filename + "'"));

        //check if the file can be read
        try {
            // The file has already been checked as a regular file with File.isFile. Opening and
            // closing a stream then checks that it can be read, and a failure is reported through
            // CsPlugin.throwError.
            new FileInputStream(filename).close();
        } catch(IOException io) {  
            CsPlugin.throwError(new RuntimeException("Could not read application '" + filename + "'"));
        }

        // The path is recorded only after both checks, in the property that hasStartupApplication
        // and getStartupApplication read.
        System.setProperty("cs.applicationserver", filename);
    }
}
