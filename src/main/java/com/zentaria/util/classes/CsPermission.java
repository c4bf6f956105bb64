/*
 * Defines a named permission type on BasicPermission, with a shared "doPrivileged" instance and a
 * static helper that checks any permission against the installed security manager.
 */
package com.zentaria.util.classes;

import java.security.AccessControlException;
import java.security.BasicPermission;
import java.security.Permission;

public final class CsPermission extends BasicPermission {

  /**
   * The CsPermission("doPrivileged").
   */
  public static final CsPermission DO_PRIVILEGED = new CsPermission("doPrivileged");

  public CsPermission(String name) {
    super(name);
  }

  public CsPermission(String name, String actions) {
    super(name, actions);
  }

  /**
   * Calls checkPermission on the security manager.
   */
  public static void check(Permission perm) throws AccessControlException {
    SecurityManager security = System.getSecurityManager();
    // With no security manager installed, the check is skipped and every permission passes
    // silently.
    if (security != null) {
      security.checkPermission(perm);
    }
  }
}
