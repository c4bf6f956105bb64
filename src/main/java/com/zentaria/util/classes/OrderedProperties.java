/*
 * Keeps a LinkedHashSet of keys beside the Properties table so that keys() enumerates them in
 * first-insertion order. The overridden mutators update both, and keys() reconciles the set with
 * keySet() before each enumeration.
 */
package com.zentaria.util.classes;

import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.Properties;
import java.util.function.BiFunction;

/**
 * Properties whose keys enumerate in insertion order.
 */
public class OrderedProperties extends Properties
{
  /**
   * Holds each key once, so putting an existing key again leaves it at its first position.
   */
  private final Set<Object> keyOrder = new LinkedHashSet<>();

  @Override
  public synchronized Object put(Object key, Object value)
  {
    keyOrder.add(key);
    return super.put(key, value);
  }

  @Override
  public synchronized Object remove(Object key)
  {
    keyOrder.remove(key);
    return super.remove(key);
  }

  @Override
  public synchronized void putAll(Map<?, ?> t)
  {
    // Each entry goes through this.put, so its key lands in keyOrder in the order the given map
    // iterates.
    t.forEach(this::put);
  }

  @Override
  public synchronized Object putIfAbsent(Object key, Object value)
  {
    keyOrder.add(key);
    return super.putIfAbsent(key, value);
  }

  @Override
  public synchronized Object merge(Object key, Object value,
      BiFunction<? super Object, ? super Object, ?> remappingFunction)
  {
    Object merged = super.merge(key, value, remappingFunction);
    // A null result means the remapping removed the key, so the key leaves the order as well.
    if (merged == null)
      keyOrder.remove(key);
    else
      keyOrder.add(key);
    return merged;
  }

  @Override
  public synchronized void clear()
  {
    keyOrder.clear();
    super.clear();
  }

  @Override
  public synchronized Enumeration<Object> keys()
  {
    // Keys that other methods (compute, remove(key, value), the key and entry views) added or
    // removed are brought in step here.
    keyOrder.retainAll(keySet());
    // Keys found only in keySet() are appended after the keys already recorded.
    keyOrder.addAll(keySet());
    // The enumeration walks a copy, so later puts or removals do not change it.
    return Collections.enumeration(new LinkedHashSet<>(keyOrder));
  }
}
