/*
 * Turns a set of permission flags into lines of Java policy-file syntax. Package-private setters
 * store each flag and bump modCount. buildPolicyEntries then reads the flags together with the
 * directories from AppDirectories and returns one string per permission, each formatted by an
 * addPermission overload. File entries go through addFilePermission, which may add a second entry
 * for the canonical path and marks directories as recursive.
 */
package com.zentaria.util.internal;

import com.zentaria.util.classes.CsAbstractPlugin;
import com.zentaria.util.classes.CsPermission;
import com.zentaria.util.interfaces.AppDirectories;

import java.io.File;
import java.io.FilePermission;
import java.io.IOException;
import java.lang.reflect.ReflectPermission;
import java.net.NetPermission;
import java.net.SocketPermission;
import java.net.URLPermission;
import java.security.AllPermission;
import java.security.SecurityPermission;
import java.util.ArrayList;
import java.util.List;
import java.util.PropertyPermission;

public class PolicyBuilder
{
  private boolean allPermissions;
  private boolean allFiles;
  private boolean netPermission;
  private boolean propertyPermission;
  private boolean reflectPermission;
  private boolean runtimePermission;
  private boolean securityPermission;
  private boolean socketPermission;
  /**
   * When false, file actions omit execute, and an all-permissions request is expanded into
   * separate grants.
   */
  private boolean execute;
  /**
   * Counts setter calls, not changes. Setting a flag to its current value still increments it, so
   * comparing two readings shows only that some setter ran.
   */
  private int modCount = 0;
  
  void setAllPermissions(boolean value)
  {
    this.allPermissions = value;
    this.incrementModCount();
  }
  
  void setAllFiles(boolean value)
  {
    this.allFiles = value;
    this.incrementModCount();
  }
  
  void setNetPermission(boolean value)
  {
    this.netPermission = value;
    this.incrementModCount();
  }
  
  void setPropertyPermission(boolean value)
  {
    this.propertyPermission = value;
    this.incrementModCount();
  }
  
  void setReflectPermission(boolean value)
  {
    this.reflectPermission = value;
    this.incrementModCount();
  }
  
  void setRuntimePermission(boolean value)
  {
    this.runtimePermission = value;
    this.incrementModCount();
  }
  
  void setSecurityPermission(boolean value)
  {
    this.securityPermission = value;
    this.incrementModCount();
  }
  
  void setSocketPermission(boolean value)
  {
    this.socketPermission = value;
    this.incrementModCount();
  }
  
  void setExecute(boolean value)
  {
    this.execute = value;
    this.incrementModCount();
  }
  
  public List<String> buildPolicyEntries(AppDirectories appDirectories)
  {
    ArrayList<String> entries = new ArrayList<>();
    // The flags are copied into locals so the expansion below can rewrite them without touching
    // the builder's state, and repeated builds give the same result.
    boolean grantAll = this.allPermissions;
    boolean grantAllFiles = this.allFiles;
    boolean grantNet = this.netPermission;
    boolean grantProperty = this.propertyPermission;
    boolean grantReflect = this.reflectPermission;
    boolean grantRuntime = this.runtimePermission;
    boolean grantSecurity = this.securityPermission;
    boolean grantSocket = this.socketPermission;
    boolean allowExecute = this.execute;
    // Without execute rights, "all permissions" is expanded into the individual permissions instead
    if (grantAll && !allowExecute)
    {
      grantAll = false;
      grantAllFiles = true;
      grantNet = true;
      grantProperty = true;
      grantReflect = true;
      grantRuntime = true;
      grantSecurity = true;
      grantSocket = true;
    }
    // With allPermissions and execute both true, the result is the single AllPermission line. With
    // allPermissions true and execute false, the result is 13 lines: CsPermission, one <<ALL
    // FILES>> file line, net, property, reflect, runtime, four security lines and three socket/URL
    // lines.
    if (grantAll)
    {
      this.addPermission(entries, AllPermission.class);
    }
    else
    {
      this.addPermission(entries, CsPermission.class, CsPermission.DO_PRIVILEGED.getName());
      // Without allFiles, access is limited to the application directories and recent files,
      // recursively for directories and without readlink.
      if (!grantAllFiles)
      {
        String actions = "read,write,delete";
        if (allowExecute) {
          actions = actions + ",execute";
        }
        this.addFilePermission(entries, appDirectories.getTempDir(), actions, true);
        this.addFilePermission(entries, appDirectories.getUserDir(), actions, true);
        this.addFilePermission(entries, appDirectories.getAppDir(), actions, true);
        this.addFilePermission(entries, appDirectories.getConfigDir(), actions, true);
        // A recent file is recursive only when isDirectory is true. isDirectory is false for a
        // path that does not exist, so such a path gets a plain single-path entry.
        for (File file: appDirectories.getRecentFiles()) {
          this.addFilePermission(entries, file, actions, file.isDirectory());
        }
      }
      else
      {
        String actions = "read,write,delete,readlink";
        if (allowExecute) {
          actions = actions + ",execute";
        }
        // The <<ALL FILES>> target skips the canonical-path step in addFilePermission and is never
        // made recursive.
        this.addFilePermission(entries, "<<ALL FILES>>", actions, false);
      }
      if (grantNet) {
        this.addPermission(entries, NetPermission.class, "*");
      }
      if (grantProperty) {
        this.addPermission(entries, PropertyPermission.class, "*", "read,write");
      } else {
        // Even without property rights, read access to cs.currentmodel is granted.
        this.addPermission(entries, PropertyPermission.class, "cs.currentmodel", "read");
      }
      if (grantReflect) {
        this.addPermission(entries, ReflectPermission.class, "suppressAccessChecks");
      }
      if (grantRuntime) {
        this.addPermission(entries, RuntimePermission.class, "*");
      }
      if (grantSecurity)
      {
        this.addPermission(entries, SecurityPermission.class, "createAccessControlContext");
        this.addPermission(entries, SecurityPermission.class, "getDomainCombiner");
        this.addPermission(entries, SecurityPermission.class, "getPolicy");
        this.addPermission(entries, SecurityPermission.class, "setPolicy");
      }
      if (grantSocket)
      {
        this.addPermission(entries, SocketPermission.class, "*", "accept,connect,listen,resolve");
        this.addPermission(entries, URLPermission.class, "http:*");
        this.addPermission(entries, URLPermission.class, "https:*");
      }
    }
    return entries;
  }
  
  private void addPermission(List<String> entries, Class<?> permissionClass)
  {
    // Produces a line such as   permission java.security.AllPermission; indented two spaces as an
    // entry inside a grant block.
    entries.add(String.format("  permission %s;", new Object[]{permissionClass.getName()}));
  }
  
  private void addPermission(List<String> entries, Class<?> permissionClass, String target)
  {
    entries.add(String.format("  permission %s \"%s\";", new Object[]{permissionClass.getName(), target}));
  }
  
  private void addPermission(List<String> entries, Class<?> permissionClass, String target, String actions)
  {
    // Produces a line such as   permission java.util.PropertyPermission "*", "read,write";
    entries.add(String.format("  permission %s \"%s\", \"%s\";", new Object[]{permissionClass.getName(), target, actions}));
  }
  
  private void addFilePermission(List<String> entries, File file, String actions, boolean recursive)
  {
    // Relative paths are resolved against the working directory before being written.
    this.addFilePermission(entries, file.getAbsolutePath(), actions, recursive);
  }
  
  private void addFilePermission(List<String> entries, String path, String actions, boolean recursive)
  {
    // Also grant the canonical path when it differs from the given one
    if (!"<<ALL FILES>>".equals(path)) {
      try
      {
        // The recursive call receives a path that is already canonical and normally canonicalizes
        // to itself, so it adds one extra entry and stops. That entry is placed before the entry
        // for the given path.
        String canonicalPath = (new File(path)).getCanonicalPath();
        if (!canonicalPath.equals(path)) {
          this.addFilePermission(entries, canonicalPath, actions, recursive);
        }
      }
      catch (IOException | SecurityException e)
      {
        // On failure only the canonical entry is lost; the given path is still added below.
        CsPlugin.log(CsAbstractPlugin.LogLevel.WARNING, "Exception when adding canonical file permission. Path: {}", path, e);
      }
    }
    if (recursive) {
      // In policy syntax a trailing "-" covers every file and directory below this one, so
      // /opt/app becomes /opt/app/-.
      path = path + File.separator + "-";
    }
    // Policy-file strings treat backslash as an escape, so C:\tmp\- is written as C:\\tmp\\-.
    path = path.replace("\\", "\\\\");
    this.addPermission(entries, FilePermission.class, path, actions);
  }
  
  public int getModCount()
  {
    return this.modCount;
  }
  
  private void incrementModCount()
  {
    ++this.modCount;
  }
}
