/*
 * Measures the memory of an object graph through a java.lang.instrument.Instrumentation instance
 * kept in the system properties, and can log the traversal as XML. deepSizeOf adds the shallow
 * size of each reachable object not yet visited, following non-static reference fields up the
 * class hierarchy and the elements of reference arrays. Static state holds the visited objects,
 * the skipped and quiet classes, and the log target. Call order matters: openLog, markAllVisited
 * and addSkippedClasses apply only to the next deepSizeOf, which clears visited objects and
 * skipped classes and closes the log, while quiet classes persist.
 */
package com.zentaria.util.classes;

import com.zentaria.util.methods.FlFileUtil;

import java.io.BufferedWriter;
import java.io.IOException;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Set;

public class ObjectSizer
{
  public static final String INSTRUMENTATION_KEY = "cs.instrumentation";
  /**
   * Buckets are keyed by identity hash code and each is an identity set, because distinct objects
   * can share an identity hash.
   */
  private static HashMap<Integer, Object> visited = new HashMap<>();
  private static Collection<Class> skippedClasses = new HashSet<Class>();
  private static Collection<Class> quietClasses = new HashSet<>();

  private static CsXMLWriter xmlWriter;
  private static BufferedWriter writer;
  private static int maxDepth;

  public static void installInstrumentation(String key, Instrumentation instrumentation) {
    // First registration wins: the instance is stored under INSTRUMENTATION_KEY, and later calls
    // leave it unchanged.
    if (System.getProperties().get(INSTRUMENTATION_KEY) == null)
      System.getProperties().put(INSTRUMENTATION_KEY, instrumentation);
  }

  public static long sizeOf(Object o) {
    // If the Instrumentation key is not set (e.g. because the JAR file with the agent was not
    // loaded), a negative size is returned. If the key is set, but the value is not an instance
    // of Instrumentation, also return a negative size.
    Object i = System.getProperties().get(INSTRUMENTATION_KEY);
    if (o == null) {
      return 0L;
    } else if (i != null && i instanceof Instrumentation) {
      return ((Instrumentation) i).getObjectSize(o);
    }
    return Long.MIN_VALUE;
  }

  /**
   * maxDepth bounds which depths are logged, not how deep the sizes are summed.
   */
  public static void openLog(String sFile, int maxDepth)
  {
    try {
      ObjectSizer.maxDepth = maxDepth;
      writer = FlFileUtil.openBufferedWriter(sFile);
      xmlWriter = new CsXMLWriter(writer);
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  public static long deepSizeOf(Object o)
  {
    try {
      if (xmlWriter != null) {
        xmlWriter.startDocument();
      }
      return sizeOfValue(o, 0);
    }
    finally {
      // Cleanup runs even on exceptions, so the next call starts with no visited objects, no
      // skipped classes and no log unless openLog is called again.
      visited.clear();
      skippedClasses.clear();

      if (xmlWriter != null) {
        xmlWriter.flush();
      }
      if (writer != null) {
        try {
          writer.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
      xmlWriter = null;
    }
  }

  public static void markAllVisited(Object... os)
  {
    for (Object o : os)
      markVisited(o);
  }

  public static void addSkippedClasses(Class... classes)
  {
    for (Class c : classes)
      skippedClasses.add(c);
  }

  public static void addQuietClasses(Class... classes)
  {
    for (Class c : classes)
      quietClasses.add(c);
  }

  @SuppressWarnings("unchecked")
  private static boolean markVisited(Object o)
  {
    Integer hashCode = System.identityHashCode(o);

    Object bucket = visited.get(hashCode);
    if (bucket == null) {
      bucket = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());
      visited.put(hashCode, bucket);
    }
    // Set.add returns false for an object already present, so this returns true when o was seen
    // before and records it otherwise.
    return !((Set<Object>) bucket).add(o);
  }

  private static long sizeOfValue(Object o, int depth, String...name)
  {
    // null and already counted objects add nothing, which also keeps cycles from recursing
    // forever.
    if ((o == null) || (markVisited(o) == true)) {
      if (shouldLog(o, depth)) {
        if (name.length == 0) {
          xmlWriter.writeElement("object", "ignored", (o != null ? o.getClass().getCanonicalName() : "null"));
        } else {
          xmlWriter.writeElement("object", "field", name[0], "ignored", (o != null ? o.getClass().getCanonicalName() : "null"));
        }
      }
      return 0L;
    }

    for (Class c : skippedClasses) {
      // isAssignableFrom also skips subclasses and implementations of a skipped type.
      if (c.isAssignableFrom(o.getClass())) {
        if (shouldLog(o, depth)) {
          if (name.length == 0) {
            xmlWriter.writeElement("class", "ignored", o.getClass().getCanonicalName());
          } else {
            xmlWriter.writeElement("class", "field", name[0], "ignored", o.getClass().getCanonicalName());
          }
        }
        return 0L;
      }
    }
    
    return measureObject(o, depth, name);
  }

  private static boolean shouldLog(Object o, int depth)
  {
    // Logging needs an open writer and a depth within maxDepth; null values are always logged,
    // while objects of quiet classes or their subclasses never are.
    if (xmlWriter != null && depth <= maxDepth) {
      if (o == null)
        return true;
      for (Class c : quietClasses) {
        if (c.isAssignableFrom(o.getClass())) {
          return false;
        }
      }
      return true;
    }
    return false;
  }

  private static long measureObject(Object o, int depth, String... name)
  {
    long objSize = ObjectSizer.sizeOf(o);
    long result = objSize;

    if (shouldLog(o, depth))
    {
      if (name.length == 0) {
        xmlWriter.startSection("object", new String[] { "size", String.valueOf(objSize), "class", o.getClass().getCanonicalName() });
      } else {
        xmlWriter.startSection("object", new String[] { "field", name[0], "size", String.valueOf(objSize), "class", o.getClass().getCanonicalName() });
      }
    }
    try {
      Class type;
      // Primitive arrays contribute only their shallow size, which already covers their elements,
      // while reference arrays add each element at the next depth.
      if (o.getClass().isArray()) {
        if (!o.getClass().getComponentType().isPrimitive()) {
          if (shouldLog(o, depth)) {
            xmlWriter.startSection("array", new String[] { "length", String.valueOf(((Object[]) o).length) });
          }
          for (Object data : (Object[]) o) {
            result += sizeOfValue(data, depth + 1);
          }
          if (shouldLog(o, depth)) {
            xmlWriter.endSection("array");
          }
        }
      } else {
        type = o.getClass();
        // Each class level declares its own fields, so the walk sums the fields of every
        // superclass short of Object.
        while ((type != null) && (type != Object.class)) {
          result += sizeOfFields(type, o, depth);
          type = type.getSuperclass();
        }
      }

      if (shouldLog(o, depth))
      {
        // The result element is written only when referenced objects added size beyond the shallow
        // one.
        if (result > objSize) {
          xmlWriter.writeElement("result", "size", String.valueOf(result));
        }
        xmlWriter.endSection("object");
      }

      return result;
    }
    catch (IllegalArgumentException e) {
      return Long.MIN_VALUE;
    }
    catch (IllegalAccessException e) {
    }
    return Long.MIN_VALUE;
  }

  private static long sizeOfFields(Class c, Object o, int depth)
      throws IllegalAccessException
  {
    long result = 0L;
    for (Field field : c.getDeclaredFields()) {
      // Primitive fields are skipped because the object's shallow size already includes them.
      if ((!Modifier.isStatic(field.getModifiers())) && (!(field.getType().isPrimitive()))) {
        boolean isAccessible = field.isAccessible();
        try {
          if (!isAccessible) {
            field.setAccessible(true);
          }
          result += sizeOfValue(field.get(o), depth + 1);
        }
        catch (NoClassDefFoundError err) {
          err.printStackTrace();
        } finally {
          // Restores the field's accessibility after reading, even when the read fails.
          if (!isAccessible) field.setAccessible(isAccessible);
        }
      }
    }
    return result;
  }
}
