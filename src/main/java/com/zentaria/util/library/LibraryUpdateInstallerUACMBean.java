package com.zentaria.util.library;

import java.io.File;

/**
 * User application component interface - Library Update Installer
 */
public interface LibraryUpdateInstallerUACMBean {

	/**
	 * Invoked over JMX. The implementation checks caller permissions before unpacking.
	 */
	String[] installFiles(File zipFile, boolean keep) throws RuntimeException;

	void start();
	
	void completed();

	boolean isReady();
	
	void shutDown();
	
}
