/*
 * Loads classes from in-memory bytecode and archive files, remembers which source string each
 * class or archive came from, and builds protection domains whose permissions can be switched off
 * through a shared flag. The constructor fills two lookups, class name to source and archive file
 * URI to source, which a consults in that order. getBundleProtectionDomain picks a base domain
 * through the filter and wraps its permissions in RevokablePermissionCollection, which reads the
 * flag on every check, so setting it affects classes that are already loaded.
 */
package com.zentaria.util.compile;

import com.zentaria.util.classes.Pair2;
import com.zentaria.util.exceptions.FlException;

import java.io.File;
import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.security.Permission;
import java.security.PermissionCollection;
import java.security.ProtectionDomain;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Class loader for Application Builder classes whose permissions can be revoked.
 */
public class ApplicationBuilderClassLoader extends ByteCodeClassLoader {
  private final Map<String, String> namesByClass;
  private final Map<URI, String> sourcesByUri;
  private final BytecodeFilter filter;
  /**
   * Shared with the creator of the loader and read live, so a later change alters every permission
   * check made afterwards.
   */
  private final AtomicBoolean revoked;

  public ApplicationBuilderClassLoader(Map<String, Pair2<String, byte[]>> classes, Pair2<String, String>[] archives, ClassLoader parent, AtomicBoolean revoked, BytecodeFilter filter) {
    super(getClassNameByteCodeMap(classes), getUrls(archives, new URL[0]), parent);
    this.namesByClass = copyNames(classes);
    this.sourcesByUri = indexSources(archives);
    this.revoked = revoked;
    this.filter = filter;
  }

  /**
   * Returns the source associated with the given class, either directly or through the jar file it was loaded from.
   */
  public String a(String name) {
    if(this.namesByClass.containsKey(name)) {
      return this.namesByClass.get(name);
    } else {
      // For example, "com.x.Y" becomes the resource name "com/x/Y.class".
      URL resource = this.getResource(name.replace(".", "/") + ".class");

      if(resource != null) {
        try {
          URLConnection connection = resource.openConnection();
          if(connection instanceof JarURLConnection) {
            URL jarFileURL = ((JarURLConnection) connection).getJarFileURL();
            try {
              // Matches only when the jar file URI equals the one File.toURI produced in
              // indexSources; otherwise the map yields null.
              return this.sourcesByUri.get(jarFileURL.toURI());
            } catch(URISyntaxException e) {
              throw new FlException("Internal_virtual_machine_error", e);
            }
          } else {
            // A class found outside a jar, such as in a directory, has no known source.
            return null;
          }
        } catch(IOException e) {
          return null;
        }
      } else {
        return null;
      }
    }
  }

  private static Map<String, String> copyNames(Map<String, Pair2<String, byte[]>> classes) {
    Map<String, String> namesByClass = new HashMap<>();
    for(Map.Entry<String, Pair2<String, byte[]>> entry : classes.entrySet()) {
      namesByClass.put(entry.getKey(), entry.getValue().getFirst());
    }
    return namesByClass;
  }

  private static Map<URI, String> indexSources(Pair2<String, String>[] archives) {
    Map<URI, String> sourcesByUri = new HashMap<>();
    for(Pair2<String, String> entry : archives) {
      String file = entry.getSecond();
      // Keyed by the URI of the archive path in the second element, with the first element as the
      // value; a repeated path keeps the last pair.
      sourcesByUri.put(new File(file).toURI(), entry.getFirst());
    }
    return sourcesByUri;
  }

  @Override
  protected ProtectionDomain getBundleProtectionDomain(byte[] cc) {
    final ProtectionDomain source;

    // Without a filter, or for bytecode the filter rejects, the superclass supplies the domain;
    // accepted bytecode gets this loader class's own domain.
    if(this.filter == null || !this.filter.accepts(cc)) {
      source = super.getBundleProtectionDomain(cc);
    } else {
      source = ApplicationBuilderClassLoader.class.getProtectionDomain();
    }

    // The code source is kept; only the permissions are wrapped so they can be revoked.
    return new ProtectionDomain(source.getCodeSource(), new RevokablePermissionCollection(source.getPermissions()));
  }

  private boolean isRevoked() {
    return this.revoked.get();
  }

  public class RevokablePermissionCollection extends PermissionCollection {
    private final PermissionCollection wrapped;

    public RevokablePermissionCollection(PermissionCollection wrapped) {
      this.wrapped = wrapped;
    }

    @Override
    public void add(Permission permission) {
      // Additions still reach the wrapped collection while revoked and show again if the flag is
      // cleared.
      this.wrapped.add(permission);
    }

    @Override
    public Enumeration<Permission> elements() {
      Enumeration<Permission> enumeration = this.wrapped.elements();
      Enumeration<Permission> emptyEnumeration = Collections.emptyEnumeration();
      return !ApplicationBuilderClassLoader.this.isRevoked() ? enumeration : emptyEnumeration;
    }

    @Override
    public boolean implies(Permission permission) {
      // Revocation denies every permission, whatever the wrapped collection holds.
      return ApplicationBuilderClassLoader.this.isRevoked() ? false : this.wrapped.implies(permission);
    }

    @Override
    public boolean isReadOnly() {
      return this.wrapped.isReadOnly();
    }

    @Override
    public void setReadOnly() {
      this.wrapped.setReadOnly();
    }

    @Override
    public String toString() {
      String prefix = ApplicationBuilderClassLoader.this.isRevoked() ? "Revoked: " : "";
      return prefix + this.wrapped.toString();
    }
  }
}
