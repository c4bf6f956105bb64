package com.zentaria.util.security;

import com.zentaria.systemutils.SystemProperties;
import com.zentaria.systemutils.SystemUtil;
import com.zentaria.util.classes.CsAbstractPlugin;
import com.zentaria.util.cluster.ClusterSupport;
import com.zentaria.util.interfaces.ServiceListener;
import com.zentaria.util.interfaces.ServiceRegistry;
import com.zentaria.util.internal.CsPlugin;

import java.io.File;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * The enum singleton util for external security (allow or disallow external MATLAB calls and external libraries)
 */
public enum ExternalSecurityUtil {
    INSTANCE;

    private final SystemProperties systemProperties = SystemUtil.getUnmodifiableSystemProperties();

    /**
     * Check if external libraries are allowed
     * @param libName path of the library
     * @return true if external libraries are allowed
     */
    public boolean isExternalLibraryAllowed(String libName) {
        boolean output = false;
        // If the property is absent, the default "on" allows every library.
        final String value = systemProperties.getProperty("cs.allowexternallibraries", "on");

        if ("on".equals(value)) {
            return true;
        }
        // A relative name is resolved against the working directory before its parent is compared.
        final File f = new File(libName);
        final String separator = File.separator;
        final Set<String> secureLibs = new HashSet<>();

        // Single secure directory: <cs root>/ext/secure/<lowercase arch name>. Only files directly
        // inside it match, not files in subdirectories.
        Collections.addAll(
                secureLibs, SystemUtil.getCsRoot() + separator + "ext" + separator + "secure" + separator + SystemUtil
                        .getArchName().toLowerCase(Locale.ENGLISH));
        final File parent = f.getParentFile();
        // Libraries in the secure directory are allowed without asking, even when the setting is
        // "ask".
        if (parent != null && secureLibs.contains(parent.getAbsolutePath())) {
            return true;
        }
        // Any value other than "on" or "ask" denies the library.
        if ("ask".equals(value)) {
            output = isCallAllowed(libName, false);
        }
        return output;
    }

    /**
     * Check if external MATLAB calls are allowed
     * @return true if external MATLAB calls are allowed
     */
    public boolean isExternalMatlabAllowed() {
        boolean output = false;
        // As with libraries, "on" is the default, and values other than "on" or "ask" deny.
        final String value = systemProperties.getProperty("cs.allowexternalmatlab", "on");
        if ("on".equals(value)) {
            return true;
        } else if ("ask".equals(value)) {
            output = isCallAllowed(null, true);
        }
        return output;
    }

    /**
     * Denies if no callback is registered or if it throws a RuntimeException. In a cluster, only
     * the root asks. Every node then takes the value broadcast from node 0, so all nodes agree.
     */
    private static boolean isCallAllowed(String lib, boolean matlab) {
        boolean output = false;
        // For the cluster case only ask root
        // Otherwise, treat it like the regular scenario (as in there is an answer or answer is false)
        if (!SystemUtil.isCluster() || ClusterSupport.isRoot()) {
            try {
                if (ServiceRegistry.instance.isRegistered(SecurityCallback.class)) {
                    final SecurityCallback cb = ServiceRegistry.instance.lookup(SecurityCallback.class);
                    if (matlab) {
                        output = cb.isMatlabAllowed();
                    } else {
                        output = cb.isLibraryAllowed(lib);
                    }
                }
            } catch (RuntimeException e) {
                CsPlugin.log(CsAbstractPlugin.LogLevel.ERROR, "Failed to check if external call is allowed.", e);
            }
        }
        // And then ask root to broadcast its answer if in a cluster
        if (SystemUtil.isCluster()) {
            output = (Boolean) ClusterSupport.safeBroadcastObject(output, 0);
        }
        return output;
    }

    /**
     * Enable and then disable secure mode
     */
    public void resetSecurityPolicy() {
        enableSecureMode();
        disableSecureMode();
    }

    /**
     * Enable secure mode
     */
    public void enableSecureMode() {
        if (ServiceRegistry.instance.isRegistered(SecurityCallback.class)) {
            ServiceRegistry.instance.lookup(SecurityCallback.class).onEnable();
        }
    }

    /**
     * Disable secure mode
     */
    public void disableSecureMode() {
        if (ServiceRegistry.instance.isRegistered(SecurityCallback.class)) {
            ServiceRegistry.instance.lookup(SecurityCallback.class).onDisable();
        }
    }

    /**
     * Security callback to register as a listener to the service registry to restrict external libraries / MATLAB calls
     */
    public interface SecurityCallback extends ServiceListener {

        boolean isLibraryAllowed(String libName);

        boolean isMatlabAllowed();

        void onEnable();

        void onDisable();
    }

}
