/*
 * Hands out the application's standard folders as File objects, along with a set of recently used
 * files.
 */
package com.zentaria.util.interfaces;

import java.io.File;
import java.util.Set;

public interface AppDirectories {
    public File getUserDir();
    public File getTempDir();
    public File getAppDir();
    public File getConfigDir();
    public Set<File> getRecentFiles();
    public File getCacheDir();
}
