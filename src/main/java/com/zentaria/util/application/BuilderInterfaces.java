package com.zentaria.util.application;

import com.zentaria.util.interfaces.IResourceContributor;
import com.zentaria.util.interfaces.Plugin;
import com.zentaria.util.logger.FlLogger;
import com.zentaria.util.methods.PluginUtil;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Contains a provider class that provides builder interfaces, build interfaces 
 * are also known as the plug-ins.
 */
public class BuilderInterfaces
{

  //   saved map of builders (aka plugins) found by server deployments archive lookups
  private static Map<String, Plugin> builders = new HashMap<String, Plugin>();

  /**
   * Get the builder interface for the given archive path.  The given
   * path is the name specified via a resource contributor providing 
   * a  builder contributor, the build contributor generates the 
   * builder interface code and in turn usually also is a resource contributor.
   * @param archivePath the path that identifies the archive, this is the name specified 
   *        when deploying a resource contributor 
   * @return the builder interface
   * @throws RuntimeException if no builder is found for the given path name
   */ 
  public static <T> Plugin<T> getBuilderInterface(String archivePath)
  {
    // Look for cached version
    Plugin result = builders.get(archivePath);
    // Force extensions to be instantiated if not already done,
    // as this will register the plugin extension points
    if (result == null)
    {
      // Only the side effect matters: creating the contributors is expected to call register. The
      // returned objects are unused.
      PluginUtil.getExtensionObjects("com.zentaria.util.buildercontributor", Plugin.class);
      result = builders.get(archivePath);
    }
    if (result != null)
      return result;  // Found a cached version

    // Didn't exist, make sure the resource contributors are loaded 
    PluginUtil.getExtensionObjects("com.zentaria.util.resourcecontributor", IResourceContributor.class);
    // Resource contributors may register more builders, so the map is checked again.
    result = builders.get(archivePath);
    if (result != null)
      return result;

    // Reached only when neither load step registered this path.
    throw new RuntimeException("Internal error when loading a deployed archive named '" + archivePath + "'");
  }

  /**
   * Unloads all cached builder interfaces.
   */
  public static void unloadAll()
  {
    FlLogger.warning("Unloads all cached builder interfaces");
    for (Plugin builder : builders.values())
    {
      builder.unload();
    }
  }

  /**
   * Loads all cached builder interfaces.
   */ 
  public static void loadAll()
  {
    FlLogger.warning("Loads and caches all builder interfaces");
    try
    {
      FlLogger.markTimeStart("Loading meta data for all builder interfaces");
      // Ensure all builders are located first
      if (builders.size() == 0)
        PluginUtil.getExtensionObjects("com.zentaria.util.buildercontributor", Plugin.class);
      // The lookup is forced only on an empty map; once any builder is registered, contributors
      // not yet loaded are not searched.
      for (Plugin builder : builders.values())
      {
        builder.load();
      }
    }
    finally
    {
      FlLogger.stopTiming("Loading meta data for all builder interfaces", new Object[0]);
    }
  }

  /**
   * Gets all builders (plugins)
   * @return a collection
   */
  public static Collection<Plugin> getAll()
  {
    // Force extensions to be instantiated if not already done
    if (builders.size() == 0)
      PluginUtil.getExtensionObjects("com.zentaria.util.buildercontributor", Plugin.class);
    // A read-only but live view: later registrations appear in it.
    return Collections.unmodifiableCollection(builders.values());
  }

  /**
   * Register a builder using the given archive path, unless one is already registered.
   * @param archivePath the path that identifies the archive
   * @param builder the builder to register
   */
  public static void register(String archivePath, Plugin builder)
  {
    // The first registration wins; a later builder for the same path is dropped silently.
    if (!builders.containsKey(archivePath))
      builders.put(archivePath, builder);
  }

  /**
   * Checks if a builder is registered for a archive path or not.
   * @param archivePath the path that identifies the archive
   * @return true if a builder is registered, otherwise false
   */
  public static boolean isRegistered(String archivePath)
  {
    return builders.containsKey(archivePath);
  }
}
