package com.zentaria.util.library;

import com.zentaria.util.classes.CsPermission;
import com.zentaria.util.logger.FlLogger;

import java.io.File;
import java.security.AccessController;
import java.security.PrivilegedAction;

import javax.management.MBeanPermission;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

/**
 * User application component - Library Update Installer
 */ 
public class LibraryUpdateInstallerUAC implements LibraryUpdateInstallerUACMBean {
	
	private String kind;
	private String rootDir;
	private String docDir;
	private String extraDir;
	boolean ready = false;
	private volatile boolean shutDownRequested = false;
	
	/**
	 * A value of -1 means no completed install. completed() sets it, start() resets it, and the
	 * application shuts down one hour after it is set.
	 */
	long completedTime = -1;

	/**
	 * osName is kept as extraDir and is used only when recording the last update time.
	 */
	LibraryUpdateInstallerUAC(String kind, String rootDir, String docDir, String osName) {
		this.kind = kind;
		this.rootDir = rootDir;
		this.docDir = docDir;
		this.extraDir = osName;
	}

	@Override
	public final String[] installFiles(final File zipFile, final boolean keep) throws RuntimeException {
		//  Access control - The caller requires this permission to complete this operation 
		SecurityManager sm = System.getSecurityManager();
		// Each operation checks the JMX invoke permission and then CsPermission before doing any
		// file work in a privileged block.
		if (sm != null) {
			sm.checkPermission(new MBeanPermission("com.zentaria.util.library.LibraryUpdateInstallerUAC", "invoke"));
		}
		// Authorization - CSPermission required by application UAC
		CsPermission.check(CsPermission.DO_PRIVILEGED);
		// Do the work in a privileged access block, performing authorization and doing the work

		String[] installDirs = AccessController.doPrivileged(new PrivilegedAction<String[]>() {
			public String[] doInstall() {
				return LibraryUpdateInstaller.unzipInstall(zipFile, rootDir, docDir, keep);
			}


			@Override
			public String[] run() {
				return doInstall();
			}
		});
		return installDirs;
	}


	@Override
	public void start() {

		//  Access control - The caller requires this permission to complete this operation 
		SecurityManager sm = System.getSecurityManager();
		if (sm != null) {
			sm.checkPermission(new MBeanPermission("com.zentaria.util.library.LibraryUpdateInstallerUAC", "invoke"));
		}
		// Authorization - CSPermission required by application UAC
		CsPermission.check(CsPermission.DO_PRIVILEGED);
		// Do the work in a privileged access block, performing authorization and doing the work

		AccessController.doPrivileged(new PrivilegedAction<Void>() {
			public Void doPrepare() {
				LibraryUpdateInstaller.checkDirsWritable(rootDir, docDir, true, kind, true);
				return null;
			}
			
			@Override
			public Void run() {
				return doPrepare();
			}
		});
		// The reset happens only after the directory check returns. If the check throws, any
		// earlier completion time remains.
		completedTime = -1;
	}


	@Override
	public final void completed() {
		try {
			//  Access control - The caller requires this permission to complete this operation 
			SecurityManager sm = System.getSecurityManager();
			if (sm != null) {
				sm.checkPermission(new MBeanPermission("com.zentaria.util.library.LibraryUpdateInstallerUAC", "invoke"));
			}
			// Authorization - CSPermission required by application UAC
			CsPermission.check(CsPermission.DO_PRIVILEGED);
			// Do the work in a privileged access block, performing authorization and doing the work

			AccessController.doPrivileged(new PrivilegedAction<Void>() {
				public Void doCleanup() {
					LibraryUpdateInstaller.updateLastUpdatedTime(rootDir, extraDir);
					LibraryUpdateInstaller.deleteLocalesDocs(docDir);
					return null;
				}

				@Override
				public Void run() {
					return doCleanup();
				}
			});
		} finally {
			// This is set in finally, so the shutdown timer starts even when a permission check or
			// the cleanup throws.
			completedTime = System.currentTimeMillis();
		}
	}


	@Override
	public final boolean isReady() {
		return ready;
	}


	@Override
	public final void shutDown() {
		shutDownRequested = true;
		FlLogger.info("Shutting down ZENTARIA Library Update Installer.");
	}

	
	boolean isShutDownRequested() {
		return shutDownRequested;
	}
	
	
	/**
	 * The name is a constant, so the catch is not reached and the result is non-null.
	 */
	public static ObjectName getObjectName() {
		ObjectName name = null;
		try {
			name = new ObjectName("com.zentaria.util.library:type=LibraryUpdateInstallerUAC");
		} catch (MalformedObjectNameException e) {
			// Can never be here
		}
		return name;
	}

}
