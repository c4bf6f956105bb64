package com.zentaria.util.classes;

import com.zentaria.util.interfaces.AppDirectories;
import com.zentaria.util.internal.CsPlugin;
import com.zentaria.util.internal.SecurityManagerUtil;

import java.util.List;

/**
 * Convenience functions for security transactions and permission registration.
 */
public class SecurityTransactions {

    /**
     * Private so that the class holds only static helpers.
     */
    private SecurityTransactions() {}

    /**
     * Start the security transaction.
     */
    static public void startTransaction() {
        // Each helper looks up the CsPlugin singleton on every call and delegates to it; nothing
        // is cached here.
        CsPlugin.getInstance().startSecurityTransaction();
    }

    /**
     * Commit the security transaction.
     */
    static public void commitTransaction() {
        CsPlugin.getInstance().commitSecurityTransaction();
    }

    /**
     * Register all permissions.
     */
    static public void registerAll() {
        // Each register helper has an unregister counterpart below for the same permission group.
        CsPlugin.getInstance().registerAllPermission();
    }

    /**
     * Register property permissions.
     */
    static public void registerProperty() {
        CsPlugin.getInstance().registerPropertyPermission();
    }

    /**
     * Register runtime permissions.
     */
    static public void registerRuntime() {
        CsPlugin.getInstance().registerRuntimePermission();
    }

    /**
     * Register file permissions.
     */
    static public void registerFile() {
        CsPlugin.getInstance().registerFilePermission();
    }

    /**
     * Register socket permissions.
     */
    static public void registerSocket() {
        CsPlugin.getInstance().registerSocketPermission();
    }

    /**
     * Register net permissions.
     */
    static public void registerNet() {
        CsPlugin.getInstance().registerNetPermission();
    }

    /**
     * Register reflect permissions.
     */
    static public void registerReflect() {
        CsPlugin.getInstance().registerReflectPermission();
    }

    /**
     * Register security permissions.
     */
    static public void registerSecurity() {
        CsPlugin.getInstance().registerSecurityPermission();
    }

    /**
     * Unregister all permissions.
     */
    static public void unregisterAll() {
        CsPlugin.getInstance().unregisterAllPermission();
    }

    /**
     * Unregister property permissions.
     */
    static public void unregisterProperty() {
        CsPlugin.getInstance().unregisterPropertyPermission();
    }

    /**
     * Unregister runtime permissions.
     */
    static public void unregisterRuntime() {
        CsPlugin.getInstance().unregisterRuntimePermission();
    }

    /**
     * Unregister file permissions.
     */
    static public void unregisterFile() {
        CsPlugin.getInstance().unregisterFilePermission();
    }

    /**
     * Unregister socket permissions.
     */
    static public void unregisterSocket() {
        CsPlugin.getInstance().unregisterSocketPermission();
    }

    /**
     * Unregister net permissions.
     */
    static public void unregisterNet() {
        CsPlugin.getInstance().unregisterNetPermission();
    }

    /**
     * Unregister reflect permissions.
     */
    static public void unregisterReflect() {
        CsPlugin.getInstance().unregisterReflectPermission();
    }

    /**
     * Unregister security permissions.
     */
    static public void unregisterSecurity() {
        CsPlugin.getInstance().unregisterSecurityPermission();
    }

    /**
     * List the current policy permissions.
     * <p>
     * See countPermissions.
     */
    static public List<String> listPermissions(AppDirectories appDirs) {
        // Listing goes through SecurityManagerUtil, not the plugin, and appDirs is passed straight
        // through.
        return SecurityManagerUtil.listPermissions(appDirs);
    }

    /**
     * Get count of the current policy permissions.
     * <p>
     * See listPermissions.
     */
    static public int countPermissions() {
        // The count comes from SecurityManagerUtil directly, not from the size of listPermissions,
        // and takes no directories.
        return SecurityManagerUtil.getPermissionCount();
    }

}
