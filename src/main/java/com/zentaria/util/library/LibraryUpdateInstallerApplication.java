/*
 * Runs an installer service that another program starts with a port, role, encoded password and
 * lock-file path. doStart builds a LibraryUpdateInstallerUAC from system properties and hands it
 * to startJmxServer, which opens an RMI registry and a password-checked connector and registers
 * the bean. It then writes "ready" into the lock file and polls once a second until the bean's
 * shutDown is called, the lock file disappears, or an hour has passed since completed was called.
 */
package com.zentaria.util.library;

import com.zentaria.util.application.CsBaseApplication;
import com.zentaria.util.exceptions.FlException;
import com.zentaria.util.logger.FlLogger;
import com.zentaria.util.methods.FlFileUtil;
import com.zentaria.util.usermanager.PasswordCodec;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.management.ManagementFactory;
import java.rmi.registry.LocateRegistry;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.management.MBeanServer;
import javax.management.remote.JMXAuthenticator;
import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXPrincipal;
import javax.management.remote.JMXServiceURL;
import javax.security.auth.Subject;

/**
 * Application - Library Update Installer
 */
public class LibraryUpdateInstallerApplication extends CsBaseApplication {
	
	/**
	 * The loop compares against 3600 * 1000 = 3,600,000 ms, which fits in an int.
	 */
	private static final  int shutdownTimeoutSeconds = 60 * 60; // 1 hour after completion until shutdown
	
	/* (non-Javadoc)
	 * @see com.zentaria.util.application.CsBaseApplication#doDisplayHelp(java.io.StringWriter)
	 */
	@Override
	public void doDisplayHelp(StringWriter sw) {
		PrintWriter pw = new PrintWriter(sw);

		pw.println("Not to be run as a standalone application.");
		pw.println();
		pw.close();
		System.out.println(sw.toString());
	}

	/* (non-Javadoc)
	 * @see com.zentaria.util.application.CsBaseApplication#doStart(java.lang.String[])
	 */
	@Override
	protected Object doStart(String[] args) throws Exception {
	
		// Four arguments are required (port, role, encoded password, lock-file path); a fifth, the
		// OS name, is optional.
		if (args == null || args.length <= 3)
			return null;
		
		// Stays null if the server fails to start, so the polling loop below ends at once.
		File lockFile = null;

		String kind = "application";
		String rootDir = System.getProperty("cs.applicationsroot");
		// The applications root wins when both properties are set.
		if (rootDir == null) {
			kind = "part";
			rootDir = System.getProperty("cs.partsroot");
		}
		String docDir = System.getProperty("cs.docroot");
		int port = Integer.parseInt(args[0]);
		String role = args[1];
		String pw = args[2];
		String osName = args.length > 4 ? args[4] : null;
		LibraryUpdateInstallerUAC modelLibraryUpdateInstallerUAC =
			new LibraryUpdateInstallerUAC(kind, rootDir, docDir, osName);
		// Start the JMX service
		modelLibraryUpdateInstallerUAC.ready = startJmxServer(modelLibraryUpdateInstallerUAC, port, role, pw);
		// Write to the lock file to signal caller that the service is running
		if (modelLibraryUpdateInstallerUAC.ready) {
			lockFile = new File(args[3]);
			if (lockFile.exists()) {
				boolean fileUpdated = false;
				int i = 0;
				// i++ runs on every pass, so there are at most five attempts whether the file is
				// unwritable or the write throws; only the first failure is logged, and each
				// failed write waits 200 ms.
				while (!fileUpdated && i++ < 5) {
					if (lockFile.canWrite()) {
						try {
							FlFileUtil.writeLines(lockFile, LibraryUpdateInstaller.LINE_SEPARATOR, new String[]{"ready"});
							fileUpdated = true;
						} catch (FlException e) {
							if (i == 1)
								FlLogger.error("Failed to write to lock file: " + e.getMessage());
							Thread.sleep(200);
						}
					} else
						FlLogger.warning("Cannot write to lock file.");
				}
			}
		}
		// Server loop
		while (!modelLibraryUpdateInstallerUAC.isShutDownRequested() && lockFile != null && lockFile.exists()) {
			// completedTime is -1 until completed is called; if completed runs at time T, the
			// shutdown flag is set from T + 3,600,001 ms and the next check ends the loop.
			if (modelLibraryUpdateInstallerUAC.completedTime > 0 &&
				System.currentTimeMillis() - modelLibraryUpdateInstallerUAC.completedTime > shutdownTimeoutSeconds * 1000)
				modelLibraryUpdateInstallerUAC.shutDown();
			Thread.sleep(1000);
		}

		return null;
	}

	/* (non-Javadoc)
	 * @see com.zentaria.util.application.CsBaseApplication#doStop()
	 */
	@Override
	protected void doStop() {
	}

	private boolean startJmxServer(
			LibraryUpdateInstallerUACMBean modelLibraryUpdateInstallerUAC, int port,
			final String role, final String pw) {
		boolean ready = true;
		try {
			MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
			// Create RMI registry
			LocateRegistry.createRegistry(port);
			// Create an RMI connector server
			JMXServiceURL url = new JMXServiceURL(LibraryUpdateInstaller.buildJmxUrl("localhost", port));
			// Set the JMX authenticator
			Map<String, Object> env = new HashMap<>();
			// Only the first successful login is accepted; once authenticated is set, later
			// attempts throw SecurityException even with correct credentials. The client's plain
			// password is encoded with the default codec and compared with the encoded pw
			// argument.
			env.put (JMXConnectorServer.AUTHENTICATOR, new JMXAuthenticator() {
				volatile boolean authenticated = false;
				@Override
				public Subject authenticate(Object cred) {
					String u = ((String[]) cred)[0];
					String p = ((String[]) cred)[1];
					if (!authenticated && role.equals(u)
						&& pw.equals(new String(PasswordCodec.DEFAULT_CODEC.encode(p.toCharArray())))) {
						authenticated = true;
						return new Subject(true, Collections.singleton(new JMXPrincipal(role)),
							Collections.<Object>emptySet(), Collections.<Object>emptySet());
					} else
						throw new SecurityException("Failed to authenticate role " + role + ".");
				}
			});
			// Create the JMXConnectorServer
			JMXConnectorServer cs = JMXConnectorServerFactory.newJMXConnectorServer(url, env, mbs);
			// A failure here or at registration leaves ready false, so doStart never writes the
			// lock file.
			cs.start();
			// Register the managed bean with the MBeanServer
			mbs.registerMBean(modelLibraryUpdateInstallerUAC, LibraryUpdateInstallerUAC.getObjectName());
		} catch (Exception e) {
			ready = false;
			FlLogger.errorFormatted("Failed to start ZENTARIA Library Update Installer.", e);
		}
		return ready;
	}

}
