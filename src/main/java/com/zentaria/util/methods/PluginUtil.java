package com.zentaria.util.methods;

import com.zentaria.systemutils.SystemUtil;
import com.zentaria.util.classes.CsAbstractPlugin.LogLevel;
import com.zentaria.util.classes.CsURI;
import com.zentaria.util.classes.FileManagerUtil;
import com.zentaria.util.classes.LocalFileService;
import com.zentaria.util.classes.PluginFileScheme;
import com.zentaria.util.compile.JarFileFilter;
import com.zentaria.util.exceptions.FlException;
import com.zentaria.util.interfaces.FileScheme;
import com.zentaria.util.interfaces.FileSystemService;
import com.zentaria.util.internal.CsPlugin;
import com.zentaria.util.logger.FlLogger;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.InputStream;
import java.lang.Thread.UncaughtExceptionHandler;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.MissingResourceException;
import java.util.TreeMap;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.core.runtime.spi.RegistryContributor;
import org.eclipse.core.runtime.spi.RegistryStrategy;
import org.eclipse.equinox.app.IApplication;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleException;

/** Utility class for handling plug-ins in stand-alone mode and running in an OSGi container.
  */
public class PluginUtil {

  /**
   * Lifecycle of user plug-in loading: NOT_LOADED, then LOADING, then LOADED. It never goes back
   * to NOT_LOADED.
   */
  public enum PlugInStatus { NOT_LOADED, LOADING, LOADED }

  /**
   * Raw Enumeration over a URL iterator, returned where an Enumeration<URL> is expected.
   */
  private static class UrlEnumeration implements Enumeration {
    private Iterator<URL> iterator;

    public UrlEnumeration(Iterator<URL> iterator) {
      this.iterator = iterator;
    }

    @Override
    public boolean hasMoreElements() {
      return iterator.hasNext();
    }

    public URL nextUrl() {
      return iterator.next();
    }

    @Override
    public Object nextElement() {
      return nextUrl();
    }
  }

  /** 
   * Cache of plugin resource URLs.
   */
  private static Map<ResourceKey, URL> urlCache = Collections.synchronizedMap(new HashMap<ResourceKey, URL>());

  /** Cache of JAR-files found in the plugins directory, by bundle symbolic name. */
  private static Map<String, File> jarFilesByName = Collections.synchronizedMap(new HashMap<String, File>());


  /** The object representing the plug-in registry. */
  private static IExtensionRegistry extensionRegistry = null;


  /** Map containing plug-in names and jar-files.*/
  private static Map<String, File> standalonePlugins = null;

  /** Cache manifest headers hash table. */
  private static final Map<String, Map<String, String>> manifestCache = Collections.synchronizedMap(new HashMap<String, Map<String, String>>());

  /** Status of loading the plug-ins, volatile for memory visibility across threads. */
  private static volatile PlugInStatus loadStatus = PlugInStatus.NOT_LOADED;

  /** Map between user plug-in symbolic names and jar-files. */
  private static Map<String, File> userPlugins = new HashMap<String, File>();

  /** Used as a lock object for plug-in loading. */
  private static final Object loadLock = new int[0];

  /** List of IDs of Zentaria Multiphysics plug-ins. */
  private static final Collection<String> zentariaPluginIds = Collections.unmodifiableCollection(new HashSet<String>(Arrays.asList(
          "com.zentaria.acdc",
          "com.zentaria.aco",
          "com.zentaria.bfc",
          "com.zentaria.cefs",
          "com.zentaria.cfd",
          "com.zentaria.chem",
          "com.zentaria.edis",
          "com.zentaria.heat",
          "com.zentaria.maxwell",
          "com.zentaria.mbd",
          "com.zentaria.mems",
          "com.zentaria.metphase",
          "com.zentaria.microfluidics",
          "com.zentaria.multiphysics",
          "com.zentaria.physics",
          "com.zentaria.pipe",
          "com.zentaria.plasma",
          "com.zentaria.polymer",
          "com.zentaria.reaction",
          "com.zentaria.rf",
          "com.zentaria.rotordynamics",
          "com.zentaria.semicond",
          "com.zentaria.sme",
          "com.zentaria.solid",
          "com.zentaria.solidtransport",
          "com.zentaria.ssf",
          "com.zentaria.woptics")));
  
  public static final String PLUGIN_SCHEME="plugin://";
  
  /** The default PluginFileScheme service instance */
  public final static FileScheme defaultService= new PluginFileScheme() ;  
  
  /** Checks the application mode and returns the correct URL to
   * the resource from specified bundle.
   * @param resourceName Resource to find. Path starts from the root in archive
   * without any file separator as prefix.
   * @param bundleName Symbolic name of the bundle containing the resource.
   *
   * @return URL to resource.
   * @throws MissingResourceException If resource could not be found.
   */
  public static URL getResource(String bundleName, String resourceName) {
    // Service and application-server processes look up plug-ins in a subdirectory of the root. For
    // example, root /opt/cs becomes /opt/cs/web under RWT, otherwise /opt/cs/server.
    String csRoot = SystemUtil.getCsRoot();
    if (SystemUtil.isService() || SystemUtil.isApplicationServer()) {
      // Use sub dir for finding plug-ins
      if(SystemUtil.isRWT()) {
        csRoot += File.separator + "web";
      } else {
        csRoot += File.separator + "server";
      }
    }
    return resolveResource(csRoot, bundleName, resourceName);
  }

  /**
   * Should only be used in exceptional cases to point at a specific instance of plugins
   * @param root Classpath root of the system bundle to use
   * @param resourceName Full path to the resource in the plugins
   * @param bundleName Name of the plugin
   * @return URL of resource
   */
  public static URL resolveResource(String root, String bundleName, String resourceName) {
    ResourceKey key = new ResourceKey(root, bundleName, resourceName);
    URL url;

    // First check cache //
    url = urlCache.get(key);
    if (url != null) {
      return url;
    }

    // Stand-alone mode: standalonePlugins must have been filled by initializePlugins first. The
    // bundle is looked up among the installed plug-ins, then among user plug-ins.
    if((CsPlugin.getInstance() != null) && CsPlugin.getInstance().isJavaApplication()) {
      // Handling of resources in stand-alone mode //
      if (standalonePlugins == null) { // Ensure that plugins has been initialized
        throw new RuntimeException("Plug-ins in stand-alone mode have to be initialized.");
      }

      File jar = standalonePlugins.get(bundleName);
      if(jar == null) jar = userPlugins.get(bundleName);
      if (jar != null) {
        try {
          // Add "jar:" and URL-separator to jar-file and remove potential double file separators (//) in the resource part.
          String sUrl = "!/" + resourceName;
          // Only the resource part is cleaned of double slashes. For example, a.jar with resource
          // "img//x.png" or "/img/x.png" gives "jar:file:/.../a.jar!/img/x.png".
          url = new URL("jar:" + jar.toURI().toURL() + sUrl.replace("//", "/"));
          urlCache.put(key, url);
          return url;
        } catch (MalformedURLException e) {
          // Fall through
        }
      }

      // Fall through to throwing exception
      throw new MissingResourceException(
              "Resource '" + resourceName + "' cannot be found in bundle '" + bundleName + "'.",
              "", "");
    } else {
      // Use OSGI for lookups
      try {
        // OSGi lookup is only used when the plugins directory lies under root. For any other root,
        // url stays null and the JAR-file fallback below resolves it.
        if (SystemUtil.getPluginsDir().startsWith(root)) {
          // Get new URL by looking for bundle based on symbolic name in SystemBundle instance.
          Bundle bundle = Platform.getBundle(bundleName);
          if (bundle == null) {
            throw new RuntimeException("Cannot find bundle '" + bundleName + "'.");
          }
          url = bundle.getResource(resourceName);
          if (url == null) {
            throw new MissingResourceException(
                    "Resource '" + resourceName + "' cannot be found in bundle '" + bundleName + "'.", "", "");
          }
        }
        if (SystemUtil.getPluginsDir().startsWith(root)) {
          // Turns the bundle-internal URL into a native protocol URL (file: or jar:).
          url = FileLocator.resolve(url);
        }
        // Also falls back when the containsInvalidUriChars pattern matches the resolved URL text.
        if (url == null || FlStringUtil.containsInvalidUriChars.matcher(url.toString()).matches()) {
          // Fall back to looking up the JAR-file directly
          url = resolveJarResource(root, bundleName, resourceName);
        }
      } catch (IOException e) {
        throw new RuntimeException("Resource '" + resourceName + "' cannot be found in bundle '" + bundleName + "'.", e);
      }
    }

    // Both the OSGi and the fallback results are cached under the full (root, bundle, resource)
    // key, so the same resource under different roots gets separate entries.
    urlCache.put(key, url);

    return url;
  }

  /** Check if a resource is available in a bundle
   * @param bundleName
   * @param resourceName
   * @return True if a resource is available
   */
  public static boolean hasResource(String bundleName, String resourceName) {
    // Any Throwable, including the uninitialized-mode RuntimeException, counts as unavailable.
    URL resource = null;
    try {
      resource = getResource(bundleName, resourceName);
    } catch (Throwable e) {
      return false;
    }
    if (resource != null) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Cache key for urlCache. All three parts must be non-null, because equals and hashCode
   * dereference them.
   */
  private static class ResourceKey {
    private final String root;
    private final String bundleName;
    private final String resourcePath;
    private ResourceKey(String root, String bundleName, String resourcePath) {
      this.root = root;
      this.bundleName = bundleName;
      this.resourcePath = resourcePath;
    }

    @Override
    public boolean equals(Object o) {
      if (!(o instanceof ResourceKey)) {
        return false;
      }
      ResourceKey other = (ResourceKey) o;
      if (resourcePath.equals(other.resourcePath) &&
          bundleName.equals(other.bundleName) &&
          root.equals(other.root)) {
        return true;
      }
      return false;
    }

    @Override
    public int hashCode() {
      return root.hashCode() ^ bundleName.hashCode() ^ resourcePath.hashCode();
    }
  }

  /** Helper to find a resource in the JAR file of a plugin in the plugins directory.
    *
    * @param root Root directory containing the plugins directory.
    * @param bundleName The name of the plugin to find.
    * @param resourceName Path to the resource in the JAR file.
    * @return A URL pointer to the resource.
    * @exception IOException If there's a problem while trying to find the plugin.
    */
  public static URL resolveJarResource(String root, String bundleName, String resourceName) throws IOException {
    // Lookup order: the jarFilesByName cache first. Then user plug-ins, but only for the system
    // root and only after loading has finished. Last, a directory scan. Only scan results are
    // cached. findPluginJar throws rather than return null, so no null is ever stored.
    URL url = null;
    File CsPlugin;
    if (jarFilesByName.containsKey(bundleName)) {
      CsPlugin = jarFilesByName.get(bundleName);
    }
    else if (root.equals(SystemUtil.getCsRoot())
            && loadStatus == PlugInStatus.LOADED
            && userPlugins.containsKey(bundleName)) {
      CsPlugin = userPlugins.get(bundleName);
    }
    else {
      // Find corresponding JAR-file //
      CsPlugin = findPluginJar(root, bundleName);
      // Add entry //
      jarFilesByName.put(bundleName, CsPlugin);
    }

    try {
      // Example: "jar:file:/opt/cs/plugins/com.x_1.0.jar!/a/b.txt". On a URI syntax error the
      // problem is logged and an IOException is thrown.
      url = new URI("jar:" + CsPlugin.toURI() + "!/" + resourceName).toURL();
    } catch (URISyntaxException e) {
      FlLogger.error(e.getMessage());
      throw new IOException(e);
    }

    return url;
  }
  
  /**
   * Copies a resource out of the JAR file of a plugin in the plugins directory to a temporary file.
   *
   * @param root Root directory containing the plugins directory.
   * @param bundleName The name of the plugin.
   * @param resourceName Path to the resource in the JAR file.
   * @return The temporary file holding the resource.
   */
  public static File getPluginFile(String root, String bundleName, String resourceName) throws IOException {
    URL url = resolveJarResource(root, bundleName, resourceName);
    File file = SystemUtil.createNamedTempFile(new File(resourceName).getName());
    FlFileUtil.copyUrlToFile(url, file);
    return file;
  }

  /**
   * Attempt to open an URL. This would be
   * an URL obtained by calling getResource above, and could possibly throw
   * FileNotFoundException anyway.
   * @param url
   * @return true of URL could be resolved.
   */
  public static boolean canOpenResource(URL url) {
    try {
      // Only opens and closes the stream. No content is read.
      url.openStream().close(); // Throws IOException
      return true;
    } catch (IOException ex) {
      return false;
    }    
  }

  /** Implementation of a filter mechanism.
  * Get all the entries from specified bundle.
  *
  * @param symBundleName Symbolic name of the bundle containing the resource.
  * @param path Top level directory.
  * @param filePattern Pattern to match in path, without file separator. "*" for recurring match.
  *
  * @return URLs to matching resources.
  * @throws IOException On I/O problems or unresolvable symbolic bundle names.
  */
  @SuppressWarnings("unchecked")
  public static Enumeration<URL> findEntries(String symBundleName, String path, String filePattern) throws IOException {

    // Unlike getResource, this needs a non-null CsPlugin instance.
    if (CsPlugin.getInstance().isJavaApplication()) {
      // JAR-file //
      File jar = null;
      if(standalonePlugins == null) {
        throw new RuntimeException("Plug-ins in stand-alone mode must be initialized.");
      } else {
        jar = standalonePlugins.get(symBundleName);
        if(jar == null) jar = userPlugins.get(symBundleName);
      }

      // Go through and find all entries
      List<URL> resolvedUrls = new ArrayList<URL>();
      if (jar != null) {
        JarFile jFile = null;
        try {
          jFile = new JarFile(jar);
          Enumeration entries = jFile.entries();

          // The pattern is turned into a regex: "." is escaped and "*" becomes ".+". For example,
          // path "img" with "*.png" gives "img/.+\.png". This also matches entries in
          // subdirectories, needs at least one character before the extension, and must match the
          // whole entry name. Other regex characters in path or filePattern keep their regex
          // meaning.
          Pattern prefixMask = Pattern.compile(path + "/" + filePattern.replace(".", "\\.").replace("*", ".+"));
          String jarUrlStr = "jar:" + jar.toURI().toURL() + "!/";

          while (entries.hasMoreElements()) {
            JarEntry entry = (JarEntry) entries.nextElement();
            if (prefixMask.matcher(entry.getName()).matches()) {
              resolvedUrls.add(new URL(jarUrlStr + entry.getName()));
            }
          }
        } finally {
          // The jar is closed before returning. The collected URLs refer to the file path, not to
          // this JarFile.
          if (jFile != null) {
            jFile.close();
          }
        }
      }

      // An unknown bundle gives an empty enumeration, not an exception.
      return new UrlEnumeration(resolvedUrls.iterator());
    } else { // OSGi //
      if (symBundleName != null) {
        Bundle bundle = Platform.getBundle(symBundleName);
        if (bundle != null) {
          // Searches subdirectories too (recurse is true).
          return bundle.findEntries(path, filePattern, true);
        }
      }
      // When a bundle cannot be found return empty enumeration. //
      return new UrlEnumeration(Collections.EMPTY_LIST.iterator());
    }
  }

  /** Get JAR-file corresponding to named plugin.
    * @param root Root directory containing the plugins directory.
    * @param pluginName The name of the Plug-in.
    * @return The JAR-file.
    */
  private static File findPluginJar(String root, String pluginName) {
    File[] pluginFiles = new File(root, "plugins").listFiles();
    if (pluginFiles != null) {
        for (File CsPlugin : pluginFiles) {
            // Matches a versioned name "name_..." or "name.jar". The "_" keeps "com.x" from
            // matching "com.xy_1.0.jar". listFiles order is unspecified, so the first match wins.
            if (CsPlugin.getName().startsWith(pluginName + "_")
                    || CsPlugin.getName().startsWith(pluginName + ".jar")) {
                return CsPlugin;
            }
        }
    }
    throw new RuntimeException("Could not find JAR-file for plug-in '" + pluginName + "'.");
  }

  public static boolean hasPluginJar(String root, String pluginName) {
        // Same matching as findPluginJar, but answers false instead of throwing.
        File[] pluginFiles = new File(root + System.getProperty("file.separator") + "plugins" ).listFiles(); 
        if (pluginFiles != null) {
            for (File CsPlugin : pluginFiles) {
                if (CsPlugin.getName().startsWith(pluginName + "_")
                        || CsPlugin.getName().startsWith(pluginName + ".jar")) {
                    return true;
                }
            }
        }
        return false;
    }

  /** Returns whether extension point is known to the extension registry.
    * @param pointName Extension point ID (the full path).
    * @return <code>true</code> if extension point is known, <code>false</code> otherwise.
    * @see IExtensionPoint
    */
  public static boolean hasExtensionPoint(String pointName) {
    // Waiting first makes sure user plug-in contributions are in the registry.
    waitForPlugins();
    if (getRegistry().getExtensionPoint(pointName) != null) {
      return true;
    }
    return false;
  }

  public static <T> T getExtensionObject(String pointName, Class<T> cls) {
    T[] r = getExtensionObjects(pointName, cls);
    if (r == null || r.length == 0) return null;
    // Returns null when no extension exists and throws when more than one does.
    if (r.length > 1) throw new IllegalStateException("Internal error. An unexpected number of extensions found for " + pointName);
    return r[0];
  }


  /** Return an array of all extension objects for an extension point.
   *
   * @param <T> The superclass for all extension classes.
   * @param pointName The name of the extension point.
   * @param cls Superclass for the extensions.
   * @return An array of all objects at the extension point.
   */
  public static <T> T[] getExtensionObjects( String pointName, Class<T> cls) {
    return getExtensionObjects( pointName, cls, null);
  }

  /** Return an array of all extension objects for an extension point.
  *
  * @param <T> The superclass for all extension classes.
  * @param pointName The name of the extension point.
  * @param cls Superclass for the extensions.
  * @param ids The IDs in the plugin.xml for specific objects (the name attribute). Optional, removes objects without this ID
  * in the plugin.xml. Useful with multiple plugins using same class to define new objects.
  * @return An array of all objects at the extension point.
  */
  public static <T> T[] getExtensionObjects( String pointName, Class<T> cls, String[] ids) {
    // localize all objects from the extension point //
    return getExtensionObjects(cls,ids, getExtensionPoint2(pointName));
  }

  /** Returns the extension objects defined for specified extension point.
   * The extension plug-in must define an element <code>"&lt;class/&gt;"</code> under
   * each extension declaration in the plugin.xml file. The top element under
   * <code>"&lt;class/&gt;"</code> must be called <code>"&lt;class/&gt;"</code> as well.
   * It is evaluated as the <b>class name</b> of the extension objects.
   *
   * @param cls
   * @param ids
   * @param pt
   * @param <T>
   * @return array of extension objects
   */
  @SuppressWarnings("unchecked")
  public static <T> T[] getExtensionObjects(Class<T> cls, String[] ids, IExtensionPoint pt) {
    // localize all objects from the extension point //
    ArrayList<T> exObjs = new ArrayList<T>();
    IExtension exs[] = pt.getExtensions();

    // Develop mode is queried once, and only if there are extensions.
    boolean develop=exs.length>0 && SystemUtil.isDevelop();

    for (int i = 0; i < exs.length; i++) {
      // When ids is given, extensions with no simple identifier are skipped.
      if (ids != null) {
        String id = exs[i].getSimpleIdentifier();
        if (id==null || !FlStringUtil.contains(ids, id)) continue;
      }
      IConfigurationElement exEl[] = exs[i].getConfigurationElements();
      for (int j = 0; j < exEl.length; j++) {
        T obj = PluginUtil.createExecutableObject(exEl[j],develop);
        if (obj != null) {
          exObjs.add(obj);
        }
      }
    }

    // The array's runtime type is cls, so callers can use it as T[]. An object that is not an
    // instance of cls causes an ArrayStoreException here. Nothing found gives an empty array.
    return exObjs.toArray((T[]) Array.newInstance(cls, exObjs.size()));
  }

  /** Internal method which creates an executable object from the received
    * configuration element. It expects the conf. element to be a class
    * definition with as child element which has as attribute
    * <code>"classname"</code> the name of the class to create.
    *
    * @param element Configuration element to create an object from.
    * @param develop Whether elements included only in develop mode are created.
    * @return The new object instance or <code>null</code> on exceptions.
    */
    @SuppressWarnings("unchecked")
  public static <T> T createExecutableObject(IConfigurationElement element, boolean develop) {
    // Only "class" elements become objects. Elements marked include="develop" are skipped outside
    // develop mode. A CoreException is logged and gives null, which the caller drops.
    if (!element.getName().equals("class")|| (!develop && "develop".equals(element.getAttribute("include")))) return null;
    try {
      Object obj = element.createExecutableExtension("classname");
      String id=element.getNamespaceIdentifier();
      // The contributing namespace is passed on as the plug-in name.
      if (obj instanceof com.zentaria.util.interfaces.PluginNamed && id != null && id.length() >0) {
        ((com.zentaria.util.interfaces.PluginNamed)obj).setPluginName(id);
      }
      return (T) obj;
    } catch( CoreException e) {
      FlLogger.logException(e);
      return null;
    }
  }

  /** Return an extension point given its name (ID)
   * @param pointName Name of extension point
   * @return the extension point
   */
  public static IExtensionPoint getExtensionPoint2(String pointName) {
    waitForPlugins();
    IExtensionPoint pt = getRegistry().getExtensionPoint(pointName);
    if (pt == null) {
      throw new RuntimeException("Could not find extension point " + pointName + ".");
    }
    return pt;
  }

  /** Internal method to be used when client code need direct access to the
    * Eclipse platform extension registry.
    *
    * @return The extension registry.
    */
  private static IExtensionRegistry getRegistry() {
    // Stand-alone mode uses the private registry, which is null until initializePlugins has run.
    if (SystemUtil.isJavaApplication()) {
      return extensionRegistry;
    } else {
      return Platform.getExtensionRegistry();
    }
  }

  /** @param id A unique ID for an application plug-in extension point.
    * @return The requested IApplication instance.
    */
  public static IApplication getApplication(String id) {
    // GET THE FIRST AVAILABLE APPLICATION WITH THE SPECIFIED ID //
    IExtension[] exs = getExtensionPoint2("org.eclipse.core.runtime.applications").getExtensions();
    // Uses the first extension with a matching unique ID, and the "run" attribute of its first
    // configuration element.
    for (int i = 0; i < exs.length; i++) {
      if (exs[i].getUniqueIdentifier().equals(id)) {
        IConfigurationElement[] elements = exs[i].getConfigurationElements();
        try {
          // Return instance //
          return (IApplication) elements[0].createExecutableExtension("run");
        } catch (CoreException e) {
          CsPlugin.log(LogLevel.ERROR, "Could not start the ZENTARIA Application '" +id + "'", e);
          return null;
        }
      }
    }

    // NO APPLICATION WITH EXTENSION ID FOUND //
    return null;
  }

  /** Make sure that specified bundle is started.
    *
    * @param symBundleName Symbolic name of the bundle to be started.
    */
  public static void startBundle(String symBundleName) {
    // Does nothing in stand-alone mode. A missing bundle propagates the FlException from
    // getRequiredBundle. START_TRANSIENT does not record the start persistently.
    if (SystemUtil.isJavaApplication()) return;
    CsPlugin.log(LogLevel.DEBUG, "Starting bundle '" + symBundleName + "'");
    Bundle bundle = getRequiredBundle(symBundleName);
    try {
      bundle.start(Bundle.START_TRANSIENT); // just activate the bundle
    } catch (BundleException e) {
        CsPlugin.log(LogLevel.ERROR, e.getMessage(), e);
    }
  }

  /** Returns the plug-ins manifest headers.
    *
    * @param symBundleName Symbolic name of the bundle.
    * @return The bundle's manifest as a dictionary.
    */
  public static Map<String, String> getManifestHeaders(String symBundleName) {
    // Check cache first //
    if (manifestCache.containsKey(symBundleName)) {
      return manifestCache.get(symBundleName);
    }

    // TreeMap keeps header names sorted.
    Map<String, String> manifest = new TreeMap<String, String>();
    if ((CsPlugin.getInstance() != null) && CsPlugin.getInstance().isJavaApplication()) {
      // RUNNING IN STAND-ALONE MODE //
      if(standalonePlugins == null) {
        throw new RuntimeException("Plug-ins in stand-alone mode have to be initialized.");
      }
      else {
        File jar = standalonePlugins.get(symBundleName);
        if(jar == null) jar = userPlugins.get(symBundleName);
        if(jar != null) {
          try {
            String sUrl = "jar:" + jar.toURI().toURL();
            // Example: "jar:file:/.../a.jar!/META-INF/MANIFEST.MF".
            sUrl = sUrl + ("!/" + "META-INF/MANIFEST.MF").replace("//", "/");
            URL url = new URL(sUrl);

            // Add all attributes to map
            Manifest mf;
            try (InputStream in = url.openStream()) {
              mf = new Manifest(in);
            }
            Attributes attrs = mf.getMainAttributes();
            for (Entry<Object, Object> entry : attrs.entrySet()) {
              manifest.put(entry.getKey().toString(), entry.getValue().toString());
            }

          } catch (IOException e) {
            FlLogger.logException(e);
          }
        }
      }
    }
    else {
      // RUNNING IN OSGi MODE //
      Bundle bundle = Platform.getBundle(symBundleName);
      if (bundle != null) {

        // Add all attributes to map
        final Dictionary headers = bundle.getHeaders();
        for (final Enumeration oEn = headers.keys(); oEn.hasMoreElements();) {
          final String sKey = (String) oEn.nextElement();
          final String sValue = (String) headers.get(sKey);

          manifest.put(sKey, sValue);
        }
      }
    }

    // Add to cache //
    manifestCache.put(symBundleName, manifest);

    return manifest;
  }

  /** Get information about the bundle specified by symbolicName.
    * This is the raw method to get "Bundle" information. Only use it when called by OSGi
    * or when other methods can't be used anymore.
    *
    * @param symBundleName Symbolic name of the bundle to get information about.
    * @return The bundle corresponding to symbolicName if found, {@code null} if in stand-alone mode!
  * @throws FlException If no bundle corresponding to symbolicName was found.
    */
  public static org.osgi.framework.Bundle getRequiredBundle(String symBundleName) throws FlException {
    if(CsPlugin.getInstance().isJavaApplication()) return null;

    org.osgi.framework.Bundle b = Platform.getBundle(symBundleName);
    if(b != null) return b;
    else throw new FlException("Failed_to_find_plugin_X#" + symBundleName);
  }

  /** Get information about the bundle specified by symbolicName.
    * This is the raw method to get "Bundle" information. Only use it when called by OSGi
    * or when other methods can't be used anymore.
    *
    * @param symBundleName Symbolic name of the bundle to get information about.
    * @return The bundle corresponding to symbolicName if found, {@code null} if not found or in stand-alone mode!
    */
  public static org.osgi.framework.Bundle findBundle(String symBundleName) {
    if(CsPlugin.getInstance().isJavaApplication()) return null;

    return Platform.getBundle(symBundleName);
  }

  /** Checks whether the bundle is available.
    * A bundle must be available to be loaded. This method returns as soon as possible.
    *
    * @param symBundleName Symbolic name of the bundle whose availability should be checked for.
    * @return <CODE>true</CODE> if the required bundle can be loaded, <CODE>false</CODE> otherwise.
    */
  public static boolean isPluginAvailable(String symBundleName) {
    // Stand-alone mode requires initializePlugins to have run, because standalonePlugins is
    // dereferenced.
    if (CsPlugin.getInstance().isJavaApplication()) {
      // STAND-ALONE //
      if (standalonePlugins.containsKey(symBundleName) || userPlugins.containsKey(symBundleName)) {
        return true;
      }
    } else {
      // OSGi //
      if (Platform.getBundle(symBundleName) != null) {
        return true;
      }
    }
    return false;
  }

  /** Returns the local path to the bundle.
    * This method should only be used in connection with the interface ZENTARIA to resolve
    * absolute paths.
    *
    * @param bundle The bundle to resolve.
    * @return The local path to the bundle.
    * @throws IOException If I/O problems occur.
    */
  public static String getBundleRootPath(org.osgi.framework.Bundle bundle) throws IOException {
    // For a bundle inside a jar, toFileURL may extract the contents to a local cache and return
    // that location.
    URL loc = FileLocator.find(bundle, new Path("/"), null); // bundle root.
    URL locURL = FileLocator.toFileURL(loc);

    return locURL.getFile();
  }

  /** Initializes the plug-ins in stand-alone mode.
  */
  public static void initializePlugins() {
    initializePlugins(false);
  }

  public static void initializePlugins(boolean isServer) {
    // The registry acts as a run-once flag. The default uncaught-exception handler and the license
    // file are only set on the first call.
    if (extensionRegistry == null) { // Ensure plug-ins and registry have not yet been loaded //
      try {
        initializePlugins(SystemUtil.getPluginsDir(), new JarFileFilter(isServer, false));
      } catch (IOException e) {
        throw new RuntimeException("Error during initializePlugins", e);
      }

      Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandler() {
        public void uncaughtException(Thread t, Throwable e) {
          // A null or empty message ends the log text with "." instead of ": message".
          CsPlugin.log(LogLevel.ERROR,
                  "Unhandled exception in " + t.getName() + ((e.getMessage() == null || e.getMessage().equals("")) ? "." : (": " + e.getMessage())),
                  e);
        }
      });
      if(!SystemUtil.isAPIClient()) SystemUtil.setLicenseFile();
    }
  }

  /**
   * Method for loading all plugins from a given directory.
   * @param zentariaRoot Directory to load plug-ins
   * from (the file class has to answer true on a call to isDirectory)
   * @param filter a file filter for the files that should be loaded.
   * @throws IOException
   *
   * @see JarFileFilter
   */
  public static void initializePlugins(String zentariaRoot, FileFilter filter) throws IOException {
    if (extensionRegistry == null) { // Ensure plug-ins and registry have not yet been loaded //
      initializePlugins(zentariaRoot, filter, true);
    }
  }

  /**
   * Method for loading all plugins from a given directory.
   * @param zentariaRoot Directory to load plug-ins
   * from (the file class has to answer true on a call to isDirectory)
   * @param filter a file filter for the files that should be loaded.
   * @param initExtVariables whether a new registry and plug-in map are created first.
   * @throws IOException
   *
   * @see JarFileFilter
   */
  public static void initializePlugins(
          String zentariaRoot,
          FileFilter filter,
          boolean initExtVariables) throws IOException {
    // When false, the existing registry and standalonePlugins map are extended, so both must
    // already exist.
    if (initExtVariables) {
      // Get registry object //
      extensionRegistry = RegistryFactory.createRegistry(new RegistryStrategy(null, null), null, null);

      // create map for mapping plugin names to archives //
      standalonePlugins = new HashMap<String, File>(30);
    }

    CsPlugin.log(LogLevel.DEBUG, "Initializing plug-ins from '" + zentariaRoot + "'");
    File runRoot = new File(zentariaRoot);
    List<File> jarFiles = new LinkedList<File>();

    // Get all files from plugins directory //
    File[] fileArr = runRoot.listFiles(filter);
    if (fileArr != null) {
      // Sorting makes the load order deterministic. Each systemutils or util jar is inserted at
      // index 0, so the later one in sort order ends up first. For example, com.zentaria.util...
      // loads before com.zentaria.systemutils..., and both load before all others.
      Arrays.sort(fileArr);
      for (File file : fileArr) {
        if(file.isFile()) {
          String name = file.getName();
          // Only files named "com.zentaria*.jar" that the filter accepts are loaded. Directories are
          // skipped.
          if (name.startsWith("com.zentaria") && name.endsWith(".jar")) {
            if (name.contains("com.zentaria.systemutils") || name.contains("com.zentaria.util")) {
              // ensure these bundles are loaded before all others
              jarFiles.add(0, file);
            } else {
              jarFiles.add(file);
            }
          }
        }
      }
    }

    for (File jar : jarFiles) {
      // Get name of bundle //
      loadJarPlugin(jar, 0, standalonePlugins, true, extensionRegistry);
    }
  }

  public static boolean isRegistryReady() {
    return extensionRegistry != null;
  }

    /**
   * Assuming the jar file is a plugin, load the plugin, add it to the standalonePlugins map and
   * add it to the extension registry.
   * @param jar Jar file to load
   * @param activate indicates if the plugin should be started after adding it to the registry
   * @return bundle name ("Bundle-SymbolicName" field) or null if the jar file
   * wasn't a plugin
   * @throws IOException
   */
  public static String loadJarPlugin(File jar, int pluginCount, Map<String, File> standalonePlugins,
          boolean activate, IExtensionRegistry extensionRegistry) throws IOException {
    // Get name of bundle //
    JarFile jarFile = new JarFile(jar);
    Manifest manifest = jarFile.getManifest();
    if (manifest == null) {
      jarFile.close();
      return null; // Not a valid plugin specification
    }
    Attributes attributes = manifest.getMainAttributes();
    // Manifest attributes are cut off. For example, "com.x.y;singleton:=true" becomes "com.x.y".
    String bundleName = attributes.getValue("Bundle-SymbolicName");
    if (bundleName != null && bundleName.length() != 0) {
      if (bundleName.contains(";")) {
        String[] parts = bundleName.split(";");
        bundleName = parts[0]; // Strip trailing attributes
      }
      // The jar is recorded even if it has no plugin.xml or fragment.xml, in which case it
      // contributes no extensions.
      standalonePlugins.put(bundleName, jar);
      // Add contribution to extension registry //
      registerContribution(jarFile, String.valueOf(pluginCount + standalonePlugins.size()), bundleName.trim(), extensionRegistry);
      jarFile.close();

      // start plug-in //
      String activatorName = attributes.getValue("Bundle-Activator");
      if (activatorName != null && activatorName.length() > 0) {
        // The activator runs only when activate is true and a Bundle-Activator header is present.
        if (activate) {
          invokeActivator(activatorName);// Should ideally "start" the bundle
        }
      }
      return bundleName;
    }
    jarFile.close();
    return null; // no bundle, no extension contribution
  }

  private static void invokeActivator(String activatorName) {
    try {
      Class activator = Class.forName(activatorName);
      Method startMethod = activator.getMethod("start", BundleContext.class);
      // The activator is started with a null bundle context
      startMethod.invoke(activator.newInstance(), new Object[1]);
    } catch (Exception e) {
      CsPlugin.log(LogLevel.ERROR, "Could not invoke the plug-in activator '" + activatorName + "', "
              + e.getMessage());
    }
  }

  /**
   * Get the directories where user plug-ins needs to be placed.
   * @return the user plug-in directories
   */
  public static String[] getUserPluginDirs() {
    ArrayList<String> files = new ArrayList<String>();
    // cs.loaduserplugins defaults to "true". Any other value disables both the settings "archives"
    // directory and cs.userplugins.
    if ("true".equals(System.getProperty("cs.loaduserplugins", "true"))) {
      // addExtra user plugins
      String settingsDirName = SystemUtil.getSettingsDirName();
      files.add(settingsDirName + File.separator + "archives");
      if (System.getProperty("cs.userplugins") != null) {
        files.add(System.getProperty("cs.userplugins"));
      }
    }

    return files.toArray(new String[files.size()]);
  }

  /** Register an extension contribution.
   * @param jarFile The JarFile being added
   * @param id The contribution id
   * @param name the contribution name
   */
  private static void registerContribution(final JarFile jarFile, String id, String name, IExtensionRegistry extensionRegistry) throws IOException {
    // plugin.xml takes precedence over fragment.xml.
    ZipEntry jarEntry = jarFile.getEntry("plugin.xml");
    if (jarEntry == null) {
      jarEntry = jarFile.getEntry("fragment.xml");
    }
    if (jarEntry == null) {
      return;
    }

    RegistryContributor contribution = new RegistryContributor(id, name, null, null);
    try (InputStream stream = jarFile.getInputStream(jarEntry)) {
      // Contributions are not persisted. A rejected contribution is only logged.
      if (!extensionRegistry.addContribution(stream, contribution, false, null, null, null)) {
        // Could not register contribution for some reason
        CsPlugin.log(LogLevel.ERROR, "Failed adding bundle '" + name + "' to the plug-in registry!!!");
      }
    }
  }

  /**
   * Wait for all plug-ins to be loaded.
   * If the plug-ins have not been initiated yet, initiate them (on this thread).
   * Blocks the calling thread until plug-ins are loaded (if not loaded).
   */
  private static void waitForPlugins() {
    // Two-stage wait. A thread that finds the state NOT_LOADED does the loading itself through
    // loadUserPlugins. Any other state makes the thread block until LOADED. The wait is a
    // one-second poll rather than a single wait, so a notifyAll sent between the check and the
    // wait only delays the thread by up to a second. Interrupts are swallowed and the loop goes
    // on.
    if (!loadStatus.equals(PlugInStatus.NOT_LOADED)) {
      // Wait for all plug-ins to be loaded//
      while (!loadStatus.equals(PlugInStatus.LOADED)) {
        // When loading is done it notifies this lock object.
        synchronized(loadLock) {
          if (!loadStatus.equals(PlugInStatus.LOADED)) {
            try {
              loadLock.wait(1000L);
            } catch (InterruptedException e) {}
          }
        }
      }
    } else {
        // First time loading. First thread coming here will load user plug-ins //
      loadUserPlugins();
    }
  }

  /** Add user plug-ins to the system.
   * Plug-ins are looked up in the directories returned by getUserPluginDirs().
   * This call will be blocked until a possible plug-in load procedure has finished.
   */
  private static synchronized void loadUserPlugins() {
    // Guard against repeated loading. A second thread that also saw NOT_LOADED blocks on the class
    // monitor until the first one finishes, then finds LOADED here and returns without loading
    // again.
    if (!loadStatus.equals(PlugInStatus.LOADED)) {
      loadStatus = PlugInStatus.LOADING;

      // Get list of all archives //
      List<File> list = new ArrayList<File>();
      for (String path : getUserPluginDirs()) {
        File userPluginDir = new File(path);

        // Read-access to all archive files //
        if (userPluginDir.isDirectory() && userPluginDir.canRead()) {
          File files[] = userPluginDir.listFiles();
          if (files != null) {
            list.addAll(Arrays.asList(files));
          }
        }
      }

      // With no archives the state is set to LOADED and waiters are woken here. Otherwise
      // loadPluginJars does both in its finally block.
      if (list.size() > 0) {
        loadPluginJars(list);
      } else {
        loadStatus = PlugInStatus.LOADED;

        // Notify waiting threads
        synchronized(loadLock) {
          loadLock.notifyAll();
        }
      }
    }
    }

  /** Add the given user plug-in archives to the system.
   * This call will be blocked until a possible plug-in load procedure has finished.
   */
  private static synchronized void loadPluginJars(List<File> list) {
    // Runs under the class monitor, like loadUserPlugins. Waiters hold only loadLock, never the
    // class monitor, so they can wait while this runs.
    loadStatus = PlugInStatus.LOADING;
    try {
      // CsPlugin.getInstance() must not be null. The context is only used in the OSGi branch.
      BundleContext context = CsPlugin.getInstance().getContext();
      long t0 = System.currentTimeMillis();

      Iterator<File> fileIt = list.iterator();
      while (fileIt.hasNext()) {
        File f = fileIt.next();
        String n = f.getName();

        // add all plugin archives (jar) from extra directories //
        if (f.canRead() && n.endsWith(".jar")) {
          try {
            if (SystemUtil.isJavaApplication()) {
              // STAND-ALONE //
              loadJarPlugin(f, standalonePlugins.size(), userPlugins, true, extensionRegistry);
            } else {
              // OSGi //
              org.osgi.framework.Bundle b = context.installBundle("reference:" + f.toURI().toURL().toExternalForm());
              // START THE BUNDLE //
              b.start(org.osgi.framework.Bundle.START_TRANSIENT);
              String name = b.getSymbolicName();
              // In OSGi mode the key is the symbolic name reported by the installed bundle, not
              // the file name.
              userPlugins.put(name, f);
            }

            // Just check for potential early termination //
            if (!loadStatus.equals(PlugInStatus.LOADING)) {
              return;
            }
          } catch (MalformedURLException e) {
            CsPlugin.log(LogLevel.ERROR, "Could not find user plug-in.", e);
          } catch (org.osgi.framework.BundleException e) {
            // A bundle already installed (DUPLICATE_BUNDLE_ERROR) is skipped without logging.
            // Every other failure for one file is logged and the loop moves on to the next file.
            if (e.getType() != org.osgi.framework.BundleException.DUPLICATE_BUNDLE_ERROR) {
              CsPlugin.log(LogLevel.ERROR, e.getLocalizedMessage() , e);
            }
          } catch (IOException e) {
            CsPlugin.log(LogLevel.ERROR, "Could not load user plug-in.", e);
          }
        }
      }

      long t1 = System.currentTimeMillis();
      if (SystemUtil.isDevelop() && userPlugins.size() > 0) {
        CsPlugin.log(LogLevel.INFO, "Loaded " + userPlugins.size() + " user plug-ins in " + ((float)(t1 - t0)) / 1000f + " seconds.");
      }
    } finally {
      // The finally block always leaves the state LOADED and notifies loadLock, even after a
      // runtime exception or the early return above. Without it, threads in waitForPlugins would
      // poll forever.
      loadStatus = PlugInStatus.LOADED;
      // Notify threads
      synchronized(loadLock) {
        loadLock.notifyAll();
      }
    }
  }

  public static void installPlugins(String apiBundleName, List<File> loadList) {
    org.osgi.framework.Bundle api = Platform.getBundle(apiBundleName);
    // The named bundle must exist. Each file that fails is logged, and the others are still
    // installed.
    BundleContext context = api.getBundleContext();

    for (File f : loadList) {
      if (f.exists()) {
        try {
          // Add bundles //
            org.osgi.framework.Bundle b = context.installBundle("reference:" + f.toURI().toURL().toExternalForm());

            // Start bundle so that it is activated //
          b.start(org.osgi.framework.Bundle.START_TRANSIENT);
        } catch (Exception e) {
          FlLogger.error("Could not load the plug-in " + f.getAbsolutePath() + ".");
          FlLogger.logException(e);
        }
      } else {
        FlLogger.error("Could not find the plug-in " + f.getAbsolutePath() + ".");
      }
    }
  }

  /**
   * Returns whether the specified bundle is a ZENTARIA plugin or not.
   * @param bundleName The bundle name.
   * @return {@code true} if the bundle is one of the ZENTARIA Multiphysics bundles.
   */
  public static boolean isZentariaPlugin(String bundleName) {
    // The prefix check avoids the set lookup for other names. bundleName must not be null.
    if (bundleName.startsWith("com.zentaria.")) {
      return zentariaPluginIds.contains(bundleName);
    } else {
      return false;
    }
  }

  /**
   * Returns the supported number of ZENTARIA Multiphysics plug-ins.
   * @return The supported number of ZENTARIA Multiphysics plug-ins.
   */
  public static int getZentariaPluginCount() {
    // The fixed list has 27 IDs.
    return zentariaPluginIds.size();
  }
  
  /**
   * @param uri
   * @return true if the uri is plugin scheme
   */
  public static boolean isPluginUri(URI uri){
    if(uri.getScheme()!=null && PLUGIN_SCHEME.startsWith(uri.getScheme())){
      if(uri.getAuthority()!=null && uri.getAuthority().length()>0) return true;
    }
    return false;
  }
  
  /** Resolve a plugin scheme URI to a URL
   * @param uriString The URI
   * @return the URL of the resource
   * @throws MalformedURLException if unable to resolve URI
   */
  public static URL resolveUri(String uriString) throws MalformedURLException {
    URI uri=URI.create(uriString);
    if(isPluginUri(uri)) {      
      String path=uri.getPath();
      if(path.startsWith("/")) path=path.substring(1); // Remove leading slash
      return getResource(uri.getAuthority(),path);
    }
    // Non-plugin URIs must be absolute for toURL to succeed.
    return uri.toURL();
  }
  
  /** 
   * @param locationUri
   * @param manifestPath
   * @return the Bundle-SymbolicName from a manifest path. Interprets relative paths with
   * respect to the location uri.
   */
  public static String getBundleSymbolicName(CsURI locationUri, String... manifestPath) {
    if (locationUri==null) return null;
    try {
      // Plug-in URIs answer from their authority without reading a manifest. Opaque URIs answer
      // null.
      if (locationUri.isPlugin()) return locationUri.getAuthority();
      if (!locationUri.hasPath()) return null;
      Manifest manifest = readManifest(locationUri, manifestPath);
      if (manifest==null) return null;
      String bsn = manifest.getMainAttributes().getValue("Bundle-SymbolicName");
      if (bsn==null) return null;
      int on=bsn.indexOf(';');
      // Attributes after ";" are dropped. A name starting with ";" is kept whole, because on must
      // be greater than 0.
      if (on>0) bsn=bsn.substring(0,on);
      return bsn;
    } catch (IllegalArgumentException e) {
      FlLogger.logException(e);
      return null;
    }
  }
   
  /** 
   * @param locationUri
   * @param manifestPath
   * @return the Manifest from a manifest path. Interprets relative paths with
   * respect to the location uri.
   */
  public static Manifest readManifest(CsURI locationUri, String... manifestPath) {
    if (locationUri==null) return null;
    // "META-INF/MANIFEST.MF" is merged with the location path and the optional base segments.
    CsURI um=resolveManifestUri(CsURI.parse("META-INF/MANIFEST.MF"),locationUri, manifestPath);
    try {
      if(um.getScheme()==null) return null;
      URL url;
      // File URIs are resolved through FileManagerUtil, so a file that cannot be found gives null.
      if (um.isFile()) {
        // A file from the filesystem
        File f = FileManagerUtil.findFile(um.getDevicePath(),FileSystemService.NO_CONTEXT_SCHEMES_MSG, false);
        if (f==null) return null;
        url = f.toURI().toURL();
      } else {
        url = um.toUrl();
      }
      try (InputStream in = url.openStream()) {
        return new Manifest(in);
      }
    } catch (MalformedURLException e) {
      FlLogger.logException(e);
      return null;
    } catch (IOException e) {
      FlLogger.logException(e);
      return null;
    }
  }

  public static CsURI resolveManifestUri(CsURI manifestUri, CsURI locationUri, String... base) {
    // Keeps every component of the location except the path.
    return CsURI.ofHierarchical(
        locationUri.getScheme(),
        locationUri.getAuthority(),
        locationUri.getDevice(),
        FlStringUtil.mergePathSegments(locationUri.getPath(),manifestUri.getPath(),base),
        locationUri.getQuery(),
        locationUri.getFragment());
  }

  /** Download a resource from a bundle to the frontend client
   * @param resourceName Name of the resource (relative the resourceDir path below)
   * @param resourceDir Directory of the resource, with a leading slash that is stripped and a trailing slash
   * @param bundleName name of the bundle from which the resources are downloaded
   * @param destDirName Directory on the client where to place the resource
   * @param clientId
   * @return destName the title of the file on the client
   * @throws IOException
   */
  public static String downloadResource(String resourceName, String resourceDir, String bundleName, String destDirName, String clientId) throws IOException {
    // Get URL to resource
    URL url = getResource(bundleName, resourceDir.substring(1) + resourceName);
    File file = SystemUtil.createNamedTempFile(resourceName);
    FlFileUtil.copyUrlToFile(url, file);

    // With no destination directory, only the resource's file title is used.
    String destName=destDirName==null?LocalFileService.getInstance().getFileTitle(resourceName):FileManagerUtil.resolvePath(destDirName, resourceName, clientId);

    // Store the file at its destination
    FileManagerUtil.storeFile(file, destName, clientId);
    return destName;
  }

}
