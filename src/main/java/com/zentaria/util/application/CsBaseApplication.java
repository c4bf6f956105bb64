package com.zentaria.util.application;

import com.zentaria.systemutils.SystemUtil;
import com.zentaria.util.classes.CsAbstractPlugin;
import com.zentaria.util.classes.FlStringList;
import com.zentaria.util.classes.FlVersion;
import com.zentaria.util.cluster.ClusterContributor;
import com.zentaria.util.cluster.ClusterSupport;
import com.zentaria.util.internal.CsPlugin;
import com.zentaria.util.methods.ArrayUtil;
import com.zentaria.util.methods.FlFileUtil;
import com.zentaria.util.methods.FlLocale;
import com.zentaria.util.methods.FlStringUtil;
import com.zentaria.util.methods.PluginUtil;
import com.zentaria.util.preferences.PreferenceStore;

import java.io.StringWriter;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import javax.swing.JLabel;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;

/**
 * Shared start and stop sequence. It prepares system properties and native environment variables
 * before a subclass's doStart runs.
 */
public abstract class CsBaseApplication implements IApplication {
	/** The application context. */
	protected IApplicationContext applicationContext;

	// Whether permissions have been registered
	public static volatile boolean hasRegisteredPermissions = false;

	/*
	 * (non-Javadoc)
	 * @component.prototype
	 * @see org.eclipse.equinox.app.IApplication#start(org.eclipse.equinox.app.IApplicationContext)
	 * @component.end
	 */
	public final Object start(IApplicationContext pContext) throws Exception {
		applicationContext= pContext;

		// Create list of command line arguments
		String [] args;
		Map arguments= pContext.getArguments();
		if (arguments != null) {
			args= (String[]) arguments.get(IApplicationContext.APPLICATION_ARGS);
		} else {
			// With no argument map, the argument list is empty.
			args= new String[0];
		}
		
		List<String> argList= CommandLineArgs.parseArgs(args);
		
		SystemUtil.initDevelop();

		if ((argList.size() == 0 || (argList.size() > 0 && argList.get(0).equals("desktop")) || System.getProperty("cs.graphics") != null)) {
			if ( SystemUtil.isLinux && !SystemUtil.isRWT() ) {
				// Initialize Swing early on Linux
				new JLabel();
			}
		}
		
		if (argList.size() > 0 && "testgui".equals(argList.get(0)))
			System.setProperty("cs.logfileprefix", "testgui");
		
		if (argList.size() > 0 && "testlaunch".equals(argList.get(0)))
			System.setProperty("cs.logfileprefix", "testlauncher");
		
		// Only an existing prefix gets the first comma-separated agent name appended, e.g.
		// "testgui" and "a,b" give "testgui_a".
		if (System.getProperty("cs.testagent.name") != null && System.getProperty("cs.logfileprefix") != null) {
			String [] name = FlStringUtil.strSplit(System.getProperty("cs.testagent.name"), ',');
			if (name.length > 0)
				System.setProperty("cs.logfileprefix", System.getProperty("cs.logfileprefix")+"_"+name[0]);
		}
		
		String bundle = "com.zentaria.logger";
		// The logger bundle is started before the first CsPlugin.log call below.
		PluginUtil.startBundle(bundle);
				
		boolean isServer= (argList.size() > 0) && ArrayUtil.contains(new String[] {"server", "webserver"} , argList.get(0));
		setEnvironmentVariables(isServer);
		
		ensureSystemRoot();
		
		// write the current version to the logger
		CsPlugin.log(CsAbstractPlugin.LogLevel.INFO, FlVersion.currentVersionString() + " starting.");
		
		SystemUtil.registerWorkspaceAndRecoveryClearHook(new Runnable() {
			@Override
			public void run() {
				FlFileUtil.cleanup();
			}
		});
		
		// Check the preference store if the temp dir is set
		if (System.getProperty("cs.tmpdir") == null) {
			String tmpDir = PreferenceStore.getInstance().loadPrefs(!isServer).getProperty("tempfiles.tempfiles.tmpdir");
			if (tmpDir != null) {
				System.setProperty("cs.tmpdir", tmpDir); 
			}
		}

		// Runs at most once per JVM and never when running as a service.
		if (!hasRegisteredPermissions && !SystemUtil.isService()) {
			hasRegisteredPermissions = true;
			CsPlugin.getInstance().prepareRegisterNoFilePermissionSettings();
		}
		
		// Initialize the locale unless running the installer
		if (args.length == 0 || !"install".equals(args[0])) {
			FlLocale.initialize(false);
		}
		
		String pathName= null;
        try {
        	// On non-Windows systems an empty map is passed. If reading the environment fails, the
        	// empty map is used as well.
        	Map envMap = SystemUtil.isWindows ? System.getenv() : new HashMap();
        	// Look up the name of the path variable
        	pathName = SystemUtil.getPathName(envMap);
        } catch (Throwable t) {
        	pathName = SystemUtil.getPathName(new HashMap());
        }
        if (pathName != null) {
        	try {
        		String environmentVariable = SystemUtil.getEnvironmentVariable(pathName);
        		if (environmentVariable != null) {
        			StringBuilder statusMessage= new StringBuilder();
        			statusMessage.append(pathName);
        			statusMessage.append("=");
        			statusMessage.append(environmentVariable);
        			CsPlugin.log(CsAbstractPlugin.LogLevel.INFO, statusMessage.toString());
        		}
        	} catch (Throwable t) {
        		CsPlugin.log(CsAbstractPlugin.LogLevel.ERROR, "Could not determine the path variable.");
        	}
        }
				
		// A cluster node that is not the root stops here and never reaches doStart.
		if ( SystemUtil.isCluster() ) {
			bundle= "com.zentaria.cluster";
			PluginUtil.startBundle(bundle);
			ClusterContributor clusterContributor= ClusterSupport.getContributor(false);
			if (clusterContributor != null) {
				// The batch license is chosen only when cs.prefermph is unset and the process is a
				// service or cs.preferserver is set.
				if (System.getProperty("cs.prefermph") == null && (SystemUtil.isService() || System.getProperty("cs.preferserver") != null)) {
					if (argList.size() > 0 && "batch".equalsIgnoreCase(argList.get(0)))
						// argList has "batch" as element 0
						System.setProperty("cs.usebatchlic", "on");
				}
				clusterContributor.startCluster();	                
				if (!clusterContributor.isClusterRoot()) {
					System.setProperty("cs.clusterexit", "on");          
					CsPlugin.log(CsAbstractPlugin.LogLevel.DEBUG, "Exit Cluster node."); 
					clusterContributor.stopCluster();
					SystemUtil.clearInstanceAndConfigurationFiles();
					return IApplication.EXIT_OK;
				}
			}
		}	     
		return doStart(argList.toArray(new String[0]));
	}	
	
	/** Perform an action.
	 * 
	 * A start method that takes the command line parameters as input
	 * @param argList  The list of arguments.
	 * @exception Exception on application start failure.
	 */
	protected abstract Object doStart(String[] argList) throws Exception;


	/**
	  * Run Interface for additional start up and shut down routines
	  * Used to run routines from external plug-ins.
	  * Contributors implement ApplicationStarter.
	  *
	  * @param argv The command line arguments
	  */
	public boolean additionalStartup(String[] argv) {
	  // Every contributor runs. Only the last one's result is returned, and false when there are
	  // none.
	  boolean success = false;
	  ApplicationStarter[] applicationStarter = PluginUtil.getExtensionObjects(
		"com.zentaria.util.applicationstartupcontributor", ApplicationStarter.class);		
	  for (ApplicationStarter appStarter : applicationStarter)  {
		success= appStarter.doStart(this, argv);
	  }
	  return success;
	}
	
	/** Display usage
	 */
	protected void printHelp() {
		doDisplayHelp(CommandLineArgs.buildHelpText());
	}
	
	/** Display version
	 */
	protected void printVersion() {
		doDisplayVersion(CommandLineArgs.getVersionInfo());
	}

	/** Display the help 
	 *
	 *  This method can change in subclased to other types of output 
	 *  like resource bundle or dialog.
	 * 
	 *  @param pSw  The help text, tests have to be converted using System.getProperty("line.separator")
	 */ 
	public abstract void doDisplayHelp(final StringWriter pSw);

	/** Display the version 
	 *
	 *  This method can change in subclased to other types of output 
	 *  like resource bundle or dialog. The standard is System.out
	 * 
	 *  @param theVersionInfo  The version text, tests have to be converted using System.getProperty("line.separator")
	 */ 
	public void doDisplayVersion(final StringWriter theVersionInfo) {
		System.out.println(theVersionInfo.toString());
	}

	/*
	 * Method used to ensure that fl.system_root is set to SystemRoot on Windows.
	 */
	private void ensureSystemRoot() {
		// fl.system_root is filled in only when it is unset or empty.
		if (SystemUtil.isWindows) {
			String sysRoot = System.getProperty("fl.system_root");
			if (sysRoot == null || sysRoot.length() == 0) {
				sysRoot = SystemUtil.getEnvironmentVariable("SYSTEMROOT");
				System.setProperty("fl.system_root", sysRoot); 
			}
		}
	}	
	
	
	/** Set environment variables 
	 *  required before launch 
	 */
	public static void setEnvironmentVariables(final boolean isServer) {
		/*
		 * Clear LD_PRELOAD and keep the original value in ORIG_LD_PRELOAD.
		 */
		if (SystemUtil.isLinux) {
			// The preload list is kept in ORIG_LD_PRELOAD and emptied, not removed.
			String ldPreload = SystemUtil.getEnvironmentVariable("LD_PRELOAD");
			if (ldPreload != null) {
				SystemUtil.setEnvironmentVariable("ORIG_LD_PRELOAD", ldPreload);
				SystemUtil.setEnvironmentVariable("LD_PRELOAD", "");
			}
		}	
		
		if (SystemUtil.isMacOSX) {
			String dylPreload = SystemUtil.getEnvironmentVariable("DYLD_INSERT_LIBRARIES");
			if (dylPreload != null) {
				SystemUtil.setEnvironmentVariable("ORIG_DYLD_INSERT_LIBRARIES", dylPreload);
				SystemUtil.setEnvironmentVariable("DYLD_INSERT_LIBRARIES", "");
			}			
		}
		SystemUtil.setLicenseFile();		
		// The whole thread, BLAS and allocator setup is skipped when isZentariaServer is true.
		if (!SystemUtil.isZentariaServer())
			configureRuntimeEnvironment(isServer);
		
		// Any value of cs.ipv6, even "false", leaves the IPv4 preference off.
		if (System.getProperty("cs.ipv6") == null ) {
			CsPlugin.log(CsAbstractPlugin.LogLevel.DEBUG, "Using IPv4");	
			System.setProperty("java.net.preferIPv4Stack", Boolean.toString(true));
		} else {
			CsPlugin.log(CsAbstractPlugin.LogLevel.DEBUG, "Using IPv6");	
		}
		
		SystemUtil.setErrorMode();
	}

	
	/**
	* Purpose  : Configure the runtime environment. Use an auto detection
	* mechanism to set OMP and KMP variables.
	* Thread pinning is set according to the number of sockets and cores
	* returned by function calls. KMP_BLOCKTIME is also set here.
	* 
	* Environment variables defined:
	*   KMP_AFFINITY
	*   KMP_BLOCKTIME
	*   OMP_NUM_THREADS
	*   MKL_DYNAMIC
	*   ZENTARIA_FIRST_SOCKET
	*   ZENTARIA_MAX_CORES
	*   ZENTARIA_NUM_SOCKETS
	*   
	* System properties defined:
	*   cs.blas
	*
	* OMP problem information can be extracted by adding verbose to the comma
	* separated KMP_AFFINITY list, and by setting ZENTARIA_MP_DEBUG to "kmp".
	* For example:
	*   set ZENTARIA_MP_DEBUG=kmp
	*/

	private static void configureRuntimeEnvironment(final boolean isServer) {
		//---------------------------------------------------
		// System properties, environment variables
		//---------------------------------------------------
		String 
			libraryName   = System.getProperty("cs.blaspath");
		
		// cs.blaspath takes precedence over cs.blas, then over an existing ZENTARIA_BLAS_LIBRARY.
		// The default is "auto".
		if (libraryName != null) {
			//use path as BLAS specification
			SystemUtil.setEnvironmentVariable("ZENTARIA_BLAS_LIBRARY", "path");
			SystemUtil.setEnvironmentVariable("ZENTARIA_BLAS_PATH", libraryName);
			System.setProperty("cs.blas", "path");
		} else {
			//set BLAS specification from ZENTARIA_BLAS_LIBRARY or cs.blas, or use default
			libraryName   = System.getProperty("cs.blas");
			if (libraryName != null) {
				SystemUtil.setEnvironmentVariable("ZENTARIA_BLAS_LIBRARY", libraryName);
			} else if (SystemUtil.getEnvironmentVariable("ZENTARIA_BLAS_LIBRARY") == null) {
				SystemUtil.setEnvironmentVariable("ZENTARIA_BLAS_LIBRARY", "auto");
				libraryName = "auto";
			} else {
				libraryName = SystemUtil.getEnvironmentVariable("ZENTARIA_BLAS_LIBRARY");
			}
			System.setProperty("cs.blas", libraryName != null ? libraryName : "auto");
		}
		
		String 
			np = System.getProperty("cs.np");
		Properties
			p = null;
		// Get cs.np and set the number of cores specified in the preferences if cs.np is not set
		if (np == null) {
			p = PreferenceStore.getInstance().loadPrefs(!isServer);
			if ("on".equals(p.getProperty("cluster.processor.numberofprocessorsactive"))) {
				np = p.getProperty("cluster.processor.numberofprocessors");
				if (np != null) {
					System.setProperty("cs.np", np);
				}
			}
		}

		//---------------------------------------------------
		// OMP_NUM_THREADS
		//---------------------------------------------------
		if ("auto".equals(np)) {
			System.setProperty("cs.npmanual", "off");
			np = null;
		}
		
		// An explicit count is exported to both variables and suppresses the override warning.
		if (np != null) { //nthreads specification
			SystemUtil.setEnvironmentVariable("OMP_NUM_THREADS", np);
			SystemUtil.setEnvironmentVariable("ZENTARIA_NUM_THREADS", np);
			SystemUtil.setEnvironmentVariable("ZENTARIA_NO_OMP_WARN", "1");
		} else {
			String
				envvarN = SystemUtil.getEnvironmentVariable("ZENTARIA_NUM_THREADS");
			if (envvarN != null && envvarN.length() != 0) {
				SystemUtil.setEnvironmentVariable("OMP_NUM_THREADS", envvarN);
				SystemUtil.setEnvironmentVariable("ZENTARIA_NUM_THREADS", envvarN);
				if (SystemUtil.getEnvironmentVariable("ZENTARIA_NO_OMP_WARN") == null) {
					SystemUtil.setEnvironmentVariable("ZENTARIA_NO_OMP_WARN", "1");
				}
			}
			
			String
				envvarNT = SystemUtil.getEnvironmentVariable("OMP_NUM_THREADS"),
				envvarS  = SystemUtil.getEnvironmentVariable("ZENTARIA_NO_OMP_WARN");
			// An OMP_NUM_THREADS that did not come from here overrides the preference. A warning
			// is shown unless ZENTARIA_NO_OMP_WARN is "1".
			if (envvarNT != null && envvarNT.length() != 0) {
			  if (envvarS == null || !"1".equals(envvarS)) {
			    CommandLineArgs.addWarning("Warning_The_preference_setting_number_of_cores_is_ignored_because_the_environment_variable_X_is_set_to_Y#OMP_NUM_THREADS#"+envvarNT);
			  }
			} else {
				//get number of physical cores per host
				int numPhysCoresPerHost;
				if (envvarNT == null) {
					int nProcessOnHost = SystemUtil.getNrProcessesOnHost();
					int ncpuTotal      = SystemUtil.getNumberOfProcessors();
					// Example: 16 logical CPUs, 2 processes on the host and hyper-threading give
					// 16/2 = 8, then 4 threads, never below 1.
					numPhysCoresPerHost = ncpuTotal / nProcessOnHost;
					boolean isHT = SystemUtil.isHyperThread();
					if (isHT) {
						numPhysCoresPerHost /= 2;
					}
					if (numPhysCoresPerHost <= 1) {
						numPhysCoresPerHost = 1;
					}
					envvarNT = String.valueOf(numPhysCoresPerHost);
				}
				SystemUtil.setEnvironmentVariable("OMP_NUM_THREADS", envvarNT);
				SystemUtil.setEnvironmentVariable("ZENTARIA_NUM_THREADS", envvarNT);
				SystemUtil.setEnvironmentVariable("ZENTARIA_NO_OMP_WARN", "1");
			}
			// cs.np records the thread count that was finally used.
			System.setProperty("cs.np", envvarNT);
		}
		
		int nCores2;
		try {
			// A non-numeric core count is treated as 1.
			nCores2 = Integer.parseInt(SystemUtil.getNumberOfUsedCores());
		} catch (NumberFormatException e) {
			nCores2 = 1;
		}
		if (SystemUtil.isMacOSX) {
			// macOS: limit the vecLib threads as well
			String
				envvar = SystemUtil.getEnvironmentVariable("VECLIB_MAXIMUM_THREADS");
			if (envvar == null) {
				SystemUtil.setEnvironmentVariable("VECLIB_MAXIMUM_THREADS", Integer.toString(nCores2));
			} else {
				CommandLineArgs.addWarning("Warning_The_environment_variable_X_is_set_to_Y#VECLIB_MAXIMUM_THREADS#"+envvar);
			}
		}
		int nCoresMax = SystemUtil.getNumberOfProcessors();
		int hFac = 1;
		if (SystemUtil.isHyperThread()) {
			hFac = 2;
		}
		
		// Example: 10 threads on 16 logical CPUs with hyper-threading exceeds the 8 physical
		// cores. The logical-core warning needs more than 16.
		if (nCores2 * hFac > nCoresMax) {
			CommandLineArgs.addWarning("Warning_The_number_of_allocated_threads_X_exceeds_the_number_of_available_physical_cores_Y#"+ nCores2 +"#"+ (nCoresMax / Math.max(1, hFac)));
		}
		
		if (hFac > 1 && nCores2 > nCoresMax) {
			CommandLineArgs.addWarning("Warning_The_number_of_allocated_threads_X_exceeds_the_number_of_available_logical_cores_Y#"+ nCores2 +"#"+ nCoresMax);
		}
		
		int nNUMA = 1;
		int nNUMAFirst = -1;
		int nGroups = SystemUtil.getNumberOfGroups();
		int nNUMAmin = 1;
		if (nGroups > 1) {
			// A job larger than one processor group needs at least one socket per group it spans.
			// Example: 128 logical CPUs, hyper-threading and 2 groups give 32 cores per group, and
			// nCores2 40 gives nNUMA 1+39/32 = 2.
			int nCoresPerGroup = Math.max(1, nCoresMax / (hFac * nGroups));

			if (nCores2 > nCoresPerGroup) {
				nNUMA = Math.max(1, 1 + (nCores2 - 1) / nCoresPerGroup);
				nNUMAmin = nNUMA;
			}
		}
		String 
		mpMode = System.getProperty("cs.mpmode");
		if (mpMode == null) mpMode = SystemUtil.getEnvironmentVariable("ZENTARIA_MP_MODE");

		// cs.mpmode takes precedence over ZENTARIA_MP_MODE. An unknown mode sets nothing. Only unset
		// KMP variables are filled in. "owner" also uses one socket per NUMA node.
		if (mpMode != null) {
			if (mpMode.equals("throughput")) {
				if (SystemUtil.isWindows || SystemUtil.isLinux) {
					// throughput mpmode
					if (SystemUtil.getEnvironmentVariable("KMP_LIBRARY") == null) {
						SystemUtil.setEnvironmentVariable("KMP_LIBRARY", "throughput");
					}
					if (SystemUtil.getEnvironmentVariable("KMP_BLOCKTIME") == null) {
						SystemUtil.setEnvironmentVariable("KMP_BLOCKTIME", "200");
					}
				}
			} else if (mpMode.equals("turnaround")) {
				if (SystemUtil.isWindows || SystemUtil.isLinux) {
					// turnaround mpmode
					if (SystemUtil.getEnvironmentVariable("KMP_LIBRARY") == null) {
						SystemUtil.setEnvironmentVariable("KMP_LIBRARY", "turnaround");
					}
					if (SystemUtil.getEnvironmentVariable("KMP_BLOCKTIME") == null) {
						SystemUtil.setEnvironmentVariable("KMP_BLOCKTIME", "200");
					}
				}
			} else if (mpMode.equals("owner")) {
				if (SystemUtil.isWindows || SystemUtil.isLinux) {
					// owner mpmode
					if (SystemUtil.getEnvironmentVariable("KMP_LIBRARY") == null) {
						SystemUtil.setEnvironmentVariable("KMP_LIBRARY", "turnaround");
					}
					if (SystemUtil.getEnvironmentVariable("KMP_BLOCKTIME") == null) {
						SystemUtil.setEnvironmentVariable("KMP_BLOCKTIME", "200");
					}
					nNUMA = SystemUtil.getNumberOfNUMANodes();
				}
			}
		} else {
			if (SystemUtil.isWindows || SystemUtil.isLinux) {
				// turnaround mpmode by default
				if (SystemUtil.getEnvironmentVariable("KMP_LIBRARY") == null) {
					SystemUtil.setEnvironmentVariable("KMP_LIBRARY", "turnaround");
				}
				if (SystemUtil.getEnvironmentVariable("KMP_BLOCKTIME") == null) {
					SystemUtil.setEnvironmentVariable("KMP_BLOCKTIME", "200");
				}
			}
		}
		//---------------------------------------------------
		// ZENTARIA_NUM_NUMA, ZENTARIA_MAX_CORES
		// ZENTARIA_NUM_SOCKETS, ZENTARIA_NUM_GROUPS, ZENTARIA_FIRST_SOCKET
		//---------------------------------------------------
		
		String 
		numa = System.getProperty("cs.numasets");
     
		if (!SystemUtil.isMacOSX) {
			if (numa == null) {
				// find the preference set
				if (p == null)
					p = PreferenceStore.getInstance().loadPrefs(!isServer);
				
				if ("on".equals(p.getProperty("cluster.processor.numberofsocketsactive"))) {
					numa = p.getProperty("cluster.processor.numberofsockets");
					if (numa != null) {
						System.setProperty("cs.numasets", numa);
					}
				}
			}

			if ("auto".equals(numa)) {
				System.setProperty("cs.numasetsmanual", "off");
				numa = null;
			}
		}
		
		if (numa != null) {
			nNUMA = Integer.parseInt(numa);
		} else {
			String 
			envvar = SystemUtil.getEnvironmentVariable("ZENTARIA_NUM_NUMA");
			if (envvar != null) {
				nNUMA = Integer.parseInt(envvar);
			} else {
				int nSocketPerProc = SystemUtil.getNrProcessesOnHost();
				
				// If the host has multiple jobs running, figure out the amount of sockets to be used
				// for each job on the host
				int nSocketsPerJob = SystemUtil.getNumberOfNUMANodes() / nSocketPerProc;

				nSocketPerProc = Math.max(1, nSocketsPerJob);
				
				envvar = Integer.toString(nSocketPerProc);
				if (nSocketPerProc > 1) {
					// If the number of cores requested is less than the full number of cores
					// available per socket, use the max number of cores requested
					int coresPerSock = Math.max(1, nCoresMax / nSocketPerProc);
					int numSockRequired = 1 + (nCores2 * hFac - 1) / coresPerSock;
					coresPerSock = Math.min(numSockRequired, nSocketPerProc);

					if (coresPerSock > 1 && coresPerSock == nSocketPerProc) {
						nNUMA = coresPerSock;
						envvar = Integer.toString(coresPerSock);
					}
				}
			}
			System.setProperty("cs.numasets", envvar);
		}
		
		// Verify that the number of sockets does not exceed the number of physical sockets
		if (nNUMA > SystemUtil.getNumberOfNUMANodes() && nNUMA > nNUMAmin) {
			CommandLineArgs.addWarning("Warning_The_number_of_sockets_X_exceeds_the_number_of_available_physical_sockets_Y#"+ nNUMA +"#"+ SystemUtil.getNumberOfNUMANodes());
		}
		
		// There is never more than one socket per used core.
		if (nNUMA > nCores2) {
			nNUMA = nCores2;
			System.setProperty("cs.numasets", Integer.toString(nNUMA));
		}
		
		// The socket variables are exported only when threads are spread over more than one
		// socket.
		if (nNUMA > 1 || nNUMAFirst >= 0) {
			SystemUtil.setEnvironmentVariable("ZENTARIA_MAX_CORES", Integer.toString(SystemUtil.getNumberOfProcessors()));
			SystemUtil.setEnvironmentVariable("ZENTARIA_NUM_SOCKETS", Integer.toString(nNUMA));
			if (SystemUtil.isWindows) {
				SystemUtil.setEnvironmentVariable("ZENTARIA_NUM_GROUPS", Integer.toString(nGroups));
			}
		}
		
		numa = System.getProperty("cs.numafirst");
		if (numa != null) {
			nNUMAFirst = Integer.parseInt(numa);
		} else {
			numa = SystemUtil.getEnvironmentVariable("ZENTARIA_NUM_NUMAFIRST");
			if (numa != null) {
				nNUMAFirst = Integer.parseInt(numa);
			}
		}
		// ZENTARIA_FIRST_SOCKET is set only for a first socket above 0.
		if (nNUMAFirst > 0)
			SystemUtil.setEnvironmentVariable("ZENTARIA_FIRST_SOCKET", numa);
		
		//---------------------------------------------------
		// Build KMP_AFFINITY
		//---------------------------------------------------
		if ((nNUMA > 1 || nNUMAFirst >= 0) && SystemUtil.getEnvironmentVariable("ZENTARIA_NO_PROCBIND") == null) {
			SystemUtil.setEnvironmentVariable("ZENTARIA_MP_PROCBIND", "1");
		}
		
		String 
			envvar = SystemUtil.getEnvironmentVariable("KMP_AFFINITY");
      
		// The computed binding is used only when KMP_AFFINITY is unset or exactly "verbose". In
		// that case "verbose" is kept as a prefix.
		if (envvar == null || "verbose".equals(envvar)) {
			envvar = (envvar == null) ? "" : envvar+",";

			if (nNUMA > 1 || nNUMAFirst >= 0) {
				boolean socketConstr = nNUMAFirst >= 0;
				int firstSocket  = nNUMAFirst >= 0 ? nNUMAFirst : 0;
				// thread distribution over sockets: loop over possible workloads
				try {
					final String granularity = SystemUtil.isWindows ? "fine" : "core";

					int nCoresMax2 = SystemUtil.getNumberOfProcessors();
					if (SystemUtil.isHyperThread()) {
						nCoresMax2 /= 2;
					}
					
					int nCores3 = Math.min(Integer.parseInt(SystemUtil.getNumberOfUsedCores()), nCoresMax2);

					// Threads per socket, rounded up. Example: nCores3 12 and nNUMA 2 give 1+11/2
					// = 6.
					int nthreads1  = 1 + (nCores3 - 1) / nNUMA;
					while (nthreads1 > 0)
					{
						int nthreads1hw  = nthreads1;
						// On Windows with hyper-threading, indices count logical CPUs, so each
						// thread spans two. Elsewhere they count physical cores.
						if (SystemUtil.isWindows && SystemUtil.isHyperThread()) {
							nthreads1hw *= 2;      
						}
						int ifirst  = firstSocket * nthreads1;
						int ifirsth = firstSocket * nthreads1hw;
						int nthreads2 = ifirst  + nthreads1 * nNUMA;

						int nCores4 = SystemUtil.getNumberOfProcessors();
						if (!SystemUtil.isWindows && SystemUtil.isHyperThread()) {         //offset for hyperthread: logical cores on win; physical cores on linux.
							nCores4 /= 2;
						}
						int nthreads2h = Math.min(ifirsth + nthreads1hw * nNUMA, nCores4);

						// Windows 64-bit machines may have more than 64 cores, using multiple groups
						int hFac1 = SystemUtil.isWindows ? 64 : Integer.MAX_VALUE;
						int nGrpExtra = 0;
						// When fewer cores are used than exist and no first socket is forced, each
						// socket's threads are packed at the start of that socket's stride and the
						// rest of the stride is skipped. Example: 16 physical cores, nNUMA 2,
						// nCores3 6 gives nthreads1 3, stride 1+15/2 = 8 and gap 5. The sets are
						// then {0,1,2} and {8,9,10}.
						if (nCores3 < nCoresMax2 && !socketConstr) {
							// try to skip an entire socket when not all cores are used
							hFac1 = nthreads1;
							nGrpExtra = 1 + (nCoresMax2 - 1) / nNUMA - hFac1;
							if (SystemUtil.isWindows && SystemUtil.isHyperThread()) {
								hFac1 *= 2;
								nGrpExtra *= 2;
							}
						}

						// On a multi-group Windows host this replaces the packing above. Example:
						// 96 logical CPUs in 2 groups gives hFac1 48 and gap 16, so the second
						// group's indices start at 64.
						if (SystemUtil.isWindows && nGroups > 1) {
							// limit the cores per group
							hFac1 = Integer.min(64, SystemUtil.getNumberOfProcessors() / nGroups);
							nGrpExtra = 64 - hFac1;
						}

						int iGrpExtra = 0;
						int iGrp2 = hFac1;
						// A first socket that lies past the first group starts with the gap
						// already added once per group skipped.
						if (ifirsth >= hFac1) {
							int iGrp = ifirsth / hFac1;
							iGrpExtra = iGrp * nGrpExtra;
							iGrp2 = (iGrp + 1) * hFac1;
						}

						envvar += "granularity="+granularity+",proclist=[";
						StringBuilder 
							thrdAff = new StringBuilder();
						int 
							nProcs = 0;
						for (int icore = firstSocket; icore < nNUMA+firstSocket; icore++) {
							FlStringList
								coreList = new FlStringList();

							int nthreads2hL = Math.min(ifirsth + nthreads1hw, nthreads2h);
							for (int ithread = ifirsth; ithread < nthreads2hL; ithread++) {
								// Crossing a group boundary shifts every following index by the
								// gap.
								if (ithread == iGrp2) { //new group
									iGrpExtra += nGrpExtra;
									iGrp2 += hFac1;
								} else if (ithread == ifirsth && SystemUtil.isWindows && nGroups > 1) {
									// If the socket chains between groups (64 bits boundary) adjust
									// the iGrpExtra offset to make sure a thread chain does not overlap groups
									if ( (ithread + iGrpExtra)/64 != (nthreads2hL-1 + iGrpExtra)/64 ) {
										iGrpExtra = (1 + (ithread + iGrpExtra) / 64) * 64 - ithread;
									} else  if ( (ithread + iGrpExtra)/hFac1 != (nthreads2hL-1 + iGrpExtra)/hFac1 ) {
										iGrpExtra = (1 + (ithread + iGrpExtra) / 64) * 64 - ithread;
										iGrp2 += hFac1;
									} 
								}

								coreList.add(Integer.toString(ithread + iGrpExtra)); 
								nProcs++;
							}

							String procss = "{"+FlStringUtil.delimitedString(coreList.toArray(), ",")+"}";

							FlStringList 
								sockList = new FlStringList();

							// Each of the socket's nthreads1 threads gets the same set, so a
							// thread may run on any hardware thread of its socket.
							int nthreads1L = Math.min(ifirst + nthreads1, nthreads2);
							for (int ithread = ifirst; ithread < nthreads1L; ithread++)
							{
								sockList.add(procss);
							}
							String ths = FlStringUtil.delimitedString(sockList.toArray(), ",");
							thrdAff.append(ths);
							ifirst += nthreads1;
							ifirsth += nthreads1hw;
						}


						envvar += thrdAff.toString()+"],explicit";

						// nProcs counts hardware entries. On Windows with hyper-threading there
						// are two per thread, so the count is halved before comparing it with the
						// used core count.
						int nCores5 = nProcs;
						if (SystemUtil.isWindows && SystemUtil.isHyperThread()) {
							nCores5 /= 2;
						}

						// The value must stay under 32700 characters and cover exactly the used
						// cores. Otherwise the attempt is retried with twice the sockets, capped
						// at nCores3.
						if (envvar.length() > 32700 || nCores5 != Integer.parseInt(SystemUtil.getNumberOfUsedCores())) {
							// Retry with twice as many sockets
							nNUMA = Math.min(nNUMA*2, nCores3);

							// Once nthreads1 has reached 1, a retry sets it to 0 and the loop ends
							// without writing KMP_AFFINITY.
							nthreads1 = nthreads1 > 1 ? 1 + (nCores3 - 1) / nNUMA : 0;
							envvar = SystemUtil.getEnvironmentVariable("KMP_AFFINITY"); //start over
							// The comma is added only when another attempt will follow.
							envvar = (envvar == null) ? "" : envvar+(nthreads1 > 0 ? "," : "");
						} else {
							SystemUtil.setEnvironmentVariable("KMP_AFFINITY", envvar);
							nthreads1 = 0; //end loop
						}
					}
				} catch (Throwable t) {
					//do nothing
				}
			}
         
			// A multi-group Windows host with no computed binding gets "none", or "verbose,none".
			if (SystemUtil.isWindows && nGroups > 1 && ("".equals(envvar) || "verbose".equals(envvar) || "verbose,".equals(envvar))) {
				envvar += (("verbose".equals(envvar)) ? "," : "")+"none";
			}
		}

		// Unless ZENTARIA_MP_DEBUG is "kmp", "nowarnings" is prepended and KMP_WARNINGS defaults to
		// 0. In debug mode "warnings" and "verbose" are forced, and the result is echoed to
		// stderr.
		if (!"kmp".equals(SystemUtil.getEnvironmentVariable("ZENTARIA_MP_DEBUG"))) {
			if (envvar.length() == 0)
				SystemUtil.setEnvironmentVariable("KMP_AFFINITY", "nowarnings");
			else if (!envvar.toLowerCase(Locale.ENGLISH).contains("nowarnings"))
				SystemUtil.setEnvironmentVariable("KMP_AFFINITY", "nowarnings"+","+envvar);
      
			if (SystemUtil.getEnvironmentVariable("KMP_WARNINGS") == null)
				SystemUtil.setEnvironmentVariable("KMP_WARNINGS", "0");
		} else {
			if (envvar.length() == 0) {
				SystemUtil.setEnvironmentVariable("KMP_AFFINITY", "warnings,verbose");
				System.err.println("KMP_AFFINITY=warnings,verbose");
			} else if (!envvar.toLowerCase(Locale.ENGLISH).contains("warnings") && !envvar.toLowerCase(Locale.ENGLISH).contains("verbose")) {
				SystemUtil.setEnvironmentVariable("KMP_AFFINITY", "warnings,verbose"+","+envvar);
				System.err.println("KMP_AFFINITY=warnings,verbose"+","+envvar);
			} else if (!envvar.toLowerCase(Locale.ENGLISH).contains("warnings")) {
				SystemUtil.setEnvironmentVariable("KMP_AFFINITY", "warnings"+","+envvar);
				System.err.println("KMP_AFFINITY=warnings"+","+envvar);
			} else if (!envvar.toLowerCase(Locale.ENGLISH).contains("verbose")) {
				SystemUtil.setEnvironmentVariable("KMP_AFFINITY", "verbose"+","+envvar);
				System.err.println("KMP_AFFINITY=verbose"+","+envvar);
			}

			if (SystemUtil.getEnvironmentVariable("KMP_WARNINGS") == null)
				SystemUtil.setEnvironmentVariable("KMP_WARNINGS", "1");
		}

		//---------------------------------------------------
		// Set up dynamic thread adjustment
		//---------------------------------------------------
		String
		mkldyn = System.getProperty("cs.mkldynamic");

		if (mkldyn != null) {
			// Example: "false" is exported as "FALSE".
			SystemUtil.setEnvironmentVariable("MKL_DYNAMIC", mkldyn.toUpperCase(Locale.ENGLISH));
		}
		//---------------------------------------------------
		// Configuration consistency check, variable reset
		//---------------------------------------------------
		for (String env : new String[]{"OMP_THREAD_LIMIT", "KMP_DEVICE_THREAD_LIMIT"}) {
			String
				env0;
			// If X_old exists, X is left as it is and the old value is reported. Otherwise a set X
			// is overwritten with 2147483647. The warning is shown unless cs.checkthreadlimit is
			// set to something other than "on".
			env0 = SystemUtil.getEnvironmentVariable(env+"_old");
			if (env0 == null) {
				env0 = SystemUtil.getEnvironmentVariable(env);
				if (env0 != null) {
					SystemUtil.setEnvironmentVariable(env, Integer.toString(Integer.MAX_VALUE));
				}
			}
			if (env0 != null && "on".equals(System.getProperty("cs.checkthreadlimit", "on"))) {
				CommandLineArgs.addWarning("Warning_The_environment_variable_X_was_reset_to_default_from_the_value_Y#"+env+"#"+env0);
			}
		}
		
		//---------------------------------------------------
		// ALLOCATOR, ITBB_LEVEL, ZENTARIA_STACK_SIZE
		//---------------------------------------------------
		String 
			alloc = System.getProperty("cs.alloc");
      
		if (alloc == null) {
			if (p == null)
				p = PreferenceStore.getInstance().loadPrefs(!isServer);
			if ("on".equals(p.getProperty("cluster.processor.allocactive"))) {
				alloc = p.getProperty("cluster.processor.alloc");
				if (alloc != null) {
					System.setProperty("cs.alloc", alloc);
				}
			}
		}

		if ("auto".equals(alloc)) {
			System.setProperty("cs.allocmanual", "off");
			alloc = null;
		}
      
		if (alloc != null) {
			SystemUtil.setEnvironmentVariable("ALLOCATOR", alloc);
		} else {
			alloc = SystemUtil.getEnvironmentVariable("ALLOCATOR");
			if (alloc == null || alloc.length() == 0) {
				// With no choice made, Windows defaults to the scalable allocator and other
				// systems to native. Other allocator names leave ITBB_LEVEL untouched.
				alloc = SystemUtil.isWindows ? "scalable" : "native";
			}
			System.setProperty("cs.alloc", alloc);
		}
      
		if ("native".equals(alloc)) {
			SystemUtil.setEnvironmentVariable("ITBB_LEVEL", "off");
		} else if ("scalable".equals(alloc)) {
			SystemUtil.setEnvironmentVariable("ITBB_LEVEL", "array");          
		}
      
		String
			stack = System.getProperty("cs.allocstack");
		if (stack != null) {
			// Integer.valueOf normalizes the value, e.g. "0128" becomes "128". A non-numeric value
			// throws NumberFormatException.
			SystemUtil.setEnvironmentVariable("ZENTARIA_STACK_SIZE", Integer.valueOf(stack).toString());
		}

		if ( SystemUtil.isCluster() ) {
			SystemUtil.setEnvironmentVariable("ZENTARIA_CLUSTER", "on");
		} else {
			SystemUtil.setEnvironmentVariable("ZENTARIA_CLUSTER", "off");
		}
		
		String mpipath = System.getProperty("cs.mpipath");
		if (mpipath != null) {
			SystemUtil.setEnvironmentVariable("ZENTARIA_MPI_LIBRARY", "path");
			SystemUtil.setEnvironmentVariable("ZENTARIA_MPI_PATH", mpipath);		
		} else {
			String impi = System.getProperty("cs.mpi");
			if (impi != null) {
				SystemUtil.setEnvironmentVariable("ZENTARIA_MPI_LIBRARY", impi);		
			} else {
				if (SystemUtil.getEnvironmentVariable("ZENTARIA_MPI_LIBRARY") == null) {
					SystemUtil.setEnvironmentVariable("ZENTARIA_MPI_LIBRARY", "auto");
				}
			}
		}		
		
		String scalapackpath = System.getProperty("cs.scalapackpath");
		if (scalapackpath != null) {
			SystemUtil.setEnvironmentVariable("ZENTARIA_SCALAPACK_LIBRARY", "path");
			SystemUtil.setEnvironmentVariable("ZENTARIA_SCALAPACK_PATH", scalapackpath);		
		} else {
			String isca = System.getProperty("cs.scalapack");
			if (isca != null) {
				SystemUtil.setEnvironmentVariable("ZENTARIA_SCALAPACK_LIBRARY", isca);		
			} else {
				if (SystemUtil.getEnvironmentVariable("ZENTARIA_SCALAPACK_LIBRARY") == null) {
					SystemUtil.setEnvironmentVariable("ZENTARIA_SCALAPACK_LIBRARY", "auto");
				}
			}
		}		
		
		if (SystemUtil.getEnvironmentVariable("FOR_DISABLE_DIAGNOSTIC_DISPLAY") == null) {
			SystemUtil.setEnvironmentVariable("FOR_DISABLE_DIAGNOSTIC_DISPLAY", "true");
		}
		
		if ((SystemUtil.isWindows || SystemUtil.isLinux) && !SystemUtil.isARM64) {
			// An existing MKL_ENABLE_INSTRUCTIONS is never overridden.
			if (SystemUtil.getEnvironmentVariable("MKL_ENABLE_INSTRUCTIONS") == null) {
				// Restrict MKL to use only SSE4_2 architecture if AVX2 or AVX512 is not supported
				if (!SystemUtil.isAVX2supported() && !SystemUtil.isAVX512supported())  
					SystemUtil.setEnvironmentVariable("MKL_ENABLE_INSTRUCTIONS", "SSE4_2");
			}
		}
		
		// Set matlab root if available:
		if (System.getProperty("cs.mlroot") != null) {
			if (!SystemUtil.isWindows()) {
				// Don't use linux specific code on windows
				SystemUtil.setEnvironmentVariable("CSMATLAB_PATH", System.getProperty("cs.mlroot"));
			}
		}
		// Fakecad communication dir
		if (System.getProperty("cs.fakecaddir") != null) {
			SystemUtil.setEnvironmentVariable("CSFAKECADDIR", System.getProperty("cs.fakecaddir"));
		}
		// Fakecad logfile
		if (System.getProperty("cs.fakecadlogfile") != null) {
			SystemUtil.setEnvironmentVariable("CSFAKECADLOGFILE", System.getProperty("cs.fakecadlogfile"));
		}
	}

	/* (non-Javadoc)
	 * @component.prototype
	 * @see org.eclipse.equinox.app.IApplication#stop()
	 * @component.end
	 */
	public final void stop() {
		// The cluster is stopped before doStop, and files are cleaned up after it.
		ClusterContributor clusterContributor= ClusterSupport.getContributor(true);
		if (clusterContributor != null)
			clusterContributor.stopCluster();
		doStop();
		FlFileUtil.cleanup();  
		SystemUtil.clearInstanceAndConfigurationFiles();
	}
	
	/*
	 * Perform a stop action.
	 */
	protected abstract void doStop();
	
	/**
	 * Run a separate class, using a separate jvm from an application.
	 * (Needs to be implemented in each interface).
	 * 
	 * @param jvmPath A path to a jvm executable file.
	 * @param className The class name of the class that should be executed.
	 * @param argv An array of arguments for the jvm.
	 * @param classPath Class path for the jvm.
	 */
	public void runExternalClass(Path jvmPath, String className, String[] argv, String classPath) {
		throw new UnsupportedOperationException("Need to implement CsBaseApplication.runExternalClass()");
	}
}
