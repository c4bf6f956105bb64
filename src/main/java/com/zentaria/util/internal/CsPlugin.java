/*
 * Acts as the bundle's plugin singleton. doStart publishes the started instance in a static field,
 * and each permission method reads the bundle context back through that field and hands it to
 * SecurityManagerUtil to grant or revoke one group of permissions. When the context is null, these
 * methods do nothing. The static log and throwError methods also go through the stored instance,
 * so logging is silently dropped before start and after stop, while throwError still throws.
 */
package com.zentaria.util.internal;

import com.zentaria.util.classes.CsAbstractPlugin;

import java.io.File;

import org.osgi.framework.BundleContext;

public class CsPlugin
  extends CsAbstractPlugin
{
  /**
   * Set in doStart and cleared in doStop. The permission methods read the context from here rather
   * than from this, so they act on whichever instance was started last.
   */
  private static CsPlugin instance;
  
  public static synchronized CsPlugin getInstance()
  {
    return instance;
  }
  
  /**
   * System.load expects an absolute file path, not a bare library name.
   */
  protected final void internalLoadLib(String libName)
    throws Exception
  {
    System.load(libName);
  }
  
  protected void doStart()
    throws Exception
  {
    // Must be assigned before setUpInitialPermissions runs, because that method reads the context
    // through this static field.
    instance = this;
    setUpInitialPermissions();
  }
  
  protected void doStop()
    throws Exception
  {
    // From here on, the static log methods become no-ops.
    instance = null;
  }
  
  private void setUpInitialPermissions()
  {
    BundleContext bundleContext = instance.getContext();
    if (bundleContext != null) {
      SecurityManagerUtil.setUpPermissions(bundleContext);
    }
  }
  
  /**
   * Opens a transaction with the current context, and commitSecurityTransaction closes it.
   * prepareRegisterNoFilePermissionSettings follows the same begin, grant, commit order.
   */
  public void startSecurityTransaction()
  {
    BundleContext bundleContext = instance.getContext();
    if (bundleContext != null) {
      SecurityManagerUtil.beginTransaction(bundleContext);
    }
  }
  
  /**
   * The context is used only for the null check, because commitTransaction takes no argument.
   */
  public void commitSecurityTransaction()
  {
    BundleContext bundleContext = instance.getContext();
    if (bundleContext != null) {
      SecurityManagerUtil.commitTransaction();
    }
  }
  
  /**
   * Forwards every flag unchanged to grantFileAccess and adds a final true argument of its own.
   */
  public void registerSecurityFilePermission(File file, String actions, boolean isDirectory, boolean mustExist, boolean write, boolean delete, boolean symlink, boolean execute, boolean create)
  {
    BundleContext bundleContext = instance.getContext();
    if (bundleContext != null) {
      SecurityManagerUtil.grantFileAccess(bundleContext, file, actions, isDirectory, mustExist, write, delete, symlink, execute, create, true);
    }
  }
  
  public void unregisterSecurityFilePermission()
  {
    BundleContext bundleContext = instance.getContext();
    if (bundleContext != null) {
      SecurityManagerUtil.revokeFilePermissions(bundleContext);
    }
  }
  
  public void registerAllPermission()
  {
    BundleContext bundleContext = instance.getContext();
    if (bundleContext != null) {
      SecurityManagerUtil.grantAllPermissions(bundleContext);
    }
  }
  
  public void registerPropertyPermission()
  {
    BundleContext bundleContext = instance.getContext();
    if (bundleContext != null) {
      SecurityManagerUtil.grantPropertyPermissions(bundleContext);
    }
  }
  
  public void registerRuntimePermission()
  {
    BundleContext bundleContext = instance.getContext();
    if (bundleContext != null) {
      SecurityManagerUtil.grantRuntimePermissions(bundleContext);
    }
  }
  
  public void registerFilePermission()
  {
    BundleContext bundleContext = instance.getContext();
    if (bundleContext != null) {
      SecurityManagerUtil.grantFilePermissions(bundleContext);
    }
  }
  
  /**
   * Wraps the standard file grant in its own begin and commit, so callers do not open a
   * transaction first.
   */
  public void prepareRegisterNoFilePermissionSettings()
  {
    BundleContext bundleContext = instance.getContext();
    if (bundleContext != null)
    {
      SecurityManagerUtil.beginTransaction(bundleContext);
      try
      {
        SecurityManagerUtil.grantStandardFileAccess(bundleContext);
      }
      finally
      {
        // Sits in finally so the transaction opened above is committed even when the grant throws;
        // the exception still propagates afterwards.
        SecurityManagerUtil.commitTransaction();
      }
    }
  }
  
  public void registerSocketPermission()
  {
    BundleContext bundleContext = instance.getContext();
    if (bundleContext != null) {
      SecurityManagerUtil.grantSocketPermissions(bundleContext);
    }
  }
  
  public void registerNetPermission()
  {
    BundleContext bundleContext = instance.getContext();
    if (bundleContext != null) {
      SecurityManagerUtil.grantNetPermissions(bundleContext);
    }
  }
  
  public void registerReflectPermission()
  {
    BundleContext bundleContext = instance.getContext();
    if (bundleContext != null) {
      SecurityManagerUtil.grantReflectPermissions(bundleContext);
    }
  }
  
  public void registerSecurityPermission()
  {
    BundleContext bundleContext = instance.getContext();
    if (bundleContext != null) {
      SecurityManagerUtil.grantSecurityPermissions(bundleContext);
    }
  }
  
  public void registerRecoveryDir()
  {
    BundleContext bundleContext = instance.getContext();
    if (bundleContext != null) {
      SecurityManagerUtil.grantRecoveryFileAccess(bundleContext);
    }
  }
  
  /**
   * The unregister methods mirror the register ones above, each passing the context to the
   * matching revoke call. revokeFileAccess and revokeFilePermissions are separate calls, reached
   * from unregisterFilePermission and unregisterSecurityFilePermission respectively.
   */
  public void unregisterAllPermission()
  {
    BundleContext bundleContext = instance.getContext();
    if (bundleContext != null) {
      SecurityManagerUtil.revokeAllPermissions(bundleContext);
    }
  }
  
  public void unregisterPropertyPermission()
  {
    BundleContext bundleContext = instance.getContext();
    if (bundleContext != null) {
      SecurityManagerUtil.revokePropertyPermissions(bundleContext);
    }
  }
  
  public void unregisterRuntimePermission()
  {
    BundleContext bundleContext = instance.getContext();
    if (bundleContext != null) {
      SecurityManagerUtil.revokeRuntimePermissions(bundleContext);
    }
  }
  
  public void unregisterFilePermission()
  {
    BundleContext bundleContext = instance.getContext();
    if (bundleContext != null) {
      SecurityManagerUtil.revokeFileAccess(bundleContext);
    }
  }
  
  public void unregisterSocketPermission()
  {
    BundleContext bundleContext = instance.getContext();
    if (bundleContext != null) {
      SecurityManagerUtil.revokeSocketPermissions(bundleContext);
    }
  }
  
  public void unregisterNetPermission()
  {
    BundleContext bundleContext = instance.getContext();
    if (bundleContext != null) {
      SecurityManagerUtil.revokeNetPermissions(bundleContext);
    }
  }
  
  public void unregisterReflectPermission()
  {
    BundleContext bundleContext = instance.getContext();
    if (bundleContext != null) {
      SecurityManagerUtil.revokeReflectPermissions(bundleContext);
    }
  }
  
  public void unregisterSecurityPermission()
  {
    BundleContext bundleContext = instance.getContext();
    if (bundleContext != null) {
      SecurityManagerUtil.revokeSecurityPermissions(bundleContext);
    }
  }
  
  public static void log(CsAbstractPlugin.LogLevel logLevel, String message)
  {
    // Passes the inherited emptyArray so the varargs overload below does the work.
    log(logLevel, message, emptyArray);
  }
  
  public static void log(CsAbstractPlugin.LogLevel logLevel, String message, Object... args)
  {
    // This check turns logging before doStart or after doStop into a silent no-op instead of a
    // NullPointerException.
    if (instance != null) {
      instance.internalLog(logLevel, message, args);
    }
  }
  
  public static void throwError(RuntimeException rt)
  {
    if (instance != null) {
      // The exception itself is passed as the only format argument, so the logger receives it
      // along with its message.
      instance.internalLog(CsAbstractPlugin.LogLevel.ERROR, rt.getMessage(), new Object[] { rt });
    }
    // Throws whether or not logging happened, so a call to this method never returns normally.
    throw rt;
  }
}
