/*
 * Class loader that looks up classes first in its own URLs and, if that fails, tries the short
 * name under each registered package through the parent loader. More packages and class path
 * entries can be added after construction, and they take part in later lookups.
 */
package com.zentaria.util.application;

import com.zentaria.util.compile.ByteCodeClassLoader;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;

public class PackageAwareClassLoader extends ByteCodeClassLoader
{
  /**
   * Package prefixes that findClass tries. Because this is a HashSet, adding a package twice has
   * no effect and the order of attempts is not defined.
   */
  HashSet<String> packageNames = new HashSet<String>();

  public PackageAwareClassLoader(ClassLoader parent)
  {
    super(new HashMap<>(), new URL[] {}, parent);
  }

  public PackageAwareClassLoader(String classPath, ClassLoader parent) throws MalformedURLException
  {
    super(new HashMap<>(), new URL[] { toFileUrl(classPath) }, parent);
  }

  public PackageAwareClassLoader(File classPath, ClassLoader parent) throws MalformedURLException
  {
    super(new HashMap<>(), new URL[] { classPath.toURL() }, parent);
  }

  private static URL toFileUrl(String classPath) throws MalformedURLException
  {
    return new File(classPath).toURL();
  }

  /**
   * Example: with packages a.b and c.d registered, a lookup of Foo that fails locally tries
   * a.b.Foo and c.d.Foo on the parent, in set order. The first one that loads is returned; if none
   * loads, ClassNotFoundException is thrown.
   */
  @Override
  protected Class<?> findClass(String className) throws ClassNotFoundException
  {
    try
    {
      // try local classpath first
      return super.findClass(className);
    }
    catch (ClassNotFoundException NoLocalClass)
    {
      // then try the class name inside each registered package via the parent loader
      for (String packageName : packageNames)
      {
        try
        {
          return getParent().loadClass(packageName + "." + className);
        }
        catch (ClassNotFoundException NoPackageClass)
        {
          // next package
        }
      }
      ClassNotFoundException notFound = new ClassNotFoundException();
      throw notFound;
    }
  }

  public void addPackage(String packageName)
  {
    packageNames.add(packageName);
  }

  public void addClassPath(String classPath) throws MalformedURLException
  {
    addURL(toFileUrl(classPath));
  }

  public void addClassPathFile(File classPath) throws MalformedURLException
  {
    addURL(classPath.toURL());
  }
}
