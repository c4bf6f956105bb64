package com.zentaria.util.library;

import com.zentaria.util.exceptions.FlException;

import java.util.HashMap;

/**
 * Manager - Library Update Installer 
 */
public class LibraryUpdateInstallerManager {
	
	private HashMap<String, LibraryUpdateInstaller> installers; //<kind, installer>
	public static final String KEY_SEPARATOR = "#@@#";
	private static LibraryUpdateInstallerManager instance;
	
	
	private LibraryUpdateInstallerManager() {
		installers = new HashMap<>(2);
	}
	
	
	/**
	 * Created lazily on the first call.
	 */
	public static LibraryUpdateInstallerManager getInstance() {
		if (instance == null)
			instance = new LibraryUpdateInstallerManager();
		return instance;
	}
	
	
	/**
	 * Returns an instance of installer to manage files for library kind.
	 * 
	 * @param kind the library kind
	 * @param rootDir (kind == "application" ? applicationsRootDir : kind == "part" ? partRootDir)
	 * @param docDir the documentation root directory
	 * @param osName
	 * @return the installer for the kind
	 */
	public LibraryUpdateInstaller getInstaller(String kind, String rootDir, String docDir, String osName) throws FlException {
		// One installer is kept per kind. Later calls for the same kind return it and ignore
		// rootDir, docDir and osName.
		LibraryUpdateInstaller installer = installers.get(kind);
		if (installer == null) {
			installer = new LibraryUpdateInstaller(kind, rootDir, docDir, osName);
			installers.put(kind, installer);
		}
		return installer;
	}
	
	
	public void shutDownInstaller(String kind) {
		LibraryUpdateInstaller installer = installers.remove(kind);
		if (installer != null)
			installer.shutDown();
	}
	

	public void shutDownAll() {
		// Keys are copied first because shutDownInstaller removes entries from the map. Iterating
		// the live key set would then fail.
		String[] keys = installers.keySet().toArray(new String[installers.keySet().size()]);
		for (String key : keys)
			shutDownInstaller(key);
	}

}
