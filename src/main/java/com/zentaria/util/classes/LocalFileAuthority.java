/*
 * Maps scheme paths onto files beneath one local root directory. The constructor checks and
 * normalizes the root and, when no init error is passed in, registers a security file permission
 * for it. When an init error is supplied, it is stored and thrown on every path resolution
 * instead. splitPath drops the first URI component and "." segments and rejects "..", and
 * schemePathToServerPathSafe appends the remaining segments to the root.
 */
package com.zentaria.util.classes;

import com.zentaria.systemutils.SystemUtil;
import com.zentaria.util.exceptions.FlException;
import com.zentaria.util.internal.CsPlugin;
import com.zentaria.util.methods.FlFileUtil;

import java.io.File;

public class LocalFileAuthority extends SchemeFileSystem {
	
	private final File dir;
	private final String tagSuffix;
	private final FlException initError;

	public LocalFileAuthority(String pluginName, String tagSuffix, File dir, FlException initError) {
		super(pluginName);
		this.initError = initError;
		
		// A stored init error lets an unusable dir through; otherwise dir must be an existing
		// absolute directory, or construction fails.
		if (initError == null && (!dir.isDirectory() || !dir.isAbsolute())) {
			throw new FlException("Internal_error_file_processing");
		}
		
		this.dir = FlFileUtil.normalizeFile(dir);
		this.tagSuffix = tagSuffix;
		
		if (initError == null) {
			registerFilePermission(this.dir);
		}
	}
	
	protected void registerFilePermission(File dir) {
		// In this class isForbidsWrite returns false, so the registration grants write access
		// unless a subclass overrides it.
		boolean fileProtected = isForbidsWrite(dir.getAbsolutePath());

		CsPlugin.getInstance().registerSecurityFilePermission(dir, getTag(), true, !fileProtected, fileProtected == false, true, SystemUtil.allowExternalProcess(), false, false);
	}

	@Override
	public String getTag() {
		return SchemeRegistry.qualifyTag(getName(), tagSuffix);
	}

	@Override
	protected boolean requiresEmptyAuthority() {
		return true;
	}

	@Override
	protected int getMinURIComponents() {
		return 2;
	}

	@Override
	protected int getMaxURIComponents() {
		return Integer.MAX_VALUE;
	}

	protected String[] splitPath(String schemePath) {
		String[] parts = processURI(schemePath);
		FlStringList result = new FlStringList();
		// Starts at 1, skipping the first component that processURI returns.
		for (int i = 1; i < parts.length; i++) {
			String part = parts[i];
			if ("..".equals(part)) {
				throw new FlException("Accessing_the_parent_directory_is_forbidden");
			}
			if (!".".equals(part)) {
				result.add(part);
			}
		}
		return result.toArray();
	}

	@Override
	protected File schemePathToServerPath(String schemePath) {
		return schemePathToServerPathSafe(schemePath);
	}
	
	@Override
	protected File schemePathToServerPathSafe(String schemePath) {
		if (initError != null) {
			throw initError;
		}
		File result = dir;
		for (String element : splitPath(schemePath)) {
			result = new File(result, element);
		}
		
		return result;
	}

	@Override
	protected boolean isForbidsWrite(String serverPath) {
		return false;
	}

	@Override
	protected String getAuxiliaryFileServerDirectoryPath(File serverFile) {
		return serverFile.getParent();
	}
}
