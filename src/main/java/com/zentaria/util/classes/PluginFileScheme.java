/*
 * Maps plugin-scheme paths to local files. Each path is resolved to a URL through the plugin
 * utilities and copied into a temporary file, which later requests on the same path reuse. Write
 * checks always report writing as forbidden, and write errors carry the path. The safe variant
 * returns null when resolution or copying fails, while the strict variant throws when it gets null
 * or a path that is not a regular file.
 */
package com.zentaria.util.classes;

import com.zentaria.systemutils.SystemUtil;
import com.zentaria.util.exceptions.FlException;
import com.zentaria.util.methods.FlFileUtil;
import com.zentaria.util.methods.FlStringUtil;
import com.zentaria.util.methods.PluginUtil;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.MissingResourceException;

/**
 * Handles the plugin:// URI scheme.  This scheme gives users access to any
 * arbitrary resources in any plugin.
 */
public class PluginFileScheme extends SchemeFileSystem {

    /**
     * Keyed by scheme path. A null value records a failed resolution, so that path is not retried
     * while this object lives.
     */
    private Map<String, File> fileCache = new HashMap<>();
    
    public PluginFileScheme() {
        // Removes the trailing three characters "://" from the prefix, so the scheme name passed
        // up is "plugin".
        super("plugin://".substring(0, "plugin://".length() - 3));
    }
    
    @Override
    public String getTag() {
        return getName();
    }

    @Override
    protected File schemePathToServerPath( final String schemePath ) {
        File file = schemePathToServerPathSafe(schemePath);
        if (file == null || !file.isFile()) {
            FlException exception = new FlException("Failed_to_load_file");
            exception.addParameterPair("URI", schemePath);
            throw exception;
        }
        return file;
    }
    
    @Override
    protected File schemePathToServerPathSafe( final String schemePath ) {
        try {
            // containsKey is used rather than a null check because failures are cached as null
            // values.
            if (fileCache.containsKey(schemePath)) {
                return fileCache.get(schemePath);
            }
            String[] tokens = processURI(schemePath);
            URL url = PluginUtil.resolveUri(schemePath);
            // The temporary file takes the extension of the last token from processURI, so the
            // copy keeps the resource's suffix.
            File tempFile = SystemUtil.createTempFile("." + FlStringUtil.getExtension(tokens[tokens.length - 1], FileType.IOType.FILE));
            FlFileUtil.copyUrlToFile(url, tempFile);
            fileCache.put(schemePath, tempFile);
            return tempFile;
        } catch (IOException e) {
            // Both an I/O failure and a missing resource cache null, so later calls return null at
            // once.
            fileCache.put(schemePath, null);
            return null;
        } catch (MissingResourceException e) {
            fileCache.put(schemePath, null);
            return null;
        }
    }
   
    @Override
    protected boolean isForbidsWrite( final String schemePath ) {
        return true;
    }
    
    @Override
    protected boolean requiresEmptyAuthority() {
        return false;
    }

    /**
     * At minimum a valid URI must have a plugin Id and the name of the file
     * separated by {@code /} separators.
     */
    @Override
    protected int getMinURIComponents() {
        return 2;
    }

    @Override
    protected int getMaxURIComponents() {
        // Imposes no upper bound on the number of path components.
        return Integer.MAX_VALUE;
    }

    
    @Override
    protected FlException createWriteException(String schemePath) {
        FlException exception = new FlException("Files_embedded_in_a_plugin_are_read-only");
        // The scheme path is attached as a parameter so the message can name the rejected URI.
        exception.addParameterPair("URI", schemePath);
        return exception;
    }

}
